/*
 * Keeps exactly two fence slots, keyed "1" and "2", created once with cleared Fence objects.
 * Server JSON fills them through keys suffixed with the slot number, with coordinates scaled by
 * one million. Editing works on a separate willModifiedFence: it is built from a valid fence or
 * for a free slot, then saved back by copying into the stored object or by putting a new object in
 * the slot. willDeletedFenceIndex is only stored and reset here.
 */
package com.tornenex.tracker.model;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.tornenex.tracker.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FenceList {
	private Map<String, Fence> fences;
	private Fence willModifiedFence;
	private int willDeletedFenceIndex;
	private Context mContext;

	public FenceList(Context context) {
		mContext = context;
		setWillDeletedFenceIndex(0);
		setWillModifiedFence(null);
		fences = new HashMap<String, Fence>();
		for (int i = 1; i <= 2; i++) {
			fences.put(String.valueOf(i), new Fence(context, i));
		}
	}

	public void addFence(JSONObject json) {
		// Each slot is cleared first, so a slot whose JSON fails any check below stays unused.
		for (int i = 1; i <= 2; i++) {
			deleteFenceWithIndex(i);
			String fnaindex = "FNA" + i;
			String farea = "FA" + i;
			String fnumber = "FN" + i;
			String fradius = "FR" + i;
			String period = "FT" + i;
			String inoutmode = "FIN" + i;

			int fnameIndex = Util.getIntegerFromJson(json, fnaindex);

			// For example FA1 of 39920000 becomes 39.92.
			double latitude = Util.getDoubleFromJson(json, farea) / 1000000;
			double longitude = Util.getDoubleFromJson(json, fnumber) / 1000000;
			int fenceRadius = Util.getIntegerFromJson(json, fradius);
			String fperiod = Util.getStringFromJson(json, period);
			int inout = Util.getIntegerFromJson(json, inoutmode);

			// A slot is filled only when name index, radius and mode are all positive and the
			// point is valid.
			if (fnameIndex > 0) {
				boolean latLngValid = Util.latLngIsValid(new LatLng(latitude, longitude));
				if (latLngValid) {
					if (fenceRadius > 0) {
						if (inout > 0) {
							Fence tempFence = getFenceWithIndex(i);
							tempFence.fillFence(fnameIndex, latitude, longitude, fenceRadius, fperiod, inout, mContext);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same as addFence except that fillFence gets the context passed in rather than the stored
	 * one.
	 */
	public void addFenceWithJson(JSONObject json, Context context) {
		for (int i = 1; i <= 2; i++) {
			deleteFenceWithIndex(i);
			String fnaindex = "FNA" + i;
			String farea = "FA" + i;
			String fnumber = "FN" + i;
			String fradius = "FR" + i;
			String period = "FT" + i;
			String inoutmode = "FIN" + i;

			int fnameIndex = Util.getIntegerFromJson(json, fnaindex);

			double latitude = Util.getDoubleFromJson(json, farea) / 1000000;
			double longitude = Util.getDoubleFromJson(json, fnumber) / 1000000;
			int fenceRadius = Util.getIntegerFromJson(json, fradius);
			String fperiod = Util.getStringFromJson(json, period);
			int inout = Util.getIntegerFromJson(json, inoutmode);

			if (fnameIndex > 0) {
				boolean latLngValid = Util.latLngIsValid(new LatLng(latitude, longitude));
				if (latLngValid) {
					if (fenceRadius > 0) {
						if (inout > 0) {
							Fence tempFence = getFenceWithIndex(i);
							tempFence.fillFence(fnameIndex, latitude, longitude, fenceRadius, fperiod, inout, context);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param index
	 *            1,2,
	 * @return 返回一个fence
	 */
	public Fence getFenceWithIndex(int index) {
		Fence fence = null;
		// Returns null for any index other than 1 or 2.
		if (index > 0 && index <= 2) {
			fence = fences.get(String.valueOf(index));
		}
		return fence;
	}

	public ArrayList<Fence> getAllValidFences() {
		ArrayList<Fence> fenceArray = new ArrayList<Fence>();
		for (int i = 1; i <= 2; i++) {
			Fence fence = fences.get(String.valueOf(i));
			if (fence != null && fence.isValid()) {
				fenceArray.add(fence);
			}
		}
		return fenceArray;
	}

	/**
	 * Clears the stored object in place, so references held elsewhere see the cleared values;
	 * other indexes are ignored.
	 */
	public void deleteFenceWithIndex(int index) {
		if (index > 0 && index <= 2) {
			Fence fence = fences.get(String.valueOf(index));
			fence.clearAllValues();
		}
	}

	/**
	 * 把指定的有效围栏拷贝到 willModifiedFence 上。
	 * @param index
	 */
	public void copyFenceToModifyParameterWithIndex(int index) {
		// An invalid slot leaves willModifiedFence as it was; a valid one gets an independent
		// copy, so edits don't touch the stored fence until saved.
		if (index > 0 && index <= 2) {
			Fence fence = fences.get(String.valueOf(index));
			if (fence != null && fence.isValid()) {
				willModifiedFence = new Fence(mContext, fence);
			}
		}
	}
	
	public boolean hasInvalidFence()
	{
		boolean hasInvalidFence = false;
		
		for (int i = 1; i <= 2; i++) {
			Fence fence = fences.get(String.valueOf(i));
			// True if either slot is not in use.
			if (!fence.isValid()) {
				hasInvalidFence = true;
			}
		}
		
		return hasInvalidFence;
	}
	
	/**
	 * 为无效的围栏新建一个待修改的Fence
	 * @return true-at least one invalid; false-no invalid
	 */
	public boolean createModifyFence() {
		boolean bRet = false;

		// When both slots are free, slot 2 overwrites slot 1, so the new fence targets slot 2.
		for (int i = 1; i <= 2; i++) {
			Fence fence = fences.get(String.valueOf(i));
			if (!fence.isValid()) {
				willModifiedFence = new Fence(mContext, fence.getIndex());
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Assumes willModifiedFence is set. The stored fence takes the copy's inUse with its other
	 * fields.
	 */
	public void saveModifyFence() {
		// Copies into the existing object, so anyone holding it sees the saved values.
		if (willModifiedFence.getIndex() > 0
				&& willModifiedFence.getIndex() <= 2) {
			Fence fence = fences.get(String.valueOf(willModifiedFence
					.getIndex()));
			fence.copy(willModifiedFence);
		}
	}
	
	/**
	 * Replaces the slot with the given object itself rather than copying, marking it in use first.
	 */
	public void saveModifyFence(Fence newfence) {
		if (newfence.getIndex() > 0
				&& newfence.getIndex() <= 2) {
			Fence fence = fences.get(String.valueOf(newfence.getIndex()));
			newfence.setInUse(true);
			fences.put(String.valueOf(newfence.getIndex()), newfence);
		}
	}

	public void clearModifyFence() {
		willModifiedFence = null;
	}

	public void clearDeleteFenceIndex() {
		setWillDeletedFenceIndex(0);
	}

	public Fence getWillModifiedFence() {
		return willModifiedFence;
	}

	public void setWillModifiedFence(Fence willModifiedFence) {
		this.willModifiedFence = willModifiedFence;
	}

	public int getWillDeletedFenceIndex() {
		return willDeletedFenceIndex;
	}

	public void setWillDeletedFenceIndex(int willDeletedFenceIndex) {
		this.willDeletedFenceIndex = willDeletedFenceIndex;
	}


}

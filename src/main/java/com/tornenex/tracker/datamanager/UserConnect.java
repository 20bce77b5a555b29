/*
 * Holds one logged-in user's buddies in numbered slots 1 to BUDDY_TOTAL_COUNT, tracks which slot
 * is active, and keeps a date-keyed map of discover story entries. Buddies arrive from a login
 * list or a subscribe message and leave through unsubscribe or removal, and after such changes
 * AutoSetActiveBuddy keeps or reselects the active slot. RefreshActivedBuddy sets the active index
 * and saves the chosen buddy's IMEI to preferences, and AddLoginBuddies reads that IMEI back to
 * restore the selection.
 */
package com.tornenex.tracker.datamanager;

import android.content.Context;
import android.util.SparseArray;

import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.Discover;
import com.tornenex.tracker.utils.AppUtils;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConnect {

	private String userID;
	private String password;
	/**
	 * Slot number of the active buddy; 0 means none is selected.
	 */
	private int activeBuddyIndex;
	private SparseArray<Buddy> buddies;
	private Context context;
	/**
	 * Discover entries keyed by date string; the field is public, so callers can change it
	 * directly.
	 */
	public Map<String, Discover> discoverMap;

	public UserConnect(Context context) {
		this.context = context;
		this.initializeParameters();
	}

	public UserConnect(Context context, String userID, String password) {
		this.context = context;
		this.initializeParameters();
		this.userID = userID;
		this.password = password;
	}

	private void initializeParameters() {
		this.userID = "";
		this.password = "";
		this.activeBuddyIndex = 0;
		this.buddies = new SparseArray<Buddy>();
		this.discoverMap = new HashMap<String, Discover>();
	}

	/**
	 * Valid only when userID is non-null and passes AppUtils.isValidUserID; the password is not
	 * checked.
	 */
	public boolean isValid() {
		boolean isValid = true;
		if (this.userID == null || !AppUtils.isValidUserID(userID)) {
			isValid = false;
			return isValid;
		}
		return isValid;
	}

	public void AddLoginBuddies(JSONObject listJSON) {
		if (listJSON == null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "add login buddies and list json is null..........");
			return;
		}
		String lastActivedIMEI = PreferencesManager.getInstance(context)
				.GetLastActivedIMEI(userID);
		// Builds a Buddy for each slot number from the same list JSON and keeps only those that
		// report isValid.
		for (int index = 1; index <= DataStorageKey.BUDDY_TOTAL_COUNT; index++) {
			Buddy buddy = new Buddy(context, index, listJSON);
			if (buddy != null && buddy.isValid()) {
				// 设置当前曾经选择过的手表
				if (lastActivedIMEI.equals(buddy.imei)) {
					RefreshActivedBuddy(buddy.index);
				}
				buddies.put(index, buddy);
			}
		}
		AutoSetActiveBuddy();
	}

	/**
	 * A subscribed buddy goes into the slot its own index names, replacing any buddy already
	 * there, and becomes active.
	 */
	public void AddSubscribeBuddy(JSONObject subJSON) {
		Buddy buddy = new Buddy(this.context, subJSON);
		if (buddy != null && buddy.isValid()) {
			buddies.put(buddy.index, buddy);
			RefreshActivedBuddy(buddy.index);
		}
	}

	public void AddQuickDialNumbers(JSONObject numbersJSON) {
		if (numbersJSON == null) {
			return;
		}
		for (int i = 0; i <= DataStorageKey.BUDDY_TOTAL_COUNT; i++) {
			Buddy buddy = buddies.get(i);
			if (buddy == null || !buddy.isValid()) {
				continue;
			}
			buddy.decomposeQuickNumberJson(this.context, numbersJSON);
		}
	}

	/**
	 * Sets the index even when the slot is empty. The IMEI is saved only for an existing buddy,
	 * under UserConnectList's activeUserID rather than this object's userID.
	 */
	public void RefreshActivedBuddy(int buddyIndex) {
		this.activeBuddyIndex = buddyIndex;
		Buddy buddy = getBuddyWithIndex(buddyIndex);
		if (buddy != null) {
			PreferencesManager.getInstance(context).SetLastActivedIMEI(
					UserConnectList.getInstance().activeUserID,
					buddy.imei);
		}
	}

	/**
	 * Keeps the current slot if it holds a valid buddy; otherwise it scans from slot 1 and
	 * activates the first valid one. Example: active slot 3 was removed and slots 2 and 5 are
	 * valid, so slot 2 becomes active. With no valid buddy it returns null and leaves the index at
	 * 0.
	 */
	public Buddy AutoSetActiveBuddy() {
		Buddy buddy = null;
		if(activeBuddyIndex > 0 && activeBuddyIndex <= DataStorageKey.BUDDY_TOTAL_COUNT){
			buddy = buddies.get(activeBuddyIndex);
		}
		if (buddy != null && buddy.isValid()) {
			return buddy;
		}
		this.activeBuddyIndex = 0;
		for (int i = 1; i <= DataStorageKey.BUDDY_TOTAL_COUNT; i++) {
			Buddy temp = buddies.get(i);
			if (temp != null && temp.isValid()) {
				buddy = temp;
				RefreshActivedBuddy(buddy.getIndex());
				break;
			}
		}
		return buddy;
	}

	/**
	 * Removes a buddy only when the message's slot number C is in range and its sn equals that
	 * slot's IMEI exactly; anything else leaves the slots unchanged.
	 */
	public void UnsubscribedBuddy(JSONObject unsubJSON) {
		if (unsubJSON == null || unsubJSON.length() <= 0) {
			return;
		}
		String IMEI = AppUtils.getStringFromJson(unsubJSON, "sn");
		int index = AppUtils.getIntegerFromJson(unsubJSON, "C");
		if (index <= 0 || index > DataStorageKey.BUDDY_TOTAL_COUNT) {
			return;
		}
		Buddy buddy = this.buddies.get(index);
		if (buddy == null || IMEI == null || !buddy.imei.equals(IMEI)) {
			return;
		}
		this.buddies.remove(index);
		if (index == this.activeBuddyIndex) {
			AutoSetActiveBuddy();
		}
	}

	/**
	 * Removes whichever buddy TorneNexTool reports as active, then reselects only if that slot was
	 * the one held here.
	 */
	public void RemoveActiveBuddy() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy == null) {
			return;
		}
		int index = buddy.getIndex();
		if (index <= 0 || index > DataStorageKey.BUDDY_TOTAL_COUNT) {
			return;
		}
		this.buddies.remove(index);
		if (index == this.activeBuddyIndex) {
			AutoSetActiveBuddy();
		}
	}

	public Buddy getActiveBuddy() {
		return getBuddyWithIndex(this.activeBuddyIndex);
	}

	public Buddy getBuddyWithIndex(int buddyIndex) {

		Buddy buddy = null;
		if (buddyIndex > 0 && buddyIndex <= DataStorageKey.BUDDY_TOTAL_COUNT) {
			buddy = buddies.get(buddyIndex);
		}

		return buddy;
	}

	/**
	 * Compares the IMEI ignoring case, unlike ifImeiExist, which compares exactly.
	 */
	public Buddy getBuddyWithID(String imei) {
		Buddy buddy = null;
		for (int i = 1; i <= DataStorageKey.BUDDY_TOTAL_COUNT; i++) {
			Buddy temp = buddies.get(i);
			if (temp != null && temp.isValid()
					&& temp.getImei().equalsIgnoreCase(imei)) {
				buddy = temp;
				break;
			}
		}
		return buddy;
	}

	public boolean hasValidBuddy() {
		boolean hasBuddy = false;
		for (int i = 1; i <= DataStorageKey.BUDDY_TOTAL_COUNT; i++) {
			Buddy buddy = buddies.get(i);
			if (buddy != null && buddy.isValid()) {
				hasBuddy = true;
				break;
			}
		}
		return hasBuddy;
	}

	public boolean hasOnlineBuddy() {
		boolean has = false;
		for (int i = 1; i <= DataStorageKey.BUDDY_TOTAL_COUNT; i++) {
			Buddy buddy = buddies.get(i);
			if (buddy != null && buddy.isValid() && buddy.isOnlineState()) {
				has = true;
				break;
			}
		}
		return has;
	}

	// Returns the first free buddy slot, or 0 when all slots are taken
	public int getFirstValidBuddyIndex(String imei) {
		int buddyIndex = 0;
		for (int i = 1; i <= DataStorageKey.BUDDY_TOTAL_COUNT; i++) {
			Buddy buddy = buddies.get(i);
			TrackerLog.e("buddy", "" + buddy);
			// Only an empty slot counts as free; a slot holding an invalid Buddy is still taken.
			if (buddy == null) {
				buddyIndex = i;
				break;
			}
		}
		TrackerLog.println(TrackerLog.getFileLineMethod(), "first valid buddyindex = " + buddyIndex);
		return buddyIndex;
	}

	public ArrayList<Buddy> getAllValidBuddies() {
		ArrayList<Buddy> buddiesArray = new ArrayList<Buddy>();

		for (int i = 1; i <= DataStorageKey.BUDDY_TOTAL_COUNT; i++) {
			Buddy buddy = buddies.get(i);
			if (buddy != null && buddy.isValid()) {
				buddiesArray.add(buddy);
			}
		}
		return buddiesArray;
	}

	/**
	 * Reads the story array and keeps the first entry for each dateStr, ignoring later entries
	 * with the same date. A JSONException is caught and printed, and entries added before it stay
	 * in the map.
	 */
	public void DecomposeDiscoverJSON(JSONObject discoverJSON) {
		if (discoverJSON == null) {
			TrackerLog.e(TrackerLog.getFileLineMethod(), "decompose discover json is null...........");
			return;
		}
		try {
			JSONArray array = discoverJSON.getJSONArray("story");
			if (array != null) {
				for (int index = 0; index < array.length(); index++) {
					JSONObject jObj = array.getJSONObject(index);
					Discover discover = new Discover(this.context, "story", jObj);
					if (!discoverMap.containsKey(discover.dateStr)) {
						this.discoverMap.put(discover.dateStr, discover);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list follows the HashMap's key order, which is not sorted by date.
	 */
	public List<Discover> GetDiscoverList() {
		List<Discover> list = new ArrayList<Discover>();
		Iterator<String> itr = discoverMap.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			Discover discover = discoverMap.get(key);
			list.add(discover);
		}
		return list;
	}

	/**
	 * An entry counts as unread when voiceIsExist returns false.
	 */
	public int GetDiscoverUnreadCount() {
		int unreadCount = 0;
		Iterator<String> itr = discoverMap.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			Discover discover = discoverMap.get(key);
			if (discover != null && !discover.voiceIsExist()) {
				unreadCount++;
			}
		}
		return unreadCount;
	}

	public String getUserID() {
		return this.userID;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getActiveBuddyIndex() {
		return activeBuddyIndex;
	}

	/**
	 * Goes through RefreshActivedBuddy, so the selected IMEI is also saved to preferences.
	 */
	public void setActiveBuddyIndex(int activeBuddyIndex) {
		this.RefreshActivedBuddy(activeBuddyIndex);
	}

	public boolean ifImeiExist(String imei) {
		boolean exist = false;

		for (int i = 1; i <= 6; i++) {
			Buddy buddy = buddies.get(i);
			if (buddy != null && buddy.isValid() && buddy.getImei().equals(imei)) {
				exist = true;
				return exist;
			}
		}

		return exist;
	}

}

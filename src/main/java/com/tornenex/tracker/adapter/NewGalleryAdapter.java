/*
 * Shows a row of avatar drawables, one per entry of the given array, and highlights the position
 * set by setIsSeleted. getView inflates recommend_item, sizes each image to 130 dp square and
 * records the first ImageView bound for each position in a map that getMap exposes; addCircle
 * refreshes the views when that map already holds the given position.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.HashMap;
import java.util.Map;

public class NewGalleryAdapter extends BaseAdapter {
	static class ViewHold {
		public ImageView mImageView;
		public TextView tv_name;
	}
	private Context mContext;
	private LayoutInflater mInflater = null;

	private int[] avatars;
	/**
	 * Guards the insertions into mChildMap made in getView.
	 */
	private final Object mLock = new Object();
	private int mSize;
	/**
	 * Starts at 0, so the first avatar is highlighted until setIsSeleted is called.
	 */
	int isSelected = 0;
	private Map<Integer, View> mChildren;
	/**
	 * Keeps the first ImageView bound for each position, and later binds of the same position do
	 * not replace it.
	 */
	private Map<Integer, ImageView> mChildMap;

	public NewGalleryAdapter(Context context, int[] avatar) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mSize = avatar.length;
		this.avatars = avatar;
		mChildren = new HashMap<Integer, View>();
		mChildMap = new HashMap<Integer, ImageView>();
	}

	public void setIsSeleted(int position) {
		isSelected = position;
	}

	public Map<Integer, ImageView> getMap() {
		return mChildMap;
	}

	public Map<Integer, View> getViewMap() {
		return mChildren;
	}

	public void addCircle(int postion) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "addCircle");
		for (int i = 0; i < avatars.length; i++) {
			ImageView circleImageView = mChildMap.get(i);

		}
		// Refreshes only after the given position has been bound at least once.
		if (mChildMap.get(postion) != null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "positon=" + postion);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	public Object getItem(int position) {
		// Because mSize equals the array length, any position below the length maps to itself.
		return mSize == 0 ? null : (Integer) avatars[position % mSize];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Returns null for positions beyond the array.
		if (position >= avatars.length)
			return null;

		int imgUrl = avatars[position];

		ViewHold holder;
		if (convertView == null) {
			holder = new ViewHold();
			convertView = mInflater.inflate(R.layout.recommend_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.recommend_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_name.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		holder.mImageView.setImageResource(imgUrl);
		// The selected position gets the rounded background, and every other position gets color
		// 0, which is fully transparent.
		if(position==isSelected)
			convertView.setBackgroundResource(R.drawable.family_similar_corner_shape);
		else
			convertView.setBackgroundColor(0);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float density = dm.density;
		// Converts 130 dp to pixels; for example, density 2.0 gives 260 by 260 pixels.
		holder.mImageView.setLayoutParams(new LinearLayout.LayoutParams((int) (130 * density), (int) (130 * density)));
		synchronized (mLock) 
		{
			if (mChildMap.containsKey(position) == false) 
			{
				mChildMap.put(position, holder.mImageView);
			}
		}
		return convertView;
	}
}

/*
 * Supplies image-and-name tiles from a list of RoleResName entries, wrapping positions so that ten
 * or more entries repeat without end. getView binds each tile, outlines the tile at the selected
 * position, and records its ImageView per position in a map guarded by a lock. addCircle checks
 * that map before asking the widget to redraw. setIsSeleted only stores the index, so the outline
 * moves on the next rebind.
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
import com.tornenex.tracker.model.RoleResName;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Taken once in the constructor, so later changes to the list do not reach getCount or the
	 * wrap-around.
	 */
	private int mSize;
	private List<RoleResName> mRecommends;
	private Map<Integer, View> mChildren;
	/**
	 * Keeps the first ImageView bound at each position, under mLock; entries are added, never
	 * replaced.
	 */
	private Map<Integer, ImageView> mChildMap;
	private final Object mLock = new Object();

	/**
	 * Compared with the raw position, not the wrapped one: with 12 entries and this set to 1,
	 * position 13 is not outlined.
	 */
	int isSelected = 0;

	public GalleryAdapter(Context context, List<RoleResName> recommends) {
		mContext = context;
		mRecommends = recommends;
		mInflater = LayoutInflater.from(mContext);
		mSize = mRecommends.size();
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

	// 画圆圈
	public void addCircle(int postion) {
		TrackerLog.e("addCircle", "addCircle");
		for (int i = 0; i < mRecommends.size(); i++) {
			ImageView view = mChildMap.get(i);

		}
		// Redraws only if a tile was already bound at this position.
		if (mChildMap.get(postion) != null) {
			TrackerLog.e("positon", postion + "");
			notifyDataSetChanged();
		}

	}

	public int getCount() {
		// With 10 or more entries, scrolling is endless and positions wrap, e.g. 12 entries map
		// position 25 to entry 1.
		return mSize < 10 ? mSize : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		if (mSize == 0) {
			return null;
		}
		int index = position % mSize;
		return mRecommends.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Like getItem, this wraps the position into the list before calling List.get.
		RoleResName recommend = mRecommends.get(position % mSize);

		int imgRes = recommend.getRes();
		ViewHold holder;
		
		if (convertView == null) {
			holder = new ViewHold();
			convertView = mInflater.inflate(R.layout.recommend_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.recommend_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);			

		} else {
			holder = (ViewHold) convertView.getTag();
		}
		holder.mImageView.setImageResource(imgRes);
		// 画圆圈
		if (position == isSelected) {
			convertView.setBackgroundResource(R.drawable.family_corner_shape);
		} else {
			// Clears an outline that a recycled view may still carry from the selected position.
			convertView.setBackgroundColor(0);
		}
		holder.tv_name.setText(recommend.getNameid());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		// 130 density-independent units, so a density of 2.0 gives 260 by 260 pixels.
		holder.mImageView.setLayoutParams(new LinearLayout.LayoutParams((int) (density * 130), (int) (density * 130)));

		synchronized (mLock) {
			if (!mChildMap.containsKey(position)) {
				mChildMap.put(position, holder.mImageView);
			}
		}

		return convertView;

	}

	static class ViewHold {
		public ImageView mImageView;
		public TextView tv_name;

	}
}

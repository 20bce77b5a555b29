/*
 * Supplies fence-type cards, each an image and a name, to a list widget. With fewer than 10 types
 * the count equals the list size. With 10 or more, the count is Integer.MAX_VALUE and positions
 * wrap modulo the size, so the items repeat without end. getView records the first ImageView bound
 * at each position in mChildMap, which callers read through getMap and which addCircle checks
 * before it refreshes.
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
import com.tornenex.tracker.model.FenceType;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenceNameAdapter extends BaseAdapter{
	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private List<FenceType> mFenceNames;

	int isSelected=0;
	
	/**
	 * Taken once in the constructor; later changes to the list's length are not reflected in the
	 * count or in the wrapping.
	 */
	private int mSize;

	private Map<Integer, View> mChildren;

	private Map<Integer, ImageView> mChildMap;

	private final Object mLock = new Object();

	public FenceNameAdapter(Context mContext, List<FenceType> mFenceNames) {
		this.mContext = mContext;
		this.mFenceNames = mFenceNames;
		mInflater = LayoutInflater.from(mContext);
		mSize = mFenceNames.size();
		mChildren = new HashMap<Integer, View>();
		mChildMap = new HashMap<Integer, ImageView>();
	}
	
	public void setIsSeleted(int position){
		isSelected = position;
	}
	
	public Map<Integer, ImageView> getMap(){
		return mChildMap;
	}
	
	public Map<Integer, View> getViewMap(){
		return mChildren;
	}
	
	/**
	 * Calls notifyDataSetChanged only when an image view has already been recorded for the given
	 * position.
	 */
	public void addCircle(int postion) {
		TrackerLog.e("addCircle" , "addCircle");
		for (int i = 0; i < mFenceNames.size(); i++) {
			ImageView circleImageView =  mChildMap.get(i);
		}
		if(mChildMap.get(postion) != null){
			TrackerLog.e("positon", postion+"");
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// For example, 4 types give a count of 4, and 12 types give Integer.MAX_VALUE.
		return mSize<10?mSize:Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// For example, position 25 with 12 types gives index 1.
		return mSize == 0 ? null : mFenceNames.get(position % mSize);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getCount() may exceed the list size, so wrap the position like getItem()
		FenceType image = mFenceNames.get(position % mSize);
		int tempImg = image.getRes();
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = mInflater.inflate(R.layout.recommend_item, null);
			hold.mImageView = (ImageView) convertView.findViewById(R.id.recommend_img);
			hold.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.mImageView.setImageResource(tempImg);
		hold.tv_name.setText(image.getNameid());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float density = dm.density;

		// Each image is a 130 dp square; at density 2.0 that is 260 by 260 pixels.
		hold.mImageView.setLayoutParams(new LinearLayout.LayoutParams((int) (130 * density), (int) (130 * density)));
		// Only the first image view bound at a position is kept; later binds of the same position
		// do not replace it.
		synchronized (mLock) {
			if (!mChildMap.containsKey(position)) {
				mChildMap.put(position, hold.mImageView);
			}
		}
		return convertView;
	}

	static class ViewHold {
		public ImageView mImageView;
		public TextView tv_name;
	}
}

/*
 * Display state of one buddy avatar list entry, set once in the constructor and read through
 * public fields.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 头像列表项
 * 
 */
public class BuddyItem {
	public boolean mIsAddButton;
	public boolean mIsSelected;
	public Bitmap mBitmap;
	ImageView.ScaleType mScaleType;
	
	// Buddy 的编号
	public int mIndex;

	// Buddy 的 IMEI
	private String mImei;

	public String mNickName;

	// 是否为管理员
	public boolean mIsAdmin;

	public BuddyItem(Context c, boolean isSelected, boolean isAddButton, boolean isResourceImage, int id,
			Bitmap bitmap, ImageView.ScaleType scaleType, int index, String IMEI , String NickName, boolean IsAdmin) {
		// The bitmap comes from resource id when isResourceImage is true, and then c must be
		// non-null; otherwise id is ignored and bitmap is kept as given, possibly null.
		if (isResourceImage) {
			this.mBitmap = BitmapFactory.decodeResource(c.getResources(), id);
		} else {
			this.mBitmap = bitmap;
		}

		this.mIsSelected = isSelected;
		this.mIsAddButton = isAddButton;
		this.mScaleType = scaleType;
		this.mIndex = index;
		this.mImei = IMEI;
		this.mNickName = NickName;
		this.mIsAdmin = IsAdmin;
	}
}

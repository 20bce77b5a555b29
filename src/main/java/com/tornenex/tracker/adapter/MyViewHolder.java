/*
 * Looks up the child views of one list row once and keeps them in fields. An adapter can then read
 * them back through the row's tag instead of searching again on each bind.
 */
package com.tornenex.tracker.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

/**
 * A field stays null when the inflated layout has no view with its id, since findViewById returns
 * null on no match.
 */
class MyViewHolder {
	public LinearLayout layout1;
	public RelativeLayout layout2;
	public RelativeLayout layout3;
	public CheckBox cb_whitelist;
	public ImageView iv_phone;
	public ImageView civ_avatar;
	public TextView tv_name;
	public TextView tv_number;
	public View lineView;
	public ImageView adminIv;
	public TextView adminRole;
	public TextView adminTv;
	public TextView telephoneTv;
	public TextView unsubsribedTv;
	public TextView shortNumTv;
	public TextView tv_other;
	public TextView tv_notice;

	public MyViewHolder(View view) {

		layout1 = (LinearLayout) view.findViewById(R.id.layout1);
		layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
		layout3 = (RelativeLayout) view.findViewById(R.id.layout3);

		cb_whitelist = (CheckBox) view.findViewById(R.id.whitelist_cb);
		iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
		civ_avatar = (ImageView) view.findViewById(R.id.civ_avatar);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_number = (TextView) view.findViewById(R.id.tv_number);

		lineView = view.findViewById(R.id.line);
		adminIv = (ImageView) view.findViewById(R.id.family_iv_admin);
		adminRole = (TextView) view.findViewById(R.id.family_tv_admin);
		adminTv = (TextView) view.findViewById(R.id.admin_lable_tv);
		telephoneTv = (TextView) view.findViewById(R.id.telephone_tv);
		unsubsribedTv = (TextView) view.findViewById(R.id.family_tv_unsubscribe);
		shortNumTv = (TextView) view.findViewById(R.id.conret_tv);
		tv_other = (TextView) view.findViewById(R.id.tv_other);
		tv_notice = (TextView) view.findViewById(R.id.member_permission_tv);
		// Building the holder also attaches it to the row, so a caller gets it back with getTag
		// when the row is recycled.
		view.setTag(this);
	}
}

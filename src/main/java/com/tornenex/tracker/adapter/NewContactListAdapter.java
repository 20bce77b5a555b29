/*
 * Binds contact entries for the active tracked device to swipeable rows. Row 0 shows the
 * administrator, row 6 shows a permission or whitelist notice, and every other position shows one
 * member. Each row is one inflated layout with three sections, and getView shows one section per
 * position. It fills that section from the MyContactItem at that index and the Buddy from
 * TorneNexTool.getActiveBuddy(). Unsubscribe and whitelist actions go to the owning screen as
 * Handler messages. Editing the administrator starts EditContactPeopleActivity for a result, and
 * swipe rules depend on admin rights, position and short number. The app's package name picks
 * texts, avatars and list length.
 */
package com.tornenex.tracker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.EditContactPeopleActivity;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.BuddyRole;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.swipemenulistview.BaseSwipListAdapter;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

import java.util.ArrayList;

public class NewContactListAdapter extends BaseSwipListAdapter {
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Positions act as fixed slots: 0 is the administrator, 1 to 5 are members that may carry a
	 * short number, 6 is the notice row, and later indices are other members.
	 */
	public ArrayList<MyContactItem> mContactList;
	/**
	 * Holds the active connection's user id, or stays empty when there is none; it is read only
	 * for the constructor's log line.
	 */
	private String mMyPhoneNumber = "";
	private UserConnect mQQConnect = null;
	/**
	 * Receives what=1 for unsubscribe and what=2 for the whitelist toggle, with arg1 set to 1 when
	 * checked and 0 when not.
	 */
	private Handler handler;
	public NewContactListAdapter(Activity mContext,ArrayList<MyContactItem>  list,Handler mHandler) {
		this.mContext = mContext;
		// For three package names the adapter copies just the first six entries into a new list,
		// so the given list must hold at least six. Otherwise it keeps the caller's list itself,
		// so changes the caller makes show after notifyDataSetChanged.
		if(this.mContext.getPackageName().equals("com.tornenex.locator")||this.mContext.getPackageName().equals("com.tornenex.d7tracker")||this.mContext.getPackageName().equals("com.tornenex.frogtracker")){
			mContactList = new ArrayList<>();
			for(int i=0;i<6;i++){
				mContactList.add(list.get(i));
			}
		}else
			mContactList = list;
		mInflater = LayoutInflater.from(mContext);
		// With no active user the phone number stays empty and nothing is logged.
		mQQConnect = UserConnectList.getInstance().activedUser;
		if (mQQConnect != null) {
			mMyPhoneNumber = mQQConnect.getUserID();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "number: " + mMyPhoneNumber + "  " + mContactList.size());
		}
		this.handler = mHandler;
	}

	@Override
	public int getCount() {
		return mContactList != null ? mContactList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of throwing.
		if (mContactList != null && mContactList.size() > 0 && mContactList.size() >= position)
			return mContactList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift if entries are inserted or removed.
		return position;
	}
	@Override
	public int getViewTypeCount() {
		// getItemViewType returns 1 or 2, both below this count, as ListView requires.
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		// Only rows 1 to 5 with a non-empty short number get type 2. For example, position 3 with
		// short number "12" gives 2, while position 0 or 7 gives 1. getCornetNum must not return
		// null here.
		if (position>=1&&position<=5) {
			MyContactItem item = mContactList.get(position);
			if(item==null)
				return type;
			if (!item.getCornetNum().equals("")) {
				TrackerLog.println("getSwipeMenuType", "短号不等于空");
				return 2;
			}else {
				TrackerLog.println("getSwipeMenuType", "短号等于空");
			}
		}else {
			TrackerLog.println("getSwipeMenuType", "其他成员");
		}
		return type;
			
	}
	@Override
	public boolean isEnabled(int position) {
		// Rows 0 and 6 are not clickable as list items, but their child views still handle their
		// own clicks.
		if (position == 0||position==6) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "groupPosition:" + position);
		int type = getItemViewType(position);
		TrackerLog.println(TrackerLog.getFileLineMethod(), "type:" + type);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_manage_item, parent, false);
			// the holder attaches itself to the view as its tag
			new MyViewHolder(convertView);
		}
		final MyViewHolder holder = (MyViewHolder) convertView.getTag();
		// A view whose tag is not set is returned without binding.
		if(holder==null){
			return convertView;
		}
		// Default notice text, which the package checks below may replace.
		holder.tv_notice.setText(mContext.getString(R.string.other_member_permission,mContext.getString(R.string.device_type)));		
		if(mContext.getPackageName().equals("com.tornenex.ylbb")||mContext.getPackageName().equals("com.tornenex.locator")||mContext.getPackageName().equals("com.tornenex.d7tracker"))
			holder.tv_other.setText(mContext.getString(R.string.other_contacter));
		else if(mContext.getPackageName().equals("com.huaxunlong.yanxin")) {
			holder.tv_notice.setText(mContext.getString(R.string.whitelist_notice));
			holder.tv_other.setText(mContext.getString(R.string.whitelist));
		}
		final Buddy activeBuddy = TorneNexTool.getActiveBuddy();
		// With no active buddy the row is returned without binding any data.
		if(activeBuddy==null)
			return convertView;
		// Holds drawable ids indexed from 0, while contact avatar indices are stored from 1.
		final int[] avatarArray = activeBuddy.avatarArray;
		switch (position) {
		case 0:
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			holder.layout3.setVisibility(View.GONE);
			if(activeBuddy==null)
				return convertView;
			// Only an administrator sees the unsubscribe action and the admin label.
			if (activeBuddy.isAdmin()) {
				holder.unsubsribedTv.setVisibility(View.VISIBLE);
				holder.adminTv.setVisibility(View.VISIBLE);
			}else {
				holder.unsubsribedTv.setVisibility(View.GONE);
				holder.adminTv.setVisibility(View.GONE);
			}
			final MyContactItem firstContactItem = mContactList.get(0);
			if(firstContactItem == null){
				return convertView;
			}else{
				int roleIndex = firstContactItem.getRoleIndex();
				// 短号
				final String admin_cornet = firstContactItem.getCornetNum();
				//头像
				final Bitmap avatarbitmap = firstContactItem.getAvatarBitmap();
				Bitmap bitmap = null;
				int avatar = firstContactItem.getAvatarIndex();
				// Stored indices 1..length become 0-based, and anything out of range falls back to
				// 0. For example, 3 maps to avatarArray[2], and 0 or 99 maps to avatarArray[0].
				// The later 1..6 check in this branch tests the already reduced value.
				if(avatar<=0||avatar>avatarArray.length)
					avatar = 0;
				else
					avatar = avatar-1;
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),avatarArray[avatar]);
				// In this package a custom bitmap takes priority. Otherwise the decoded default is
				// used when the reduced index is 1..6, else contact_avatar1; for example, stored
				// index 1 reduces to 0 and shows contact_avatar1.
				if(mContext.getPackageName().equals("com.huaxunlong.yanxin")){
					if(avatarbitmap != null){
						TrackerLog.e("buddyavatar", activeBuddy.getAvatar());
						holder.adminIv.setImageBitmap(avatarbitmap);
					}else{
						if(avatar>=1&&avatar<=6)
							holder.adminIv.setImageBitmap(bitmap);
						else{
							bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.contact_avatar1);
							holder.adminIv.setImageBitmap(bitmap);
						}
					}
					String adminRole = firstContactItem.getNickName()+ mContext.getString(R.string.button_format, roleIndex);
					holder.adminRole.setText(adminRole);
					// 8 is the value of View.GONE, so the short number is hidden here.
					holder.shortNumTv.setVisibility(8);
				}else{
					holder.adminIv.setImageBitmap(bitmap);
					holder.adminRole.setText(firstContactItem.getNickName());
					if (admin_cornet != null && !admin_cornet.equals("")) {
						holder.shortNumTv.setVisibility(View.VISIBLE);
						holder.shortNumTv.setText("(" + admin_cornet + ")");
					} else {
						holder.shortNumTv.setVisibility(View.GONE);
					}
				}
				// Shows the logged-in user id, not the number stored in the first contact item.
				holder.telephoneTv.setText(TorneNexTool.getUserId());
				// A new listener is attached on each bind, so a recycled view always posts for the
				// current adapter's handler.
				holder.unsubsribedTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						NewContactListAdapter.this.handler.sendMessage(msg);
					}
				});
				// Only administrators can open the editor. Its extras take the role index from the
				// active buddy and every other field from the first contact item.
				holder.adminIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						int roleIndex = activeBuddy.getRoleIndex();
						String telephone = firstContactItem.getNumber();
						int ava = firstContactItem.getAvatarIndex();
						Bitmap avaBitmap = firstContactItem.getAvatarBitmap();
						String nickName = firstContactItem.getNickName();
						String shortNum = firstContactItem.getCornetNum();
						String wechat = firstContactItem.getWechat();
						if (activeBuddy.isAdmin()) {
							Intent intent = new Intent();
							intent.putExtra("roleIndex", roleIndex);
							intent.putExtra("telephone", telephone);
							intent.putExtra("avatar", ava);
							intent.putExtra("avatarBitmap", avaBitmap);
							intent.putExtra("nickName", nickName);
							intent.putExtra("shortnum", shortNum);
							intent.putExtra("wechat", wechat);
							intent.putExtra("position", position);
							intent.setClass(mContext, EditContactPeopleActivity.class);
							// Request code 100 is delivered to the hosting activity's
							// onActivityResult.
							mContext.startActivityForResult(intent, 100);
						}else {
							Toast.makeText(mContext, R.string.not_admin, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		case 6:
			holder.layout1.setVisibility(View.GONE);
			// Two packages hide the notice section entirely, leaving row 6 blank.
			if(mContext.getPackageName().equals("com.tornenex.locator")||mContext.getPackageName().equals("com.tornenex.frogtracker"))
				holder.layout2.setVisibility(View.GONE);
			else
				holder.layout2.setVisibility(View.VISIBLE);
			holder.layout3.setVisibility(View.GONE);
			// The whitelist checkbox stays visible only for one package.
			if (!mContext.getPackageName().equals("com.huaxunlong.yanxin"))
				holder.cb_whitelist.setVisibility(View.GONE);
			if (activeBuddy != null) {
				if (activeBuddy.getWhitelistEnable() == 1)
					holder.cb_whitelist.setChecked(true);
				else
					holder.cb_whitelist.setChecked(false);
			}
			// Non-administrators see the whitelist state but cannot change it.
			if (!activeBuddy.isAdmin()) 
				holder.cb_whitelist.setEnabled(false);
			// Each change reports the new state to the handler as what=2, with arg1 set to 1 or 0.
			holder.cb_whitelist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					if(isChecked){
						msg.arg1  = 1;
					}else{
						msg.arg1 = 0;
					}
					handler.sendMessage(msg);
				}
				
			});
			break;
		default:
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.GONE);
			// Any position that is not 0 or 6 must index an existing entry, or get throws.
			final MyContactItem contactItem = mContactList.get(position);
			if(contactItem == null){
				return convertView;
			}
			final int roleIndex = contactItem.getRoleIndex();
			// The call icon appears only for rows 1 to 5 that have a number.
			if((!contactItem.getNumber().equals(""))&&(position<=5)){
				holder.iv_phone.setVisibility(View.VISIBLE);
				holder.iv_phone.setImageResource(R.drawable.contact_phone_selector);
			}else{
				holder.iv_phone.setVisibility(View.GONE);
			}
			if (contactItem.isAdmin()) {
				if(mContext.getPackageName().equals("com.huaxunlong.yanxin")){
					holder.tv_name.setText(contactItem.getNickName() +
							mContext.getString(R.string.fragment_left_tv_admin)+ 
							mContext.getString(R.string.button_format, roleIndex));
				}else
					holder.tv_name.setText(contactItem.getNickName() + 
							mContext.getString(R.string.fragment_left_tv_admin));
				
			} else {
				String nickName = contactItem.getNickName();
				if(mContext.getPackageName().equals("com.huaxunlong.yanxin")){
					if(nickName == null || nickName.equals("")){
						// Roles 1 to 6 get the formatted role index appended after the role name
						// or nickname.
						if(roleIndex>=1&&roleIndex<=6){
							holder.tv_name.setText(BuddyRole.getName(roleIndex, mContext)+mContext.getString(R.string.button_format, roleIndex));
						}else
							holder.tv_name.setText(BuddyRole.getName(roleIndex, mContext));
							
					}else{
						if(roleIndex>=1&&roleIndex<=6)
							holder.tv_name.setText(nickName+mContext.getString(R.string.button_format, roleIndex));
						else
							holder.tv_name.setText(nickName);
					}
				}else if(nickName != null){
					holder.tv_name.setText(nickName);
				}
			}
			int avatar = contactItem.getAvatarIndex();
			Bitmap contactItembitmap = contactItem.getAvatarBitmap();
			// Unlike row 0, an in-range index is not reduced here. Out-of-range values clamp to 1,
			// so the array index is avatar-1. For example, 7 with a six-entry array gives
			// avatarArray[0], and 4 gives avatarArray[3].
			if(avatar<=0||avatar>avatarArray.length)
				avatar = 1;
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),avatarArray[avatar-1]);
			if(mContext.getPackageName().equals("com.huaxunlong.yanxin")){
				if(contactItembitmap != null){
					holder.civ_avatar.setImageBitmap(contactItembitmap);
				}else{
					if(roleIndex>=1&&roleIndex<=6){
						if(avatar>=1&&avatar<=6)
							holder.civ_avatar.setImageBitmap(bitmap);
						else{
							bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.contact_avatar1);
							holder.civ_avatar.setImageBitmap(bitmap);
						}
					}else{
						bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.contact_avatar1);
						holder.civ_avatar.setImageBitmap(bitmap);
					}
				}
			}else{
				holder.civ_avatar.setImageBitmap(bitmap);
			}
			String phoneString = contactItem.getNumber();
			String cornetString = contactItem.getCornetNum();
			// An empty slot shows "add member" to administrators and "no member" to everyone else.
			if (phoneString == null || "".equals(phoneString)) {
				if (activeBuddy != null && activeBuddy.isAdmin()) {
					holder.tv_number.setText(mContext.getString(R.string.add_member));
				} else {
					holder.tv_number.setText(mContext.getString(R.string.no_member));
				}
			} else {
				// Rows up to 5 append the short number in parentheses, giving "5551234(12)" for
				// number 5551234 and short number 12. The cornet string must not be null.
				if (position<=5) {
					if(mContext.getPackageName().equals("com.huaxunlong.yanxin"))
						holder.tv_number.setText(phoneString);
					else{
						if (!cornetString.equals("")) {
							holder.tv_number.setText(phoneString + "(" + cornetString + ")");
						} else {
							holder.tv_number.setText(phoneString);
						}
					}
					
				} else {
					holder.tv_number.setText(phoneString);
				}
			}
			// Reads the number at click time by position, so it reflects the list as it is then. A
			// call starts only for an 11-character number that Util.isPhoneNumber accepts, and
			// ACTION_CALL needs the CALL_PHONE permission.
			holder.iv_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String phoneNumber = mContactList.get(position).getNumber();
					if (Util.isPhoneNumber(phoneNumber) && (!phoneNumber.equals("")) && (phoneNumber.length()==11)) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
						mContext.startActivity(intent);
					}
				}
			});
			// In three packages, roles above 6 hide the member section and its divider.
			if((mContext.getPackageName().equals("com.tornenex.locator")||mContext.getPackageName().equals("com.tornenex.d7tracker")||mContext.getPackageName().equals("com.tornenex.frogtracker"))&&roleIndex > 6){
				holder.layout3.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.GONE);
			}else{
				holder.layout3.setVisibility(View.VISIBLE);
				// The last row has no divider below it.
				if (position == mContactList.size() - 1) {
					holder.lineView.setVisibility(View.GONE);
				}else {
					holder.lineView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		return convertView;
	}
	@Override
	public boolean getSwipEnableByPosition(int position) {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		// A non-administrator cannot swipe any row, while a null buddy falls through to the checks
		// below.
		if (buddy != null&&!buddy.isAdmin()) {//不是管理员权限
			return false;
		}
		MyContactItem item = mContactList.get(position);
		if(item==null)
			return false;
		int roleIndex = item.getRoleIndex();
		// An empty slot whose role is between 1 and the list size cannot be swiped. For example,
		// role 2 with number "" returns false.
		if((roleIndex>=1&&roleIndex<=mContactList.size())&&item.getNumber().equals(""))
			return false;
		// Rows 0 and 6 are never swipeable, but the item is read first, so the position must still
		// be valid.
		if (position == 0||position==6) {
			return false;
		}
		return true;
	}

	@Override
	public int getSwipeMenuType(int position) {
		int type = 1;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "position="+position);
		MyContactItem item = mContactList.get(position);
		if(item==null)
			return type;
		int roleIndex = item.getRoleIndex();
		if (position>=1&&position<=5) {
			if (!item.getCornetNum().equals("")) {
				TrackerLog.println("getSwipeMenuType", "短号不等于空");
				return 2;
			}else {
				TrackerLog.println("getSwipeMenuType", "短号等于空");
			}
		}else {
			TrackerLog.println("getSwipeMenuType", "其他成员");
		}
		return type;
			
	}

}

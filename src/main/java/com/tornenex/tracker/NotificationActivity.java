/*
 * Shows the current user's stored notification messages in a list, newest first, and lets the user
 * open one on the tracker map or delete one or all of them. The adapter receives this activity's
 * Handler and posts READ_MESSAGE or DELETE_MESSAGE with a list position in msg.obj. READ_MESSAGE
 * leads to hasRead(int), which builds a MapPoint, may start TrackerActivity with it, and marks the
 * message read. DELETE_MESSAGE leads to a confirmation dialog. The shared messageList, the adapter
 * and the database are kept in step by each read and delete path, and each path ends by notifying
 * the adapter.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.NotificationAdapter;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.MapPoint;
import com.tornenex.tracker.model.NotificationMessage;
import com.tornenex.tracker.model.NotificationMessage.NotificationMessageType;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton ib_back;
	private ImageButton iv_del;
	private TextView tv_title;
	private RelativeLayout rl_noMessage;
	private DataBaseManager dataBase;
	/**
	 * Shared with the adapter by reference, so removals and clears made here show up once
	 * notifyDataSetChanged runs. It is never null after initView.
	 */
	private List<NotificationMessage> messageList;
	private NotificationAdapter adapter;
	private ListView lv_messages;
	/**
	 * Created in initHandler before initView runs. It is cleared in onDestroy once its queue is
	 * emptied.
	 */
	private Handler handler;
	
	/**
	 * Message codes posted through handler; msg.obj must hold an Integer position into
	 * messageList.
	 */
	public static final int READ_MESSAGE = 1;
	public static final int DELETE_MESSAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		TorneNexApplication.getInstance().addActivity(this);
		
		// Order matters: the adapter built in initView is given handler, so creating the views
		// first would hand it null.
		initHandler();
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.iv_back);
		iv_del = (ImageButton) findViewById(R.id.iv_del);
		tv_title = (TextView) findViewById(R.id.tv_nickname);
		lv_messages = (ListView) findViewById(R.id.record_listview);
		rl_noMessage = (RelativeLayout) findViewById(R.id.none_notification_rl);
		ib_back.setOnClickListener(this);
		iv_del.setOnClickListener(this);
		dataBase = DataBaseManager.getInstance();
		// Loaded for the id from TorneNexTool and may come back null, which the next lines handle.
		messageList = dataBase.GetAllNotificationMessages(TorneNexTool.getUserId());
		if (messageList != null) {
			// Sorted in place before the adapter sees the list, so positions the adapter posts
			// match this order.
			Collections.sort(messageList, new MessageComparator());
		} else {
			messageList = new ArrayList<NotificationMessage>();
		}
		adapter = new NotificationAdapter(this, messageList,handler);
		lv_messages.setAdapter(adapter);
		// Runs after the null check above, which leaves an empty list when the database returns
		// none.
		if (messageList.size() == 0) {
			iv_del.setVisibility(View.GONE);
		}

		tv_title.setText(TorneNexTool.getNicName());

		// On an empty list this also shows the no-message layout.
		refreshView();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
		
		if (handler != null) {
			// Passing null drops every pending callback and message, so no queued read or delete
			// runs after the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	private void initHandler() {
		if (handler == null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case READ_MESSAGE:
						// Unboxing cast: an obj that is not an Integer throws ClassCastException,
						// and a null obj throws NullPointerException.
						int postion = (Integer) msg.obj;
						hasRead(postion);
						break;
					case DELETE_MESSAGE:
						int pos = (Integer) msg.obj;
						// true selects single-message deletion at pos.
						showDelDataDialog(true, pos);
						break;
					}
					super.handleMessage(msg);
				}
				
			};
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			// Both back paths start TrackerActivity with showPoint false, so it opens without a
			// point to show.
			startActivity();

			overridePendingTransition(0, R.anim.activity_bottom_out);
			break;
		case R.id.iv_del:
			// false selects deleting every message; the position 0 is then ignored.
			showDelDataDialog(false, 0);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// TrackerActivity is started before the default handling finishes this activity.
		startActivity();
		super.onBackPressed();
	}

	private void startActivity() {
		Intent intent = new Intent(this, TrackerActivity.class);
		intent.putExtra("showPoint", false);
		this.startActivity(intent);
	}

	// newest messages first
	private class MessageComparator implements Comparator {

		/**
		 * Orders by convert2long descending. For example, 200 against 100 returns -1, so 200 sorts
		 * first, and equal values return 0.
		 */
		public int compare(Object obj1, Object obj2) {
			NotificationMessage u1 = (NotificationMessage) obj1;
			NotificationMessage u2 = (NotificationMessage) obj2;
			if (u1.convert2long() < u2.convert2long())
				return 1;
			else if (u1.convert2long() > u2.convert2long())
				return -1;
			else
				return 0;

		}

	}

	private void deleteMessage(int postion) {
		// Deletes nothing when the position is out of range or the user id is empty. The database
		// row is removed first, using the same object taken from the list.
		if (messageList != null && messageList.size() > postion
				&& !"".equals(TorneNexTool.getUserId())) {
			NotificationMessage msg = messageList.get(postion);
			dataBase.DeleteNotificationMessage(TorneNexTool.getUserId(), msg);
			// postion is an int, so this calls remove(int) and removes by index, not by object.
			messageList.remove(postion);
			refreshView();
		}
	}
	
	private void showDelDataDialog(final boolean isSingleMessage, final int position) {
		String msg = isSingleMessage ? getString(R.string.del_single_notifications) : getString(R.string.del_all_notifications);
		// Listeners and texts are set again on each call, so the OK action always uses this call's
		// isSingleMessage and position.
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		
		dialog.setText1(msg).setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonLeftClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isSingleMessage) {
							deleteMessage(position);
						} else {
							delAllRecorder();
						}

						dialog.dismiss();
					}
				}).setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string))
				.setButtonRightClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width leaves Utils.dip2px(this, 80) pixels off the screen width, and CENTER gravity
		// splits that margin evenly on both sides.
		lp.width = getResources().getDisplayMetrics().widthPixels
				- Utils.dip2px(this, 80.0F);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private void refreshView() {
		// Only ever hides the delete button and shows the empty layout. Paths in this activity
		// shrink the list but never refill it, so nothing here shows the button again.
		if (messageList == null || messageList.size() == 0) {
			rl_noMessage.setVisibility(View.VISIBLE);
			iv_del.setVisibility(View.GONE);
			iv_del.setClickable(false);
		}
		// Runs on every call, so the adapter re-reads the shared list after any removal.
		adapter.notifyDataSetChanged();
	}

	private void delAllRecorder() {
		// The overload taking only the user id removes all of that user's messages; the in-memory
		// list is then cleared to match.
		dataBase.DeleteNotificationMessage(TorneNexTool.getUserId());
		messageList.clear();
		refreshView();
	}

	private void hasRead(int postion) {

		TrackerLog.e(TrackerLog.getFileLineMethod(), "" + postion);

		// Returns without marking the message read when there is no valid active user.
		UserConnect activedUser = UserConnectList.getInstance().activedUser;
		if (activedUser == null || !activedUser.isValid()) {
			return;
		}

		// Depends on the adapter posting an in-range position, since get throws
		// IndexOutOfBoundsException otherwise.
		NotificationMessage msgMessage = messageList.get(postion);
		if (msgMessage == null)
			return;

		MapPoint mappoint = null;
		Buddy buddy = null;

		// Each branch requires a non-empty imei and a buddy known to the active user, and returns
		// before marking the message read if either is missing. A fence message opens with type 0
		// and carries its fence index.
		if (msgMessage.getMessageType() == NotificationMessageType.BEYOND_FENCE) {
			String imei = msgMessage.getImei();
			if ("".equals(imei)) {
				return;
			}

			buddy = activedUser.getBuddyWithID(imei);
			if (buddy == null) {
				return;
			}

			mappoint = new MapPoint();
			mappoint.setNickName(buddy.getNickName());
			mappoint.setPush(true);
			mappoint.setDateStamp(msgMessage.getDate());
			mappoint.setGcjLng(msgMessage.getLongitude());
			mappoint.setGcjLat(msgMessage.getLatitude());
			mappoint.setTimeStamp(msgMessage.getTime());
			mappoint.setVoltPersents(msgMessage.getVoltage());
			mappoint.setFenceIndex(msgMessage.getFenceIndex());
			mappoint.setImei(imei);
			showPoint(mappoint, 0);

		} else if (msgMessage.getMessageType() == NotificationMessageType.LOWBATTERY) {
			String imei = msgMessage.getImei();
			if (imei.equals(""))
				return;

			buddy = activedUser.getBuddyWithID(imei);
			if (buddy == null) {
				return;
			}

			mappoint = new MapPoint();
			mappoint.setNickName(buddy.getNickName());
			mappoint.setPush(true);
			mappoint.setDateStamp(msgMessage.getDate());
			mappoint.setGcjLng(msgMessage.getLongitude());
			mappoint.setGcjLat(msgMessage.getLatitude());
			mappoint.setTimeStamp(msgMessage.getTime());
			mappoint.setVoltPersents(msgMessage.getVoltage());
			mappoint.setImei(imei);

		} else if (msgMessage.getMessageType() == NotificationMessageType.SOS) {
			String imei = msgMessage.getImei();
			if (imei.equals(""))
				return;

			buddy = activedUser.getBuddyWithID(imei);
			if (buddy == null) {
				return;
			}

			mappoint = new MapPoint();
			mappoint.setNickName(buddy.getNickName());
			mappoint.setPush(true);
			mappoint.setDateStamp(msgMessage.getDate());
			mappoint.setGcjLng(msgMessage.getLongitude());
			mappoint.setGcjLat(msgMessage.getLatitude());
			mappoint.setTimeStamp(msgMessage.getTime());
			mappoint.setVoltPersents(msgMessage.getVoltage());
			mappoint.setImei(imei);
			TrackerLog.println(TrackerLog.getFileLineMethod(), "sos-----");

			// SOS messages open the map with type 4.
			showPoint(mappoint, 4);

		}

		// Reached for any message type, including types matching no branch. It marks the message
		// read in memory and stores it under the active user's id.
		msgMessage.setHasRead(1);
		dataBase.UpdateNotificationMessage(activedUser.getUserID(), msgMessage);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Public entry that, unlike hasRead(int), rejects an out-of-range position first. It has no
	 * empty-imei check, so the buddy lookup alone decides. The point is built once, then the type
	 * picks the code: 0 for fence, 3 for low battery, 4 for SOS.
	 */
	public void showAddress(int postion) {

		TrackerLog.e(TrackerLog.getFileLineMethod(), "" + postion);

		UserConnect activedUser = UserConnectList.getInstance().activedUser;
		if (activedUser == null || !activedUser.isValid()) {
			return;
		}

		if (postion >= messageList.size())
			return;

		NotificationMessage msgMessage = messageList.get(postion);
		if (msgMessage == null)
			return;

		MapPoint mappoint = null;
		Buddy buddy = null;

		String imei = msgMessage.getImei();
		buddy = activedUser.getBuddyWithID(imei);

		if (buddy == null) {
			return;
		}

		mappoint = new MapPoint();
		mappoint.setNickName(buddy.getNickName());
		mappoint.setPush(true);
		mappoint.setDateStamp(msgMessage.getDate());
		mappoint.setGcjLng(msgMessage.getLongitude());
		mappoint.setGcjLat(msgMessage.getLatitude());
		mappoint.setTimeStamp(msgMessage.getTime());
		mappoint.setVoltPersents(msgMessage.getVoltage());
		mappoint.setImei(imei);

		if (msgMessage.getMessageType() == NotificationMessageType.BEYOND_FENCE) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "fence-----");
			mappoint.setFenceIndex(msgMessage.getFenceIndex());
			showPoint(mappoint, 0);
		} else if (msgMessage.getMessageType() == NotificationMessageType.LOWBATTERY) {
			TrackerLog.println(TrackerLog.getFileLineMethod(),
					"low battery-----");
			showPoint(mappoint, 3);
		} else if (msgMessage.getMessageType() == NotificationMessageType.SOS) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "sos-----");
			showPoint(mappoint, 4);

		}

		msgMessage.setHasRead(1);
		// Persists under TorneNexTool's user id rather than the active user's id used in
		// hasRead(int); if the id is empty the flag is set in memory only.
		hasRead(msgMessage);
		adapter.notifyDataSetChanged();
	}

	private void showPoint(MapPoint mappoint, int type) {
		TrackerLog.e(TrackerLog.getFileLineMethod(), "" + type);

		// type is only logged. The intent below carries the point but not the type.
		if (mappoint != null) {
			new LatLng(mappoint.getGcjLat(), mappoint.getGcjLng());
			mappoint.getDateStamp();
			mappoint.getTimeStamp();
			mappoint.getImei();
			mappoint.getNickName();
			mappoint.getVoltPersents();
			mappoint.getFenceIndex();

			// TrackerActivity receives showPoint true and the point under the key "point". Passing
			// it through putExtra requires MapPoint to be Parcelable or Serializable.
			Intent intent = new Intent(this, TrackerActivity.class);
			intent.putExtra("showPoint", true);
			intent.putExtra("point", mappoint);
			this.startActivity(intent);
		}
	}

	private void hasRead(NotificationMessage msg) {
		// Skipped when TorneNexTool's user id is empty. In that case the caller's in-memory flag
		// stays set but nothing is written to the database.
		if (!"".equals(TorneNexTool.getUserId())) {
			msg.setHasRead(1);
			dataBase.UpdateNotificationMessage(TorneNexTool.getUserId(), msg);
		}
	}

}

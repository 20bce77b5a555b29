/*
 * Drives the main map screen for the active watch, switching between three modes that share one
 * map: the normal view of a single point, a day's track, and a fence editor. showMode clears the
 * map and the per-mode state, so each mode redraws from fields such as lastPosition, wayPoints and
 * fenceCenter, and leaveMode returns to normal and redraws lastPosition. Every HttpsComposer
 * request passes this activity as its callback, so all replies come back to response, which picks
 * a branch by request type and often checks the current mode first, since a reply can arrive after
 * the user has moved on. The locate command reports through the PackageStatusManager callbacks,
 * broadcasts start the fence editor or refresh the screen, and two Handlers take the navigation
 * choice and the parsed track points.
 */
package com.tornenex.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.BuddyAdapter;
import com.tornenex.tracker.cache.AddressLoader;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.manager.IOService;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.BuddyItem;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.model.FamilyItem;
import com.tornenex.tracker.model.Fence;
import com.tornenex.tracker.model.FenceList;
import com.tornenex.tracker.model.FocusMarker;
import com.tornenex.tracker.model.LocationPoint;
import com.tornenex.tracker.model.LocationWayPoints;
import com.tornenex.tracker.model.MapPoint;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManager;
import com.tornenex.tracker.socket.IOReceiveSegmentObject;
import com.tornenex.tracker.utils.AppUtils;
import com.tornenex.tracker.utils.CalculatePoint;
import com.tornenex.tracker.utils.DrawCircular;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.view.FenceEditCoverView;
import com.tornenex.tracker.widget.MapChoicePopWindow;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the active watch's last position on the map, locate now, the track of a day,
 * the fence editor, the unread alerts and messages, and the way to every screen of the hub. It is
 * the HTTP callback of every request it sends and the status callback of its locate command.
 */
public class TrackerActivity extends BaseActivity implements View.OnClickListener, HttpsComposer.HttpCallback,
		IOPackageStatusManagerQueue.PackageStatusManagerCallBack, AMap.OnCameraChangeListener {
	private static final String TAG = "TrackerActivity";
	/**
	 * The three screen modes; mode holds one of them, and showMode sets which panels are visible
	 * and what the map keeps.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_TRACK = 1;
	private static final int MODE_FENCE = 2;

	private MapView mapView;
	private AMap aMap;
	/**
	 * Marker of the normal view's point; it is null after every aMap.clear, so showMapPoint makes
	 * a new one instead of moving a removed marker.
	 */
	private Marker buddyMarker;
	private View mapTitleView, modeTitleView, bottomView, buddyContainer, fencePanel, waypointBottom;
	private ImageView avatarIv;
	private TextView titleTv, unreadTv, modeTitleTv, timeTv, stayTimeTv, addressTv, batteryTv, radiusTv, dayTv, pointTimeTv;
	private Button locateBtn, chatBtn, backBtn, cancelBtn, saveBtn;
	private BuddyAdapter buddyAdapter;
	private FenceEditCoverView coverView;
	private SeekBar radiusSb, timeSb;
	private PopupWindow menuWindow;

	private int mode = MODE_NORMAL;
	/** The watch's last position, drawn again when the track or the fence editor is left. */
	private MapPoint lastPosition;
	/** The point the info panel shows, the target of navigation. */
	private MapPoint shownPoint;
	/** The days that have a track ("yyyy-MM-dd"); GetWayPoints takes an index into it. */
	private JSONArray dayList;
	/**
	 * Index into dayList of the day shown; the previous and next buttons step it by one, and the
	 * list runs oldest first.
	 */
	private int dayIndex;
	/**
	 * The points of the day drawn, indexed by the time bar's progress; null whenever no track is
	 * drawn, so the bar's listener ignores moves.
	 */
	private ArrayList<MapPoint> wayPoints;
	/**
	 * The marker that follows the time bar, with the point and index it stands on.
	 */
	private FocusMarker focusMarker;
	/** The centre of the fence in the editor: where it starts, then wherever the map is dragged. */
	private LatLng fenceCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout first, then views, then the MapView's own onCreate, which must run before getMap
		// returns the map that every later step draws on.
		setContentView(getLayoutResId());
		TorneNexApplication.getInstance().addActivity(this);
		initView();
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Camera moves matter only in the fence editor, where onCameraChangeFinish takes the new
		// centre.
		aMap.setOnCameraChangeListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("tracker.action.refreshavatar");
		filter.addAction("tracker.action.hasNoValidBuddy");
		filter.addAction("tracker.action.startaddfence");
		filter.addAction("tracker.action.starteditfence");
		filter.addAction("tracker.action.findfenceloaction");
		filter.addAction("trackeractionhavamsg");
		// Only senders holding GlobalAction.BROADCAST_PERMISSION can reach trackerReceiver;
		// onDestroy unregisters it.
		registerReceiver(trackerReceiver, filter, GlobalAction.BROADCAST_PERMISSION, null);

		// The replies to these requests come later to response; handleIntent runs now, so a point
		// from a notification is drawn at once, and the later last position replaces it only if it
		// is not a pushed point.
		refreshBuddy();
		fetchMessages();
		handleIntent(getIntent());
	}

	/** The layout holding this screen's views; TrainsActivity gives its own. */
	protected int getLayoutResId() {
		return R.layout.activity_tracker;
	}

	private void initView() {
		mapView = (MapView) findViewById(R.id.map);
		mapTitleView = findViewById(R.id.map_title_view);
		modeTitleView = findViewById(R.id.waypoint_title_view);
		bottomView = findViewById(R.id.mapview_bottom);
		buddyContainer = findViewById(R.id.ll_buddy_container);
		fencePanel = findViewById(R.id.fence_panel_view);
		waypointBottom = findViewById(R.id.waypoint_bottom_ll);
		avatarIv = (ImageView) findViewById(R.id.civ_buddy_avater);
		titleTv = (TextView) findViewById(R.id.tv_mapview_title);
		unreadTv = (TextView) findViewById(R.id.more_unread_flag);
		modeTitleTv = (TextView) findViewById(R.id.waypoint_title_tv);
		timeTv = (TextView) findViewById(R.id.new_map_tv_time);
		stayTimeTv = (TextView) findViewById(R.id.new_map_tv_staytime);
		addressTv = (TextView) findViewById(R.id.new_map_tv_address);
		batteryTv = (TextView) findViewById(R.id.battery_tv);
		radiusTv = (TextView) findViewById(R.id.radius_textview);
		dayTv = (TextView) findViewById(R.id.calendar_today_tv);
		pointTimeTv = (TextView) findViewById(R.id.tv_point_time);
		locateBtn = (Button) findViewById(R.id.map_locate_btn);
		chatBtn = (Button) findViewById(R.id.map_chat_btn);
		backBtn = (Button) findViewById(R.id.waypoint_btn_back);
		cancelBtn = (Button) findViewById(R.id.cancel_button);
		saveBtn = (Button) findViewById(R.id.save_button);
		coverView = (FenceEditCoverView) findViewById(R.id.fence_coverview);
		radiusSb = (SeekBar) findViewById(R.id.radius_seekbar);
		timeSb = (SeekBar) findViewById(R.id.time_seekbar);

		// Every click, from the screen and from the menu, goes to onClick.
		int[] clickIds = { R.id.left_icon, R.id.civ_buddy_avater, R.id.tv_mapview_title, R.id.map_locate_btn,
				R.id.map_chat_btn, R.id.map_dial_btn, R.id.map_more_btn, R.id.map_rl_navigation,
				R.id.waypoint_btn_back, R.id.cancel_button, R.id.save_button, R.id.waypoint_btn_yes,
				R.id.waypoint_btn_next };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}

		buddyAdapter = new BuddyAdapter(this);
		GridView avatarsGv = (GridView) findViewById(R.id.avatars_list);
		avatarsGv.setAdapter(buddyAdapter);
		avatarsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The switcher lists watches by adapter position; switchBuddy tells a watch apart
				// from the add entry.
				switchBuddy(buddyAdapter.getItem(position));
			}
		});

		((RadioGroup) findViewById(R.id.fence_typeSwitch)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fence fence = getModifyFence();
				if (fence != null) {
					// Acts only while the editor holds a fence; startFenceEdit's setChecked also
					// lands here and sets the mode the fence already has.
					fence.setInOutMode(checkedId == R.id.fence_danger ? Fence.FENCE_DANGER : Fence.FENCE_SAFE);
					// The cover view draws type 1 (danger) red and any other type green.
					coverView.setCenterAnnotationType(fence.getInOutMode());
				}
			}
		});
		// Progress p stands for a radius of FENCE_RADIUS_MIN + p × FENCE_RADIUS_SEEKBAR_MULTIPLE,
		// so the bar's maximum is the number of steps from the minimum radius to the maximum.
		radiusSb.setMax((Fence.FENCE_RADIUS_MAX - Fence.FENCE_RADIUS_MIN) / Fence.FENCE_RADIUS_SEEKBAR_MULTIPLE);
		radiusSb.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Fence fence = getModifyFence();
				if (fence != null) {
					// Runs for programmatic changes as well, since fromUser is ignored; the circle
					// is redrawn at each step.
					fence.setRadius(Fence.FENCE_RADIUS_MIN + progress * Fence.FENCE_RADIUS_SEEKBAR_MULTIPLE);
					refreshFenceCover();
				}
			}
		});
		timeSb.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress is an index into wayPoints; the check skips moves while no day is
				// drawn, when wayPoints is null.
				if (wayPoints != null && progress < wayPoints.size()) {
					focusWayPoint(progress);
				}
			}
		});
	}

	/**
	 * Opened from a notification: a point to show (NotificationActivity), a chat from the watch
	 * (TorneNexApplication) or a push alert (XGReceiver).
	 */
	private void handleIntent(Intent intent) {
		// The point replaces whatever mode was open; showMode clears the map before the point is
		// drawn.
		if (intent.getBooleanExtra("showPoint", false)) {
			MapPoint point = (MapPoint) intent.getSerializableExtra("point");
			if (point != null) {
				showMode(MODE_NORMAL);
				showMapPoint(point);
			}
		} else if (intent.hasExtra("ChatReceived")) {
			startActivity(new Intent(this, ChatsActivity.class));
		} else if (intent.hasExtra("XGIntent")) {
			startActivity(new Intent(this, NotificationActivity.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the latest intent, since here the running activity receives it
		// instead of a new one being created.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Counts can change on other screens, so they are read again each time this screen
		// returns.
		refreshUnreadCounts();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(trackerReceiver);
		mapView.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back leaves the track or the fence editor first; an unsaved fence is dropped.
		if (mode != MODE_NORMAL) {
			leaveMode();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the active watch: its name, the avatars, the state of a locate still pending for it,
	 * and fetches its last position, family members and motions.
	 */
	private void refreshBuddy() {
		// With no active watch, nothing is shown or fetched.
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy == null) {
			return;
		}
		titleTv.setText(buddy.getNickName());
		refreshAvatars();
		// When the queue reports no locate pending for this watch, the button is reset to its idle
		// label; otherwise it is left to the queue, which is given the button.
		if (!IOPackageStatusManagerQueue.getInstance(this).NeedRefreshController(buddy.imei, -59, locateBtn, this)) {
			locateBtn.setEnabled(true);
			locateBtn.setText(R.string.get_pos);
		}
		HttpsComposer.GetLastPosition(this, this);
		HttpsComposer.GetFamilyMembers(this, this);
		HttpsComposer.GetMotions(this, this, -1);
	}

	/** Fetches what the user has unread: alerts, chats missed while offline, discover stories. */
	private void fetchMessages() {
		HttpsComposer.GetPushMessages(this, this);
		HttpsComposer.GetOfflineMessages(this, this);
		HttpsComposer.GetDiscoverMessages(this, this);
	}

	private Bitmap avatarOf(Buddy buddy) {
		String avatar = buddy.getAvatar();
		// A stored avatar string, when not empty, is decoded into the bitmap; otherwise the
		// watch's own bitmap is used.
		return avatar != null && avatar.length() > 0 ? Util.stringtoBitmap(avatar) : buddy.getAvatarBitmap();
	}

	/** The active watch's avatar in the title, and one entry per watch (plus "add") in the switcher. */
	private void refreshAvatars() {
		UserConnect user = UserConnectList.getInstance().activedUser;
		Buddy active = TorneNexTool.getActiveBuddy();
		if (user == null || active == null) {
			return;
		}
		avatarIv.setImageBitmap(DrawCircular.drawInerCircular(avatarOf(active), 0));
		buddyAdapter.clear();
		for (Buddy buddy : user.getAllValidBuddies()) {
			// The active watch is found by reference, so its entry is the one marked selected.
			buddyAdapter.add(new BuddyItem(this, buddy == active, false, false, 0, avatarOf(buddy), ImageView.ScaleType.FIT_XY,
					buddy.getIndex(), buddy.getImei(), buddy.getNickName(), buddy.isAdmin()));
		}
		// The add entry goes last, with no watch index or imei; switchBuddy checks mIsAddButton
		// before it looks at the index.
		buddyAdapter.add(new BuddyItem(this, false, true, true, R.drawable.add_buddy, null, ImageView.ScaleType.FIT_XY, 0, "",
				getString(R.string.add_new_watch, getString(R.string.device_type)), false));
	}

	private void switchBuddy(BuddyItem item) {
		// The switcher closes on any choice.
		buddyContainer.setVisibility(View.GONE);
		UserConnect user = UserConnectList.getInstance().activedUser;
		if (item.mIsAddButton) {
			startActivity(new Intent(this, CaptureActivity.class).putExtra("watchType", 2));
		} else if (user != null && item.mIndex != user.getActiveBuddyIndex()) {
			user.setActiveBuddyIndex(item.mIndex);
			// The old watch's points are dropped, so neither leaveMode nor the pushed-point check
			// in response sees them until the new watch's last position arrives.
			lastPosition = null;
			shownPoint = null;
			showMode(MODE_NORMAL);
			refreshBuddy();
			refreshUnreadCounts();
		}
	}

	/**
	 * The count of unread alerts and discover stories on the menu flag, the active watch's unread
	 * chats on the chat button.
	 */
	private void refreshUnreadCounts() {
		UserConnect user = UserConnectList.getInstance().activedUser;
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (user == null || buddy == null) {
			return;
		}
		// For example, 2 unread alerts and 1 story put 3 on the flag; at 0 the flag is hidden.
		int unread = getUnreadAlerts() + user.GetDiscoverUnreadCount();
		unreadTv.setText(String.valueOf(unread));
		unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		// Only the active watch's unread chats count on the chat button.
		long chats = DataBaseManager.getInstance().GetUnreadCountOfChats(UserConnectList.getInstance().activeUserID, buddy.imei);
		chatBtn.setText(withCount(R.string.chatting_label, chats));
	}

	private int getUnreadAlerts() {
		return DataBaseManager.getInstance().GetNotificationMessagesUnreadCount(UserConnectList.getInstance().activeUserID);
	}

	private String withCount(int labelId, long count) {
		// With a count of 4 the text is the label followed by " (4)"; with 0 it is the bare label.
		return count > 0 ? getString(labelId) + " (" + count + ")" : getString(labelId);
	}

	@Override
	public void onClick(View v) {
		// Any click closes the menu first, so choosing an entry in it also dismisses it.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		switch (v.getId()) {
		case R.id.left_icon:
			startActivity(new Intent(this, NewSettingActivity.class));
			break;
		case R.id.civ_buddy_avater:
			// isShown is false when the switcher or any ancestor is hidden, and in that case the
			// switcher is opened.
			buddyContainer.setVisibility(buddyContainer.isShown() ? View.GONE : View.VISIBLE);
			break;
		case R.id.tv_mapview_title:
			startActivity(new Intent(this, BuddyInfoActivity.class));
			break;
		case R.id.map_locate_btn:
			locateNow();
			break;
		case R.id.map_chat_btn:
			startActivity(new Intent(this, ChatsActivity.class));
			break;
		case R.id.map_dial_btn:
			dialBuddy();
			break;
		case R.id.map_more_btn:
			showMenu();
			break;
		case R.id.map_rl_navigation:
			// Whether each of three map apps is installed is passed to the pop-up; its choice
			// comes back to navigationHandler, which reads shownPoint.
			if (shownPoint != null) {
				new MapChoicePopWindow(this, mapView, navigationHandler).showPop(isInstalled("com.autonavi.minimap"),
						isInstalled("com.baidu.BaiduMap"), isInstalled("com.google.android.apps.maps"));
			}
			break;
		case R.id.waypoint_btn_back:
		// In the fence editor this drops the unsaved fence; in the track it returns to the last
		// position.
		case R.id.cancel_button:
			leaveMode();
			break;
		case R.id.save_button:
			saveFence();
			break;
		case R.id.waypoint_btn_yes:
			// The day list runs oldest first, so the previous button steps back a day and stops at
			// index 0.
			if (dayList != null && dayIndex > 0) {
				showDay(dayIndex - 1);
			}
			break;
		case R.id.waypoint_btn_next:
			// Stops at the newest day, the last index.
			if (dayList != null && dayIndex < dayList.length() - 1) {
				showDay(dayIndex + 1);
			}
			break;
		case R.id.btn_waypoint:
			startWayPoints();
			break;
		case R.id.btn_function_setting:
			startActivity(new Intent(this, FunctionSettingActivity.class));
			break;
		case R.id.btn_subscriber:
			startActivity(new Intent(this, NewContactActivity.class));
			break;
		case R.id.btn_call_records:
			startActivity(new Intent(this, CallRecordsActivity.class));
			break;
		case R.id.btn_phone_query:
			startActivity(new Intent(this, CallsInquiryActivity.class));
			break;
		case R.id.btn_sports:
			startActivity(new Intent(this, SportsActivity.class));
			break;
		case R.id.btn_fence:
			startActivity(new Intent(this, FenceActivity.class));
			break;
		case R.id.btn_friendship:
			startActivity(new Intent(this, FriendshipActivity.class));
			break;
		case R.id.btn_notification:
			startActivity(new Intent(this, NotificationActivity.class));
			break;
		case R.id.btn_health:
			startActivity(new Intent(this, HealthActivity.class));
			break;
		case R.id.btn_discover:
			startActivity(new Intent(this, DiscoverActivity.class));
			break;
		}
	}

	/** The menu to the hub screens, with the unread alerts and stories on their entries. */
	private void showMenu() {
		View view = LayoutInflater.from(this).inflate(R.layout.more_pop_window, null);
		int[] ids = { R.id.btn_function_setting, R.id.btn_subscriber, R.id.btn_call_records, R.id.btn_phone_query,
				R.id.btn_waypoint, R.id.btn_sports, R.id.btn_fence, R.id.btn_friendship, R.id.btn_notification,
				R.id.btn_health, R.id.btn_discover };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		((Button) view.findViewById(R.id.btn_notification)).setText(withCount(R.string.push_notification_string, getUnreadAlerts()));
		UserConnect user = UserConnectList.getInstance().activedUser;
		if (user != null) {
			((Button) view.findViewById(R.id.btn_discover)).setText(withCount(R.string.discover_label, user.GetDiscoverUnreadCount()));
		}
		// The window is focusable and is kept in menuWindow so that onClick can close it.
		menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for Back and outside touches to close the window.
		menuWindow.setBackgroundDrawable(new ColorDrawable(0));
		menuWindow.showAtLocation(mapView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	private void dialBuddy() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy == null) {
			return;
		}
		String number = buddy.getPhoneNumber();
		// Without a valid watch number, the user is asked to set one instead of the call being
		// placed.
		if (Util.isPhoneNumber(number)) {
			// ACTION_CALL places the call at once and needs the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		} else {
			Toast.makeText(this, R.string.please_set_watch_number, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is
			// read as not installed.
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** MapChoicePopWindow's choice: 1 the default map app, 2 AMap, 3 Baidu, 4 Google, each to the shown point. */
	private Handler navigationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// These are the GCJ coordinates the map uses; the Baidu URI declares them with
			// coord_type=gcj02.
			double lat = shownPoint.getGcjLat();
			double lng = shownPoint.getGcjLng();
			String uri;
			switch (msg.what) {
			case 2:
				uri = "androidamap://navi?sourceApplication=" + getPackageName() + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2";
				break;
			case 3:
				uri = "baidumap://map/direction?destination=" + lat + "," + lng + "&coord_type=gcj02&mode=driving";
				break;
			case 4:
				uri = "google.navigation:q=" + lat + "," + lng;
				break;
			default:
				uri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
				break;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// With no app to handle the URI, startActivity would throw, so a toast is shown
			// instead.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(TrackerActivity.this, R.string.navigation_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Shows the track, the fence editor or neither; the map keeps only what the mode draws. */
	private void showMode(int mode) {
		// Each panel follows the mode: the title and bottom bar only in normal mode, the back
		// button and day bar only in the track, and cancel, save, the panel and the cover only in
		// the fence editor.
		this.mode = mode;
		mapTitleView.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
		bottomView.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
		modeTitleView.setVisibility(mode == MODE_NORMAL ? View.GONE : View.VISIBLE);
		backBtn.setVisibility(mode == MODE_TRACK ? View.VISIBLE : View.GONE);
		waypointBottom.setVisibility(mode == MODE_TRACK ? View.VISIBLE : View.GONE);
		cancelBtn.setVisibility(mode == MODE_FENCE ? View.VISIBLE : View.GONE);
		saveBtn.setVisibility(mode == MODE_FENCE ? View.VISIBLE : View.GONE);
		fencePanel.setVisibility(mode == MODE_FENCE ? View.VISIBLE : View.GONE);
		coverView.setVisibility(mode == MODE_FENCE ? View.VISIBLE : View.GONE);
		buddyContainer.setVisibility(View.GONE);
		// Clearing removes every marker, line and circle, so the references to them are dropped
		// too; otherwise buddyMarker would point at a removed marker and wayPoints would let the
		// time bar focus a point that is no longer drawn.
		aMap.clear();
		buddyMarker = null;
		wayPoints = null;
	}

	private void leaveMode() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		// Leaving the editor without saving drops the fence held for modification, so a later edit
		// starts afresh.
		if (mode == MODE_FENCE && buddy != null) {
			buddy.getFencesList().clearModifyFence();
		}
		showMode(MODE_NORMAL);
		// lastPosition is null only until the first last position arrives, or after a watch
		// switch.
		if (lastPosition != null) {
			showMapPoint(lastPosition);
		}
	}

	/** Marks the point on the map, centres it and shows its time, battery and address. */
	private void showMapPoint(MapPoint point) {
		LatLng latLng = new LatLng(point.getGcjLat(), point.getGcjLng());
		// A point that is not fence-safe gets the not-safe end marker.
		int icon = point.isFenceSafe() ? R.drawable.trace_marker_end_blue : R.drawable.trace_marker_end_notsafe;
		// The marker is reused until the map is cleared; after showMode it is null and is made
		// again.
		if (buddyMarker == null) {
			buddyMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(icon)));
		} else {
			buddyMarker.setPosition(latLng);
			buddyMarker.setIcon(BitmapDescriptorFactory.fromResource(icon));
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		showPointInfo(point);
	}

	private void showPointInfo(MapPoint point) {
		// shownPoint is the target of navigation, and response checks it before replacing a pushed
		// point.
		shownPoint = point;
		// A last position carries its date in its time; a track point and a pushed point carry it apart.
		String date = point.getDateStamp() == null ? "" : point.getDateStamp();
		// With no date, trim drops the leading space, so a time of 08:30 alone reads "08:30".
		timeTv.setText((date + " " + point.getTimeStamp()).trim());
		batteryTv.setText(getString(R.string.battery_level, point.getVoltPersents()));
		// Stay time is shown in whole minutes, so 150 s gives 2; at 0 or less nothing is shown.
		stayTimeTv.setText(point.getStayTimeInSecond() > 0 ? getString(R.string.map_tv_stay, point.getStayTimeInSecond() / 60) : "");
		// The address is looked up from the coordinates, and AddressLoader fills in the text view.
		new AddressLoader(point.getGcjLat(), point.getGcjLng(), addressTv, this).execute();
	}

	/** Locate now: the watch is asked over the socket; its new position is fetched once it reports it. */
	private void locateNow() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			String[] titleArray = { getString(R.string.getting_location), getString(R.string.get_posing) };
			// The queue then reports the command's progress through the PackageStatusManager
			// callbacks below, with this activity as the receiver.
			IOService.getInstance(this).sendGetLocationPackage(buddy.imei, (byte) 0x00, locateBtn, titleArray, this);
		}
	}

	@Override
	public void PackageStatusManagerNormal(PackageStatusManager manager) {
		// Status 4: the watch has located itself; 5 and 6: it could not.
		if (manager.commandStatus == 4) {
			// Clearing shownPoint lets the fresh last position replace even a pushed point, since
			// response redraws only when shownPoint is null or not pushed.
			shownPoint = null;
			HttpsComposer.GetLastPosition(this, this);
		} else if (manager.commandStatus == 5 || manager.commandStatus == 6) {
			Toast.makeText(this, getString(R.string.function_failed_formate, getString(R.string.get_pos)), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void PackageStatusManagerFinish(PackageStatusManager manager) {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		// The button is reset only for the watch now active; a locate for a watch the user has
		// switched away from leaves it alone.
		if (buddy != null && manager.imei.equals(buddy.imei)) {
			locateBtn.setText(R.string.get_pos);
		}
		// The manager is cleared by its sequence whichever watch it was for.
		IOPackageStatusManagerQueue.getInstance(this).clearManager(manager.sequence);
	}

	@Override
	public void PackageStatusManagerFailed(PackageStatusManager manager) {
		Toast.makeText(this, getString(R.string.function_failed_formate, getString(R.string.get_pos)), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void PackageStatusManagerTimeout(PackageStatusManager manager) {
		Toast.makeText(this, getString(R.string.function_timeout_formate, getString(R.string.get_pos)), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void PackageStatusManagerOffline(PackageStatusManager manager) {
		Toast.makeText(this, getString(R.string.offline_prompt, UserConnectList.getInstance().GetActivedBuddyNickname()),
				Toast.LENGTH_SHORT).show();
	}

	/** The track: the days that have one are fetched, then the newest day is shown. */
	private void startWayPoints() {
		UserConnect user = UserConnectList.getInstance().activedUser;
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (user == null || buddy == null) {
			return;
		}
		// Entering the track clears the map and hides the normal panels.
		showMode(MODE_TRACK);
		modeTitleTv.setText(R.string.yanxin_tracks);
		dayTv.setText("");
		pointTimeTv.setText("");
		// dayList is cleared, so the day buttons do nothing until the list arrives in response.
		dayList = null;
		showProgress(R.string.get_timelist_string, R.string.get_timelist_timeout_string);
		HttpsComposer.GetWayPointTimelist(user.getUserID(), user.getPassword(), buddy.getImei(), buddy.getIndex(),
				buddy.getRole(), this, this);
	}

	/**
	 * Shows the points of one day. A past day's points do not change, so they come from the
	 * watch's memory or the database when there; today's are always fetched.
	 */
	private void showDay(int index) {
		UserConnect user = UserConnectList.getInstance().activedUser;
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (user == null || buddy == null) {
			return;
		}
		// dayIndex is set first, so a parse posted to wayPointsHandler is matched against this
		// day.
		dayIndex = index;
		// optString gives an empty string for an index out of range.
		String date = dayList.optString(index);
		dayTv.setText(date);
		// Past days can be served locally; today always goes to the server below.
		if (Utils.dateIsYesterdayAgoFromCurrentDate(date)) {
			// These are points that wayPointsHandler stored for this day on an earlier visit.
			ArrayList<MapPoint> points = buddy.fetchWaypoints(date);
			if (points != null) {
				showWayPoints(points);
				return;
			}
			// Stored by response when the day's points came from the server; parsing posts the
			// result to wayPointsHandler.
			JSONObject json = DataBaseManager.getInstance().GetWaypointsJSON(buddy.imei, date);
			if (json != null) {
				new LocationWayPoints(date).LocationWaypoints(json, wayPointsHandler);
				return;
			}
		}
		// The server takes the day's index into dayList, not its date.
		showProgress(R.string.get_waypoints_string, R.string.get_waypoints_timeout_string);
		HttpsComposer.GetWayPoints(user.getUserID(), user.getPassword(), buddy.getImei(), buddy.getIndex(), buddy.getRole(),
				index, this, this);
	}

	/**
	 * LocationWayPoints posts a day's points here (what 110202), null when none is valid. They are
	 * kept by their day, and shown if that day is still the one chosen.
	 */
	private Handler wayPointsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Buddy buddy = TorneNexTool.getActiveBuddy();
			// Results that arrive after the track was left are ignored.
			if (msg.what == 110202 && buddy != null && mode == MODE_TRACK) {
				ArrayList<MapPoint> points = (ArrayList<MapPoint>) msg.obj;
				if (points == null) {
					showWayPoints(null);
				} else {
					// A result's day is read from its first point, and the points are kept under
					// that day so showDay can reuse them.
					buddy.insertWaypoints(points.get(0).getDateStamp(), points);
					if (points.get(0).getDateStamp().equals(dayList.optString(dayIndex))) {
						showWayPoints(points);
					}
				}
			}
		}
	};

	/** Draws the day's line and points; the focus marker and the time bar start at the last point. */
	private void showWayPoints(ArrayList<MapPoint> points) {
		// The previous day's track and any single-point marker are removed before drawing.
		aMap.clear();
		buddyMarker = null;
		wayPoints = null;
		if (points == null || points.isEmpty()) {
			// With no points the bar has one position, 0, and wayPoints stays null, so moving the
			// bar does nothing.
			timeSb.setMax(0);
			pointTimeTv.setText("");
			Toast.makeText(this, R.string.none_point_notice, Toast.LENGTH_SHORT).show();
			return;
		}
		PolylineOptions line = new PolylineOptions().color(Color.BLUE).width(8);
		int last = points.size() - 1;
		for (int i = 0; i <= last; i++) {
			MapPoint point = points.get(i);
			LatLng latLng = new LatLng(point.getGcjLat(), point.getGcjLng());
			line.add(latLng);
			int icon;
			// Every point but the last gets a direction marker turned by its angle, and the last
			// gets the end marker; both are coloured by fence safety.
			if (i == last) {
				icon = point.isFenceSafe() ? R.drawable.trace_marker_end_blue : R.drawable.trace_marker_end_notsafe;
			} else {
				icon = point.isFenceSafe() ? R.drawable.trace_marker_direct_blue : R.drawable.trace_marker_direct_notsafe;
			}
			aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).rotateAngle(point.getRotateAngle())
					.icon(BitmapDescriptorFactory.fromResource(icon)));
		}
		aMap.addPolyline(line);
		MapPoint lastPoint = points.get(last);
		Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(lastPoint.getGcjLat(), lastPoint.getGcjLng()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pp_boy)));
		// The focus marker is a separate marker on top, which focusWayPoint moves without touching
		// the drawn track.
		focusMarker = new FocusMarker(marker, lastPoint, last);
		// wayPoints and focusMarker are set before the bar moves, because setProgress calls the
		// listener, which focuses the point at the progress; for example, 10 points give a bar
		// from 0 to 9 that starts at 9.
		wayPoints = points;
		timeSb.setMax(last);
		timeSb.setProgress(last);
		// Focusing the last point directly covers the case where the progress already equalled
		// last, when setProgress does not call the listener.
		focusWayPoint(last);
	}

	private void focusWayPoint(int index) {
		// index must be within wayPoints; the time bar's listener checks this before calling.
		MapPoint point = wayPoints.get(index);
		LatLng latLng = new LatLng(point.getGcjLat(), point.getGcjLng());
		focusMarker.getFocusMarker().setPosition(latLng);
		focusMarker.setMapPoint(point);
		focusMarker.setIndex(index);
		pointTimeTv.setText(point.getTimeStamp());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		// The info panel and shownPoint follow the focused point, so navigation goes to it.
		showPointInfo(point);
	}

	private Fence getModifyFence() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		// Null outside fence editing, when there is no active watch or no fence held for
		// modification.
		return buddy == null ? null : buddy.getFencesList().getWillModifiedFence();
	}

	/**
	 * The fence editor for the fence FenceList holds to be modified: the map's centre is the
	 * fence's centre, the cover view shows its radius. A new fence starts at the watch.
	 */
	private void startFenceEdit(boolean isNew) {
		Fence fence = getModifyFence();
		if (fence == null) {
			return;
		}
		// showMode clears the map, so while editing only the cover view marks the fence.
		showMode(MODE_FENCE);
		modeTitleTv.setText(fence.getName());
		// The radius is read before the bar is set, because setProgress calls the bar's listener,
		// which writes a rounded radius into the fence.
		int radius = fence.getRadius();
		((RadioButton) findViewById(fence.getInOutMode() == Fence.FENCE_DANGER ? R.id.fence_danger : R.id.fence_safe)).setChecked(true);
		// The bar moves in steps of 50 m; the fence keeps its own radius until the bar is moved.
		radiusSb.setProgress((radius - Fence.FENCE_RADIUS_MIN) / Fence.FENCE_RADIUS_SEEKBAR_MULTIPLE);
		// Puts the fence's own radius back after the listener rounded it: if the minimum were 100
		// with a step of 50, a radius of 230 gives progress (230-100)/50 = 2, the listener sets
		// 200, and this line restores 230.
		fence.setRadius(radius);
		coverView.setCenterAnnotationType(fence.getInOutMode());
		LatLng center = new LatLng(fence.getCenterLatitude(), fence.getCenterLongitude());
		// A new fence starts at the watch's last position when one is known; otherwise it starts
		// at the centre the fence holds.
		if (isNew && lastPosition != null) {
			center = new LatLng(lastPosition.getGcjLat(), lastPosition.getGcjLng());
		}
		// fenceCenter is the value saveFence sends; onCameraChangeFinish replaces it once the
		// camera settles, and again after each drag.
		fenceCenter = center;
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16));
		// Runs after moveCamera, so the pixel radius is worked out at zoom 16.
		refreshFenceCover();
	}

	/** The cover view's circle in pixels for the fence's radius at the map's current scale. */
	private void refreshFenceCover() {
		Fence fence = getModifyFence();
		// The text shows the fence's radius, not the bar's value; a radius of 230 reads "230m".
		radiusTv.setText(fence.getRadius() + "m");
		// radiusToPixel uses the map's current scale, so the same radius takes more pixels when
		// zoomed in, which is why every camera stop calls this again.
		coverView.setCircleRadius(CalculatePoint.radiusToPixel(aMap, fence.getRadius()));
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Only the editor follows the camera: the map's centre under the fixed cover circle
		// becomes the fence centre.
		if (mode == MODE_FENCE) {
			fenceCenter = position.target;
			refreshFenceCover();
		}
	}

	/** Sends the edited fence with the editor's centre, as the server stores it (degrees x 10^6). */
	private void saveFence() {
		UserConnect user = UserConnectList.getInstance().activedUser;
		Buddy buddy = TorneNexTool.getActiveBuddy();
		Fence fence = getModifyFence();
		if (user == null || buddy == null || fence == null) {
			return;
		}
		// The centre sent is the editor's, not the one the fence held.
		LatLng center = fenceCenter;
		fence.createMakerAndCircle(center);
		showProgress(R.string.set_fence_ing, R.string.set_fence_timeout);
		// Coordinates go as whole millionths of a degree, truncated by the cast, so 113.9345678
		// becomes 113934567; the reply comes back to response, which keeps the fence on success.
		HttpsComposer.saveFences(this, this, user.getUserID(), user.getPassword(), buddy.getImei(), buddy.getIndex(),
				buddy.getRole(), fence.getIndex(), fence.getNameIndex(), (int) (center.latitude * 1000000),
				(int) (center.longitude * 1000000), fence.getRadius(), fence.getInOutMode(), fence.getPeriod());
	}

	/** Draws a fence, its centre marker and circle, and centres the map on it. */
	private void showFence(Fence fence) {
		// Missing or invalid fences are not drawn.
		if (fence == null || !fence.isValid()) {
			return;
		}
		LatLng center = new LatLng(fence.getCenterLatitude(), fence.getCenterLongitude());
		fence.createMakerAndCircle(center);
		// The circle and marker added to the map are kept on the fence.
		fence.setCircle(aMap.addCircle(fence.getCircleOption()));
		fence.setMarker(aMap.addMarker(fence.getMarkerOption()));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
	}

	private void showProgress(int messageId, final int timeoutId) {
		ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(messageId), 60,
				new ProgressDialogUtils.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialogUtils dialog) {
						Toast.makeText(TrackerActivity.this, timeoutId, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void response(int type, int state, int errorCode, Object result) {
		// Every reply is logged with its type, state and error code.
		TrackerLog.i(TAG, "type=" + type + ", state=" + state + ", errorCode=" + errorCode + ", result=" + result);
		UserConnect user = UserConnectList.getInstance().activedUser;
		Buddy buddy = TorneNexTool.getActiveBuddy();
		// Replies that arrive with no active user or watch are dropped.
		if (user == null || buddy == null) {
			return;
		}
		// type tells which request answered and state 0 means success; each success branch casts
		// result to the shape that request returns.
		switch (type) {
		case 3:
			if (state == 0) {
				// Alerts are stored for the user, and then the flag is recounted.
				DataBaseManager.getInstance().AddAllNotificationMessages(user.getUserID(), (JSONObject) result);
				refreshUnreadCounts();
			}
			break;
		case 4:
			if (state == 0) {
				addOfflineChats((JSONArray) result);
				refreshUnreadCounts();
			}
			break;
		case 5:
			if (state == 0) {
				// Discover stories arrive as a string, which is turned into JSON and handed to the
				// user object.
				user.DecomposeDiscoverJSON(TorneNexTool.string2JSON((String) result));
				refreshUnreadCounts();
			}
			break;
		case 13:
			if (state == 0) {
				// The last position is parsed for the active watch; the result is null when the
				// reply holds nothing to show.
				MapPoint point = new LocationPoint(result.toString(), buddy.imei).getMapPointForShown();
				if (point != null) {
					// lastPosition is updated in any mode, so leaving the track or the editor
					// redraws the newest one.
					lastPosition = point;
					// A point pushed from the alerts stays shown until the user leaves it.
					if (mode == MODE_NORMAL && (shownPoint == null || !shownPoint.getPush())) {
						showMapPoint(point);
					}
				}
			} else {
				Toast.makeText(this, R.string.get_lastway_positon_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case 14:
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			// The dialog closes whatever the outcome; a list that arrives after the track was left
			// is dropped.
			if (state == 0 && mode == MODE_TRACK) {
				dayList = (JSONArray) result;
				if (dayList.length() > 0) {
					// The newest day is the last entry.
					showDay(dayList.length() - 1);
				} else {
					Toast.makeText(this, R.string.no_history_record, Toast.LENGTH_SHORT).show();
				}
			} else if (state != 0) {
				Toast.makeText(this, R.string.get_timelist_fail_string, Toast.LENGTH_SHORT).show();
			}
			break;
		case 15:
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			if (state == 0 && mode == MODE_TRACK) {
				JSONObject json = (JSONObject) result;
				// Stored first, so that showDay reads this past day from the database on a later
				// visit.
				DataBaseManager.getInstance().AddWaypoints(json);
				// the reply names its day: "wp<yyyy-MM-dd>"
				new LocationWayPoints(json.keys().next().substring(2)).LocationWaypoints(json, wayPointsHandler);
			} else if (state != 0) {
				Toast.makeText(this, R.string.get_waypoints_failed_string, Toast.LENGTH_SHORT).show();
			}
			break;
		case 17:
			if (state == 0) {
				addFamilyMembers(buddy, (JSONObject) result);
			}
			break;
		case 20:
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			FenceList fenceList = buddy.getFencesList();
			// The fence still held for modification is the one that was sent.
			Fence fence = fenceList.getWillModifiedFence();
			// The server answers [0] when it stored the fence.
			if (state == 0 && ((JSONArray) result).optInt(0, -1) == 0 && fence != null) {
				// On success the fence is kept, dropped from modification, the editor is left, and
				// the fence is drawn; showFence comes after leaveMode because showMode clears the
				// map.
				fenceList.saveModifyFence(fence);
				fenceList.clearModifyFence();
				Toast.makeText(this, R.string.set_fence_succ, Toast.LENGTH_SHORT).show();
				leaveMode();
				showFence(fence);
			} else {
				// On failure the editor stays open with the fence still held, so save can be tried
				// again.
				Toast.makeText(this, R.string.set_fence_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		case 31:
			if (state == 0) {
				JSONArray motions = (JSONArray) result;
				// Each motion record is stored on its own.
				for (int i = 0; i < motions.length(); i++) {
					DataBaseManager.getInstance().AddMotions(motions.optJSONObject(i));
				}
			}
			break;
		}
	}

	/**
	 * Chats the watch sent while the app was away (SN imei, T "yyyy-MM-dd HH:mm:ss", PA the file on
	 * the server, a .jpg photo or a voice): stored unread, ChatsActivity downloads the file on a tap.
	 */
	private void addOfflineChats(JSONArray offline) {
		for (int i = 0; i < offline.length(); i++) {
			JSONObject json = offline.optJSONObject(i);
			String imei = Util.getStringFromJson(json, "SN");
			String path = Util.getStringFromJson(json, "PA");
			Date date = Utils.dateFromStringWithFormat(Util.getStringFromJson(json, "T"), Utils.sdf_yMdHms);
			// Entries without a valid imei, a parseable time or a file path are skipped.
			if (Util.isIMEI(imei) && date != null && path.length() > 0) {
				// Only a "jpg" extension marks a photo; any other file counts as a voice message.
				boolean isImage = AppUtils.getExtensionName(path).equals("jpg");
				int chatType = isImage ? Chat.CHAT_TYPE.IMAGE : Chat.CHAT_TYPE.VOICE;
				// The key is built from the imei, the time and the kind, "img" or "voi".
				String key = IOReceiveSegmentObject.CreateKey(imei, date, isImage ? "img" : "voi");
				DataBaseManager.getInstance().AddChat(new Chat(this, imei, chatType, Chat.CHAT_DIRECTION.RECEIVE, date, 0,
						Chat.CHAT_STATE.RECEIVED, path, 0, 0, key, new Date()));
			}
		}
	}

	/** The watch's family (slots 1-6): PB their numbers, AD the admin's slot. */
	private void addFamilyMembers(Buddy buddy, JSONObject json) {
		// The masters list takes the whole reply; the family items are built below from PB and AD.
		buddy.getMastersList().addMasters(json);
		// A field's position is its slot, so ",123,," gives slot 2 the number 123, and the empty
		// fields are skipped.
		String[] numbers = Util.getStringFromJson(json, "PB").split(",", -1);
		int admin = Util.getIntegerFromJson(json, "AD");
		ArrayList<FamilyItem> family = new ArrayList<FamilyItem>();
		// At most TOTAL_MASTER_COUNT slots are read, however many fields there are.
		for (int i = 0; i < numbers.length && i < UserConnectList.TOTAL_MASTER_COUNT; i++) {
			if (numbers[i].length() > 0) {
				// Slots count from 1, and the admin flag is set where AD equals the slot.
				family.add(new FamilyItem(i + 1, numbers[i], admin == i + 1));
			}
		}
		buddy.setFamilyItems(family);
	}

	private BroadcastReceiver trackerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("tracker.action.refreshavatar")) {
				refreshAvatars();
			} else if (action.equals("tracker.action.hasNoValidBuddy")) {
				// With no valid watch this screen has nothing to show, so it finishes and opens
				// SubscribeActivity.
				startActivity(new Intent(TrackerActivity.this, SubscribeActivity.class));
				finish();
			} else if (action.equals("tracker.action.startaddfence")) {
				// Both fence actions expect FenceList to hold the fence to modify already;
				// otherwise startFenceEdit does nothing.
				startFenceEdit(true);
			} else if (action.equals("tracker.action.starteditfence")) {
				startFenceEdit(false);
			} else if (action.equals("tracker.action.findfenceloaction")) {
				Buddy buddy = TorneNexTool.getActiveBuddy();
				if (buddy != null) {
					// Any open mode is left first; then the fence with the extra's index (0 when
					// absent) is drawn and centred.
					leaveMode();
					showFence(buddy.getFencesList().getFenceWithIndex(intent.getIntExtra("fenceIndex", 0)));
				}
			} else if (action.equals("trackeractionhavamsg")) {
				// A new message fetches the three kinds of unread messages again.
				fetchMessages();
			}
		}
	};

	/** Only the progress of a seek bar matters here. */
	private static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * The two bar listeners above override this; both receive programmatic changes as well as
		 * the user's.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}

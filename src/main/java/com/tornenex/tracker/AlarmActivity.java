/*
 * Shows and edits one weekly alarm for the active buddy. A bottom panel of seven weekday toggles
 * and a time picker builds a command string: two lowercase hex digits of a weekday bitmask, then a
 * space, then the picker's time. submitAlarm records the action in flag and isSaved, shows a
 * progress dialog and sends the command through HttpsComposer.SetAlarmClock. response receives the
 * result, and a successful one runs setAlarmSuccCallback, which writes preferences, updates the
 * buddy's alarm time and refreshes the one-row list. Adapter switches reach this class through the
 * handler: true resubmits the current command, false asks for confirmation before sending "00
 * 00:00".
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.AlarmAdapter;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.AlarmData;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.swipemenulistview.SwipeMenu;
import com.tornenex.tracker.swipemenulistview.SwipeMenuCreator;
import com.tornenex.tracker.swipemenulistview.SwipeMenuItem;
import com.tornenex.tracker.swipemenulistview.SwipeMenuListView;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.widget.NoticeDialog;
import com.tornenex.tracker.widget.pickerview.TimePicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnFinishSelectListener, HttpsComposer.HttpCallback, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "AlarmActivity";
	private ImageButton btn_back;
	private TextView tv_hide, tv_sure, tv_title;
	private TimePicker timePicker;
	private ImageView tv_add;
	private AlarmAdapter adapter;
	private Handler handler;
	private TextView[] weekTextViews;
	private LinearLayout ll_gray_bg, ll_set_time;
	private List<AlarmData> alarmlist;
	private RelativeLayout rl_none_clock, rl_cover;
	private SwipeMenuListView alarm_listview;
	/**
	 * isOpen comes from the "isOpen" intent extra and is later overwritten by each handler
	 * message. isSaved starts from the stored alarm status, is replaced by every submitAlarm call,
	 * and is restored from preferences when a request fails.
	 */
	private boolean isOpen = false, isSaved = false;
	/**
	 * Lets onResume hide the panel only on the first resume; onCreate resets it to 0.
	 */
	int count = 0;
	/**
	 * Holds -1 until the first submitAlarm. After that, 1 means set and 0 means delete or turn
	 * off; response and setAlarmSuccCallback read it to choose messages and branches.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		// The ordering is needed: isOpen and isSaved are read before initView, because the adapter
		// is built with isOpen and the empty-notice check uses isSaved.
		TorneNexApplication.getInstance().addActivity(this);
		count = 0;
		Intent intent = getIntent();
		if (intent != null)
			isOpen = intent.getBooleanExtra("isOpen", false);
		isSaved = PreferencesManager.getInstance(this).GetAlarmStatus();
		// The handler must exist before initView, because it is passed to the adapter; updateView
		// runs last because it fills that adapter and sets the views.
		initHandler();
		initView();
		updateView();
	}

	private void initHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be a non-null Boolean; any other object fails the cast, and null
				// fails on unboxing.
				isOpen = (Boolean) msg.obj;
				if (isOpen) {
					String commString = createCommand();
					TrackerLog.e(TrackerLog.getFileLineMethod(), "commString=" + commString);
					submitAlarm(commString, 1, true);// 开启闹钟
				} else {
					// Passing true keeps the stored days and time after the alarm is turned off,
					// so the row stays listed as closed.
					showDialog(true);
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * 初始化View及其点击事件
	 */
	private void initView() {

		tv_hide = (TextView) findViewById(R.id.tv_hide);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		tv_add = (ImageView) findViewById(R.id.tv_add);
		alarm_listview = (SwipeMenuListView) findViewById(R.id.alarm_listview);
		rl_none_clock = (RelativeLayout)findViewById(R.id.none_clock_notice_rl);
		tv_sure = (TextView) findViewById(R.id.sure_tv);
		ll_gray_bg = (LinearLayout) findViewById(R.id.ll_gray_bg);//时间选择器外部半透明布局
		ll_set_time = (LinearLayout) findViewById(R.id.ll_set_time);//时间选择器布局
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);//整个semi-transparent
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.alarm_tv_title);
		if (TorneNexTool.getNicName() != null) {
			tv_title.setText(TorneNexTool.getNicName());
		}
		alarm_listview.setOnMenuItemClickListener(this);
		alarm_listview.setOnItemClickListener(this);
		//set OnClickListener
		ll_gray_bg.setOnClickListener(this);
		tv_hide.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		timePicker.setOnFinishSelectListener(this);

		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Builds the single swipe action, a 90 dp delete item; onMenuItemClick treats its
			// index 0 as this item.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						AlarmActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		alarm_listview.setMenuCreator(creator);
		//初始化周几的第x个textview，并给他们改变Select样式以及设定点击事件
		weekTextViews = new TextView[] {
				(TextView) findViewById(R.id.tv_sun),
				(TextView) findViewById(R.id.tv_mon),
				(TextView) findViewById(R.id.tv_tue),
				(TextView) findViewById(R.id.tv_wed),
				(TextView) findViewById(R.id.tv_thu),
				(TextView) findViewById(R.id.tv_fri),
				(TextView) findViewById(R.id.tv_sat)
		};
		// Every day starts selected, so until a saved value is applied the command begins with
		// "7f" (bits 0 to 6 all set).
		int len = weekTextViews.length;
		for(int i = 0 ; i < len; i++){
			weekTextViews[i].setSelected(true);
			weekTextViews[i].setOnClickListener(this);
		}
		alarmlist = new ArrayList<AlarmData>();
		adapter = new AlarmAdapter(AlarmActivity.this, alarmlist, handler, isOpen);
		alarm_listview.setAdapter(adapter);
		// alarmlist was just created empty, so the notice appears whenever no alarm status is
		// stored.
		if ((alarmlist != null) & (alarmlist.size() == 0) && !isSaved) {
			rl_none_clock.setVisibility(View.VISIBLE);
		}
		// The panel is shown here and then hidden 30 ms after the first onResume.
		ll_gray_bg.setVisibility(View.VISIBLE);
		ll_set_time.setVisibility(View.VISIBLE);
		rl_cover.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 检测是否至少一个周几的选择按钮被选中
	 * @return
	 */
	private boolean checkAtLeastOneSelected(){
		boolean flag = false;
		for(int i = 0, len = weekTextViews.length; i < len; i++){
			if(weekTextViews[i].isSelected()){
				flag = true;
				break;
			}
		}
		return flag;
	}
	/**
	 * 闹钟设置或者删除成功后的回调，更新闹钟列表信息
	 * @param flag   
	 *          0,代表闹钟删除成功回调
	 *          1，代表闹钟设置成功回调
	 */
	private void setAlarmSuccCallback(int flag) {
		rl_none_clock.setVisibility(View.GONE);
		tv_add.setVisibility(View.GONE);
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (qqConnect != null) {
			Buddy buddy = qqConnect.getActiveBuddy();
			if (buddy != null) {
				if (flag == 1) {
					// isSaved here is the value that submitAlarm received for this request.
					PreferencesManager.getInstance(AlarmActivity.this).SetAlarmStatus(isSaved);
					buddy.setAlarmTime(createCommand());
					PreferencesManager.getInstance(AlarmActivity.this).SetAlarmCommand(createCommand());
					// 初始化闹钟列表信息
					AlarmData alarmData = new AlarmData();
					alarmData.setWeekString(createWeekString());
					alarmData.setTime(timePicker.getTimeToString());
					PreferencesManager.getInstance(AlarmActivity.this).SetAlarmWeekString(createWeekString());
					PreferencesManager.getInstance(AlarmActivity.this).SetAlarmTime(timePicker.getTimeToString());
					if (ll_gray_bg.isShown()) {
						Animation alphaoutAnimation = AnimationUtils.loadAnimation(
								AlarmActivity.this, R.anim.alpha_out);
						Animation topoutAnimation = AnimationUtils.loadAnimation(
								AlarmActivity.this, R.anim.push_bottom_out);
						ll_set_time.startAnimation(topoutAnimation);
						rl_cover.startAnimation(alphaoutAnimation);
						ll_gray_bg.startAnimation(alphaoutAnimation);
						ll_gray_bg.setVisibility(View.GONE);
						ll_set_time.setVisibility(View.GONE);
						rl_cover.setVisibility(View.GONE);
					}
					alarmlist.clear();
					alarmlist.add(alarmData);
					adapter.DataChanged(alarmlist, true);
				} else {
					PreferencesManager.getInstance(AlarmActivity.this).SetAlarmStatus(isSaved);
					// A weekday mask of 00 selects no day, which marks the alarm as off on the
					// buddy.
					buddy.setAlarmTime("00 00:00");
					// 关闭闹钟
					if (isSaved) {
						PreferencesManager.getInstance(AlarmActivity.this).SetAlarmCommand(createCommand());
						PreferencesManager.getInstance(AlarmActivity.this).SetAlarmWeekString(createWeekString());
						PreferencesManager.getInstance(AlarmActivity.this).SetAlarmTime(timePicker.getTimeToString());
						// createAlarmList(false) reads the command stored two lines above, so that
						// write has to come first.
						alarmlist = createAlarmList(false);
						adapter.DataChanged(alarmlist, false);
					} else {
						if (alarmlist.size() > 0) {
							alarmlist.remove(0);
							alarmlist.clear();
						}
						adapter.DataChanged(alarmlist, false);
						// This restores the default: every day selected and the time at 00:00.
						for (int i = 0; i < weekTextViews.length;i++) {
							weekTextViews[i].setSelected(true);
						}
						timePicker.setTime("00:00");
					}
					if(!isSaved){
						tv_add.setVisibility(View.VISIBLE);
						rl_none_clock.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackerLog.e(TrackerLog.getFileLineMethod(), "onResume------");
		if (count == 0) {
			// Posting with a delay hides the panel after the first layout pass instead of during
			// onCreate.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 初始化显示默认隐藏底部布局
					ll_gray_bg.setVisibility(View.GONE);
					ll_set_time.setVisibility(View.GONE);
					rl_cover.setVisibility(View.GONE);
				}
			}, 30);
			count++;
		}
	}
	/**
	 * There are three cases. An open alarm is read from the buddy's alarm time, a closed saved
	 * alarm is read from the stored command, and with neither the list is emptied and the empty
	 * notice is shown.
	 */
	private void updateView() {
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (qqConnect != null) {
			Buddy buddy = qqConnect.getActiveBuddy();
			if (buddy != null) {

				if (isOpen) {
					tv_add.setVisibility(View.GONE);
					rl_none_clock.setVisibility(View.GONE);
					TrackerLog.println(TrackerLog.getFileLineMethod(), "Alarm is open=" + isOpen);
					alarmlist = createAlarmList(true);
					adapter.DataChanged(alarmlist, true);
				} else {
					if (isSaved) {
						tv_add.setVisibility(View.GONE);
						rl_none_clock.setVisibility(View.GONE);
						TrackerLog.println(TrackerLog.getFileLineMethod(), "Alarm is open=" + isOpen);
						alarmlist = createAlarmList(false);
						adapter.DataChanged(alarmlist, false);
					} else {
						if (alarmlist.size() == 1) {
							alarmlist.remove(0);
						}
						adapter.DataChanged(alarmlist, false);
						// 显示请设置闹钟布局
						rl_none_clock.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Parses a command and also pushes it into the views. Example: "3e 07:30" gives 0x3e = 62,
	 * which is bits 1 to 5, so Monday to Friday are selected, Sunday and Saturday are not, and the
	 * picker is set to 07:30. The result is one row built from those views. A value that does not
	 * split into exactly two parts returns null, and a first part that is not hex makes parseInt
	 * throw NumberFormatException.
	 */
	private List<AlarmData> createAlarmList(boolean isOpened) {
		List<AlarmData> alarmList = new ArrayList<AlarmData>();
		Buddy buddy = TorneNexTool.getActiveBuddy();
		String alarmTime = "";
		if(buddy != null){
			if(isOpened){
				alarmTime = buddy.getAlarmTime();
			}else{
				alarmTime = PreferencesManager.getInstance(AlarmActivity.this).GetAlarmCommand();
			}
		}
		// If no buddy is active, alarmTime stays "" and the method returns an empty list. Callers
		// assign the result to alarmlist, so later calls such as alarmlist.clear() or
		// alarmlist.size() depend on a non-null list.
		if (alarmTime.length() == 0) {
			alarmList = new ArrayList<AlarmData>();
		} else {
			String[] commandStrings = alarmTime.split(" ");
			if (commandStrings.length != 2) {
				TrackerLog.e(TrackerLog.getFileLineMethod(), "Alarm clock value is error");
				alarmList = null;
			} else if (alarmTime != null
					&& !alarmTime.equals("")) {
				int weekTime = Integer.parseInt(commandStrings[0], 16);
				AlarmData alarmData = new AlarmData();
				for (int i = 0; i < 7; i++) {
					// Bit i matches weekTextViews[i]: bit 0 is Sunday through bit 6 for Saturday,
					// the same order createCommand uses.
					boolean selected = ((1 << i) & weekTime) > 0;
					weekTextViews[i].setSelected(selected);
				}
				String time = commandStrings[1];
				timePicker.setTime(time);
				TrackerLog.println(TrackerLog.getFileLineMethod(), "AlarmTime=" + time);
				alarmData.setTime(time);
				alarmData.setWeekString(createWeekString());
				alarmList.add(alarmData);
			} else {
				alarmList = null;
			}
		}
		return alarmList;
	}

	@Override
	public void onClick(View view) {
		// The day ids map to indexes 0 for Sunday through 6 for Saturday, which match the order of
		// weekTextViews and the bit order of the command.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_add:
			// tv_add toggles the panel, while the background and the hide text only close it.
			if (ll_gray_bg.isShown()) {
				Animation alphaoutAnimation = AnimationUtils.loadAnimation(
						AlarmActivity.this, R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(
						AlarmActivity.this, R.anim.push_bottom_out);
				ll_set_time.startAnimation(topoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);
			} else {
				rl_cover.setVisibility(View.VISIBLE);
				Animation alphainAnimation = AnimationUtils.loadAnimation(
						AlarmActivity.this, R.anim.alpha_in);
				Animation topinAnimation = AnimationUtils.loadAnimation(
						AlarmActivity.this, R.anim.push_bottom_in);
				ll_set_time.startAnimation(topinAnimation);
				ll_gray_bg.startAnimation(alphainAnimation);
				ll_gray_bg.setVisibility(View.VISIBLE);
				ll_set_time.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.ll_gray_bg:
		case R.id.tv_hide:
			if (ll_gray_bg.isShown()) {
				Animation alphaoutAnimation = AnimationUtils.loadAnimation(
						AlarmActivity.this, R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(
						AlarmActivity.this, R.anim.push_bottom_out);
				ll_set_time.startAnimation(topoutAnimation);
				rl_cover.startAnimation(alphaoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);
			}
			break;
		case R.id.sure_tv:// 保存闹钟
			String commString = createCommand();
			TrackerLog.e(TrackerLog.getFileLineMethod(), "commString=" + commString);
			// Saving always sends flag 1 with isSaved true, whatever the current state.
			submitAlarm(commString, 1, true);
			break;
			
		case R.id.tv_sun:
			setWeekTvSelectFlag(0);
			break;
		case R.id.tv_mon:
			setWeekTvSelectFlag(1);
			break;
		case R.id.tv_tue:
			setWeekTvSelectFlag(2);
			break;
		case R.id.tv_wed:
			setWeekTvSelectFlag(3);
			break;
		case R.id.tv_thu:
			setWeekTvSelectFlag(4);
			break;
		case R.id.tv_fri:
			setWeekTvSelectFlag(5);
			break;
		case R.id.tv_sat:
			setWeekTvSelectFlag(6);
			break;
		default:
			break;
		}
	}

	private void setWeekTvSelectFlag(int buttonId){
		if(buttonId < weekTextViews.length){
			/*
			 * 切换该天的选中状态；
			 * 若切换后一天都没有选中，则恢复选中，保证至少选中一天。
			 */
			weekTextViews[buttonId].setSelected(!weekTextViews[buttonId].isSelected());
			if(checkAtLeastOneSelected()){
				weekTextViews[buttonId].setSelected(weekTextViews[buttonId].isSelected());
			}else{
				weekTextViews[buttonId].setSelected(weekTextViews[buttonId].isSelected() ? false : true);
			}
			updateSaveBtnVisibility();
		}
	}
	
	/**
	 * flag and isSaved are stored before the request so that response can read them later. If
	 * there is no active user or buddy, those fields still change but no dialog is shown and no
	 * request is sent.
	 */
	public void submitAlarm(final String alarmtime, final int flag, final boolean isSaved){
		this.isSaved = isSaved;
		this.flag = flag;
		UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
		if (activeQQ != null) {
			Buddy activeBuddy = activeQQ.getActiveBuddy();
			if (activeBuddy != null) {
				ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string),
						(flag == 1 ? getString(R.string.setting_alarm) : getString(R.string.deleting_alarm)),
								60, new ProgressDialogUtils.OnTimeOutListener() {
							
							@Override
							public void onTimeOut(ProgressDialogUtils dialog) {
								Toast.makeText(
										dialog.getmCurContext(),
										(flag == 1 
												? getString(R.string.set_alarm_timeout)
												: getString(R.string.delete_alarm_timeout)),
										Toast.LENGTH_SHORT).show();
							}
						});
				// The result comes back through response, since this activity is passed as the
				// callback.
				HttpsComposer.SetAlarmClock(AlarmActivity.this, AlarmActivity.this, alarmtime);
			}
		}
	}

	@Override
	public void finishSelect() {
		// Runs after the picker finishes a selection, so the save button reflects the new time.
		updateSaveBtnVisibility();
	}

	/**
	 * 监听back键点击时间
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		TrackerLog.e(TrackerLog.getFileLineMethod(), "onKeyDown------");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is called and the key is still passed on to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Toggles the panel like tv_add does, but first refreshes the save button for the current
	 * selection.
	 */
	private void showTimeSelectView(){
		updateSaveBtnVisibility();
		if (ll_gray_bg.isShown()) {
			Animation alphaoutAnimation = AnimationUtils.loadAnimation(
					AlarmActivity.this, R.anim.alpha_out);
			Animation topoutAnimation = AnimationUtils.loadAnimation(
					AlarmActivity.this, R.anim.push_bottom_out);
			ll_set_time.startAnimation(topoutAnimation);
			ll_gray_bg.startAnimation(alphaoutAnimation);
			ll_gray_bg.setVisibility(View.GONE);
			ll_set_time.setVisibility(View.GONE);
			rl_cover.setVisibility(View.GONE);
		} else {
			rl_cover.setVisibility(View.VISIBLE);
			Animation alphainAnimation = AnimationUtils.loadAnimation(
					AlarmActivity.this, R.anim.alpha_in);
			Animation topinAnimation = AnimationUtils.loadAnimation(
					AlarmActivity.this, R.anim.push_bottom_in);
			ll_set_time.startAnimation(topinAnimation);
			ll_gray_bg.startAnimation(alphainAnimation);
			ll_gray_bg.setVisibility(View.VISIBLE);
			ll_set_time.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 显示或隐藏右下角的保存按钮
	 * 只有createCommand()与Buddy上存储的alarmTime不一致时才显示按钮
	 */
	private void updateSaveBtnVisibility() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			if(createCommand().equals(buddy.getAlarmTime())){
				tv_sure.setVisibility(View.GONE);
			}else{
				tv_sure.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取闹钟设置的指令，返回字符串
	 * @return
	 */
	private String createCommand() {
		// Example: Monday, Wednesday and Friday selected give bits 1, 3 and 5, so 2 + 8 + 32 = 42
		// = 0x2a, and the command is "2a" plus a space and the picker time. The mask is at most
		// 0x7f, so %02x always gives two digits.
		int weekTime = 0;
		for(int i = 0, len = weekTextViews.length; i < len; i++){
			weekTime |= weekTextViews[i].isSelected() ? 1 << i : 0;
		}
		return String.format("%02x", weekTime) 
				+ " " + timePicker.getTimeToString();
	}

	/**
	 * 获取选中的周几，返回用逗号分隔的字符串，如：周一,周二,周三
	 */
	private String createWeekString() {
		// Names follow Sunday-first order and the trailing comma is cut off. With no day selected
		// the result is "".
		String weekString = "";
		String[] days = new String[]{
				getString(R.string.fence_week_sun_string),
				getString(R.string.fence_week_mon_string),
				getString(R.string.fence_week_tue_string),
				getString(R.string.fence_week_wed_string),
				getString(R.string.fence_week_thu_string),
				getString(R.string.fence_week_fri_string),
				getString(R.string.fence_week_sat_string)
		};
		for(int i = 0, len = weekTextViews.length; i < len; i++){
			if(weekTextViews[i].isSelected())
				weekString += days[i] + ",";
		}
		if(!weekString.equals("")){
			weekString = weekString.substring(0, weekString.length() - 1);
		}
		return weekString;
	}

	/**
	 * 删除闹钟或关闭闹钟的弹出框
	 * @param isSaved 
	 * 			true代表关闭闹钟，false代表删除闹钟
	 */
	private void showDialog(final boolean isSaved) {
		String text = getString(R.string.ensure_delete_clock);
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(TorneNexTool.getStringFromR(this, R.string.notification_string)).setText1(text)
		.setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
		.setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string))
		.setButtonLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAlarm("00 00:00", 0, isSaved);
				dialog.dismiss();
			}
		})
		.setButtonRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog takes three quarters of the screen width; for example, 1080 px gives 810 px.
		lp.width = getResources().getDisplayMetrics().widthPixels*3/4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	public void response(int httpsType, int httpsState, int errorCode,
			Object object) {
		// The progress dialog is dismissed for every response, before the type is checked.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i(TAG, "httpType=" + httpsType + "   ,errorCode=" + errorCode
				+ "  ,httpsState=" + httpsState + "  ,object=" + object);
		switch (httpsType) {
		case 24:// 设置闹钟
			if (httpsState == 1) {
				// submitAlarm already overwrote isSaved, so a failed request restores it from the
				// stored status.
				isSaved = PreferencesManager.getInstance(this).GetAlarmStatus();
				Toast.makeText(AlarmActivity.this,(flag == 0 ? getString(R.string.delete_alarm_fail) : getString(R.string.set_alarm_fail)), Toast.LENGTH_SHORT).show();
			} else if (httpsState == 2) {
				Toast.makeText(	AlarmActivity.this,(flag == 0 ? getString(R.string.delete_alarm_timeout) : getString(R.string.set_alarm_timeout)), Toast.LENGTH_SHORT).show();
			}
			else if (httpsState == 0 && object instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) object;
				try {
					// Only a "sat" value of 0 counts as success. A reply without "sat" throws
					// JSONException, which is only printed, so no toast appears.
					if (jsonObject.getInt("sat") == 0) {
						setAlarmSuccCallback(flag);
					} else {
						Toast.makeText(AlarmActivity.this,(flag == 0 ? getString(R.string.delete_alarm_fail) : getString(R.string.set_alarm_fail)), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	private int dp2px(int dp) {
		// Example: at density 2.0, 90 dp gives 180.0, and the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		TrackerLog.e(TrackerLog.getFileLineMethod(), "onMenuItemClick------");
		switch (index) {
		case 0:
			// Deleting sends isSaved false, so on success the stored status becomes false and the
			// list and views are reset.
			showDialog(false);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TrackerLog.e(TrackerLog.getFileLineMethod(), "onItemClick------");
		// A tap on any row opens or closes the time panel.
		showTimeSelectView();
	}
}

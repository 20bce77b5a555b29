/*
 * Shows and edits the active buddy's class-time disable schedule, which is stored as one string: a
 * two-digit hex weekday mask, then a morning range, then an afternoon range, separated by spaces.
 * On creation the switch state comes from the launching intent, the views are wired, and
 * getClassDisable parses the stored string into the day toggles, range bars and summary labels.
 * Day toggles and range-bar moves rebuild that string through createCommand, and the save button
 * shows only when the result differs from the stored value. Saving, or confirming switch-off,
 * sends a string to the server with the flag field recording which action is pending, and response
 * applies a successful result to the buddy and the views.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.view.RangeBar;
import com.tornenex.tracker.widget.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, range-bar and network callback, so every view event and the server reply
 * to a submission arrive on this one instance.
 */
public class ClassDisableActivity extends BaseActivity implements
		HttpsComposer.HttpCallback, View.OnClickListener, RangeBar.OnRangeBarChangeListener {
	private static final String TAG = "ClassActivity";
	private LinearLayout ll_set_container;
	private RelativeLayout rl_cover;
	private TextView tv_week_time;
	private TextView tv_morning_time;
	private TextView tv_hide;
	private TextView tv_morning;
	private TextView tv_afternoon_time;
	private TextView tv_afternoon;
	private TextView tv_none_setting;
	private LinearLayout ll_result;
	private LinearLayout ll_gray_bg;
	private LinearLayout ll_set_time;
	private TextView tv_morn_start, tv_morn_end;
	private TextView tv_noon_start, tv_noon_end;
	private TextView tv_title;
	private RangeBar rangeBar1, rangeBar2;
	private String[] mornTimesArray;
	private ImageButton btn_save;

	/**
	 * Indexed Sunday through Saturday, so index i matches bit i of the hex weekday mask in the
	 * stored string.
	 */
	private TextView[] weekTextViews;
	private String[] noonTimesArray;
	private ImageButton ib_switch;
	private ImageButton btn_back;
	/**
	 * Initial switch state read from the launching intent; initView copies it into ib_switch,
	 * whose selected flag then holds the live on/off state.
	 */
	private boolean isOpen = false;
	/**
	 * Pending submission: -1 before any, 0 for cancelling the schedule, 1 for setting it; response
	 * and the timeout toast read it to choose their messages.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);

		// Registered here and removed in onDestroy, so the two calls must stay paired.
		TorneNexApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		if (null != intent) {
			isOpen = intent.getBooleanExtra("isOpen", false);
		}
		initView();

	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.function_tv_title);
		if (TorneNexTool.getNicName() != null)
			tv_title.setText(TorneNexTool.getNicName());
		mornTimesArray = getResources().getStringArray(R.array.morn_time_array);
		noonTimesArray = getResources().getStringArray(R.array.noon_time_array);

		tv_week_time = (TextView) findViewById(R.id.submit_week_time);
		tv_morning_time = (TextView) findViewById(R.id.submit_morning_time);
		tv_afternoon_time = (TextView) findViewById(R.id.submit_afternoon_time);

		rangeBar1 = (RangeBar) findViewById(R.id.rangebar1_morning);
		rangeBar2 = (RangeBar) findViewById(R.id.rangebar2_afernoon);
		tv_morning = (TextView) findViewById(R.id.tv_morning);
		tv_afternoon = (TextView) findViewById(R.id.tv_afternoon);
		tv_hide = (TextView) findViewById(R.id.tv_hide);

		tv_morn_start = (TextView) findViewById(R.id.tv_morn_start);
		tv_morn_end = (TextView) findViewById(R.id.tv_morn_end);
		tv_noon_start = (TextView) findViewById(R.id.tv_noon_start);
		tv_noon_end = (TextView) findViewById(R.id.tv_noon_end);

		btn_save = (ImageButton) findViewById(R.id.function_btn_save);
		tv_none_setting = (TextView) findViewById(R.id.none_setting_tv);

		// Every day starts selected, so with no stored schedule createCommand gives mask 7f, all
		// seven days.
		weekTextViews = new TextView[7];

		weekTextViews[0] = (TextView) findViewById(R.id.tv_sun);
		weekTextViews[1] = (TextView) findViewById(R.id.tv_mon);
		weekTextViews[2] = (TextView) findViewById(R.id.tv_tue);
		weekTextViews[3] = (TextView) findViewById(R.id.tv_wed);
		weekTextViews[4] = (TextView) findViewById(R.id.tv_thu);
		weekTextViews[5] = (TextView) findViewById(R.id.tv_fri);
		weekTextViews[6] = (TextView) findViewById(R.id.tv_sat);

		for (TextView tv : weekTextViews) {
			tv.setSelected(true);
			tv.setOnClickListener(this);
		}

		ll_gray_bg = (LinearLayout) findViewById(R.id.ll_gray_bg);
		ll_set_time = (LinearLayout) findViewById(R.id.ll_set_time);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_set_container = (LinearLayout) findViewById(R.id.ll_set_container);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		ib_switch = (ImageButton) findViewById(R.id.ib_switch);
		ib_switch.setSelected(isOpen);
		// Both ranges start at the full span of their arrays, first entry to last, until a stored
		// schedule overrides them.
		tv_morn_start.setText(mornTimesArray[0]);
		tv_morn_end.setText(mornTimesArray[mornTimesArray.length - 1]);
		tv_noon_start.setText(noonTimesArray[0]);
		tv_noon_end.setText(noonTimesArray[noonTimesArray.length - 1]);
		tv_morning.setText(mornTimesArray[0] + "-"
				+ mornTimesArray[mornTimesArray.length - 1]);
		tv_afternoon.setText(noonTimesArray[0] + "-"
				+ noonTimesArray[noonTimesArray.length - 1]);

		// One more tick than entries lets the bar report an index equal to the array length;
		// onIndexChangeListener clamps it back, e.g. an array of 5 gives 6 ticks and index 5
		// becomes 4.
		rangeBar1.setTickCount(mornTimesArray.length + 1);
		rangeBar2.setTickCount(noonTimesArray.length + 1);
		rangeBar1.setDrawLine(false);
		rangeBar2.setDrawLine(false);
		rangeBar1
				.setMconnectingLineColor(getResources().getColor(R.color.blue_color));
		rangeBar2
				.setMconnectingLineColor(getResources().getColor(R.color.blue_color));

		rangeBar1.setThumbImageNormal(R.drawable.seekbar_circle);
		rangeBar1.setThumbImagePressed(R.drawable.seekbar_circle);
		rangeBar2.setThumbImageNormal(R.drawable.seekbar_circle);
		rangeBar2.setThumbImagePressed(R.drawable.seekbar_circle);

		tv_morning.setOnClickListener(this);
		tv_afternoon.setOnClickListener(this);
		ll_gray_bg.setOnClickListener(this);
		tv_hide.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		ib_switch.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		rangeBar1.setOnRangeBarChangeListener(this);
		rangeBar2.setOnRangeBarChangeListener(this);
		// Must run after every view and the switch state are set, since it reads ib_switch and
		// overwrites the defaults above.
		getClassDisable();
	}

	// 有一个星期是选中的，
	private boolean checkAtLeastOneSelected() {
		// Returns on the first selected day; false only when all seven are off.
		for (int i = 0; i < weekTextViews.length; i++) {
			if (weekTextViews[i].isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing without an active user and buddy; with the switch on, a null, empty or
	 * malformed stored string leaves the defaults from initView in place.
	 */
	private void getClassDisable() {

		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (null != qqConnect) {
			Buddy buddy = qqConnect.getActiveBuddy();
			if (null != buddy) {
				if (ib_switch.isSelected()) {

					ib_switch.setImageResource(R.drawable.switch_on);
					ll_result.setVisibility(View.VISIBLE);
					ll_set_container.setVisibility(View.VISIBLE);
					btn_save.setVisibility(View.GONE);

					String classDisalbeTime = buddy.getClassDisableTime();
					TrackerLog.println(TrackerLog.getFileLineMethod(),
							"classDisalbeTime=" + classDisalbeTime);
					if (null != classDisalbeTime && !classDisalbeTime.equals("")) {
						String[] timeStrings = classDisalbeTime.split(" ");
						// Anything other than exactly three space-separated parts is logged and
						// skipped.
						if (timeStrings.length != 3) {
							TrackerLog.e(TrackerLog.getFileLineMethod(),
									"Alarm clock value is error");
						} else {
							String week = timeStrings[0];
							// Parsed as hex; a non-hex mask throws NumberFormatException, which is
							// not caught here.
							int weekTime = Integer.parseInt(week, 16);
							String[] days = {
									getString(R.string.fence_week_sun_string),
									getString(R.string.fence_week_mon_string),
									getString(R.string.fence_week_tue_string),
									getString(R.string.fence_week_wed_string),
									getString(R.string.fence_week_thu_string),
									getString(R.string.fence_week_fri_string),
									getString(R.string.fence_week_sat_string) };
							String weekString = "";
							for (int i = 0; i < 7; i++) {
								// Bit i selects day i: mask 3e is 62, bits 1 to 5, so Monday
								// through Friday are selected and Sunday and Saturday cleared.
								boolean sel = ((1 << i) & weekTime) > 0 ? true
										: false;
								weekTextViews[i].setSelected(sel);
								if (sel) {
									weekString += days[i] + ",";
								}
							}
							// Drops the trailing comma; the string stays empty when the mask is 0.
							if (!weekString.equals("")) {
								weekString = weekString.substring(0,
										weekString.length() - 1);
							}
							tv_week_time.setText(weekString);
							tv_morning_time.setText(timeStrings[1]);
							tv_afternoon_time.setText(timeStrings[2]);

							tv_morning.setText(timeStrings[1]);
							tv_afternoon.setText(timeStrings[2]);

							// Each range must contain a hyphen or the [1] lookups throw; a time
							// not found in the array leaves its index at 0, and if a time repeats
							// the last match wins.
							String mon_times[] = timeStrings[1].split("-");
							int mon_left_index = 0;
							int mon_right_index = 0;
							int len = mornTimesArray.length;
							for (int i = 0; i < len; i++) {
								if (mornTimesArray[i].equals(mon_times[0])) {
									mon_left_index = i;
								}
							}
							for (int i = 0; i < len; i++) {
								if (mornTimesArray[i].equals(mon_times[1])) {
									mon_right_index = i;
								}
							}

							rangeBar1.setThumbIndices(mon_left_index,
									mon_right_index);

							// Same lookup as the morning range, against the afternoon array.
							String[] noon_times = timeStrings[2].split("-");
							int noon_left_index = 0;
							int noon_right_index = 0;

							len = noonTimesArray.length;
							for (int i = 0; i < len; i++) {
								if (noonTimesArray[i].equals(noon_times[0])) {
									noon_left_index = i;
								}
							}

							for (int i = 0; i < len; i++) {
								if (noonTimesArray[i].equals(noon_times[1])) {
									noon_right_index = i;
								}
							}

							rangeBar2.setThumbIndices(noon_left_index,
									noon_right_index);
						}
					}
				} else {
					// Switch off hides the summary, hint, editor and save button together.
					ib_switch.setImageResource(R.drawable.switch_off);
					ll_result.setVisibility(View.GONE);
					tv_none_setting.setVisibility(View.GONE);
					ll_set_container.setVisibility(View.GONE);
					btn_save.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Applies a server-confirmed change locally and is called only from response when sst is 0;
	 * any flag other than 0 stores createCommand from the current views, so they must still hold
	 * what was submitted.
	 */
	private void SetClassDisableSuccCallback(int flag) {
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (null != qqConnect) {
			Buddy buddy = qqConnect.getActiveBuddy();
			if (null != buddy) {
				if (flag == 0) {// 取消
					// The same zero string that updateView and showDialog treat as no schedule.
					buddy.setClassDisableTime("00 00:00-00:00 00:00-00:00");
					ib_switch.setSelected(false);
					ib_switch.setImageResource(R.drawable.switch_off);
					ll_result.setVisibility(View.GONE);
					ll_set_container.setVisibility(View.GONE);
				} else {
					ib_switch.setSelected(true);
					ib_switch.setImageResource(R.drawable.switch_on);
					String commond = createCommand();
					buddy.setClassDisableTime(commond);
					ll_result.setVisibility(View.VISIBLE);
					tv_week_time.setText(createWeekString());
					tv_morning_time.setText(tv_morning.getText());
					tv_afternoon_time.setText(tv_afternoon.getText());
				}
				// Stored and shown values now match, so both cases hide save and the hint.
				tv_none_setting.setVisibility(View.GONE);
				btn_save.setVisibility(View.GONE);
			}
		}

	}

	// 上课禁用单独设置时，点击开关按钮，改变开关状态
	private void updateView() {

		// Toggling on only changes views and sends nothing until save; toggling off with a real
		// stored schedule asks for confirmation, and with none it only resets the views locally.
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			if (!ib_switch.isSelected()) {

				ib_switch.setSelected(true);
				ib_switch.setImageResource(R.drawable.switch_on);
				ll_result.setVisibility(View.VISIBLE);
				ll_set_container.setVisibility(View.VISIBLE);
				if (buddy.getClassDisableTime() == null
						|| buddy.getClassDisableTime().equals(
								"00 00:00-00:00 00:00-00:00")) {
					// No stored schedule: show the no-setting hint and the save button so the
					// current default selections can be sent.
					ll_result.setVisibility(View.GONE);
					tv_none_setting.setVisibility(View.VISIBLE);
					btn_save.setVisibility(View.VISIBLE);
				}

			} else {
				TrackerLog.println(TrackerLog.getFileLineMethod(),
						buddy.getClassDisableTime());
				// A null stored value is treated as no schedule, as in the branch above.
				if (buddy.getClassDisableTime() != null
						&& !buddy.getClassDisableTime().equals(
						"00 00:00-00:00 00:00-00:00")) {

					// The switch stays on here; SetClassDisableSuccCallback turns it off only
					// after the server confirms.
					showDialog();

				} else {
					ib_switch.setSelected(false);
					ib_switch.setImageResource(R.drawable.switch_off);
					ll_result.setVisibility(View.GONE);
					tv_none_setting.setVisibility(View.GONE);
					ll_set_container.setVisibility(View.GONE);
					btn_save.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_hide:

			// Closes the time panel only when it is showing; a tap while hidden does nothing.
			if (ll_gray_bg.isShown()) {
				Animation alphaoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out);

				ll_set_time.startAnimation(topoutAnimation);
				rl_cover.startAnimation(alphaoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);

			}

			break;
		case R.id.tv_sun:
			// buttonId is declared in this case and reused by the later ones, which share the
			// switch block's scope.
			int buttonId = 0;
			setWeekTvSelectFlag(buttonId);
			break;
		case R.id.tv_mon:
			buttonId = 1;
			setWeekTvSelectFlag(buttonId);
			break;
		case R.id.tv_tue:
			buttonId = 2;
			setWeekTvSelectFlag(buttonId);
			break;
		case R.id.tv_wed:
			buttonId = 3;
			setWeekTvSelectFlag(buttonId);
			break;
		case R.id.tv_thu:
			buttonId = 4;
			setWeekTvSelectFlag(buttonId);
			break;
		case R.id.tv_fri:
			buttonId = 5;
			setWeekTvSelectFlag(buttonId);
			break;
		case R.id.tv_sat:
			buttonId = 6;
			setWeekTvSelectFlag(buttonId);
			break;
		case R.id.function_btn_save:

			// Sends the current view state with flag 1, meaning set.
			String submitTime = createCommand();
			sumbitClassDisableSetting(submitTime, 1);
			break;
		case R.id.ib_switch:// 打开关闭
			updateView();
			break;
		case R.id.tv_morning:
			// tv_morning and tv_afternoon toggle the same panel, which holds both range bars.
			if (ll_gray_bg.isShown()) {

				Animation alphaoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out);

				ll_set_time.startAnimation(topoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);
			} else {
				rl_cover.setVisibility(View.VISIBLE);
				Animation alphainAnimation = AnimationUtils.loadAnimation(this,
						R.anim.alpha_in);
				Animation topinAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_in);
				ll_set_time.startAnimation(topinAnimation);
				ll_gray_bg.startAnimation(alphainAnimation);
				ll_gray_bg.setVisibility(View.VISIBLE);
				ll_set_time.setVisibility(View.VISIBLE);
				TrackerLog.println(TrackerLog.getFileLineMethod(), "rangeBar2="
						+ rangeBar2.getHeight());
			}
			break;
		case R.id.tv_afternoon:

			if (ll_gray_bg.isShown()) {

				Animation alphaoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out);
				ll_set_time.startAnimation(topoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				rl_cover.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);
			} else {
				rl_cover.setVisibility(View.VISIBLE);
				Animation alphainAnimation = AnimationUtils.loadAnimation(this,
						R.anim.alpha_in);
				Animation topinAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_in);
				ll_set_time.startAnimation(topinAnimation);
				ll_gray_bg.startAnimation(alphainAnimation);
				ll_gray_bg.setVisibility(View.VISIBLE);
				ll_set_time.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Toggles one day and, if that leaves none selected, toggles it back, so at least one day
	 * always stays selected; indices past 6 change nothing, but save is still rechecked.
	 */
	private void setWeekTvSelectFlag(int buttonId) {
		if (buttonId < weekTextViews.length) {
			weekTextViews[buttonId].setSelected(!weekTextViews[buttonId]
					.isSelected());

			if (checkAtLeastOneSelected()) {
				weekTextViews[buttonId]
						.setSelected(weekTextViews[buttonId].isSelected());
			} else {
				weekTextViews[buttonId].setSelected(weekTextViews[buttonId]
						.isSelected() ? false : true);
			}
		}
		updateSaveBtnVisibility();
	}

	/**
	 * Compares the string the views would submit with the stored one; with no active buddy the
	 * button is left as it is.
	 */
	private void updateSaveBtnVisibility() {

		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), createCommand());
			TrackerLog.println(TrackerLog.getFileLineMethod(),
					"buddy.getAlarmTime():" + buddy.getClassDisableTime());
			// Plain equals, so the stored string must match the lowercase two-digit hex and range
			// text exactly for an unchanged schedule to hide the button.
			if (createCommand().equals(buddy.getClassDisableTime())) {
				btn_save.setVisibility(View.GONE);
			} else {
				btn_save.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Records the pending action in flag first, closes the time panel if open, then shows a
	 * progress dialog and sends submitCommand; without an active user or buddy nothing is sent and
	 * no dialog appears, though flag is still updated.
	 */
	public void sumbitClassDisableSetting(String submitCommand, int flag) {
		this.flag = flag;
		if (ll_gray_bg.isShown()) {
			Animation alphaoutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.alpha_out);
			Animation topoutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_out);
			ll_set_time.startAnimation(topoutAnimation);
			rl_cover.startAnimation(alphaoutAnimation);
			ll_gray_bg.startAnimation(alphaoutAnimation);
			ll_gray_bg.setVisibility(View.GONE);
			ll_set_time.setVisibility(View.GONE);
			rl_cover.setVisibility(View.GONE);
		}

		UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
		if (null != activeQQ) {
			Buddy activeBuddy = activeQQ.getActiveBuddy();
			if (null != activeBuddy) {

				int submitTime = 0;
				if (isOpen) {
					for (int i = 0; i < weekTextViews.length; i++) {
						TextView textView = weekTextViews[i];
						submitTime |= textView.isSelected() ? 1 << i : 0;
					}
				}
				String dateTime = Integer.toHexString(submitTime);
				if (dateTime.length() == 1) {
					dateTime = "0" + dateTime;
				}

				// response dismisses this dialog on any reply; if it times out first, the listener
				// shows the timeout message for this action.
				ProgressDialogUtils.getInstance().createProgressDialog(this,
						getString(R.string.wait_string),
						flag == 1 ? getString(R.string.setting_class_disable)
								: getString(R.string.cancling_class_disable),
						60, new ProgressDialogUtils.OnTimeOutListener() {
							@Override
							public void onTimeOut(ProgressDialogUtils dialog) {
								// This flag is the method parameter, the same value just stored in
								// the field.
								Toast.makeText(
										dialog.getmCurContext(),
										flag == 0 ? getString(R.string.cancle_class_disable_timeout)
												: getString(R.string.set_class_disable_timeout),
										Toast.LENGTH_SHORT).show();
							}
						});

				// This instance is passed as the HttpCallback, so the reply comes back through
				// response.
				HttpsComposer.SetForbidToUserInClass(this, this,
						submitCommand);
			}
		}
	}

	@Override
	public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
			int rightThumbIndex) {
		// Clamps both indices into the array range before indexing, since the bar has one more
		// tick than entries, then updates the panel's start and end labels and the summary label
		// that createCommand reads.
		int id = rangeBar.getId();
		switch (id) {
		case R.id.rangebar1_morning:

			if (rightThumbIndex > mornTimesArray.length - 1) {
				rightThumbIndex = mornTimesArray.length - 1;
			}
			if (leftThumbIndex > mornTimesArray.length - 1) {
				leftThumbIndex = mornTimesArray.length - 1;
			}
			if (rightThumbIndex < 0) {
				rightThumbIndex = 0;
			}
			if (leftThumbIndex < 0) {
				leftThumbIndex = 0;
			}

			tv_morn_start.setText(mornTimesArray[leftThumbIndex]);
			tv_morn_end.setText(mornTimesArray[rightThumbIndex]);
			tv_morning.setText(mornTimesArray[leftThumbIndex] + "-"
					+ mornTimesArray[rightThumbIndex]);
			updateSaveBtnVisibility();
			break;
		case R.id.rangebar2_afernoon:
			// Same clamping as the morning case, against the afternoon array.
			if (rightThumbIndex > noonTimesArray.length - 1) {
				rightThumbIndex = noonTimesArray.length - 1;
			}
			if (leftThumbIndex > noonTimesArray.length - 1) {
				leftThumbIndex = noonTimesArray.length - 1;
			}
			if (rightThumbIndex < 0) {
				rightThumbIndex = 0;
			}
			if (leftThumbIndex < 0) {
				leftThumbIndex = 0;
			}
			tv_noon_start.setText(noonTimesArray[leftThumbIndex]);
			tv_noon_end.setText(noonTimesArray[rightThumbIndex]);
			tv_afternoon.setText(noonTimesArray[leftThumbIndex] + "-"
					+ noonTimesArray[rightThumbIndex]);
			updateSaveBtnVisibility();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// finish is called, and super still handles the key afterwards.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the string in the stored format from the current views: Monday and Wednesday selected
	 * set bits 1 and 3, weekTime 10, formatted "0a", then the morning and afternoon label texts,
	 * which must read start-end for getClassDisable to parse them back.
	 */
	private String createCommand() {
		int weekTime = 0;
		for (int i = 0; i < weekTextViews.length; i++) {
			TextView textView = weekTextViews[i];
			weekTime |= (textView.isSelected() ? 1 << i : 0);
		}
		return String.format("%02x", weekTime) + " "
				+ tv_morning.getText().toString() + " "
				+ tv_afternoon.getText().toString();
	}

	/**
	 * Same join as in getClassDisable but from the current selections, e.g. Monday and Friday give
	 * their two names with one comma between.
	 */
	private String createWeekString() {
		String weekString = "";
		String[] days = { getString(R.string.fence_week_sun_string),
				getString(R.string.fence_week_mon_string),
				getString(R.string.fence_week_tue_string),
				getString(R.string.fence_week_wed_string),
				getString(R.string.fence_week_thu_string),
				getString(R.string.fence_week_fri_string),
				getString(R.string.fence_week_sat_string) };
		for (int i = 0; i < weekTextViews.length; i++) {
			TextView textView = weekTextViews[i];

			if (textView.isSelected()) {
				weekString += days[i] + ",";
			}

		}
		if (!weekString.equals("")) {
			weekString = weekString.substring(0, weekString.length() - 1);
		}
		return weekString;
	}

	private void showDialog() {

		String text1 = getString(R.string.ensure_close);
		// The left button confirms and sends the zero schedule with flag 0; the right one only
		// closes the dialog, leaving the switch on.
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(
				TorneNexTool.getStringFromR(this, R.string.notification_string))
				.setText1(text1)
				.setButtonLeftText(
						TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonRightText(
						TorneNexTool.getStringFromR(this, R.string.cancel_string))
				.setButtonLeftClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sumbitClassDisableSetting(
								"00 00:00-00:00 00:00-00:00", 0);
						dialog.dismiss();
					}
				}).setButtonRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Multiplies before dividing in integer math: a 1080 px wide screen gives 810 px.
		lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width
				+ "  height: " + lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	public void response(int httpsType, int httpsState, int errorCode,
			Object object) {
		// Dismissed first for every reply, whatever its type or state.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i(TAG, "httpType=" + httpsType + "   ,errorCode="
				+ errorCode + "  ,httpsState=" + httpsState + "  ,object="
				+ object);
		// Only type 23 is handled; state 1 shows failure, 2 timeout, and 0 with a JSONObject
		// applies the change when sst is 0, all with messages chosen by the flag field.
		switch (httpsType) {
		case 23:
			if (httpsState == 1) {
				Toast.makeText(
						ClassDisableActivity.this,
						flag == 0 ? getString(R.string.cancle_class_disable_fail)
								: getString(R.string.set_class_disable_fail),
						Toast.LENGTH_SHORT).show();

			} else if (httpsState == 2) {

				Toast.makeText(
						ClassDisableActivity.this,
						flag == 0 ? getString(R.string.cancle_class_disable_timeout)
								: getString(R.string.set_class_disable_timeout),
						Toast.LENGTH_SHORT).show();
			} else if (httpsState == 0
					&& object instanceof JSONObject) {
				JSONObject object1 = (JSONObject) object;
				try {
					// A missing or non-integer sst throws JSONException, which is only printed, so
					// no message shows and the views keep their state.
					if (object1.getInt("sst") == 0) {

						SetClassDisableSuccCallback(flag);

					} else {
						Toast.makeText(
								ClassDisableActivity.this,
								flag == 0 ? getString(R.string.cancle_class_disable_fail)
										: getString(R.string.set_class_disable_fail),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		}
	}
}

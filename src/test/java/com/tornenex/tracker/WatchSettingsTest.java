package com.tornenex.tracker;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.IOService;
import com.tornenex.tracker.swipemenulistview.SwipeMenuLayout;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.view.RangeBar;
import com.tornenex.tracker.widget.pickerview.SuNumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import standin.SettingsPackets;
import standin.SettingsRequests;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch settings: FunctionSettingActivity and the screens it opens. */
public class WatchSettingsTest extends StandInTest {

	private static final String USER = "13800138000";
	private static final String IMEI = "86742602123456";
	private Watch watch;

	@Before
	public void makeWatch() throws Exception {
		server.addAccount(USER, "123456");
		watch = server.addWatch(IMEI, "123456");
		watch.nickname = "Lily";
		// a model that has the watch-off alarm and vibration
		watch.version = "Q5-1.0";
		// Unhide 1 leaves new friends unblocked; the test of the switches turns it to 0.
		watch.settings.put("I", 599).put("penable", 0).put("mvol", 4).put("svol", 2).put("calter", 3)
				.put("malter", 1).put("Unhide", 1);
	}

	/** Follows the watch, logs in and opens the function settings, which read the watch's configuration. */
	private Activity settings(boolean admin) {
		server.follow(USER, IMEI, admin ? 1 : 2, admin);
		login(USER, "123456");
		Activity screen = open(FunctionSettingActivity.class);
		// Returns only after the configuration read is answered, so the rows already show the
		// watch's values.
		untilReplied();
		return screen;
	}

	/** Opens the screen a row of the function settings starts. */
	private static Activity row(Activity settings, int id) {
		click(settings, id);
		Activity screen = next();
		untilReplied();
		// the picker panels hide themselves 30 ms after the first resume
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean on(Activity screen, int id) {
		// Drawables loaded from the same resource share one constant state, so this tells the on
		// switch from any other background.
		return screen.findViewById(id).getBackground().getConstantState()
				== screen.getResources().getDrawable(R.drawable.switch_on).getConstantState();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger moved from one point of the view to another, in a few steps. */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		// Four moves, each a quarter of the way: a drag from 0 to 100 moves through 25, 50, 75 and
		// 100.
		for (int i = 1; i <= 4; i++) {
			touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
		}
		touch(view, MotionEvent.ACTION_UP, toX, toY);
		// Runs what the gesture posted, so the view has settled when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Slides a thumb of the range bar from one tick to another. */
	private static void slide(RangeBar bar, int ticks, int from, int to) {
		float half = bar.getResources().getDrawable(R.drawable.seekbar_circle).getIntrinsicWidth() / 2f;
		// Thumb centres run from half a thumb in from each end, with the ticks evenly spaced
		// between. A width of 230, a thumb of 30 and 12 ticks give a step of (230 - 30) / 11 ≈
		// 18.2.
		float step = (bar.getWidth() - 2 * half) / (ticks - 1);
		drag(bar, half + from * step, bar.getHeight() / 2f, half + to * step, bar.getHeight() / 2f);
	}

	/** Turns the hour and minute wheels of the time picker from 00:00 to the time. */
	private static void pick(Activity screen, int hour, int minute) {
		for (int[] wheel : new int[][] { { R.id.hour, hour }, { R.id.minute, minute } }) {
			SuNumberPicker picker = (SuNumberPicker) screen.findViewById(wheel[0]);
			// Takes one row as a fifth of the picker's height. Dragging up by n rows from 00 lands
			// on n.
			float unit = picker.getHeight() / 5f;
			drag(picker, 10, picker.getHeight() / 2f, 10, picker.getHeight() / 2f - wheel[1] * unit);
		}
	}

	private static void tapDays(Activity screen, int... ids) {
		for (int id : ids) {
			click(screen, id);
		}
	}

	@Test
	public void theSettingsShowTheWatchsConfigurationAndSetEachSwitch() throws Exception {
		// Class time is set, so its row reads On, while the alarm and the power schedule, both
		// unset, read Off.
		watch.settings.put("ST", "3e 08:00-11:30 14:00-17:00");
		Activity screen = settings(true);
		// 599 is odd, so the saving mode is off and the interval reads (599 + 1) / 60 = 10 min.
		assertEquals("10 min", text(screen, R.id.tv_volt_time));
		assertEquals("On", text(screen, R.id.shange_switch_tv));
		assertEquals("Off", text(screen, R.id.function_tv_clock_switch));
		assertEquals("Off", text(screen, R.id.function_timing_switch_tv));
		assertFalse(on(screen, R.id.watch_off_cb) || on(screen, R.id.shield_friendship_cb) || on(screen, R.id.shutdown_set_cb));

		click(screen, R.id.shutdown_set_cb);
		untilReplied();
		click(screen, R.id.watch_off_cb);
		untilReplied();
		click(screen, R.id.shield_friendship_cb);
		untilReplied();
		// Shutdown sets PK and watch-off sets penable, each to 1.
		assertEquals(1, watch.settings.optInt("PK"));
		assertEquals(1, watch.settings.optInt("penable"));
		// Unhide 0 is "new friends blocked"; the volumes go along unchanged
		assertEquals(0, watch.settings.optInt("Unhide"));
		assertEquals(4, watch.settings.optInt("mvol"));
		assertTrue(on(screen, R.id.shutdown_set_cb) && on(screen, R.id.watch_off_cb) && on(screen, R.id.shield_friendship_cb));

		// A new screen reads the configuration again, so the switches show what the watch stored
		// rather than the old screen's state.
		screen = open(FunctionSettingActivity.class);
		untilReplied();
		assertTrue(on(screen, R.id.watch_off_cb) && on(screen, R.id.shield_friendship_cb));
		click(screen, R.id.shutdown_set_cb);
		untilReplied();
		assertEquals(0, watch.settings.optInt("PK"));
	}

	@Test
	public void theReportIntervalKeepsTheSavingModeInItsParity() throws Exception {
		// odd: saving mode off, so 3 min goes as 179
		Activity screen = settings(true);
		click(screen, R.id.function_rl_save_volt);
		// a fling of the gallery ends with the item it stops on selected (3 min)
		Gallery gallery = (Gallery) screen.findViewById(R.id.volt_gallery);
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		untilReplied();
		// 3 min is 180 s; with the saving mode off the odd value 180 - 1 = 179 is sent.
		assertEquals(179, watch.settings.getInt("I"));
		assertEquals("3 min", text(screen, R.id.tv_volt_time));

		// even: saving mode on, so 5 min goes as 300; 30 s asks first
		watch.settings.put("I", 600);
		// Reopened so the screen reads the even interval and treats the saving mode as on.
		screen = open(FunctionSettingActivity.class);
		untilReplied();
		click(screen, R.id.function_rl_save_volt);
		gallery = (Gallery) screen.findViewById(R.id.volt_gallery);
		gallery.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		untilReplied();
		// 5 min is 300 s, already even, so it is sent unchanged.
		assertEquals(300, watch.settings.getInt("I"));
		gallery.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// 30 s is sent only after this confirmation; the left button confirms.
		assertTrue(dialogText().contains("30 seconds"));
		clickDialog(R.id.dialog_notice_one_btn_left);
		untilReplied();
		assertEquals(30, watch.settings.getInt("I"));
		assertEquals("30 s", text(screen, R.id.tv_volt_time));
	}

	@Test
	public void aMemberWhoIsNotTheAdminIsRefusedEverySettingButTheNumbers() throws Exception {
		Activity screen = settings(false);
		// Counts taken before the clicks, so the checks below see only what these clicks cause.
		int answered = server.answered();
		int toasts = ShadowToast.shownToastCount();
		int[] rows = { R.id.function_rl_save_volt, R.id.rl_shangeke, R.id.function_rl_clock,
				R.id.function_timing_switch_rl, R.id.function_volume_setting, R.id.shutdown_set_cb,
				R.id.watch_off_cb, R.id.shield_friendship_cb, R.id.rl_telecontrol };
		for (int i = 0; i < rows.length; i++) {
			click(screen, rows[i]);
			untilToast(R.string.not_admin);
			// Exactly one not-admin toast per row.
			assertEquals(toasts + i + 1, ShadowToast.shownToastCount());
		}
		// No row sent a request, opened a screen or showed its panel.
		assertEquals(answered, server.answered());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(screen.findViewById(R.id.ll_gallery).isShown() || screen.findViewById(R.id.ll_telecontrol).isShown());
		// The watch's number is the one row open to a member who is not the admin.
		click(screen, R.id.function_rl_watch_number);
		assertEquals(BuddyPhoneActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void findAndPowerOffGoToTheWatchOverTheSocketAndTheButtonsFollowTheStatus() throws Exception {
		Activity screen = settings(true);
		// the app sends nothing on its socket before the socket login's reply
		Field loggedIn = IOService.class.getDeclaredField("loginSuccess");
		loggedIn.setAccessible(true);
		IOService io = IOService.getInstance(screen);
		until("the socket login", () -> {
			try {
				return loggedIn.getBoolean(io);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		click(screen, R.id.rl_telecontrol);
		Button find = (Button) screen.findViewById(R.id.find_watch_btn);
		Button powerOff = (Button) screen.findViewById(R.id.power_off_watch_btn);
		assertTrue(find.isShown());
		assertEquals("Find watch", find.getText().toString());

		// received (112, status 1) completes a command; the button comes back a second later
		find.performClick();
		until("found", () -> find.getText().toString().equals("Found"));
		assertFalse(find.isEnabled());
		until("find again", () -> find.getText().toString().equals("Find watch") && find.isEnabled());
		powerOff.performClick();
		until("powered off", () -> powerOff.getText().toString().equals("Powered off"));
		until("power off again", () -> powerOff.getText().toString().equals("Power off watch"));
		// The watch recorded both commands, in the order they were sent.
		assertEquals(Arrays.asList(SettingsPackets.FIND, SettingsPackets.POWER_OFF), watch.data.get(SettingsPackets.COMMANDS));

		// the watch is off now: the stand-in answers 111 offline
		find.performClick();
		String offline = screen.getString(R.string.offline_prompt, "Lily");
		until("the offline toast", () -> offline.equals(ShadowToast.getTextOfLatestToast()));
		until("find enabled", () -> find.isEnabled());
		// An offline reply leaves no third command on the watch.
		assertEquals(2, ((java.util.List<?>) watch.data.get(SettingsPackets.COMMANDS)).size());
	}

	@Test
	public void classTimeSavesTheDaysAndTwoRangesAndSwitchesOff() throws Exception {
		Activity screen = row(settings(true), R.id.rl_shangeke);
		assertEquals(ClassDisableActivity.class, screen.getClass());
		// a new watch has no class time: switching on shows "not set" and the save button
		click(screen, R.id.ib_switch);
		assertTrue(screen.findViewById(R.id.none_setting_tv).isShown());
		assertTrue(screen.findViewById(R.id.function_btn_save).isShown());
		// Every day starts selected and each tap clears one, so clearing Sunday and Saturday
		// leaves 3e, Monday to Friday.
		tapDays(screen, R.id.tv_sun, R.id.tv_sat);

		// morning 07:00-12:00 and afternoon 13:00-18:00 by half hours, plus a spare tick
		click(screen, R.id.tv_morning);
		shadowOf(Looper.getMainLooper()).idle();
		RangeBar morning = (RangeBar) screen.findViewById(R.id.rangebar1_morning);
		RangeBar afternoon = (RangeBar) screen.findViewById(R.id.rangebar2_afernoon);
		// Twelve half-hour ticks from 07:00 in the morning and from 13:00 in the afternoon. Tick 2
		// is 08:00 or 14:00, tick 9 is 11:30 and tick 8 is 17:00.
		slide(morning, 12, 0, 2);
		slide(morning, 12, 11, 9);
		slide(afternoon, 12, 0, 2);
		slide(afternoon, 12, 11, 8);
		// Hiding the panel writes the chosen morning range into its row.
		click(screen, R.id.tv_hide);
		assertEquals("08:00-11:30", text(screen, R.id.tv_morning));
		click(screen, R.id.function_btn_save);
		untilReplied();
		// Days in hex, then the morning range, then the afternoon range.
		assertEquals("3e 08:00-11:30 14:00-17:00", watch.settings.getString("ST"));
		assertEquals("Mon,Tue,Wed,Thu,Fri", text(screen, R.id.submit_week_time));
		assertEquals("14:00-17:00", text(screen, R.id.submit_afternoon_time));

		click(screen, R.id.ib_switch);
		clickDialog(R.id.dialog_notice_one_btn_left);
		untilReplied();
		// Switching off sends zero days and zero ranges; the key stays.
		assertEquals("00 00:00-00:00 00:00-00:00", watch.settings.getString("ST"));
		assertFalse(screen.findViewById(R.id.ll_set_container).isShown());
	}

	@Test
	public void anAlarmIsSetDisabledEnabledAndDeleted() throws Exception {
		Activity screen = row(settings(true), R.id.function_rl_clock);
		assertTrue(screen.findViewById(R.id.none_clock_notice_rl).isShown());
		click(screen, R.id.tv_add);
		// Sunday and Saturday at 07:30
		tapDays(screen, R.id.tv_mon, R.id.tv_tue, R.id.tv_wed, R.id.tv_thu, R.id.tv_fri);
		shadowOf(Looper.getMainLooper()).idle();
		pick(screen, 7, 30);
		click(screen, R.id.sure_tv);
		untilReplied();
		// 41 is Sunday's 01 plus Saturday's 40, followed by the time.
		assertEquals("41 07:30", watch.settings.getString("AT"));
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.alarm_listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:30", text(screen, R.id.tv_time));
		assertEquals("Sun,Sat", text(screen, R.id.tv_week));

		// the row's switch: off asks first and keeps a local copy; on sends the copy again
		click(screen, R.id.cb_close_alarm);
		clickDialog(R.id.dialog_notice_one_btn_left);
		untilReplied();
		// The watch gets the cleared alarm while the row keeps 07:30 to send again.
		assertEquals("00 00:00", watch.settings.getString("AT"));
		assertEquals("07:30", text(screen, R.id.tv_time));
		click(screen, R.id.cb_close_alarm);
		untilReplied();
		assertEquals("41 07:30", watch.settings.getString("AT"));

		// swiped left, the row shows its delete button
		shadowOf(Looper.getMainLooper()).idle();
		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		// From 20 px short of the right edge to 20 px from the left, across the middle of the row.
		drag(list, list.getWidth() - 20, y, 20, y);
		((ViewGroup) row.getMenuView()).getChildAt(0).performClick();
		clickDialog(R.id.dialog_notice_one_btn_left);
		untilReplied();
		// Deleting also clears the watch's alarm and brings back the empty notice.
		assertEquals("00 00:00", watch.settings.getString("AT"));
		assertTrue(screen.findViewById(R.id.none_clock_notice_rl).isShown());
	}

	@Test
	public void thePowerScheduleSavesTheOnAndOffTimesAndSwitchesOff() throws Exception {
		Activity screen = row(settings(true), R.id.function_timing_switch_rl);
		click(screen, R.id.ib_switch);
		click(screen, R.id.ll_on_container);
		shadowOf(Looper.getMainLooper()).idle();
		pick(screen, 7, 30);
		click(screen, R.id.tv_hide);
		click(screen, R.id.ll_off_container);
		shadowOf(Looper.getMainLooper()).idle();
		pick(screen, 22, 0);
		click(screen, R.id.tv_hide);
		click(screen, R.id.time_on_off_save_btn);
		untilReplied();
		// The on time, then the off time.
		assertEquals("07:30 22:00", watch.settings.getString("PT"));
		assertEquals("22:00", text(screen, R.id.top_turnoff_time_tv));

		click(screen, R.id.ib_switch);
		clickDialog(R.id.dialog_notice_one_btn_left);
		untilReplied();
		// Switching off sends ff:ff for both times.
		assertEquals("ff:ff ff:ff", watch.settings.getString("PT"));
	}

	@Test
	public void volumeAndAlertStyleAreReadAndSaved() throws Exception {
		Activity screen = row(settings(true), R.id.function_volume_setting);
		// mvol 4 reads as medium and svol 2 as low; calter 3 has vibration checked.
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.income_medium_volume_btn)).isChecked());
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.calling_low_volume_btn)).isChecked());
		assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.watch_call_vibration_cb)).isChecked());
		// The confirm button shows only once something has changed.
		assertFalse(screen.findViewById(R.id.ensure_btn).isShown());

		click(screen, R.id.income_high_volume_btn);
		click(screen, R.id.watch_call_vibration_cb);
		click(screen, R.id.watch_message_voice_cb);
		click(screen, R.id.ensure_btn);
		untilReplied();
		until("the screen closes", screen::isFinishing);
		// High is 6, medium 4 and low 2.
		assertEquals(6, watch.settings.getInt("mvol"));
		assertEquals(2, watch.settings.getInt("svol"));
		// voice 2 + vibration 1
		assertEquals(2, watch.settings.getInt("calter"));
		// malter 1 plus voice 2 gives 3.
		assertEquals(3, watch.settings.getInt("malter"));

		// Reopened, the screen shows what was saved.
		screen = open(VolumeSettingActivity.class);
		untilReplied();
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.income_high_volume_btn)).isChecked());
		assertFalse(((android.widget.CheckBox) screen.findViewById(R.id.watch_call_vibration_cb)).isChecked());
	}

	@Test
	public void theWatchNumberAndMyShortNumberAreReadChangedAndCleared() throws Exception {
		watch.sim = "13912345678";
		Activity settings = settings(true);
		Activity screen = row(settings, R.id.function_rl_watch_number);
		TextView number = (TextView) screen.findViewById(R.id.et_telephone);
		// The current number arrives as the field's hint, not its text.
		until("the watch's number", () -> "13912345678".equals(String.valueOf(number.getHint())));
		type(screen, R.id.et_telephone, "13987654321");
		click(screen, R.id.ensure_button);
		until("the screen closes", screen::isFinishing);
		assertEquals("13987654321", watch.sim);

		screen = row(settings, R.id.function_rl_watch_number);
		click(screen, R.id.short_number_rb);
		type(screen, R.id.et_short_num, "666");
		click(screen, R.id.ensure_button);
		until("the screen closes", screen::isFinishing);
		// My short number is kept as JSON in the account's storage, keyed by the watch's IMEI
		// inside a versioned list.
		JSONObject stored = new JSONObject((String) server.account(USER).data.get(SettingsRequests.STORAGE));
		assertEquals(USER, stored.getString("userid"));
		JSONObject version = stored.getJSONArray("quickdialnumber").getJSONObject(0);
		assertEquals("1.0", version.getString("version"));
		assertEquals("666", version.getJSONArray("data").getJSONObject(0).getString(IMEI));
		// The active buddy in memory carries it too.
		assertEquals("666", TorneNexTool.getActiveBuddy().getQuickNumber());

		screen = row(settings, R.id.function_rl_watch_number);
		click(screen, R.id.short_number_rb);
		TextView shortNumber = (TextView) screen.findViewById(R.id.et_short_num);
		until("my short number", () -> "666".equals(String.valueOf(shortNumber.getHint())));
		click(screen, R.id.iv_delete_short_num);
		clickDialog(R.id.dialog_notice_one_btn_left);
		until("the screen closes", screen::isFinishing);
		stored = new JSONObject((String) server.account(USER).data.get(SettingsRequests.STORAGE));
		// Clearing leaves an empty quickdialnumber list rather than an entry with an empty number.
		assertEquals(new JSONArray().toString(), stored.getJSONArray("quickdialnumber").toString());
		assertTrue(TextUtils.isEmpty(TorneNexTool.getActiveBuddy().getQuickNumber()));
	}
}

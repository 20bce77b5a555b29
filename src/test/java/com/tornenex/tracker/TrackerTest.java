package com.tornenex.tracker;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.model.Fence;
import com.tornenex.tracker.utils.TorneNexTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.AppSocket;
import standin.HubRequests;
import standin.TrackerRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as a user reaches it: logged in, with a bound watch. */
public class TrackerTest extends StandInTest {

	private static final String USER = "13800138000";
	private static final String IMEI = "86742602123456";

	/**
	 * Tests that report positions add the watch themselves before calling enter(), because a
	 * report needs the watch to exist.
	 */
	private Activity tracker() {
		server.addWatch(IMEI, "123456");
		return enter();
	}

	/** Logs in as the admin of the watch, made before (so that it may have reported positions). */
	private Activity enter() {
		server.addAccount(USER, "123456");
		server.follow(USER, IMEI, 1, true);
		Activity tracker = login(USER, "123456");
		assertEquals(TrackerActivity.class, tracker.getClass());
		return tracker;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void untilText(Activity screen, int id, String text) {
		until(text + " shown", () -> text(screen, id).equals(text));
	}

	/**
	 * The looper keeps running through the pause, so replies are still taken.
	 */
	private static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		until("a pause", () -> System.currentTimeMillis() > end);
	}

	/** Taps an entry of the menu (map_more_btn). */
	private static void menu(Activity tracker, int id) {
		click(tracker, R.id.map_more_btn);
		// The latest popup is the menu the click just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(id).performClick();
	}

	@Test
	public void theLastPositionShowsWithItsTimeBatteryAndAddress() {
		server.addWatch(IMEI, "123456");
		// Of the two reports, only the later one is shown.
		TrackerRequests.report(server, IMEI, "2024-05-16 09:00:00", 23.1000, 113.2000, 3600);
		TrackerRequests.report(server, IMEI, "2024-05-17 13:45:30", 23.1291, 113.2644, 3900);
		Activity tracker = enter();
		untilText(tracker, R.id.new_map_tv_time, "2024-05-17 13:45:30");
		assertEquals("Battery 91%", text(tracker, R.id.battery_tv));
		// the stand-in geocoder gives the coordinates as the address
		until("the address", () -> text(tracker, R.id.new_map_tv_address).startsWith("23.1291"));
	}

	@Test
	public void locateNowAsksTheWatchAndShowsWhereItIs() {
		Activity tracker = tracker();
		// the socket logs in after the screen opens
		until("the socket login", () -> server.socket.sessions(USER).stream()
				.anyMatch(session -> session.sent.stream().anyMatch(packet -> AppSocket.type(packet) == 108)));
		pause(500);
		TrackerRequests.place(server, IMEI, 30.2741, 120.1551);
		click(tracker, R.id.map_locate_btn);
		until("the new position", () -> text(tracker, R.id.new_map_tv_address).startsWith("30.27"));
		// The new position carries today's date, not a reported one, so only the date is checked.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(text(tracker, R.id.new_map_tv_time).startsWith(today));
		untilText(tracker, R.id.map_locate_btn, tracker.getString(R.string.get_pos));
		assertTrue(((Button) tracker.findViewById(R.id.map_locate_btn)).isEnabled());
		// The locate packet the app sent carries the watch's IMEI, read from offset 8.
		byte[] locate = server.socket.sessions(USER).get(0).received.stream()
				.filter(packet -> AppSocket.type(packet) == 102).findFirst().get();
		assertEquals(IMEI, AppSocket.imei(locate, 8));
	}

	@Test
	public void aDaysTrackIsShownAndKeptForTheNextLook() throws Exception {
		server.addWatch(IMEI, "123456");
		TrackerRequests.report(server, IMEI, "2024-05-16 08:00:00", 24.4700, 118.0700, 4000);
		TrackerRequests.report(server, IMEI, "2024-05-17 08:00:00", 24.4800, 118.0800, 4000);
		TrackerRequests.report(server, IMEI, "2024-05-17 08:30:00", 24.4850, 118.0850, 4000);
		TrackerRequests.report(server, IMEI, "2024-05-17 09:10:00", 24.4900, 118.0900, 4000);
		Activity tracker = enter();
		menu(tracker, R.id.btn_waypoint);
		// The newest day is shown first, at its last point.
		untilText(tracker, R.id.tv_point_time, "09:10:00");
		assertEquals("2024-05-17", text(tracker, R.id.calendar_today_tv));
		SeekBar time = (SeekBar) tracker.findViewById(R.id.time_seekbar);
		// Three points on 2024-05-17 give seekbar positions 0 to 2.
		assertEquals(2, time.getMax());
		time.setProgress(0);
		assertEquals("08:00:00", text(tracker, R.id.tv_point_time));
		// From 08:00 to the next point at 08:30 is a stay of 30 minutes.
		assertEquals(tracker.getString(R.string.map_tv_stay, 30), text(tracker, R.id.new_map_tv_staytime));
		// The day's points are stored on the phone.
		assertNotNull(DataBaseManager.getInstance().GetWaypointsJSON(IMEI, "2024-05-17"));

		time.setProgress(2);
		click(tracker, R.id.waypoint_btn_yes);
		untilText(tracker, R.id.calendar_today_tv, "2024-05-16");
		untilText(tracker, R.id.tv_point_time, "08:00:00");
		// a past day's points are kept: looking again asks the server nothing
		int answered = server.answered();
		click(tracker, R.id.waypoint_btn_next);
		untilText(tracker, R.id.tv_point_time, "09:10:00");
		assertEquals(answered, server.answered());

		click(tracker, R.id.waypoint_btn_back);
		assertTrue(tracker.findViewById(R.id.map_title_view).isShown());
	}

	@Test
	public void aNewFenceIsSavedAtTheWatchAndAnEditedOneKeepsItsCentre() throws Exception {
		server.addWatch(IMEI, "123456");
		TrackerRequests.report(server, IMEI, "2024-05-17 13:45:30", 31.2350, 121.4800, 3900);
		JSONObject saved = server.watch(IMEI).fences;
		// Fence 2 already exists, so the new fence takes number 1. 31230400 is 31.2304 degrees.
		saved.put("FNA2", 2).put("FA2", 31230400).put("FN2", 121473700).put("FR2", 500).put("FT2", "7f 00:00-23:59")
				.put("FIN2", 1);
		Activity tracker = enter();
		untilText(tracker, R.id.new_map_tv_time, "2024-05-17 13:45:30");
		menu(tracker, R.id.btn_fence);
		Activity fences = next();
		click(fences, R.id.fence_btn_add);
		until("the fence editor", () -> tracker.findViewById(R.id.fence_panel_view).isShown());
		((SeekBar) tracker.findViewById(R.id.radius_seekbar)).setProgress(4);
		// Radius progress 4 shows 300 m, and progress 12 further down saves 700.
		assertEquals("300m", text(tracker, R.id.radius_textview));
		click(tracker, R.id.fence_danger);
		click(tracker, R.id.save_button);
		untilToast(R.string.set_fence_succ);
		assertEquals(300, saved.getInt("FR1"));
		assertEquals(Fence.FENCE_DANGER, saved.getInt("FIN1"));
		assertEquals("7f 00:00-23:59", saved.getString("FT1"));
		// a new fence is centred at the watch's last position, as the server keeps it (degrees x 10^6)
		assertEquals(31235000, saved.getInt("FA1"));
		assertEquals(121480000, saved.getInt("FN1"));
		assertTrue(tracker.findViewById(R.id.map_title_view).isShown());

		menu(tracker, R.id.btn_fence);
		ListView list = (ListView) next().findViewById(R.id.fence_list_view);
		// Child 1 is fence 2.
		until("both fences", () -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.fence_edit).performClick();
		until("the fence editor", () -> tracker.findViewById(R.id.fence_panel_view).isShown());
		((SeekBar) tracker.findViewById(R.id.radius_seekbar)).setProgress(12);
		click(tracker, R.id.save_button);
		until("the edit saved", () -> saved.optInt("FR2") == 700);
		// An edit sends the fence's centre unchanged.
		assertEquals(31230400, saved.getInt("FA2"));
		assertEquals(121473700, saved.getInt("FN2"));
	}

	@Test
	public void anAlertIsFetchedAndCounted() throws Exception {
		Activity tracker = tracker();
		// No unread flag shows before any alert.
		assertTrue(!tracker.findViewById(R.id.more_unread_flag).isShown());
		HubRequests.raiseAlert(server, IMEI, 5, "2024-05-17 13:45:30", 31.2304, 121.4737, 0);
		// the push of an alert tells the main screen to fetch
		tracker.sendBroadcast(new Intent("trackeractionhavamsg"));
		untilText(tracker, R.id.more_unread_flag, "1");
		assertEquals(1, DataBaseManager.getInstance().GetNotificationMessagesUnreadCount(USER));
		menu(tracker, R.id.btn_notification);
		assertEquals(NotificationActivity.class, next().getClass());
		click(tracker, R.id.map_more_btn);
		Button alerts = (Button) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.btn_notification);
		// The menu entry carries the unread count.
		assertEquals(tracker.getString(R.string.push_notification_string) + " (1)", alerts.getText().toString());
	}

	@Test
	public void theMenuOpensEachScreen() {
		Activity tracker = tracker();
		int[] entries = { R.id.btn_function_setting, R.id.btn_subscriber, R.id.btn_call_records, R.id.btn_phone_query,
				R.id.btn_sports, R.id.btn_fence, R.id.btn_friendship, R.id.btn_notification, R.id.btn_health,
				R.id.btn_discover };
		Class<?>[] screens = { FunctionSettingActivity.class, NewContactActivity.class, CallRecordsActivity.class,
				CallsInquiryActivity.class, SportsActivity.class, FenceActivity.class, FriendshipActivity.class,
				NotificationActivity.class, HealthActivity.class, DiscoverActivity.class };
		// The main screen stays usable: each started screen opens on top, and the next entry comes
		// from the same menu.
		for (int i = 0; i < entries.length; i++) {
			menu(tracker, entries[i]);
			assertEquals(screens[i], next().getClass());
		}
		int[] buttons = { R.id.left_icon, R.id.tv_mapview_title, R.id.map_chat_btn };
		Class<?>[] opened = { NewSettingActivity.class, BuddyInfoActivity.class, ChatsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(tracker, buttons[i]);
			assertEquals(opened[i], next().getClass());
		}
		// dialling the watch needs its number
		click(tracker, R.id.map_dial_btn);
		untilToast(R.string.please_set_watch_number);
		// The watch number is set on the phone only, without asking the server.
		TorneNexTool.getActiveBuddy().setPhoneNumber("13912345678");
		click(tracker, R.id.map_dial_btn);
		Intent dial = nextIntent();
		// ACTION_CALL dials at once rather than opening the dialler.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());
	}
}

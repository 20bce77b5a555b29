package com.tornenex.tracker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.MotionData;
import com.tornenex.tracker.pullrefreshview.GetMoreListView;
import com.tornenex.tracker.view.ECG_AllData_View;
import com.tornenex.tracker.widget.CircularImage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ChatPackets;
import standin.HubRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub's screens that show what the watch reports: fences, steps, stories, health, calls, friends. */
public class HubScreensTest extends HubTest {

	@Test
	public void fencesAreListedWithTheirAddressesDeletedAndHandedToTheMapEditor() throws Exception {
		// Keys end in the fence's number; FA and FN are the coordinates times a million, so
		// 22543100 shows as 22.543100. Name 1 shows as Home, name 2 as School.
		watch.fences.put("FNA1", 1).put("FA1", 22543100).put("FN1", 114057900).put("FR1", 300)
				.put("FT1", "7f 08:00-18:00").put("FIN1", 2).put("FNA2", 2).put("FA2", 22550000).put("FN2", 114060000)
				.put("FR2", 500).put("FT2", "3e 07:00-17:00").put("FIN2", 1);
		Activity tracker = tracker();
		Activity fences = menu(tracker, R.id.btn_fence);
		ListView list = (ListView) fences.findViewById(R.id.fence_list_view);
		until("both fences with addresses", () -> texts(list).contains("22.543100,114.057900")
				&& texts(list).contains("22.550000,114.060000"));
		// Row 1 is School; deleting it also removes its keys on the watch.
		tap(list.getChildAt(1).findViewById(R.id.fence_delete));
		clickDialog(R.id.dialog_notice_one_btn_left);
		until("the school fence gone", () -> !texts(list).contains("School") && texts(list).contains("Home"));
		assertFalse(watch.fences.has("FNA2"));

		// Editing closes the list and opens the main screen's fence panel with the fence's name.
		tap(list.getChildAt(0).findViewById(R.id.fence_edit));
		assertTrue(fences.isFinishing());
		assertEquals(View.VISIBLE, tracker.findViewById(R.id.fence_panel_view).getVisibility());
		assertEquals("Home", ((TextView) tracker.findViewById(R.id.waypoint_title_tv)).getText().toString());

		click(tracker, R.id.cancel_button);
		fences = menu(tracker, R.id.btn_fence);
		// Adding uses the same panel of the main screen.
		click(fences, R.id.fence_btn_add);
		assertTrue(fences.isFinishing());
		assertEquals(View.VISIBLE, tracker.findViewById(R.id.fence_panel_view).getVisibility());
	}

	@Test
	public void sportsShowsTheDaysRefreshesWhenPulledDownAndPagesOlderDaysFromTheDatabase() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 10; i++) {
			// Day i is i days back with 1000 + i steps, so today has 1000 and the oldest 1009; D
			// 2500 shows as 2.50 km and O 50.5 as 50.50%.
			HubRequests.motions(watch).add(new JSONObject().put("T", day.format(new Date(System.currentTimeMillis() - i * 86400000L)))
					.put("S", 1000 + i).put("D", 2500).put("C", 90).put("O", 50.5));
		}
		Activity tracker = tracker();
		Activity sports = menu(tracker, R.id.btn_sports);
		ListView list = (ListView) sports.findViewById(R.id.refreshable_view);
		// The adapter counts one extra row besides the days.
		until("ten days", () -> list.getAdapter().getCount() == 10 + 1);
		assertTrue(texts(list).contains("1000 steps\n2.50 km\n90 kcal\n50.50%"));
		sports.finish();

		// the server now keeps three days; the older ones come from the database
		HubRequests.motions(watch).subList(3, 10).clear();
		// Today's new 4321 shows that reopening asks the server instead of only reading the
		// database.
		HubRequests.motions(watch).get(0).put("S", 4321);
		sports = menu(tracker, R.id.btn_sports);
		GetMoreListView days = (GetMoreListView) sports.findViewById(R.id.refreshable_view);
		until("three days", () -> days.getAdapter().getCount() == 3 + 1);
		assertTrue(texts(days).contains("4321 steps"));

		HubRequests.motions(watch).get(0).put("S", 5000);
		// Pulling the refresh layout down fetches again and shows today's 5000.
		drag(sports.findViewById(R.id.ptr_main), 100, 400);
		until("today's new steps", () -> texts(days).contains("5000 steps"));

		// Dragging the list up pages the seven older days out of the database, stored at the first
		// opening; item 9, the oldest, still has 1009.
		drag(days, 400, 100);
		until("the older days", () -> days.getAdapter().getCount() == 10 + 1);
		assertEquals(1009, ((MotionData) days.getAdapter().getItem(9)).getStep());
	}

	@Test
	public void discoverListsTheStoriesWithTheirPicturesAndTheAudioDownloadsAndPlays() throws Exception {
		// Every media source reports 65000 ms, which shows as 01:05.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		HubRequests.addStory(server, ID, "202405171200", "The three pigs", "A story of houses.", "pigs.jpg",
				ChatPackets.jpeg(), "pigs.amr", ChatPackets.amr(3));
		Activity tracker = tracker();
		// Waits until the picture is saved so the row shows a bitmap.
		until("the story's picture", () -> UserConnectList.getInstance().activedUser.GetDiscoverList().size() == 1
				&& UserConnectList.getInstance().activedUser.GetDiscoverList().get(0).imageIsExist());
		Activity discover = menu(tracker, R.id.btn_discover);
		View story = ((ListView) discover.findViewById(R.id.discover_list_view)).getChildAt(0);
		assertEquals("The three pigs\n2024-05-17 12:00\nA story of houses.\nMore\n", texts(story));
		assertTrue(((ImageView) story.findViewById(R.id.discover_image_iv)).getDrawable() instanceof BitmapDrawable);
		// keys other than Back, such as the volume, are left to the system
		assertFalse(discover.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// Downloading the audio hides the download area and shows its length.
		tap(story.findViewById(R.id.discover_download_iv));
		until("the audio", () -> texts(discover).contains("01:05"));
		View playing = ((ListView) discover.findViewById(R.id.discover_list_view)).getChildAt(0);
		assertEquals(View.GONE, playing.findViewById(R.id.discover_download_area_rl).getVisibility());
		tap(playing.findViewById(R.id.discover_play_pause_iv));
		assertTrue(playing.findViewById(R.id.discover_play_pause_iv).isSelected());
	}

	@Test
	public void healthSwitchesBetweenItsThreeTabs() {
		Activity health = menu(tracker(), R.id.btn_health);
		assertTrue(health.findViewById(R.id.blood_pressure_btn).isSelected());
		// Blood pressure is the tab shown first.
		assertTrue(texts(health.findViewById(R.id.health_fragment)).contains("Blood pressure\nNo records yet."));
		click(health, R.id.pulse_btn);
		assertTrue(health.findViewById(R.id.pulse_btn).isSelected());
		assertFalse(health.findViewById(R.id.blood_pressure_btn).isSelected());
		assertTrue(texts(health.findViewById(R.id.health_fragment)).contains("Pulse\nNo records yet."));
		// The ECG tab is chosen through its surrounding layout, yet the button inside becomes
		// selected and white.
		click(health, R.id.ecg_rl);
		assertTrue(health.findViewById(R.id.ecg_btn).isSelected());
		assertEquals(Color.WHITE, ((TextView) health.findViewById(R.id.ecg_btn)).getCurrentTextColor());
		assertTrue(health.findViewById(R.id.ecg_view) instanceof ECG_AllData_View);
	}

	@Test
	public void callRecordsListTheWatchsCallsOrSayThereAreNone() throws Exception {
		Activity tracker = tracker();
		Activity calls = menu(tracker, R.id.btn_call_records);
		// With no calls on the watch the screen says there are no more records.
		untilToast(R.string.no_more_records);
		assertEquals(0, ((ListView) calls.findViewById(R.id.call_records_listview)).getCount());
		calls.finish();

		// 135 s shows as 2 min 15 s; a call lasting 0 s shows as Missed instead of a length.
		watch.callLog.add(new JSONObject().put("phonenum", "13800138000").put("duration", 135).put("io", 1).put("time", "2024-05-17 09:30:00"));
		watch.callLog.add(new JSONObject().put("phonenum", "13912345678").put("duration", 0).put("io", 0).put("time", "2024-05-17 10:00:00"));
		watch.callLog.add(new JSONObject().put("phonenum", "13912345678").put("duration", 20).put("io", 0).put("time", "2024-05-18 08:00:00"));
		ListView list = (ListView) menu(tracker, R.id.btn_call_records).findViewById(R.id.call_records_listview);
		until("the calls", () -> list.getChildCount() == 3);
		// the user's own number shows as the family member's name; one date header per day
		assertEquals("2024-05-17\nFather\n2 min 15 s\n09:30:00\n", texts(list.getChildAt(0)));
		assertEquals("13912345678\nMissed\n10:00:00\n", texts(list.getChildAt(1)));
		assertEquals("2024-05-18\n13912345678\n20 s\n08:00:00\n", texts(list.getChildAt(2)));
	}

	@Test
	public void friendshipShowsTheWatchsFriendsAndTheAdminDeletesOne() throws Exception {
		server.files.put("/jerry.jpg", ChatPackets.jpeg());
		watch.friends.add(new JSONObject().put("avatar", "jerry.jpg").put("phone", "13711111111").put("name", "Jerry").put("sn", "86742602000001"));
		watch.friends.add(new JSONObject().put("avatar", "").put("phone", "13722222222").put("name", "Anna").put("sn", "86742602000002"));
		Activity friendship = menu(tracker(), R.id.btn_friendship);
		friendship.onWindowFocusChanged(true);
		until("the friends", () -> texts(friendship).contains("Jerry") && texts(friendship).contains("Anna"));
		ViewGroup friends = (ViewGroup) friendship.findViewById(R.id.friendship_bg_rl);
		CircularImage jerry = null;
		// From child 1 the views come in pairs, avatar then name, so the avatar is the view just
		// before the name Jerry.
		for (int i = 1; i < friends.getChildCount(); i += 2) {
			if (((TextView) friends.getChildAt(i + 1)).getText().toString().equals("Jerry")) {
				jerry = (CircularImage) friends.getChildAt(i);
			}
		}
		// A final copy for use in the lambdas.
		CircularImage avatar = jerry;
		until("Jerry's avatar", () -> avatar.getDrawable() != null);

		// Long-pressing an avatar lets the administrator delete that friend; the watch then keeps
		// only Anna.
		avatar.performLongClick();
		clickDialog(R.id.dialog_notice_one_btn_left);
		until("Jerry gone", () -> !texts(friendship).contains("Jerry") && texts(friendship).contains("Anna"));
		assertEquals(1, watch.friends.size());
	}

	/** A finger moving from y from to y to over the view. */
	private static void drag(View view, int from, int to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten moves 10 ms apart, then the release at 120 ms; from 100 to 400 each move goes 30 px
		// further.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
		// Runs the refresh or paging work the gesture posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

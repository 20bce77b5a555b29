package com.tornenex.tracker.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tornenex.tracker.datamanager.UserConnectList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A day's track as waypoints.php gives it becomes the points the map draws. */
@RunWith(RobolectricTestRunner.class)
public class LocationWayPointsTest {
	private static final String IMEI = "86742602123456";

	@Before
	public void activeUser() {
		// a point checks the fences of its watch, which belongs to the active user
		UserConnectList.getInstance().CreateNewUser(RuntimeEnvironment.getApplication(), "13800138000", "");
	}

	@After
	public void noUser() {
		// The user list is a singleton that outlives each test.
		UserConnectList.clearUsersList();
	}

	private static JSONObject point(String time, double lat, double lng) throws Exception {
		// A is the latitude and N the longitude; no assertion reads V or D.
		return new JSONObject().put("T", time).put("A", lat).put("N", lng).put("V", 3900).put("D", 40);
	}

	private static List<String> times(List<MapPoint> points) {
		List<String> times = new ArrayList<String>();
		for (MapPoint point : points) {
			times.add(point.getTimeStamp());
		}
		return times;
	}

	@Test
	public void pointsAreSortedByTimeEachStaysUntilTheNextAndPointsTheWayToIt() throws Exception {
		JSONArray points = new JSONArray().put(point("09:10:00", 22.51, 114.01)).put(point("08:00:00", 22.50, 114.00))
				.put(point("08:30:00", 22.51, 114.00)).put(point("10:00:00", 48.85, 2.35));
		JSONObject day = new JSONObject().put("wp2024-05-17", new JSONObject().put("SN", IMEI).put("P", points));
		final List<Message> posted = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The Looper recycles a message once handleMessage returns, so a copy is kept to
				// read afterwards.
				posted.add(Message.obtain(msg));
			}
		};

		ArrayList<MapPoint> track = new LocationWayPoints("2024-05-17").LocationWaypoints(day, handler);
		// the point outside China is not shown
		assertEquals(java.util.Arrays.asList("08:00:00", "08:30:00", "09:10:00"), times(track));
		// 08:00 to 08:30 is 1800 s, 08:30 to 09:10 is 2400 s, and 09:10:00 to 23:59:59 is 53399 s.
		assertEquals(30 * 60, track.get(0).getStayTimeInSecond());
		assertEquals(40 * 60, track.get(1).getStayTimeInSecond());
		// the last point of a past day stays until its end
		assertEquals(14 * 3600 + 49 * 60 + 59, track.get(2).getStayTimeInSecond());
		// north is 0 degrees, east -90
		assertEquals(0, track.get(0).getRotateAngle(), 1e-3);
		// From 22.51, 114.00 to 22.51, 114.01 is due east.
		assertEquals(-90, track.get(1).getRotateAngle(), 1e-3);
		assertEquals("2024-05-17", track.get(0).getDateStamp());

		// Messages to the main Looper run only when the test idles it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, posted.size());
		assertEquals(110202, posted.get(0).what);
		assertEquals(track, posted.get(0).obj);
	}

	@Test
	public void aListOfPointsDropsOneThatRepeatsTheLastTime() throws Exception {
		JSONArray points = new JSONArray().put(point("08:00:00", 22.50, 114.00)).put(point("08:00:00", 22.52, 114.02))
				.put(point("08:20:00", 22.51, 114.01));
		ArrayList<MapPoint> track = new LocationWayPoints("2024-05-17").LocationWaypoints(points, IMEI,
				RuntimeEnvironment.getApplication());
		assertEquals(java.util.Arrays.asList("08:00:00", "08:20:00"), times(track));
		// Of the two points at 08:00:00, the first is kept.
		assertEquals(22.50, track.get(0).getGcjLat(), 1e-9);
	}

	@Test
	public void aPointLeavesTheSafeAreaOnlyOutsideTheSafeFenceInItsHours() throws Exception {
		// Fences are set on the watch as a buddy of the active user.
		UserConnectList.getInstance().activedUser.AddSubscribeBuddy(new JSONObject().put("sn", IMEI).put("C", 1)
				.put("R", 1).put("A", 1));
		// slot 1 a danger fence far away all day, slot 2 a safe fence at home from 12:00 to 13:00
		UserConnectList.getInstance().activedUser.getBuddyWithID(IMEI).getFencesList().addFence(new JSONObject()
				.put("FNA1", 2).put("FA1", 30000000).put("FN1", 120000000).put("FR1", 300)
				.put("FT1", "7f 00:00-23:30").put("FIN1", Fence.FENCE_DANGER)
				.put("FNA2", 1).put("FA2", 22500000).put("FN2", 114000000).put("FR2", 300)
				.put("FT2", "7f 12:00-13:00").put("FIN2", Fence.FENCE_SAFE));
		// FA and FN are millionths of a degree, so home is 22.50, 114.00, and the 12:40 point is
		// about 3 km away.
		JSONArray points = new JSONArray().put(point("12:40:00", 22.52, 114.02)).put(point("13:00:00", 22.50, 114.00));
		ArrayList<MapPoint> track = new LocationWayPoints("2024-05-17").LocationWaypoints(points, IMEI,
				RuntimeEnvironment.getApplication());
		assertEquals(java.util.Arrays.asList("12:40:00", "13:00:00"), times(track));
		assertFalse(track.get(0).isFenceSafe());
		// At 13:00 the point is both at home and at the end of the fence's hours, so either rule
		// makes it safe.
		assertTrue(track.get(1).isFenceSafe());
	}
}

package com.tornenex.tracker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.model.MapPoint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSocket;
import standin.HubRequests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What comes from the watch as messages: SIM queries, alerts and pushes. */
public class HubMessagesTest extends HubTest {

	@Test
	public void callsInquirySendsTheQueriesThroughTheWatchOnePerKindAndKeepsTheReplies() throws Exception {
		Activity tracker = tracker();
		until("the socket login", () -> !server.socket.sessions(ID).isEmpty());
		Activity inquiry = menu(tracker, R.id.btn_phone_query);
		click(inquiry, R.id.query_traffic_btn);
		click(inquiry, R.id.query_charge_btn);
		click(inquiry, R.id.switch_to_keyboard_btn);
		type(inquiry, R.id.input_msg_edt, "cxye");
		click(inquiry, R.id.send_message_btn);
		until("three queries at the watch", () -> HubRequests.queries(watch).size() == 3);
		byte[] text = null;
		for (byte[] packet : server.socket.sessions(ID).get(0).received) {
			// The last packet of type 117 marked 0x82 at byte 15 is the one carrying the typed
			// text, as the checks below show.
			if (AppSocket.type(packet) == 117 && (packet[15] & 0xFF) == 0x82) {
				text = packet;
			}
		}
		// Bytes 16 to 47 stay zero and the text follows from byte 48 as UTF-16LE; the typed cxye
		// goes out upper-cased as CXYE.
		assertArrayEquals(new byte[32], Arrays.copyOfRange(text, 16, 48));
		assertEquals("CXYE", new String(text, 48, text.length - 48, StandardCharsets.UTF_16LE));
		View pending = inquiry.findViewById(R.id.text_ll);
		// Each of the three kinds stays listed as pending until its reply arrives.
		until("the pending queries", () -> Arrays.asList(texts(pending).split("\n")).containsAll(Arrays.asList("Data", "Balance", "Message")));

		click(inquiry, R.id.switch_to_command_btn);
		click(inquiry, R.id.query_traffic_btn);
		// A second query of a kind still pending is refused with a toast and sends nothing, so the
		// watch still has three.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data: a query is still waiting"));
		assertEquals(3, HubRequests.queries(watch).size());

		long now = System.currentTimeMillis();
		// Replies are a second apart, so their order is fixed; the 0x82 reply carries no text yet
		// still clears its pending entry.
		HubRequests.answerQuery(server, IMEI, 0x81, 0, "Data left: 120 MB", now - 3000);
		HubRequests.answerQuery(server, IMEI, 0x80, 0, "Balance: 25.00", now - 2000);
		HubRequests.answerQuery(server, IMEI, 0x82, 4, "", now - 1000);
		until("the replies", () -> texts(inquiry.findViewById(R.id.message_listview)).contains("The message has been sent."));
		assertEquals("", texts(pending));
		inquiry.finish();

		Activity again = menu(tracker, R.id.btn_phone_query);
		ListView replies = (ListView) again.findViewById(R.id.message_listview);
		// Reopening reads the kept history: four rows, the pull-down header and the three replies.
		until("the history", () -> replies.getChildCount() == 4);
		String history = texts(replies);
		assertTrue(history, history.contains("Data left: 120 MB") && history.contains("Balance: 25.00"));
		// Long-pressing the row at position 1 offers to delete that one reply.
		replies.getOnItemLongClickListener().onItemLongClick(replies, replies.getChildAt(1), 1, 1);
		clickDialog(R.id.dialog_notice_one_btn_left);
		// the list's first row is its pull-down header
		assertEquals(2 + 1, replies.getAdapter().getCount());
		click(again, R.id.del_btn);
		clickDialog(R.id.dialog_notice_one_btn_left);
		// Deleting all leaves only the header, and the empty-history view shows.
		assertEquals(0 + 1, replies.getAdapter().getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.none_query_record).getVisibility());
	}

	@Test
	public void alertsAreListedWithAddressesReadOnTheMapAndDeleted() throws Exception {
		// Three alerts an hour apart; the list shows the newest first, with the coordinates to six
		// decimals as the address.
		HubRequests.raiseAlert(server, IMEI, 2, "2024-05-17 10:00:00", 22.25, 114.125, 0);
		HubRequests.raiseAlert(server, IMEI, 1, "2024-05-17 11:00:00", 22.5, 114.0625, 2);
		HubRequests.raiseAlert(server, IMEI, 5, "2024-05-17 12:00:00", 22.75, 114.5, 0);
		Activity tracker = tracker();
		until("the alerts fetched", () -> DataBaseManager.getInstance().GetAllNotificationMessages(ID).size() == 3);
		Activity alerts = menu(tracker, R.id.btn_notification);
		ListView list = (ListView) alerts.findViewById(R.id.record_listview);
		until("the addresses", () -> texts(list).contains("22.250000,114.125000"));
		// Only the first row of a day carries the date.
		assertEquals("2024-05-17\n Tom sent an SOS alarm!\n12:00:00\n22.750000,114.500000\n", texts(list.getChildAt(0)));
		assertEquals("Tom left the safe zone\n11:00:00\n22.500000,114.062500\n", texts(list.getChildAt(1)));
		assertEquals(" Tom has a low battery.\n10:00:00\n22.250000,114.125000\n", texts(list.getChildAt(2)));

		// Opening an alert marks it read, leaving two unread, and hands its point to the map.
		tap(list.getChildAt(1).findViewById(R.id.rl_showpoint));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_unread).getVisibility());
		assertEquals(2, DataBaseManager.getInstance().GetNotificationMessagesUnreadCount(ID));
		Intent show = nextIntent();
		assertTrue(show.getBooleanExtra("showPoint", false));
		assertEquals(22.5, ((MapPoint) show.getSerializableExtra("point")).getGcjLat(), 1e-9);
		Activity map = open(show);
		assertEquals("2024-05-17 11:00:00", ((TextView) map.findViewById(R.id.new_map_tv_time)).getText().toString());

		// The long-press list's first item deletes just this alert once confirmed.
		list.getChildAt(2).findViewById(R.id.rl_showpoint).performLongClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_list_lv);
		choices.performItemClick(null, 0, 0);
		// Runs what the choice posted so the confirmation dialog is up before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		clickDialog(R.id.dialog_notice_one_btn_left);
		assertEquals(2, DataBaseManager.getInstance().GetAllNotificationMessages(ID).size());
		assertEquals(2, list.getAdapter().getCount());

		// Deleting all empties both the list and the database and shows the empty view.
		click(alerts, R.id.iv_del);
		clickDialog(R.id.dialog_notice_one_btn_left);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DataBaseManager.getInstance().GetAllNotificationMessages(ID).size());
		assertEquals(View.VISIBLE, alerts.findViewById(R.id.none_notification_rl).getVisibility());
	}

	@Test
	public void pushesShowTheirNotificationAndTellTheMainScreen() throws Exception {
		tracker();
		String[][] pushes = { { "FenceOut:" + IMEI, "Tom left the safe zone" }, { "FenceIn:" + IMEI, "Tom entered the danger zone" },
				{ "LowBattery:" + IMEI, "Tom has a low battery" }, { "Record:" + IMEI, "Tom sent a message" },
				{ "SOS:" + IMEI, "Tom sent an SOS alarm!" }, { "DROP:" + IMEI, "Tom: the watch was taken off." },
				{ "Hello from the server", "Hello from the server" } };
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < pushes.length; i++) {
			String[] push = pushes[i];
			// the watch raises an alert on the server, which pushes it through XG (the last is no alert)
			String time = "11:0" + i + ":00";
			boolean alert = i < pushes.length - 1;
			if (alert) {
				HubRequests.raiseAlert(server, IMEI, 1, "2024-05-17 " + time, 22.5, 114.0625, 2);
			}
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName())
					.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, push[0]));
			// The broadcast is handled on the main looper; idling lets the notification be posted
			// before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			List<String> shown = new ArrayList<String>();
			for (Notification notification : shadowOf(notifications).getAllNotifications()) {
				shown.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			}
			// Earlier notifications remain, so the check is that this push's text is among them,
			// not that it is alone.
			assertTrue(shown.toString(), shown.contains(push[1]));
			// An alert push makes the main screen fetch the alerts again; for the plain push the
			// wait passes at once.
			until("the main screen fetching the alert of " + push[0], () -> !alert
					|| DataBaseManager.getInstance().GetAllNotificationMessages(ID).stream().anyMatch(a -> a.getTime().equals(time)));
		}
	}
}

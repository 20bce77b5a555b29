package com.tornenex.tracker.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushTextMessage;
import com.tornenex.tracker.datamanager.UserConnectList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** How XGReceiver reads a push: "<kind>:<imei>[,...]", the watch named by its nickname. */
@RunWith(RobolectricTestRunner.class)
public class XGReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final XGReceiver receiver = new XGReceiver();

	@Before
	public void userWithWatchTom() throws Exception {
		// The user list is a singleton, so any user left by an earlier test is removed first.
		UserConnectList.clearUsersList();
		UserConnectList.getInstance().CreateNewUser(app, "13800138000", "e14fcd72fc01736928c70c08a0328de5");
		// nickname "Tom" as the server sends it: Base64 of UTF-16LE
		UserConnectList.getInstance().activedUser.AddLoginBuddies(new JSONObject(
				"{\"D1\":\"86742602123456\",\"R1\":1,\"A1\":1,\"N1\":\"VABvAG0A\",\"P1\":\"\",\"IF1\":{\"VER\":\"C1-1.0\"}}"));
	}

	private List<String> push(String content) {
		// Only broadcasts are cleared; notifications pile up, so each list also holds the texts of
		// earlier pushes in the test.
		shadowOf(app).clearBroadcastIntents();
		receiver.onTextMessage(app, new XGPushTextMessage("title", content));
		List<String> seen = new ArrayList<String>();
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			seen.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			seen.add("broadcast " + intent.getAction());
		}
		return seen;
	}

	@Test
	public void theWatchIsNamedByItsNicknameOrItsImei() {
		assertEquals("[Tom left the safe zone, broadcast trackeractionhavamsg]", push("FenceOut:86742602123456").toString());
		// The first text is left from the push above; an IMEI of no known watch is shown as it is,
		// and FenceIn accepts fields after it.
		assertEquals("[Tom left the safe zone, 86742602000000 entered the danger zone, broadcast trackeractionhavamsg]",
				push("FenceIn:86742602000000,22.5,114.0").toString());
	}

	@Test
	public void anSosWithMoreThanTheImeiAndAnUnknownKindRaiseNoAlert() {
		// Nothing shows, not even the broadcast.
		assertEquals("[]", push("SOS:86742602123456,22.5").toString());
		// An unknown kind is shown as the text that came, with no broadcast.
		assertEquals("[Hello]", push("Hello").toString());
	}

	@Test
	public void withoutAUserNothingShows() {
		UserConnectList.clearUsersList();
		assertEquals("[]", push("SOS:86742602123456").toString());
	}
}

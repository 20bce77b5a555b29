/*
 * Checks the app's socket connection once a login has succeeded. The heartbeat helper fires the
 * app's heartbeat message every 500 ms until one connection receives one more type-107 packet, and
 * returns that connection. Tests compare which connection carries the heartbeat to tell whether
 * the app kept its connection or opened a new one. A packet with an unknown type is ignored. A
 * corrupted tag or checksum closes the connection, starts no screen and sends no status broadcast.
 * A login from another phone sends the app back to the login screen with a notice.
 */
package com.tornenex.tracker.manager;

import android.content.Intent;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.LoginActivity;
import com.tornenex.tracker.StandInTest;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnectList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.AppSocket;
import standin.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IOServiceTest extends StandInTest {

	private static final String USER = "13800138000";

	/**
	 * Has the app send heartbeats, as its 270 s timer does, until a connection gets one more, and
	 * returns that connection. Before the login reply reaches it the app sends nothing but its
	 * login. (When two token checks overlap, the app may log in on one connection and send the
	 * rest on another.)
	 */
	private AppSocket.Session heartbeat() {
		IOService io = IOService.getInstance(RuntimeEnvironment.getApplication());
		// Each connection's count is taken first, so heartbeats sent before this call are not
		// counted.
		Map<AppSocket.Session, Long> before = new HashMap<AppSocket.Session, Long>();
		for (AppSocket.Session session : server.socket.connections()) {
			before.put(session, heartbeats(session));
		}
		AppSocket.Session[] beating = new AppSocket.Session[1];
		// Starts at 0 so the first pass sends at once, then once per 500 ms, since a message sent
		// before the login reply produces no heartbeat.
		long[] next = { 0 };
		until("a heartbeat", () -> {
			if (System.currentTimeMillis() > next[0]) {
				io.OpreateInMainThreadHandler.sendEmptyMessage(1);
				next[0] = System.currentTimeMillis() + 500;
			}
			for (AppSocket.Session session : server.socket.connections()) {
				Long had = before.get(session);
				// A connection missing from the earlier counts opened after them, so any heartbeat
				// it has counts.
				if (heartbeats(session) > (had == null ? 0 : had)) {
					beating[0] = session;
				}
			}
			return beating[0] != null;
		});
		return beating[0];
	}

	private static long heartbeats(AppSocket.Session session) {
		return session.received.stream().filter(packet -> AppSocket.type(packet) == 107).count();
	}

	@Test
	public void afterLoginTheAppChecksItsTokenLogsInOnTheSocketAndKeepsTheHeartbeat() {
		server.addAccount(USER, "123456");
		login(USER, "123456");
		AppSocket.Session session = heartbeat();
		// The socket login must use the token the HTTP login gave the app.
		assertEquals(UserConnectList.getInstance().token, server.socket.sessions(USER).get(0).token);
		// The server's type-113 reply must reach the app without the connection being closed.
		until("the heartbeat reply", () -> session.sent.stream().anyMatch(packet -> AppSocket.type(packet) == 113));
		assertFalse(session.isClosed());
		// Waits until no InitSocketThread is left, so no connect attempt is still running when the
		// test ends.
		until("the connect thread's end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getSimpleName().equals("InitSocketThread")));
	}

	@Test
	public void aBadTagOrCrcDropsThePacketAndTheConnectionAndAnUnknownTypeIsIgnored() {
		server.addAccount(USER, "123456");
		login(USER, "123456");
		AppSocket.Session first = heartbeat();
		// An unknown type with a one-byte body; the next heartbeat on the same connection shows it
		// was ignored.
		first.send(AppSocket.packet(115, new byte[] { 1 }));
		assertSame(first, heartbeat());

		byte[] badTag = AppSocket.packet(113);
		// Only the first byte changes, which breaks the packet's tag.
		badTag[0] = (byte) 0xA6;
		first.send(badTag);
		// The app dropped the first connection and opened a new one for this heartbeat.
		AppSocket.Session second = heartbeat();
		assertNotSame(first, second);
		assertTrue(first.isClosed());

		byte[] badCrc = AppSocket.status(112, "86742602123456", 0, 0xC4, 1);
		// Flipping one bit of byte 6 leaves the checksum wrong for the packet.
		badCrc[6] ^= 1;
		second.send(badCrc);
		until("the connection dropped", second::isClosed);
		assertNotSame(second, heartbeat());
		// The dropped status packet must start no screen and send no status broadcast.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String status = GlobalAction.ActionCreator(RuntimeEnvironment.getApplication(), "ReceivePackageStatus");
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> status.equals(intent.getAction())));
	}

	@Test
	public void aLoginFromAnotherPhoneEndsThisOneAsLoggedInElsewhere() throws Exception {
		server.addAccount(USER, "123456");
		login(USER, "123456");
		AppSocket.Session session = heartbeat();
		String otherPhone = "0123456789abcdef0123456789abcdef01234567";
		// The other phone's token must differ from this app's, or the server would see the same
		// phone again.
		if (otherPhone.equals(UserConnectList.getInstance().token)) {
			otherPhone = otherPhone.replace('0', 'f');
		}
		post("exlogin", "u", USER, "up", TrackerServer.md5("123456"), "t", otherPhone, "p", "60");

		// The second login ends this app's session: it returns to the login screen with a
		// tokenError extra.
		Intent back = nextIntent();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.hasExtra("tokenError"));
		until("the connection closed", session::isClosed);
		open(back);
		// Opened with that intent, the login screen shows the logged-in-elsewhere notice in a
		// dialog.
		assertTrue(dialogText().contains(RuntimeEnvironment.getApplication()
				.getString(R.string.account_has_been_logged_notice_string)));
	}
}

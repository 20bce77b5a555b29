/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: what the
 * server answers on the socket to the packets the app sends. The login (99) is answered 108 with
 * status 0 when the account and the token of its latest HTTP login match, 1 otherwise; a heartbeat
 * (107) with 113. A packet for a watch (chat 100/101, locate 102, voice 103, photo 104, command
 * 105, SIM query 117) is acknowledged 112 "received" (status 1) when the account follows that
 * watch and the watch is online, else 111 "offline"; chats are kept in the watch's chats. What the
 * watch then does (a location, a recording, a photo, a query's answer) belongs to the handler
 * another part registers for that type with on(), which takes the place of this default.
 */
package standin;

import com.tornenex.tracker.socket.IODefine;

import java.util.Arrays;

public class AppPackets implements ServerPart {

	/** App packet type, and the watch-side type byte of its status (IODefine.PackageFromDevStatusType). */
	private static final int[][] WATCH_TYPES = { { 100, 0xC4 }, { 101, 0xC3 }, { 102, 0xC5 }, { 103, 0xC6 },
			{ 104, 0xC7 }, { 105, 0xC8 }, { 117, 0xCE } };

	@Override
	public void install(final TrackerServer server) {
		server.socket.on(99, (session, packet) -> login(server, session, packet));
		server.socket.on(107, (session, packet) -> session.send(AppSocket.packet(113)));
		for (final int[] types : WATCH_TYPES) {
			server.socket.byDefault(types[0], (session, packet) -> acknowledge(server, session, packet, types[1]));
		}
	}

	private static void login(TrackerServer server, AppSocket.Session session, byte[] packet) {
		byte[] digits = new byte[IODefine.APP_ACCOUNT_LEN * 2 + 1];
		IODefine.BCD2PhoneString(IODefine.APP_ACCOUNT_LEN, digits,
				Arrays.copyOfRange(packet, 8, 8 + IODefine.APP_ACCOUNT_LEN));
		String id = new String(digits).replaceAll("\u0000.*", "");
		Account account = server.account(id);
		byte[] token = Arrays.copyOfRange(packet, 8 + IODefine.APP_ACCOUNT_LEN, packet.length);
		boolean valid = account != null && !account.token.isEmpty() && Arrays.equals(token, bcd(account.token));
		if (valid) {
			session.account = id;
			session.token = account.token;
			session.loggedIn = true;
		}
		session.send(AppSocket.packet(108, new byte[] { (byte) (valid ? 0 : 1) }));
	}

	/** A token as the login packet carries it: hex digits two per byte, at most 64 bytes. */
	private static byte[] bcd(String token) {
		byte[] bytes = new byte[Math.min((token.length() + 1) / 2, IODefine.MAX_APP_TOKEN_LEN)];
		IODefine.String2BCD(bytes.length, token, bytes);
		return bytes;
	}

	private static void acknowledge(TrackerServer server, AppSocket.Session session, byte[] packet, int watchType) {
		if (!session.loggedIn) {
			return;
		}
		int type = AppSocket.type(packet);
		// a voice chat has its group byte before the IMEI
		int imeiAt = type == 101 ? 9 : 8;
		String imei = AppSocket.imei(packet, imeiAt);
		Watch watch = server.watch(imei);
		if (watch != null && (type == 100 || type == 101)) {
			watch.chats.add(new Chat(session.account, imei, type, true,
					Arrays.copyOfRange(packet, imeiAt + IODefine.DEV_SN_LEN, packet.length)));
		}
		boolean reached = watch != null && watch.online && server.followOf(session.account, imei) != null;
		session.send(AppSocket.status(reached ? 112 : 111, imei, AppSocket.sequence(packet), watchType, reached ? 1 : 0));
	}
}

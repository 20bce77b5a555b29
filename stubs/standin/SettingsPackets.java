/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the remote
 * commands of FunctionSettingActivity, packet 105 (imei[7], cid[1], value[1]): 12 makes the watch
 * ring (find watch), 13 powers it off. A command for a followed, online watch is kept in the
 * watch's data under COMMANDS and acknowledged 112 "received" (status 1); the watch then does it,
 * so after a power-off it is offline. Otherwise the app gets 111 "offline".
 */
package standin;

import com.tornenex.tracker.socket.IODefine;

import java.util.ArrayList;
import java.util.List;

public class SettingsPackets implements ServerPart {

	/** The cids the watch got, in order (a List of Integer in Watch.data). */
	public static final String COMMANDS = "commands";
	public static final int FIND = 12;
	public static final int POWER_OFF = 13;

	@Override
	public void install(final TrackerServer server) {
		server.socket.on(105, (session, packet) -> command(server, session, packet));
	}

	@SuppressWarnings("unchecked")
	private static void command(TrackerServer server, AppSocket.Session session, byte[] packet) {
		if (!session.loggedIn) {
			return;
		}
		String imei = AppSocket.imei(packet, 8);
		int cid = packet[8 + IODefine.DEV_SN_LEN];
		Watch watch = server.reach(session, packet, imei, 0xC8);
		if (watch == null) {
			return;
		}
		List<Integer> commands = (List<Integer>) watch.data.get(COMMANDS);
		if (commands == null) {
			commands = new ArrayList<Integer>();
			watch.data.put(COMMANDS, commands);
		}
		commands.add(cid);
		session.send(AppSocket.status(112, imei, AppSocket.sequence(packet), 0xC8, 1));
		if (cid == POWER_OFF) {
			watch.online = false;
		}
	}
}

/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the requests
 * of the hub's screens. Fences (getdevfence, setting df), the days of steps (exmotionslim), the
 * call log (getcalllog; 246 when empty), the watch's friends (getdevfriend, setdevfriend), the
 * login password (setuserpwd), and the unread alerts (unreadmsgs) and discover stories (discover)
 * the main screen fetches. On the socket, a SIM query (117) is acknowledged and kept until the
 * watch answers it with a 118 (answerQuery). What the watch reports is put in by a test:
 * Watch.fences, callLog and friends as the app reads them, and the static methods below for the
 * days of steps, alerts, stories with their files and query answers. Alerts and stories wait in
 * the account's data ("unread", "discover") until its app fetches them.
 */
package standin;

import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HubRequests implements ServerPart {

	/** The columns of the call log, in the order of each row. */
	private static final String[] CALL_LOG_COLUMNS = { "phonenum", "duration", "io", "time" };

	@Override
	public void install(final TrackerServer server) {
		server.on("getdevfence", HubRequests::fences);
		server.on("setting:df", HubRequests::deleteFence);
		server.on("exmotionslim", HubRequests::motions);
		server.on("getcalllog", HubRequests::callLog);
		server.on("getdevfriend", HubRequests::friends);
		server.on("setdevfriend", HubRequests::deleteFriend);
		server.on("setuserpwd", HubRequests::setPassword);
		server.on("unreadmsgs", HubRequests::unread);
		server.on("discover", HubRequests::discover);
		server.socket.on(117, (session, packet) -> query(server, session, packet));
	}

	// ---- what the watch reports, given by a test ----------------------------------------------

	/** The days of steps the watch reports, as exmotionslim's md items {T, S, D, C, O}. */
	@SuppressWarnings("unchecked")
	public static List<JSONObject> motions(Watch watch) {
		List<JSONObject> days = (List<JSONObject>) watch.data.get("stepDays");
		if (days == null) {
			days = new ArrayList<JSONObject>();
			watch.data.put("stepDays", days);
		}
		return days;
	}

	/**
	 * The watch raises an alert: every follower gets it among its unread alerts. kind is the
	 * server's code (0/1 fence, 2 low battery, 5 SOS, 7 watch taken off); time "yyyy-MM-dd HH:mm:ss";
	 * fenceIndex its FI (the alert list reads 1 as entering the danger zone, 2 as leaving the safe
	 * zone).
	 */
	public static void raiseAlert(TrackerServer server, String imei, int kind, String time, double latitude,
			double longitude, int fenceIndex) throws JSONException {
		synchronized (server) {
			JSONObject alert = new JSONObject().put("SN", imei).put("T", time).put("CA", kind).put("L", latitude)
					.put("N", longitude).put("FI", fenceIndex).put("V", 3700).put("PA", "");
			for (Follow follow : server.followers(imei)) {
				list(server.account(follow.account), "unread").add(alert);
			}
		}
	}

	/**
	 * Adds a story for account. time is "yyyyMMddHHmm"; the picture and the audio are served as
	 * the files /name (null for a story without audio).
	 */
	public static void addStory(TrackerServer server, String account, String time, String title, String description,
			String picture, byte[] pictureBytes, String audio, byte[] audioBytes) throws JSONException {
		synchronized (server) {
			JSONObject story = new JSONObject().put("name", title).put("discribe", description)
					.put("pic", server.url() + "/" + picture);
			server.files.put("/" + picture, pictureBytes);
			if (audio != null) {
				story.put("content", server.url() + "/" + audio);
				server.files.put("/" + audio, audioBytes);
			}
			list(server.account(account), "discover").add(new JSONObject().put("time", time).put("story", story));
		}
	}

	/**
	 * The watch answers the pending SIM query of the kind request (0x80 balance, 0x81 data, 0x82
	 * message) at time (ms) with a 118 to the apps that asked: result 0 with text as the answer,
	 * or 1 busy, 2 timeout, 3 failed, 4 message sent, 5 unsupported.
	 */
	public static void answerQuery(TrackerServer server, String imei, int request, int result, String text, long time) {
		List<String> asked = new ArrayList<String>();
		synchronized (server) {
			for (Iterator<String[]> it = queries(server.watch(imei)).iterator(); it.hasNext(); ) {
				String[] query = it.next();
				if (Integer.parseInt(query[1]) == request) {
					asked.add(query[0]);
					it.remove();
				}
			}
		}
		byte[] answer = AppSocket.packet(118, AppSocket.imei(imei), new byte[] { (byte) (request - 0x80) },
				new byte[] { (byte) result, (byte) (result >> 8), (byte) (result >> 16), (byte) (result >> 24) },
				AppSocket.time(time), text.getBytes(StandardCharsets.UTF_16LE));
		for (String account : asked) {
			server.push(account, answer);
		}
	}

	/** The SIM queries the watch has not answered yet: {account, request byte}. */
	@SuppressWarnings("unchecked")
	public static List<String[]> queries(Watch watch) {
		List<String[]> queries = (List<String[]>) watch.data.get("queries");
		if (queries == null) {
			queries = new ArrayList<String[]>();
			watch.data.put("queries", queries);
		}
		return queries;
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> list(Account account, String name) {
		List<JSONObject> list = (List<JSONObject>) account.data.get(name);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			account.data.put(name, list);
		}
		return list;
	}

	// ---- requests -----------------------------------------------------------------------------

	private static JSONObject fences(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		JSONObject fences = new JSONObject(call.server.watch(follow.imei).fences.toString());
		return Call.reply("efence", fences.put("IN", follow.slot));
	}

	/** Only the admin deletes a fence: the keys of fence i go. */
	private static JSONObject deleteFence(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		if (!follow.admin) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PERIMITION_ADMIN);
		}
		int index = call.number("i");
		for (String key : new String[] { "FNA", "FA", "FN", "FR", "FT", "FIN" }) {
			call.server.watch(follow.imei).fences.remove(key + index);
		}
		return Call.reply("done", new JSONObject().put("df", 0));
	}

	private static JSONObject motions(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		return new JSONObject().put("md", new JSONArray(motions(call.server.watch(follow.imei))));
	}

	private static JSONObject callLog(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		Watch watch = call.server.watch(follow.imei);
		if (watch.callLog.isEmpty()) {
			throw new Refused(HTTPS_RESPONSE_ERROR.WAYPOINT_EMPTY);
		}
		JSONArray rows = new JSONArray();
		for (JSONObject entry : watch.callLog) {
			JSONArray row = new JSONArray();
			for (String column : CALL_LOG_COLUMNS) {
				row.put(entry.get(column));
			}
			rows.put(row);
		}
		JSONObject log = new JSONObject().put("SN", watch.imei).put("name", new JSONArray(Arrays.asList(CALL_LOG_COLUMNS)))
				.put("log", rows);
		return new JSONObject().put("calllog", log);
	}

	/** The friends with their names as the app reads them; the avatars are files under url. */
	private static JSONObject friends(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		JSONArray friends = new JSONArray();
		for (JSONObject friend : call.server.watch(follow.imei).friends) {
			friends.put(new JSONObject(friend.toString()).put("name", Call.nameOut(friend.getString("name"))));
		}
		return Call.reply("devfriends", new JSONObject().put("fris", friends).put("url", call.server.url() + "/"));
	}

	/** Only the admin ends a friendship: the friend whose sn is td goes. */
	private static JSONObject deleteFriend(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		if (!follow.admin) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PERIMITION_ADMIN);
		}
		for (Iterator<JSONObject> it = call.server.watch(follow.imei).friends.iterator(); it.hasNext(); ) {
			if (it.next().getString("sn").equals(call.param("td"))) {
				it.remove();
			}
		}
		return new JSONObject().put("setdevfri", new JSONObject().put(follow.imei, 0));
	}

	/** The old password is "up" (user() refuses a wrong one with 239); "np" becomes the password. */
	private static JSONObject setPassword(Call call) throws Refused, JSONException {
		call.user().password = call.param("np");
		return Call.reply("setnp", 0);
	}

	/** The alerts raised since the last fetch; a fetch takes them. */
	private static JSONObject unread(Call call) throws Refused, JSONException {
		List<JSONObject> alerts = list(call.user(), "unread");
		JSONObject unread = new JSONObject().put("all", new JSONArray(alerts));
		alerts.clear();
		return new JSONObject().put("unread", unread);
	}

	/** The stories as the text of {"story":[{time, story:{name, discribe, pic, content}}]}. */
	private static JSONObject discover(Call call) throws Refused, JSONException {
		JSONObject stories = new JSONObject().put("story", new JSONArray(list(call.user(), "discover")));
		return new JSONObject().put("discover", stories.toString());
	}

	// ---- socket -------------------------------------------------------------------------------

	/**
	 * A SIM query (117: IMEI, then the request byte): acknowledged 112 "received" (0xCE) and kept
	 * for the watch's answer when the account follows the watch and it is online, else 111.
	 */
	private static void query(TrackerServer server, AppSocket.Session session, byte[] packet) {
		if (!session.loggedIn) {
			return;
		}
		String imei = AppSocket.imei(packet, 8);
		Watch watch = server.reach(session, packet, imei, 0xCE);
		if (watch == null) {
			return;
		}
		queries(watch).add(new String[] { session.account, String.valueOf(packet[15] & 0xFF) });
		session.send(AppSocket.status(112, imei, AppSocket.sequence(packet), 0xCE, 1));
	}
}

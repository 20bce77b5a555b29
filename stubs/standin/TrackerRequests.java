/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: what the main
 * screen asks. The watch's last position (lastpos) and its track (waypoints: the days with one,
 * then one day's points), locate now on the socket (102: acknowledged, then the watch reports the
 * position it was given and says "located"), a fence saved on the map (fence), chats missed while
 * offline (lastoffline), the watch's family (getsublist) and motions (exmotion); the alerts and
 * stories it fetches are HubRequests'. Positions are kept in the watch's positions as the app reads
 * them, with T the whole "yyyy-MM-dd HH:mm:ss"; offline chats wait in the account's data "offline"
 * until its app fetches them.
 */
package standin;

import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerRequests implements ServerPart {

	@Override
	public void install(final TrackerServer server) {
		server.on("lastpos", TrackerRequests::lastPosition);
		server.on("waypoints", TrackerRequests::wayPoints);
		server.on("fence", TrackerRequests::fence);
		server.on("lastoffline", TrackerRequests::offline);
		server.on("getsublist", TrackerRequests::family);
		server.on("exmotion", TrackerRequests::motions);
		server.socket.on(102, (session, packet) -> locate(server, session, packet));
	}

	// ---- the watch's side, for tests ------------------------------------------------------------

	/** The watch reports a position: time "yyyy-MM-dd HH:mm:ss", GCJ-02 degrees, battery mV. */
	public static void report(TrackerServer server, String imei, String time, double lat, double lng, int volt) {
		synchronized (server) {
			Watch watch = server.watch(imei);
			watch.positions.add(json("A", lat, "N", lng, "T", time, "V", volt, "S", 80, "D", 40, "G", 1,
					"O", watch.positions.size()));
		}
	}

	/** Where the watch is: what it reports when the app asks it to locate itself. */
	public static void place(TrackerServer server, String imei, double lat, double lng) {
		synchronized (server) {
			server.watch(imei).data.put("place", new double[] { lat, lng });
		}
	}

	private static JSONObject json(Object... keysAndValues) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP -----------------------------------------------------------------------------------

	/** {"p":[the latest position]}, 246 (waypoint empty) when the watch has reported none. */
	private static JSONObject lastPosition(Call call) throws Refused, JSONException {
		List<JSONObject> positions = call.server.watch(call.follow().imei).positions;
		if (positions.isEmpty()) {
			throw new Refused(HTTPS_RESPONSE_ERROR.WAYPOINT_EMPTY);
		}
		return Call.reply("p", positions.get(positions.size() - 1));
	}

	/**
	 * With d=1 the days that have positions, oldest first: {"dlist":[...]}; with i one of those
	 * days as {"wp<day>":{"SN":imei,"P":[points, T the time of day]}}.
	 */
	private static JSONObject wayPoints(Call call) throws Refused, JSONException {
		Watch watch = call.server.watch(call.follow().imei);
		TreeSet<String> days = new TreeSet<String>();
		for (JSONObject position : watch.positions) {
			days.add(position.getString("T").substring(0, 10));
		}
		List<String> dayList = new ArrayList<String>(days);
		if (call.param("d").equals("1")) {
			return new JSONObject().put("dlist", new JSONArray(dayList));
		}
		int index = call.number("i");
		if (index < 0 || index >= dayList.size()) {
			throw new Refused(HTTPS_RESPONSE_ERROR.WAYPOINT_EMPTY);
		}
		String day = dayList.get(index);
		JSONArray points = new JSONArray();
		for (JSONObject position : watch.positions) {
			if (position.getString("T").startsWith(day)) {
				points.put(new JSONObject(position.toString()).put("T", position.getString("T").substring(11)));
			}
		}
		return new JSONObject().put("wp" + day, new JSONObject().put("SN", watch.imei).put("P", points));
	}

	/** Keeps fence i (1-2) as the login and getdevfence give it back; {"fence":[0]}. */
	private static JSONObject fence(Call call) throws Refused, JSONException {
		Watch watch = call.server.watch(call.follow().imei);
		int index = call.number("i");
		if (index < 1 || index > 2) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		watch.fences.put("FNA" + index, call.number("na")).put("FA" + index, call.number("la"))
				.put("FN" + index, call.number("ln")).put("FR" + index, call.number("ra"))
				.put("FT" + index, call.param("t")).put("FIN" + index, call.number("io"));
		return Call.reply("fence", 0);
	}

	/** {"slist":[{"IN":slot,"PB":the family's six numbers,"AD":the admin's role}]}. */
	private static JSONObject family(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		Watch watch = call.server.watch(follow.imei);
		String[] numbers = new String[6];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = watch.phonebook[i].number;
		}
		int adminRole = 0;
		for (Follow member : call.server.followers(watch.imei)) {
			if (member.admin) {
				adminRole = member.role;
			}
		}
		return Call.reply("slist", new JSONObject().put("IN", follow.slot).put("PB", String.join(",", numbers)).put("AD", adminRole));
	}

	/** {"mwp":[{"mwp<day>":{"SN","P":[...]}}, ...]}: the watch's data "motions", none by default. */
	@SuppressWarnings("unchecked")
	private static JSONObject motions(Call call) throws Refused, JSONException {
		List<JSONObject> motions = (List<JSONObject>) call.server.watch(call.follow().imei).data.get("motions");
		return new JSONObject().put("mwp", new JSONArray(motions == null ? new ArrayList<JSONObject>() : motions));
	}

	/** {"offline":[{"SN","T","PA"}, ...]}: the chats waiting in the user's data "offline", delivered once. */
	@SuppressWarnings("unchecked")
	private static JSONObject offline(Call call) throws Refused, JSONException {
		List<JSONObject> chats = (List<JSONObject>) call.user().data.remove("offline");
		return new JSONObject().put("offline", new JSONArray(chats == null ? new ArrayList<JSONObject>() : chats));
	}

	// ---- socket ---------------------------------------------------------------------------------

	/**
	 * Locate (102: imei + method): 112 "received" (0xC5, 1), then the watch reports the place it
	 * was given as its position now and the server says 112 "located" (4); 5 (no fix) when it has
	 * no place; 111 when the account doesn't follow it or it is offline.
	 */
	private static void locate(TrackerServer server, AppSocket.Session session, byte[] packet) {
		if (!session.loggedIn) {
			return;
		}
		String imei = AppSocket.imei(packet, 8);
		Watch watch = server.reach(session, packet, imei, 0xC5);
		if (watch == null) {
			return;
		}
		int sequence = AppSocket.sequence(packet);
		session.send(AppSocket.status(112, imei, sequence, 0xC5, 1));
		double[] place = (double[]) watch.data.get("place");
		if (place != null) {
			report(server, imei, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), place[0], place[1], 3900);
		}
		session.send(AppSocket.status(112, imei, sequence, 0xC5, place != null ? 4 : 5));
	}
}

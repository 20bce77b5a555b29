/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the watch
 * settings (FunctionSettingActivity and the screens it opens). getdevconf and getdevprofile answer
 * what the watch's settings hold; the setting.php ops keep what they set there, so the next read
 * returns it. The watch's SIM number (getdevphone, setting sp) is Watch.sim. appstorage keeps one
 * JSON document per account (the short numbers), returned as it was stored.
 */
package standin;

import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsRequests implements ServerPart {

	/** Keys of Watch.settings that getdevconf answers, and of them those getdevprofile answers. */
	private static final String[] CONFIG = { "I", "ST", "AT", "PT", "penable", "mvol", "svol", "calter", "malter",
			"Unhide" };
	private static final String[] PROFILE = { "penable", "mvol", "svol", "calter", "malter" };
	/** The account's appstorage document, in Account.data. */
	public static final String STORAGE = "appstorage";

	private static final String TIME = "([01][0-9]|2[0-3]):[0-5][0-9]";
	private static final Pattern ALARM = Pattern.compile("[0-7][0-9a-f] " + TIME);
	private static final Pattern CLASS_TIME = Pattern.compile("[0-7][0-9a-f] " + TIME + "-" + TIME + " " + TIME + "-" + TIME);
	private static final Pattern POWER = Pattern.compile("(" + TIME + " " + TIME + ")|(ff:ff ff:ff)");

	@Override
	public void install(TrackerServer server) {
		server.on("getdevconf", call -> Call.reply("devconf", read(call, CONFIG)));
		server.on("getdevprofile", call -> Call.reply("profile", read(call, PROFILE)));
		server.on("getdevphone", call -> Call.reply("devpn", new JSONObject().put("PN", watch(call).sim)));
		server.on("setting:si", call -> set(call, "si", "I", call.number("int")));
		server.on("setting:sat", call -> set(call, "sat", "AT", schedule(call, ALARM)));
		server.on("setting:sst", call -> set(call, "sst", "ST", schedule(call, CLASS_TIME)));
		server.on("setting:spt", call -> set(call, "spt", "PT", schedule(call, POWER)));
		server.on("setting:pk", call -> set(call, "pk", "PK", onOff(call)));
		server.on("setting:sdf", call -> set(call, "sdf", "Unhide", onOff(call)));
		server.on("setting:spro", SettingsRequests::profile);
		server.on("setting:sp", SettingsRequests::sim);
		server.on("appstorage", SettingsRequests::storage);
	}

	private static Watch watch(Call call) throws Refused {
		return call.server.watch(call.follow().imei);
	}

	/** The watch's slot for this account as IN, then the keys of the settings that are set. */
	private static JSONObject read(Call call, String[] keys) throws Refused, JSONException {
		Follow follow = call.follow();
		JSONObject settings = call.server.watch(follow.imei).settings;
		JSONObject reply = new JSONObject().put("IN", follow.slot);
		for (String key : keys) {
			if (settings.has(key)) {
				reply.put(key, settings.get(key));
			}
		}
		return reply;
	}

	/** The watch of an admin's request; 251 (no permission) for the other members. */
	private static Watch adminWatch(Call call) throws Refused {
		Follow follow = call.follow();
		if (!follow.admin) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PERIMITION);
		}
		return call.server.watch(follow.imei);
	}

	private static JSONObject set(Call call, String op, String key, Object value) throws Refused, JSONException {
		adminWatch(call).settings.put(key, value);
		return Call.reply("done", new JSONObject().put(op, 0));
	}

	/** "sct" when it matches the schedule's format; 253 (parameter error) otherwise. */
	private static String schedule(Call call, Pattern format) throws Refused {
		String value = call.param("sct");
		if (!format.matcher(value).matches()) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		return value;
	}

	private static int onOff(Call call) throws Refused {
		int on = call.number("on");
		if (on != 0 && on != 1) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		return on;
	}

	/** Watch-off alarm, volumes (1-6) and alert styles (0-3), all in one request. */
	private static JSONObject profile(Call call) throws Refused, JSONException {
		Watch watch = adminWatch(call);
		for (String key : PROFILE) {
			watch.settings.put(key, call.number(key));
		}
		return Call.reply("done", new JSONObject().put("spro", 0));
	}

	private static JSONObject sim(Call call) throws Refused, JSONException {
		adminWatch(call).sim = call.param("phn");
		return Call.reply("done", new JSONObject().put("sp", 0));
	}

	/**
	 * m=1 reads the account's document (an error when none is stored yet); m=0 stores "data",
	 * which must be a JSON object, and answers {<account>: 1}.
	 */
	private static JSONObject storage(Call call) throws Refused, JSONException {
		Account account = call.user();
		if (call.param("m").equals("1")) {
			Object stored = account.data.get(STORAGE);
			if (stored == null) {
				throw new Refused(HTTPS_RESPONSE_ERROR.DB_ERROR);
			}
			return new JSONObject((String) stored);
		}
		try {
			new JSONObject(call.param("data"));
		} catch (JSONException e) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		account.data.put(STORAGE, call.param("data"));
		return Call.reply("setappstorage", new JSONObject().put(account.id, 1));
	}
}

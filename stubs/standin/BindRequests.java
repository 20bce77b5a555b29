/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: binding a
 * watch and the child's profile. Subscribe (adminsubscribe) makes the user follow the watch whose
 * IMEI and device password the QR or binding code gave: the first follower is the admin and names
 * the watch; a second follow by the same user is refused (238), and so is a wrong password or an
 * unknown watch (229). The profile (getdevinfo) is read by any follower; its nickname
 * (setting:sn), sex, height and weight (setting:ss) and avatar (setavatar) are set by the admin
 * only (248). An avatar is kept as a file the app downloads by the name the profile gives (AV).
 */
package standin;

import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRequests implements ServerPart {

	/** The phone RoleSetActivity sends when the user gave none. */
	private static final String NO_PHONE = "00000000000";

	@Override
	public void install(TrackerServer server) {
		server.on("adminsubscribe", BindRequests::subscribe);
		server.on("getdevinfo", BindRequests::deviceInfo);
		server.on("setting:sn", BindRequests::setNickname);
		server.on("setting:ss", BindRequests::setProfile);
		server.on("setavatar", BindRequests::setAvatar);
	}

	private static JSONObject subscribe(Call call) throws Refused, JSONException {
		Account account = call.user();
		Watch watch = call.server.watch(call.param("s"));
		if (watch == null || !TrackerServer.md5(watch.devicePassword).equalsIgnoreCase(call.param("p"))) {
			throw new Refused(HTTPS_RESPONSE_ERROR.SEC_ERROR);
		}
		if (call.server.followOf(account.id, watch.imei) != null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.SUBSCRIBED_IN_USERLIST);
		}
		int role = call.number("r");
		if (role < 1 || role > 6) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		boolean admin = call.server.followers(watch.imei).isEmpty();
		Follow follow = call.server.follow(account.id, watch.imei, role, admin);
		if (admin) {
			watch.nickname = Call.nameIn(call.param("nn"));
			if (!call.param("dp").equals(NO_PHONE)) {
				watch.sim = call.param("dp");
			}
		}
		JSONObject subscribed = new JSONObject().put("sn", watch.imei).put("C", follow.slot).put("R", follow.role)
				.put("A", admin ? 1 : 0).put("ph", watch.sim);
		return Call.reply("adminsubscribed", subscribed);
	}

	private static JSONObject deviceInfo(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		Watch watch = call.server.watch(follow.imei);
		JSONObject info = new JSONObject().put("IN", follow.slot).put("N", Call.nameOut(watch.nickname));
		for (String key : new String[] { "SS", "SH", "SW", "SL", "AV" }) {
			if (watch.profile.has(key)) {
				info.put(key, watch.profile.get(key));
			}
		}
		return Call.reply("devinfo", info);
	}

	private static JSONObject setNickname(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		watch.nickname = Call.nameIn(call.param("na"));
		return Call.reply("done", new JSONObject().put("sn", "0"));
	}

	private static JSONObject setProfile(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		watch.profile.put("SS", call.number("sss")).put("SH", call.number("ssh")).put("SW", call.number("ssw"))
				.put("SL", call.number("ssl"));
		return Call.reply("done", new JSONObject().put("ss", 0));
	}

	/**
	 * Keeps the picture under a new name each time (the app caches an avatar by its file name),
	 * and gives that name to the profile.
	 */
	private static JSONObject setAvatar(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(call.param("av"));
		} catch (IllegalArgumentException e) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		if (picture.length == 0) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		Integer count = (Integer) watch.data.get("avatars");
		count = count == null ? 1 : count + 1;
		watch.data.put("avatars", count);
		String name = "avatar_" + watch.imei + "_" + count + ".jpg";
		call.server.files.put("/" + name, picture);
		watch.profile.put("AV", name);
		return Call.reply("avatar", new JSONObject().put("sn", watch.imei));
	}

	/** The watch "s" when the user is its admin; 248 for another follower. */
	private static Watch adminsWatch(Call call) throws Refused {
		Follow follow = call.follow();
		if (!follow.admin) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PERIMITION_ADMIN);
		}
		return call.server.watch(follow.imei);
	}
}

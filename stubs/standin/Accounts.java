/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the account
 * requests. Register (exverifyuserreg), login (exlogin), the token check (getlogdev), the password
 * reset by SMS code (resetuserpwd: reqx asks for a code, reset sets the password with it), logout,
 * and the phonebook (getdevphb) that the login of a user with a watch fetches next. A login with
 * another token than the account's last one ends the socket sessions of the earlier one; that app
 * then checks its token again, getlogdev answers the new one, and it tells its user the account
 * was logged in elsewhere.
 */
package standin;

import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import java.security.SecureRandom;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts implements ServerPart {

	/** How long a reset code is valid (ResetPassActivity counts down 600 s). */
	static final long CODE_VALID_MS = 600 * 1000;

	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void install(TrackerServer server) {
		server.on("exverifyuserreg", Accounts::register);
		server.on("exlogin", Accounts::login);
		server.on("getlogdev", Accounts::logDev);
		server.on("resetuserpwd", Accounts::resetPassword);
		server.on("logout", Accounts::logout);
		server.on("getdevphb", Accounts::phonebook);
	}

	private static JSONObject register(Call call) throws Refused, JSONException {
		String id = call.param("u");
		if (call.server.accounts.containsKey(id)) {
			throw new Refused(HTTPS_RESPONSE_ERROR.USER_EXISTED);
		}
		Account account = new Account(id, call.param("up"));
		account.token = call.param("t");
		account.platform = call.number("p");
		call.server.accounts.put(id, account);
		return Call.reply("list", loginList(call.server, account));
	}

	private static JSONObject login(Call call) throws Refused, JSONException {
		Account account = call.account();
		account.token = call.param("t");
		account.platform = call.number("p");
		call.server.socket.endSessions(account.id, account.token);
		return Call.reply("list", loginList(call.server, account));
	}

	private static JSONObject logDev(Call call) throws Refused, JSONException {
		Account account = call.account();
		JSONObject logDev = new JSONObject().put("P", account.platform).put("T", account.token)
				.put("REF", "127.0.0.1").put("PORT", call.server.socket.port());
		return Call.reply("LogDev", logDev);
	}

	private static JSONObject resetPassword(Call call) throws Refused, JSONException {
		if (call.has("reqx")) {
			Account account = registered(call, call.param("reqx"));
			if (account.resetCode != null && System.currentTimeMillis() - account.resetCodeTime < CODE_VALID_MS) {
				throw new Refused(HTTPS_RESPONSE_ERROR.ADDEXISTUSER_SMS_NOTFINISH);
			}
			account.resetCode = String.format("%06d", RANDOM.nextInt(1000000));
			account.resetCodeTime = System.currentTimeMillis();
			return Call.reply("reqx", 0);
		}
		Account account = registered(call, call.param("reset"));
		if (account.resetCode == null || !account.resetCode.equals(call.param("x"))) {
			throw new Refused(HTTPS_RESPONSE_ERROR.VER_CODE_ERROR);
		}
		if (System.currentTimeMillis() - account.resetCodeTime >= CODE_VALID_MS) {
			throw new Refused(HTTPS_RESPONSE_ERROR.SMS_CODE_TIMEOUT);
		}
		account.password = call.param("np");
		account.resetCode = null;
		return Call.reply("resetnp", 0);
	}

	private static Account registered(Call call, String id) throws Refused {
		Account account = call.server.accounts.get(id);
		if (account == null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.USER_UNREGISTED);
		}
		return account;
	}

	private static JSONObject logout(Call call) throws Refused, JSONException {
		call.user().token = "";
		return Call.reply("logout", 0);
	}

	private static JSONObject phonebook(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		Watch watch = call.server.watch(follow.imei);
		String[] numbers = new String[16], shortNumbers = new String[16], avatars = new String[16], names = new String[16];
		for (int i = 0; i < 16; i++) {
			Watch.Contact contact = watch.phonebook[i];
			numbers[i] = contact.number;
			shortNumbers[i] = contact.shortNumber;
			avatars[i] = contact.avatar;
			names[i] = contact.name.isEmpty() ? "" : Call.nameOut(contact.name);
		}
		int adminRole = 0;
		for (Follow member : call.server.followers(watch.imei)) {
			if (member.admin) {
				adminRole = member.role;
			}
		}
		JSONObject sets = new JSONObject().put("IN", follow.slot).put("PB", String.join(",", numbers))
				.put("PBS", String.join(",", shortNumbers)).put("PBA", String.join(",", avatars))
				.put("PBN", String.join(",", names)).put("AD", adminRole);
		return Call.reply("sets", sets);
	}

	/**
	 * The login's list[0]: for each watch the account follows, in its slot n, D<n> (IMEI), R<n>
	 * (role), A<n> (1 admin), N<n> (nickname), P<n> (SIM number) and IF<n>: the watch's version,
	 * the settings and profile keys the login carries, the avatar URL and the fences.
	 */
	public static JSONObject loginList(TrackerServer server, Account account) throws JSONException {
		JSONObject list = new JSONObject();
		for (Follow follow : server.follows(account.id)) {
			Watch watch = server.watch(follow.imei);
			JSONObject info = new JSONObject().put("VER", watch.version);
			for (String key : new String[] { "NTF", "I", "PK" }) {
				if (watch.settings.has(key)) {
					info.put(key, watch.settings.get(key));
				}
			}
			for (String key : new String[] { "SH", "SW", "SS", "AV" }) {
				if (watch.profile.has(key)) {
					info.put(key, watch.profile.get(key));
				}
			}
			info.put("URL", server.url() + "/");
			for (Iterator<String> keys = watch.fences.keys(); keys.hasNext(); ) {
				String key = keys.next();
				info.put(key, watch.fences.get(key));
			}
			int n = follow.slot;
			list.put("D" + n, watch.imei).put("R" + n, follow.role).put("A" + n, follow.admin ? 1 : 0)
					.put("N" + n, Call.nameOut(watch.nickname)).put("P" + n, watch.sim).put("IF" + n, info);
		}
		return list;
	}
}

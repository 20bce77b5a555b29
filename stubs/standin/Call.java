/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: one HTTP
 * request as a handler sees it: its form parameters, the server, and the checks every request
 * makes (the account and password, the session token, the watch the account follows).
 */
package standin;

import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Call {
	public final TrackerServer server;
	/** The handler's name: the php name, or "setting:<op>". */
	public final String name;
	private final Map<String, String> form;

	Call(TrackerServer server, String name, Map<String, String> form) {
		this.server = server;
		this.name = name;
		this.form = form;
	}

	/** A form parameter, "" when it was not sent. */
	public String param(String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	/** A number parameter; refused with 253 (parameter error) when it is not a number. */
	public int number(String key) throws Refused {
		try {
			return Integer.parseInt(param(key));
		} catch (NumberFormatException e) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
	}

	public boolean has(String key) {
		return form.containsKey(key);
	}

	/** The account "u" with its password "up": 237 when not registered, 239 on a wrong password. */
	public Account account() throws Refused {
		Account account = server.accounts.get(param("u"));
		if (account == null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.USER_UNREGISTED);
		}
		if (!account.password.equalsIgnoreCase(param("up"))) {
			throw new Refused(HTTPS_RESPONSE_ERROR.USER_PWD);
		}
		return account;
	}

	/** account(), sent with the token of its latest login ("tk", or "t"): 236 otherwise. */
	public Account user() throws Refused {
		Account account = account();
		String token = has("tk") ? param("tk") : param("t");
		if (account.token.isEmpty() || !account.token.equalsIgnoreCase(token)) {
			throw new Refused(HTTPS_RESPONSE_ERROR.TOKEN_ERROR);
		}
		return account;
	}

	/** user(), following the watch "s": 250 (unsubscribed) when it does not. */
	public Follow follow() throws Refused {
		Account account = user();
		Follow follow = server.followOf(account.id, param("s"));
		if (follow == null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.UNSUBSCRIBED);
		}
		return follow;
	}

	/** The reply {key:[first]}, the shape most requests answer with. */
	public static JSONObject reply(String key, Object first) throws JSONException {
		return new JSONObject().put(key, new JSONArray().put(first));
	}

	/** A name as the app reads it: Base64 of UTF-16LE (TorneNexTool.getdecodeBase64). */
	public static String nameOut(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(Charset.forName("UTF-16LE")));
	}

	/** A name as the app sends it: Base64 of UTF-16BE (TorneNexTool.getBase64). */
	public static String nameIn(String base64) {
		return new String(Base64.getDecoder().decode(base64), Charset.forName("UTF-16BE"));
	}
}

/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: one watch as
 * the server knows it. What the watch itself reports (positions, call log, friends, chats) is put
 * here by the stand-in's watch-side methods; what the app sets is put here by the request
 * handlers. Settings, profile and fences are JSON objects keyed by the names the app reads and
 * sends, so each screen's handler keeps its own keys; a key never set reads as the app's default,
 * and a new watch holds the "off" values of the settings whose "off" value the app names.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Watch {
	public final String imei;
	/** The decimal password of the watch's QR or binding code. */
	public String devicePassword;
	/** The watch's SIM number. */
	public String sim = "";
	/** The nickname, as text. */
	public String nickname = "";
	/** "<model>-<rest>", the login's IF<n>.VER. */
	public String version = "C1-1.0";
	/** Whether the watch is connected to the server; the socket acks say so. */
	public boolean online = true;
	/** Settings by the app's names: I, ST, AT, PT, PK, NTF, penable, mvol, svol, calter, malter, Unhide... */
	public final JSONObject settings = new JSONObject();
	/** Profile by the app's names: SS, SH, SW, SL, AV. */
	public final JSONObject profile = new JSONObject();
	/** The two fences by the app's names: FNA1, FA1, FN1, FR1, FT1, FIN1, and the same with 2. */
	public final JSONObject fences = new JSONObject();
	/** The 16 phonebook slots; slots 1-6 are the family roles, 7-16 other contacts. */
	public final Contact[] phonebook = new Contact[16];
	/** Watch friends, call log and positions, as the objects the app reads. */
	public final List<JSONObject> friends = new ArrayList<JSONObject>();
	public final List<JSONObject> callLog = new ArrayList<JSONObject>();
	public final List<JSONObject> positions = new ArrayList<JSONObject>();
	/** Chats between the app and the watch. */
	public final List<Chat> chats = new ArrayList<Chat>();
	/** What other requests keep for the watch, under names of their own. */
	public final Map<String, Object> data = new HashMap<String, Object>();

	public Watch(String imei, String devicePassword) {
		this.imei = imei;
		this.devicePassword = devicePassword;
		for (int i = 0; i < phonebook.length; i++) {
			phonebook[i] = new Contact();
		}
		try {
			// class time, the alarm and timed power-off as the app stores them when switched off
			settings.put("ST", "00 00:00-00:00 00:00-00:00").put("AT", "00 00:00").put("PT", "ff:ff ff:ff");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One phonebook slot. */
	public static class Contact {
		public String number = "";
		public String shortNumber = "";
		/** Avatar index as text, "" for the slot's default. */
		public String avatar = "";
		/** Name as text, "" for the slot's default. */
		public String name = "";
	}
}

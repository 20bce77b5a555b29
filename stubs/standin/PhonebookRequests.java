/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the watch's
 * phonebook and its family. The numbers of slots 7-16 (pbsetting), one slot's short number
 * (pbshortsetting), the avatars and names of all slots (pbextsetting), adding, deleting and
 * promoting a family member (adminaddfamily, admindelfamily, adminchange) and unfollowing the
 * watch (adminunsubscribe). Everything is kept in the watch's phonebook, which getdevphb
 * (Accounts) answers. The changes of the phonebook and the family are the admin's.
 */
package standin;

import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonebookRequests implements ServerPart {

	@Override
	public void install(TrackerServer server) {
		server.on("pbsetting", PhonebookRequests::setNumbers);
		server.on("pbshortsetting", PhonebookRequests::setShortNumber);
		server.on("pbextsetting", PhonebookRequests::setAvatarsAndNames);
		server.on("adminaddfamily", PhonebookRequests::addMember);
		server.on("admindelfamily", PhonebookRequests::deleteMember);
		server.on("adminchange", PhonebookRequests::changeAdmin);
		server.on("adminunsubscribe", PhonebookRequests::unsubscribe);
	}

	/** pb: the numbers of slots 7-16, each followed by ",". */
	private static JSONObject setNumbers(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		String[] numbers = call.param("pb").split(",", -1);
		for (int slot = 7; slot <= 16 && slot - 7 < numbers.length; slot++) {
			watch.phonebook[slot - 1].number = numbers[slot - 7];
		}
		return done("pbset", watch);
	}

	/** sr: the slot 1-16, sn: its short number, "000" to clear it. */
	private static JSONObject setShortNumber(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		Watch.Contact contact = watch.phonebook[slot(call, "sr", 16) - 1];
		String shortNumber = call.param("sn");
		contact.shortNumber = shortNumber.equals("000") ? "" : shortNumber;
		return done("pbshortset", watch);
	}

	/** pba: the avatar index of every slot, pbn: the Base64 name of every slot; both comma lists by slot. */
	private static JSONObject setAvatarsAndNames(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		String[] avatars = call.param("pba").split(",", -1);
		String[] names = call.param("pbn").split(",", -1);
		for (int i = 0; i < 16; i++) {
			if (i < avatars.length) {
				watch.phonebook[i].avatar = avatars[i];
			}
			if (i < names.length) {
				watch.phonebook[i].name = names[i].isEmpty() ? "" : Call.nameIn(names[i]);
			}
		}
		return done("pbnaset", watch);
	}

	/** iu: the account to add, ir: its family slot 1-6, which must be free. */
	private static JSONObject addMember(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		String id = call.param("iu");
		int role = slot(call, "ir", 6);
		if (call.server.account(id) == null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.USER_UNREGISTED);
		}
		if (call.server.followOf(id, watch.imei) != null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.SUBSCRIBED_ALREADY);
		}
		if (member(call.server, watch, role) != null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.ADDUSER_ROLE_UNAVAILABLE);
		}
		call.server.follow(id, watch.imei, role, false);
		return Call.reply("adminaddfamily", 0);
	}

	/** du: the member's account, dr: its family slot; the admin can't delete itself. */
	private static JSONObject deleteMember(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		Follow member = member(call.server, watch, slot(call, "dr", 6));
		if (member == null || !member.account.equals(call.param("du"))) {
			throw new Refused(HTTPS_RESPONSE_ERROR.DELUSER_LIST_NOT_FOUND);
		}
		if (member.admin) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PERIMITION);
		}
		leave(call.server, watch, member);
		return Call.reply("admindelfamily", 0);
	}

	/** nr: the family slot of the member who becomes the admin. */
	private static JSONObject changeAdmin(Call call) throws Refused, JSONException {
		Watch watch = adminsWatch(call);
		int role = slot(call, "nr", 6);
		Follow member = member(call.server, watch, role);
		if (member == null) {
			throw new Refused(HTTPS_RESPONSE_ERROR.DELUSER_LIST_NOT_FOUND);
		}
		call.follow().admin = false;
		member.admin = true;
		return Call.reply("adminchanged", new JSONObject().put("sn", watch.imei).put("AD", role));
	}

	/** The account stops following the watch; an admin leaving hands the watch to the next member. */
	private static JSONObject unsubscribe(Call call) throws Refused, JSONException {
		Follow follow = call.follow();
		Watch watch = call.server.watch(follow.imei);
		leave(call.server, watch, follow);
		if (follow.admin && !call.server.followers(watch.imei).isEmpty()) {
			call.server.followers(watch.imei).get(0).admin = true;
		}
		return Call.reply("adminunsubscribed", new JSONObject().put("sn", watch.imei).put("C", follow.slot));
	}

	/** The watch "s" of the caller, who must be its admin (248 otherwise). */
	private static Watch adminsWatch(Call call) throws Refused {
		Follow follow = call.follow();
		if (!follow.admin) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PERIMITION_ADMIN);
		}
		return call.server.watch(follow.imei);
	}

	/** A slot number parameter 1-max (253 otherwise). */
	private static int slot(Call call, String key, int max) throws Refused {
		int slot = call.number(key);
		if (slot < 1 || slot > max) {
			throw new Refused(HTTPS_RESPONSE_ERROR.PARAMETER_ERROR);
		}
		return slot;
	}

	/** Who follows the watch in the family slot role, or null. */
	private static Follow member(TrackerServer server, Watch watch, int role) {
		for (Follow follow : server.followers(watch.imei)) {
			if (follow.role == role) {
				return follow;
			}
		}
		return null;
	}

	/** Ends a follow; its family slot of the phonebook is emptied. */
	private static void leave(TrackerServer server, Watch watch, Follow follow) {
		server.follows.remove(follow);
		Watch.Contact contact = watch.phonebook[follow.role - 1];
		contact.number = "";
		contact.shortNumber = "";
	}

	/** The reply {key:{<imei>:0}} of the phonebook settings. */
	private static JSONObject done(String key, Watch watch) throws JSONException {
		return new JSONObject().put(key, new JSONObject().put(watch.imei, 0));
	}
}

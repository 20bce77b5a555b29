/*
 * Builds form-encoded POST requests for a remote service and turns each JSON reply into one
 * callback result. Each static request method reads the session token and the active user and
 * buddy from shared singletons and checks them. It then fills a RequestParams set and starts a new
 * HttpsComposer whose integer type tags the action. The base class reports back through the
 * success, failure and timeout hooks. The success hook strips outer quotes, parses the JSON,
 * checks the "e" error array, then picks a decoding rule by tag. An instance serves one request
 * and records the state, error code and result only for that reply.
 */
package com.tornenex.tracker.https;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.BuddyRole;
import com.tornenex.tracker.utils.AppUtils;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsComposer extends HttpsAsyncBase {

	/**
	 * Receives the outcome of a request. type echoes the tag given to the constructor. state is 0
	 * for a decoded result, 1 for a transport failure, server error or unusable reply, and 2 for a
	 * timeout. errorcode is 0 on success and timeout, 1 on transport failure, 2 when the reply
	 * could not be parsed or decoded, or otherwise the server's own code read from "e".
	 */
	public interface HttpCallback {
		void response(int type, int state, int errorcode, final Object result);
	}

	/**
	 * Timeout in seconds. The constructor always replaces the default of 15, and start()
	 * multiplies the value by 1000.
	 */
	private int timeout = 15;

	/**
	 * Used to send the request and, on server code 250, to show a toast and send a broadcast. When
	 * it is null, a 250 reply has no visible effect at all.
	 */
	private Context context;

	private String httpsUrl;
	private RequestParams parameters;
	/**
	 * Action tag that picks the response key and decoding rule in onHttpAsyncSuccess, and is
	 * echoed to the callback as its type.
	 */
	private int httpsType;
	private HttpCallback callback;

	/**
	 * Outcome fields written by onHttpAsyncSuccess before the callback runs. Each request gets a
	 * new instance, so they start at 0, 0 and null.
	 */
	private int httpsState;
	private int errorCode;
	private Object object;

	/**
	 * Only stores its arguments; nothing goes out until start() is called. Every static request
	 * method below passes 15 as the timeout.
	 */
	public HttpsComposer(Context context, HttpCallback callback, int httsType,
			String url, RequestParams params, int timeout

	) {
		this.context = context;

		this.callback = callback;
		this.httpsType = httsType;
		this.httpsUrl = url;
		this.parameters = params;
		this.timeout = timeout;
	}

	/**
	 * Hands the stored URL and parameters to the base class's post, with the timeout converted
	 * from seconds to milliseconds, so 15 becomes 15000.
	 */
	public void start() {
		post(context, httpsUrl, parameters, timeout * 1000);
	}

	/***
	 * 将String转化成JSONObject
	 * 
	 * */
	private JSONObject String2JSON(String response) {
		// Returns null both for a null or empty body and for text that is not a JSON object, so
		// the caller has one failure signal for both cases.
		JSONObject json = null;
		if ((response == null) || (response.length() <= 0))
			return json;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 获取Key值对应的返回数组对象
	 */
	private JSONArray GetResponseArrayByKey(JSONObject json, String key) {
		// The first key only has to contain the wanted key, but the exact key is then fetched. If
		// the exact key is absent or its value is not an array, the exception is caught and null
		// comes back. Null also comes back when the iterator's first key is some other name, even
		// if the wanted key appears later. Example: {"done":[{...}]} with key "done" returns that
		// array.
		JSONArray jsonArray = null;
		Iterator<String> iter = json.keys();
		// only the first key of the response is checked
		if (iter.hasNext()) {
			String iterKey = iter.next();
			if (iterKey.contains(key)) {
				try {
					jsonArray = json.getJSONArray(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	/*
	 * 解析出错码
	 */
	private int DecomposeErrorCode(JSONObject response) {
		// Returns 0 when there is no "e" key, when its array is empty, or when it cannot be read
		// as an array of ints, so 0 means "no error" to the caller. Example: {"e":[250]} gives
		// 250; {"e":[]} gives 0.
		if (response != null && response.has("e")) {// 判断是否有该健
			try {
				JSONArray jsonArray = response.getJSONArray("e");
				if (jsonArray != null && jsonArray.length() > 0) {
					int errorCode = jsonArray.getInt(0);
					TrackerLog.println(TrackerLog.getFileLineMethod(),
							"errorCode = " + errorCode);
					return errorCode;
				}
				TrackerLog.println(TrackerLog.getFileLineMethod(),
						"has no error code");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return 0;
	}

	/*
	 * 获取JSONObject
	 */
	private JSONObject GetJsonObjectFromArray(JSONArray jsonArray, int index) {
		// This getter and the ones below wrap org.json lookups and return null instead of
		// throwing. For example, asking for index 0 of an empty array returns null, which is how
		// an empty list ends up as a failed reply upstream.
		JSONObject json = null;
		try {
			json = jsonArray.getJSONObject(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 获取JSONArray
	 */
	private JSONArray GetJsonArrayFromArray(JSONArray jsonArray, int index) {
		// Same null-on-failure rule, for a nested array at the given index.
		JSONArray json = null;
		try {
			json = jsonArray.getJSONArray(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 获取String
	 */
	private String GetStringFromArray(JSONArray jsonArray, int index) {
		// Same null-on-failure rule, for a string at the given index.
		String string = null;
		try {
			string = jsonArray.getString(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/*
	 * 获取JSONObject
	 */
	private JSONObject GetJsonObjectFromJson(JSONObject json, String key) {
		// Returns null when the key is absent or its value is not a JSON object.
		JSONObject resultJson = null;
		try {
			resultJson = json.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;

	}

	/*
	 * 解析返回值
	 */
	private Object DecomposeResultByJSON(int type, String key, JSONObject json) {
		// Four decoding shapes, chosen by type. The first group unwraps the first object of the
		// array under key. The second returns that array whole. The third returns the object
		// stored directly under key. Type 5 reads a string through AppUtils. Any other type yields
		// null. Example: type 7 with {"LogDev":[{"a":1}]} returns {"a":1}, while type 2 with
		// {"logout":[...]} returns the whole array.
		Object resultObject = null;

		switch (type) {
		case 0:
		case 1:
		case 7:
		case 8:
		case 9:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 33:
		case 34:
		case 38:
		case 41:
		case 43:
		case 45:
		case 46:
		case 47:
		case 48:
		case 51:
		case 52: {
			// An empty array also gives null here, because index 0 then throws inside
			// GetJsonObjectFromArray and the exception is caught.
			JSONArray arrayResult = GetResponseArrayByKey(json, key);
			if (arrayResult != null) {
				resultObject = GetJsonObjectFromArray(arrayResult, 0);
			}

		}
			break;
		case 2:
		case 4:
		case 6:
		case 10:
		case 11:
		case 14:
		case 20:
		case 31:
		case 39: {
			resultObject = GetResponseArrayByKey(json, key);
		}
			break;
		case 3:
		case 19:
		case 37:
		case 40:
		case 42:
		case 44:
		case 49:
		case 54: {
			resultObject = GetJsonObjectFromJson(json, key);
		}
			break;
		case 5:
			// Only type 5 takes this path. The callback receives whatever
			// AppUtils.getStringFromJson returns, and a null return is treated as a failed reply.
			resultObject = AppUtils.getStringFromJson(json, key);
			break;
		default:
			break;
		}

		return resultObject;
	}

	@Override
	public void onHttpAsyncFailure(String response) {
		// Transport-level failure: the body and URL are only logged, and the callback always gets
		// state 1, error code 1 and no result.
		TrackerLog.e(TrackerLog.getFileLineMethod(), "response=" + response
				+ ",httpsUrl:" + httpsUrl);
		callback.response(httpsType, 1, 1, null);
	}

	@Override
	public void onHttpAsyncSuccess(String response) {
		// For a reply wrapped in double quotes, only the two outer characters are removed before
		// parsing, so "\"{...}\"" is parsed as {...}. Nothing inside the text is changed.
		if (response.startsWith("\"") && response.endsWith("\"")) {
			response = response
					.subSequence(1, response.length() - 1)
					.toString();
		}
		JSONObject responseJson = String2JSON(response);
		TrackerLog.e(TrackerLog.getFileLineMethod(), "response=" + response
				+ ",httpsUrl:" + httpsUrl);
		// An empty or unparsable body is reported as state 1 with error code 2, and no result.
		if (responseJson == null) {
			TrackerLog.e(TrackerLog.getFileLineMethod(), "json is null!!!!!");
			httpsState = 1;
			errorCode = 2;
		} else {
			TrackerLog.println(TrackerLog.getFileLineMethod(),
					"json is not null!!!!!");
			// This local shadows the errorCode field. The field is set only in the non-zero branch
			// below, and it is the field that the code-250 check after the switch reads.
			int errorCode = DecomposeErrorCode(responseJson);
			if (errorCode != 0) {
				httpsState = 1;
				this.errorCode = errorCode;
			} else {
				TrackerLog.println(TrackerLog.getFileLineMethod(),
						"json is not error code style!!!!!");
				Object result = null;
				JSONArray resultArray = null;
				// Maps the action tag to a response key and a decoding rule. Tags 15, 39, 50 and
				// 53 hand back the whole reply object. Tags 33, 37, 38 and 51 hand back element 0
				// of the array under their key, whatever its JSON type. Every other listed tag
				// goes through DecomposeResultByJSON.
				switch (httpsType) {
				case 0:
					result = DecomposeResultByJSON(httpsType, "list",
							responseJson);
					break;
				case 1:
					result = DecomposeResultByJSON(httpsType, "list",
							responseJson);
					break;
				case 2:
					result = DecomposeResultByJSON(httpsType, "logout",
							responseJson);
					break;
				case 3:
					result = DecomposeResultByJSON(httpsType, "unread",
							responseJson);
					break;
				case 4:
					result = DecomposeResultByJSON(httpsType, "offline",
							responseJson);
					break;
				case 5:
					result = DecomposeResultByJSON(httpsType, "discover",
							responseJson);
					break;
				case 6:
					result = DecomposeResultByJSON(httpsType, "setnp",
							responseJson);
					break;
				case 7:
					result = DecomposeResultByJSON(httpsType, "LogDev",
							responseJson);
					break;
				case 8:
					result = DecomposeResultByJSON(httpsType,
							"adminsubscribed", responseJson);
					break;
				case 9:
					result = DecomposeResultByJSON(httpsType,
							"adminunsubscribed", responseJson);
					break;
				case 10:
					result = DecomposeResultByJSON(httpsType,
							"adminaddfamily", responseJson);
					break;
				case 11:
					result = DecomposeResultByJSON(httpsType,
							"admindelfamily", responseJson);
					break;
				case 12:
					result = DecomposeResultByJSON(httpsType,
							"adminchanged", responseJson);
					break;
				case 13:
					result = DecomposeResultByJSON(httpsType, "p",
							responseJson);
					break;
				case 14:
					result = DecomposeResultByJSON(httpsType, "dlist",
							responseJson);
					break;
				case 15:
				case 39:
					// Whole-object results are never null here, because responseJson is non-null
					// on this branch. These tags therefore succeed whenever "e" is absent or zero.
					result = responseJson;
					break;
				case 16:
					result = DecomposeResultByJSON(httpsType, "devinfo",
							responseJson);
					break;
				case 17:
					result = DecomposeResultByJSON(httpsType, "slist",
							responseJson);
					break;
				case 18:
					result = DecomposeResultByJSON(httpsType, "sets",
							responseJson);
					break;
				case 19:
					result = DecomposeResultByJSON(httpsType, "pbset",
							responseJson);
					break;
				case 20:
					result = DecomposeResultByJSON(httpsType, "fence",
							responseJson);
					break;
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 27:
				case 43:
				case 47:
				case 52:
					result = DecomposeResultByJSON(httpsType, "done",
							responseJson);
					break;
				case 26:
					result = DecomposeResultByJSON(httpsType, "avatar",
							responseJson);
					break;
				case 28:
					result = DecomposeResultByJSON(httpsType, "done",
							responseJson);
					break;
				case 31:
					result = DecomposeResultByJSON(httpsType, "mwp",
							responseJson);
					break;
				case 33:
					// Element 0 may be any JSON value, not only an object. An absent or empty
					// array leaves result null, and the reply is then reported as error 2.
					resultArray = GetResponseArrayByKey(responseJson,
							"devconf");
					try {
						if (resultArray != null && resultArray.length() > 0) {
							result = resultArray.get(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 34:
					result = DecomposeResultByJSON(httpsType, "efence",
							responseJson);
					break;
				case 37:
					// Same element-0 rule as for "devconf", applied to the "reqx" array.
					resultArray = GetResponseArrayByKey(responseJson, "reqx");
					try {
						if (resultArray != null && resultArray.length() > 0) {
							result = resultArray.get(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 38:
					resultArray = GetResponseArrayByKey(responseJson,
							"resetnp");
					try {
						if (resultArray != null && resultArray.length() > 0) {
							result = resultArray.get(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 40:
					result = DecomposeResultByJSON(httpsType, "pbshortset",
							responseJson);
					break;
				case 41:
					result = DecomposeResultByJSON(httpsType, "devfriends",
							responseJson);
					break;
				case 42:
					result = DecomposeResultByJSON(httpsType, "setdevfri",
							responseJson);
					break;
				case 44:
					result = DecomposeResultByJSON(httpsType, "pbnaset",
							responseJson);
					break;
				case 45:
					result = DecomposeResultByJSON(httpsType, "devpn",
							responseJson);
					break;
				case 46:
					result = DecomposeResultByJSON(httpsType, "done",
							responseJson);
					break;
				case 48:
					result = DecomposeResultByJSON(httpsType, "profile",
							responseJson);
					break;
				case 49:
					result = DecomposeResultByJSON(httpsType, "calllog",
							responseJson);
					break;
				case 50:
					// Logs the whole reply before passing it on unchanged.
					TrackerLog.println(TrackerLog.getFileLineMethod(),
							"json:" + responseJson.toString());
					result = responseJson;
					break;
				case 51:
					resultArray = GetResponseArrayByKey(responseJson,
							"setappstorage");
					try {
						if (resultArray != null && resultArray.length() > 0) {
							result = resultArray.get(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 53:
					result = responseJson;
					break;
				case 54:
					result = DecomposeResultByJSON(httpsType, "pbop",
							responseJson);
					break;
				// An unknown tag leaves result null, so it is reported as state 1 with error 2.
				default:
					break;
				}

				// A missing key, an empty array and a wrongly shaped value all end up here and are
				// reported alike as state 1 with error 2. Only a non-null result sets state 0 and
				// is stored for the callback.
				if (result == null) {
					TrackerLog.e(TrackerLog.getFileLineMethod(),
							"result object is null!!!!!");
					httpsState = 1;
					this.errorCode = 2;
				} else {
					TrackerLog.println(TrackerLog.getFileLineMethod(),
							"result object is not null!!!!!");
					httpsState = 0;
					object = result;
				}
			}
		}

		// 250: the user was removed from the active device by its admin
		if (errorCode == 250) {
			// Code 250 skips the callback entirely. With a context, the user sees a toast naming
			// the active buddy's IMEI and a "tokenerrorleft" broadcast is sent. With a null
			// context, nothing is reported to anyone.
			if (context != null) {
				TrackerLog.e(TrackerLog.getFileLineMethod(),
						GetActivedUserID() + " 被管理员删除！！！");
				Toast.makeText(context,
						GetActivedBuddyIMEI() + "被管理员取消关注，请重新关注！",
						Toast.LENGTH_SHORT).show();
				// The intent carries only the action string, with no extras.
				context.sendBroadcast(new Intent("tokenerrorleft"));
			}
		} else {
			// Every other outcome, including server errors and decode failures, reaches the
			// callback with the fields set above.
			callback.response(httpsType, httpsState, errorCode, object);
		}
	}

	@Override
	public void onHttpAsyncTimeout() {
		// Timeout: state 2, error code 0, no result.
		callback.response(httpsType, 2, 0, null);
	}

	/**
	 * Reads the shared token from the UserConnectList singleton on each call, so a request uses
	 * whatever token is current when it is built.
	 */
	private static String GetToken() {
		String token = UserConnectList.getInstance().token;

		return token;
	}

	/**
	 * Active user ID from the same singleton. It is sent as "u" by the methods that act on the
	 * current session, and logged on code 250.
	 */
	private static String GetActivedUserID() {
		String userID = UserConnectList.getInstance().activeUserID;

		return userID;
	}

	/**
	 * Returns an empty string rather than null when no user is active. "up" is then sent empty,
	 * because the checks look only at the user ID, token and IMEI.
	 */
	public static String GetActivedUserPassword() {
		String password = "";
		UserConnect user = UserConnectList.getInstance().activedUser;
		if (user != null) {
			password = user.getPassword();
		}
		return password;
	}

	/**
	 * Returns an empty string when no buddy is active, and IsValidIMEI then decides whether a
	 * request that needs it is sent.
	 */
	private static String GetActivedBuddyIMEI() {
		String imei = "";
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			imei = buddy.imei;
		}

		return imei;
	}

	/**
	 * Index and role index both default to 0 when no buddy is active. They are sent as "c" and "r"
	 * without further checks.
	 */
	private static int GetActivedBuddyIndex() {
		int index = 0;
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			index = buddy.index;
		}

		return index;
	}

	private static int GetActivedBuddyRoleIndex() {
		int roleIndex = 0;
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			roleIndex = buddy.roleIndex;
		}

		return roleIndex;
	}

	/**
	 * Null is rejected and logged here; any other string is judged by AppUtils.isValidToken. The
	 * user ID and IMEI checks below follow the same pattern with their own AppUtils test.
	 */
	private static boolean IsValidToken(String token) {
		boolean isValid = false;
		if (token != null) {
			isValid = AppUtils.isValidToken(token);
		} else {
			TrackerLog.e(TrackerLog.getFileLineMethod(), "Token is error : "
					+ token);
		}

		return isValid;
	}

	private static boolean IsValidUserID(String userID) {
		boolean isValid = false;
		if (userID != null) {
			isValid = AppUtils.isValidUserID(userID);
		} else {
			TrackerLog.e(TrackerLog.getFileLineMethod(),
					"User id is error : " + userID);
		}

		return isValid;
	}

	private static boolean IsValidIMEI(String imei) {
		boolean isValid = false;
		if (imei != null) {
			isValid = AppUtils.isIMEI(imei);
		} else {
			TrackerLog.e(TrackerLog.getFileLineMethod(),
					"IMEI is error : " + imei);
		}
		return isValid;
	}

	// parameters are currently sent unchanged
	private static String Encrypt(String content) {
		// Most request methods pass every value through this wrapper, so a change here changes the
		// wire format of nearly all requests at once. getIdentify and setIdentify put their values
		// in directly.
		String result = content;

		return result;
	}

	public static void GetLogDev(Context context, HttpCallback callback,
			String userID, String userPsw) {
		// Only the user ID is checked, and no token is read or sent. As in every request method
		// here, a failed check means no request is made and the callback is never called. Tag 7;
		// success yields the first object of the "LogDev" array.
		if (IsValidUserID(userID)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));

			new HttpsComposer(context, callback, 7,
					"https://app.watchservice.example/php/appif/getlogdev.php",
					params, 15).start();
		}
	}

	public static void Register(Context context, HttpCallback callback,
			String registerAccount, String registerPassword) {
		// Sends the token as "t" along with the literal "60" as "p", where most methods send the
		// token as "tk". Tag 0; the result is the first object of the "list" array.
		String token = GetToken();
		if (IsValidUserID(registerAccount) && IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(registerAccount));
			params.put("up", Encrypt(registerPassword));
			params.put("t", Encrypt(token));
			params.put("p", Encrypt(String.valueOf(60)));

			new HttpsComposer(context, callback, 0,
					"https://app.watchservice.example/php/appif/exverifyuserreg.php",
					params, 15).start();
		}
	}

	public static void Login(Context context, HttpCallback callback,
			String loginAccount, String loginPassword) {
		// Same four parameters as Register, sent to a different endpoint. Tag 1 also decodes the
		// first object of "list".
		String token = GetToken();
		if (IsValidUserID(loginAccount) && IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(loginAccount));
			params.put("up", Encrypt(loginPassword));
			params.put("t", Encrypt(token));
			params.put("p", Encrypt(String.valueOf(60)));

			new HttpsComposer(context, callback, 1,
					"https://app.watchservice.example/php/appif/exlogin.php",
					params, 15).start();
		}
	}

	public static void getIdentify(Context context, HttpCallback callback,
			String phoneNum) {
		String token = GetToken();
		// Requires a valid token but sends neither it nor anything through Encrypt, only the phone
		// number as "reqx". Tag 37 returns element 0 of the "reqx" array.
		if (IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("reqx", phoneNum);
			new HttpsComposer(context, callback, 37,
					"https://app.watchservice.example/php/appif/resetuserpwd.php",
					params, 15).start();
		}
	}

	public static void setIdentify(Context context, HttpCallback callback,
			String identify, String phoneNum, String password) {
		String token = GetToken();
		// Uses the same endpoint as getIdentify, distinguished by the "reset" key. The code,
		// number and new password go in unwrapped. Tag 38 returns element 0 of the "resetnp"
		// array.
		if (IsValidToken(token)) {
			TrackerLog.e("TAG", "setIdentify");
			RequestParams params = new RequestParams();
			params.put("reset", phoneNum);
			params.put("x", identify);
			params.put("np", password);
			
			new HttpsComposer(context, callback, 38,
					"https://app.watchservice.example/php/appif/resetuserpwd.php",
					params, 15).start();
		}
	}

	public static void Logout(String activeUserID, String activedUserPassword,
			Context context, HttpCallback callback) {
		// Takes the user ID and password as arguments rather than reading the active user, and
		// sends the same four parameters as Login. Tag 2 returns the whole "logout" array.
		String token = GetToken();
		if (IsValidUserID(activeUserID) && IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(activeUserID));
			params.put("up", Encrypt(activedUserPassword));
			params.put("t", Encrypt(token));
			params.put("p", Encrypt(String.valueOf(60)));

			new HttpsComposer(context, callback, 2,
					"https://app.watchservice.example/php/appif/logout.php",
					params, 15).start();
		}
	}

	public static void SetLoginPassword(Context context,
			HttpCallback callback, String number, String psw, String newPassword) {
		String token = GetToken();
		// Sends the current and new password with the token as "tk". Tag 6 returns the whole
		// "setnp" array.
		if (IsValidUserID(number) && IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(number));
			params.put("up", Encrypt(psw));
			params.put("np", Encrypt(newPassword));
			params.put("tk", Encrypt(token));
			new HttpsComposer(context, callback, 6,
					"https://app.watchservice.example/php/appif/setuserpwd.php",
					params, 15).start();
		}
	}

	public static void SetBuddyPhone(Context context, HttpCallback callback,
			String phone) {
		String number = GetActivedUserID();
		String password = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();
		// Reads the active user and buddy but checks only the user ID and token, not the IMEI.
		// Operation "sp" on the shared setting endpoint, tag 46, returns the first object of
		// "done".
		if (IsValidUserID(number) && IsValidToken(token)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(password));
			parameters.put("s", Encrypt(imei));
			parameters.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			parameters.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			parameters.put("op", Encrypt("sp"));
			parameters.put("phn", Encrypt(phone));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 46,
					"https://app.watchservice.example/php/appif/setting.php",
					parameters, 15).start();
		}
	}

	public static void SetShortNumber(Context context, HttpCallback callback,
			String data) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "data：" + data);
		String number = GetActivedUserID();
		String password = GetActivedUserPassword();
		String token = GetToken();
		// Stores data with mode "0" on the storage endpoint, which GetShortNumber reads with mode
		// "1". Tag 51 returns element 0 of the "setappstorage" array.
		if (IsValidUserID(number) && IsValidToken(token)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(password));
			parameters.put("tk", Encrypt(token));
			parameters.put("m", Encrypt("0"));
			parameters.put("data", Encrypt(data));
			TrackerLog.println(TrackerLog.getFileLineMethod(), "parmas: m=0, data=" + data);
			new HttpsComposer(
					context,
					callback,
					51,
					"https://app.watchservice.example/php/appif/appstorage.php",
					parameters,
					15).start();
		}
	}

	public static void Subscribe(Context context, HttpCallback callback,
			String number, String psw, String imei, int index, int roleIndex,
			String adminPasscode, String buddyNickname, String newPassword,
			String phoneNumber) {
		String token = GetToken();
		// All device details come from the arguments, so no active buddy is needed; only the user
		// ID and token are checked. Tag 8 returns the first object of "adminsubscribed".
		if (IsValidUserID(number) && IsValidToken(token)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(psw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(roleIndex)));
			parameters.put("p", Encrypt(adminPasscode));
			parameters.put("nn", Encrypt(buddyNickname));
			parameters.put("np", Encrypt(newPassword));
			parameters.put("pl", Encrypt(String.valueOf(60)));
			parameters.put("tk", Encrypt(token));
			parameters.put("dp", Encrypt(phoneNumber));

			new HttpsComposer(context, callback, 8,
					"https://app.watchservice.example/php/appif/adminsubscribe.php",
					parameters, 15).start();
		}
	}

	public static void GetPushMessages(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();

		// Tag 3 returns the object stored directly under "unread", not an array element.
		if (IsValidUserID(userID) && IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 3,
					"https://app.watchservice.example/php/appif/unreadmsgs.php",
					params, 15).start();
		}
	}

	public static void GetOfflineMessages(Context context,
			HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();

		// Tag 4 returns the whole "offline" array.
		if (IsValidUserID(userID) && IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 4,
					"https://app.watchservice.example/php/appif/lastoffline.php",
					params, 15).start();
		}
	}

	public static void GetDiscoverMessages(Context context,
			HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();

		// Tag 5 is the only action decoded as a string, through AppUtils.
		if (IsValidUserID(userID) && IsValidToken(token)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 5,
					"https://app.watchservice.example/php/appif/discover.php",
					params, 15).start();
		}
	}

	public static void GetLastPosition(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Here and below, methods that read the active buddy also require its IMEI to pass
		// IsValidIMEI, and fill "s", "c" and "r" from it. Tag 13 needs the exact key "p" to hold
		// an array; the first key merely containing "p" is not enough.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 13,
					"https://app.watchservice.example/php/appif/lastpos.php",
					params, 15).start();
		}
	}

	public static void GetFamilyMembers(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Tag 17 returns the first object of the "slist" array.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 17,
					"https://app.watchservice.example/php/appif/getsublist.php",
					params, 15).start();
		}
	}

	public static void Unsubscribe(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();
		// Sends "p" with an empty value. Tag 9 returns the first object of "adminunsubscribed".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("p", Encrypt(""));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 9,
					"https://app.watchservice.example/php/appif/adminunsubscribe.php",
					params, 15).start();
		}

	}

	public static void ExchangeFamilyMember(Context context,
			HttpCallback callback, String psw, int newRoleIndex) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// psw goes out as "p" and the new role index as "nr". Tag 12 returns the first object of
		// "adminchanged".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("p", Encrypt(psw));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("nr", Encrypt(String.valueOf(newRoleIndex)));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 12,
					"https://app.watchservice.example/php/appif/adminchange.php",
					params, 15).start();
		}
	}

	public static void AddFamilyMember(Context context, HttpCallback callback,
			String psw, int index, String adduserID) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// The added member's ID goes out as "iu" and its index as "ir". Tag 10 returns the whole
		// "adminaddfamily" array.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("p", Encrypt(psw));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("iu", Encrypt(adduserID));
			params.put("ir", Encrypt(String.valueOf(index)));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 10,
					"https://app.watchservice.example/php/appif/adminaddfamily.php",
					params, 15).start();
		}
	}

	public static void DeleteFamilyMember(Context context,
			HttpCallback callback, String psw, int index, String deleteUserID) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Mirrors AddFamilyMember with "du" and "dr". Tag 11 returns the whole "admindelfamily"
		// array.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("p", Encrypt(psw));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));

			params.put("du", Encrypt(deleteUserID));
			params.put("dr", Encrypt(String.valueOf(index)));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 11,
					"https://app.watchservice.example/php/appif/admindelfamily.php",
					params, 15).start();
		}
	}

	public static void GetWayPointTimelist(String number, String userPsw,
			String imei, int index, BuddyRole role, Context context,
			HttpCallback callback) {
		String token = GetToken();
		// Buddy details come from the arguments, and role is dereferenced without a null check, so
		// callers must pass one. "d" fixed at "1" sets this apart from GetWayPoints on the same
		// endpoint. Tag 14 returns the whole "dlist" array.
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("d", Encrypt(String.valueOf(1)));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 14,
					"https://app.watchservice.example/php/appif/waypoints.php",
					parameters, 15).start();
		}
	}

	public static void GetWayPoints(String number, String userPsw, String imei,
			int index, BuddyRole role, int timeIndex, Context context,
			HttpCallback callback) {
		String token = GetToken();
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("tk", Encrypt(token));

			// "i" is added only for timeIndex >= 0: -1 leaves it out, while 3 sends "3". Tag 15
			// hands back the whole reply, and role must be non-null.
			if (timeIndex >= 0) {
				parameters.put("i", Encrypt(String.valueOf(timeIndex)));
			}

			new HttpsComposer(context, callback, 15,
					"https://app.watchservice.example/php/appif/waypoints.php",
					parameters, 15).start();
		}
	}

	public static void GetMotionData(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Tag 39 hands back the whole reply object.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 39,
					"https://app.watchservice.example/php/appif/exmotionslim.php",
					params, 15).start();
		}
	}

	public static void GetMotions(Context context, HttpCallback callback,
			int dbRowIndex) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));

			// Same optional-index rule: a negative dbRowIndex omits "i". Tag 31 returns the whole
			// "mwp" array.
			if (dbRowIndex >= 0) {
				params.put("i", Encrypt(String.valueOf(dbRowIndex)));
			}

			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 31,
					"https://app.watchservice.example/php/appif/exmotion.php",
					params, 15).start();
		}
	}

	public static void GetBuddyPhone(Context context, HttpCallback callback,
			String number, String psw, String imei, int index, BuddyRole role) {
		String token = GetToken();
		// A null imei falls back to the active buddy's, while index and role still come from the
		// arguments, and role must be non-null. Tag 45 returns the first object of "devpn".
		if (imei == null) {
			imei = GetActivedBuddyIMEI();
		}

		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(psw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 45,
					"https://app.watchservice.example/php/appif/getdevphone.php",
					parameters, 15).start();
		}
	}

	public static void GetShortNumber(Context context,
			HttpCallback callback, String userID, String password) {
		String token = GetToken();
		// Takes the user ID and password as arguments. Mode "1" reads what SetShortNumber stores,
		// and tag 50 logs and returns the whole reply.
		if (IsValidUserID(userID) && IsValidToken(token)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(userID));
			parameters.put("up", Encrypt(password));
			parameters.put("tk", Encrypt(token));
			parameters.put("m", Encrypt("1"));
			new HttpsComposer(
					context,
					callback,
					50,
					"https://app.watchservice.example/php/appif/appstorage.php",
					parameters,
					15).start();
		}
	}

	public static void GetVolumeSetting(Context context,
			HttpCallback callback) {
		String userID = GetActivedUserID();

		String password = GetActivedUserPassword();
		String imei = GetActivedBuddyIMEI();
		String token = GetToken();

		// Tag 48 returns the first object of the "profile" array.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(userID));
			parameters.put("up", Encrypt(password));
			parameters.put("s", Encrypt(imei));
			parameters.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			parameters.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(
					context,
					callback,
					48,
					"https://app.watchservice.example/php/appif/getdevprofile.php",
					parameters,
					15).start();
		}
	}

	public static void GetCallRecords(Context context,
			HttpCallback callback) {
		String userID = GetActivedUserID();
		String password = GetActivedUserPassword();
		String imei = GetActivedBuddyIMEI();
		String token = GetToken();
		// Tag 49 returns the object stored directly under "calllog".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(userID));
			parameters.put("up", Encrypt(password));
			parameters.put("s", Encrypt(imei));
			parameters.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			parameters.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			parameters.put("tk", Encrypt(token));
			new HttpsComposer(context, callback, 49,
					"https://app.watchservice.example/php/appif/getcalllog.php",
					parameters, 15).start();
		}
	}

	public static void SetBuddyNickname(Context context, HttpCallback callback,
			String number, String userPsw, String imei, int index,
			BuddyRole role, String newNickname) {
		String token = GetToken();
		// Operation "sn" sends the new name as "na"; role must be non-null. Tag 27 returns the
		// first object of "done".
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("op", Encrypt("sn"));
			parameters.put("na", Encrypt(newNickname));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 27,
					"https://app.watchservice.example/php/appif/setting.php",
					parameters, 15).start();
		}
	}

	public static void SetAvatarAndNickname(Context context,
			HttpCallback callback, String number, String userPsw, String imei,
			int index, BuddyRole role, String avatarStr, String nickNameStr) {

		String token = GetToken();
		// A null role here skips the request rather than being dereferenced. Avatar and name go
		// out as "pba" and "pbn". Tag 44 returns the object under "pbnaset".
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)
				&& role != null) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("pba", Encrypt(avatarStr));
			parameters.put("pbn", Encrypt(nickNameStr));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 44,
					"https://app.watchservice.example/php/appif/pbextsetting.php",
					parameters, 15).start();
		}
	}

	public static void SetBuddyAvatar(Context context, HttpCallback callback,
			String number, String userPsw, String imei, int index,
			BuddyRole role, String avatar) {

		String token = GetToken();
		// A null role skips the request. Tag 26 returns the first object of "avatar".
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)
				&& role != null) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("av", Encrypt(avatar));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 26,
					"https://app.watchservice.example/php/appif/setavatar.php",
					parameters, 15).start();
		}
	}

	public static void SetBuddyInfo(Context context, HttpCallback callback,
			String number, String userPsw, String sn, int index,
			BuddyRole role, int height, int weight, int sex, int stepLength,
			Buddy buddy) {
		String token = GetToken();
		// A null sn falls back to the active buddy's IMEI, but index and role come from the
		// arguments. Operation "ss" sends step length, height, weight and sex. Tag 28 returns the
		// first object of "done".
		if (sn == null) {
			sn = GetActivedBuddyIMEI();
		}
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(sn)
				&& role != null) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(sn));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("op", Encrypt("ss"));
			parameters.put("ssl", Encrypt(String.valueOf(stepLength)));
			parameters.put("ssh", Encrypt(String.valueOf(height)));
			parameters.put("ssw", Encrypt(String.valueOf(weight)));
			parameters.put("sss", Encrypt(String.valueOf(sex)));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 28,
					"https://app.watchservice.example/php/appif/setting.php",
					parameters, 15).start();
		}
	}

	public static void GetBuddyInfo(Context context, HttpCallback callback,
			String number, String userPsw, String imei, int index,
			BuddyRole role) {
		String token = GetToken();
		// A null imei falls back to the active buddy's, and a null role skips the request. Tag 16
		// returns the first object of "devinfo".
		if (imei == null) {
			imei = GetActivedBuddyIMEI();
		}
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)
				&& role != null) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 16,
					"https://app.watchservice.example/php/appif/getdevinfo.php",
					parameters, 15).start();
		}
	}

	public static void GetDeviceConfig(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Tag 33 returns element 0 of "devconf", whatever its JSON type.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 33,
					"https://app.watchservice.example/php/appif/getdevconf.php",
					params, 15).start();
		}
	}

	public static void SetLocateInterval(Context context,
			HttpCallback callback, int interval) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Operation "si" sends the interval as "int". Tag 22 returns the first object of "done".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("op", Encrypt("si"));
			params.put("int", Encrypt(String.valueOf(interval)));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 22,
					"https://app.watchservice.example/php/appif/setting.php",
					params, 15).start();
		}
	}

	public static void SetAlarmClock(Context context, HttpCallback callback,
			String alarmClock) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Operation "sat" sends the alarm string as "sct". SetForbidToUserInClass and
		// SetPowerSwitch reuse "sct" under "sst" and "spt". Tag 24.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("op", Encrypt("sat"));
			params.put("sct", Encrypt(alarmClock));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 24,
					"https://app.watchservice.example/php/appif/setting.php",
					params, 15).start();
		}
	}

	public static void SetForbidToUserInClass(Context context,
			HttpCallback callback, String classForbidToUse) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Operation "sst" with the schedule string in "sct", tag 23, returning the first object of
		// "done".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("op", Encrypt("sst"));
			params.put("sct", Encrypt(classForbidToUse));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 23,
					"https://app.watchservice.example/php/appif/setting.php",
					params, 15).start();
		}
	}

	public static void SetForbidShutdown(Context context,
			HttpCallback callback, int index) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Operation "pk" sends index as "on", the same key SetShieldFriendship uses. Tag 43.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(userID));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			parameters.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			parameters.put("op", Encrypt("pk"));
			parameters.put("on", Encrypt(String.valueOf(index)));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 43,
					"https://app.watchservice.example/php/appif/setting.php",
					parameters, 15).start();
		}
	}

	public static void SetVolumeAndWatchOff(Context context,
			HttpCallback callback, int watchOff, int pMvol, int pSvol,
			int pCailter, int pMaltex) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Operation "spro" sends the five values unchanged and logs them before sending. Tag 47
		// returns the first object of "done".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(userID));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			parameters.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			parameters.put("op", Encrypt("spro"));
			parameters.put("penable", Encrypt(String.valueOf(watchOff)));
			parameters.put("mvol", Encrypt(String.valueOf(pMvol)));
			parameters.put("svol", Encrypt(String.valueOf(pSvol)));
			parameters.put("calter", Encrypt(String.valueOf(pCailter)));
			parameters.put("malter", Encrypt(String.valueOf(pMaltex)));
			parameters.put("tk", Encrypt(token));

			TrackerLog.println(TrackerLog.getFileLineMethod(), "parameters="
					+ "penable=" + watchOff + ",mvol=" + pMvol + ",svol="
					+ pSvol + ",calter=" + pCailter + ",malter=" + pMaltex);

			new HttpsComposer(context, callback, 47,
					"https://app.watchservice.example/php/appif/setting.php",
					parameters, 15).start();
		}
	}

	public static void SetShieldFriendship(Context context,
			HttpCallback callback, int index) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Operation "sdf" with index as "on". Tag 52 returns the first object of "done".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(userID));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			parameters.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			parameters.put("op", Encrypt("sdf"));
			parameters.put("on", Encrypt(String.valueOf(index)));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 52,
					"https://app.watchservice.example/php/appif/setting.php",
					parameters, 15).start();
		}
	}

	public static void SetPowerSwitch(Context context, HttpCallback callback,
			String powerOnOff) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Operation "spt" with the on/off string in "sct". Tag 25.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("op", Encrypt("spt"));
			params.put("sct", Encrypt(powerOnOff));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 25,
					"https://app.watchservice.example/php/appif/setting.php",
					params, 15).start();
		}
	}

	public static void saveFences(Context context, HttpCallback callback,
			String number, String userPsw, String imei, int index,
			BuddyRole role, int fenceId, int nameIndex, int latitude,
			int longitude, int radius, int type, String time) {

		String token = GetToken();
		// Numbers are sent as decimal strings. time goes through String.valueOf, which turns a
		// null into the text "null". Tag 20 returns the whole "fence" array.
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)
				&& role != null) {

			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("i", Encrypt(String.valueOf(fenceId)));
			parameters.put("na", Encrypt(String.valueOf(nameIndex)));
			parameters.put("la", Encrypt(String.valueOf(latitude)));
			parameters.put("ln", Encrypt(String.valueOf(longitude)));
			parameters.put("ra", Encrypt(String.valueOf(radius)));
			parameters.put("io", Encrypt(String.valueOf(type)));
			parameters.put("t", Encrypt(String.valueOf(time)));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 20,
					"https://app.watchservice.example/php/appif/fence.php",
					parameters, 15).start();
		}

	}

	public static void GetFences(Context context, HttpCallback callback,
			String number, String userPsw, String imei, int index,
			BuddyRole role) {

		String token = GetToken();
		// A null role skips the request. Tag 34 returns the first object of "efence".
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)
				&& role != null) {

			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(
					context,
					callback,
					34,
					"https://app.watchservice.example/php/appif/getdevfence.php",
					parameters,
					15).start();
		}
	}

	public static void DeleteFence(Context context,
			HttpCallback callback, String number, String userPsw, String imei,
			int index, BuddyRole role, int fenceId) {

		String token = GetToken();
		// Operation "df" sends the fence id as "i" on the shared setting endpoint. Tag 21 returns
		// the first object of "done".
		if (IsValidUserID(number) && IsValidToken(token) && IsValidIMEI(imei)
				&& role != null) {

			RequestParams parameters = new RequestParams();
			parameters.put("u", Encrypt(number));
			parameters.put("up", Encrypt(userPsw));
			parameters.put("s", Encrypt(imei));
			parameters.put("c", Encrypt(String.valueOf(index)));
			parameters.put("r", Encrypt(String.valueOf(role.getRoleIndex())));
			parameters.put("op", Encrypt("df"));
			parameters.put("i", Encrypt(String.valueOf(fenceId)));
			parameters.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 21,
					"https://app.watchservice.example/php/appif/setting.php",
					parameters, 15).start();
		}

	}

	public static void GetPhonebook(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Tag 18 returns the first object of the "sets" array.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 18,
					"https://app.watchservice.example/php/appif/getdevphb.php",
					params, 15).start();
		}
	}

	public static void NewGetPhonebook(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Same parameters as GetPhonebook to a different endpoint. Tag 53 hands back the whole
		// reply.
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("tk", Encrypt(token));

			new HttpsComposer(
					context, 
					callback,
					53,
					"https://app.watchservice.example/php/appif/getcontacts.php",
					params,
					15
					).start();
		}
	}

	public static void SetContacts(Context context, HttpCallback callback,
			String buddyContact) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// The whole contact string goes out as "pb". Tag 19 returns the object under "pbset".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));

			params.put("pb", Encrypt(buddyContact));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 19,
					"https://app.watchservice.example/php/appif/pbsetting.php",
					params, 15).start();
		}
	}

	public static void NewSetContacts(Context context, HttpCallback callback,
			String key, String value) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Sends one key/value pair. Tag 54 returns the object under "pbop".
		if (IsValidUserID(userID) && IsValidToken(token)
				&& IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));

			params.put("key", Encrypt(key));
			params.put("value", Encrypt(value));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 54,
					"https://app.watchservice.example/php/appif/extcontacts.php",
					params, 15).start();
		}
	}

	public static void SetCornet(Context context, HttpCallback callback,
			int index, String sn) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Sends index as "sr" and sn as "sn". Tag 40 returns the object under "pbshortset".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("sr", Encrypt(String.valueOf(index)));
			params.put("sn", Encrypt(sn));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 40,
					"https://app.watchservice.example/php/appif/pbshortsetting.php",
					params, 15).start();
		}
	}

	public static void GetFriends(Context context, HttpCallback callback) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// Tag 41 returns the first object of "devfriends".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("tk", Encrypt(token));

			new HttpsComposer(context, callback, 41,
					"https://app.watchservice.example/php/appif/getdevfriend.php",
					params, 15).start();
		}
	}

	public static void DeleteFriend(Context context, HttpCallback callback,
			String sn) {
		String userID = GetActivedUserID();
		String userPsw = GetActivedUserPassword();
		String token = GetToken();
		String imei = GetActivedBuddyIMEI();

		// sn goes out as "td". Tag 42 returns the object under "setdevfri".
		if (IsValidUserID(userID) && IsValidToken(token) && IsValidIMEI(imei)) {
			RequestParams params = new RequestParams();
			params.put("u", Encrypt(userID));
			params.put("up", Encrypt(userPsw));
			params.put("s", Encrypt(imei));
			params.put("c",
					Encrypt(String.valueOf(GetActivedBuddyIndex())));
			params.put("r",
					Encrypt(String.valueOf(GetActivedBuddyRoleIndex())));
			params.put("td", Encrypt(sn));
			params.put("tk", Encrypt(token));

			new HttpsComposer(
					context, 
					callback,
					42,
					"https://app.watchservice.example/php/appif/setdevfriend.php",
					params,
					15
					).start();
		}
	}
}

/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the handler
 * of one HTTP request (one php name, or one setting.php op).
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public interface Request {

	/**
	 * Answers the request from the server's state and the form parameters. The reply is written
	 * in the order its keys were put, so a success reply puts the key the app reads first. A
	 * refusal becomes {"e":[code]}.
	 */
	JSONObject answer(Call call) throws Refused, JSONException;
}

/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: one account,
 * kept by its id (the user's mobile number).
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class Account {
	public final String id;
	/** MD5 hex of the password, as the app sends it ("up"). */
	public String password;
	/** The push token ("t") of the latest login; getlogdev answers it as "T". "" when logged out. */
	public String token = "";
	/** The platform ("p") of the latest login; getlogdev answers it as "P". */
	public int platform;
	/** The password-reset code last sent "by SMS", and when (ms); null when none is pending. */
	public String resetCode;
	public long resetCodeTime;
	/** What other requests keep for the account, under names of their own. */
	public final Map<String, Object> data = new HashMap<String, Object>();

	public Account(String id, String password) {
		this.id = id;
		this.password = password;
	}
}

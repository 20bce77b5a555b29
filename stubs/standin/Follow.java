/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: one account
 * following one watch, in the account's slot 1-6 (the "c" the app sends), with its family role 1-6
 * ("r") and whether it is the watch's admin.
 */
package standin;

public class Follow {
	public final String account;
	public final String imei;
	public int slot;
	public int role;
	public boolean admin;

	public Follow(String account, String imei, int slot, int role, boolean admin) {
		this.account = account;
		this.imei = imei;
		this.slot = slot;
		this.role = role;
		this.admin = admin;
	}
}

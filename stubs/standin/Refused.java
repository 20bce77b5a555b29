/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: a request
 * refused with one of the server's error codes (config/Constants.HTTPS_RESPONSE_ERROR), which the
 * reply carries as {"e":[code]}.
 */
package standin;

public class Refused extends Exception {
	public final int code;

	public Refused(int code) {
		super("error " + code);
		this.code = code;
	}
}

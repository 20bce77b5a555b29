/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: one chat
 * message between an account's app and a watch, as it went over the socket.
 */
package standin;

import java.io.UnsupportedEncodingException;

public class Chat {
	public final String account;
	public final String imei;
	/** The socket packet type it came in or went out with (100 text, 101 voice, 109 voice...). */
	public final int type;
	/** True when the app sent it to the watch. */
	public final boolean fromApp;
	/** The content as sent: UTF-16BE text or "FF FF lo hi" emoji for 100, the recording for 101. */
	public final byte[] content;
	public final long time = System.currentTimeMillis();

	public Chat(String account, String imei, int type, boolean fromApp, byte[] content) {
		this.account = account;
		this.imei = imei;
		this.type = type;
		this.fromApp = fromApp;
		this.content = content;
	}

	/** A text chat's text. */
	public String text() {
		try {
			return new String(content, "UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

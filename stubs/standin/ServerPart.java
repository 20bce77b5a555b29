/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: one part of
 * it. TrackerServer.start() installs each part, so a screen's requests and packets are added in a
 * file of their own.
 */
package standin;

public interface ServerPart {

	/** Registers this part's request and packet handlers (server.on, server.socket.on). */
	void install(TrackerServer server);
}

/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the watch's
 * side of the chat. A text or voice chat (100 / 101) is kept in the watch's chats and answered
 * 112 "received" (0xC4 / 0xC3, status 1) ACK_DELAY after it came, the time the watch takes to get
 * it, when the account follows the watch and it is online; else at once 111 "offline". A
 * get-voice (103) or get-photo (104) request is answered the same way (0xC6 / 0xC7, at once);
 * the watch then records (or takes a photo) and sends it to that app in 109 (110) segments with
 * one timestamp, and ends with 112 status 3 "completed". What it sends is the watch's data
 * "recording" ("photo") when set, else a made-up one. sendVoice / sendPhoto send such segments to
 * every follower of the watch unasked, as a watch does when its user talks.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ChatPackets implements ServerPart {
	/** Bytes of media per segment; a real watch sends up to 19944. */
	public static final int SEGMENT = 1024;
	/** Milliseconds between a chat reaching the server and the watch's "received". */
	public static final int ACK_DELAY = 300;

	@Override
	public void install(final TrackerServer server) {
		server.socket.on(100, (session, packet) -> chat(server, session, packet, 0xC4, 8));
		server.socket.on(101, (session, packet) -> chat(server, session, packet, 0xC3, 9));
		server.socket.on(103, (session, packet) -> request(server, session, packet, 0xC6, 109, "recording"));
		server.socket.on(104, (session, packet) -> request(server, session, packet, 0xC7, 110, "photo"));
	}

	/** A chat for the watch; a voice chat has its group byte before the IMEI (imeiAt 9). */
	private static void chat(TrackerServer server, final AppSocket.Session session, byte[] packet, int watchType,
			int imeiAt) {
		if (!session.loggedIn) {
			return;
		}
		String imei = AppSocket.imei(packet, imeiAt);
		Watch watch = server.watch(imei);
		if (server.reach(session, packet, imei, watchType) != null) {
			final byte[] received = AppSocket.status(112, imei, AppSocket.sequence(packet), watchType, 1);
			Thread ack = new Thread(() -> {
				try {
					Thread.sleep(ACK_DELAY);
				} catch (InterruptedException e) {
					return;
				}
				session.send(received);
			});
			ack.setDaemon(true);
			ack.start();
		}
		if (watch != null) {
			watch.chats.add(new Chat(session.account, imei, AppSocket.type(packet), true,
					Arrays.copyOfRange(packet, imeiAt + 7, packet.length)));
		}
	}

	private static void request(TrackerServer server, AppSocket.Session session, byte[] packet, int watchType,
			int segmentType, String what) {
		if (!session.loggedIn) {
			return;
		}
		String imei = AppSocket.imei(packet, 8);
		Watch watch = server.reach(session, packet, imei, watchType);
		if (watch == null) {
			return;
		}
		int sequence = AppSocket.sequence(packet);
		session.send(AppSocket.status(112, imei, sequence, watchType, 1));
		byte[] media = (byte[]) watch.data.get(what);
		if (media == null) {
			media = segmentType == 109 ? amr(2) : jpeg();
		}
		watch.chats.add(new Chat(session.account, imei, segmentType, false, media));
		for (byte[] segment : segments(segmentType, imei, media)) {
			session.send(segment);
		}
		session.send(AppSocket.status(112, imei, sequence, watchType, 3));
	}

	/** The watch sends a voice to every app that follows it. */
	public static void sendVoice(TrackerServer server, String imei, byte[] amr) {
		send(server, imei, 109, amr);
	}

	/** The watch sends a photo to every app that follows it. */
	public static void sendPhoto(TrackerServer server, String imei, byte[] jpeg) {
		send(server, imei, 110, jpeg);
	}

	private static void send(TrackerServer server, String imei, int type, byte[] media) {
		for (Follow follow : server.followers(imei)) {
			server.watch(imei).chats.add(new Chat(follow.account, imei, type, false, media));
			for (byte[] segment : segments(type, imei, media)) {
				server.push(follow.account, segment);
			}
		}
	}

	/**
	 * 109 or 110 packets: time[4] + total[1] + index[1] (0-based) + imei[7] + that part of media,
	 * all with the same time.
	 */
	public static byte[][] segments(int type, String imei, byte[] media) {
		int total = Math.max(1, (media.length + SEGMENT - 1) / SEGMENT);
		byte[] time = AppSocket.time(System.currentTimeMillis());
		byte[][] packets = new byte[total][];
		for (int i = 0; i < total; i++) {
			byte[] part = Arrays.copyOfRange(media, i * SEGMENT, Math.min(media.length, (i + 1) * SEGMENT));
			packets[i] = AppSocket.packet(type, time, new byte[] { (byte) total, (byte) i }, AppSocket.imei(imei), part);
		}
		return packets;
	}

	/** An AMR-NB file of silence ("#!AMR\n" and 50 frames of 12.2 kbit/s a second). */
	public static byte[] amr(int seconds) {
		byte[] file = new byte[6 + seconds * 50 * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, file, 0, 6);
		for (int frame = 6; frame < file.length; frame += 32) {
			file[frame] = 0x3C;
		}
		return file;
	}

	/** A small JPEG photo. */
	public static byte[] jpeg() {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, new Color(x, y * 2, 120).getRGB());
			}
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

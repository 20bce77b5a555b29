/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the TCP
 * socket the app's IOService connects to (getlogdev names it in REF and PORT). Each connection is
 * a Session. Packets have the 8-byte header (tag 0xA7, type, length LE, sequence LE, CRC LE) and
 * the app's socket/CRC; a packet with a bad tag or CRC drops the connection. Each packet type the
 * app sends is handled by the Packet registered for it with on() (AppPackets registers the login,
 * the heartbeat and the acks); other code sends server-to-app packets with push().
 */
package standin;

import com.tornenex.tracker.socket.CRC;
import com.tornenex.tracker.socket.IODefine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class AppSocket {

	/** The handler of one packet type the app sends. */
	public interface Packet {
		void receive(Session session, byte[] packet) throws IOException;
	}

	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	private final TrackerServer server;
	private final Map<Integer, Packet> handlers = new HashMap<Integer, Packet>();
	private final List<Session> connections = new CopyOnWriteArrayList<Session>();
	private ServerSocket listener;

	AppSocket(TrackerServer server) {
		this.server = server;
	}

	void start(ExecutorService threads) throws IOException {
		listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		threads.execute(() -> {
			while (!listener.isClosed()) {
				try {
					Session session = new Session(listener.accept());
					connections.add(session);
					threads.execute(session::read);
				} catch (IOException | RejectedExecutionException e) {
					// closed by stop()
				}
			}
		});
	}

	void stop() {
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
		for (Session session : connections) {
			session.close();
		}
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** Registers the handler of one packet type; it replaces any earlier one for that type. */
	public synchronized void on(int type, Packet handler) {
		handlers.put(type, handler);
	}

	/** Registers a default handler: kept only while no part registers one with on(). */
	public synchronized void byDefault(int type, Packet handler) {
		handlers.putIfAbsent(type, handler);
	}

	/** The open connections, logged in or not. */
	public List<Session> connections() {
		return new ArrayList<Session>(connections);
	}

	/** The sessions logged in as account. */
	public List<Session> sessions(String account) {
		List<Session> list = new ArrayList<Session>();
		for (Session session : connections) {
			if (session.loggedIn && account.equals(session.account)) {
				list.add(session);
			}
		}
		return list;
	}

	/** Sends a packet to every session logged in as account. */
	public void push(String account, byte[] packet) {
		for (Session session : sessions(account)) {
			session.send(packet);
		}
	}

	/** Ends the sessions of account that logged in with another token than keepToken. */
	public void endSessions(String account, String keepToken) {
		for (Session session : sessions(account)) {
			if (!session.token.equalsIgnoreCase(keepToken)) {
				session.close();
			}
		}
	}

	// ---- frames -------------------------------------------------------------------------------

	/** A whole packet: the header with the next server sequence and the CRC, then the body. */
	public static byte[] packet(int type, byte[]... body) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(IODefine.PKT_TAG);
		bytes.write(type);
		bytes.write(0);
		bytes.write(0);
		int sequence = SEQUENCE.getAndIncrement();
		bytes.write(sequence);
		bytes.write(sequence >> 8);
		bytes.write(0);
		bytes.write(0);
		for (byte[] part : body) {
			bytes.write(part, 0, part.length);
		}
		byte[] packet = bytes.toByteArray();
		packet[2] = (byte) packet.length;
		packet[3] = (byte) (packet.length >> 8);
		int crc = CRC.CrcGen(packet);
		packet[6] = (byte) crc;
		packet[7] = (byte) (crc >> 8);
		return packet;
	}

	public static int type(byte[] packet) {
		return packet[1] & 0xFF;
	}

	/** The sender's sequence number of a packet. */
	public static int sequence(byte[] packet) {
		return (short) ((packet[4] & 0xFF) | (packet[5] & 0xFF) << 8);
	}

	/** An IMEI as the packets carry it: 14 digits in 7 BCD bytes. */
	public static byte[] imei(String imei) {
		byte[] bytes = new byte[IODefine.DEV_SN_LEN];
		IODefine.String2BCD(bytes.length, imei, bytes);
		return bytes;
	}

	/** The IMEI at offset of a packet. */
	public static String imei(byte[] packet, int offset) {
		byte[] digits = new byte[IODefine.DEV_SN_LEN * 2 + 1];
		IODefine.BCD2String(IODefine.DEV_SN_LEN, digits, Arrays.copyOfRange(packet, offset, offset + IODefine.DEV_SN_LEN));
		return new String(digits, 0, IODefine.DEV_SN_LEN * 2, StandardCharsets.US_ASCII);
	}

	/** A time as the packets carry it: year-2000, month, day, hour, minute, second in 32 bits LE. */
	public static byte[] time(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		int word = (time.get(Calendar.YEAR) - 2000) << 26 | (time.get(Calendar.MONTH) + 1) << 22
				| time.get(Calendar.DAY_OF_MONTH) << 17 | time.get(Calendar.HOUR_OF_DAY) << 12
				| time.get(Calendar.MINUTE) << 6 | time.get(Calendar.SECOND);
		return new byte[] { (byte) word, (byte) (word >> 8), (byte) (word >> 16), (byte) (word >> 24) };
	}

	/**
	 * A status about a packet the app sent: 112 (status, e.g. 1 received, 3 completed) or 111
	 * (status = online, 0 offline), echoing the app's sequence, with the watch-side type byte
	 * (0xC4 text, 0xC3 voice, 0xC5 locate, 0xC6 voice request, 0xC7 photo, 0xC8 command...).
	 */
	public static byte[] status(int type, String imei, int appSequence, int watchType, int status) {
		return packet(type, imei(imei), new byte[] { (byte) appSequence, (byte) (appSequence >> 8),
				(byte) watchType, (byte) status });
	}

	// ---- sessions -----------------------------------------------------------------------------

	/** One app connection. */
	public class Session {
		private final Socket socket;
		/** Set by the socket login: the account and the token it logged in with. */
		public String account;
		public String token = "";
		public boolean loggedIn;
		/** Every packet the app sent on this connection, and every packet sent to it, in order. */
		public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
		public final List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();

		Session(Socket socket) {
			this.socket = socket;
		}

		public synchronized void send(byte[] packet) {
			sent.add(packet);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(packet);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			connections.remove(this);
		}

		public boolean isClosed() {
			return socket.isClosed();
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] header = new byte[8];
					in.readFully(header);
					int length = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
					if (header[0] != IODefine.PKT_TAG || length < header.length) {
						break;
					}
					byte[] packet = new byte[length];
					System.arraycopy(header, 0, packet, 0, header.length);
					in.readFully(packet, header.length, length - header.length);
					if (CRC.CrcCheck(packet) == 0) {
						break;
					}
					received.add(packet);
					Packet handler;
					synchronized (AppSocket.this) {
						handler = handlers.get(type(packet));
					}
					if (handler != null) {
						synchronized (server) {
							handler.receive(this, packet);
						}
					}
				}
			} catch (IOException e) {
				// the app closed the connection
			}
			close();
		}
	}
}

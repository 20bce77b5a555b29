/*
 * Stand-in for the tracker server, which commands the watches and can't be had here: the server
 * itself. It binds 127.0.0.1 on free ports: an HTTP server that answers the app's form POSTs to
 * /php/appif/<name>.php with JSON (and GETs of the files it keeps, e.g. avatars), and the TCP
 * socket IOService connects to (AppSocket). It keeps its state in memory: accounts, watches, who
 * follows which watch. Requests are answered by the handlers registered with on(); the parts
 * (ServerPart) installed at start keep each screen's requests in a file of their own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tornenex.tracker.config.Constants.HTTPS_RESPONSE_ERROR;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerServer {

	private static final Pattern REQUEST_PATH = Pattern.compile("/php/appif/(\\w+)\\.php");

	/** Accounts by id (the phone number). */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Watches by IMEI. */
	public final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
	/** Who follows which watch, in which slot and role. */
	public final List<Follow> follows = new ArrayList<Follow>();
	/** Files served to GET by path ("/name.jpg"): avatars and other downloads the app fetches. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private final Map<String, Request> requests = new HashMap<String, Request>();
	private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "standin");
		thread.setDaemon(true);
		return thread;
	});
	private HttpServer http;
	/** The socket side: sessions of logged-in apps and the packet handlers. */
	public final AppSocket socket = new AppSocket(this);
	private int answered;

	/** Starts a stand-in on free ports of 127.0.0.1 with every part installed. */
	public static TrackerServer start() {
		TrackerServer server = new TrackerServer();
		try {
			for (ServerPart part : new ServerPart[] { new Accounts(), new AppPackets(), new BindRequests(),
					new TrackerRequests(), new SettingsRequests(), new SettingsPackets(), new ChatPackets(),
					new PhonebookRequests(), new HubRequests() }) {
				part.install(server);
			}
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.http.createContext("/", server::exchange);
			server.http.setExecutor(server.threads);
			server.http.start();
			server.socket.start(server.threads);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		return server;
	}

	/** The base address to give the app: "http://127.0.0.1:<port>". */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		socket.stop();
		threads.shutdownNow();
	}

	/**
	 * Registers the handler of one request: name is the php name ("exlogin"), for setting.php
	 * "setting:<op>" ("setting:sat"). A later registration of the same name replaces the earlier.
	 */
	public synchronized void on(String name, Request handler) {
		requests.put(name, handler);
	}

	/** How many requests the stand-in has answered so far (404s included). */
	public synchronized int answered() {
		return answered;
	}

	// ---- state --------------------------------------------------------------------------------

	/** Adds an account as registering would; password is the plain one the user types. */
	public synchronized Account addAccount(String id, String password) {
		Account account = new Account(id, md5(password));
		accounts.put(id, account);
		return account;
	}

	/** Adds a watch, as made: its IMEI (14 digits) and the password of its QR or binding code. */
	public synchronized Watch addWatch(String imei, String devicePassword) {
		Watch watch = new Watch(imei, devicePassword);
		watches.put(imei, watch);
		return watch;
	}

	/**
	 * Makes account follow the watch in role 1-6 in its first free slot; the member's number
	 * takes the role's phonebook slot.
	 */
	public synchronized Follow follow(String account, String imei, int role, boolean admin) {
		int slot = 1;
		for (Follow follow : follows(account)) {
			if (follow.slot == slot) {
				slot++;
			}
		}
		Follow follow = new Follow(account, imei, slot, role, admin);
		follows.add(follow);
		watch(imei).phonebook[role - 1].number = account;
		return follow;
	}

	public synchronized Account account(String id) {
		return accounts.get(id);
	}

	public synchronized Watch watch(String imei) {
		return watches.get(imei);
	}

	/** The follow of account for the watch, or null. */
	public synchronized Follow followOf(String account, String imei) {
		for (Follow follow : follows) {
			if (follow.account.equals(account) && follow.imei.equals(imei)) {
				return follow;
			}
		}
		return null;
	}

	/** The watches account follows, by slot. */
	/**
	 * The watch an app's packet names, when the account follows it and it is online; otherwise
	 * the packet is answered 111 "offline" for the given watch type, and the answer is null.
	 */
	public Watch reach(AppSocket.Session session, byte[] packet, String imei, int watchType) {
		Watch watch = watch(imei);
		if (watch != null && watch.online && followOf(session.account, imei) != null) {
			return watch;
		}
		session.send(AppSocket.status(111, imei, AppSocket.sequence(packet), watchType, 0));
		return null;
	}

	public synchronized List<Follow> follows(String account) {
		List<Follow> list = new ArrayList<Follow>();
		for (Follow follow : follows) {
			if (follow.account.equals(account)) {
				list.add(follow);
			}
		}
		Collections.sort(list, (a, b) -> a.slot - b.slot);
		return list;
	}

	/** Who follows the watch. */
	public synchronized List<Follow> followers(String imei) {
		List<Follow> list = new ArrayList<Follow>();
		for (Follow follow : follows) {
			if (follow.imei.equals(imei)) {
				list.add(follow);
			}
		}
		return list;
	}

	/** Sends a packet (AppSocket.packet) to every app logged in on the socket as account. */
	public void push(String account, byte[] packet) {
		socket.push(account, packet);
	}

	/** MD5 as lower-case hex, as the app sends passwords. */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ---------------------------------------------------------------------------------

	private void exchange(HttpExchange exchange) throws IOException {
		try {
			int status = 404;
			byte[] body = new byte[0];
			String type = "text/plain";
			Matcher request = REQUEST_PATH.matcher(exchange.getRequestURI().getPath());
			if ("POST".equals(exchange.getRequestMethod()) && request.matches()) {
				Map<String, String> form = form(read(exchange.getRequestBody()));
				String name = request.group(1);
				if (name.equals("setting")) {
					name += ":" + form.get("op");
				}
				String reply = answer(name, form);
				if (reply != null) {
					status = 200;
					body = reply.getBytes("UTF-8");
					type = "application/json; charset=UTF-8";
				}
			} else if ("GET".equals(exchange.getRequestMethod())) {
				synchronized (this) {
					byte[] file = files.get(exchange.getRequestURI().getPath());
					if (file != null) {
						status = 200;
						body = file;
						type = exchange.getRequestURI().getPath().endsWith(".amr") ? "audio/amr" : "image/jpeg";
					}
				}
			}
			synchronized (this) {
				answered++;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	/** The reply to one request as text, or null when no handler has that name. */
	private synchronized String answer(String name, Map<String, String> form) {
		Request handler = requests.get(name);
		if (handler == null) {
			return null;
		}
		try {
			return handler.answer(new Call(this, name, form)).toString();
		} catch (Refused refused) {
			return error(refused.code).toString();
		} catch (JSONException e) {
			return error(HTTPS_RESPONSE_ERROR.DB_ERROR).toString();
		}
	}

	/** The error reply {"e":[code]}. */
	public static JSONObject error(int code) {
		try {
			return new JSONObject().put("e", new JSONArray().put(code));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String body) throws UnsupportedEncodingException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}

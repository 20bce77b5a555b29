/*
 * Keeps one TCP link between the app and the tracker server and drives it with a small state
 * machine. An app-login broadcast starts an HTTPS token check. A matching token supplies host and
 * port, a worker thread connects, a writer thread drains a send queue, and a reader thread frames
 * incoming packets by header length and CRC. Both IO threads post their results to
 * socketCallbackHandler, which feeds IOStatusMachine and the per-type receive methods, and those
 * broadcast results to the rest of the app. Pending chats, transparent queries and incoming
 * segmented media are tracked in three maps, and failures tear the link down and schedule another
 * token check with a growing delay.
 */
package com.tornenex.tracker.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Button;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.model.PackageMessage;
import com.tornenex.tracker.socket.CRC;
import com.tornenex.tracker.socket.IODataPackage;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManagerCallBack;
import com.tornenex.tracker.socket.IOReceiveSegmentObject;
import com.tornenex.tracker.socket.IOSendingChatObject;
import com.tornenex.tracker.socket.IOSendingMessageObject;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Implements the callbacks of the sending, segment and HTTPS helpers, so each helper reports back
 * here. Each result becomes a broadcast, and final outcomes also remove the entry from the
 * matching map.
 */
public class IOService implements IOSendingChatObject.IOSendingChatInterface, IOReceiveSegmentObject.IOReceiveSegmentInterface,
        HttpsComposer.HttpCallback, IOSendingMessageObject.IOSendingMessageInterface{
	private static final String TAG = "IOService";
	/**
	 * Single instance; only onDestroy(true) clears it, so the next getInstance builds a new one.
	 */
	private static IOService sInstance;

	public static final int AMR_DURATION = 11;
	public static final int PKT_BODY_CRC_SIZE = 2;
	public static final int PKT_CID_LEN = 1;
	public static final int PKT_CURR_SEG_LEN = 1;
	/**
	 * Number of bytes the reader collects before it can read the little-endian total length held
	 * in bytes 2 and 3.
	 */
	public static final int PKT_HEADER_SIZE = 8;
	public static final int PKT_LEN = 2;
	public static final int PKT_METHOD_LEN = 1;
	public static final int PKT_QUALITY_LEN = 1;
	public static final int PKT_SEQ = 2;
	public static final int PKT_SIZE_LEN = 1;
	/**
	 * Byte 0 of every received header must equal this value; a header with any other first byte is
	 * reported as a read failure and ends the reader thread.
	 */
	private static final byte PKT_TAG = -89;
	public static final int PKT_TAG_LEN = 1;
	public static final int PKT_TIMESTAMP_SIZE = 4;
	public static final int PKT_TOTAL_SEG_LEN = 1;
	public static final int PKT_TYPE_LEN = 1;
	public static final int PKT_VALUE_LEN = 1;

	/**
	 * Link states. IDLE lasts until TCP connects, CONNECTED while the login reply is awaited, and
	 * LOGINNED once the server accepts the login; non-login packets pass sendSocketData only after
	 * that reply.
	 */
	public static class IO_STATUS {
		public static final int IDLE = 0;
		public static final int CONNECTED = 1;
		public static final int LOGINNED = 2;
	}

	/**
	 * Inputs to IOStatusMachine; each state handler decides which events move it and which are
	 * only logged.
	 */
	public static class IO_EVENT {
		public static final int APP_LOGIN_SUCCESS 	= 0;
		public static final int NETWORK_ERROR 		= 1;
		public static final int TOKEN_ERROR 		= 2;
		public static final int TOKEN_TIMEOUT 	= 3;
		public static final int TOKEN_MATCH 		= 4;
		public static final int CONNECT_FAIL 		= 5;
		public static final int CONNECT_SUCCESS = 6;
		public static final int DISCONNECT 			= 7;
		public static final int LOGIN_FAIL 			= 8;
		public static final int LOGIN_TIMEOUT 	= 9;
		public static final int LOGIN_SUCCESS 	= 10;
		public static final int APP_LOGOUT_SUCCESS = 11;
		public static final int HEARTBEAT_TIMEOUT = 12;
		public static final int WRITE_TIMEOUT 	= 13;
		public static final int WRITE_FAIL 			= 14;
		public static final int READ_FAIL 			= 15;
	}

	/**
	 * Message codes posted to OpreateInMainThreadHandler, so the timer and connect threads hand
	 * their results to the handler's thread instead of acting on their own.
	 */
	private static class OperateInMainThreadType {
		public static final int SendHeartbeatPackage 			= 1;
		public static final int SendLoginPackage 				= 2;
		public static final int SendHeartbeatPackageTimeout 	= 3;
		public static final int SendLoginPackageTimeout 		= 4;
		public static final int CheckToken 						= 5;
		public static final int ConnectSuccess 					= 6;
		public static final int ConnectFail 					= 7;
	}

	/**
	 * Lazily builds the single instance. The first call must come from a thread with a Looper,
	 * because the constructor and the field initialiser create Handlers bound to the calling
	 * thread's Looper.
	 */
	public static synchronized IOService getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new IOService(context);
		}
		return sInstance;
	}
	/**
	 * Sequence for the next outgoing packet, shared by all send methods. Each one post-increments
	 * it while composing, so a tracking entry and its packet carry the same value; after 32767 it
	 * wraps to -32768.
	 */
	private static short PACKAGE_SEQUENCES = 0;

	private IOReadThread ioReadThread;
	private IOWriteThread ioWriteThread;

	/**
	 * Reader states: collecting the 8-byte header, then the rest of the packet up to its stated
	 * total length.
	 */
	private static final int HEADER_RECV_S = 10;
	private static final int BODY_RECV_S = 20;

	private Context mContext;

	/**
	 * Message.what values that tell socketCallbackHandler whether a status came from the writer or
	 * the reader.
	 */
	private final int SOCKET_CALLBACK_TYPE_SEND = 1;
	private final int SOCKET_CALLBACK_TYPE_RECEIVE = 2;

	/**
	 * Status codes carried in Message.arg2. The IO threads post only the SUCCESS and FAILED codes;
	 * the handler treats the TIMEOUT codes like failures.
	 */
	private final int SOCKET_WRITE_DATA_FAILED = 1000;
	private final int SOCKET_WRITE_DATA_TIMEOUT = 1001;
	private final int SOCKET_WRITE_DATA_SUCCESS = 1002;
	private final int SOCKET_READ_DATA_FAILED = 1003;
	private final int SOCKET_READ_DATA_TIMEOUT = 1004;
	private final int SOCKET_READ_DATA_SUCCESS = 1005;

	private final int HEART_BEAT_RATE = 270 * 1000;// 心跳包发送频率
	private final int HEART_BEAT_TIMEOUT = 300 * 1000; // 心跳包包超时时间
	private final int LOGIN_TIMEOUT = 20 * 1000; //登录超时时间

	/**
	 * Text and voice sends awaiting an outcome, keyed by packet sequence; entries leave on finish,
	 * timeout, offline or clearCache.
	 */
	private SparseArray<IOSendingChatObject> sendingChatDataMap;
	/**
	 * Segmented media being reassembled, keyed by IOReceiveSegmentObject.CreateKey of device, date
	 * and kind.
	 */
	private Map<String, IOReceiveSegmentObject> receiveSegmentDataMap;
	/**
	 * Transparent queries awaiting a reply, keyed by "imei,eid" with the byte printed as a signed
	 * decimal; a second query with the same key replaces the first.
	 */
	private Map<String, IOSendingMessageObject> sendingMessageDataMap;
	/**
	 * 在主线程中处理的工作，集合在一个handler中
	 */
	Handler OpreateInMainThreadHandler;

	/**
	 * Current link state and the last event fed to IOStatusMachine; the event starts as
	 * APP_LOGOUT_SUCCESS.
	 */
	private int CurrentIOStatus = IO_STATUS.IDLE;
	private int CurrentIOEvent = IO_EVENT.APP_LOGOUT_SUCCESS;
	// 当前使用的socket的弱引用
	private WeakReference<Socket> socketReference;
	/**
	 * Set from the token-check reply in response and read by InitSocket.
	 */
	private String HOST;
	private int PORT;

	/**
	 * Set when a delayed token check is scheduled and cleared when the HTTPS reply arrives, so
	 * failures in between schedule no extra check.
	 */
	private boolean inCheckingToken = false;
	/**
	 * Gate used in sendSocketData: true only from LOGIN_SUCCESS in CONNECTED until the next event
	 * handled in IDLE.
	 */
	private boolean loginSuccess = false;

	/**
	 * One-shot timers. Each create method cancels the previous timer of its kind, so at most one
	 * of each is pending.
	 */
	private Timer heartbeatIntervalTimer = null;
	private Timer heartbeatTimeoutTimer = null;
	private Timer loginTimeoutTimer = null;

	private BroadcastReceiver IOReceiver;

	/**
	 * The receiver and both handlers exist before startIO registers the receiver, so a broadcast
	 * arriving just after registration finds them in place.
	 */
	private IOService(Context context) {
		IOReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A login broadcast starts the token check only when an active user exists,
				// because checkToken needs that user's ID and password.
				if (GlobalAction.ActionCreator(context, "AppLoginSuccess").equals(action)) {
					if(UserConnectList.getInstance().activedUser != null) {
						IOStatusMachine(IO_EVENT.APP_LOGIN_SUCCESS);
					}
				} else if (GlobalAction.ActionCreator(context, "AppLogoutSuccess").equals(action)) {
					IOStatusMachine(IO_EVENT.APP_LOGOUT_SUCCESS);
				}
			}
		};
		// Runs timer and connect-thread results on the constructing thread, so the state changes
		// they trigger happen there and not on the timer or connect threads.
		OpreateInMainThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case OperateInMainThreadType.SendHeartbeatPackage:
						sendHeartbeatPackage();
						break;
					case OperateInMainThreadType.SendLoginPackageTimeout:
						IOStatusMachine(IO_EVENT.LOGIN_TIMEOUT);
						break;
					case OperateInMainThreadType.SendHeartbeatPackageTimeout:
						IOStatusMachine(IO_EVENT.HEARTBEAT_TIMEOUT);
						break;
					case OperateInMainThreadType.CheckToken:
						checkToken();
						break;
					case OperateInMainThreadType.ConnectSuccess:
						IOStatusMachine(IO_EVENT.CONNECT_SUCCESS);
						break;
					case OperateInMainThreadType.ConnectFail:
						IOStatusMachine(IO_EVENT.CONNECT_FAIL);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

		// Must be set before startIO, because createReceiver registers through mContext.
		mContext = context;
		startIO();
	}

	/**
	 * Creates empty tracking maps and registers the broadcast receiver; only the constructor calls
	 * it.
	 */
	private void startIO() {
		receiveSegmentDataMap = new ConcurrentHashMap<String, IOReceiveSegmentObject>();
		sendingChatDataMap = new SparseArray<IOSendingChatObject>();
		sendingMessageDataMap = new ConcurrentHashMap<String, IOSendingMessageObject>();
		createReceiver();
	}

	/**
	 * Runs the logout event first, so the socket, timers and pending work are released, and then
	 * unregisters the receiver. With exit true it also drops the context and the singleton.
	 * Exceptions are only printed.
	 */
	public void onDestroy(boolean exit) {
		try {
			IOStatusMachine(IO_EVENT.APP_LOGOUT_SUCCESS);
			if (IOReceiver != null) {
				mContext.unregisterReceiver(IOReceiver);
				IOReceiver = null;
			}
			if (exit) {
				mContext = null;
				sInstance = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 广播注册，应用内部通知
	private void createReceiver() {
		// Only senders holding GlobalAction.BROADCAST_PERMISSION can deliver these actions.
		// Because no scheduler Handler is given, onReceive runs on the main thread.
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalAction.ActionCreator(mContext, "AppLoginSuccess"));
		filter.addAction(GlobalAction.ActionCreator(mContext, "AppLogoutSuccess"));
		mContext.registerReceiver(IOReceiver, filter, GlobalAction.BROADCAST_PERMISSION, null);
	}

	// 开启iothread后，在子线程中初始化socket
	// 初始化socket的过程是一个耗时的过程，因此必须在子线程中进行
	// 连接服务器
	public synchronized void ConnectSocket() {
		// Each call starts a new thread; InitSocket then replaces any reader and writer left from
		// an earlier connection.
		InitSocketThread initSocketThread = new InitSocketThread();
		initSocketThread.start();
	}

	// 并且负责创建读socket和写socket线程
	private void InitSocket() {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "HOST=" + HOST + ", PORT=" + PORT);
		if (HOST != null && HOST.length() > 0 && PORT <= 0) {

		}

		// Uses the HOST and PORT that response stored from the token-check reply.
		Socket mSocket = new Socket();
		try {
			SocketAddress server_addr = new InetSocketAddress(HOST, PORT);
			//5000毫秒超时等待
			mSocket.connect(server_addr, 5000);
			// Host and port are cleared only after a successful connect, so a reconnect needs a
			// fresh token check to supply them; after a failed connect they are kept.
			HOST = "";
			PORT = 0;

			// 申明socket的弱引用对象
			socketReference = new WeakReference<Socket>(mSocket);

			// 已有线程则停止线程，并置空线程
			if(ioReadThread != null) {
				ioReadThread.interrupt();
				ioReadThread = null;
			}

			if(ioWriteThread != null) {
				ioWriteThread.interrupt();
				ioWriteThread = null;
			}

			// 开辟一个读线程，用来处理接受的数据
			ioReadThread = new IOReadThread(mSocket);
			ioReadThread.start();

			// 开辟一个写线程，用来发送数据
			ioWriteThread = new IOWriteThread(mSocket);
			ioWriteThread.start();
			// The state machine runs on the main thread, as for every other event; this thread ends.
			OpreateInMainThreadHandler.sendEmptyMessage(OperateInMainThreadType.ConnectSuccess);

		} catch (UnknownHostException e) {
			OpreateInMainThreadHandler.sendEmptyMessage(OperateInMainThreadType.ConnectFail);
			e.printStackTrace();
		} catch (IOException e) {
			OpreateInMainThreadHandler.sendEmptyMessage(OperateInMainThreadType.ConnectFail);
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on this instance, like ConnectSocket.
	 */
	public synchronized void disconnectSocket() {
		clearSocket();
	}

	/**
	 * 清除连接
	 */
	private void clearSocket() {
		// The threads are released before the socket is closed. release clears isStart, so the
		// IOException that a blocked read gets from the close is not reported as a read failure.
		if (ioReadThread != null) {
			ioReadThread.release();
			ioReadThread = null;
		}

		if (ioWriteThread != null) {
			ioWriteThread.release();
			ioWriteThread = null;
		}

		clearTimer();

		// 关闭、释放socket
		releaseLastSocket(socketReference);
	}

	/**
	 * 释放Socket
	 */
	private void releaseLastSocket(WeakReference<Socket> mSocket) {
		if (mSocket != null) {
			try {
				Socket sk = mSocket.get();
				// Once the socket threads have ended, the socket may have been collected.
				if (sk != null && !sk.isClosed()) {
					sk.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels the heartbeat send, heartbeat timeout and login timeout timers; a pending delayed
	 * token check is not among them.
	 */
	private void clearTimer() {
		deleteHeartbeatTimer();
		deleteHeartbeatTimeoutTimer();
		deleteLoginTimeoutTimer();
	}

	/**
	 * Tells every pending chat send, transparent query and segment reassembly that it failed, then
	 * empties the three maps. Every event handled in IDLE runs it, and so does each teardown.
	 */
	private void clearCache() {

		TrackerLog.e(TrackerLog.getFileLineMethod(), "Clear cache......................");
		int len = sendingChatDataMap.size();
		for (int i = 0; i < len; i++) {
			IOSendingChatObject taskObject = sendingChatDataMap.get(sendingChatDataMap.keyAt(i));
			if (taskObject != null) {
				TrackerLog.e(TrackerLog.getFileLineMethod(), "remove sendingChatDataMap");
				taskObject.IOSendFailed();
			}
		}
		sendingChatDataMap.clear();

		IOSendingMessageObject messageObject = null;
		Iterator<String> iterator = sendingMessageDataMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			messageObject = sendingMessageDataMap.get(key);
			if (messageObject != null) {
				TrackerLog.e(TrackerLog.getFileLineMethod(), "remove sendingMessageDataMap");
				messageObject.IOSendFailed();
			}
		}
		sendingMessageDataMap.clear();

		IOReceiveSegmentObject taskObject = null;
		iterator = receiveSegmentDataMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			taskObject = receiveSegmentDataMap.get(key);
			if (taskObject != null) {
				TrackerLog.e(TrackerLog.getFileLineMethod(), "remove receiveSegmentDataMap");
				taskObject.receiveSegmentFailed();
			}
		}
		receiveSegmentDataMap.clear();
	}

	/**
	 *  摘要：验证手机ID和session ID，返回的参数有PLATFORM，TOKEN，REFIP， REFPORT
	 */
	private void checkToken() {

		// Does nothing without an active user; otherwise the HTTPS result comes back through
		// response, which handles the token-check reply.
		UserConnect user = UserConnectList.getInstance().activedUser;
		if (user != null) {
			HttpsComposer.GetLogDev(mContext, this, user.getUserID(), user.getPassword());
		}
	}

	/**
	 * Linear scan with the same result as containsKey: true when currentKey is a key of
	 * sendingMessageDataMap, and false for an empty map.
	 */
	public boolean checkQueryQueueIsExist(String currentKey) {
		boolean isExist = false;

		Set<String> keySet = sendingMessageDataMap.keySet();

		for(String key: keySet) {
			if(key.equals(currentKey)) {
				isExist = true;
				break;
			} else {
				isExist = false;
			}
		}

		return isExist;
	}

	/**
	 * Closes the link, stops the timers and fails all pending work; the IDLE handler runs it on
	 * APP_LOGOUT_SUCCESS.
	 */
	private void Logout() {
		disconnectSocket();
		clearTimer();
		clearCache();
	}

	/**
	 * Fires once after LOGIN_TIMEOUT (20 s) and posts SendLoginPackageTimeout, which becomes
	 * LOGIN_TIMEOUT in the CONNECTED state; receiveLoginPackage cancels it when a reply arrives.
	 */
	private void createLoginTimeoutTimer() {
		deleteLoginTimeoutTimer();
		if (loginTimeoutTimer == null) {
			loginTimeoutTimer = new Timer();
			loginTimeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = OpreateInMainThreadHandler.obtainMessage();
					msg.what = OperateInMainThreadType.SendLoginPackageTimeout;
					OpreateInMainThreadHandler.sendMessage(msg);
				}
			}, LOGIN_TIMEOUT);
		}
	}

	private void deleteLoginTimeoutTimer() {
		if (loginTimeoutTimer != null) {
			loginTimeoutTimer.cancel();
			loginTimeoutTimer.purge();
			loginTimeoutTimer = null;
		}
	}

	/**
	 * Called after each successfully read packet. It restarts a one-shot 270 s timer that sends a
	 * single heartbeat, plus a 300 s timer that raises HEARTBEAT_TIMEOUT. Example: a packet at t=0
	 * schedules a heartbeat at 270 s, and the heartbeat reply rearms both timers again. If nothing
	 * arrives by 300 s, a LOGINNED link is torn down.
	 */
	private void createHeartbeatTimer() {
		deleteHeartbeatTimer();
		heartbeatIntervalTimer = new Timer();
		heartbeatIntervalTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = OpreateInMainThreadHandler.obtainMessage();
				msg.what = OperateInMainThreadType.SendHeartbeatPackage;
				OpreateInMainThreadHandler.sendMessage(msg);
			}
		}, HEART_BEAT_RATE);
		createHeartbeatTimeoutTimer();
	}

	/**
	 * cancel stops the timer thread and purge drops its cancelled task; nulling the field lets
	 * create and delete be called in any order.
	 */
	private void deleteHeartbeatTimer() {
		if (heartbeatIntervalTimer != null) {
			heartbeatIntervalTimer.cancel();
			heartbeatIntervalTimer.purge();
			heartbeatIntervalTimer = null;
		}
	}

	private void createHeartbeatTimeoutTimer() {
		deleteHeartbeatTimeoutTimer();
		heartbeatTimeoutTimer = new Timer();
		heartbeatTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = OpreateInMainThreadHandler.obtainMessage();
				msg.what = OperateInMainThreadType.SendHeartbeatPackageTimeout;
				OpreateInMainThreadHandler.sendMessage(msg);
			}
		}, HEART_BEAT_TIMEOUT);
	}

	private void deleteHeartbeatTimeoutTimer() {
		if (heartbeatTimeoutTimer != null) {
			heartbeatTimeoutTimer.cancel();
			heartbeatTimeoutTimer.purge();
			heartbeatTimeoutTimer = null;
		}
	}

	@Override
	public void IOSendingMessageInitBlock(final IOSendingMessageObject object) {

	}
	/**
	 * Reports only that the bytes were written; the entry stays in the map until a reply, timeout,
	 * offline report or failure removes it.
	 */
	@Override
	public void IOSendingMessageSuccessBlock(IOSendingMessageObject object) {
		if(object != null) {
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendMessageSuccess"));
			byte type = object.type;
			String imei = object.imei;
			intent.putExtra("type", type);
			intent.putExtra("imei", imei);
			mContext.sendBroadcast(intent);
		}
	}
	@Override
	public void IOSendingMessageFinishBlock(IOSendingMessageObject object) {
		if(object != null) {
			String key = object.imei + "," + object.type;
		}
	}

	// 发送超时的处理逻辑
	@Override
	public void IOSendingMessageTimeoutBlock(IOSendingMessageObject object) {
		// Broadcasts type and imei so listeners can match the query, then removes the entry under
		// the key rebuilt from the object's imei and type.
		if(object != null) {
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendMessageTimeout"));
			byte type = object.type;
			String imei = object.imei;
			intent.putExtra("type", type);
			intent.putExtra("imei", imei);
			mContext.sendBroadcast(intent);

			String key = object.imei + "," + object.type;
			if(sendingMessageDataMap.containsKey(key)) {
				sendingMessageDataMap.remove(key);
			}
		}
	}

	@Override
	public void IOSendingMessageOfflineBlock(IOSendingMessageObject object) {
		// The offline broadcast carries no extras; the pending entry is removed as on timeout.
		if(object != null) {
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendMessageOffline"));
			mContext.sendBroadcast(intent);
			String key = object.imei + "," + object.type;
			if(sendingMessageDataMap.containsKey(key)) {
				sendingMessageDataMap.remove(key);
			}
		}
	}

	@Override
	public void IOSendingMesssageFailBlock(IOSendingMessageObject object) {
		// Broadcasts type and imei, then removes the pending entry under its rebuilt key.
		if(object != null) {
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendMessageFail"));
			intent.putExtra("type", object.type);
			intent.putExtra("imei", object.imei);
			mContext.sendBroadcast(intent);
			String key = object.imei + "," + object.type;
			if(sendingMessageDataMap.containsKey(key)) {
				sendingMessageDataMap.remove(key);
			}
		}

	}

	// *****************实现sendingChat的回调函数 *******************//
	// 在IO发送文字或者语音的时候的初始化逻辑
	@Override
	public void IOSendingChatInitBlock(final IOSendingChatObject object) {
		// Init and IO-success only broadcast and leave the task in sendingChatDataMap; finish,
		// timeout and offline also remove it by the object's tag.
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOSendingChatInitBlock-------------------------");

		if(object != null ) {
			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendChatInit"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	// 数据发送成功，还没有收到服务器回调的处理逻辑
	@Override
	public void IOSendingChatSuccessBlock(final IOSendingChatObject object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOSendingChatSuccessBlock------------------------");
		if(object != null) {
			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendChatIOSuccess"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	// 已经成功送达的处理逻辑
	@Override
	public void IOSendingChatFinishBlock(final IOSendingChatObject object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOSendingChatFinishBlock----------------------");
		if(object != null) {
			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendChatSuccess"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
			sendingChatDataMap.remove(object.tag);
		}
	}

	//超时的处理逻辑
	@Override
	public void IOSendingChatTimeoutBlock(final IOSendingChatObject object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOSendingChatTimeoutBlock--------------------");
		if(object != null) {
			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendChatFailed"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
			sendingChatDataMap.remove(object.tag);
		}
	}

	//不在线发送失败的处理
	@Override
	public void IOSendingChatOfflineBlock(final IOSendingChatObject object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOSendingChatOfflineBlock------------------------");
		if(object != null) {
			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "SendChatOffline"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
			sendingChatDataMap.remove(object.tag);
		}
	}

	/**
	 * 发送登录包
	 */
	private void sendLoginPackage() {

		// The timeout starts before the send, so a login packet that cannot be sent still ends in
		// LOGIN_TIMEOUT after 20 s.
		createLoginTimeoutTimer();

		String userID = UserConnectList.getInstance().activeUserID;
		String token = UserConnectList.getInstance().token;
		IODataPackage.IOLoginPackage sPackage = IODataPackage.IOLoginPackage.ComposePackage(PACKAGE_SEQUENCES++, userID, token);
		// Passing true keeps the token out of the log and lets the packet pass the loginSuccess
		// gate, though it still needs a writer thread.
		sendSocketData(sPackage, true);
	}

	/**
	 * 发送心跳包
	 */
	private void sendHeartbeatPackage() {
		// Heartbeats are not tracked by any map, but a failed write still raises WRITE_FAIL
		// through socketCallbackHandler.
		IODataPackage.IOWriteHeartbeatPackage sPackage = IODataPackage.IOWriteHeartbeatPackage.ComposePackage(PACKAGE_SEQUENCES++);
		sendSocketData(sPackage, false);
	}

	/**
	 * 发送文本
	 * @param toImei
	 * @param content
	 */
	public void sendTextPackage(String toImei, String content) {
			// The task is stored under the current sequence before ComposePackage post-increments
			// it, so status packets and write results carrying this sequence find the task. The
			// value 30000 is passed to the task.
			IOSendingChatObject taskObject = new IOSendingChatObject(mContext, this, PACKAGE_SEQUENCES, 30000, toImei, content);
		sendingChatDataMap.put(PACKAGE_SEQUENCES, taskObject);
		IODataPackage.IOWriteTextPackage sPackage = IODataPackage.IOWriteTextPackage.ComposePackage(PACKAGE_SEQUENCES++, toImei, content);
		sendSocketData(sPackage, false);
	}

	/**
	 * 发送语音 send voice
	 */
	public void sendVoicePackage(String to, String fileName, int roleIndex) {

		// Same order as sendTextPackage; the packet is built from the AMR file path derived from
		// fileName.
		IOSendingChatObject taskObject = new IOSendingChatObject(mContext, this, PACKAGE_SEQUENCES, 30000, to, fileName, roleIndex);

		sendingChatDataMap.put(PACKAGE_SEQUENCES, taskObject);
		String filePath = FileUtils.GetAmrAudioPath(mContext, fileName);
		IODataPackage.IOWriteVoicePackage sPackage = IODataPackage.IOWriteVoicePackage.ComposePackage(PACKAGE_SEQUENCES++, to,
				filePath, roleIndex);
		sendSocketData(sPackage, false);
	}

	/**
	 * 发送端请求定位
	 */
	public void sendGetLocationPackage(String imei, byte type, Button button, final String[] titleString, PackageStatusManagerCallBack callback) {
		// Maps the request type to locateType: 0x00 gives 1, 0x22 gives 2 and 0x33 gives 3, and
		// any other type keeps the previous value. The status entry takes the current sequence
		// before the private overload consumes it.
		IOPackageStatusManagerQueue statusManagerQueue = IOPackageStatusManagerQueue.getInstance(mContext);

		if (type == 0x00) {
			statusManagerQueue.locateType = 1;
		} else if (type == 0x22) {
			statusManagerQueue.locateType = 2;
		} else if (type == 0x33) {
			statusManagerQueue.locateType = 3;
		}

		statusManagerQueue.AddPackageStatusManager(PACKAGE_SEQUENCES, button, imei, -59, titleString, callback);
		sendGetLocationPackage(imei, type);
	}
	/**
	 * 发送获取定位包
	 */
	private void sendGetLocationPackage(String imei, byte type) {
		IODataPackage.IOWriteGetLocationPackage sPackage = IODataPackage.IOWriteGetLocationPackage.ComposePackage(PACKAGE_SEQUENCES++, imei,
				type);
		sendSocketData(sPackage, false);
	}

	// 发送获取语音
	public void sendGetVoicePackage(String imei, byte format, byte recordTime, Button button, final String[] titleString, PackageStatusManagerCallBack callback) {
		IOPackageStatusManagerQueue statusManagerQueue = IOPackageStatusManagerQueue.getInstance(mContext);
		// Registered with type -58, the same value receiveSegmentVoicePackage puts in its status
		// broadcast.
		statusManagerQueue.AddPackageStatusManager(PACKAGE_SEQUENCES, button, imei, -58, titleString, callback);
		sendGetVoicePackage(imei, format, recordTime);
	}
	/**
	 * 发送获取语音包
	 */
	private void sendGetVoicePackage(String imei, byte format, byte recordTime) {
		IODataPackage.IOWriteGetRecordPackage sPackage = IODataPackage.IOWriteGetRecordPackage.ComposePackage(PACKAGE_SEQUENCES++, imei,
				format, recordTime);
		sendSocketData(sPackage, false);
	}

	// 发送获取图像
	public void sendGetPhotoPackage(String imei, byte format, byte pixel, Button button, final String[] titleString, PackageStatusManagerCallBack callback) {
		IOPackageStatusManagerQueue statusManagerQueue = IOPackageStatusManagerQueue.getInstance(mContext);
		// Registered with type -57, the same value receiveSegmentPhotoPackage puts in its status
		// broadcast.
		statusManagerQueue.AddPackageStatusManager(PACKAGE_SEQUENCES, button, imei, -57, titleString, callback);
		SendGetPhotoPackage(imei, format, pixel);
	}
	/**
	 * 发送获取图片包
	 */
	private void SendGetPhotoPackage(String imei, byte format, byte pixel) {
		IODataPackage.IOWriteGetPhotoPackage sPackage = IODataPackage.IOWriteGetPhotoPackage.ComposePackage(PACKAGE_SEQUENCES++, imei,
				format, pixel);
		sendSocketData(sPackage, false);
	}

	// 发送通用指令
	public void sendCommandPackage(String imei, byte type, byte value, Button btn, final String[] titleString, PackageStatusManagerCallBack callback) {
		IOPackageStatusManagerQueue statusManagerQueue = IOPackageStatusManagerQueue.getInstance(mContext);
		// As with the other requests, the status entry takes the sequence before the packet is
		// composed with it.
		statusManagerQueue.AddPackageStatusManager(PACKAGE_SEQUENCES, btn, imei, -56, titleString, callback);
		sendCommandPackage(imei, type, value);
	}

	/**
	 * 发送通用指令包
	 */
	private void sendCommandPackage(String imei, byte type, byte value) {
		IODataPackage.IOWriteCommandPackage sPackage = IODataPackage.IOWriteCommandPackage.ComposePackage(PACKAGE_SEQUENCES++, imei, type,
				value);
		sendSocketData(sPackage, false);
	}

	// 发送查询套餐和话费
	public void sendTransparentPackage(String imei, final byte[] content, Button btn) {
		// Empty content sends and registers nothing. The first byte is the query id: with imei "A"
		// and content[0] = 0x12 the key is "A,18", and the object is given 5 * 60 * 1000 = 300000.
		if(content.length > 0) {
			byte eid = content[0];
			IOSendingMessageObject messageObject = new IOSendingMessageObject(mContext, this, PACKAGE_SEQUENCES, eid, 5 * 60 * 1000, imei);
			String key =imei + "," + eid; //生成该message对象的key
			TrackerLog.println(TrackerLog.getFileLineMethod(), "SendingMessageObject Key:" + key);
			sendingMessageDataMap.put(key, messageObject);
			IODataPackage.IOSendTransparentPackage sPackage = IODataPackage.IOSendTransparentPackage.ComposePackage(PACKAGE_SEQUENCES++, imei,
					content);
			sendSocketData(sPackage, false);
		}
	}

	/**
	 * When the gate refuses a packet, the failure is routed by sequence. A matching transparent
	 * query fails first; then a chat task fails or, when there is none, the status queue is told.
	 * Otherwise the bytes are queued on the writer under their sequence.
	 */
	private void sendSocketData(IODataPackage.PackageBase sPackage, boolean isLoginPackage) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "Send Socket Data---sequences:" + sPackage.pkt_seq + "|type:" + sPackage.pkt_type
				+ "|length:" + sPackage.pkt_len);
		// 登录包中含有token，不打印包内容
		if (!isLoginPackage) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "Send Socket Data---data:" + Arrays.toString(sPackage.GetPackageBytes()));
		}
		TrackerLog.println(TrackerLog.getFileLineMethod(), "loginSuccess:" + loginSuccess +",ioWriteThread="+ioWriteThread);
		if ((!loginSuccess && !isLoginPackage) || ioWriteThread == null) {  //未登录成功则不刻意发包
			TrackerLog.e(TrackerLog.getFileLineMethod(), "login failed and unable to send socket data");
			IOSendingMessageObject sendingMessageObject = getCurrentMessageObject(sPackage.pkt_seq);
			if(sendingMessageObject != null) {
				sendingMessageObject.IOSendFailed();
			}
			IOSendingChatObject taskObject = sendingChatDataMap.get(sPackage.pkt_seq);
			if (taskObject != null) {
				taskObject.IOSendFailed();
			} else {
				IOPackageStatusManagerQueue statusManagerQueue = IOPackageStatusManagerQueue.getInstance(mContext);
				statusManagerQueue.SendFailed(sPackage.pkt_seq);
			}
		} else {
			ioWriteThread.sendData(sPackage.pkt_seq, sPackage.GetPackageBytes());
		}
	}

	// *****************实现receiveSegment的回调函数 *******************//
	// 在IO接受到推送的音频包后进行文件分片合并时候的初始化逻辑
	@Override
	public void IOReceiveSegmentInitBlock(IOReceiveSegmentObject object) {
		// Init and segment-success only broadcast; finish and timeout also cancel the object's
		// timer and drop its map entry.
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOReceiveSegmentInitBlock--------------------------");
		if(object != null) {
			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceiveChatInit"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	// 合并时成功处理逻辑
	@Override
	public void IOReceiveSegmentSuccessBlock(IOReceiveSegmentObject object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOReceiveSegmentSuccellBlock---------------------------");
		if(object != null) {
			Bundle bundle = new Bundle();
			bundle.putString("key", object.key);
			bundle.putSerializable("chat", object.chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceiveChatSegment"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	// 接受分段数据完成
	@Override
	public void IOReceiveSegmentFinishBlock(IOReceiveSegmentObject object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOReceiveSegmentFinishBlock--------------------");
		if(object != null) {
			if (receiveSegmentDataMap.containsKey(object.key)) {
				TrackerLog.e(TrackerLog.getFileLineMethod(), "remove key = " + object.key);
				object.deleteTimeoutTimer();

				receiveSegmentDataMap.remove(object.key);
			}

			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceiveChatSegmentFinish"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	// 超时失败时候的处理逻辑
	@Override
	public void IOReceiveSegmentTimeoutBlock(IOReceiveSegmentObject object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOReceiveSegmentTimeoutBlock--------------------");
		if(object != null) {
			if (receiveSegmentDataMap.containsKey(object.key)) {
				TrackerLog.e(TrackerLog.getFileLineMethod(), "remove key = " + object.key);
				object.deleteTimeoutTimer();

				receiveSegmentDataMap.remove(object.key);
			}

			Chat chat = object.chat;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat", chat);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceiveChatFailed"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	// ********************************************************************//

	// 服务器返回心跳包
	private void receiveHeartbeatPackage(IODataPackage.IOReadHeartbeatPackage sPackage) {
	}

	// 服务器返回登录包
	private void receiveLoginPackage(IODataPackage.IOLoginResponsePackage sPackage) {
		// Cancels the login timeout, then reports status 0 as LOGIN_SUCCESS and any other status
		// as LOGIN_FAIL.
		deleteLoginTimeoutTimer();

		if (sPackage.status == 0) { // success
			IOStatusMachine(IO_EVENT.LOGIN_SUCCESS);
		} else { // fail
			IOStatusMachine(IO_EVENT.LOGIN_FAIL);
		}
	}

	// 服务器返回该设备确实不在线
	private void receiveOfflineStatusPackage(IODataPackage.IOReadOnlineStatusPackage sPackage) {
		// Only an offline report (isOnline 0) has an effect: the chat task with that sequence is
		// told the device is offline, and ReceiveOffline is broadcast with the imei.
		if (sPackage.isOnline == 0) {
			//将对应的发送状态处为false
			int sequenceFromApp = sPackage.sequenceFromApp;
			IOSendingChatObject taskObject = sendingChatDataMap.get(sequenceFromApp);
			if (taskObject != null) {
				taskObject.deviceOffline();
			}

			Bundle bundle = new Bundle();
			bundle.putString("imei", sPackage.imeiString);
			Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceiveOffline"));
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Status 0x01 marks the chat task with that sequence as received. Every status, whether or not
	 * it belongs to a chat, is broadcast with imei, type, status and sequence.
	 */
	private void receivePKTStatusPackage(IODataPackage.IOReadPKTStatusPackage sPackage) {
		int sequenceFromApp = sPackage.sequenceFromApp;

		IOSendingChatObject taskObject = sendingChatDataMap.get(sequenceFromApp);
		if (taskObject != null && sPackage.pktStatus == 0x01) {
			taskObject.deviceReceivedSuccess();
		}

		Bundle bundle = new Bundle();
		bundle.putString("imei", sPackage.imeiString);
		bundle.putInt("type", sPackage.typeFromDev);
		bundle.putInt("status", sPackage.pktStatus);
		bundle.putInt("sequence", sPackage.sequenceFromApp);
		Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceivePackageStatus"));
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);

	}

	// 服务器推送分段发送语音
	private void receiveSegmentVoicePackage(IODataPackage.IOReadVoicePackage sPackage) {
		// Segments of one recording share a key built from imei, date and "voi". The first segment
		// to arrive creates the object with the total count, and later segments reuse it.
		String key = IOReceiveSegmentObject.CreateKey(sPackage.imeiString, sPackage.date, "voi");
		TrackerLog.println(TrackerLog.getFileLineMethod(), "KEY->" + key);
		IOReceiveSegmentObject taskObject = null;
		if (!receiveSegmentDataMap.containsKey(key)) // check the key whether exist or not
			{ // create new object
			taskObject = new IOReceiveSegmentObject(mContext, this, sPackage.imeiString, sPackage.date,
					2, sPackage.totalSegment);
			receiveSegmentDataMap.put(key, taskObject);
		} else {
			taskObject = receiveSegmentDataMap.get(key);
		}

		// Each segment is added at its index; completion and timeout come back through the
		// IOReceiveSegment callbacks, which remove the key.
		taskObject.AddSegmentData(sPackage.currentSegment, sPackage.recordContent);

		Bundle bundle = new Bundle();
		bundle.putString("imei", sPackage.imeiString);
		bundle.putInt("type", -58);
		bundle.putInt("status", 0x02);
		Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceivePackageStatus"));
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	// 服务器推送分段发送图像
	private void receiveSegmentPhotoPackage(IODataPackage.IOReadPhotoPackage sPackage) {
		// Same flow as receiveSegmentVoicePackage, with "img" keys and type -57.
		String key = IOReceiveSegmentObject.CreateKey(sPackage.imeiString, sPackage.date, "img");

		IOReceiveSegmentObject taskObject = null;
		if (!receiveSegmentDataMap.containsKey(key)) // check the key whether exist or not
			{ // create new object
			taskObject = new IOReceiveSegmentObject(mContext, this, sPackage.imeiString, sPackage.date,
					3, sPackage.totalSegment);
			receiveSegmentDataMap.put(key, taskObject);
		} else {
			taskObject = receiveSegmentDataMap.get(key);
		}
		taskObject.AddSegmentData(sPackage.currentSegment, sPackage.photoContent);

		Bundle bundle = new Bundle();
		bundle.putString("imei", sPackage.imeiString);
		bundle.putInt("type", -57);
		bundle.putInt("status", 0x02);
		Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceivePackageStatus"));
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);

	}

	// 服务器推送 接受聚合会话中的语音消息
	private void receiveFamilyVoicePackage(IODataPackage.IOReadFamilyVoicePackage sPackage) {
		// The recording arrives whole. The key has the same imei, date and "voi" form as segmented
		// voice, and the chat's file path is derived from it.
		String key = IOReceiveSegmentObject.CreateKey(sPackage.imeiString, sPackage.date, "voi");
		Chat chat = new Chat(mContext, sPackage.imeiString, 2, 2, sPackage.date,
				0, 4, "", sPackage.roleIndex, 1, key, new Date());
		// 将语音内容写入文件
		String audioFilePath = chat.GetFilePath();
		File audioFile = new File(audioFilePath);
		BufferedOutputStream fos = null;
		try {
			fos = new BufferedOutputStream(new FileOutputStream(audioFile));
			fos.write(sPackage.recordContent);
		} catch (Exception e) {
			// A failed write is only printed; the chat is still stored and broadcast.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		chat.content.GetAmrDuration();

		// 存数据库
		DataBaseManager.getInstance().AddChat(chat);

		Bundle bundle = new Bundle();
		bundle.putSerializable("chat", chat);
		Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceiveChatSuccess"));
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);

	}

	/**
	 *
	 * 接收到查询话费套餐的返回 将返回报文内容存入到Message列表里边，上层需要显示到界面上
	 *
	 * @param sPackage
	 *            查询返回的对象
	 */
	private void receiveTransparentPackage(IODataPackage.IOReceivedTransparentPackage sPackage) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "接送到返回的查询套餐包！！！");
		// The reply type is eid + 0x80 cast to byte. For example, eid 0x05 gives (byte)0x85 = -123
		// and the key "imei,-123"; a pending query under that key is removed.
		byte type = (byte) (sPackage.eid + 0x80);
		String fromImei = sPackage.imei;
		String key = fromImei + "," + type; //生成该message对象的key
		if(sendingMessageDataMap.containsKey(key)) { //如果存在则移除
			sendingMessageDataMap.remove(key);
		}
		Date last_date = sPackage.date;
		String body = sPackage.content;
		int result = sPackage.result;
		// Results 1 to 5 replace the server text with a localized message; any other result keeps
		// the server content.
		if(result == 1) {
			body = mContext.getString(R.string.query_busy);
		} else if(result == 2) {
			body = mContext.getString(R.string.query_timeout);
		} else if(result == 3) {
			body = mContext.getString(R.string.query_failed);
		} else if(result == 4) {
			body = mContext.getString(R.string.message_have_sent);
		} else if(result == 5) {
			body = mContext.getString(R.string.unsupport_command);
		}
		PackageMessage message = null;
		message = new PackageMessage(fromImei, last_date, body, result);
		DataBaseManager.getInstance().AddPhoneCharge(message);

		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		bundle.putByte("type", type);
		Intent intent = new Intent(GlobalAction.ActionCreator(mContext, "ReceiveTransparentFinish"));
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);

	}

	/**
	 * 组装接受的socket数据
	 */
	private void receivedPackageComposer(byte[] recv_pkt) {
		// Only the header is decoded here, to pick the type; each case then decodes the whole
		// packet with its own class. Types without a case are ignored.
		IODataPackage.PackageBase temp_pkt = new IODataPackage.PackageBase();
		temp_pkt.DecomposePackageHeader(recv_pkt);
		TrackerLog.println(TrackerLog.getFileLineMethod(), "type = " + temp_pkt.pkt_type + ", length = " + temp_pkt.pkt_len);

		switch (temp_pkt.pkt_type) {
			case 108: {
				receiveLoginPackage(IODataPackage.IOLoginResponsePackage.DecomposePackage(recv_pkt));
			}
			break;

			case 113: {
				receiveHeartbeatPackage(IODataPackage.IOReadHeartbeatPackage.DecomposePackage(recv_pkt));
			}
			break;

			case 109: {
				receiveSegmentVoicePackage(IODataPackage.IOReadVoicePackage.DecomposePackage(recv_pkt));
			}
			break;

			case 110: {
				receiveSegmentPhotoPackage(IODataPackage.IOReadPhotoPackage.DecomposePackage(recv_pkt));
			}
			break;

			case 111: {
				receiveOfflineStatusPackage(IODataPackage.IOReadOnlineStatusPackage.DecomposePackage(recv_pkt));
			}
			break;
			case 114: {
				receiveFamilyVoicePackage(IODataPackage.IOReadFamilyVoicePackage.DecomposePackage(recv_pkt));
			}
			break;
			case 118:
				receiveTransparentPackage(IODataPackage.IOReceivedTransparentPackage.DecomposePackage(recv_pkt));
				break;

			case 112: {
				receivePKTStatusPackage(IODataPackage.IOReadPKTStatusPackage.DecomposePackage(recv_pkt));
			}
			break;

			default: {

			}
			break;
		}
	}

	/**
	 * Called on the writer thread; the Message carries the sequence and status to
	 * socketCallbackHandler.
	 */
	private void SendSocketCallback(short sequences, int socketDataStatus) {
		Message m = new Message();
		m.what = SOCKET_CALLBACK_TYPE_SEND;
		m.arg1 = sequences;
		m.arg2 = socketDataStatus;
		socketCallbackHandler.sendMessage(m);
	}

	/**
	 * Called on the reader thread, which always passes sequence 0; the packet bytes travel in obj,
	 * or null on failure.
	 */
	private void ReceiveSocketCallback(byte[] callbackData, short sequences, int socketDataStatus) {
		Message m = new Message();
		m.what = SOCKET_CALLBACK_TYPE_RECEIVE;
		m.arg1 = sequences;
		m.arg2 = socketDataStatus;
		m.obj = callbackData;
		socketCallbackHandler.sendMessage(m);
	}

	/**
	 * Linear search by sequence that returns the first match or null; ConcurrentHashMap holds no
	 * null values, so getValue is never null.
	 */
	private IOSendingMessageObject getCurrentMessageObject(int sequences) {
		Set<Entry<String, IOSendingMessageObject>> entrys = sendingMessageDataMap.entrySet();
		Iterator<Entry<String, IOSendingMessageObject>> it = entrys.iterator();

		IOSendingMessageObject messageObject = null;
		while (it.hasNext()) {
			Entry<String, IOSendingMessageObject> entry = it.next();
			messageObject = entry.getValue();
			if (messageObject.sequence == sequences) {
				return messageObject;
			}
		}
		return null;
	}

	/**
	 * 写Socket Thread 不断轮询发送队列，直到socket连接关闭或是出错
	 *
	 */
	private class IOWriteThread extends Thread {
		/**
		 * The thread takes a strong reference only when run starts; if the socket is gone by then,
		 * nothing is sent.
		 */
		private WeakReference<Socket> mWeakSocket;
		/**
		 * Pending packets keyed by sequence; a second packet with the same sequence replaces the
		 * first if it has not been written yet.
		 */
		private SparseArray<byte[]> sendDataArray;

		private boolean isStart = true;

		public IOWriteThread(Socket socket) {
			mWeakSocket = new WeakReference<Socket>(socket);
			sendDataArray = new SparseArray<byte[]>();
		}

		/**
		 * Clears the loop flag and interrupts any sleep, so the loop rechecks the flag promptly.
		 */
		public void release() {
			isStart = false;
			interrupt();
		}

		public void sendData(int s, byte[] data) {
			// Takes the same lock that run holds while draining, so a packet is never added in the
			// middle of a pass.
			synchronized (this) {
				sendDataArray.put(s, data);
				notify();
			}
		}

		private synchronized boolean hasData() {
			return sendDataArray.size() > 0;
		}

		@Override
		public void run() {
			super.run();
			Socket s = mWeakSocket.get();

			if (s != null) {
				OutputStream out = null;
				try {
					out = s.getOutputStream();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Polls until the socket is closed, its input is shut down, or release is called.
				while (!s.isClosed() && !s.isInputShutdown() && isStart) {
					if (out == null) {
						TrackerLog.e(TrackerLog.getFileLineMethod(), "output stream is null!!!!");
						continue;
					}

					if (out != null && hasData()) {

						// The same lock as sendData's, which the main thread calls.
						synchronized (this) {
							int len = sendDataArray.size();
							// Walks from the last index down, so removeAt(i) never shifts an entry
							// not yet visited. A packet whose write throws stays queued and is
							// tried again on the next pass, while its failure is posted to the
							// state machine.
							for (int i = len - 1; i >= 0; i--) {
								short sendSeq = (short) sendDataArray.keyAt(i);
								byte[] sendByte = sendDataArray.valueAt(i);
								try {
									out.write(sendByte);
									out.flush();
									sendDataArray.removeAt(i);
									TrackerLog.println(TrackerLog.getFileLineMethod(), "发送成功 sequesequences = " + sendSeq);

									// Each success is posted with its sequence;
									// socketCallbackHandler then advances the matching chat or
									// query task.
									SendSocketCallback(sendSeq, SOCKET_WRITE_DATA_SUCCESS);
								} catch (SocketTimeoutException e) {
									TrackerLog.println(TrackerLog.getFileLineMethod(), "连接超时 SocketTimeoutException sequesequences = "
											+ sendSeq);
									SendSocketCallback(sendSeq, SOCKET_WRITE_DATA_FAILED);
								} catch (UnknownHostException e) {
									TrackerLog.println(TrackerLog.getFileLineMethod(), "连接失败 UnknownHostException sequesequences = "
											+ sendSeq);
									SendSocketCallback(sendSeq, SOCKET_WRITE_DATA_FAILED);
								} catch (IOException e) {
									TrackerLog.println(TrackerLog.getFileLineMethod(), "连接失败 IOException sequesequences = " + sendSeq);
									SendSocketCallback(sendSeq, SOCKET_WRITE_DATA_FAILED);
								}
							}
						}
						// A pass that had data sleeps 200 ms in all; a pass with none sleeps 100
						// ms.
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Main-thread end of both IO threads. arg1 carries the sequence widened to int and is narrowed
	 * back here, so -32768 survives the round trip.
	 */
	Handler socketCallbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "handleMessage");

			short sequences = (short) msg.arg1;
			int socketDataStatus = msg.arg2;
			int socketCallbackType = msg.what;
			TrackerLog.println(TrackerLog.getFileLineMethod(), "sequences:" + sequences + "   socketDataStatus:" + socketDataStatus);

			if (socketCallbackType == SOCKET_CALLBACK_TYPE_SEND) {
				switch (socketDataStatus) {
					case SOCKET_WRITE_DATA_SUCCESS: {
						// One sequence may match a chat task, a query, or neither; for example,
						// heartbeats and login packets are found in neither map.
						IOSendingChatObject taskObject = sendingChatDataMap.get(sequences);
						if (taskObject != null) {
							taskObject.IOSendSuccess();
						}

						IOSendingMessageObject messageObject = getCurrentMessageObject(sequences);
						if(messageObject != null) {
							messageObject.IOSendSuccess();
						}
					}
						break;

					case SOCKET_WRITE_DATA_TIMEOUT:
					// Timeout and failure are handled alike: the task fails, and WRITE_FAIL tears
					// down the link from CONNECTED or LOGINNED.
					case SOCKET_WRITE_DATA_FAILED: {
						IOSendingChatObject taskObject = sendingChatDataMap.get(sequences);
						if (taskObject != null) {
							taskObject.IOSendFailed();
						}

						IOSendingMessageObject messageObject = getCurrentMessageObject(sequences);
						if(messageObject != null) {
							messageObject.IOSendFailed();
						}

						IOStatusMachine(IO_EVENT.WRITE_FAIL);
					}
						break;

					default:
						break;
				}
			} else if (socketCallbackType == SOCKET_CALLBACK_TYPE_RECEIVE) {
				switch (socketDataStatus) {
					case SOCKET_READ_DATA_SUCCESS: {
						byte[] readData = (byte[]) msg.obj;
						// Any successfully framed packet, heartbeat reply or not, rearms the
						// heartbeat timers after it is dispatched.
						receivedPackageComposer(readData);
						createHeartbeatTimer(); // 创建下次发送心跳的定时器
					}
						break;

					case SOCKET_READ_DATA_TIMEOUT:
					case SOCKET_READ_DATA_FAILED: {
						IOStatusMachine(IO_EVENT.READ_FAIL);
					}
						break;

					default:
						break;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Dispatches on the current state. Handlers that fall back to IDLE set the state first and
	 * call this method again with the same event, so the IDLE handler also sees it. For example,
	 * WRITE_FAIL in LOGINNED tears the link down and then counts as a retry in IDLE. The first log
	 * shows the previous event, because CurrentIOEvent is overwritten afterwards.
	 */
	public void IOStatusMachine(int event) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOObject:" + this.toString() + "from  " + "status:" + CurrentIOStatus
				+ "  event:" + CurrentIOEvent);
		CurrentIOEvent = event;
		switch (CurrentIOStatus) {
			case IO_STATUS.IDLE:
				idleStatusEventHandler(event);
				break;
			case IO_STATUS.CONNECTED:
				connectedStatusEventHandler(event);
				break;
			case IO_STATUS.LOGINNED:
				loginnedStatusEventHandler(event);
				break;
			default:
				break;
		}
		TrackerLog.println(TrackerLog.getFileLineMethod(), "IOObject:" + this.toString() + "to " + "status:" + CurrentIOStatus
				+ "  event:" + CurrentIOEvent);
	}


	/**
	 * Consecutive failures seen in IDLE; it is static, so all instances share it. Success-path
	 * events reset it, and so does passing the limit.
	 */
	static int tokenTimeoutCount = 0;
	/**
	 * Every event in IDLE first clears loginSuccess and fails all pending work, before the event
	 * itself is handled.
	 */
	private void idleStatusEventHandler(int event) {
		loginSuccess = false;
		clearCache();

			switch (event) {
				case IO_EVENT.APP_LOGIN_SUCCESS:
				tokenTimeoutCount = 0;
				checkToken();
				break;

				case IO_EVENT.TOKEN_ERROR:
				tokenTimeoutCount = 0;
				mContext.sendBroadcast(new Intent(GlobalAction.ActionCreator(mContext, "tokenErrorAction")));
				break;

				case IO_EVENT.TOKEN_MATCH:
				tokenTimeoutCount = 0;
				// ConnectSocket returns at once; the result comes back as CONNECT_SUCCESS or
				// CONNECT_FAIL through OpreateInMainThreadHandler.
				ConnectSocket();
				break;

				case IO_EVENT.CONNECT_SUCCESS:
				tokenTimeoutCount = 0;
				// The state changes before the login packet is sent, so its reply is handled by
				// the CONNECTED handler.
				CurrentIOStatus = IO_STATUS.CONNECTED;
				sendLoginPackage();
				break;

				case IO_EVENT.APP_LOGOUT_SUCCESS:
				Logout();
				break;

				case IO_EVENT.NETWORK_ERROR:
				case IO_EVENT.TOKEN_TIMEOUT:
				case IO_EVENT.CONNECT_FAIL:
				case IO_EVENT.DISCONNECT:
				case IO_EVENT.LOGIN_FAIL:
				case IO_EVENT.LOGIN_TIMEOUT:
				case IO_EVENT.WRITE_TIMEOUT:
				case IO_EVENT.WRITE_FAIL:
				case IO_EVENT.READ_FAIL:
					// Retry delay grows with the count: the 1st failure waits 1000 ms, the 2nd
					// 2000 ms, up to 5000 ms on the 5th. While a check is pending, further
					// failures only raise the count.
					tokenTimeoutCount += 1;
					TrackerLog.e(TrackerLog.getFileLineMethod(), "Token timeout    status:" + CurrentIOStatus + "   event:" + CurrentIOEvent + "   tokenTimeoutCount:" + tokenTimeoutCount);
					if(tokenTimeoutCount <= 5 && !inCheckingToken) {
						TrackerLog.println(TrackerLog.getFileLineMethod(), "准备检测token");
						inCheckingToken = true;
						final int timeout = tokenTimeoutCount * 1 * 1000;

						// A new Timer is made for each retry and is not kept in a field, so
						// clearTimer does not cancel it.
						Timer checkTokenDelayTimer = new Timer();
					checkTokenDelayTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								TrackerLog.println(TrackerLog.getFileLineMethod(), "启动检测token倒计时：" + timeout);
								Message msg = OpreateInMainThreadHandler.obtainMessage();
								msg.what = OperateInMainThreadType.CheckToken;
								OpreateInMainThreadHandler.sendMessage(msg);
							}
						}, timeout);
					}
				break;

				default:
				TrackerLog.e(TrackerLog.getFileLineMethod(), "Error    status:" + CurrentIOStatus + "   event:" + CurrentIOEvent);
				break;
			}

		// On the 6th failure no check is scheduled; the count resets to 0 and IONetworkError is
		// broadcast, so the next failure starts again at 1000 ms.
		if(tokenTimeoutCount > 5) {
			TrackerLog.e(TrackerLog.getFileLineMethod(), "Token timeout :" + tokenTimeoutCount + "  > 5");
			tokenTimeoutCount = 0;
			mContext.sendBroadcast(new Intent(GlobalAction.ActionCreator(mContext, "IONetworkError")));
		}
	}

	/**
	 * Only the login reply moves CONNECTED forward. Failures tear down socket, cache and timers
	 * and replay the event in IDLE. A logout skips the teardown here because Logout in the IDLE
	 * handler does it.
	 */
	private void connectedStatusEventHandler(int event) {
		switch (event) {
			case IO_EVENT.LOGIN_SUCCESS:
				CurrentIOStatus = IO_STATUS.LOGINNED;
				loginSuccess = true;
				break;

			case IO_EVENT.NETWORK_ERROR:
			case IO_EVENT.DISCONNECT:
			case IO_EVENT.LOGIN_FAIL:
			case IO_EVENT.LOGIN_TIMEOUT:
			case IO_EVENT.WRITE_TIMEOUT:
			case IO_EVENT.WRITE_FAIL:
			case IO_EVENT.READ_FAIL:
				CurrentIOStatus = IO_STATUS.IDLE;
				disconnectSocket();
				clearCache();
				clearTimer();
				IOStatusMachine(event);
				break;

			case IO_EVENT.APP_LOGOUT_SUCCESS:
				CurrentIOStatus = IO_STATUS.IDLE;
				IOStatusMachine(event);
				break;

			default:
				TrackerLog.e(TrackerLog.getFileLineMethod(), "Error    status:" + CurrentIOStatus + "   event:" + CurrentIOEvent);
				break;

		}
	}

	/**
	 * APP_LOGIN_SUCCESS rewrites the recorded event and falls through to default, which logs it,
	 * so the state stays LOGINNED. LOGIN_FAIL and LOGIN_TIMEOUT only reach the log here.
	 */
	private void loginnedStatusEventHandler(int event) {
		switch (event) {
			case IO_EVENT.APP_LOGIN_SUCCESS:
				CurrentIOEvent = IO_EVENT.LOGIN_SUCCESS;

			default:
				TrackerLog.e(TrackerLog.getFileLineMethod(), "Error    status:" + CurrentIOStatus + "   event:" + CurrentIOEvent);
				break;

			case IO_EVENT.NETWORK_ERROR:
			case IO_EVENT.DISCONNECT:
			case IO_EVENT.HEARTBEAT_TIMEOUT:
			case IO_EVENT.WRITE_TIMEOUT:
			case IO_EVENT.WRITE_FAIL:
			case IO_EVENT.READ_FAIL:
				CurrentIOStatus = IO_STATUS.IDLE;
				disconnectSocket();
				clearCache();
				clearTimer();
				IOStatusMachine(event);
				break;

			case IO_EVENT.APP_LOGOUT_SUCCESS:
				CurrentIOStatus = IO_STATUS.IDLE;
				IOStatusMachine(event);
				break;
		}
	}


	/**
	 * Only httpsType 7, the token-check reply, is handled. inCheckingToken is cleared first so
	 * later failures may schedule a new check. httpsState 1 maps errorCode 3 to TOKEN_TIMEOUT, 1
	 * to NETWORK_ERROR and anything else to TOKEN_ERROR; httpsState 2 gives TOKEN_TIMEOUT;
	 * httpsState 0 with null JSON raises no event.
	 */
	@Override
	public void response(int httpsType, int httpsState, int errorCode, Object object) {
		TrackerLog.i(TAG, "httpType=" + httpsType + "   errorCode=" + errorCode + "  httpsState=" + httpsState);
		switch (httpsType) {
			case 7:
				inCheckingToken = false;
				TrackerLog.println(TrackerLog.getFileLineMethod(), "接收到检测token的回调， httpsState：" + httpsState);
				if (httpsState == 1) {
					if (errorCode == 3) {
						IOStatusMachine(IO_EVENT.TOKEN_TIMEOUT);
					} else if(errorCode == 1) {
						IOStatusMachine(IO_EVENT.NETWORK_ERROR);
					} else { // 其他错误
						IOStatusMachine(IO_EVENT.TOKEN_ERROR);
					}
				}
				else if(httpsState == 2) {
					IOStatusMachine(IO_EVENT.TOKEN_TIMEOUT);
				}
				else if(httpsState == 0) {
					JSONObject json = (JSONObject) object;

					if (null != json) {
						int PLATFORM = Util.getIntegerFromJson(json, "P");
						String tokenFromNet = Util.getStringFromJson(json, "T");
						// Host and port are stored even when the token does not match; InitSocket
						// uses them only after TOKEN_MATCH.
						HOST = Util.getStringFromJson(json, "REF");
						PORT = Util.getIntegerFromJson(json, "PORT");
						String activedUserToken = UserConnectList.getInstance().token;
						// A match needs P equal to 60 and T equal to the stored token, ignoring
						// case.
						if (PLATFORM == 60 && tokenFromNet.equalsIgnoreCase(activedUserToken)) { // TOKEN匹配,检测成功，开始连接服务器
							IOStatusMachine(IO_EVENT.TOKEN_MATCH);
						} else { // TOKEN不匹配，错误
							IOStatusMachine(IO_EVENT.TOKEN_ERROR);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private static final int PLATFORM_ANDROID = 0x02;
	/**
	 * 建立连接线程
	 *
	 */
	private class InitSocketThread extends Thread {
		/**
		 * Keeps the blocking connect, which can wait up to 5000 ms, off the handler's thread.
		 */
		public void run() {
			super.run();
			InitSocket();
		}
	}
	/**
	 * 读Socket Thread 不断监听socket的状态，当有数据到，就会开始读数据到recv_pkt，并且回调数据到handle 当socket
	 * 未连接时，停止线程 当连接出错时，停止线程
	 *
	 */
	private class IOReadThread extends Thread {
		/**
		 * The thread takes a strong reference only when run starts; if the socket is gone by then,
		 * the thread ends at once.
		 */
		private WeakReference<Socket> mWeakSocket;
		private boolean isStart = true;

		public IOReadThread(Socket socket) {
			mWeakSocket = new WeakReference<Socket>(socket);
		}

		/**
		 * Interrupting does not unblock a socket read; the read ends when clearSocket closes the
		 * socket afterwards.
		 */
		public void release() {
			isStart = false;
			interrupt();
		}

		@Override
		public void run() {
			super.run();
			Socket socket = mWeakSocket.get();
			if (socket != null) {
				// Holds one whole packet, header included; the header check caps pkt_len at 19965,
				// which fits.
				byte[] recv_pkt = new byte[19984];
				int pkt_len = 0;
				int curr_recv_len = 0;
				int recv_state = HEADER_RECV_S;
				InputStream in = null;
				try {
					in = socket.getInputStream();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Each pass makes one read of at most the bytes still missing, so one packet may
				// take several passes.
				while (!socket.isClosed() && !socket.isInputShutdown() && isStart) {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "IOReadThread repeat");
					if (in == null) {
						TrackerLog.e(TrackerLog.getFileLineMethod(), "input stream is null!!!!");
						continue;
					}
					try {
						if (recv_state == HEADER_RECV_S) {
							// 不断读取直到包头长度
							byte[] in_buffer = new byte[PKT_HEADER_SIZE - curr_recv_len];

							// read may return fewer bytes than asked for, and the rest is
							// requested on the next pass; a return of 0 changes nothing and the
							// loop tries again.
							int len = in.read(in_buffer);
							if (len > 0) {
								System.arraycopy(in_buffer, 0, recv_pkt, curr_recv_len, len);
								curr_recv_len += len;
							} else if (len < 0) {
								TrackerLog.e(TrackerLog.getFileLineMethod(), "接收包头失败 len=" + len);
								ReceiveSocketCallback(null, (short) 0, SOCKET_READ_DATA_FAILED);
								// 读到结尾或出现错误
								return;
							}

							// 收到完整包头，进入判断长度
							if (curr_recv_len == PKT_HEADER_SIZE) {
								// Bytes 2 and 3 form an unsigned little-endian total length that
								// includes the header. For example, byte 2 = -56 (read as 200) and
								// byte 3 = 0x01 give 200 + 256 = 456 bytes.
								pkt_len = (recv_pkt[2] < 0 ? (int) (recv_pkt[2] + 256) : (int) recv_pkt[2])
										+ (recv_pkt[3] < 0 ? (int) (recv_pkt[3] + 256) : (int) recv_pkt[3]) * 256;
								TrackerLog.println(TrackerLog.getFileLineMethod(), "pkt_len=" + pkt_len);

								// 判断长度是否正常
								if (recv_pkt[0] == PKT_TAG && recv_pkt[1] >= 0x6c && recv_pkt[1] <= 0x76 && pkt_len > 0
										&& pkt_len <= 19965) {
									// Byte 1 must lie in 0x6c..0x76 (108..118), the type range
									// handled by receivedPackageComposer, and the length must be
									// 1..19965.
									recv_state = BODY_RECV_S;
								} else {
									// 包长度有问题，抛弃，开始读取新包
									curr_recv_len = 0;
									TrackerLog.e(TrackerLog.getFileLineMethod(), "接收包头失败 curr_recv_len=" + curr_recv_len);
									// A bad header is not resynchronised: the failure is reported
									// and the thread ends, leaving recovery to the READ_FAIL
									// teardown.
									ReceiveSocketCallback(null, (short) 0, SOCKET_READ_DATA_FAILED);
									// 读到结尾或出现错误
									return;
								}
							}
						} else if (recv_state == BODY_RECV_S) {

							// 不断读取直到凑够实际包长
							byte[] in_buffer = new byte[pkt_len - curr_recv_len];
							// Requests only the bytes this packet still lacks, so bytes of the
							// next packet are never consumed here.
							int len = in.read(in_buffer);
							if (len > 0) {
								System.arraycopy(in_buffer, 0, recv_pkt, curr_recv_len, len);
								curr_recv_len += len;
							} else if (len < 0) {
								TrackerLog.println(TrackerLog.getFileLineMethod(), "curr_recv_len=" + curr_recv_len);
								ReceiveSocketCallback(null, (short) 0, SOCKET_READ_DATA_FAILED);
								// 读到结尾或出现错误
								return;
							}
						}

						// Checked in the same pass as the read, so an 8-byte packet, whose length
						// equals the header size, is delivered in the pass that completes its
						// header.
						if (curr_recv_len >= PKT_HEADER_SIZE) {
							// 收到完整包头后，一定会得到长度
							if (pkt_len != 0) {
								if (curr_recv_len == pkt_len) {
									// Copies exactly one packet out, so recv_pkt can be reused for
									// the next one while the main thread decodes this copy.
									byte[] sock_pkt = new byte[curr_recv_len];
									System.arraycopy(recv_pkt, 0, sock_pkt, 0, curr_recv_len);
									//************打印包的数据格式，可以去除的************//
									StringBuffer[] tempArr = new StringBuffer[50];
									int end = 0;
									StringBuffer temp = new StringBuffer();
									tempArr[end] = temp;
									int objLen = sock_pkt.length;
									for (int i = 0; i < objLen; i++) {
										if (i > 0 && i % 4 == 0) {
											temp.append(" ");
										}
										temp.append(String.format("%02x", sock_pkt[i]));
										if (temp.length() >= 2044) {
											TrackerLog.println(TrackerLog.getFileLineMethod(), "temp" + end + " lengh = " + temp.length());
											end += 1;
											temp = new StringBuffer();
											tempArr[end] = temp;
										}
									}
									// Marks the end on the last chunk before printing; unused null
									// slots are skipped.
									temp.append("  end");
									for (int i = 0 ; i < tempArr.length ; i++) {
										temp = tempArr[i];
										if (temp != null) {
											TrackerLog.println(TrackerLog.getFileLineMethod(), "temp" + i + " = " + temp.toString());
										}
									}
									TrackerLog.e(TrackerLog.getFileLineMethod(), "mContext = " +  mContext);
									if(mContext != null) { // 防止在崩溃的线程中调用
										// A result of 0 from CrcCheck is treated as a bad packet:
										// like a bad header, it reports a read failure and ends
										// this reading.
										int crcResult = CRC.CrcCheck(sock_pkt);
										if (crcResult == 0) {
											TrackerLog.e(TrackerLog.getFileLineMethod(), "接收包内容失败 crc error");
											ReceiveSocketCallback(null, (short) 0, SOCKET_READ_DATA_FAILED);
											return;
										} else {
											TrackerLog.println(TrackerLog.getFileLineMethod(), "接收包内容成功");
											ReceiveSocketCallback(sock_pkt, (short) 0, SOCKET_READ_DATA_SUCCESS);
											// The framing state is reset only after a good packet;
											// the next pass starts a new header.
											curr_recv_len = 0;
											recv_state = HEADER_RECV_S;
											pkt_len = 0;
										}
									} else {
										return;
									}
								}
							}
						}
					} catch (IOException e) {
						// After release, the IOException caused by closing the socket is expected
						// and not reported. Otherwise the failure is posted and framing restarts
						// at a header, and the loop continues only while the socket stays open.
						if (isStart) {
							TrackerLog.e(TrackerLog.getFileLineMethod(), "接收失败 IOException curr_recv_len = " + curr_recv_len);
							TrackerLog.e(TrackerLog.getFileLineMethod(), "接收失败 IOException e = " + e);
							ReceiveSocketCallback(null, (short) 0, SOCKET_READ_DATA_FAILED);
						}
						curr_recv_len = 0;
						recv_state = HEADER_RECV_S;
						pkt_len = 0;

					}
				}
			}
		}
	};
}

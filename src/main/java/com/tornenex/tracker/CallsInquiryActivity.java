/*
 * Sends query commands to the active tracked device and shows the stored replies: charge, traffic,
 * or custom text. A button click builds a one-byte command followed by 32 zero bytes, with
 * UTF-16LE text appended for custom messages. The packet goes to IOService unless a request with
 * the same "imei,type" key is already queued. Broadcasts about that request then add or remove the
 * pending rows in mTextLl, append the reply to the history, and reset the buddy's start time for
 * that type. History is paged from DataBaseManager, kept sorted by date time in messages, and
 * shared with MessageAdapter. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.tornenex.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.MessageAdapter;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.manager.IOService;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.PackageMessage;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.view.MsgListView;
import com.tornenex.tracker.widget.NoticeDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallsInquiryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener, MsgListView.IRefreshListener {
	/**
	 * The three command bytes this screen can have pending. InitViews checks each one against the
	 * IOService queue. The code maps 0x80 to charge, 0x81 to traffic and 0x82 to custom.
	 */
	private byte[] commandList;

	private Buddy activeBuddy;
	private TextView mNoneQueryRecord; // 无查询记录

	private MsgListView messageListView;
	private MessageAdapter adapter;
	/**
	 * Backing list shared with MessageAdapter, kept in ascending getDateTime order. Its size
	 * doubles as the database offset for the next page.
	 */
	private List<PackageMessage> messages = new ArrayList<PackageMessage>();

	private LinearLayout mTextLl;
	private Button mBackBtn;
	private Button mDelBtn;
	private LinearLayout mFastCommandLl;// 快捷指令
	private LinearLayout mTextMessageLl; // 文本信息

	private RelativeLayout mSwitchTextMessageRl;// 切换为文本信息
	private ImageButton mSwitchTextMessageBtn;
	private RelativeLayout mSwitchFastCommandRl; // 切换为快捷指令
	private ImageButton mSwitchFastCommandBtn;

	private Button mQueryTrafficBtn; // 查询流量
	private Button mQueryChargeBtn; // 查询话费

	private EditText mTextMsgEdt; // 文本消息输入框
	private Button mSendMsgBtn; // 发送消息

	private BroadcastReceiver broadcastReceiver;

	/**
	 * Button of the last send; it is handed to IOService.sendTransparentPackage along with the
	 * packet.
	 */
	private Button currentBtn; // 当前正在发送消息的按钮
	/**
	 * Set by onClick before sendPackage. Types 0, 1 and 2 become command bytes 0x81, 0x80 and 0x82
	 * respectively.
	 */
	private int currentType; // 指令:0表示查询流量，1表示查询话费，2表示发送自定义消息
	/**
	 * Page size for each database read, used both on first load and on pull-to-refresh.
	 */
	private int MAX_COUNT_FROM_DB = 20; // 每次最多从数据库读取记录数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calls_inquiry_activity);
		TorneNexApplication.getInstance().addActivity(this);
		// Must run before InitViews, which loops over commandList. activeBuddy is also read there,
		// so it has to be set first as well.
		InitCommandList();
		activeBuddy = TorneNexTool.getActiveBuddy();
		InitViews();
		// Registered here and removed in onDestroy, so broadcasts reach only a live activity.
		InitBroadcase();

	}
	// 初始化列表
		private void InitCommandList() {
			// The order here is the order in which restored pending rows are added in InitViews.
			commandList = new byte[] { (byte) 0x80, (byte) 0x81, (byte) 0x82 };
		}

	private void InitViews() {
		mTextLl = (LinearLayout) findViewById(R.id.text_ll);
		messageListView = (MsgListView) findViewById(R.id.message_listview);
		mBackBtn = (Button) findViewById(R.id.back_button);
		mDelBtn = (Button) findViewById(R.id.del_btn);
		mFastCommandLl = (LinearLayout) findViewById(R.id.command_query_ll);
		mTextMessageLl = (LinearLayout) findViewById(R.id.keyboard_input_ll);
		mSwitchTextMessageRl = (RelativeLayout) findViewById(R.id.switch_to_keyboard_rl);
		mSwitchFastCommandRl = (RelativeLayout) findViewById(R.id.switch_to_command_rl);
		mSwitchTextMessageBtn = (ImageButton) findViewById(R.id.switch_to_keyboard_btn);
		mSwitchFastCommandBtn = (ImageButton) findViewById(R.id.switch_to_command_btn);
		mQueryTrafficBtn = (Button) findViewById(R.id.query_traffic_btn);
		mQueryChargeBtn = (Button) findViewById(R.id.query_charge_btn);
		mTextMsgEdt = (EditText) findViewById(R.id.input_msg_edt);
		mSendMsgBtn = (Button) findViewById(R.id.send_message_btn);
		mNoneQueryRecord = (TextView) findViewById(R.id.none_query_record);

		// messages is still empty at this point, so the "no record" hint starts visible.
		// loadMessagesFromDB below hides it if rows exist.
		if (messages == null || messages.size() == 0) {
			mNoneQueryRecord.setVisibility(View.VISIBLE);
		}

		adapter = new MessageAdapter(this, messages);
		if (adapter != null) {
			messageListView.setAdapter(adapter);
		}
		// 下拉刷新回调
		messageListView.setInterface(this);
		// 加载数据
		loadMessagesFromDB();

		// 如果服务队列包含，则显示控件
		for (int i = 0; i < commandList.length; i++) {
			if (activeBuddy != null) {
				// Concatenating a byte yields its signed decimal value. For example, 0x80 gives a
				// key like "imei,-128", which matches the key built in sendPackage.
				String key = activeBuddy.imei + "," + commandList[i];
				boolean isExist = IOService.getInstance(this)
						.checkQueryQueueIsExist(key);
				// A request still queued when the screen opens gets its pending row back and hides
				// the empty hint.
				if (isExist) {
					mNoneQueryRecord.setVisibility(View.GONE);
					addView(commandList[i]);
				}
			}
		}
		// 监听
		mSwitchTextMessageRl.setOnClickListener(this);
		mSwitchFastCommandRl.setOnClickListener(this);
		mSwitchTextMessageBtn.setOnClickListener(this);
		mSwitchFastCommandBtn.setOnClickListener(this);
		mQueryChargeBtn.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mDelBtn.setOnClickListener(this);
		mQueryTrafficBtn.setOnClickListener(this);
		messageListView.setOnItemLongClickListener(this);
	}

	private void InitBroadcase() {
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The action strings come from GlobalAction.ActionCreator. Each branch must use
				// the same name that is added to the IntentFilter below.
				if (action.equals(GlobalAction.ActionCreator(
						CallsInquiryActivity.this, "ReceiveTransparentFinish"))) {
					PackageMessage message = (PackageMessage) intent
							.getSerializableExtra("message");
					String currentImei = TorneNexTool.getCurrentImei();
					// This branch matches on TorneNexTool.getCurrentImei. The other branches
					// compare against activeBuddy.getImei().
					if (message != null
							&& message.getImei().equals(currentImei)) {
						displayNewMessage(message);
						// If the extra is missing, the type defaults to 0x80, so the charge row
						// and charge timer are the ones cleared.
						byte type = intent.getByteExtra("type", (byte) 0x80);
						removeView(type);
						if (activeBuddy != null) {
							if (type == (byte) 0x80) {
								// Zeroing the start time makes the next sendPackage for this type
								// begin a fresh five-minute window.
								activeBuddy.setChargeStartTime(0);
							} else if (type == (byte) 0x81) {
								activeBuddy.setTrafficStartTime(0);
							} else if (type == (byte) 0x82) {
								activeBuddy.setSelfDefineStartTime(0);
							}
						}
					}
				} else if (action.equals(GlobalAction.ActionCreator(
						CallsInquiryActivity.this, "SendMessageTimeout"))) {
					// 超时
					byte type = intent.getByteExtra("type", (byte) 0x80);
					String imei = intent.getStringExtra("imei");
					if (activeBuddy != null
							&& activeBuddy.getImei().equals(imei)) {
						// showTimeoutView replaces every pending row with a single timeout row.
						showTimeoutView();
						mNoneQueryRecord.setVisibility(View.GONE);
						if (type == (byte) 0x80) {
							activeBuddy.setChargeStartTime(0);
						} else if (type == (byte) 0x81) {
							activeBuddy.setTrafficStartTime(0);
						} else if (type == (byte) 0x82) {
							activeBuddy.setSelfDefineStartTime(0);
						}
					}
				} else if (action.equals(GlobalAction.ActionCreator(
						CallsInquiryActivity.this, "ReceiveOffline"))) {
					String imei = intent.getStringExtra("imei");
					if (activeBuddy != null
							&& activeBuddy.getImei().equals(imei)) {
						String nickname = activeBuddy.getNickName();
						Toast.makeText(
								CallsInquiryActivity.this,
								getString(R.string.offline_prompt, nickname),
								Toast.LENGTH_SHORT).show();
						// Going offline clears all three timers at once, since no reply is
						// expected for any type.
						activeBuddy.setChargeStartTime(0);
						activeBuddy.setTrafficStartTime(0);
						activeBuddy.setSelfDefineStartTime(0);
					}
				} else if (action.equals(GlobalAction.ActionCreator(
						CallsInquiryActivity.this, "SendMessageSuccess"))) {
					// 请求包成功,移除此项
					byte type = intent.getByteExtra("type", (byte) 0x81);
					String imei = intent.getStringExtra("imei");
					if (activeBuddy != null
							&& activeBuddy.getImei().equals(imei)) {
						// The row is removed and then re-added, so each type keeps at most one
						// pending row. The default type here is 0x81, unlike the other branches.
						removeView(type);
						addView(type);
						mNoneQueryRecord.setVisibility(View.GONE);
					}
				} else if (action.equals(GlobalAction.ActionCreator(
						CallsInquiryActivity.this, "SendMessageFail"))) {
					// 发送失败提示网络错误
					Toast.makeText(
							CallsInquiryActivity.this,
							getString(R.string.error_network_prompt_string),
							Toast.LENGTH_SHORT).show();
					byte type = intent.getByteExtra("type", (byte) 0x80);
					String imei = intent.getStringExtra("imei");
					if (activeBuddy != null
							&& activeBuddy.getImei().equals(imei)) {
						if (type == (byte) 0x80) {
							activeBuddy.setChargeStartTime(0);
						} else if (type == (byte) 0x81) {
							activeBuddy.setTrafficStartTime(0);
						} else if (type == (byte) 0x82) {
							activeBuddy.setSelfDefineStartTime(0);
						}
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(GlobalAction.ActionCreator(this,
						"ReceiveTransparentFinish"));
		intentFilter.addAction(GlobalAction.ActionCreator(this,
				"SendMessageTimeout"));
		intentFilter.addAction(GlobalAction.ActionCreator(this,
				"SendMessageSuccess"));
		intentFilter.addAction(GlobalAction.ActionCreator(this,
				"SendMessageFail"));
		intentFilter.addAction(GlobalAction.ActionCreator(this,
				"ReceiveOffline"));
		// With this permission argument, Android delivers only broadcasts whose sender holds
		// GlobalAction.BROADCAST_PERMISSION.
		registerReceiver(broadcastReceiver, intentFilter, GlobalAction.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		if (broadcastReceiver != null) {
			// This guard pairs with the registration in InitBroadcase.
			unregisterReceiver(broadcastReceiver);
		}
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mSwitchFastCommandRl || v == mSwitchFastCommandBtn) {
			mFastCommandLl.setVisibility(View.VISIBLE);
			mTextMessageLl.setVisibility(View.GONE);
			hideSoftInput();
		} else if (v == mSwitchTextMessageRl || v == mSwitchTextMessageBtn) {
			mFastCommandLl.setVisibility(View.GONE);
			mTextMessageLl.setVisibility(View.VISIBLE);
			hideSoftInput();
		} else if (v == mQueryTrafficBtn) { // 流量查询
			currentBtn = mQueryTrafficBtn;
			currentType = 0;
			// A null content is allowed only for the fixed queries; sendPackage rejects null only
			// when currentType is 2.
			sendPackage(null);
		} else if (v == mQueryChargeBtn) { // 查询话费
			currentBtn = mQueryChargeBtn;
			currentType = 1;
			sendPackage(null);
		} else if (v == mSendMsgBtn) { // 发送短消息
			hideSoftInput();
			currentBtn = mSendMsgBtn;
			currentType = 2;
			byte[] contentBytes = null;
			String message = mTextMsgEdt.getText().toString().trim();
			// The text is passed through Util.StringToUppserCase before encoding.
			message = Util.StringToUppserCase(message);
			try {
				// UTF-16LE uses two bytes per character. For example, "AB" becomes 4 bytes, so
				// sendPackage builds 1 + 32 + 4 = 37 bytes.
				contentBytes = message.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sendPackage(contentBytes);
			// The input is cleared right after the send is handed off, whether or not the packet
			// was queued.
			mTextMsgEdt.setText("");
		} else if (v == mDelBtn) {
			showDeleteDialog(true, 0);
		}
	}

	// 发送包
	@SuppressWarnings("synthetic-access")
	private void sendPackage(byte[] content) {
		// Nothing is sent without an active buddy. A custom message whose encoding failed, leaving
		// content null, is also dropped.
		if (activeBuddy != null
				&& !(currentType == 2 && content == null)) {
			byte[] sendPkg = null;
			byte[] src = null;
			IOService sender = IOService.getInstance(CallsInquiryActivity.this);
			String imei = activeBuddy.imei;
			if (currentType == 2) { // 自定义消息
				// The start time is kept while it is younger than five minutes. Repeated taps
				// therefore count down from the first send instead of restarting the window.
				if ((activeBuddy.getSelfDefineStartTime() == 0)
						|| (System.currentTimeMillis()
								- activeBuddy.getSelfDefineStartTime() > 5 * 60 * 1000)) {
					activeBuddy.setSelfDefineStartTime(System
							.currentTimeMillis());
				}

				byte type = (byte) 0x82;
				int len = content.length;
				src = new byte[] { type };
				// 指令字节 + 32字节空号码 + 消息内容
				sendPkg = new byte[len + 32 + 1];
				System.arraycopy(src, 0, sendPkg, 0, src.length);
				byte[] defmsg = new byte[32];
				System.arraycopy(defmsg, 0, sendPkg, src.length, defmsg.length);
				System.arraycopy(content, 0, sendPkg, src.length
						+ defmsg.length, content.length);
			} else {
				// The fixed queries carry only the command byte and the 32 zero bytes.
				sendPkg = new byte[1 + 32];
				if (currentType == 0) { // 查看流量的时间
					if ((activeBuddy.getTrafficStartTime() == 0)
							|| (System.currentTimeMillis()
									- activeBuddy.getTrafficStartTime() > 5 * 60 * 1000)) {
						activeBuddy.setTrafficStartTime(System
								.currentTimeMillis());
					}
					src = new byte[] { (byte) 0x81 };
				} else if (currentType == 1) { // 查看话费的时间
					if ((activeBuddy.getChargeStartTime() == 0)
							|| (System.currentTimeMillis()
									- activeBuddy.getChargeStartTime() > 5 * 60 * 1000)) {
						activeBuddy.setChargeStartTime(System
								.currentTimeMillis());
					}
					src = new byte[] { (byte) 0x80 };
				}
				System.arraycopy(src, 0, sendPkg, 0, src.length);
				byte[] defmsg = new byte[32];
				System.arraycopy(defmsg, 0, sendPkg, src.length, defmsg.length);
			}
			// The key format matches the one checked in InitViews. sendPkg[0] is the command byte,
			// printed as a signed decimal.
			String key = imei + "," + sendPkg[0];
			TrackerLog.println(TrackerLog.getFileLineMethod(), "key:" + key);
			boolean isChecking = IOService.getInstance(this)
					.checkQueryQueueIsExist(key);
			// While a same-type request is queued, nothing is sent and a toast shows the time
			// left.
			if (isChecking) {
				// Example: a traffic query started 70 seconds ago gives 300 − 70 = 230 seconds,
				// which the toast shows as 3 minutes and 50 seconds.
				long remianSeconds = 5 * 60;
				if (currentType == 0) {
					remianSeconds -= (System.currentTimeMillis() - activeBuddy
							.getTrafficStartTime()) / 1000;
					Toast.makeText(
							this,
							getString(R.string.query_busy_format,
									getString(R.string.query_traffic),
									remianSeconds / 60, remianSeconds % 60),
							Toast.LENGTH_SHORT).show();
				} else if (currentType == 1) {
					remianSeconds -= (System.currentTimeMillis() - activeBuddy
							.getChargeStartTime()) / 1000;
					Toast.makeText(
							this,
							getString(R.string.query_busy_format,
									getString(R.string.query_charge),
									remianSeconds / 60, remianSeconds % 60),
							Toast.LENGTH_SHORT).show();

				} else if (currentType == 2) {
					remianSeconds -= (System.currentTimeMillis() - activeBuddy
							.getSelfDefineStartTime()) / 1000;
					Toast.makeText(
							this,
							getString(R.string.self_check,
									getString(R.string.query_charge),
									remianSeconds / 60, remianSeconds % 60),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				sender.sendTransparentPackage(activeBuddy.imei, sendPkg,
						currentBtn);
			}
		}
	}

	// 隐藏键盘
	private void hideSoftInput() {
		// peekDecorView returns null before the window's decor exists. The check avoids asking for
		// a token from a view that has none.
		final View view = getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 添加总体布局
	@SuppressWarnings("deprecation")
	private void addView(byte type) {
		// 删除已经存在的布局
		for (int i = 0; i < mTextLl.getChildCount(); i++) {
			// Children whose tag equals the Integer 0 are removed; showTimeoutView tags its row
			// with exactly that value. Every child is cast to LinearLayout.
			LinearLayout layout = (LinearLayout) mTextLl.getChildAt(i);
			if (layout.getTag().equals(0)) {
				mTextLl.removeViewAt(i);
			}
		}
		// 创建总体布局
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setPadding(10, 10, 10, 10);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// 超过3条时删除最早的一条
		if (mTextLl.getChildCount() >= 3) {
			mTextLl.removeViewAt(0);
			mTextLl.addView(linearLayout, params);
		} else {
			mTextLl.addView(linearLayout, params);
		}
		// The tag is a Byte so that removeView can match it. Its autoboxed byte equals this tag
		// only for the same type.
		linearLayout.setTag(Byte.valueOf(type));

		// 指令类型TextView
		TextView typeTv = new TextView(this);
		typeTv.setTextSize(16);
		if (type == (byte) 0x81) {
			typeTv.setTextColor(getResources().getColor(R.color.dialog_blue_color));;
			typeTv.setText(getString(R.string.query_traffic));
		} else if (type == (byte) 0x80) {
			typeTv.setTextColor(getResources().getColor(R.color.blue_color));
			typeTv.setText(getString(R.string.query_charge));
		} else if (type == (byte) 0x82) {
			typeTv.setTextColor(getResources().getColor(R.color.orange_color));
			typeTv.setText(getString(R.string.query_custom));
		}
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(typeTv, tvParams);

		// 提示文本
		TextView textView = new TextView(this);
		textView.setTextSize(16);
		// 获取自定义指令
		String text = "";
		// For custom messages, the row shows whatever the input field holds at the time addView
		// runs.
		if (currentType == 2)
			text = mTextMsgEdt.getText().toString().trim();
		textView.setText(getString(R.string.send_command_notice, text));
		textView.setTextColor(R.id.quit);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 0, 0);
		linearLayout.addView(textView, layoutParams);
	}

	// 移除总体布局
	private void removeView(byte type) {
		for (int i = 0; i < mTextLl.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) mTextLl.getChildAt(i);
			// The byte argument autoboxes to Byte. It equals only the tags that addView set for
			// the same type.
			if (ll.getTag().equals(type)) {
				mTextLl.removeViewAt(i);
			}
		}
	}

	/************************ 查询超时 ************************/
	private void showTimeoutView() {
		// Every pending row is dropped, so a timeout leaves only the timeout notice.
		mTextLl.removeAllViews();
		// 总体布局
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setPadding(10, 10, 10, 10);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setTag(0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		mTextLl.addView(linearLayout);
		// 指令类型TextView
		TextView typeTv = new TextView(this);
		typeTv.setTextSize(16);
		typeTv.setTextColor(getResources().getColor(R.color.gray_color));
		typeTv.setText(getString(R.string.query_timeout_notice));
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(40, 0, 40, 0);
		linearLayout.addView(typeTv, tvParams);
	}

	/********************* 消息记录 ********************************/
	private void loadMessagesFromDB() {
		// The current list size is the offset. For example, with 20 rows already loaded, the next
		// call asks for records 20 to 39.
		List<PackageMessage> currentMessages = DataBaseManager.getInstance()
				.getPackageMessages(messages.size(), MAX_COUNT_FROM_DB);
		// New rows are appended and the whole list is re-sorted. The adapter then sees a single
		// ordered list.
		if ((currentMessages != null) && (currentMessages.size() > 0)) {
			mDelBtn.setVisibility(View.VISIBLE);
			mNoneQueryRecord.setVisibility(View.GONE);
			int len = currentMessages.size();
			for (int i = 0; i < len; i++) {
				PackageMessage message = currentMessages.get(i);
				if (message != null) {
					messages.add(message);
				}
			}
			Collections.sort(messages, new MessageComparator());
			adapter.refresh(messages);
		} else if ((currentMessages != null) && (currentMessages.size() == 0)
				&& (messages.size() == 0)) {
			mDelBtn.setVisibility(View.GONE);
			mNoneQueryRecord.setVisibility(View.VISIBLE);
		} else {
			mDelBtn.setVisibility(View.VISIBLE);
			mNoneQueryRecord.setVisibility(View.GONE);
		}
		if (messages.size() > 0) {
			// This scrolls to the newest entry, the last one after the ascending sort.
			messageListView.setSelection(messages.size() - 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ((messages != null) && (messages.size() > 0)
				&& (position - 1 >= 0 && position - 1 < messages.size())) {
			showDeleteDialog(false, position - 1);
		}
		// Returning false lets normal click handling continue after the long press.
		return false;
	}

	/**
	 * 
	 * 显示删除确认对话框
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void showDeleteDialog(boolean isDeleteAll, final int position) {
		// One dialog serves both cases. The flag picks the prompt text, and on confirm it picks
		// deleteAllMessage or deleteMessage.
		final String s = isDeleteAll ? getString(R.string.del_all_notifications)
				: getString(R.string.del_single_notifications);

		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(getString(R.string.notification_string))
				.setText1(s)
				.setButtonLeftText(
						TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonLeftClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isDeleteAll) {
							deleteAllMessage();
						} else {
							deleteMessage(position);
						}
						dialog.dismiss();
					}
				})
				.setButtonRightText(
						TorneNexTool.getStringFromR(this, R.string.cancel_string))
				.setButtonRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is as wide as the screen minus 80 dp, converted to pixels with Utils.dip2px,
		// and centered.
		lp.width = getResources().getDisplayMetrics().widthPixels
				- Utils.dip2px(this, 80);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 
	 * 删除一条消息
	 * 
	 * @param position
	 */
	private void deleteMessage(int position) {
		// position has already been shifted down by one in onItemLongClick. The database row is
		// deleted before the list entry, so both stay in step.
		PackageMessage message = messages.get(position);
		DataBaseManager.getInstance().deletePackageMessage(message);
		messages.remove(position);
		adapter.refresh(messages);

		if (messages.size() > 0) {
			messageListView.setSelection(messages.size() - 1);
		} else {
			mNoneQueryRecord.setVisibility(View.VISIBLE);
			mDelBtn.setVisibility(View.GONE);
			// 清除布局
			mTextLl.removeAllViews();
		}
	}

	/**
	 * 
	 * 删除全部消息
	 * 
	 */
	private void deleteAllMessage() {
		// This clears the database first and then the shared list, so a later loadMessagesFromDB
		// starts again from offset 0.
		DataBaseManager.getInstance().deleteAllPackageMessage();
		messages.clear();
		adapter.refresh(messages);
		mNoneQueryRecord.setVisibility(View.VISIBLE);
		mDelBtn.setVisibility(View.GONE);
		// 清除布局
		mTextLl.removeAllViews();
	}

	/**
	 * 新消息的显示
	 * 
	 * @param message
	 */
	private void displayNewMessage(PackageMessage message) {
		messages.add(message);
		// Sorting after the append keeps date order even when the reply is older than rows already
		// shown.
		Collections.sort(messages, new MessageComparator());
		adapter.refresh(messages);
		mDelBtn.setVisibility(View.VISIBLE);
		mNoneQueryRecord.setVisibility(View.GONE);
		if (messages.size() > 0) {
			messageListView.setSelection(messages.size() - 1);
		}
	}

	/**
	 * Orders messages by getDateTime, ascending. Equal times return 0, and Collections.sort, being
	 * stable, keeps their existing order.
	 */
	class MessageComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {

			PackageMessage chat1 = (PackageMessage) object1;
			PackageMessage chat2 = (PackageMessage) object2;
			return (chat1.getDateTime() > chat2.getDateTime() ? 1
					: (chat1.getDateTime() < chat2.getDateTime() ? -1 : 0));
		}
	}

	@Override
	public void onRefresh() {

		// The list size before loading is used to work out how many rows the refresh added.
		int lastIndex = messages.size();
		loadMessagesFromDB();
		// The selection moves to the number of rows added. For example, going from 20 to 40 rows
		// selects position 20, so the view stays near the rows shown before the refresh.
		int lastPos = messages.size() - lastIndex;
		messageListView.setSelection(lastPos);
		// This tells MsgListView the pull-to-refresh has finished. It is called even when no rows
		// were added.
		messageListView.refreshComplete();
	}

	@Override
	public void onScroll() {
		// Scrolling the list closes the soft keyboard.
		hideSoftInput();
	}
}

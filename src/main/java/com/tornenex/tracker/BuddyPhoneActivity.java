/*
 * Lets the user enter or change the phone number of the active tracked device, or its short dial
 * number. Depending on the case, the value is sent to the server, texted to the device, or passed
 * on to a later binding screen. onCreate picks a mode from the intent extras, the package name and
 * the admin flag. initView and RefreshView then show the matching inputs, and onClick validates
 * the input and starts the request. Server replies arrive through response, keyed by request type,
 * and SMS send results arrive in smsReceiver. For some package names both must succeed before the
 * screen closes, which is tracked with sendMessageType and httpType.
 */
package com.tornenex.tracker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.ByteStream;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.socket.IODefine;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback, click listener and radio listener, so every asynchronous reply
 * and UI event for this screen lands in response, onClick or onCheckedChanged.
 */
public class BuddyPhoneActivity extends BaseActivity implements HttpsComposer.HttpCallback, View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private EditText mTelEdt;
	private Button mSureBtn;
	private ImageButton mTelBack;
	/**
	 * True when opened to change an existing device's number (extra "numberchange"); false means
	 * the screen is one step of binding a new device.
	 */
	private boolean isChangeTelephone;
	private RadioGroup mChangeModeRg;
	private RadioButton mTelephoneRb;
	private RadioButton mShortNumRb;
	private TextView mTitleTv;
	private LinearLayout mTelephoneLl;
	private LinearLayout mShortNumLl;
	private EditText mShortNumEdt;
	private Button mDelShortNumIv;
	private ImageView mPhoneLogoIv;
	private TextView mPhoneNumTv;
	/**
	 * Last quick-dial JSON fetched from the server; setShortNumber edits it in place and uploads
	 * it, or builds a fresh document while it is still null.
	 */
	private JSONObject shortNumberJson;
	/**
	 * Trimmed text captured from both fields on each confirm click; response and smsReceiver read
	 * these later when results arrive.
	 */
	private String short_number;
	private String device_phone;
	private String phoneNumber;
	private String sendContent;
	/**
	 * Values compared against CurrentMode: 1 shows the phone input, 2 the short-number input.
	 */
	private int TELEPHONE_MODE = 1;
	private int SHORT_NUMBER_MODE = 2;
	private int CurrentMode;
	private String imei;
	private String password;
	/**
	 * Defaults to 1 when the extra is missing; only a value of 2 makes onCreate read imei,
	 * password and isFromBindingCode, which otherwise stay null or false.
	 */
	private int watchType;
	private boolean isFromBindingCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buddyphone);


		// Registers with the application's activity list; onDestroy removes it again.
		TorneNexApplication.getInstance().addActivity(this);

		isChangeTelephone = getIntent().getBooleanExtra("numberchange", false);
		watchType = getIntent().getIntExtra("watchType",1);

		// Only watch type 2 carries binding credentials, and the type 2 binding branch in onClick
		// relies on them.
		if( watchType == 2){
			imei = getIntent().getStringExtra("imei");
			password = getIntent().getStringExtra("password");
			isFromBindingCode = getIntent().getBooleanExtra("isFromBindingCode",false);
		}
		// For this list of package names the starting mode depends on admin rights: admins edit
		// the phone number, others the short number. Every other package always starts in phone
		// mode.
		if (getPackageName().equals("com.tornenex.PublicVersionTracker")
				|| getPackageName().equals("com.genius.tracker")
				|| getPackageName().equals("com.tornenex.defaulttracker")
				|| getPackageName().equals("com.zranger.tracker")
				|| getPackageName().equals("com.tornenex.c01tracker")
				|| getPackageName().equals("com.yimi.tracker")) {
			// 若　是　管理员　则进入输入手机　模式
			if (isAdmin()) {
				CurrentMode = TELEPHONE_MODE;
			} else {
				CurrentMode = SHORT_NUMBER_MODE;
			}
		} else {
			CurrentMode = TELEPHONE_MODE;
		}
		// initView must run before the fetches below, because their replies write hints and
		// visibility into the views it looks up.
		initView();
		if (isChangeTelephone) {
			// Fetches the current number and, for the listed packages, the quick-dial list; the
			// replies only fill hints and toggle the delete button.
			getBuddyPhone();
			if(getPackageName().equals("com.tornenex.PublicVersionTracker")
					|| getPackageName().equals("com.tornenex.defaulttracker")
					|| getPackageName().equals("com.genius.tracker")
					|| getPackageName().equals("com.zranger.tracker")
					|| getPackageName().equals("com.tornenex.c01tracker")
					|| getPackageName().equals("com.yimi.tracker")){
				getShortNumber();
			}
		}
		// Registered with the app's broadcast permission, so only senders holding it can deliver
		// SENT_SMS_ACTION here; onDestroy unregisters it.
		registerReceiver(smsReceiver, new IntentFilter(SENT_SMS_ACTION), GlobalAction.BROADCAST_PERMISSION, null);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isChangeTelephone) {
		}
	}

	private void initView() {
		mChangeModeRg = (RadioGroup) findViewById(R.id.change_mode_rg);
		mTelephoneRb = (RadioButton) findViewById(R.id.telephone_rb);
		mShortNumRb = (RadioButton) findViewById(R.id.short_number_rb);
		mTelEdt = (EditText) findViewById(R.id.et_telephone);
		mSureBtn = (Button) findViewById(R.id.ensure_button);
		mTelBack = (ImageButton) findViewById(R.id.telephone_back);
		mPhoneLogoIv = (ImageView) findViewById(R.id.phone_logo_iv);
		mPhoneNumTv = (TextView) findViewById(R.id.watch_num_tv);
		mTitleTv = (TextView) findViewById(R.id.telephone_title);
		mTelephoneLl = (LinearLayout) findViewById(R.id.ll_telephone);
		mShortNumLl = (LinearLayout) findViewById(R.id.ll_short_number);
		mShortNumEdt = (EditText) findViewById(R.id.et_short_num);
		mDelShortNumIv = (Button) findViewById(R.id.iv_delete_short_num);
		// Both strings take the device type name as a format argument.
		mTelEdt.setHint(getString(R.string.telephone_hint_string,
				getString(R.string.device_type)));
		mTitleTv.setText(getString(R.string.confirm_watch_number,
				getString(R.string.device_type)));
		mChangeModeRg.setOnCheckedChangeListener(this);
		// In change mode the listed packages show the mode switch and let RefreshView choose the
		// visible input. All other cases hide the switch and the short-number input, leaving only
		// the phone field.
		if (isChangeTelephone) {
			mPhoneLogoIv.setVisibility(View.GONE);
			if (getPackageName().equals("com.tornenex.PublicVersionTracker")
					|| getPackageName().equals("com.tornenex.defaulttracker")
					|| getPackageName().equals("com.genius.tracker")
					|| getPackageName().equals("com.zranger.tracker")
					|| getPackageName().equals("com.tornenex.c01tracker")
					|| getPackageName().equals("com.yimi.tracker")) {
				mChangeModeRg.setVisibility(View.VISIBLE);
				mTitleTv.setVisibility(View.GONE);
				RefreshView();
			} else {
				mChangeModeRg.setVisibility(View.GONE);
				mTitleTv.setVisibility(View.VISIBLE);
				mShortNumLl.setVisibility(View.GONE);
			}
		} else {
			mChangeModeRg.setVisibility(View.GONE);
			mTitleTv.setVisibility(View.VISIBLE);
			mShortNumLl.setVisibility(View.GONE);
			// During binding, one group of packages hides the device icon. A second group shows
			// the normal watch icon for type 1 and hides it for type 2, and every other package
			// shows the icon.
			if (getPackageName().equals("com.tornenex.ylbb")
					|| getPackageName().equals("com.tornenex.locator")
					|| getPackageName().equals("com.tornenex.d7tracker")
					|| getPackageName().equals("com.tornenex.frogtracker")) {
				mPhoneLogoIv.setVisibility(View.GONE);
			} else if (getPackageName().equals("com.tornenex.PublicVersionTracker")
					|| getPackageName().equals("com.genius.tracker")
					|| getPackageName().equals("com.huaxunlong.yanxin")
					|| getPackageName().equals("com.tornenex.defaulttracker")
					|| getPackageName().equals("com.hyundai.tracker")
					|| getPackageName().equals("com.tornenex.c01tracker")
					|| getPackageName().equals("com.yimi.tracker")) {
				if( watchType == 1){
					mPhoneLogoIv.setImageResource(R.drawable.normal_watch_icon);
				}else if (watchType == 2){
					mPhoneLogoIv.setVisibility(View.GONE);
				}
			} else {
				mPhoneLogoIv.setVisibility(View.VISIBLE);
			}
		}

		mDelShortNumIv.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mTelBack.setOnClickListener(this);
	}

	/**
	 * True only when there is an active user whose active buddy reports admin rights; a missing
	 * user or buddy counts as not admin.
	 */
	private boolean isAdmin() {
		boolean isMaster = false;
		UserConnect UserConnect1 = UserConnectList.getInstance().activedUser;
		if (UserConnect1 != null) {
			Buddy buddy = UserConnect1.getActiveBuddy();
			if (buddy != null && buddy.isAdmin()) {
				isMaster = true;
			}
		}
		return isMaster;
	}

	/**
	 * Uploads the entered short number only if Util.isShortNumber accepts it; otherwise it shows
	 * the invalid-short-number notice and sends nothing.
	 */
	private void handleShortNumber() {
		if (Util.isShortNumber(short_number)) {
			setShortNumber(false);
		} else {
			showInvalidShortNumberDialog();
		}
	}

	// 清除短号对话框
	private void showClearShortNumDialog() {
		// Does nothing unless there is an active buddy with a nickname, which is inserted into the
		// confirmation text. Confirming calls setShortNumber(true), which uploads an empty number
		// for that buddy.
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			final String nickName = buddy.getNickName();
			if (nickName != null) {
				String text = getString(R.string.ensure_clear_short_number,
						nickName);
				final NoticeDialog dialog = NoticeDialog.getInstance(this);
				dialog.setTitleText(getString(R.string.notification_string))
						.setText1(text)
						.setButtonLeftText(getString(R.string.ok_string))
						.setButtonRightText(getString(R.string.cancel_string))
						.setButtonLeftClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setShortNumber(true);
								dialog.dismiss();
							}
						})
						.setButtonRightClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Dialog width is three quarters of the screen width, e.g. a 1080 px screen gives
				// 810 px; the height wraps its content.
				lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				TrackerLog.println(TrackerLog.getFileLineMethod(), "width: "
						+ lp.width + "  height: " + lp.height);
				window.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				dialog.show();
			}
		}
	}

	// 显示输入手机号码无效提示对话框
	private void showInvalidNumberDialog() {
		// Same centered layout as the short-number notice, with only the message differing; the
		// single button just dismisses it.
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(getString(R.string.notification_string))
				.setText1(getString(R.string.error_enter_phonenumber_invalid_prompt_string))
				.setButtonText(TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: "
				+ lp.width + "  height: " + lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	// 显示输入短号无效提示对话框
	private void showInvalidShortNumberDialog() {
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(getString(R.string.notification_string))
				.setText1(getString(R.string.short_num_error))
				.setButtonText(TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: "
				+ lp.width + "  height: " + lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Opens a waiting dialog whose timeout toast differs by package, then asks the server to store
	 * device_phone for the active device; the result comes back through response.
	 */
	private void sendSetBuddyPhone() {
		ProgressDialogUtils.getInstance().createProgressDialog(this,
				getString(R.string.wait_string),
				getString(R.string.retrieving_buddyphone_string,
						getString(R.string.device_type)),
				30L,
				new ProgressDialogUtils.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialogUtils dialog) {
						if (getPackageName().equals("com.huaxunlong.yanxin")) {
							Toast.makeText(
									dialog.getmCurContext(),
									getString(R.string.yanxin_network_problem),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									dialog.getmCurContext(),
									getString(R.string.set_buddyphone_timeout,
											getString(R.string.device_type)),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		HttpsComposer.SetBuddyPhone(this, this, device_phone);
	}

	/**
	 * With empty true, a blank number is sent so the buddy's short number is cleared. With empty
	 * false, short_number is used and the method returns early if it is blank. Nothing happens
	 * without an active buddy.
	 */
	private void setShortNumber(boolean empty) {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			ProgressDialogUtils.getInstance().createProgressDialog(this,
					getString(R.string.wait_string),
					getString(R.string.changing_cornet),
					30L,
					new ProgressDialogUtils.OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialogUtils dialog) {
							Toast.makeText(
									dialog.getmCurContext(),
									getString(R.string.change_cornet_timeout),
									Toast.LENGTH_SHORT).show();
						}
					});
			String curImei = buddy.getImei();
			String shortNumber = "";
			if (empty) {
				shortNumber = "";
			} else if (short_number.equals("")) {
				return;
			} else {
				shortNumber = short_number;
			}

			JSONObject jsonObject = null;
			String shortNumberString = "";
			Date currentData = new Date();
			// One timestamp in the Utils.sdf_yMdHms format is used for every time field written
			// below, so they all match.
			String curTimeString = Utils.stringFromDateWithFormat(currentData,Utils.sdf_yMdHms);
			try {
				// Edits the fetched document: it finds the entry whose version is "1.0", appending
				// one if absent, and rebuilds that entry's data list from scratch.
				if (shortNumberJson != null) {
					// 解析快速号码JSon
					JSONArray quickArray = shortNumberJson.getJSONArray("quickdialnumber");
					if (quickArray == null) quickArray = new JSONArray();

					JSONObject mObject = null;
					JSONObject object = null;
					int index = 0;
					// After the loop, index points at the matched entry, or at the old array
					// length when none matched, which is where the new entry is appended; the
					// removal below reuses it.
					for (index = 0; index < quickArray.length(); index++) {
						object = quickArray.getJSONObject(index);
						String version = object.getString("version");
						if (version.equals("1.0")) {
							mObject = object;
							break;
						}
					}

					if( mObject == null){
						mObject = new JSONObject();
						mObject.put("version","1.0");
						quickArray.put(mObject);
					}

					JSONArray newArray = new JSONArray();
					UserConnect pConnect = UserConnectList.getInstance().activedUser;
					int buddyIndex = 1;
					if (pConnect != null) {
						// Walks buddy slots 1 to 6, and each valid buddy contributes one {imei:
						// number} object. The active buddy uses the new number and the rest use
						// their stored quick numbers. Numbers rejected by Util.isShortNumber are
						// left out, so an empty number drops the active buddy from the list.
						while (buddyIndex <= 6) {
							Buddy index_buddy = pConnect.getBuddyWithIndex(buddyIndex);
							if (index_buddy != null && index_buddy.isValid()) {
								String imei = index_buddy.getImei();
								if (curImei != imei) {
									String short_number = index_buddy.getQuickNumber();
									if (Util.isShortNumber(short_number)) {
										JSONObject dataObject = new JSONObject();
										dataObject.put(imei, short_number);
										newArray.put(dataObject);
									}
								} else {
									if (Util.isShortNumber(shortNumber)) {
										JSONObject dataObject = new JSONObject();
										dataObject.put(curImei, shortNumber);
										newArray.put(dataObject);
									}
								}
							}
							buddyIndex++;
						}
					}

					mObject.put("time", curTimeString);
					// When no numbers remain, the whole version entry is removed instead of being
					// kept with an empty data list.
					if (newArray.length() == 0) {
						quickArray = Util.remove(quickArray, index);
					} else {
						mObject.put("data", newArray);
					}
					shortNumberJson.put("quickdialnumber", quickArray);
					shortNumberJson.put("modify_time", curTimeString);
					shortNumberString = shortNumberJson.toString();
				}else { // 创建新的
					// No document has been fetched yet, so a new one is built holding only the
					// active buddy's number, even when that number is blank.
					jsonObject = new JSONObject();
					jsonObject.put("userid", TorneNexTool.getUserId());
					jsonObject.put("quickdialnumber_exist",1);
					jsonObject.put("create_time", curTimeString);
					jsonObject.put("modify_time",curTimeString);
					JSONArray mJsonArracy = new JSONArray();
					JSONObject nObject = new JSONObject();
					nObject.put("version", "1.0");
					JSONArray dataArray = new JSONArray();
					JSONObject dataObject = new JSONObject();
					if (shortNumber != null) {
						dataObject.put(curImei, shortNumber);
					}
					dataArray.put(dataObject);
					nObject.put("data", dataArray);
					nObject.put("time",curTimeString);
					mJsonArracy.put(nObject);
					jsonObject.put("quickdialnumber", mJsonArracy);
					shortNumberString = jsonObject.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressDialogUtils.getInstance().dismissProgressDialog();
				Toast.makeText(this, getString(R.string.change_cornet_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Uploads the whole document as one string; the result comes back through response.
			HttpsComposer.SetShortNumber(this, this, shortNumberString);
		}
	}

	/**
	 * Does nothing at all when there is no active user. In change mode it just finishes. During
	 * binding, the listed packages go back through tencentClickBack, other packages open the
	 * subscribe screen only when no valid buddy exists yet, and then this screen finishes.
	 */
	private void clickBack() {
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (qqConnect != null) {
			if (!isChangeTelephone) {
				if (qqConnect.hasValidBuddy()) {
					if (getPackageName().equals("com.tornenex.PublicVersionTracker")
							|| getPackageName().equals("com.genius.tracker")
							|| getPackageName().equals("com.huaxunlong.yanxin")
							|| getPackageName().equals("com.tornenex.defaulttracker")
							|| getPackageName().equals("com.hyundai.tracker")
							|| getPackageName().equals("com.tornenex.c01tracker")
							|| getPackageName().equals("com.yimi.tracker")
							|| getPackageName().equals("com.tornenex.frogtracker")) {
						tencentClickBack();
					}
				} else {
					if (getPackageName().equals("com.tornenex.PublicVersionTracker")
							|| getPackageName().equals("com.genius.tracker")
							|| getPackageName().equals("com.huaxunlong.yanxin")
							|| getPackageName().equals("com.tornenex.defaulttracker")
							|| getPackageName().equals("com.hyundai.tracker")
							|| getPackageName().equals("com.tornenex.c01tracker")
							|| getPackageName().equals("com.yimi.tracker")
							|| getPackageName().equals("com.tornenex.frogtracker")) {
						tencentClickBack();
					} else {
						startActivity(new Intent().setClass(
								BuddyPhoneActivity.this,
								SubscribeActivity.class));
					}
				}

			}
			finish();
		}
	}

	/**
	 * Returns to the step that started binding. Type 1 goes to watch type selection; other types
	 * go back to the binding-code or capture screen depending on isFromBindingCode, passing
	 * watchType along.
	 */
	private void tencentClickBack() {
		if( watchType == 1) {  // 国内表
			startActivity(new Intent().setClass(
					BuddyPhoneActivity.this,
					WatchTypeSelectActivity.class));
		}else {
			if( isFromBindingCode ){
				Intent intent = new Intent(BuddyPhoneActivity.this,BindingCodeActivity.class);
				intent.putExtra("watchType",watchType);
				startActivity(intent);
			}else{
				Intent intent = new Intent(BuddyPhoneActivity.this,CaptureActivity.class);
				intent.putExtra("watchType",watchType);
				startActivity(intent);
			}
		}
	}

	/**
	 * Requests the stored phone number of the active buddy with the active user's credentials; it
	 * is silently skipped when either the user or the buddy is missing.
	 */
	private void getBuddyPhone() {
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (qqConnect != null) {
			Buddy buddy = qqConnect.getActiveBuddy();
			if (buddy != null) {
				HttpsComposer.GetBuddyPhone(this, this, qqConnect.getUserID(),
						qqConnect.getPassword(), buddy.getImei(),
						buddy.getIndex(), buddy.getRole());
			}
		}
	}

	/**
	 * Requests the user's whole quick-dial list; the active buddy is only checked for presence and
	 * is not sent.
	 */
	private void getShortNumber() {
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (qqConnect != null) {
			Buddy buddy = qqConnect.getActiveBuddy();
			if (buddy != null) {
				HttpsComposer.GetShortNumber(this, this,
						qqConnect.getUserID(), qqConnect.getPassword());
			}
		}
	}

	/**
	 * Action names for the sent and delivered broadcasts; only SENT_SMS_ACTION has a receiver
	 * registered in this class.
	 */
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	/**
	 * Long messages are split by divideMessage, and each part is sent with the same sent and
	 * delivered PendingIntents, so smsReceiver is notified per part.
	 */
	protected void sendSMS(String phoneNumber, String message) {
		// 创建发送PendingIntent
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent,
				0);
		// 创建发送成功PendingIntent
		Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
				deliveryIntent, 0);
		SmsManager smsManager = SmsManager.getDefault();
		List<String> divideContents = smsManager.divideMessage(message);
		for (String text : divideContents) {
			smsManager.sendTextMessage(phoneNumber, null, text, sentPI,
					deliverPI);
		}
	}

	/**
	 * Command ids written into the frame by CreateSubscribePhoneNumberMessage, and the number of
	 * BCD bytes pushed for the phone number.
	 */
	private static final int SMS_NEW_REQ_ID = 4;
	private static final int SMS_GUIDE_REQ_ID = 2;
	private static final int APP_ACCOUNT_LEN = 6;

	/**
	 * Builds the SMS body as a frame: a zero placeholder byte, the command id, the phone number as
	 * six BCD bytes, and a zero checksum slot. The command id is the guide id when subscribe is
	 * true and the new id otherwise. encrypt_sms_rsp_data then fills in the first and last bytes,
	 * and the result is returned as Base64 text.
	 */
	private String CreateSubscribePhoneNumberMessage(String strPhoneNumber,
			boolean subscribe) {

		ByteStream bs = new ByteStream();
		byte cid = 0;
		if (subscribe) {
			cid = SMS_GUIDE_REQ_ID;
		} else {
			cid = SMS_NEW_REQ_ID;
		}
		byte[] imei = new byte[6];
		byte crc = 0;

		IODefine.PhoneString2BCD(strPhoneNumber, imei);

		bs.push((byte) 0);
		bs.push(cid);
		bs.push(imei, APP_ACCOUNT_LEN);
		bs.push(crc);

		byte[] msg = bs.array();

		TrackerLog.println(TrackerLog.getFileLineMethod(),
				"subscribe origin array : " + msg);

		encrypt_sms_rsp_data(msg, bs.size());
		TrackerLog.println(TrackerLog.getFileLineMethod(),
				"subscribe encrypt array : " + msg);

		// Sized to 512 because pq_base64_encode copies its entire 512-byte internal buffer into
		// out.
		byte[] out = new byte[512];
		int outLen = pq_base64_encode(msg, out, bs.size());

		byte[] return_str = null;

		// outLen is 0 only for an empty frame or one too long for the encoder's buffer.
		if (outLen > 0) {
			return_str = new byte[outLen];
			Arrays.fill(return_str, (byte) 0);
			System.arraycopy(out, 0, return_str, 0, outLen);
		}

		String sms_msg = new String(return_str);
		TrackerLog.println(TrackerLog.getFileLineMethod(),
				"subscribe sms message : " + sms_msg);

		return sms_msg;
	}

	/**
	 * Byte 0 becomes a random seed, bytes 1 to len-2 are XORed with it, and the last byte becomes
	 * 0x13 XORed with every byte before it. For a 9-byte frame with seed 0x05, bytes 1 to 7 are
	 * each XORed with 0x05, and byte 8 = 0x13 ^ 0x05 ^ b1 ^ ... ^ b7, using the scrambled values.
	 */
	private static void encrypt_sms_rsp_data(byte[] buf, int len) {

		byte seed = 0;

		// Math.random() is below 1, so the cast yields 0 to 254 and never 255.
		seed = (byte) (Math.random() * 0xff);

		TrackerLog.e("random", (seed & 0xff) + "");

		buf[0] = seed;

		int i;
		for (i = 1; i < len - 1; i++) {
			buf[i] ^= seed;
		}

		// The checksum pass runs after scrambling so that it covers the seed and the scrambled
		// bytes.
		seed = 0x13;

		for (i = 0; i < len - 1; i++) {

			seed ^= buf[i];
		}

		buf[len - 1] = seed;

		return;
	}

	private static final String base64Charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	/**
	 * Standard Base64 alphabet as bytes; each 6-bit index 0 to 63 selects one output character.
	 */
	private static final byte base64_charset[] = base64Charset.getBytes();

	/**
	 * Encodes inLen bytes of in as standard Base64 with '=' padding into out and returns the
	 * character count; out must hold 512 bytes. It returns 0 for empty input or when inLen*8/6+4
	 * exceeds 512. For example, 381 bytes gives 508+4 = 512 and is accepted, while 382 gives 513
	 * and is refused.
	 */
	public static int pq_base64_encode(byte[] in, byte[] out, int inLen) {
		int outLen = 0;
		byte[] base64Buffer = new byte[512];
		int[] byteBuffer = new int[512];

		if (inLen == 0)
			return outLen;

		// Widens signed bytes to 0..255 so the shifts below carry no sign bits, e.g. -1 becomes
		// 255.
		for (int i = 0; i < inLen; i++) {
			if (in[i] >= 0) {
				byteBuffer[i] = in[i];
			} else {
				byteBuffer[i] = in[i] + 256;
			}
		}

		int current = 0;
		int temp = 0;

		for (int i = 0; i < base64Buffer.length; i++) {
			base64Buffer[i] = 0;
		}
		// judge if base64 buff enough
		if (inLen * 8 / 6 + 4 > base64Buffer.length) {
			outLen = 0;
			return outLen;
		}

		// Each full 3-byte group yields four 6-bit indices. For 77, 97, 110 the indices are 19,
		// 22, 5 and 46, which give TWFu.
		for (int i = 0; i < inLen / 3; i++) {
			base64Buffer[outLen++] = base64_charset[byteBuffer[current] >> 2];
			temp = (byteBuffer[current++] & 0x03) << 4;

			base64Buffer[outLen++] = base64_charset[temp | (byteBuffer[current] >> 4)];

			temp = (byteBuffer[current++] & 0x0f) << 2;

			base64Buffer[outLen++] = base64_charset[temp | (byteBuffer[current] >> 6)];

			temp = 0;
			base64Buffer[outLen++] = base64_charset[byteBuffer[current++] & 0x3f];
		}

		// One leftover byte gives two characters plus two 0x3d ('=') bytes; two leftover bytes
		// give three characters plus one. A 9-byte frame yields exactly 12 characters with no
		// padding.
		int left = inLen % 3;
		switch (left) {
		case 1:
			base64Buffer[outLen++] = base64_charset[(byteBuffer[current] >> 2)];
			base64Buffer[outLen++] = base64_charset[(byteBuffer[current++] & 0x03) << 4];
			base64Buffer[outLen++] = 0x3d;
			base64Buffer[outLen++] = 0x3d;

			break;
		case 2:
			base64Buffer[outLen++] = base64_charset[(byteBuffer[current] >> 2)];
			base64Buffer[outLen++] = base64_charset[((byteBuffer[current++] & 0x03) << 4) | (byteBuffer[current] >> 4)];
			base64Buffer[outLen++] = base64_charset[(byteBuffer[current++] & 0x0f) << 2];
			base64Buffer[outLen++] = 0x3d;

			break;
		}

		// Adds a zero terminator after the text; outLen does not count it.
		base64Buffer[outLen] = 0;

		System.arraycopy(base64Buffer, 0, out, 0, 512);

		return outLen;
	}

	/**
	 * On confirm, the soft keyboard is hidden and both fields are read before branching, so later
	 * callbacks see the values submitted with this click.
	 */
	@Override
	public void onClick(View v) {
		if (v == mDelShortNumIv) {
			showClearShortNumDialog();
		} else if (v == mSureBtn) {// ensure change watch phone number
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			device_phone = mTelEdt.getText().toString().trim();
			short_number = mShortNumEdt.getText().toString().trim();
			// In change mode, phone mode validates the number and then, depending on the package,
			// sends it by SMS and to the server, by SMS only, or to the server only. Short-number
			// mode hands off to handleShortNumber.
			if (isChangeTelephone) {// change
				if (CurrentMode == TELEPHONE_MODE) {
					if (!Util.isPhoneNumber(device_phone)) {
						showInvalidNumberDialog();
						return;
					} else {
						if (getPackageName().equals("com.tornenex.PublicVersionTracker")
								|| getPackageName().equals("com.tornenex.defaulttracker")
								|| getPackageName().equals("com.hyundai.tracker")) {
							// Both requests start here, and the screen closes only once the SMS
							// sent callback and the server reply have both reported success.
							changePhoneByMessage();
							sendSetBuddyPhone();
						}else if (getPackageName().equals("com.beiens.tracker")
								|| getPackageName().equals("com.flyfish.tracker")
								|| getPackageName().equals("com.teenlight.tracker")
								|| getPackageName().equals("com.topi.tracker")
								|| getPackageName().equals("com.xinke.tracker")
								|| getPackageName().equals("com.zranger.tracker")){
							changePhoneByMessage();
						}else {
							sendSetBuddyPhone();
						}
						TrackerLog.e("sendfetch", "发送短信设备号码："
								+ device_phone + "发送短信内容：" + sendContent);
					}
				} else if (CurrentMode == SHORT_NUMBER_MODE) {
					handleShortNumber();
				}

			} else {// bind
				// Binding a type 2 watch: an invalid imei or password stops silently. The phone
				// number is optional but must be valid if given, and everything is passed on to
				// the role screen.
				if (watchType == 2) {
					if (!Util.isIMEI(imei)) {
						return;
					}else if( !Util.isValidPassword(password)) {
						return;
					}else if (!device_phone.equals("") && !Util.isPhoneNumber(device_phone)) {
						showInvalidNumberDialog();
						return;
					}else{
						Intent intent = new Intent(BuddyPhoneActivity.this,RoleSetActivity.class);
						TrackerLog.println("BuddyPhoneActivity:"+"跳转成功！");
						intent.putExtra("device_phone",device_phone);
						intent.putExtra("imei",imei);
						intent.putExtra("password",password);
						intent.putExtra("watchType",watchType);
						intent.putExtra("isFromBindingCode",isFromBindingCode);
						startActivity(intent);
						finish();
					}
				}else {
					// Other watch types must give a valid number. The subscribe frame is texted to
					// that number, and smsReceiver moves on to the capture screen once sending
					// succeeds.
					if (Util.isPhoneNumber(device_phone)) {
						ProgressDialogUtils.getInstance()
								.createProgressDialog(
										BuddyPhoneActivity.this,
										getString(R.string.notification_string),
										getString(R.string.sending_message),
										60L,
										new ProgressDialogUtils.OnTimeOutListener() {
			
											@Override
											public void onTimeOut(
													ProgressDialogUtils dialog) {
												Toast.makeText(
														BuddyPhoneActivity.this,
														R.string.sending_mes_timeout,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
										});
						sendContent = CreateSubscribePhoneNumberMessage(device_phone,
								true);
						sendSMS(device_phone, sendContent);
					} else {
						showInvalidNumberDialog();
						return;
					}
				}
			}

		} else if (v == mTelBack) {
			clickBack();

		}
	}

	/**
	 * Texts the device at device_phone with a frame built with subscribe false, under a waiting
	 * dialog that smsReceiver dismisses when the send result arrives.
	 */
	private void changePhoneByMessage() {
		ProgressDialogUtils.getInstance()
				.createProgressDialog(
						BuddyPhoneActivity.this,
						getString(R.string.notification_string),
						getString(R.string.sending_message),
						60L,
						new ProgressDialogUtils.OnTimeOutListener() {

							@Override
							public void onTimeOut(ProgressDialogUtils dialog) {
								Toast.makeText(BuddyPhoneActivity.this,
										R.string.sending_mes_timeout,
										Toast.LENGTH_SHORT).show();
								return;
							}
						});
		sendContent = CreateSubscribePhoneNumberMessage(
				device_phone, false);
		sendSMS(device_phone, sendContent);
	}

	/**
	 * Radio changes only matter for the listed packages: the checked button sets CurrentMode and
	 * RefreshView redraws the inputs.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (getPackageName().equals("com.tornenex.PublicVersionTracker")
				|| getPackageName().equals("com.genius.tracker")
				|| getPackageName().equals("com.tornenex.defaulttracker")
				|| getPackageName().equals("com.zranger.tracker")
				|| getPackageName().equals("com.tornenex.c01tracker")
				|| getPackageName().equals("com.yimi.tracker")) {
			if (checkedId == R.id.telephone_rb) {
				CurrentMode = TELEPHONE_MODE;
			} else if (checkedId == R.id.short_number_rb) {
				CurrentMode = SHORT_NUMBER_MODE;
			}
			RefreshView();
		}
	}

	/**
	 * Phone mode shows the confirm button only to admins, so non-admins can see but not submit a
	 * number; short-number mode always shows it. The selected tab's text is blue and the other's
	 * white.
	 */
	private void RefreshView() {
		if (CurrentMode == TELEPHONE_MODE) {
			// 若　是　管理员　则进入　输入手机　模式
			if (isAdmin()) {
				mSureBtn.setVisibility(View.VISIBLE);
			} else {
				mSureBtn.setVisibility(View.GONE);
			}
			mTelephoneLl.setVisibility(View.VISIBLE);
			mShortNumLl.setVisibility(View.GONE);
			mTelephoneRb.setChecked(true);
			mTelephoneRb.setTextColor(getResources().getColor(R.color.blue_color));
			mShortNumRb.setTextColor(getResources().getColor(R.color.white));
		} else if (CurrentMode == SHORT_NUMBER_MODE) {
			mSureBtn.setVisibility(View.VISIBLE);
			mTelephoneLl.setVisibility(View.GONE);
			if (getPackageName().equals("com.tornenex.PublicVersionTracker")
					|| getPackageName().equals("com.genius.tracker")
					|| getPackageName().equals("com.huaxunlong.yanxin")
					|| getPackageName().equals("com.tornenex.defaulttracker")
					|| getPackageName().equals("com.zranger.tracker")
					|| getPackageName().equals("com.tornenex.c01tracker")
					|| getPackageName().equals("com.yimi.tracker")) {
				mShortNumLl.setVisibility(View.VISIBLE);
			} else {
				mShortNumLl.setVisibility(View.GONE);
			}
			mShortNumRb.setChecked(true);
			mTelephoneRb.setTextColor(getResources().getColor(R.color.white));
			mShortNumRb.setTextColor(getResources().getColor(R.color.blue_color));
		}
	}

	/**
	 * Runs the default back handling first and then the same navigation as the on-screen back
	 * button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		clickBack();
	}

	/**
	 * Deregisters from the application's activity list and drops the SMS receiver; nulling the
	 * receiver keeps a second unregister from running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}

	}

	/**
	 * Dispatches on request type. In each branch, httpsState 1 reports failure with the error
	 * code, 2 shows a separate network or timeout message, and 0 carries a reply object that is
	 * expected to be a JSONObject.
	 */
	@Override
	public void response(int httpsType, int httpsState, int errorCode,
			Object object) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "httpsType"
				+ httpsType + ",httpsState" + httpsState + ",errcode:"
				+ errorCode);
		switch (httpsType) {
		case 45: {
			if (httpsState == 1) {
				Toast.makeText(
						this,
						getString(R.string.get_buddyphone_failed)
								+ "(" + errorCode + ")", Toast.LENGTH_SHORT)
						.show();
			} else if (httpsState == 2) {
				if (getPackageName().equals("com.huaxunlong.yanxin")) {
					Toast.makeText(this, R.string.yanxin_network_problem,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.get_buddyphone_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpsState == 0 && object != null) {
				if (object.getClass().equals(JSONObject.class)) {
					JSONObject rspobject = (JSONObject) object;
					phoneNumber = Util.getStringFromJson(rspobject,
							"PN");
					Buddy buddy = TorneNexTool.getActiveBuddy();
					if (buddy != null && Util.isPhoneNumber(phoneNumber)) {
						buddy.setPhoneNumber(phoneNumber);
						mTelEdt.setHint(phoneNumber);
					}
				} else {
					Toast.makeText(this, R.string.get_buddyphone_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case 46: {
			if (httpsState == 1) {
				// Both failure and success close the waiting dialog that sendSetBuddyPhone opened.
				ProgressDialogUtils.getInstance().dismissProgressDialog();
				Toast.makeText(
						this,
						getString(R.string.set_buddyphone_failed,
								getString(R.string.device_type))
								+ "(" + errorCode + ")", Toast.LENGTH_SHORT)
						.show();
			} else if (httpsState == 2) {
				if (getPackageName().equals("com.huaxunlong.yanxin")) {
					Toast.makeText(this, R.string.yanxin_network_problem,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							this,
							getString(R.string.set_buddyphone_timeout,
									getString(R.string.device_type)),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpsState == 0) {
				ProgressDialogUtils.getInstance().dismissProgressDialog();
				if (object != null) {
					if (object.getClass().equals(JSONObject.class)) {
						JSONObject spObject = (JSONObject) object;
						int retStatus = Util.getIntegerFromJson(spObject,
								"sp");
						// An sp value of 0 means the server accepted the number; the cached buddy
						// then takes device_phone and the screen closes.
						if (retStatus == 0) {
							Buddy buddy = TorneNexTool.getActiveBuddy();
							// 这些版本需短信发送与服务器设置都成功后才结束
							if (getPackageName().equals("com.tornenex.PublicVersionTracker")
									|| getPackageName().equals("com.tornenex.defaulttracker")
									|| getPackageName().equals("com.hyundai.tracker")) {
								// Marks the server half as done. Finishing also needs smsReceiver
								// to have set sendMessageType to 0, so whichever of the two
								// arrives second closes the screen.
								httpType = 0;
								if (sendMessageType == 0 && httpType == 0) {
									if (buddy != null) {
										buddy.setPhoneNumber(device_phone);
									}
									finish();
								}
							} else {
								if (buddy != null) {
									buddy.setPhoneNumber(device_phone);
								}
								finish();
							}

						} else {
							Toast.makeText(
									BuddyPhoneActivity.this,
									getString(R.string.set_buddyphone_failed,
											getString(R.string.device_type)),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								this,
								getString(R.string.set_buddyphone_failed,
										getString(R.string.device_type)),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
			break;
		}
		case 50: {
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "object="
					+ object);
			if (object != null) {
				if (httpsState == 1) {
					Toast.makeText(
							this,
							getString(R.string.get_short_number_failed) + "("
									+ errorCode + ")", Toast.LENGTH_SHORT)
							.show();
				} else if (httpsState == 2) {
					Toast.makeText(this,
							getString(R.string.get_short_number_timeout),
							Toast.LENGTH_SHORT).show();
				} else if (httpsState == 0
						&& object != null) {
					if (object.getClass().equals(JSONObject.class)) {
						JSONObject rspObject = (JSONObject) object;
						// Kept so that a later setShortNumber edits this document instead of
						// creating a new one; the user's cached buddies are also refreshed from
						// it.
						shortNumberJson = rspObject;
						UserConnect userConnect = UserConnectList.getInstance().activedUser;
						if (userConnect != null) {
							userConnect.AddQuickDialNumbers(rspObject);

							Buddy buddy = userConnect.getActiveBuddy();
							String myShortNumber = buddy.getQuickNumber();

							// An existing short number is shown as a hint and reveals the delete
							// button; with no number, the delete button is hidden.
							if (myShortNumber != null
									&& !myShortNumber.equals("")) {

								mShortNumEdt.setHint(myShortNumber);
								mDelShortNumIv.setVisibility(View.VISIBLE);
							} else {
								mDelShortNumIv.setVisibility(View.GONE);
							}
						}

					} else {
						Toast.makeText(
								this,
								getString(R.string.get_short_number_failed)
										+ "(" + errorCode + ")",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
		case 51: {
			// Closes the waiting dialog opened by setShortNumber before any outcome is shown.
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "object="
					+ object);

			if (httpsState == 1) {
				Toast.makeText(
						this,
						getString(R.string.change_cornet_fail) + "("
								+ errorCode + ")", Toast.LENGTH_SHORT).show();
			} else if (httpsState == 2) {
				Toast.makeText(this, getString(R.string.change_cornet_timeout),
						Toast.LENGTH_SHORT).show();
			} else if (httpsState == 0 && object != null) {
				if (object.getClass().equals(JSONObject.class)) {
					JSONObject rsp = (JSONObject) object;
					String userid = TorneNexTool.getUserId();
					Buddy buddy = TorneNexTool.getActiveBuddy();
					try {
						if (userid != null) {
							// The reply is keyed by the user id. Status 1 means saved, so the
							// cached quick number takes the submitted text and the screen closes;
							// any other status shows a failure toast.
							int status = rsp.getInt(userid);
							if (status == 1) {
								buddy.setQuickNumber(short_number);
								finish();
								TrackerLog.println(TrackerLog.getFileLineMethod(),"设置短号成功！");
							}else{
								Toast.makeText(
										this,
										getString(R.string.change_cornet_fail)
												+ "(" + errorCode + ")",
										Toast.LENGTH_SHORT).show();
								}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(
							this,
							getString(R.string.change_cornet_fail) + "("
									+ errorCode + ")", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Receives the SENT broadcast for each SMS part, and getResultCode carries the send outcome.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			switch (getResultCode()) {
			// On success in change mode, the listed packages mark the SMS half as done and close
			// only if the server half is also done, while others close at once. In binding mode
			// the number is forwarded to the capture screen.
			case Activity.RESULT_OK:
				TrackerLog.println(TrackerLog.getFileLineMethod(),
						"smsReceiver");
				ProgressDialogUtils.getInstance().dismissProgressDialog();
				if (isChangeTelephone) {
					if( getPackageName().equals("com.tornenex.PublicVersionTracker")
					|| getPackageName().equals("com.tornenex.defaulttracker")
							|| getPackageName().equals("com.hyundai.tracker") ){
							sendMessageType = 0;
						if (sendMessageType == 0 && httpType == 0) {
							finish();
						}
					} else{
					finish();
					}
				} else {
					Intent intent = new Intent(BuddyPhoneActivity.this,
							CaptureActivity.class);
					intent.putExtra("device_phone", device_phone);
					startActivity(intent);
					finish();
				}

				break;
			// Any other result code means the send failed: the waiting dialog closes and the user
			// stays on this screen.
			default:
				ProgressDialogUtils.getInstance().dismissProgressDialog();
				TrackerLog.println(TrackerLog.getFileLineMethod(),
						"SMS ResultCode：" + getResultCode());
				Toast.makeText(BuddyPhoneActivity.this,
						getString(R.string.sending_sms_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	/**
	 * Completion flags for the two-step change, where 1 means pending and 0 means done.
	 * smsReceiver clears sendMessageType, and the server success reply clears httpType.
	 */
	private int sendMessageType = 1;
	private int httpType = 1;
}

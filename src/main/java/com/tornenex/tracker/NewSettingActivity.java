/*
 * Settings screen for a tracker app that shows the user ID and app version, toggles sound and
 * vibration, opens web pages, and logs the user out. Its layout and behaviour change with the
 * running package name. The activity is both the click listener for every control and the
 * HttpsComposer callback, so all network replies arrive in response() and are dispatched by
 * commandType. Logout runs showLogoutDialog(), then logout(), then the command 2 reply, and on
 * success logoutSucc(). For the yanxin package, a contact fetch at start-up and later refresh
 * broadcasts lead to further phonebook requests whose replies end in refreshAvatar(). The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.tornenex.tracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.ProgressDialogUtils.OnTimeOutListener;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles both UI clicks and network replies, so onClick compares the clicked view by
 * identity and response() branches on commandType.
 */
public class NewSettingActivity extends Activity implements OnClickListener, HttpsComposer.HttpCallback{

	private ImageButton mBack;
	private RelativeLayout mRlModifyLoginPsw, mRlAbout, mRlShop, mRlPay;
	private TextView mTracker;
	private TextView mAboutTv, mUserTv;
	private TextView mLogoutTv;
	private CheckBox mAppSoundCb, mAppVibrateCb;
	private LinearLayout mDiuDunLl, mAppNotifySettingLl, mLlAbout;

	/**
	 * In-memory copies of the stored sound and vibration preferences. They are loaded only in the
	 * d7tracker branch of onCreate; onClick flips them and writes them back.
	 */
	private boolean isAppSoundOpen, isAppVibrationOpen;
	private TextView mAppRightTv;
	/**
	 * Created in initBroadcast and unregistered in onDestroy; the null check there covers the case
	 * where it was never created.
	 */
	public BroadcastReceiver broadcastReceiver;

	private TextView mTitleTv;
	private ImageView mUserIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_setting);
		// Paired with removeActivity in onDestroy, so the application's list of activities stays
		// in step with this screen's lifetime.
		TorneNexApplication.getInstance().addActivity(this);

		mRlModifyLoginPsw = (RelativeLayout)findViewById(R.id.login_set_rl_modify_loginpsw);
		mRlAbout = (RelativeLayout)findViewById(R.id.about_rl);
		mLlAbout = (LinearLayout)findViewById(R.id.about_ll);
		mTitleTv = (TextView)findViewById(R.id.psw_title);
		mAppNotifySettingLl = (LinearLayout)findViewById(R.id.app_notify_setting_ll);
		mAppSoundCb = (CheckBox)findViewById(R.id.app_voice_cb);
		mAppVibrateCb = (CheckBox)findViewById(R.id.app_vibration_cb);
		mDiuDunLl = (LinearLayout)findViewById(R.id.diudun_ll);
		mRlShop = (RelativeLayout)findViewById(R.id.shop_rl);
		mRlPay = (RelativeLayout)findViewById(R.id.pay_rl);

		mBack = (ImageButton)findViewById(R.id.login_set_psw_back);
		mTracker = (TextView)findViewById(R.id.tracker_version);
		mAboutTv = (TextView)findViewById(R.id.about_tv);	
		mUserTv = (TextView)findViewById(R.id.tv_user);
		mLogoutTv = (TextView)findViewById(R.id.logout_tv);
		mAppRightTv = (TextView)findViewById(R.id.tracker_right);
		mUserIv = (ImageView)findViewById(R.id.user_iv);
		// One code base serves several package IDs, so the package name decides which sections,
		// texts and start-up steps apply.
		if(getPackageName().equals("com.erui.tracker") || getPackageName().equals("com.tornenex.frogtracker")){
			mLlAbout.setVisibility(View.GONE);
		}

		if(getPackageName().equals("com.tornenex.d7tracker")){
			mDiuDunLl.setVisibility(View.VISIBLE);
			mAppNotifySettingLl.setVisibility(View.VISIBLE);

			// Read only here, so the checkboxes show the stored values before the user touches
			// them.
			isAppSoundOpen = PreferencesManager.getInstance(this).GetSoundSetting();
			isAppVibrationOpen = PreferencesManager.getInstance(this).GetVibrateSetting();

			mAppSoundCb.setChecked(isAppSoundOpen);
			mAppVibrateCb.setChecked(isAppVibrationOpen);
			
			// For d7tracker the about text moves into the title and the about row shows the
			// operating instructions instead; the about click picks its page title the same way.
			mTitleTv.setText(getString(R.string.about_app,getString(R.string.app_name)));
			mAboutTv.setText(getString(R.string.diudun_operate_instruction));
		}else{
		
			mAboutTv.setText(getString(R.string.about_app,getString(R.string.app_name)));
		}
		if(getPackageName().equals("com.hyundai.tracker")){
			mAppRightTv.setText(getString(R.string.hyundai_app_right));
		}else if(getPackageName().equals("com.tornenex.frogtracker")){
			mAppRightTv.setVisibility(View.GONE);
		}

		//listener
		mRlModifyLoginPsw.setOnClickListener(this);
		mRlAbout.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mLogoutTv.setOnClickListener(this);
		mAppSoundCb.setOnClickListener(this);
		mAppVibrateCb.setOnClickListener(this);

		mRlShop.setOnClickListener(this);
		mRlPay.setOnClickListener(this);

		mUserTv.setText(TorneNexTool.getUserId());

		//显示客户端版本号
		PackageManager pm = this.getPackageManager();
		try {
			// Shows the installed versionName. If the lookup fails, the trace is printed and the
			// version label keeps its layout text.
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String version = info.versionName;
			mTracker.setText(getString(R.string.app_version, version));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Registered for every package, so a refresh broadcast always triggers getPhoneBook while
		// this screen exists.
		initBroadcast();
		
		// Only yanxin loads contacts, so its avatar arrives later through refreshAvatar. Every
		// other package shows a fixed drawable straight away.
		if (getPackageName().equals("com.huaxunlong.yanxin")) {
			fetchContracts();
		}else {
			Bitmap avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_user_icon);
			mUserIv.setImageBitmap(avatarBitmap);
		}
		
	}
	
	/**
	 * The action name is built from a fixed suffix by GlobalAction.ActionCreator. Only senders
	 * holding BROADCAST_PERMISSION can deliver it, and each delivery starts a new phonebook
	 * request.
	 */
	private void initBroadcast(){
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				getPhoneBook();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalAction.ActionCreator(this, "RefreshContactAvatar"));
		registerReceiver(broadcastReceiver, filter, GlobalAction.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * 获取通讯录
	 */
	public void fetchContracts(){
		HttpsComposer.GetPhonebook(this, this);
	}
	
	/**
	 * 获取通信录
	 */
	public void getPhoneBook() {
		HttpsComposer.NewGetPhonebook(this, this);
	}
	
	/**
	 * Picks the active buddy's contact at position roleIndex-1 and shows its avatar. The loop body
	 * runs only when i+1 equals roleIndex, so a list shorter than roleIndex leaves the image
	 * unchanged. Example: roleIndex 3 with avatarIndex 4 uses contactList[2] and avatarArray[3].
	 */
	private void refreshAvatar() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			ArrayList<MyContactItem> contactList = buddy.getContactItems();		
			int ii=0;
			int roleIndex = buddy.getRoleIndex();			
			// A role outside 1..6 falls back to 1, the first contact.
			if(roleIndex<1 || roleIndex>6){
				roleIndex = 1;
			}
			ii=contactList.size();			
			for(int i=0;i<ii;i++){
				if(roleIndex == (i+1)){
					MyContactItem mci = null;
					mci=contactList.get(i);
					// A null entry at the chosen position stops the refresh and leaves the current
					// image.
					if(mci==null){
						return;
					}
					int avatorid = mci.getAvatarIndex();
					// Stored indexes 1..6 map to array slots 0..5, and anything above 6 falls back
					// to slot 0. For example, 7 becomes 0 and 2 becomes 1.
					if(avatorid>6){
						avatorid=0;
					}else{
						avatorid-=1;
					}
					Bitmap avatarBitmap = BitmapFactory.decodeResource(getResources(), buddy.avatarArray[avatorid]);
					// A contact's own bitmap wins over the built-in avatar; the built-in one is
					// decoded either way.
					if(mci.getAvatarBitmap()!=null){
						mUserIv.setImageBitmap(mci.getAvatarBitmap());
					}else{
						mUserIv.setImageBitmap(avatarBitmap);
					}
				}
			}
			
			
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide-out animation as the back button; the event
		// is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_bottom_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		
		if(v == mBack){
			finish();
			overridePendingTransition(0, R.anim.activity_bottom_out);
		}else if(v==mRlModifyLoginPsw){
			startActivity(new Intent().setClass(this, ChangePassActivity.class).setAction("tracker.action.loginpsw"));
			overridePendingTransition(R.anim.activity_bottom_in, R.anim.parent_activity_anim);	
		}else if(v == mRlAbout){
			Intent intent = new Intent(this, WebActivity.class);
			// Only the page title differs by package; every variant opens the same URL.
			if(getPackageName().equals("com.tornenex.d7tracker")){
				intent.putExtra("title", getString(R.string.diudun_operate_instruction));
			}else{
				intent.putExtra("title", getString(R.string.about_app, getString(R.string.app_name)));
			}
			
			intent.putExtra("url", "http://www.about-host.example/introduction/c003/index.html");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_bottom_in, R.anim.parent_activity_anim);	
		}else if(v == mLogoutTv){
			showLogoutDialog();
		}else if(v == mAppSoundCb){
			// The flag, not the checkbox's own state, is the source of truth. It is flipped,
			// pushed back into the checkbox and then persisted, so the view and the stored
			// preference stay equal.
			isAppSoundOpen = isAppSoundOpen?false:true;
			mAppSoundCb.setChecked(isAppSoundOpen);
			PreferencesManager.getInstance(this).SetSoundSetting(isAppSoundOpen);
		}else if(v == mAppVibrateCb){
			isAppVibrationOpen = isAppVibrationOpen?false:true;
			mAppVibrateCb.setChecked(isAppVibrationOpen);
			PreferencesManager.getInstance(this).SetVibrateSetting(isAppVibrationOpen);
		}else if(v == mRlShop){
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", getString(R.string.diudun_shop));
			intent.putExtra("url", "http://shop-host.example/shop.html");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_bottom_in, R.anim.parent_activity_anim);	
		}else if(v == mRlPay){
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", getString(R.string.diudun_fee));
			intent.putExtra("url", "http://shop-host.example/pay.html");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_bottom_in, R.anim.parent_activity_anim);	
		} 
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		TorneNexApplication.getInstance().removeActivity(this);
	}

	/**
	 * The left button confirms logout and the right one only closes the dialog. The window is
	 * sized after the dialog is built: on a 1080-pixel-wide screen the width is 1080*3/4 = 810
	 * pixels, with the height wrapped to the content.
	 */
	private void showLogoutDialog() {
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(getString(R.string.notification_string))
				.setText1(getString(R.string.are_you_sure_exit))
				.setButtonLeftText(getString(R.string.ok_string))
				.setButtonRightText(getString(R.string.cancel_string))
				.setButtonLeftClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						logout();
						dialog.dismiss();
					}
				}).setButtonRightClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width
				+ "  height: " + lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// With no active user, or one that is not valid, nothing is sent and the confirmed dialog
		// simply closes. Otherwise a progress dialog with a timeout value of 30 is shown before
		// the request. If it expires, a network error toast appears; if the reply comes first,
		// response() dismisses it.
		UserConnect uc = UserConnectList.getInstance().activedUser;
		if (uc!=null&&uc.isValid()) {
			ProgressDialogUtils.getInstance().createProgressDialog(this,
					getString(R.string.wait_string),
					getString(R.string.logout_string), 30L, new OnTimeOutListener() {

						@Override
						public void onTimeOut(ProgressDialogUtils instance) {
							TrackerLog.println(TrackerLog.getFileLineMethod(),
									"fetch token and deviceinfo timeout!");							
							if(getPackageName().equals("com.huaxunlong.yanxin"))
								Toast.makeText(NewSettingActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
							else 
								Toast.makeText(NewSettingActivity.this,
										R.string.error_network_prompt_string,
										Toast.LENGTH_SHORT).show();
						}
					});
			HttpsComposer.Logout(uc.getUserID(), uc.getPassword(), this, this);
		}
	}

	/**
	 * type 0 carries the payload, type 1 shows a failure message, and type 2 shows a timeout
	 * message (the network-problem text for yanxin).
	 */
	@Override
	public void response(int commandType, int type, int status, Object response) {
		
		// Logout reply. Only a JSONArray whose first element is 0 counts as success; any other
		// value or a parse error leaves the user logged in without a message.
		if (commandType == 2) {
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			if (type == 1) 
				Toast.makeText(this, getString(R.string.logout_failed_string), Toast.LENGTH_SHORT).show();
			else if (type == 2) {
				if(getPackageName().equals("com.huaxunlong.yanxin"))
					Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, getString(R.string.logout_timeout_string), Toast.LENGTH_SHORT).show();
			}else if (type == 0 && response instanceof JSONArray) {
				JSONArray result = (JSONArray) response;
				try {
					int returnValue = result.getInt(0);
					if (returnValue == 0) {
						logoutSucc();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (commandType == 18) {
			if (type == 1) {
				Toast.makeText(NewSettingActivity.this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
			} else if (type == 2) {
				if(getPackageName().equals("com.huaxunlong.yanxin"))
					Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();	
				else 
					Toast.makeText(NewSettingActivity.this, R.string.get_contact_timeout, Toast.LENGTH_SHORT).show();
			} else if (type == 0) {
				if (response == null) {
				} else if (response.getClass().equals(JSONObject.class)) {
					JSONObject root = (JSONObject) response;
					try {
						int index = root.getInt("IN");
						UserConnect uc = UserConnectList.getInstance().activedUser;											
						if (uc != null) {
							Buddy b = uc.getBuddyWithIndex(index);
							if (b != null) {
								b.decomposeJson(this, root);
							}
							if(getPackageName().equals("com.huaxunlong.yanxin")){
								getPhoneBook();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(NewSettingActivity.this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}else if (commandType == 53) {
			if (type == 1) {
				Toast.makeText(NewSettingActivity.this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
			} else if (type == 2) {
				if(getPackageName().equals("com.huaxunlong.yanxin"))
					Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();			
				else 
					Toast.makeText(NewSettingActivity.this, R.string.get_contact_timeout, Toast.LENGTH_SHORT).show();
			} else if (type == 0) {
				if (response == null) {
				} else if (response.getClass().equals(JSONObject.class)) {
					JSONObject root = (JSONObject) response;
					try {
						String imei = root.getString("did");
						UserConnect uc = UserConnectList.getInstance().activedUser;
						if (uc != null) {
							Buddy b = uc.getBuddyWithID(imei);
							if (b != null) {
								b.decomposeContactJson(this, root);
							}
							refreshAvatar();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(NewSettingActivity.this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Marks every valid buddy offline after the server confirms logout. This method does not
	 * finish the activity itself; it only sends the logout broadcast, built with ActionCreator,
	 * once the user reports no online buddy.
	 */
	private void logoutSucc() {
		UserConnect uc = UserConnectList.getInstance().activedUser;
		if (uc != null) {
			ArrayList<Buddy> buddies = uc.getAllValidBuddies();
			if (buddies != null && buddies.size() > 0) {
				int size = buddies.size();
				for (int i = 0; i < size; i++) {
					Buddy buddy = buddies.get(i);
					buddy.setOnlineState(false);
				}
			}

			if (!uc.hasOnlineBuddy()) {// 没有在线的设备，才发送退出广播
				Intent logintent = new Intent(GlobalAction.ActionCreator(this, "receiver.logout.action"));
				sendBroadcast(logintent);
			}
		}
	}

	

}

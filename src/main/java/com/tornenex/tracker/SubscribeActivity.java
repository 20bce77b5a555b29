/*
 * Lets a signed-in user log out, add a new device, or log in again with the stored account. It
 * also handles the server's replies to these requests. Logout and login each show a 30-second
 * progress dialog and send their request with this activity as the callback. Every reply arrives
 * in response(), which first dismisses that dialog and then branches on the request type: 1 for
 * login, 2 for logout. A successful login saves the credentials, builds the active user and its
 * buddies, and opens the main list once there is a valid buddy. The activity registers itself with
 * the application object in onCreate and deregisters in onDestroy.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for its three views and the HTTPS callback, so every
 * request here passes this for both the context and the callback.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, HttpsComposer.HttpCallback{
	private static final String TAG="SubscribeActivity";
	private TextView mTvQuit;
	private TextView mTvQr;
	private Button mBtnRequest;

	
	/**
	 * These hold the credentials of the login in flight. login() sets them before the request goes
	 * out, so response() can save them when the login succeeds.
	 */
	private String loginAccount = "";
	private String loginPassword = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		initView();
		// Pairs with removeActivity in onDestroy, so the application's activity list does not keep
		// this screen after it is destroyed.
		TorneNexApplication.getInstance().addActivity(this);
		
	}
	
	private void initView(){
		mTvQuit=(TextView)findViewById(R.id.syc_quit);
		mTvQr=(TextView)findViewById(R.id.syc_qr);
		mBtnRequest=(Button)findViewById(R.id.syc_btn);
		mBtnRequest.setOnClickListener(this);
		mTvQuit.setOnClickListener(this);
		mTvQr.setOnClickListener(this);
		// The string is a format string, and the device type string is filled into it.
		mTvQr.setText(getString(R.string.add_new_watch, getString(R.string.device_type)));
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.syc_quit:
			showLogoutDialog();
			break;
		case R.id.syc_qr:
			// The application's package name chooses the next screen. Three packages go to a watch
			// type selection screen.
			if(getPackageName().equals("com.tornenex.PublicVersionTracker")||getPackageName().equals("com.tornenex.defaulttracker")||
					getPackageName().equals("com.hyundai.tracker")){
				intent.setClass(this, WatchTypeSelectActivity.class);
				startActivity(intent);
			}else if(getPackageName().equals("com.genius.tracker")||getPackageName().equals("com.huaxunlong.yanxin")||getPackageName().equals("com.tornenex.c01tracker")
					||getPackageName().equals("com.yimi.tracker")||getPackageName().equals("com.tornenex.frogtracker")){

				// Five other packages skip type selection and open the capture screen with
				// watchType fixed at 2.
				intent.setClass(this, CaptureActivity.class);
				intent.putExtra("watchType", 2);
				startActivity(intent);
			}else{
				// Any package not listed above uses the first-step class set in Constants.
				intent.setClass(this, Constants.SUBSCRIBE_FIRST_STEP);
				startActivity(intent);
			}
			// Runs after every branch, so this screen is always finished once the next screen is
			// started.
			finish();
			break;	
		case R.id.syc_btn:
			// If there is no active user, the button does nothing.
			UserConnect user = TorneNexTool.fetchActiveQQ();
			if (user != null) {
				login(user.getUserID(), user.getPassword());
			}
			break;
		default:
			break;
		}

	}
	private void showLogoutDialog() {
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(getString(R.string.notification_string)).setText1(getString(R.string.are_you_sure_exit))
				.setButtonLeftText(getString(R.string.ok_string))
				.setButtonRightText(getString(R.string.cancel_string))
				.setButtonLeftClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						logout();
						dialog.dismiss();
					}
				})
				.setButtonRightClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The cast applies only to widthPixels, so the rest is integer arithmetic: 1080 px wide
		// gives 1080 * 3 / 4 = 810 px.
		lp.width = (int) getResources().getDisplayMetrics().widthPixels * 3 / 4; 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: "+lp.width +"  height: "+lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}
	private void logout(){
		UserConnect activeQQ = UserConnectList.getInstance().activedUser;
		// If there is no valid active user, no progress dialog is shown and no logout request is
		// sent.
		if (activeQQ != null && activeQQ.isValid()) {				
			// The timeout listener only shows a toast. A reply that arrives later still reaches
			// response(), which dismisses the dialog again.
			ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(R.string.logout_string), 30L, new ProgressDialogUtils.OnTimeOutListener() {					
				@Override
				public void onTimeOut(ProgressDialogUtils dialog) {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "fetch token and deviceinfo timeout!");
					if(getPackageName().equals("com.huaxunlong.yanxin")){
						Toast.makeText(SubscribeActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SubscribeActivity.this, R.string.error_network_prompt_string, Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The reply comes back through response() with httpsType 2.
			HttpsComposer.Logout(activeQQ.getUserID(), activeQQ.getPassword(), this, this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
	}
	private void login(String userID, String password) {
		loginAccount = userID;
	    loginPassword = password;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "start to login===userID : "+ loginAccount);
		// The dialog stays up until response() dismisses it or the 30-second timeout fires.
		ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.loggingin_prompt_string),  getString(R.string.wait_string), 30L,
				new ProgressDialogUtils.OnTimeOutListener() {
			@Override
			public void onTimeOut(ProgressDialogUtils dialog) {
				if(getPackageName().equals("com.huaxunlong.yanxin")){
					Toast.makeText(SubscribeActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(dialog.getmCurContext(), R.string.login_timeout_string, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The reply comes back through response() with httpsType 1.
		HttpsComposer.Login(this, this, loginAccount, loginPassword);
	}
	private void showIONetworkErrorDialog(){
		final NoticeDialog dialogOne = NoticeDialog.getInstance(this);
		dialogOne.setTitleText(
						TorneNexTool.getStringFromR(this,
								R.string.notification_string))
				.setButtonText(
						TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setText1(getString(R.string.error_network_prompt_string))
				.setButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogOne.dismiss();
					}
				});
		Window dialogWindow = dialogOne.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Subtracts 80 dp, converted to pixels for this screen's density, so the dialog leaves a
		// margin on both sides.
		lp.width = (int) getResources().getDisplayMetrics().widthPixels
				- Utils.dip2px(this, 80.0F);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		// The reply can arrive after the activity has started finishing, and a dialog is not shown
		// in that case.
		if (!isFinishing()) {
			dialogOne.show();
		}
	}
	private void logoutSucc() {
		UserConnect activeUser = UserConnectList.getInstance().activedUser;
		if (activeUser != null) {
			// Every valid buddy is marked offline locally once the server confirms the logout.
			ArrayList<Buddy> buddyArray = activeUser.getAllValidBuddies();
			if (buddyArray != null && buddyArray.size() > 0) {
				int size = buddyArray.size();
				for (int i = 0; i < size; i++) {
					buddyArray.get(i).setOnlineState(false);
				}
			}
			// The logout broadcast goes out only if no buddy still reports being online. The
			// action string is built by GlobalAction.ActionCreator.
			if (activeUser.hasOnlineBuddy() == false) {
				sendBroadcast(new Intent(GlobalAction
						.ActionCreator(this,
								"receiver.logout.action")));
			}
		}
	}
	@Override
	public void response(int httpsType, int httpsState, int errorCode,
			Object object) {
		// Runs first, so the progress dialog closes for every outcome, whether failure, timeout or
		// success.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i(TAG, "httpType="+httpsType+"   errorCode"+errorCode+"  httpsState="+httpsState+"  object="+object);
		switch (httpsType) {
		// In both cases, httpsState 1 means the server failed with errorCode, 2 means timeout, and
		// 0 means success.
		case 1:// login
			if (httpsState == 1) {
				if (errorCode == 239) {// 密码错误
					Toast.makeText(
							SubscribeActivity.this,
							getString(R.string.error_user_password_prompt_string),
							Toast.LENGTH_SHORT).show();
				} else if (errorCode == 237) {// 用户不存在
					Toast.makeText(
							SubscribeActivity.this,
							getString(R.string.error_unregister_prompt_string),
							Toast.LENGTH_SHORT).show();
				}else if(errorCode==1){
					showIONetworkErrorDialog();
				}
				else {
					// Any other code is appended to the message, so code 500 shows the failure
					// text followed by "(error code:500)".
					Toast.makeText(
							SubscribeActivity.this,
							getString(R.string.login_failed_string) + "(error code:" + errorCode + ")",
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpsState == 2) {// 超时
				if(getPackageName().equals("com.huaxunlong.yanxin")){
					Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(SubscribeActivity.this,
							getString(R.string.login_timeout_string), Toast.LENGTH_SHORT).show();
				}
			} else if (httpsState == 0) {
				// 登陆成功跳转
				PreferencesManager.getInstance(SubscribeActivity.this).SetLastActivedUserID(loginAccount);
				// The same account and password are saved both as the last active user and as the
				// last login user.
				PreferencesManager.getInstance(SubscribeActivity.this).SetLastActivedUserPassword(loginPassword);
				PreferencesManager.getInstance(SubscribeActivity.this).SetLastLoginUserID(loginAccount);
				PreferencesManager.getInstance(SubscribeActivity.this).SetLastLoginUserPassword(loginPassword);
				// CreateNewUser is expected to set activedUser, which the next line reads. It is
				// checked for null before use.
				UserConnectList.getInstance().CreateNewUser(SubscribeActivity.this, loginAccount, loginPassword);
				UserConnect user = UserConnectList.getInstance().activedUser;
				if (user != null) {			
					// Buddies are read only when the payload's class is exactly JSONObject. Any
					// other payload skips this, but the success broadcast still goes out.
					if (object.getClass().equals(JSONObject.class)) {
						JSONObject json = (JSONObject) object;
						user.AddLoginBuddies(json);
					}
					sendBroadcast(new Intent(GlobalAction.ActionCreator(this, "AppLoginSuccess")));
					// Without a valid buddy, the user stays on this screen after a successful
					// login.
					if(user.hasValidBuddy()){
						Intent intent=new Intent();
						intent.setClass(this, TrainsActivity.class);
						startActivity(intent);
						finish();
					}
				}	
			}
			break;

		case 2:// logout
			if (httpsState == 1) {
				Toast.makeText(SubscribeActivity.this,
						getString(R.string.logout_failed_string),
						Toast.LENGTH_SHORT).show();
			} else if (httpsState == 2) {
				if(getPackageName().equals("com.huaxunlong.yanxin")){
					Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(SubscribeActivity.this,
							getString(R.string.logout_timeout_string), Toast.LENGTH_SHORT).show();
				}
			} else if (httpsState == 0) {
				// A successful logout expects a JSONArray whose first element is the status. Only
				// 0 triggers the local logout; any other value is ignored, and a parse error is
				// only printed.
				if (object instanceof JSONArray) {
					JSONArray array = (JSONArray) object;
					int status = -1;
					try {
						status = array.getInt(0);
						if (status == 0) {// 注销成功
							logoutSucc();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	
	}
}

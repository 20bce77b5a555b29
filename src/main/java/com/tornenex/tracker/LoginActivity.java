/*
 * Drives the sign-in screen: it takes an account and password, offers a drop-down of earlier
 * accounts, and runs a chain of HTTPS requests whose results all come back through response(). On
 * a normal start it reads the push token and, if one exists, tries the last active credentials:
 * token check, then login, then contact data, then the tracking or subscription screen. Intent
 * extras can instead open it after a token or network error, showing a notice and prefilling
 * fields. One shared progress dialog spans each request until a response branch dismisses it or
 * its timeout fires.
 */
package com.tornenex.tracker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.LoginUserAdapter;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.AppUtils;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.widget.LoginChoicePopWindow;
import com.tornenex.tracker.widget.NoticeDialog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own click, list-item and HTTPS callbacks, so every request it sends through
 * HttpsComposer passes this instance as the callback and lands in response().
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpsComposer.HttpCallback,
		AdapterView.OnItemClickListener {
	private static final String TAG = "LoginActivity";
	private EditText loginAccountEt;
	private EditText loginPasswordEt;
	private Button loginBtn;
	private TextView loginQuestionTv;
	private TextView registerSwitchTv;
	private TextView versionTv;
	private String loginAccount;
	private String loginPassword;
	private View popupView;
	private ListView loginUserListView;
	private PopupWindow popupWindow;
	/**
	 * Starts empty and is replaced in initView by the stored user list; the adapter and
	 * onItemClick must share this same list so a row position maps to the right account.
	 */
	private ArrayList<String> users = new ArrayList<String>();
	private LoginUserAdapter loginUserAdapter;
	private ImageView historyAccountIv;
	private ImageView loginAccountDelIv;
	private ImageView loginPswDelIv;
	private RelativeLayout loginAccountRl;
	/**
	 * The login button is the view kept in sight when the keyboard opens; it is assigned at the
	 * end of initView.
	 */
	private View keyboardScrollRootView;
	private View keyboardScrollDstView;
	/**
	 * Set only when the help popup is opened; exitBy2Click closes it and clears this field before
	 * any exit logic runs.
	 */
	private LoginChoicePopWindow mWindow;
	/**
	 * Static, so the double-press state is shared by every instance of this screen and is reset by
	 * a timer rather than by the instance.
	 */
	private static Boolean isExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		TrackerLog.println(TrackerLog.getFileLineMethod(), "onCreate!!!");
		setContentView(R.layout.activity_login);
		// initView must run before controlKeyboardLayout and the branches below, because they use
		// the views it looks up.
		initView();
		TorneNexApplication.getInstance().addActivity(this);
		controlKeyboardLayout();
		Intent intent = getIntent();
		// Each error path broadcasts a logout, then only prefills the fields; neither calls
		// autoLogin, so the user must tap the login button.
		if(intent.hasExtra("tokenError"))
		{
			sendBroadcast(new Intent(GlobalAction.ActionCreator(this, "AppLogoutSuccess")));
			showTokenErrorDialog();
			loginAccount = PreferencesManager.getInstance(this).GetLastLoginUserID();
			loginAccountEt.setText(loginAccount);
		}
		else if(intent.hasExtra("ioNetworkError"))
		{
			sendBroadcast(new Intent(GlobalAction.ActionCreator(this, "AppLogoutSuccess")));
			showIONetworkErrorDialog();
			
			loginAccount = PreferencesManager.getInstance(this).GetLastLoginUserID();
			loginPassword = PreferencesManager.getInstance(this).GetLastLoginUserPassword();
			loginAccountEt.setText(loginAccount);
			loginPasswordEt.setText(loginPassword);
		}
		else
		{
			String temToken = XGPushConfig.getToken(getApplicationContext());
			TrackerLog.i(TAG, "onCreate token=" + temToken);
			// With no push token yet, only registration is started and auto-login is skipped; the
			// login button then refuses to proceed until a 40-character token is present.
			if (temToken == null || "".equals(temToken)) {
				registerToken();
			} else {
				XGPushManager.registerPush(getApplicationContext());
				// The token is stored here because the login button and the token-check response
				// both compare against this shared value.
				UserConnectList.getInstance().token = temToken;
				autoLogin();
			}
		}
	}

	private void autoLogin() {
		loginAccount = PreferencesManager.getInstance(this).GetLastActivedUserID();
		loginPassword = PreferencesManager.getInstance(this).GetLastActivedUserPassword();
		
		// Auto-login needs a stored account that passes the ID check and a stored password;
		// otherwise the screen just waits for manual input.
		if(loginAccount != null && Util.isValidUserID(loginAccount) && loginPassword!=null)
		{
			getLoginToken();
		}
	}

	private void getLoginToken(){
		TrackerLog.println(TrackerLog.getFileLineMethod(), "start to getLoginToken===userID : " + loginAccount);

		// The 30-second dialog covers the token-check request; the response branch that reads T
		// and P dismisses it.
		ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(R.string.fetch_token),
				30L, new ProgressDialogUtils.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialogUtils progressDialog) {
						if(getPackageName().equals("com.huaxunlong.yanxin")){
							Toast.makeText(progressDialog.getmCurContext(), R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(progressDialog.getmCurContext(), R.string.token_timeout, Toast.LENGTH_SHORT).show();							
						}
					}
				});

		HttpsComposer.GetLogDev(this, this, loginAccount, loginPassword);
	}

	/** 初始化View */
	private void initView() {
		loginAccountEt = (EditText) findViewById(R.id.login_account_et);
		loginPasswordEt = (EditText) findViewById(R.id.login_password_et);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginQuestionTv = (TextView) findViewById(R.id.login_question_tv);
		registerSwitchTv = (TextView) findViewById(R.id.register_switch_tv);
		versionTv = (TextView) findViewById(R.id.version_tv);
		keyboardScrollRootView = findViewById(R.id.root_rl);
		historyAccountIv = (ImageView)findViewById(R.id.history_account_iv);
		loginAccountDelIv = (ImageView)findViewById(R.id.login_account_delete_iv);
		loginPswDelIv = (ImageView)findViewById(R.id.login_password_delete_iv);
		loginAccountRl = (RelativeLayout)findViewById(R.id.login_account_input_area_rl);
		
		// 用户账号弹窗
		popupView = LayoutInflater.from(this).inflate(R.layout.login_users_popup, null);
		// The popup is built once here and reused; each tap on the history icon only shows or
		// dismisses it.
		loginUserListView = (ListView)popupView.findViewById(R.id.login_users_listview);
		users = DataBaseManager.getInstance().GetAllUsers();
		loginUserAdapter = new LoginUserAdapter(this, users);
		loginUserListView.setAdapter(loginUserAdapter);
		loginUserListView.setOnItemClickListener(this);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg));
		// Focusable plus outside-touchable means a tap outside dismisses the popup, which fires
		// the dismiss listener set in onClick and resets the icon.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		loginBtn.setOnClickListener(this);
		loginQuestionTv.setOnClickListener(this);
		registerSwitchTv.setOnClickListener(this);
		historyAccountIv.setOnClickListener(this);
		loginAccountDelIv.setOnClickListener(this);
		loginPswDelIv.setOnClickListener(this);
		// One specific package name hides the forgot-password entry; every other build keeps it.
		if (this.getPackageName().equals("com.tornenex.frogtracker")) {
			loginQuestionTv.setVisibility(View.GONE); // ---- 隐藏“忘记密码” ----
		}
		versionTv.setText(getString(R.string.app_version, Utils.getVersionName(this)));
		loginAccountEt.setText(PreferencesManager.getInstance(this).GetLastLoginUserID());
		keyboardScrollDstView = loginBtn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_account_delete_iv:
			loginAccountEt.setText("");
		case R.id.login_password_delete_iv:
			loginPasswordEt.setText("");
			break;
		// A second tap dismisses the open popup and breaks out early; otherwise the popup opens
		// only when at least one stored account exists.
		case R.id.history_account_iv:
			hideSoftInput();
			if(popupWindow != null && popupWindow.isShowing())
			{
				historyAccountIv.setImageResource(R.drawable.user_fold);
				popupWindow.dismiss();
				break;
			}
			else
			{
				if(users.size() > 0)
				{
					historyAccountIv.setImageResource(R.drawable.user_unfold);
					popupWindow.showAsDropDown(loginAccountRl, 0, 0);
				}
			}
			// The listener also covers dismissals this method does not start, such as an outside
			// tap, so the arrow icon always returns to folded.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					historyAccountIv.setImageResource(R.drawable.user_fold);
				}
			});
			
			break;
		case R.id.login_btn: // 登录
			String account = loginAccountEt.getText().toString(); // 账号
			String password = loginPasswordEt.getText().toString();// 密码
			String token = UserConnectList.getInstance().token;
			// A token of any length other than 40, or none, is treated as a network failure before
			// the fields are even checked.
			if((token == null) || (token.length() != 40))
			{
				Toast.makeText(this, getString(R.string.error_network_prompt_string),
						Toast.LENGTH_SHORT).show();
			}
			else if (account.isEmpty() || password.isEmpty()) {
				Toast.makeText(this, getString(R.string.error_enter_phonenumber_and_password_invalid_prompt_string),
						Toast.LENGTH_SHORT).show();
			}
			else if(!Util.isValidUserID(account) || ((!Util.isValidPassword(password)) && (password.length() != 32))){
				Toast.makeText(this, getString(R.string.error_enter_phonenumber_and_password_invalid_prompt_string),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				loginAccount = account;
				// A 32-character password is taken as already hashed and sent unchanged; any other
				// length is MD5-hashed first, e.g. a 6-character entry becomes a 32-character hex
				// digest.
				if(password.length() == 32)
				{
					loginPassword = password;
				}
				else
				{
					loginPassword = Util.MD5(password);
				}
				login();
			}
			break;
		case R.id.login_question_tv: // 登录遇到问题
			mWindow = new LoginChoicePopWindow(this,keyboardScrollRootView);
			mWindow.showPop();
			break;
		case R.id.register_switch_tv: // 还没账号，立即注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the same list the adapter shows, so the chosen row's account is copied
		// into the field.
		loginAccountEt.setText(users.get(position));
		popupWindow.dismiss();
		historyAccountIv.setImageResource(R.drawable.user_fold);
	}
	
	private void hideSoftInput()
	{
		// peekDecorView returns null before the window is built, and a view without a window token
		// cannot hide the keyboard, so both are checked.
		View view = this.getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) 
		{  
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		}
	}
	

	private void registerToken(){
		TrackerLog.i(TAG, "registerToken call...");
		
		// The 8-second dialog is shown before registration; both callbacks dismiss it, and
		// oTimeOutListener runs if neither arrives in time.
		showDialog();
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
		        TrackerLog.i(TAG, "注册成功，设备token为：" + data);
		        dismissDialog();
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
		        TrackerLog.i(TAG, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
		        dismissDialog();
			}
		});
	}

	@Override
	public void response(int httpType, int httpsState, int errorCode, Object object) {
		TrackerLog.i(TAG, "httpType=" + httpType + "   " +
						  "errorCode" + errorCode + "  " +
						  "httpsState=" + httpsState + "  " +
						  "object=" + object);
		
		// Branches first on request type and then on state: 0 success, 1 server-side error with
		// errorCode, 2 timeout, as the handling below treats them.
		if (httpType == 1) {
			if (httpsState == 1) {
				dismissDialog();
				// 239 shows the wrong-password prompt, 237 sends the user to registration with the
				// account prefilled, 1 shows the network notice, and any other code is shown in
				// the toast.
				if(errorCode == 239)
				{
					Toast.makeText(this, getString(R.string.error_user_password_prompt_string), Toast.LENGTH_SHORT).show();
				}
				else if(errorCode == 237)
				{
					Toast.makeText(this, getString(R.string.error_unregister_prompt_string), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
					intent.putExtra("account", loginAccount);
					startActivity(intent);
				}
				else if(errorCode == 1)
				{
					showIONetworkErrorDialog();			
				}
				else
				{
					Toast.makeText(this, getString(R.string.login_failed_string) + "(error code:" + errorCode + ")",
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpsState == 2) {
				dismissDialog();
				if(getPackageName().equals("com.huaxunlong.yanxin"))
				{
					Toast.makeText(this, R.string.yanxin_network_problem,Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(this, getString(R.string.login_timeout_string),Toast.LENGTH_SHORT).show();
				}
				
			} 
			else if (httpsState == 0) {
				// 保存用户登录信息以方便下次启动自动登录
				
				PreferencesManager.getInstance(this).SetLastActivedUserID(loginAccount);
				PreferencesManager.getInstance(this).SetLastActivedUserPassword(loginPassword);
				PreferencesManager.getInstance(this).SetLastLoginUserID(loginAccount);
				PreferencesManager.getInstance(this).SetLastLoginUserPassword(loginPassword);
				DataBaseManager.getInstance().AddUser(loginAccount);
				
				UserConnectList.getInstance().CreateNewUser(this, loginAccount, loginPassword);
				UserConnect user = UserConnectList.getInstance().activedUser;
				
				// If no active user results from CreateNewUser, nothing further happens and the
				// progress dialog stays until its timeout.
				if(user != null)
				{
					// Only a JSONObject payload carries buddies; any other type skips parsing but
					// still broadcasts success.
					if(object.getClass().equals(JSONObject.class))
					{
						JSONObject json = (JSONObject)object;
						user.AddLoginBuddies(json);
					}
					
					sendBroadcast(new Intent(GlobalAction.ActionCreator(this, "AppLoginSuccess")));

					/*登录跳转判断*/
					if (user.hasValidBuddy()) {
						
						fetchContracts();
						// Only the listed package names also request short numbers; the contact
						// request is sent for all builds.
						if(getPackageName().equals("com.tornenex.PublicVersionTracker") || 
								getPackageName().equals("com.genius.tracker")||
								getPackageName().equals("com.huaxunlong.yanxin") ||
								getPackageName().equals("com.tornenex.defaulttracker") ||
								getPackageName().equals("com.zranger.tracker") ||
								getPackageName().equals("com.tornenex.c01tracker") ||
								getPackageName().equals("com.yimi.tracker")){
							getShortNumber();
						}
						
					} else {
						dismissDialog();
						
						Intent intent = new Intent();
						intent.setClass(this, SubscribeActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		} else if (httpType == 7) {
			dismissDialog();
			if (httpsState == 2) {
				if(getPackageName().equals("com.huaxunlong.yanxin")){
					Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, R.string.token_timeout, Toast.LENGTH_SHORT).show();							
				}
			} else if (httpsState == 0) {
				if(object.getClass().equals(JSONObject.class))
				{
					JSONObject json = (JSONObject)object;
					String token = AppUtils.getStringFromJson(json, "T");
					int errorCode1 = AppUtils.getIntegerFromJson(json, "P");
					
					// Proceeds to login only when P equals 60 and the returned T matches the
					// stored push token ignoring case; any other pair shows the token notice.
					if(errorCode1 == 60 && token.equalsIgnoreCase(	UserConnectList.getInstance().token))
					{
						login();
					}
					else
					{
						showTokenErrorDialog();
					}
				}
			}
		}
		else if(httpType == 18)
		{
			dismissDialog();
			if (httpsState == 1) {
				Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();

			} else if (httpsState == 0) {
				// A null payload on success shows nothing and leaves the screen open; a non-JSON
				// payload shows the contact-failure toast.
				if (object != null) {
					if (object.getClass().equals(JSONObject.class)) {
						JSONObject jsonObject = (JSONObject) object;

						int buddyIndex;
						try {
							// IN selects which buddy of the active user gets the contact data; if
							// the key is missing, getInt throws and the catch skips navigation
							// entirely.
							buddyIndex = jsonObject.getInt("IN");
							UserConnect qqConnect = UserConnectList.getInstance().activedUser;
							if (qqConnect != null) {
								Buddy buddy = qqConnect.getBuddyWithIndex(buddyIndex);
								if (buddy != null) {
									buddy.decomposeJson(this, jsonObject);
								}
							}
							Intent intent = new Intent();	
							// Two package names open TrackerActivity and every other build opens
							// TrainsActivity; finish() removes the login screen from the back
							// stack.
							if(getPackageName().equals("com.huaxunlong.yanxin") ||
									this.getPackageName().equals("com.tornenex.c01tracker")){
								intent.setClass(this, TrackerActivity.class);
							}else{
								intent.setClass(this,TrainsActivity.class);
							}							
							startActivity(intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else
						Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(httpType == 50) // 获取短号码信息
		{
			// Dismisses the shared dialog whatever the state, then adds numbers only on state 0
			// with a JSONObject payload and an active user.
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "object="+object);
			if (object != null) {
				if(httpsState == 0)
				{
					if (object != null) {
						if (object.getClass().equals(JSONObject.class)) {
							JSONObject json = (JSONObject) object;
							UserConnect user = UserConnectList.getInstance().activedUser;
							if(user != null)
							{
								user.AddQuickDialNumbers(json);
							}
						} else
							Toast.makeText(this, getString(R.string.get_short_number_failed) + "("+errorCode+")",
									Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Sends the contact request only when an active user with an active buddy exists; otherwise no
	 * request is made.
	 */
	public void fetchContracts() {
		UserConnect activeQQ = UserConnectList.getInstance().activedUser;
		if (activeQQ != null) {
			Buddy activeBuddy = activeQQ.getActiveBuddy();
			if (activeBuddy != null) {
				HttpsComposer.GetPhonebook(this, this);
			}
		}
	}
	
	/**
	 * Uses the credentials held by the active user, not the text fields, for the short-number
	 * request.
	 */
	private void getShortNumber(){
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if(qqConnect == null) return;
		
		Buddy buddy = qqConnect.getActiveBuddy();
		if(buddy == null) return;
		
		HttpsComposer.GetShortNumber(this, this, qqConnect.getUserID(), qqConnect.getPassword());
	}

	/** 登录账号 */
	private void login() {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "start to login===userID : " + loginAccount);

		// Same 30-second window as the token check; on timeout one package name gets its own
		// network message and others get the login timeout text.
		ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(R.string.loggingin_prompt_string),
				30L, new ProgressDialogUtils.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialogUtils progressDialog) {
						if(getPackageName().equals("com.huaxunlong.yanxin")){
							Toast.makeText(LoginActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(progressDialog.getmCurContext(), R.string.login_timeout_string, Toast.LENGTH_SHORT).show();
						}
					}
				});

		HttpsComposer.Login(this, this, loginAccount, loginPassword);
	}
	
	/**
	 * 显示获取token
	 */
	private void showDialog() {
		// The shorter 8-second limit applies only to push registration; oTimeOutListener decides
		// what to show when it expires.
		ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(R.string.fetch_token),
				8L, oTimeOutListener);
	}
	
	/**
	 * 展示异常弹窗
	 */
	private void showErrorServiceDialog() {
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		// Only the left button is made visible; it dismisses the dialog and finishes this screen.
		dialog.goneRightButton();
		String title = TorneNexTool.getStringFromR(this, R.string.notification_string);
		String content = TorneNexTool.getStringFromR(this, R.string.token_timeout);
		dialog.setTitleText(title).setText1(content)
				.setButtonLeftText(
						TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonRightText(
						TorneNexTool.getStringFromR(this, R.string.cancel_string))
				.setButtonLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						LoginActivity.this.finish();
					}
				}).setButtonRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		
		// The dialog takes three quarters of the screen width, e.g. 1080 pixels wide gives 810.
		lp.width = this.getResources().getDisplayMetrics().widthPixels * 3 / 4; // 设置窗口宽度
		lp.height = LayoutParams.WRAP_CONTENT; // 设置窗口高度
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: "+lp.width + "  height: " + lp.height);
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setAttributes(lp);
		dialog.show();
	}

	private ProgressDialogUtils.OnTimeOutListener oTimeOutListener = new ProgressDialogUtils.OnTimeOutListener() {

		@Override
		public void onTimeOut(ProgressDialogUtils progressDialog) {
			// Both checks run independently, so a stopped push service and an empty token can show
			// the dialog and the toast together.
			int status = XGPushManager.getServiceStatus(getApplicationContext());
			// 推送服务未运行
			if(status == 0){
				showErrorServiceDialog();
			}			
			if (UserConnectList.getInstance().token == null
					|| "".equals(UserConnectList.getInstance().token)) {
				Toast.makeText(LoginActivity.this, R.string.error_network_prompt_string, Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	private void dismissDialog() {
		ProgressDialogUtils.getInstance().dismissProgressDialog();
	}
	
	/** 控制键盘与滚动布局的样式 */
	private void controlKeyboardLayout() {
		// Runs on every layout pass, so the scroll is recomputed each time the keyboard opens,
		// closes or resizes.
		keyboardScrollRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 获取root在窗体的可视区域
				Rect rect = new Rect();
				keyboardScrollRootView.getWindowVisibleDisplayFrame(rect);
				int scrolledY = keyboardScrollRootView.getScrollY();
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = keyboardScrollRootView.getRootView().getHeight() - rect.bottom;
				// 若不可视区域高度大于100，则键盘显示,其实相当于键盘的高度
				if (rootInvisibleHeight > 100) {
					Rect dstRect = new Rect();
					keyboardScrollDstView.getGlobalVisibleRect(dstRect);
					int[] location = new int[2];
					// 获取scrollToView在屏幕上的坐标
					keyboardScrollDstView.getLocationOnScreen(location);
					// 计算root滚动高度，使scrollToView在可见区域的底部
					int scrollHeight = ( location[1] + keyboardScrollDstView.getHeight() ) - rect.bottom + rect.top + scrolledY;
					
					keyboardScrollRootView.scrollTo(0, scrollHeight);
				}
				// 若不可视区域高度小于100，则键盘隐藏
				else
				{
					// 键盘隐藏，不需要滚动
					keyboardScrollRootView.scrollTo(0, 0);
					
				}
			}
		});
	}
	
	private void showTokenErrorDialog()
	{
		final NoticeDialog dialogOne = NoticeDialog.getInstance(this);
		dialogOne.setTitleText(
				TorneNexTool.getStringFromR(this,R.string.notification_string))
				.setButtonText(
						TorneNexTool.getStringFromR(this,R.string.ok_string))
				.setText1(getString(R.string.account_has_been_logged_notice_string))
				.setButtonClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogOne.dismiss();
							}
						});
		Window dialogWindow = dialogOne.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		// Width is the screen width minus 80dp, leaving a 40dp margin on each side.
		lp.width = this.getResources().getDisplayMetrics().widthPixels - Utils.dip2px(this, 80.0F); // 设置窗口宽度
		lp.height = LayoutParams.WRAP_CONTENT; // 设置窗口高度
		dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialogWindow.setAttributes(lp);
		// Showing a dialog on a finishing activity's window would fail, so it is shown only while
		// the screen is still alive.
		if (!isFinishing()) {
			dialogOne.show();
		}
	}
	
	private void showIONetworkErrorDialog()
	{
		final NoticeDialog dialogOne = NoticeDialog.getInstance(this);
		dialogOne.setTitleText(
				TorneNexTool.getStringFromR(this,R.string.notification_string))
				.setButtonText(
						TorneNexTool.getStringFromR(this,R.string.ok_string))
				.setText1(getString(R.string.error_network_prompt_string))
				.setButtonClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogOne.dismiss();
							}
						});
		Window dialogWindow = dialogOne.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		// Same sizing as the token notice: full width minus 80dp, centred, height fitted to
		// content.
		lp.width = this.getResources().getDisplayMetrics().widthPixels - Utils.dip2px(this, 80.0F); // 设置窗口宽度
		lp.height = LayoutParams.WRAP_CONTENT; // 设置窗口高度
		dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialogWindow.setAttributes(lp);
		if (!isFinishing()) {
			dialogOne.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is routed to the double-press logic, and false is returned for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;

	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// An open help popup takes priority: the first back press closes it and does not arm the
		// exit.
		if(mWindow!=null&&mWindow.isShowing())
		{
			mWindow.close();
			mWindow = null;
		}else if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(LoginActivity.this, R.string.pushdown_again_exit, Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			// The flag resets after 2000 ms, so a second press must come within two seconds to
			// exit.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000L); // 2秒后取消退出状态

		} else
		{
			// Finishes every activity the application has tracked, then ends the process.
			TorneNexApplication.getInstance().finishAllActivity();
			System.exit(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so finishAllActivity never reaches a destroyed
		// screen.
		TorneNexApplication.getInstance().removeActivity(this);
	}

}

/*
 * Runs a three-page sign-up flow inside a ViewFlipper: the user enters an account, retypes it to
 * confirm, then picks a password. onClick moves the pages forward and back, and the last button
 * checks and hashes the password, shows a 30-second progress dialog and sends the registration
 * request. The result comes back through response(). On success, response() stores the
 * credentials, creates a local user and opens a follow-up screen chosen by the app's package name.
 * A global-layout listener scrolls the root view so the current page's key button stays above the
 * soft keyboard; onClick tells it which button that is through keyboardScrollDstView.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		HttpsComposer.HttpCallback {
	private static final String TAG = "RegisterActivity";
	private TextView versionTv;
	private Button registerBtn, first_next, second_beforeBtn, second_nextBtn;
	private EditText registerAccountEt, registerConfigAccountEt,
			registerPasswordEt, registerConfirmPasswordEt;
	/**
	 * registerAccount comes from the intent or from page one; registerPassword holds the MD5
	 * result, not the typed text, and is set only right before register().
	 */
	private String registerAccount, registerPassword;
	private ImageView registerPswDelIv, registerConfirmPswDelIv, firstClearImg,
			secondClearImg;
	private TextView loginSwitchTv, loginSwitchTvSecond, loginSwitchTvThird,
			reqisterAccountPrompt, noticeTv;
	/**
	 * The root view is the one scrolled; the destination view is the button to keep visible,
	 * swapped by onClick as the pages change.
	 */
	private View keyboardScrollRootView;
	private View keyboardScrollDstView;
	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Adds this screen to the application's activity list; onDestroy removes it again.
		TorneNexApplication.getInstance().addActivity(this);
		// If the "account" extra is absent this is null and the first field starts empty.
		registerAccount = getIntent().getStringExtra("account");
		initView();
		// Must run after initView, because the listener reads keyboardScrollRootView and
		// keyboardScrollDstView.
		controlKeyboardLayout();
	}

	private void initView() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		registerAccountEt = (EditText) findViewById(R.id.register_account_et_first);
		registerPasswordEt = (EditText) findViewById(R.id.register_password_et);
		registerConfirmPasswordEt = (EditText) findViewById(R.id.register_confirm_password_et);
		registerConfigAccountEt = (EditText) findViewById(R.id.register_account_et_second);

		registerPswDelIv = (ImageView) findViewById(R.id.register_password_delete_iv);
		registerConfirmPswDelIv = (ImageView) findViewById(R.id.register_confirm_password_delete_iv);
		first_next = (Button) findViewById(R.id.register_btn_frist_next);
		second_beforeBtn = (Button) findViewById(R.id.register_btn_second_bofore);
		second_nextBtn = (Button) findViewById(R.id.register_btn_second_next);
		registerBtn = (Button) findViewById(R.id.register_btn);
		versionTv = (TextView) findViewById(R.id.version_tv);
		loginSwitchTv = (TextView) findViewById(R.id.login_face_tv);
		loginSwitchTvSecond = (TextView) findViewById(R.id.login_face_tv_second);
		loginSwitchTvThird = (TextView) findViewById(R.id.login_face_tv_third);
		reqisterAccountPrompt = (TextView) findViewById(R.id.register_account_tv);
		firstClearImg = (ImageView) findViewById(R.id.register_account_delete_iv_first);
		secondClearImg = (ImageView) findViewById(R.id.register_account_delete_iv_second);
		noticeTv = (TextView) findViewById(R.id.tv_notice);
		// The notice text is replaced for one package name and hidden for another; any other
		// package keeps the layout's default.
		if (getPackageName().equals("com.erui.tracker")) {
			noticeTv.setText(getString(R.string.erui_register_notice));
		} else if (getPackageName().equals("com.huaxunlong.yanxin")) {
			noticeTv.setVisibility(View.GONE);
		}
		firstClearImg.setOnClickListener(this);
		secondClearImg.setOnClickListener(this);
		loginSwitchTvSecond.setOnClickListener(this);
		loginSwitchTvThird.setOnClickListener(this);
		second_beforeBtn.setOnClickListener(this);
		second_nextBtn.setOnClickListener(this);
		registerPswDelIv.setOnClickListener(this);
		first_next.setOnClickListener(this);
		registerConfirmPswDelIv.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		loginSwitchTv.setOnClickListener(this);
		versionTv.setText(getString(R.string.app_version,
				Utils.getVersionName(this)));
		keyboardScrollRootView = this.findViewById(R.id.root_rl);
		// Page one is shown first, so its next button is the first keyboard target.
		keyboardScrollDstView = first_next;
		if (registerAccount != null) {
			registerAccountEt.setText(registerAccount);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_account_delete_iv_first:
			registerAccountEt.setText("");
			break;
		case R.id.register_btn_frist_next:
			// getText().toString() does not return null, so the empty-string test is what catches
			// a blank field; blank input and input rejected by Util.isValidUserID both show the
			// same toast.
			registerAccount = registerAccountEt.getText().toString();
			if (registerAccount == null || "".equals(registerAccount)) {
				Toast.makeText(RegisterActivity.this,
						getString(R.string.error_enter_phonenumber_invalid_prompt_string),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!Util.isValidUserID(registerAccount)) {
					Toast.makeText(RegisterActivity.this,
							getString(R.string.error_enter_phonenumber_invalid_prompt_string),
							Toast.LENGTH_SHORT).show();
				} else {
					viewFlipper.setInAnimation(RegisterActivity.this,
							R.anim.push_right_in);
					viewFlipper.setOutAnimation(RegisterActivity.this,
							R.anim.push_left_out);
					// Moves from page one to page two, sliding in from the right.
					viewFlipper.showNext();
				}
				// The keyboard target becomes page two's back button.
				keyboardScrollDstView = second_beforeBtn;
			}
			break;
		case R.id.login_face_tv:
		case R.id.login_face_tv_second:
		case R.id.login_face_tv_third:
			toLogin();
			break;
		case R.id.register_account_delete_iv_second:
			registerConfigAccountEt.setText("");
			break;
		case R.id.register_btn_second_bofore:
			viewFlipper.setInAnimation(RegisterActivity.this,
					R.anim.push_left_in);
			viewFlipper.setOutAnimation(RegisterActivity.this,
					R.anim.push_right_out);
			viewFlipper.showPrevious();
			// Clears the retyped account so it must be entered again after going back.
			registerConfigAccountEt.setText("");
			break;
		case R.id.register_btn_second_next:
			String confirmAccount = registerConfigAccountEt.getText()
					.toString();
			// This is an exact string match against the account taken on page one, so "123" and
			// "123 " do not match and the page stays put.
			if (confirmAccount.equals(registerAccount)) {
				reqisterAccountPrompt.setText(getString(R.string.phone_tv)
						+ registerAccount);
				viewFlipper.setInAnimation(RegisterActivity.this,
						R.anim.push_right_in);
				viewFlipper.setOutAnimation(RegisterActivity.this,
						R.anim.push_left_out);
				viewFlipper.showNext();
				// The keyboard target becomes the final register button on page three.
				keyboardScrollDstView = registerBtn;
			} else {
				Toast.makeText(RegisterActivity.this,
						R.string.error_enter_account_not_match_prompt_string,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_password_delete_iv:
			registerPasswordEt.setText("");
			break;
		case R.id.register_confirm_password_delete_iv:
			registerConfirmPasswordEt.setText("");
			break;
		case R.id.register_btn:
			String password = registerPasswordEt.getText().toString();
			String confirmPassword = registerConfirmPasswordEt.getText()
					.toString();
			// The checks run in a fixed order: session token, then password rules, then password
			// match. The first failure shows a toast and returns, so no request is sent. The token
			// must be non-null and exactly 40 characters long.
			String token = UserConnectList.getInstance().token;
			if (token == null || token.length() != 40) {
				Toast.makeText(RegisterActivity.this,
						getString(R.string.error_network_prompt_string),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Util.isValidPassword(password)) {
				Toast.makeText(RegisterActivity.this,
						R.string.error_enter_password_length_prompt_string,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!password.equals(confirmPassword)) {
				Toast.makeText(RegisterActivity.this,
						R.string.error_enter_password_not_match_prompt_string,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The hash is stored in the field so that both the request and the preferences written
			// in response() use the same value.
			registerPassword = Util.MD5(password);
			register();
			break;
		default:
			break;
		}
	}

	private void toLogin() {
		// Clears the saved password before opening the login screen.
		PreferencesManager.getInstance(this).SetLastActivedUserPassword("");
		Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		// Finishing keeps this screen off the back stack.
		finish();
	}

	private void register() {
		// Opens a 30-second progress dialog before the request starts. If time runs out, the
		// timeout callback shows a toast, and one package name gets a different message.
		ProgressDialogUtils.getInstance().createProgressDialog(this,
				getString(R.string.notification_string),
				getString(R.string.registering_string), 30L,
				new ProgressDialogUtils.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialogUtils dialog) {
						if (getPackageName().equals("com.huaxunlong.yanxin")) {
							Toast.makeText(dialog.getmCurContext(),
									R.string.yanxin_network_problem,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(dialog.getmCurContext(),
									R.string.register_timeout,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// The request is asynchronous; this activity is the callback, so the result arrives in
		// response().
		HttpsComposer.Register(RegisterActivity.this, this, registerAccount,
				registerPassword);

	}

	@Override
	public void response(int httpType, int httpsState, int errorCode,
			Object object) {
		// The dialog is dismissed on every reply, whatever its type or state.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i(TAG, "httpType=" + httpType + "   errorCode" + errorCode
				+ "  httpsState=" + httpsState + "  object=" + object);
		// Only request type 0 is handled; other types just close the dialog.
		switch (httpType) {
		case 0:
			// State 1 shows an error toast keyed on errorCode, with 244 getting its own message.
			// State 2 shows the same message as the dialog timeout. State 0 is the success path.
			// Any other state shows nothing.
			if (httpsState == 1) {
				if (errorCode == 244) {
					Toast.makeText(
							RegisterActivity.this,
							getString(R.string.error_has_register_prompt_string),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							RegisterActivity.this,
							getString(R.string.register_fail) + "(error code:"
									+ errorCode + ")", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (httpsState == 2) {
				if (getPackageName().equals("com.huaxunlong.yanxin")) {
					Toast.makeText(RegisterActivity.this,
							R.string.yanxin_network_problem, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(RegisterActivity.this,
							getString(R.string.register_timeout),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpsState == 0) {
				// Saves the account and hashed password as both the last-active and the last-login
				// user.
				PreferencesManager.getInstance(RegisterActivity.this)
						.SetLastActivedUserID(registerAccount);
				PreferencesManager.getInstance(RegisterActivity.this)
						.SetLastActivedUserPassword(registerPassword);
				PreferencesManager.getInstance(RegisterActivity.this)
						.SetLastLoginUserID(registerAccount);
				PreferencesManager.getInstance(RegisterActivity.this)
						.SetLastLoginUserPassword(registerPassword);
				// Creates the user and then reads activedUser. If that is still null, nothing
				// navigates and this screen stays open.
				UserConnectList.getInstance().CreateNewUser(
						RegisterActivity.this, registerAccount,
						registerPassword);
				UserConnect user = UserConnectList.getInstance().activedUser;
				if (user != null) {
					// The next screen depends on the package name: three packages open
					// WatchTypeSelectActivity, five open CaptureActivity with watchType 2, and any
					// other opens the class in Constants.SUBSCRIBE_FIRST_STEP. Every branch
					// finishes this activity.
					if (getPackageName().equals("com.tornenex.PublicVersionTracker")
							|| getPackageName().equals(
									"com.tornenex.defaulttracker")
							|| getPackageName().equals("com.hyundai.tracker")) {
						Intent intent = new Intent(RegisterActivity.this,
								WatchTypeSelectActivity.class);
						startActivity(intent);
						finish();
					} else if (getPackageName().equals("com.genius.tracker")
							|| getPackageName().equals("com.huaxunlong.yanxin")
							|| getPackageName().equals("com.tornenex.c01tracker")
							|| getPackageName().equals("com.yimi.tracker")
							|| getPackageName().equals("com.tornenex.frogtracker")) {
						Intent intent = new Intent(RegisterActivity.this,
								CaptureActivity.class);
						intent.putExtra("watchType", 2);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(RegisterActivity.this,
								Constants.SUBSCRIBE_FIRST_STEP);
						startActivity(intent);
						finish();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 输入法弹出时UI适配
	 */
	private void controlKeyboardLayout() {
		// Called on every global layout pass, so the scroll is recomputed whenever the keyboard
		// opens or closes or the target button changes position.
		keyboardScrollRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						keyboardScrollRootView
								.getWindowVisibleDisplayFrame(r);
						int scrollY = keyboardScrollRootView.getScrollY();
						int screenHeight = keyboardScrollRootView.getRootView()
								.getHeight(); // 手机屏幕高度
						// The keyboard height is the root view's height minus the visible frame's
						// bottom, and more than 100 px counts as keyboard shown. For example, a
						// height of 1920 with a visible bottom of 1200 gives 720, so it counts as
						// shown.
						int keyboardHeight = screenHeight - r.bottom; // 键盘高度
						if (keyboardHeight > 100) {
							Rect dstRect = new Rect();
							keyboardScrollDstView
									.getGlobalVisibleRect(dstRect);
							int[] dstLocation = new int[2];
							keyboardScrollDstView
									.getLocationOnScreen(dstLocation);
							int dstViewHeight = keyboardScrollDstView
									.getHeight();
							// distance is how far the button's bottom edge sits past the visible
							// frame's height. Adding the current scrollY turns it into an absolute
							// scroll position. Example: button top 1150, height 100, frame 50 to
							// 1200 gives 1150 + 100 - 1200 + 50 = 100, so with scrollY 0 the view
							// scrolls to 100.
							int distance = dstLocation[1] + dstViewHeight
									- r.bottom + r.top;
							int scrollTo = distance + scrollY;
							keyboardScrollRootView.scrollTo(0, scrollTo);
						} else {
							// With the keyboard hidden, the layout returns to its unscrolled
							// position.
							keyboardScrollRootView.scrollTo(0, 0);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
	}
}

/*
 * Lets the user set a new password using an SMS verification code sent to the phone number passed
 * as the "number" extra. While the screen is open, a one-second Timer posts messages to a
 * main-thread Handler, which shows a countdown of the code's remaining validity starting at 600
 * seconds. The confirm button checks the code and both password fields in order, hashes the
 * password, shows an 8-second progress dialog and sends the request through
 * HttpsComposer.setIdentify. response() closes the dialog. On success it finishes all tracked
 * activities and opens the login screen; otherwise it shows a toast chosen by the error code.
 */
package com.tornenex.tracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPassActivity extends Activity implements View.OnClickListener,HttpsComposer.HttpCallback{

	private ImageButton mBackBtn;
	private Button mSureBtn;
	private EditText mIdentifyNum, mPassword, mConfirmPassword;
	private TextView mPhoneNumTv, mVerificationNoticeTv;
	/**
	 * This is the number of seconds left. It is decremented only inside handleMessage, so the
	 * timer thread never touches it.
	 */
	private int VERIFICATION_INVALID_TIME = 600;
	private String mPhoneNum;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		TorneNexApplication.getInstance().addActivity(this);
		initView();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Splits the seconds into minutes and seconds: 600 shows 10 and 0, and 599 shows 9
				// and 59.
				mVerificationNoticeTv.setText(getString(R.string.verification_failure, VERIFICATION_INVALID_TIME / 60, VERIFICATION_INVALID_TIME % 60));
				// The text for 0 is shown first and the timer is then cancelled, so the countdown
				// stops after showing zero.
				if (VERIFICATION_INVALID_TIME == 0) {
					timer.cancel();
				}
				VERIFICATION_INVALID_TIME--;
			}
			super.handleMessage(msg);
		};
	};
	
	private void initView(){
		mBackBtn = (ImageButton) findViewById(R.id.iv_back);
		mIdentifyNum = (EditText) findViewById(R.id.identify_num);
		mSureBtn = (Button) findViewById(R.id.reset_phone_msg_btn);
		mPassword = (EditText) findViewById(R.id.password);
		mConfirmPassword = (EditText) findViewById(R.id.confirm_password);
		mPhoneNumTv = (TextView) findViewById(R.id.reset_phoneNum);
		mVerificationNoticeTv = (TextView) findViewById(R.id.invalid_verification_tv);
		mBackBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mPhoneNum = getIntent().getStringExtra("number");
		mPhoneNumTv.setText(getString(R.string.verification_to, mPhoneNum));
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// The task runs on the Timer's own thread, so it only posts message 1 and leaves
				// the UI work to the handler.
				handler.sendEmptyMessage(1);
			}
		};
		// A daemon timer, so it does not keep the process alive. With no delay and a 1000 ms
		// period, the first tick fires at once and shows the full 600 seconds.
		timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000); 
	}
	
	/**
	 * The timeout callback does nothing here.
	 */
	private ProgressDialogUtils.OnTimeOutListener oTimeOutListener = new ProgressDialogUtils.OnTimeOutListener() {
		@Override
		public void onTimeOut(ProgressDialogUtils dialog) {
		}
	};
	
	private void showLoadingDialog() {
		ProgressDialogUtils.getInstance().createProgressDialog(this, 
						getString(R.string.wait_string), 
						getString(R.string.setting_account_password_prompt_string), 
						8L, oTimeOutListener);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button submits; any other registered view, which is only the back
		// button, closes the screen.
		if(v == mSureBtn){
			try {
				String password = mPassword.getText().toString();
				String rePassword = mConfirmPassword.getText().toString();
				String identify = mIdentifyNum.getText().toString();
				// The checks run in order: empty code, code format via Util.isIdentify, empty
				// password fields, password rules, then match. The first failure shows a toast and
				// returns before any dialog opens.
				if(identify == null || identify.equals("")){
					Toast.makeText(this, getString(R.string.send_identify), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Util.isIdentify(identify)){
					Toast.makeText(this, getString(R.string.error_sms_verification_code_prompt_string), Toast.LENGTH_SHORT).show();
					return;
				}
				if(password.isEmpty() || rePassword.isEmpty()){
					Toast.makeText(this,  getString(R.string.error_enter_new_password), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!Util.isValidPassword(password)){
					Toast.makeText(this, R.string.error_enter_new_password, Toast.LENGTH_SHORT).show();
					return;
				}
				if(!password.equals(rePassword)){
					Toast.makeText(this, getString(R.string.error_enter_password_not_match_prompt_string), Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog opens before hashing and sending; response() dismisses it.
				showLoadingDialog();
				password = Util.MD5(password);
				// The hashed password is sent along with the code and the phone number from the
				// intent.
				HttpsComposer.setIdentify(this, this, identify, mPhoneNum, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			this.finish();
		}
	}

	@Override
	public void response(int httpsType, int httpsState, int errorCode,
			Object object) {
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		// Success needs both state 0 and error code 0; anything else goes to the error toasts.
		if(httpsState==0 && errorCode==0){
			// Clears every tracked activity so the user starts again from the login screen with
			// the new password.
			TorneNexApplication.getInstance().finishAllActivity();
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			// Codes 228 and 241 get their own verification-code messages; every other code gets
			// the generic failure message.
			if(errorCode==228){
				Toast.makeText(this, R.string.error_sms_verification_code_prompt_string, Toast.LENGTH_LONG).show();
			}else if(errorCode==241){
				Toast.makeText(this, R.string.error_sms_verification_code_expire_prompt_string, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, R.string.set_account_password_prompt_failed_string, Toast.LENGTH_LONG).show();
			}
		}	
	}
}

/*
 * Takes a phone number, checks it with Util.isValidUserID, asks the user to confirm sending a code
 * to it, then requests the code through HttpsComposer.getIdentify behind an 8-second loading
 * dialog. response closes that dialog and opens ResetPassActivity with the number under the extra
 * "number" when the request succeeds or error code 230 comes back, otherwise it shows a toast.
 * mPhoneNum is read at click time and reused by the request and the intent.
 */
package com.tornenex.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.https.HttpsComposer.HttpCallback;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.ProgressDialogUtils.OnTimeOutListener;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.widget.NoticeDialog;

/**
 * 获取验证码页面，输入手机号码后点击获取验证码，跳转到ResetPassActivity。
 */
public class GetCodeActivity extends Activity implements OnClickListener,
		HttpCallback {

	private ImageButton mBackBtn;
	private Button mGetMsgBtn;
	private EditText mPhoneNumEt;
	private String mPhoneNum;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcode);
		initView();
		TorneNexApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.iv_back);
		mPhoneNumEt = (EditText) findViewById(R.id.et_telephone);
		mGetMsgBtn = (Button) findViewById(R.id.get_phone_msg_btn);

		mBackBtn.setOnClickListener(this);
		mGetMsgBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);	
	}
	/**
	 * Loading 倒计时为0时的回调函数
	 */
	private OnTimeOutListener oTimeOutListener = new OnTimeOutListener() {
		
		// No action is taken when the loading countdown ends.
		@Override
		public void onTimeOut(ProgressDialogUtils d) {
			
		}
	};
	/**
	 * 显示号码不合法的提示框
	 */
	private void showInvalidNumberDialog() {
		
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(getString(R.string.notification_string))
				.setText1(getString(R.string.error_enter_phonenumber_invalid_prompt_string))
				.setButtonText(TorneNexTool.getStringFromR(this,R.string.ok_string))
				.setButtonClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dialog takes three quarters of the screen width, e.g. 810 pixels on a 1080-pixel
		// display.
		lp.width = dm.widthPixels * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(),"width: "+lp.width + "  "+"height: "+lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);

		dialog.show();

	}
	
	@Override
	public void onClick(View v) {
		// Any other click comes from the back button, the only other view given this listener, and
		// closes the page.
		if(v == mGetMsgBtn){
			// Stored here so the confirm dialog, the request and the intent all use the text as it
			// was on this click.
			mPhoneNum = mPhoneNumEt.getText().toString();
			if(!Util.isValidUserID(mPhoneNum))
			{
				showInvalidNumberDialog();
			}
			else
			{
				showDialog();
			}
		}else{
			finish();
		}
	}

	/**
	 * 显示正在进行获取验证码的Loading定时器
	 */
	private void showLoadingDialog() {

		ProgressDialogUtils.getInstance().createProgressDialog(
				this,
				getString(R.string.wait_string),
				getString(R.string.loading_data_prompt_string),
				8, 
				oTimeOutListener);
	}
	
	/**
	 * 显示确认手机号码的对话框
	 */
	private void showDialog() {
		String text = TorneNexTool.getStringFromR(this, R.string.notification_string);
		String text1 = TorneNexTool.getStringFromR(this, R.string.send_sms_code_to);
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		// The confirmation shows the number with a +86 prefix, while the request sends mPhoneNum
		// as typed.
		dialog.setTitleText(text).setText1(text1)
				.setText2("+86 "+mPhoneNum)
				.setButtonLeftText(TorneNexTool.getStringFromR(this,R.string.ok_string))
				.setButtonRightText(TorneNexTool.getStringFromR(this,R.string.cancel_string))
				.setButtonLeftClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The loading dialog is shown before the request so response has a dialog
						// to dismiss.
						dialog.dismiss();
						showLoadingDialog();
						HttpsComposer.getIdentify(GetCodeActivity.this, GetCodeActivity.this, mPhoneNum);
					}
				}).setButtonRightClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.width = dm.widthPixels * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(),"width: "+lp.width + "  "+"height: "+lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);

		dialog.show();

	}

	/**
	 * 请求获取验证码的服务器后的回调
	 */
	@Override
	public void response(int httpType, int httpState, int errorCode,
			Object obj) {
		   // Loading is closed on every outcome; success needs both state 0 and error code 0, code
		   // 230 opens the reset page after its message, and 237 or any other result only toasts.
		   ProgressDialogUtils.getInstance().dismissProgressDialog();
		   if(httpState == 0 && errorCode == 0)//获取验证码成功!
			   intent();
		   else if(errorCode == 237) //用户没有注册！
		   {
		       Toast.makeText(this, R.string.error_unregister_prompt_string, Toast.LENGTH_LONG).show();
		   }
		   else if(errorCode == 230){ //验证码已经发送过
		       Toast.makeText(this, R.string.error_sms_verification_code_has_sent_and_valid_prompt_string, Toast.LENGTH_LONG).show();
		       intent();
		   }
		   else//获取验证码失败
		   {
		       Toast.makeText(this, R.string.error_request_sms_verification_code_prompt_string, Toast.LENGTH_LONG).show();
		   }
		   
		

	}
	
	/**
	 * Opens ResetPassActivity with the number under the extra "number"; this page is not finished
	 * and stays underneath.
	 */
	private void intent(){
		Intent intent = new Intent();
		intent.setClass(GetCodeActivity.this, ResetPassActivity.class);
		intent.putExtra("number", mPhoneNum);
		startActivity(intent);
	}
}

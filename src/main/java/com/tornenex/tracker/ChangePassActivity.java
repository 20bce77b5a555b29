/*
 * Lets the signed-in user change the account login password. Submit taps are checked locally, then
 * the old and new passwords are sent MD5-hashed through HttpsComposer, and this activity, as the
 * HttpCallback, gets the reply in response. The new hash waits in mNewPsw between request and
 * reply so that a success reply can write it to the active UserConnect and to PreferencesManager
 * before closing. A progress dialog opens before the request and closes on any reply; its own
 * timeout listener shows the same timeout text as a network-state reply. A show-password toggle
 * switches all three fields together.
 */
package com.tornenex.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener, HttpsComposer.HttpCallback{
	private final static String TAG = "ChangePswActivity";
	private EditText etOldPsw;
	private EditText etNewPsw1;
	private EditText etNewPsw2;
    private ImageView iv_show_pass;
	private Button mSubmit;
	private ImageButton mBack;
	/**
	 * Hash of the new password, set just before the request is sent; response stores this value on
	 * success, so it must be assigned before SetLoginPassword is called.
	 */
	private String mNewPsw = "";
	private TextView tv_show_pass;
	private int pswIndex = 1;   //1 表示帐号登录密码
    /**
     * 0 while the fields use their first input type, 1 after the show-password toggle; onClick
     * flips it together with the indicator image.
     */
    private int showPass = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		TorneNexApplication.getInstance().addActivity(this);
		
		initView();
	}
	private void initView(){
		showPass = 0;
		mSubmit = (Button) findViewById(R.id.psw_submit);
		mBack = (ImageButton) findViewById(R.id.psw_back);		
		 tv_show_pass = (TextView)findViewById(R.id.tv_show_pass);
    iv_show_pass = (ImageView) findViewById(R.id.iv_show_pass);
		mSubmit.setOnClickListener(ChangePassActivity.this);
		mBack.setOnClickListener(ChangePassActivity.this);
		tv_show_pass.setOnClickListener(ChangePassActivity.this);
		iv_show_pass.setOnClickListener(ChangePassActivity.this);
		mSubmit.setVisibility(View.VISIBLE);				
		etOldPsw = (EditText) findViewById(R.id.et_code_edittext);
		etNewPsw1 = (EditText) findViewById(R.id.tv_login_et_new_password);
		etNewPsw2 = (EditText) findViewById(R.id.tv_login_et_new_password_again);		
	}
	/**
	 * Sends only when the local checks pass and an active user with an active buddy exists;
	 * otherwise nothing is sent and no dialog appears. The dialog is created before the request so
	 * that response, which dismisses it, has one to close.
	 */
	private void changeLoginPsw(String oldPassword, String newPassword1, String newPassword2){
		if (loginPswCheck(oldPassword, newPassword1, newPassword2)) {
			UserConnect userConnect = TorneNexTool.fetchActiveQQ();
			if(userConnect != null){
				Buddy acBuddy = userConnect.getActiveBuddy();
				if(acBuddy != null){
					ProgressDialogUtils.getInstance().createProgressDialog(ChangePassActivity.this,
							getString(R.string.wait_string), getString(R.string.setting_account_password_prompt_string),
								60, new ProgressDialogUtils.OnTimeOutListener()
						 {
	
							@Override
							public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
								TrackerLog.println(TrackerLog.getFileLineMethod(),"change_psw_timeout!");
								String pkgName =  ChangePassActivity.this.getPackageName();
								// One specific package name gets its own network-problem message;
								// any other package gets the generic timeout text.
								if(pkgName.equals("com.huaxunlong.yanxin")){
									Toast.makeText(ChangePassActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(ChangePassActivity.this, R.string.set_account_password_prompt_timeout_string, Toast.LENGTH_SHORT).show();
								}
							}

					});								
					// Both passwords are hashed before sending; only the new hash is kept for
					// response.
					mNewPsw = Util.MD5(newPassword1);
					HttpsComposer.SetLoginPassword(ChangePassActivity.this, this, userConnect.getUserID(), Util.MD5(oldPassword),
							mNewPsw);						
				}
			}
		}	
	}
	/**
	 * Rejects an empty old password, one outside 6 to 9 characters, or one whose MD5 differs from
	 * the stored password of UserConnectList's active user, each with a toast; with no active user
	 * it returns false silently. Example: old password "12345" has length 5 and is rejected
	 * without the hash being compared.
	 */
	private boolean loginPswCheck(String oldPassword, String newPassword1, String newPassword2) {    //登录密码检测
		UserConnect userConnect = UserConnectList.getInstance().activedUser;
		if (userConnect != null) {
			if (oldPassword.equals("")) {
                Toast.makeText(ChangePassActivity.this,
                		TorneNexTool.getStringFromR(ChangePassActivity.this,R.string.cp_password_old_tv), Toast.LENGTH_SHORT).show();
                return false;
            } else if (oldPassword.length() < 6 || oldPassword.length() > 9
                ||!Util.MD5(oldPassword).equals(userConnect.getPassword()) ) {
                Toast.makeText(ChangePassActivity.this,
                		TorneNexTool.getStringFromR(ChangePassActivity.this,R.string.error_enter_old_password_prompt_string),
                		Toast.LENGTH_SHORT)
                        .show();
                return false;
            }				
			return CheckNewPsw(newPassword1,newPassword2);
		}
		return false;
	}
	/**
	 * Both entries must be non-empty, each 6 to 9 characters long, and equal; empty and
	 * wrong-length input share one message. Example: "abcdef" and "abcdeg" pass the length test
	 * but fail the match test.
	 */
	private boolean CheckNewPsw(String newPassword1, String newPassword2) {
		if ("".equals(newPassword1) || "".equals(newPassword2)) {
            Toast.makeText(ChangePassActivity.this,
            		TorneNexTool.getStringFromR(ChangePassActivity.this,R.string.error_enter_new_password), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (newPassword1.length() < 6 || newPassword1.length() > 9
                || newPassword2.length() < 6 || newPassword2.length() > 9) {
            Toast.makeText(ChangePassActivity.this,
            		TorneNexTool.getStringFromR(ChangePassActivity.this,R.string.error_enter_new_password), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (!newPassword1.equals(newPassword2)) {
            Toast.makeText(ChangePassActivity.this,
            		TorneNexTool.getStringFromR(ChangePassActivity.this,R.string.error_enter_password_not_match_prompt_string),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
		return true;
	}

	  /**
	   * When state is false, shows the failure message as a long toast.
	   */
	  public void modifyPSW(boolean state) {
	        if (state) {
	            String tips = TorneNexTool.getStringFromR(ChangePassActivity.this,R.string.set_account_password_prompt_succ_string);
	        } else {
	        	final String tips = TorneNexTool.getStringFromR(ChangePassActivity.this,R.string.set_account_password_prompt_failed_string);
	            Toast.makeText(ChangePassActivity.this, tips, Toast.LENGTH_LONG).show();
	        }
	  }
	  
	@Override
	public void onClick(View v) {
		if(v == mSubmit){
			String newPassword1 = etNewPsw1.getText().toString();
			String newPassword2 = etNewPsw2.getText().toString();			
			// pswIndex is never changed in this class, so submit always takes this branch.
			if(pswIndex == 1){       //设置账号登录密码
				String oldPassword = etOldPsw.getText().toString();	
	            changeLoginPsw(oldPassword, newPassword1, newPassword2);
			}
		}else if(v == mBack){
			finish();
			overridePendingTransition(0, R.anim.activity_bottom_out);
		}else if(v == tv_show_pass || v == iv_show_pass){
			// Switches all three password fields together to the other of two input types and
			// swaps the indicator image to match.
			if(showPass == 0){
				iv_show_pass.setImageResource(R.drawable.circle_select);
				showPass = 1;
				etOldPsw.setInputType(0x00000090);
				etNewPsw1.setInputType(0x00000090);
				etNewPsw2.setInputType(0x00000090);
			}else{
				etOldPsw.setInputType(0x00000081);
				etNewPsw1.setInputType(0x00000081);
				etNewPsw2.setInputType(0x00000081);
				iv_show_pass.setImageResource(R.drawable.circle_unselect);
				showPass = 0;
			}
		}
		
	}
	@Override
	public void onBackPressed() {
		// finish is also called after the superclass handling, and the bottom-out animation
		// replaces the default exit transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.activity_bottom_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
	}
	@Override
	public void response(int httpType, int httpsState, int errorCode, Object o) {
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		 TrackerLog.i(TAG,"httpType="+httpType+"   ,errorCode="+errorCode+"  ,httpsState="+httpsState+"  ,object="+o); 
	     switch (httpType)
         {
		 case 6:
			 if(httpsState == 1){
					 Toast.makeText(ChangePassActivity.this, R.string.set_account_password_prompt_failed_string, Toast.LENGTH_SHORT).show();
			 }else if(httpsState == 2){
				 String pkgName =  ChangePassActivity.this.getPackageName();
				 if(pkgName.equals("com.huaxunlong.yanxin")){
					 Toast.makeText(ChangePassActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
				 }else{
					 Toast.makeText(ChangePassActivity.this, R.string.set_account_password_prompt_timeout_string, Toast.LENGTH_SHORT).show();
				 }
			 }else if(httpsState == 0 && (o instanceof JSONArray)){
				 JSONArray jsonObject = (JSONArray)o;
				 String StatusCode = null;
				try {
					StatusCode = jsonObject.getInt(0)+"";
				} catch (JSONException e) {
					e.printStackTrace();

					 break;
				}	
				 // Status 0 counts as success: the new hash goes to the active user and to both
				 // stored password preferences, then the activity closes; any other status shows
				 // the failure toast. If reading index 0 throws, the break above leaves without
				 // any toast.
				 if(StatusCode.equals("0")){
					 // 更新newPsw
					 TrackerLog.println(TrackerLog.getFileLineMethod(), "newPsw updated");
			            UserConnect userConnect = UserConnectList.getInstance().activedUser;
			            if (userConnect != null) {
			                    userConnect.setPassword(mNewPsw);
			            }
			            TrackerLog.println(TrackerLog.getFileLineMethod(), "newPsw stored");
						PreferencesManager.getInstance(ChangePassActivity.this).SetLastActivedUserPassword(mNewPsw);
						PreferencesManager.getInstance(ChangePassActivity.this).SetLastLoginUserPassword(mNewPsw);
						finish();
						
				 }else{
					 Toast.makeText(ChangePassActivity.this, R.string.set_account_password_prompt_failed_string, Toast.LENGTH_SHORT).show();
				 }
				
			 }
			 
			 break;
		 default:
			 break;
		 }
			
		
		
	}


}

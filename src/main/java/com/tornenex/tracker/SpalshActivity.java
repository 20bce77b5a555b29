/*
 * Launch screen that decides where the app opens. For one package it registers for push and, when
 * it has a push token and saved credentials, logs in automatically through three chained requests:
 * a device check, then login, then a phonebook fetch, each reply in response starting the next.
 * Failures fall back to LoginActivity after a one-second delay. Other packages wait delayTime,
 * then open LoginActivity or, for a listed set flagged as first entry, GuideActivity. loginAccount
 * and loginPassword are kept in fields so later replies can reuse them.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.AppUtils;
import com.tornenex.tracker.utils.Util;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SpalshActivity extends BaseActivity implements HttpsComposer.HttpCallback{
	
	/**
	 * Milliseconds to wait before leaving the splash on the non-push path; onCreate raises it to
	 * 3000 for one package.
	 */
	private int delayTime = 1000;
	
	private String loginAccount;
	private String loginPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launch only brought an existing task to the front, this extra splash closes at
		// once instead of running the flow again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {  
		      finish();  
		      return;  
		}
		setContentView(R.layout.activity_spalsh);
		TorneNexApplication.getInstance().addActivity(this);
		if(getPackageName().equals("com.tornenex.frogtracker")){
			delayTime = 3000;
		}
		
		if (getPackageName().equals("com.huaxunlong.yanxin")) {
			String xingePush = XGPushConfig.getToken(getApplicationContext());
			if (xingePush != null && !"".equals(xingePush)) {
				XGPushManager.registerPush(getApplicationContext());
				// The token is stored on UserConnectList so the device check reply can be compared
				// against it.
				UserConnectList.getInstance().token = xingePush;
				autoLogin();
			}else {
				toLoginActivity();
			}
			
		}else {
			new Handler().postDelayed(new Runnable() {  
	            @Override
	            public void run() {  
	            	
	            	if(getPackageName().equals("com.tornenex.PublicVersionTracker")
	        				||getPackageName().equals("com.genius.tracker")
	        				||getPackageName().equals("com.tornenex.defaulttracker")
	        				||getPackageName().equals("com.beiens.tracker")
	        				||getPackageName().equals("com.tornenex.c01tracker")
	        				){
	        			// IsFirstEnter false opens LoginActivity; true opens the guide pages.
	        			boolean isEnter = PreferencesManager.getInstance(SpalshActivity.this).IsFirstEnter();
	        			if(!isEnter){
	        				Intent intent = new Intent(SpalshActivity.this,LoginActivity.class);
	        				startActivity(intent);
	        				finish();
	        			}else {
	        				Intent mainIntent = new Intent(SpalshActivity.this, GuideActivity.class);//引导页
	        				startActivity(mainIntent);
	        				finish();
	        			}
	        		}else {
	        			Intent intent = new Intent(SpalshActivity.this,LoginActivity.class);
	    				startActivity(intent);
	    				finish();
	        		}
	            }  
	        }, delayTime);
		}
		
	}
	
	private void toLoginActivity() {
		new Handler().postDelayed(new Runnable() {  
            @Override
            public void run() { 
            	Intent intent = new Intent(SpalshActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
            }  
        }, 1000);
	}
	
	private void autoLogin() {
		loginAccount = PreferencesManager.getInstance(this).GetLastActivedUserID();
		loginPassword = PreferencesManager.getInstance(this).GetLastActivedUserPassword();
		// Needs a stored account that passes Util.isValidUserID and a stored password; otherwise
		// the login screen opens after the delay.
		if (loginAccount != null && Util.isValidUserID(loginAccount)
				&& loginPassword != null) {
			HttpsComposer.GetLogDev(this,this, loginAccount,loginPassword);
		}else {
			toLoginActivity();
		}
	}
	
	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void response(int type, int httpsState, int errorCode, Object object) {
		switch (type) {
		case 7: // logged-in device check
			if(httpsState == 1){
				toLoginActivity();
			}else if(httpsState == 2){
				Toast.makeText(this,
						R.string.yanxin_network_problem,
						Toast.LENGTH_SHORT).show();
				toLoginActivity();
			}else if(httpsState == 0 && object.getClass().equals(JSONObject.class)){
				JSONObject jobj = (JSONObject) object;
				String token = AppUtils.getStringFromJson(jobj, "T");
				int phoneType = AppUtils.getIntegerFromJson(jobj, "P");
				// Auto-login continues only when the reply's "P" value is 60 and its "T" token
				// matches this device's push token, ignoring case; any other result opens the
				// login screen.
				if (phoneType == 60 && token.equalsIgnoreCase(UserConnectList.getInstance().token)) {
					HttpsComposer.Login(this,this, loginAccount,loginPassword);
				}else {
					toLoginActivity();
				}
			}
			break;
		case 1: // login
			if(httpsState == 1){
				Toast.makeText(this, getString(R.string.login_failed_string)+"(error code:"+errorCode+")",Toast.LENGTH_SHORT).show();
				toLoginActivity();
			}else if(httpsState == 2){
				Toast.makeText(this,
						R.string.yanxin_network_problem,
						Toast.LENGTH_SHORT).show();
				toLoginActivity();
			}else if(httpsState == 0){
				// The user record and active connection are created first, because AddLoginBuddies
				// runs on the new active user.
				DataBaseManager.getInstance().AddUser(loginAccount);
				UserConnectList.getInstance().CreateNewUser(this,loginAccount,loginPassword);
				UserConnect mActiveUser = UserConnectList.getInstance().activedUser;
				if (mActiveUser!=null) {
					JSONObject jobj = null;
					if(object.getClass().equals(JSONObject.class)){
						jobj = (JSONObject)object;
						mActiveUser.AddLoginBuddies(jobj);	
					}
					sendBroadcast(new Intent(GlobalAction.ActionCreator(this,"AppLoginSuccess")));
					// With at least one valid buddy the phonebook is fetched next; otherwise
					// SubscribeActivity opens.
					if(mActiveUser.hasValidBuddy()){
						HttpsComposer.GetPhonebook(this,this);
					}else{
						Intent intent = new Intent();
						intent.setClass(SpalshActivity.this, SubscribeActivity.class);
						startActivity(intent);
						finish();
					}	
				}
			}
			break;
		case 18: // phonebook
			if(httpsState == 1){
				Toast.makeText(this, getString(R.string.yanxin_network_problem), Toast.LENGTH_SHORT).show();
				toLoginActivity();
			}else if(httpsState == 2){
				Toast.makeText(this,
						R.string.yanxin_network_problem,
						Toast.LENGTH_SHORT).show();
				toLoginActivity();
			}else if(httpsState == 0 && object != null){
				if (object.getClass().equals(JSONObject.class)) {
					JSONObject jsonObject = (JSONObject) object;
					try {
						// "IN" picks the buddy that this phonebook JSON belongs to; if the active
						// user has no such buddy, it is skipped and TrackerActivity still opens.
						int buddyIndex = jsonObject.getInt("IN");
						UserConnect qqConnect = UserConnectList.getInstance().activedUser;
						if (qqConnect != null) {
							Buddy buddy = qqConnect.getBuddyWithIndex(buddyIndex);
							if (buddy != null) {
								buddy.decomposeJson(this, jsonObject);
							}
						}
						
						Intent intent = new Intent(this,TrackerActivity.class);
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					toLoginActivity();
				}
			}
			break;
			
		default:
			break;
		}
	}
}

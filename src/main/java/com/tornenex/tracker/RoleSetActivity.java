/*
 * Lets the user pick a family role from a grid of six avatars, then enter a nickname, and submits
 * both to subscribe the active account to the watch named by the incoming intent. The next button
 * swaps the grid panel for the nickname panel. The subscribe button checks the nickname, shows a
 * progress dialog and sends the request. A successful subscribe reply adds the buddy to the active
 * user and starts a fresh login, whose reply forwards the launching intent to BuddyInfoActivity.
 * mBuddyRole carries the chosen role from the grid listener to the request, and watchType decides
 * where back navigation goes.
 */
package com.tornenex.tracker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.GalleryAdapter;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.BuddyRole;
import com.tornenex.tracker.model.RoleResName;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoleSetActivity extends BaseActivity implements View.OnClickListener,
		HttpsComposer.HttpCallback {
	private static final String TAG = "RoleSetActivity";
	/**
	 * The adapter shows these entries by position, so the click listener relies on this order to
	 * map a tapped cell back to its role.
	 */
	private List<RoleResName> roleList;
	private ImageButton mBackBtn;
	private TextView tv_title;
	private Button mSubscribeButton;
	private GridView familyGridView;
	private ImageButton familyNextBtn;
	private EditText et_nickName;
	private GalleryAdapter galleryadapter;
	private LinearLayout ll_family_container,ll_nickname_container;
	private String mNickName;
	/**
	 * Role sent with the subscribe request; initView starts it at FATHER, so a user who never taps
	 * a cell still submits a role.
	 */
	private BuddyRole mBuddyRole;
	private String device_phone;
	private String imei,passward;
	/**
	 * 1 or 2 selects the screen that backToActivity returns to; for the listed packages any other
	 * value launches nothing before finishing.
	 */
	private int watchType;
	private boolean isFromBindingCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_set);
		TorneNexApplication.getInstance().addActivity(this);
		// initRoleList must run before initView, because initView hands roleList to the adapter.
		initRoleList();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the keyboard each time the screen returns to the foreground.
		hideSoftInput();
	}
	
	//绑定关系页面  添加设置 爸爸妈妈图片，以及名字
	private void initRoleList(){
		// Each entry pairs an avatar, a label and a BuddyRole index; position 0 is the father
		// entry and position 5 the last role.
		roleList = new ArrayList<RoleResName>();
		roleList.add(new RoleResName(R.drawable.contact_avatar1, R.string.role_name_father_string, BuddyRole.FATHER.getRoleIndex())); 
		roleList.add(new RoleResName(R.drawable.contact_avatar2, R.string.role_name_mother_string, BuddyRole.MOTHER.getRoleIndex()));
		roleList.add(new RoleResName(R.drawable.contact_avatar3, R.string.role_name_grandfather_string, BuddyRole.GRANDFATHER.getRoleIndex()));
		roleList.add(new RoleResName(R.drawable.contact_avatar4, R.string.role_name_grandmother_string, BuddyRole.GRANDMOTHER.getRoleIndex()));
		roleList.add(new RoleResName(R.drawable.contact_avatar5, R.string.role_name_grandpapa_string, BuddyRole.GRANDPAPA.getRoleIndex()));
		roleList.add(new RoleResName(R.drawable.contact_avatar6, R.string.role_name_grandma_string, BuddyRole.GRANDMA.getRoleIndex()));	
	}
	
	private void initView() {
		mBuddyRole = BuddyRole.FATHER;
		
		mBackBtn = (ImageButton) findViewById(R.id.subscribe_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mSubscribeButton = (Button) findViewById(R.id.subscribe_button);
		
		ll_family_container = (LinearLayout) findViewById(R.id.ll_family_container);
		familyGridView = (GridView) findViewById(R.id.family_gridview);
		// A transparent selector removes the grid's default press highlight, leaving the adapter's
		// selected state as the visible choice.
		familyGridView.setSelector(new ColorDrawable(0));
		familyNextBtn = (ImageButton) findViewById(R.id.family_next_btn);
		familyGridView = (GridView) findViewById(R.id.family_gridview);
		
		ll_nickname_container = (LinearLayout) findViewById(R.id.ll_nickname_container);
		et_nickName = (EditText) findViewById(R.id.et_nickname);
				
		familyNextBtn.setOnClickListener(this);
		mSubscribeButton.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		
		galleryadapter = new GalleryAdapter(this, roleList);
		familyGridView.setAdapter(galleryadapter);
		
		// A missing or empty phone extra falls back to a fixed default, so the subscribe request
		// always gets a non-empty phone value.
		device_phone = getIntent().getStringExtra("device_phone");
		if(device_phone == null || device_phone.equals("")){
			device_phone = "00000000000";
		}
		
		imei = getIntent().getStringExtra("imei");
		passward = getIntent().getStringExtra("password");
		// Defaults to 1 when the extra is absent, which sends back navigation to CaptureActivity
		// for the listed packages.
		watchType = getIntent().getIntExtra("watchType", 1);
		isFromBindingCode = getIntent().getBooleanExtra("isFromBindingCode", false);
		
		familyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	// Example: tapping position 1 gets the mother entry, and getRole turns its index
            	// back into BuddyRole.MOTHER; an index getRole cannot map yields null and falls
            	// back to FATHER.
            	RoleResName role = (RoleResName) galleryadapter.getItem(position);
            	BuddyRole buddyRole = BuddyRole.getRole(role.getRoleIndex());
            	if (buddyRole!=null) {
            		mBuddyRole = buddyRole;
				}else {//如果  出现异常，默认为父亲
					mBuddyRole = BuddyRole.FATHER;
				}
            	// Only the tapped position is marked selected, and the adapter is told to redraw
            	// with the new selection.
            	for (int i = 0; i < roleList.size(); i++) {  
            		if (position == i) {
            			galleryadapter.setIsSeleted(position);
            		}
            		galleryadapter.notifyDataSetChanged();  
            	}
            }
        });
	}

	

	/**
	 * Reuses the intent this activity was started with, so its extras go on to BuddyInfoActivity
	 * along with the nickname; finishing drops this screen from the back stack.
	 */
	private void roleSetSuccess(Intent intent){
		intent.putExtra("isFromSubscribe", true);
		intent.putExtra("nickName", mNickName);
		intent.setClass(RoleSetActivity.this, BuddyInfoActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Moves to the second step: the role grid and next button are hidden and the nickname
		// panel is shown under a new title.
		if (v == familyNextBtn) {
			ll_family_container.setVisibility(View.GONE);
			familyNextBtn.setVisibility(View.GONE);
			ll_nickname_container.setVisibility(View.VISIBLE);
			tv_title.setText(getString(R.string.sub_nickname_string));
			mBackBtn.setTag("nickname");
			hideSoftInput();
		}else if (v == mBackBtn) {
			backToActivity();
		}else if (v == mSubscribeButton) {
			sumbitSubInfo();
		}
	}
	
	// 关闭键盘
	public void closeBoard(Context mcontext) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	String nicknameBase64;
	private void sumbitSubInfo(){
		// Trimmed, so a nickname of only spaces counts as empty.
		mNickName = et_nickName.getText().toString().trim();
		if (mNickName.equals("")) {
			Toast.makeText(this, R.string.enter_nickname_placeholder_string, Toast.LENGTH_SHORT).show();
			return;
		}
		
		nicknameBase64 = TorneNexTool.getBase64(mNickName);
		// The limit applies to the encoded string rather than the typed text, so how many
		// characters are allowed depends on how the nickname encodes.
		if (nicknameBase64.length() > 12) {
			Toast.makeText(this, R.string.error_enter_nickname_length_prompt_string, Toast.LENGTH_SHORT).show();
			return;
		}
		// Without an active user, nothing is sent and no message is shown.
		final UserConnect activeQQConnect = UserConnectList.getInstance().activedUser;
		if (activeQQConnect!=null) {
			// The timeout listener only logs and shows a toast; response dismisses the dialog when
			// the subscribe reply arrives.
			ProgressDialogUtils.getInstance().createProgressDialog(this,getString(R.string.wait_string),getString(R.string.subscribing_prompt_string), 
					10, new ProgressDialogUtils.OnTimeOutListener() {
				@Override
				public void onTimeOut(ProgressDialogUtils mDialogUtils) {
					TrackerLog.println(TrackerLog.getFileLineMethod(),"subscribe timeout!");
					if(getPackageName().equals("com.huaxunlong.yanxin")){
						Toast.makeText(RoleSetActivity.this,
								R.string.yanxin_network_problem,
								Toast.LENGTH_SHORT).show();
					}else{
					Toast.makeText(RoleSetActivity.this,
							R.string.subscribe_timeout_string,
							Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// The watch password is sent as its MD5 hash, while the account password goes as the
			// active user holds it.
			String sumbitpsw=Util.MD5(passward);
				// The reply comes back through response as type 8.
				HttpsComposer.Subscribe(this, this, activeQQConnect.getUserID(),
						activeQQConnect.getPassword(), imei,
						activeQQConnect.getFirstValidBuddyIndex(imei),
						mBuddyRole.getRoleIndex(), sumbitpsw, nicknameBase64, 
						"", device_phone);
		}
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first, then backToActivity launches the previous step and
		// finishes this activity.
		super.onBackPressed();
		backToActivity();
	}
	
	private void backToActivity(){
		// For the listed package names the previous step depends on watchType; every other package
		// restarts at Constants.SUBSCRIBE_FIRST_STEP.
		if(getPackageName().equals("com.tornenex.PublicVersionTracker")
				||getPackageName().equals("com.genius.tracker")
				||getPackageName().equals("com.huaxunlong.yanxin")
				||getPackageName().equals("com.tornenex.defaulttracker")
				||getPackageName().equals("com.hyundai.tracker")
				||getPackageName().equals("com.tornenex.c01tracker")
				||getPackageName().equals("com.yimi.tracker")
				||getPackageName().equals("com.tornenex.frogtracker")
				){
			if(watchType == 1){
				Intent intent = new Intent(RoleSetActivity.this, CaptureActivity.class);
				intent.putExtra("watchType", watchType);
				intent.putExtra("device_phone", device_phone);
				startActivity(intent);
			}else if(watchType == 2){
				Intent intent = new Intent(RoleSetActivity.this, BuddyPhoneActivity.class);
				intent.putExtra("watchType", watchType);
				intent.putExtra("imei",imei);
				// Passes the watch credentials back so BuddyPhoneActivity can resume with the same
				// watch.
				intent.putExtra("password",passward);
				intent.putExtra("isFromBindingCode", isFromBindingCode);
				startActivity(intent);
			}
		}else {
			startActivity(new Intent().setClass(this, Constants.SUBSCRIBE_FIRST_STEP));
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
	}
	
	private void hideSoftInput() {  
        // peekDecorView returns null before the window's decor exists, and the token is null until
        // the view is attached; either case skips hiding.
        View view = getWindow().peekDecorView();  
        if (view != null && view.getWindowToken() != null) {  
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
        }  
    }  

	@Override
	public void response(int httpsType, int httpsState, int errorCode,Object obj) {
		TrackerLog.i(TAG, "httpType="+httpsType+"   errorCode="+errorCode
				+"  httpsState="+httpsState+"  object="+obj);
		// In both cases httpsState 0 is the branch that consumes the JSON payload; 1 carries an
		// errorCode and 2 is reported as a network or timeout problem.
		switch (httpsType) {
		case 1: // login
			
			if(httpsState == 1){
				// On a state-1 login reply only errorCode 1 shows a toast; other codes are silent.
				if(errorCode==1){
					Toast.makeText(this,
							R.string.error_network_prompt_string,
							Toast.LENGTH_SHORT).show();
				}	
				
			}else if(httpsState == 2){
				Toast.makeText(this,
						R.string.error_network_prompt_string,
						Toast.LENGTH_SHORT).show();
			}else if(httpsState == 0){
				// This login is the one started after a successful subscribe below; the refreshed
				// buddy list is stored on the active user before the flow moves on.
				UserConnect mActiveUser=UserConnectList.getInstance().activedUser;
				if(mActiveUser!=null){
					JSONObject jobj = null;
					if(obj.getClass().equals(JSONObject.class)){
						jobj = (JSONObject)obj;
						mActiveUser.AddLoginBuddies(jobj);
					}
					Intent intent=getIntent();
					roleSetSuccess(intent);
				}
			}
			break;
		case 8: // subscribe
			// Dismissed before any branching, so every subscribe outcome clears the dialog,
			// including codes with no toast.
			ProgressDialogUtils.getInstance().dismissProgressDialog();
			if(httpsState==1){
				switch (errorCode) {
				case 238:
					Toast.makeText(this, getString(R.string.had_follow,getString(R.string.device_type)), Toast.LENGTH_SHORT).show();
					break;
				case 247:
					Toast.makeText(this, getString(R.string.invite_member_failed_already,getString(R.string.device_type)), Toast.LENGTH_SHORT).show();
					break;
				// These three codes share one toast, whose text depends on whether the flow came
				// from a binding code.
				case 229:
				case 249:
				case 253:
					String noticeStr = null;
					if(isFromBindingCode){
						noticeStr = getString(R.string.binding_code_fail);
					}else{
						noticeStr = getString(R.string.add_follow_fail);
					}
					Toast.makeText(this, noticeStr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}else if (httpsState == 2) {
				if(getPackageName().equals("com.huaxunlong.yanxin")){
					Toast.makeText(this,
							R.string.yanxin_network_problem,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, R.string.subscribe_timeout_string, Toast.LENGTH_SHORT).show();
				}
			}else if(httpsState == 0){
				UserConnect activeQQConnect = UserConnectList.getInstance().activedUser;
				// A null or non-JSON payload, or no active user, ends the flow here and leaves the
				// user on this screen.
				if(obj!=null &&obj.getClass().equals(JSONObject.class)){
					JSONObject jobj=(JSONObject) obj;
					if(activeQQConnect!=null){
						activeQQConnect.AddSubscribeBuddy(jobj);
						// Logs in again so the account is refreshed; the reply returns through
						// case 1 above, which completes the flow.
						HttpsComposer.Login(this,this,activeQQConnect.getUserID(),
								activeQQConnect.getPassword());
					}
				}
			}
			break;
		default:
			break;
		}
		
	}
	

}

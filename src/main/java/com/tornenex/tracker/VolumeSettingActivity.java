/*
 * Shows and edits a tracked device's alert and volume settings: whether call and message alerts
 * use voice, vibration, both or neither, plus two three-level volumes. On creation it sets up the
 * views and listeners, then asks the server for the current settings under a 30-second progress
 * dialog. The reply for request type 48 loads the JSON into the matching Buddy, and the active
 * buddy's values are then copied into the checkboxes and radio buttons. After each user change the
 * controls are compared with the active buddy's stored values to show or hide the confirm button,
 * which sends every value back as request type 47. In the com.tornenex.d7tracker package only the
 * message section is shown, message checkbox clicks are sent at once, and a successful save
 * fetches the settings again instead of closing the screen.
 */
package com.tornenex.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * volume setting activity
 */
public class VolumeSettingActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,HttpsComposer.HttpCallback{
	private TextView mTitleTv;
	private ImageButton mBackBtn;
	private ImageButton mEnsureBtn;
	private RadioGroup mIncomeRadioGroup;
	private RadioGroup mCallingRadioGroup;
	private RadioButton mIncomeHighVolumeBtn;
	private RadioButton mIncomeMediumVolumeBtn;
	private RadioButton mIncomeLowVolumeBtn;
	private RadioButton mCallingHighVolumeBtn;
	private RadioButton mCallingMediumVolumeBtn;
	private RadioButton mCallingLowVolumeBtn;
	private CheckBox mWatchCallVoiceCb;
	private CheckBox mWatchCallVibrationCb;
	private CheckBox mWatchMsgVoiceCb;
	private CheckBox mWatchMsgVibrationCb; 
	
	private RelativeLayout mIncomeVibrateRl;
	private RelativeLayout mMsgVibrateRl;
	
	private TextView mIncallTv;
	private TextView mIncomeMsgTv;
	private TextView mVolumeTv;
	
	private LinearLayout mIncallLl;
	private LinearLayout mIncomeMsgLl;
	private LinearLayout mVolumeSettingLl;
	
	/**
	 * Mode codes that onClick and onCheckedChanged store in Current_Setting_Mode to record which
	 * control the user changed last. Codes 1 to 4 are the four alert checkboxes; 5 and 6 are the
	 * two volume groups.
	 */
	private int INCOME_CALL_VOICE_MODE=1;
	private int INCOME_CALL_VIBRATION_MODE=2;
	private int INCOME_MSG_VOICE_MODE=3;
	private int INCOME_MSG_VIBRATION_MODE=4;
	private int MEDIA_VOLUME_MODE=5;
	private int SPEAKING_VOLUME_MODE=6;
	private int Current_Setting_Mode;
	/**
	 * Levels picked in the two radio groups, held as 2, 4 or 6 (low, medium, high). They stay 0
	 * until a group reports a change.
	 */
	private int Current_Media_Volume;
	private int Current_Calling_Volume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume_setting);
		// The activity is registered with the application object here and removed in onDestroy, so
		// the two calls must stay paired.
		TorneNexApplication.getInstance().addActivity(this);
		InitView();
	}
	
	private void InitView(){
		mTitleTv=(TextView)findViewById(R.id.volume_setting_tv_title);
		// When no nickname is available, the layout's default title stays.
		if(TorneNexTool.getNicName()!=null)
		  mTitleTv.setText(TorneNexTool.getNicName());
		mIncallLl=(LinearLayout)findViewById(R.id.incall_ll);
		mIncomeMsgLl=(LinearLayout)findViewById(R.id.income_msg_ll);
		mVolumeSettingLl=(LinearLayout)findViewById(R.id.volume_ll);
		mBackBtn=(ImageButton)findViewById(R.id.volume_setting_btn_back);
		mEnsureBtn=(ImageButton)findViewById(R.id.ensure_btn);
		mWatchCallVoiceCb=(CheckBox)findViewById(R.id.watch_call_voice_cb);
		mWatchCallVibrationCb=(CheckBox)findViewById(R.id.watch_call_vibration_cb);
		mWatchMsgVoiceCb=(CheckBox)findViewById(R.id.watch_message_voice_cb);
		mWatchMsgVibrationCb=(CheckBox)findViewById(R.id.watch_message_vibration_cb);
		
		mIncomeRadioGroup=(RadioGroup)findViewById(R.id.incoming_call_radio_group);
		mCallingRadioGroup=(RadioGroup)findViewById(R.id.calling_volume_radio_group);
		
		mIncomeHighVolumeBtn=(RadioButton)findViewById(R.id.income_high_volume_btn);
		mIncomeMediumVolumeBtn=(RadioButton)findViewById(R.id.income_medium_volume_btn);
		mIncomeLowVolumeBtn=(RadioButton)findViewById(R.id.income_low_volume_btn);
		
		mCallingHighVolumeBtn=(RadioButton)findViewById(R.id.calling_high_volume_btn);
		mCallingMediumVolumeBtn=(RadioButton)findViewById(R.id.calling_medium_volume_btn);
		mCallingLowVolumeBtn=(RadioButton)findViewById(R.id.calling_low_volume_btn);
		
		mIncomeVibrateRl=(RelativeLayout)findViewById(R.id.income_vibrate_rl);
		mMsgVibrateRl=(RelativeLayout)findViewById(R.id.message_vibrate_rl);
		
		mIncallTv=(TextView)findViewById(R.id.incall_tv);
		mIncomeMsgTv=(TextView)findViewById(R.id.income_msg_tv);
		mVolumeTv=(TextView)findViewById(R.id.volume_tv);
		
		// Each section heading is a format string filled in with the device type name.
		mIncallTv.setText(getString(R.string.watch_calls,getString(R.string.device_type)));
		mIncomeMsgTv.setText(getString(R.string.watch_message,getString(R.string.device_type)));
		mVolumeTv.setText(getString(R.string.watch_volume,getString(R.string.device_type)));
		
		mBackBtn.setOnClickListener(this);
		mEnsureBtn.setOnClickListener(this);
		// The checkboxes use click listeners rather than checked-change listeners. The setChecked
		// calls in getVolumeSettingSuccCallback therefore trigger neither a save check nor, in the
		// d7tracker package, an immediate upload.
		mWatchCallVoiceCb.setOnClickListener(this);
		mWatchCallVibrationCb.setOnClickListener(this);
		mWatchMsgVoiceCb.setOnClickListener(this);
		mWatchMsgVibrationCb.setOnClickListener(this);
		
		// Unlike the checkboxes, the radio groups also report changes made by setChecked in code.
		// onCheckedChanged therefore also runs while server values are being loaded.
		mIncomeRadioGroup.setOnCheckedChangeListener(this);
		mCallingRadioGroup.setOnCheckedChangeListener(this);
		
		// This package hides the call alert and volume sections and relabels the remaining message
		// section as notification settings.
		if(this.getPackageName().equals("com.tornenex.d7tracker")){
		    mIncallLl.setVisibility(View.GONE);
		    mVolumeSettingLl.setVisibility(View.GONE);
		    mIncomeMsgTv.setText(R.string.watch_notify_setting);
		}
		
		Buddy active=TorneNexTool.getActiveBuddy();
		// Vibration rows are hidden for devices that do not support vibration. Their checkboxes
		// still add bit 1 to the alert values sent on save.
		if((active!=null)&&(!active.isSupportVibartion())){
			mIncomeVibrateRl.setVisibility(View.GONE);
			mMsgVibrateRl.setVisibility(View.GONE);
		}
		// The fetch is started last, once every view and listener exists, because the reply
		// handler writes into these views.
		GetVolumeSetting();
	}
	
	private void GetVolumeSetting(){
		// 30 is the dialog's timeout; when it expires only a toast is shown. A later reply is
		// still handled by response.
		ProgressDialogUtils.getInstance().createProgressDialog(this, TorneNexTool.getStringFromR(this, R.string.wait_string), getString(R.string.getting_deviceinfo_timeout), 30, new ProgressDialogUtils.OnTimeOutListener() {
			
			@Override
			public void onTimeOut(ProgressDialogUtils tool) {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "set disable power off timeout!");
				Toast.makeText(tool.getmCurContext(), getString(R.string.get_deviceinfo_timeout), Toast.LENGTH_SHORT).show();
			}
		});
		// The result arrives asynchronously in response with httpType 48.
		HttpsComposer.GetVolumeSetting(this, VolumeSettingActivity.this);
	}
	
	/**
	 * Uploads every setting from the current state of the controls, not only the one just changed.
	 * The watch-off value is passed through unchanged from the active buddy. Nothing is sent
	 * without an active buddy, and the reply comes back to response as httpType 47.
	 */
	private void setVolumeMode(){
		Buddy active=TorneNexTool.getActiveBuddy();
		if(active!=null){
			ProgressDialogUtils.getInstance().createProgressDialog(VolumeSettingActivity.this, TorneNexTool.getStringFromR(VolumeSettingActivity.this, R.string.wait_string), getString(R.string.setting_volume_mode), 30, new ProgressDialogUtils.OnTimeOutListener() {
				
				@Override
				public void onTimeOut(ProgressDialogUtils tool) {
					TrackerLog.println(TrackerLog.getFileLineMethod(), "set disable power off timeout!");
					Toast.makeText(tool.getmCurContext(), getString(R.string.set_volume_mode_timeout), Toast.LENGTH_SHORT).show();
				}
			});
			int mWatchOff=active.getWatchOff();
			int mediaVolume=active.getMediaVolume();
			int callingVolume=active.getCallingVolume();
			int calter=active.getCalter();
			int malter=active.getMalter();
			
			HttpsComposer.SetVolumeAndWatchOff(this,VolumeSettingActivity.this, mWatchOff,getCurrentMediaVolume(),getCurrentCallingVolume(),getCurrentCalter(),getCurrentMalter());
		}
	}
	
	/**
	 * 得到当前的tell 和mage的值
	 */
	private int getCurrentValue(int value,int mode){
		int getageIn=0;
		int getellIn=0;
		if((value%2)==1)
			getageIn=1;
		if(((value/2)>=1))
			getellIn=1;
		if((mode==INCOME_CALL_VOICE_MODE)||(mode==INCOME_MSG_VOICE_MODE)){
			getellIn=1-getellIn;
		}else if((mode==INCOME_CALL_VIBRATION_MODE)||(mode==INCOME_MSG_VIBRATION_MODE)){
			getageIn=1-getageIn;
		}
		return getageIn*1+getellIn*2;
	}

	@Override
	public void onClick(View v) {
		if(v==mWatchCallVoiceCb){
			checkSaveButtonVisable();
			Current_Setting_Mode=INCOME_CALL_VOICE_MODE;
		}else if(v==mWatchCallVibrationCb){
			checkSaveButtonVisable();
			Current_Setting_Mode=INCOME_CALL_VIBRATION_MODE;
		}else if(v==mWatchMsgVoiceCb){
			Current_Setting_Mode=INCOME_MSG_VOICE_MODE;
			if(this.getPackageName().equals("com.tornenex.d7tracker")){
			  setVolumeMode();
			}else{
			  checkSaveButtonVisable();
			}
		}else if(v==mWatchMsgVibrationCb){
			Current_Setting_Mode=INCOME_MSG_VIBRATION_MODE;
			if(this.getPackageName().equals("com.tornenex.d7tracker")){
              setVolumeMode();
            }else{
              checkSaveButtonVisable();
            }
		}else if(v==mBackBtn){
			finish();
		}else if(v==mEnsureBtn){
			setVolumeMode();
		}
	}
	
	/**
	 * Copies the active buddy's values, already refreshed from the server JSON, into the controls.
	 */
	private void getVolumeSettingSuccCallback(){
		Buddy active=TorneNexTool.getActiveBuddy();
		if(active!=null){
			int mediaVolume=active.getMediaVolume();
			// Volumes are stored on a 1 to 6 scale and shown as three levels: 1-2 low, 3-4 medium,
			// 5-6 high. Any other value leaves the group's selection as it was. For example, a
			// stored media volume of 3 selects medium.
			if((mediaVolume>=1)&&(mediaVolume<=2)){
				mIncomeLowVolumeBtn.setChecked(true);
			}else if((mediaVolume>=3)&&(mediaVolume<=4)){
				mIncomeMediumVolumeBtn.setChecked(true);
			}else if((mediaVolume>=5)&&(mediaVolume<=6)){
				mIncomeHighVolumeBtn.setChecked(true);
			}
			
			int callingVolume=active.getCallingVolume();
			if((callingVolume>=1)&&(callingVolume<=2)){
				mCallingLowVolumeBtn.setChecked(true);
			}else if((callingVolume>=3)&&(callingVolume<=4)){
				mCallingMediumVolumeBtn.setChecked(true);
			}else if((callingVolume>=5)&&(callingVolume<=6)){
				mCallingHighVolumeBtn.setChecked(true);
			}
			
			
		    // calter packs the call alert into two bits, 2 for voice and 1 for vibration, so 3
		    // means both and 0 means neither. Values outside 0 to 3 leave both boxes unchanged.
		    int calter=active.getCalter();
		    if(calter==3){
		    	mWatchCallVoiceCb.setChecked(true);
		    	mWatchCallVibrationCb.setChecked(true);
		    }else if(calter==2){
		    	mWatchCallVoiceCb.setChecked(true);
		    	mWatchCallVibrationCb.setChecked(false);
		    }else if(calter==1){
		    	mWatchCallVoiceCb.setChecked(false);
		    	mWatchCallVibrationCb.setChecked(true);
		    }else if(calter==0){
		    	mWatchCallVoiceCb.setChecked(false);
		    	mWatchCallVibrationCb.setChecked(false);
		    }
		    
		    // Message alerts use the same two-bit encoding.
		    int malter=active.getMalter();
		    if(malter==3){
		    	mWatchMsgVoiceCb.setChecked(true);
		    	mWatchMsgVibrationCb.setChecked(true);
		    }else if(malter==2){
		    	mWatchMsgVoiceCb.setChecked(true);
		    	mWatchMsgVibrationCb.setChecked(false);
		    }else if(malter==1){
		    	mWatchMsgVoiceCb.setChecked(false);
		    	mWatchMsgVibrationCb.setChecked(true);
		    }else if(malter==0){
		    	mWatchMsgVoiceCb.setChecked(false);
		    	mWatchMsgVibrationCb.setChecked(false);
		    }
		    
		    // This runs once every control is set, because the checks made by onCheckedChanged
		    // during the radio updates saw checkboxes not yet loaded. A stored odd volume such as
		    // 3 reads back from the controls as 4, so it leaves the confirm button visible.
		    checkSaveButtonVisable();
		    TrackerLog.println(TrackerLog.getFileLineMethod(), "mWatchCallVoiceCb"+mWatchCallVoiceCb.isChecked());
		}
	}
	
	/**
	 * 判断保存按钮是否显示
	 */
	private void checkSaveButtonVisable(){
		// Shows the confirm button when any of the four values read from the controls differs from
		// the active buddy's stored value, and hides it when all four match. With no active buddy
		// the visibility is left as it is.
		Buddy active=TorneNexTool.getActiveBuddy();
		if(active!=null){
			if((active.getMediaVolume()==getCurrentMediaVolume())&&
					(active.getCallingVolume()==getCurrentCallingVolume())&&
					(active.getCalter()==getCurrentCalter())&&
					(active.getMalter()==getCurrentMalter())){
				mEnsureBtn.setVisibility(View.GONE);
			}else
				mEnsureBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Maps the selected level to 2, 4 or 6. If no button is checked, the else branch returns 6, so
	 * an empty group counts as high.
	 */
	private int getCurrentMediaVolume(){
		int currentVolume=0;
		if(mIncomeLowVolumeBtn.isChecked())
			currentVolume=2;
		else if(mIncomeMediumVolumeBtn.isChecked())
			currentVolume=4;
		else
			currentVolume=6;
		return currentVolume;
	}
	
	/**
	 * Uses the same mapping for the calling-volume group, including the default of 6.
	 */
	private int getCurrentCallingVolume(){
		int currentVolume=0;
		if(mCallingLowVolumeBtn.isChecked())
			currentVolume=2;
		else if(mCallingMediumVolumeBtn.isChecked())
			currentVolume=4;
		else 
			currentVolume=6;
		return currentVolume;
	}
	
	/**
	 * Rebuilds the two-bit call alert from the boxes: voice adds 2 and vibration adds 1. For
	 * example, voice alone gives 2 and both give 3.
	 */
	private int getCurrentCalter(){
		int calter=0;
		if(mWatchCallVoiceCb.isChecked()){
			calter+=2;
		}
		if(mWatchCallVibrationCb.isChecked()){
			calter+=1;
		}
		return calter;
	}
	
	/**
	 * Uses the same encoding for message alerts.
	 */
	private int getCurrentMalter(){
		int malter=0;
		if(mWatchMsgVoiceCb.isChecked()){
			malter+=2;
		}
		if(mWatchMsgVibrationCb.isChecked()){
			malter+=1;
		}
		return malter;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The save check runs before the mode and level fields are updated. It reads the radio
		// buttons directly, so its result does not depend on those fields.
		checkSaveButtonVisable();
		if(group==mIncomeRadioGroup){
			Current_Setting_Mode=MEDIA_VOLUME_MODE;
			// Any other id keeps the previously stored level.
			switch (checkedId) {
			case R.id.income_high_volume_btn:
				Current_Media_Volume=6;
				break;
			case R.id.income_medium_volume_btn:
				Current_Media_Volume=4;
				break;
			case R.id.income_low_volume_btn:
				Current_Media_Volume=2;
				break;
			default:
				break;
			}
		}else if(group==mCallingRadioGroup){
			Current_Setting_Mode=SPEAKING_VOLUME_MODE;
			switch (checkedId) {
			case R.id.calling_high_volume_btn:
				Current_Calling_Volume=6;
				break;
			case R.id.calling_medium_volume_btn:
				Current_Calling_Volume=4;
				break;
			case R.id.calling_low_volume_btn:
				Current_Calling_Volume=2;
				break;
			default:
				break;
			}
		}
	}
	
	
	
	private void setVolumeModeSuccCallback(){
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		UserConnect useractive=UserConnectList.getInstance().activedUser;
		if(useractive!=null){
			Buddy active=useractive.getActiveBuddy();
			if(active!=null){
				int currentCalter=active.getCalter();
				int currentMalter=active.getMalter();
				if(Current_Setting_Mode==INCOME_CALL_VOICE_MODE){
					if(!mWatchCallVoiceCb.isChecked()){
						mWatchCallVoiceCb.setChecked(false);
					}else{
						mWatchCallVoiceCb.setChecked(true);
					}
					active.setCalter(getCurrentValue(currentCalter, Current_Setting_Mode));
				}else if(Current_Setting_Mode==INCOME_CALL_VIBRATION_MODE){
					if(!mWatchCallVibrationCb.isChecked()){
						mWatchCallVibrationCb.setChecked(false);
					}else{
						mWatchCallVibrationCb.setChecked(true);
					}
					active.setCalter(getCurrentValue(currentCalter, Current_Setting_Mode));
				}else if(Current_Setting_Mode==INCOME_MSG_VOICE_MODE){
					if(!mWatchMsgVoiceCb.isChecked()){
						mWatchMsgVoiceCb.setChecked(false);
					}else{
						mWatchMsgVoiceCb.setChecked(true);
					}
					active.setMalter(getCurrentValue(currentMalter, Current_Setting_Mode));
				}else if(Current_Setting_Mode==INCOME_MSG_VIBRATION_MODE){
					if(!mWatchMsgVibrationCb.isChecked()){
						mWatchMsgVibrationCb.setChecked(false);
					}else{
						mWatchMsgVibrationCb.setChecked(true);
					}
					active.setMalter(getCurrentValue(currentMalter, Current_Setting_Mode));
				}else if(Current_Setting_Mode==MEDIA_VOLUME_MODE){
					if((Current_Media_Volume>=1)&&(Current_Media_Volume<=2))
						mIncomeLowVolumeBtn.setChecked(true);
					else if((Current_Media_Volume>=3)&&(Current_Media_Volume<=4))
						mIncomeMediumVolumeBtn.setChecked(true);
					else if((Current_Media_Volume>=5)&&(Current_Media_Volume<=6))
						mIncomeHighVolumeBtn.setChecked(true);
					active.setMediaVolume(Current_Media_Volume);
				}else if(Current_Setting_Mode==SPEAKING_VOLUME_MODE){
					if((Current_Calling_Volume>=1)&&(Current_Calling_Volume<=2))
						mCallingLowVolumeBtn.setChecked(true);
					else if((Current_Calling_Volume>=3)&&(Current_Calling_Volume<=4))
						mCallingMediumVolumeBtn.setChecked(true);
					else if((Current_Calling_Volume>=5)&&(Current_Calling_Volume<=6))
						mCallingHighVolumeBtn.setChecked(true);
					active.setCallingVolume(Current_Calling_Volume);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate before the base teardown runs.
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void response(int httpType, int errorType, int errorCode,
			Object data) {
		// The progress dialog is dismissed for every reply, whatever its type or outcome.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i(TrackerLog.getFileLineMethod(), 
						"httpType="+httpType+
						"   ,errorCode="+errorCode+
						"  ,httpsState="+errorType+
						"  ,object="+data);
		// 48: get volume settings, 47: set volume settings; state 0 success, 1 failure, 2 timeout
		switch (httpType) {
			case 48:
				if (errorType == 0) {
					// Only a reply whose class is exactly JSONObject is parsed; anything else is
					// ignored without feedback.
					if (data.getClass().equals(JSONObject.class)) {
						JSONObject jsonResponse = (JSONObject) data;
						try {
							// IN is the index of the buddy the settings belong to, looked up in
							// the active connection. The controls are then refreshed from
							// TorneNexTool's active buddy.
							int INValue = jsonResponse.getInt("IN");
							UserConnect connect = TorneNexTool.fetchActiveQQ();
							if (connect != null) {
								Buddy buddy = connect.getBuddyWithIndex(INValue);
								if (buddy != null) {
									buddy.decomposeVolumeSettingJson(this,
											jsonResponse);
									getVolumeSettingSuccCallback();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (errorType == 1) {
					Toast.makeText(VolumeSettingActivity.this, R.string.get_deviceinfo_failed, Toast.LENGTH_SHORT).show();
				} else if (errorType == 2) {
					Toast.makeText(VolumeSettingActivity.this, R.string.get_deviceinfo_timeout, Toast.LENGTH_SHORT).show();
				}
				break;
			case 47: 
		                Buddy active=TorneNexTool.getActiveBuddy();
		                // With no active buddy, the save reply is dropped without feedback.
		                if(active!=null){
		            		if (errorType == 2) {
		            			Toast.makeText(this,getString(R.string.set_volume_mode_timeout), Toast.LENGTH_SHORT).show();
		            		}else if(errorType == 0){
		            			if (data instanceof JSONObject) {
								  JSONObject json=(JSONObject)data;
								try {
									// spro is the result code of the save; only 0 counts as
									// success.
									int returnCode=json.getInt("spro");
									if(returnCode==0){
										// Here the screen stays open, because message changes are
										// saved as soon as they are clicked. Fetching again
										// refreshes the buddy values that the confirm-button check
										// compares against.
										if(this.getPackageName().equals("com.tornenex.d7tracker")){
									         HttpsComposer.GetVolumeSetting(this, VolumeSettingActivity.this);
										}else{
										 // In other packages a successful save closes the screen.
										 finish();
									  }
								  }else{
									  Toast.makeText(this,getString(R.string.set_volume_mode_fail),
												  Toast.LENGTH_SHORT).show();
								  }
								} catch (JSONException e) {
									e.printStackTrace();
								}
		            			  
		            			}
		            		}else if(errorType == 1){
		            		    Toast.makeText(this,getString(R.string.set_volume_mode_fail),
			            			  Toast.LENGTH_SHORT).show();
		            		}
		                }
				break;
				default:
				break;
		}
	}
}

/*
 * Shows and edits a tracked device's scheduled power-on and power-off times. onCreate reads the
 * active buddy's stored "on off" string into the labels, then sets the panels from the switch
 * state; the picker overlay starts visible and is hidden shortly after the first resume. Tapping a
 * time row opens the picker, and finishSelect writes the picked time into whichever label
 * currentTextView points at, showing Save only when the pair differs from the stored value. Save,
 * or OK in the cancel dialog, calls submitSwitchMachine, which records flag and sends the request;
 * response then updates the buddy and the panels for that flag.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.tornenex.tracker.widget.NoticeDialog;
import com.tornenex.tracker.widget.pickerview.TimePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeOnOffActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnFinishSelectListener, HttpsComposer.HttpCallback {

	private static final String TAG = "TimeOnOffActivity";
	private ImageButton btn_back;
	private RelativeLayout rl_cover;
	private TextView tv_on_time, tv_off_time, tv_top_turnon, tv_top_turnoff,
			tv_hide, tv_time_title,tv_none_setting;
	private TimePicker timePicker;
	private LinearLayout ll_set_time, ll_gray_bg, ll_off_container, ll_on_container, ll_result,ll_set_container;
	/**
	 * Label the picker writes into, set by the on and off row clicks; it stays null until one of
	 * them is tapped, so finishSelect does nothing before that.
	 */
	private TextView currentTextView;
	private ImageButton ib_switch;// 时间开启开关
	/**
	 * Initial switch state taken from the "isOpen" intent extra, false when the extra is absent;
	 * only initView reads it.
	 */
	private boolean isOpen = false;
	private ImageButton btn_save;
	private RelativeLayout rl_time_on;
	private LinearLayout ll_time_on_label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_on_off);
		TorneNexApplication.getInstance().addActivity(this);
		// count marks whether onResume's one-time hide of the picker overlay has run.
		count=0;
		Intent intent = getIntent();
		if (intent != null) {
			isOpen = intent.getBooleanExtra("isOpen", false);
		}
		initView();
		// getPowerOffTime must follow initView because it writes into the labels found there. If
		// TorneNexTool.getActiveBuddy returns a buddy, updateView(false) then hides
		// tv_none_setting in both of its branches, overriding what getPowerOffTime set.
		getPowerOffTime();
		updateView(false);
	}

	private void initView() {
		btn_save = (ImageButton) findViewById(R.id.time_on_off_save_btn);
		tv_hide = (TextView) findViewById(R.id.tv_hide);
		tv_on_time = (TextView) findViewById(R.id.tv_on_time);
		tv_off_time = (TextView) findViewById(R.id.tv_off_time);
		ll_on_container = (LinearLayout) findViewById(R.id.ll_on_container);
		ll_off_container = (LinearLayout) findViewById(R.id.ll_off_container);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		tv_top_turnon = (TextView) findViewById(R.id.top_turnon_time_tv);
		tv_top_turnoff = (TextView) findViewById(R.id.top_turnoff_time_tv);
		tv_time_title = (TextView) findViewById(R.id.tv_time_title);
		tv_none_setting=(TextView) findViewById(R.id.tv_none_setting);
		ll_gray_bg = (LinearLayout) findViewById(R.id.ll_gray_bg);
		ll_set_time = (LinearLayout) findViewById(R.id.ll_set_time);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_set_container=(LinearLayout) findViewById(R.id.ll_set_container);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		ib_switch = (ImageButton) findViewById(R.id.ib_switch);
		rl_time_on=(RelativeLayout) findViewById(R.id.rl_timeon);
		ll_time_on_label=(LinearLayout) findViewById(R.id.ll_timeon_label);
		// Under this package name the power-on row and its label are hidden; only the off time is
		// read and edited, and Save sends "00:00" as the on part.
		if(getPackageName().equals("com.tornenex.frogtracker")){
			rl_time_on.setVisibility(View.GONE);
			ll_time_on_label.setVisibility(View.GONE);
		}
		// The switch's selected state is the on/off flag that updateView reads and toggles from
		// here on.
		ib_switch.setSelected(isOpen);
		timePicker.setOnFinishSelectListener(this);
		ll_off_container.setOnClickListener(this);
		ll_on_container.setOnClickListener(this);
		ll_gray_bg.setOnClickListener(this);
		tv_hide.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		ib_switch.setOnClickListener(this);
		ll_gray_bg.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		
		// The overlay is made visible at creation; onResume hides it after 30 ms on the first
		// resume.
		ll_gray_bg.setVisibility(View.VISIBLE);
		ll_set_time.setVisibility(View.VISIBLE);
		rl_cover.setVisibility(View.VISIBLE);

	}

	/**
	 * 获取开关机时间
	 */
	private void getPowerOffTime() {
		UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		if (qqConnect != null) {
			Buddy buddy = qqConnect.getActiveBuddy();
			if (buddy != null) {
				// Stored format is "on off", e.g. "07:30 22:00", with "ff:ff" marking an unset
				// time.
				String PowerOnOffTime = buddy.getTimingPowerOff();
				TrackerLog.println(TrackerLog.getFileLineMethod(), "PowerOnOffTime:"+ PowerOnOffTime);
				if (PowerOnOffTime.equals("")) {
					// An empty value becomes "ff:ff ff:ff" so the split below still yields two
					// parts.
					PowerOnOffTime = "ff:ff ff:ff";
				}
				String[] spiltTime = PowerOnOffTime.split(" ");
				// Under this package only index 1, the off time, is examined.
				if(getPackageName().equals("com.tornenex.frogtracker")){
					if (spiltTime[1].equals("ff:ff")) {
						tv_none_setting.setVisibility(View.VISIBLE);
					} else {
						tv_off_time.setText(spiltTime[1]);
						tv_top_turnoff.setText(spiltTime[1]);
					}				}
				else{
				
					// Both times are shown only when the on part is set; the off part is not
					// checked on its own, so "07:30 ff:ff" would display "ff:ff" as the off time.
					if (spiltTime[0].equals("ff:ff")) {
						tv_none_setting.setVisibility(View.VISIBLE);
					} else {
						tv_on_time.setText(spiltTime[0]);
						tv_top_turnon.setText(spiltTime[0]);
						tv_off_time.setText(spiltTime[1]);
						tv_top_turnoff.setText(spiltTime[1]);
					}
				}
			}
		}

	}
	int count=0;
	@Override
	protected void onResume() {
		// 首次显示后延时隐藏时间选择框
		super.onResume();
		// count is 0 only on the first resume, so later resumes leave the overlay as the user left
		// it.
		if(count==0){
			 // The Handler is created on the main thread, so the runnable hides the gray
			 // background, picker and cover on the UI thread 30 ms later.
			 new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ll_gray_bg.setVisibility(View.GONE);
					ll_set_time.setVisibility(View.GONE);
					rl_cover.setVisibility(View.GONE);
				}
			}, 30);
			 count++;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
	}
	
	
	/**
	 * isOnclick true means the user tapped the switch and a toggle is requested; false only
	 * renders the panels for the current switch state.
	 */
	private void updateView(boolean isOnclick) {

		Buddy buddy = TorneNexTool.getActiveBuddy();
		if (buddy != null) {
			if (isOnclick) {
				if (!ib_switch.isSelected()) {// 打开时间开关
					ib_switch.setSelected(true);
					ib_switch.setImageResource(R.drawable.switch_on);
					
					tv_none_setting.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.GONE);
					ll_set_container.setVisibility(View.VISIBLE);
					// Turning on fills both labels with the picker's current time, e.g. "08:00"
					// gives "08:00 08:00"; Save stays hidden only if the stored string already
					// equals that pair.
					tv_on_time.setText(timePicker.getTimeToString());
					tv_off_time.setText(timePicker.getTimeToString());
					if(buddy.getTimingPowerOff().equals(tv_on_time.getText().toString()+ " "+ tv_off_time.getText().toString())){
						btn_save.setVisibility(View.GONE);
					}
					else{
						btn_save.setVisibility(View.VISIBLE);
					}
				} else {// 关闭时间开关
					// Turning off while a schedule is stored needs server confirmation through the
					// dialog; the switch stays selected until setTimingPowerOffSuccCallback runs
					// with flag 0. With nothing stored the UI is reset locally and nothing is
					// sent.
					if (!buddy.getTimingPowerOff().equals("ff:ff ff:ff")) {
						showDialog();
					}else{
						ib_switch.setSelected(false);
						ib_switch.setImageResource(R.drawable.switch_off);
						ll_result.setVisibility(View.GONE);
						// 没有设置隐藏
						tv_none_setting.setVisibility(View.GONE);
						ll_set_container.setVisibility(View.GONE);
						btn_save.setVisibility(View.GONE);
					}
				}

			} else {
				// Render-only path: when selected, the result row and the set container are shown
				// and Save is hidden, since nothing has been edited yet.
				if (ib_switch.isSelected()) {
					ib_switch.setImageResource(R.drawable.switch_on);
					ll_result.setVisibility(View.VISIBLE);
					// 没有设置隐藏
					tv_none_setting.setVisibility(View.GONE);
					ll_set_container.setVisibility(View.VISIBLE);
					btn_save.setVisibility(View.GONE);
				} else {
					ib_switch.setImageResource(R.drawable.switch_off);
					ll_result.setVisibility(View.GONE);
					tv_none_setting.setVisibility(View.GONE);
					ll_set_container.setVisibility(View.GONE);
					btn_save.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * The left (OK) button submits "ff:ff ff:ff" with flag 0 to clear the schedule; the right
	 * button only dismisses.
	 */
	private void showDialog() {
		// 确认取消定时开关机
		String text=getString(R.string.ensure_cancel_timing,getString(R.string.time_on_off));
		final NoticeDialog dialog = NoticeDialog.getInstance(this);
		dialog.setTitleText(TorneNexTool.getStringFromR(this, R.string.notification_string))
				.setText1(text)
				.setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string))
				.setButtonLeftClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitSwitchMachine("ff:ff ff:ff",0);
						dialog.dismiss();
					}
				}).setButtonRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is three quarters of the screen width, e.g. 1080 px gives 810 px, with height
		// wrapping its content.
		lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_gray_bg:
		case R.id.tv_hide:
			// isShown is true only when the view and all its ancestors are visible; the exit
			// animations start before the views are set to GONE so they still play.
			if (ll_gray_bg.isShown()) {
				Animation alphaoutAnimation =  AnimationUtils.loadAnimation(this,
						 R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out);
				ll_set_time.startAnimation(topoutAnimation);
				rl_cover.startAnimation(alphaoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);
			}
			break;
		case R.id.ib_switch:
			// 切换定时开关机
			updateView(true);
			break;
		case R.id.time_on_off_save_btn:
			//保存开机关机
			String submitTime = tv_on_time.getText().toString() + " "
					+ tv_off_time.getText().toString();
			// Under this package the on part is fixed at "00:00", giving e.g. "00:00 22:00".
			if(getPackageName().equals("com.tornenex.frogtracker")){
				submitTime = "00:00" + " "
						+ tv_off_time.getText().toString();
			}
			// flag 1 marks a set-and-save request, as opposed to 0 for clearing.
			submitSwitchMachine(submitTime,1);
			break;
		case R.id.ll_on_container:// 开机时间
			// 显示开机时间弹框
			currentTextView = tv_on_time;
			if (ll_gray_bg.isShown()) {
				Animation alphaoutAnimation =  AnimationUtils.loadAnimation(this,
						 R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out);
				ll_set_time.startAnimation(topoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				rl_cover.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);
			} else {
				rl_cover.setVisibility(View.VISIBLE);
				Animation alphainAnimation =  AnimationUtils.loadAnimation(this,
						 R.anim.alpha_in);
				Animation topinAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_in);
				ll_set_time.startAnimation(topinAnimation);
				ll_gray_bg.startAnimation(alphainAnimation);
				ll_gray_bg.setVisibility(View.VISIBLE);
				ll_set_time.setVisibility(View.VISIBLE);
				// The picker is preset from the label's current text so the user edits from the
				// shown value.
				timePicker.setTime(currentTextView.getText().toString());
				tv_time_title.setText(R.string.colck_on_time);
			}
			break;
		case R.id.ll_off_container:// 关机时间
			// 显示关机时间弹框
			currentTextView = tv_off_time;
			if (ll_gray_bg.isShown()) {
				Animation alphaoutAnimation =  AnimationUtils.loadAnimation(this,
						 R.anim.alpha_out);
				Animation topoutAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out);
				ll_set_time.startAnimation(topoutAnimation);
				ll_gray_bg.startAnimation(alphaoutAnimation);
				ll_gray_bg.setVisibility(View.GONE);
				ll_set_time.setVisibility(View.GONE);
				rl_cover.setVisibility(View.GONE);
			} else {
				rl_cover.setVisibility(View.VISIBLE);
				Animation alphainAnimation =  AnimationUtils.loadAnimation(this,
						 R.anim.alpha_in);
				Animation topinAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_in);
				ll_set_time.startAnimation(topinAnimation);
				ll_gray_bg.startAnimation(alphainAnimation);

				ll_gray_bg.setVisibility(View.VISIBLE);
				ll_set_time.setVisibility(View.VISIBLE);
				timePicker.setTime(currentTextView.getText().toString());
				tv_time_title.setText(R.string.colck_off_time);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Kept in a field because the result arrives later through response, which needs to know
	 * whether it was a clear or a save; a second submit before the response overwrites it.
	 */
	private int flag=-1;//0 关闭  1 开启并保存
    public void submitSwitchMachine(String sumbitTime,final int flag){
    	this.flag=flag;
        UserConnect activeQQ=TorneNexTool.fetchActiveQQ();
        if(activeQQ!=null){
            Buddy activeBuddy=activeQQ.getActiveBuddy();
            if(activeBuddy!=null){
                TrackerLog.println(TrackerLog.getFileLineMethod(), "sumbitTime:"+sumbitTime);
                //正在设置定时关机
                ProgressDialogUtils.getInstance().createProgressDialog(this,getString(R.string.wait_string), flag==0?getString(R.string.closing_timing_poweroff,getString(R.string.time_on_off)):getString(R.string.setting_timing_poweroff,getString(R.string.time_on_off)), 60, new ProgressDialogUtils.OnTimeOutListener() {

					@Override
					public void onTimeOut(ProgressDialogUtils progressDialog) {
						 //设置定时关机超时，请稍候重试
						Toast.makeText(progressDialog.getmCurContext(), flag==0?getString(R.string.close_timing_poweroff_timeout,getString(R.string.time_on_off)):getString(R.string.set_timing_poweroff_timeout,getString(R.string.time_on_off)), Toast.LENGTH_SHORT).show();
					}
				});
                // This activity is both the context and the HttpCallback, so the result comes back
                // through response. With no active user or buddy no dialog is shown and nothing is
                // sent.
                HttpsComposer.SetPowerSwitch(this,this,sumbitTime);
            }
        }

    }
	/**
	 * Updates the locally cached buddy to match what the server accepted, so later comparisons in
	 * finishSelect and updateView see the new value.
	 */
	private void setTimingPowerOffSuccCallback(int flag){
		//设置不显示未设置
		  tv_none_setting.setVisibility(View.GONE);
		  UserConnect qqConnect = UserConnectList.getInstance().activedUser;
		  if (qqConnect != null) {
			  Buddy buddy = qqConnect.getActiveBuddy();
			  if (buddy != null) {
				  if(flag==0){
					  // Clearing stores the unset marker and switches the panels off.
					  buddy.setTimingPowerOff("ff:ff ff:ff");
					  ib_switch.setSelected(false);
					  ib_switch.setImageResource(R.drawable.switch_off);
						ll_result.setVisibility(View.GONE);
						ll_set_container.setVisibility(View.GONE);
				  }
				  else{
					 // Saving stores the pair from the labels, mirrors it into the top result
					 // labels and hides Save because nothing differs any more.
					 buddy.setTimingPowerOff(tv_on_time.getText().toString() + " "+ tv_off_time.getText().toString());
					 
					 ll_result.setVisibility(View.VISIBLE);
					 tv_top_turnon.setText(tv_on_time.getText());
					 tv_top_turnoff.setText(tv_off_time.getText());
					 btn_save.setVisibility(View.GONE);	
				  }
			  }
		  }
	}

	@Override
	public void finishSelect() {
		if (currentTextView != null) {
			currentTextView.setText(timePicker.getTimeToString());
			// 判断是否显示保存按钮
			Buddy buddy = TorneNexTool.getActiveBuddy();
			if (buddy != null) {
				// Save appears only when the edited pair differs from the stored one, e.g. stored
				// "07:30 22:00" and a new off time of 23:00 gives "07:30 23:00", so Save is shown.
				if (buddy.getTimingPowerOff().equals(
						tv_on_time.getText().toString() + " "
								+ tv_off_time.getText().toString())) {
					btn_save.setVisibility(View.GONE);
				} else {
					btn_save.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the event to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void response(int httpType, int httpsState, int errorCode,
			Object object) {
		// Any response dismisses the progress dialog, before its type or state is checked.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		 TrackerLog.i(TAG, "httpType="+httpType+"   ,errorCode="+errorCode+"  ,httpsState="+httpsState+"  ,object="+object);
		 switch (httpType) {
		// Type 25 is the power-switch request: state 1 is failure, 2 is timeout and 0 carries a
		// body whose "spt" of 0 means the device accepted it.
		case 25:// 设置定时开关机
			if(httpsState==1){
				//设置定时关机失败
				Toast.makeText(this, flag==0?getString(R.string.close_timing_poweroff_fail,getString(R.string.time_on_off)):getString(R.string.set_timing_poweroff_fail,getString(R.string.time_on_off)), Toast.LENGTH_SHORT).show();
			}else if(httpsState==2){
				//设置定时关机超时，请检查网络
				Toast.makeText(this, flag==0?getString(R.string.close_timing_poweroff_timeout,getString(R.string.time_on_off)):getString(R.string.set_timing_poweroff_timeout,getString(R.string.time_on_off)), Toast.LENGTH_SHORT).show();
			}else if(httpsState==0){
				if(object instanceof JSONObject){
					JSONObject json=(JSONObject) object;
					try {
						int spt=json.getInt("spt");
						if(spt==0){
							setTimingPowerOffSuccCallback(flag);
						}else{
							//设置定时关机失败，请稍候重试
							Toast.makeText(this, flag==0?getString(R.string.close_timing_poweroff_fail,getString(R.string.time_on_off)):getString(R.string.set_timing_poweroff_fail,getString(R.string.time_on_off)), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A missing or non-integer "spt" is only logged; the dialog is already
						// gone and no toast is shown.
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

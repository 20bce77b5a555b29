/*
 * Dialog that lets the user set the active buddy's height, weight and sex with two seek bars and a
 * radio group, then reports them through an HttpCallback. onCreate binds the views, picks slider
 * offsets and maximums from the app's package name, and seeds the fields from UserConnectList's
 * active buddy when there is one. Slider drags and radio checks keep mBuddyHeight, mBuddyWeight
 * and sex current, and the getters and setters expose the same fields. Clicking ib_sure sends the
 * values as one comma-separated string with code SET_BABYINFO_DATA, and every click then dismisses
 * the dialog.
 */
package com.tornenex.tracker.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.TrackerLog;

public class BabyInfoDialog extends Dialog implements android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener{
    /**
     * Request code passed to callback.response so the receiver can tell this result apart from
     * other responses.
     */
    public static final int SET_BABYINFO_DATA = 10601;
	private Context mContext;
	private Handler handler;
	private RadioGroup sexRadio;
	private RadioButton sex_boy,sex_girl;
    private Button mBtnSure,mBtnCancel;
    private TextView mTvSex,mTvTitle;
    private boolean isChecked = true;
	private HttpsComposer.HttpCallback callback;
	private SeekBar wight_seekbar,hight_seekbar;
	/**
	 * Weight in kg; it equals wight_seekbar's progress plus an offset of 10, or 30 under the two
	 * package names checked in onCreate.
	 */
	private int mBuddyWeight = 10;//初始化值
	private int mBuddyHeight = 60;//初始化值
	/**
	 * 1 means boy and 2 means girl, the same values Buddy.getSex is compared against.
	 */
	private int sex=1;//初始化值
	private TextView mTvWeight,mTvHeight;
	private ImageButton ib_sure;
	/**
	 * Stores the context that onCreate and onProgressChanged read and the callback that onClick
	 * reports to.
	 */
	public BabyInfoDialog(Context context, int theme ,HttpsComposer.HttpCallback callback) {
        super(context, theme);
        mContext = context;
        this.callback = callback;
    }
    public BabyInfoDialog(Context context) {
        super(context);
    }
    protected BabyInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_babyinfo_childview_layout);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnSure = (Button) findViewById(R.id.sure);
        mBtnCancel = (Button) findViewById(R.id.cancel);
        sexRadio=(RadioGroup)findViewById(R.id.sexRadio);
        sex_boy=(RadioButton)findViewById(R.id.sex_boy);
        sex_girl=(RadioButton)findViewById(R.id.sex_girl);
        wight_seekbar=(SeekBar)findViewById(R.id.wight_seekbar);
        hight_seekbar=(SeekBar)findViewById(R.id.hight_seekbar);
        ib_sure = (ImageButton) findViewById(R.id.ib_sure);
        
        wight_seekbar.setOnSeekBarChangeListener(this);
        hight_seekbar.setOnSeekBarChangeListener(this);
        sexRadio.setOnCheckedChangeListener(this);
        mBtnSure.setOnClickListener(this);
        ib_sure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mTvWeight = (TextView) findViewById(R.id.weight);
        mTvHeight = (TextView) findViewById(R.id.height);
        UserConnect qqConnect = null;
        // Under either of these package names the sliders start at 100 cm and 30 kg instead of 60
        // cm and 10 kg. For example, a maximum of 90 on hight_seekbar covers 100 to 190 cm, and
        // 120 covers 100 to 220 cm.
        if(mContext.getPackageName().equals("com.erui.tracker") || mContext.getPackageName().equals("com.huaxunlong.yanxin")){
        	mTvTitle.setText(mContext.getString(R.string.yanxin_change_babby_params));
        	mBuddyHeight = 100;
        	mBuddyWeight = 30;
        	sex_boy.setText(mContext.getString(R.string.erui_sex_male));
        	sex_girl.setText(mContext.getString(R.string.erui_sex_female));
        	if(mContext.getPackageName().equals("com.huaxunlong.yanxin")){
        		hight_seekbar.setMax(90);
                wight_seekbar.setMax(70); 
        	}else{
        		hight_seekbar.setMax(120);
                wight_seekbar.setMax(60);
        	}
        	
        }
        // The assignment sits inside the condition. The buddy's stored values replace the defaults
        // only when both an active user and an active buddy exist; otherwise the text views and
        // sliders keep their layout state.
        if ((qqConnect = UserConnectList.getInstance().activedUser) != null) {
            Buddy buddy = qqConnect.getActiveBuddy();
            if (buddy != null) {
            	mBuddyHeight = buddy.getHeight();
            	mBuddyWeight = buddy.getWeight();
            	mTvHeight.setText(mBuddyHeight+" cm");
            	mTvWeight.setText(mBuddyWeight+" kg");
            	TrackerLog.println(TrackerLog.getFileLineMethod(), "sex= "+buddy.getSex());
            	// Any sex value other than 2 is treated as boy. check() also fires
            	// onCheckedChanged, which sets sex again to the same value.
            	if(buddy.getSex()==2){
            		sex=2;
            		sexRadio.check(R.id.sex_girl);
            	}else{
            		sex=1;
            		sexRadio.check(R.id.sex_boy);
            	}
            	if(mContext.getPackageName().equals("com.erui.tracker") || mContext.getPackageName().equals("com.huaxunlong.yanxin")){
            		// Progress is the stored value minus the same offset that onProgressChanged
            		// adds back, so 115 cm gives progress 15 here. A value below the offset gives
            		// a negative progress, which SeekBar clamps to 0.
            		hight_seekbar.setProgress(mBuddyHeight-100);
                    wight_seekbar.setProgress(mBuddyWeight-30);	
            	}else{
            		hight_seekbar.setProgress(mBuddyHeight-60);
                    wight_seekbar.setProgress(mBuddyWeight-10);
            	}
            	

            }
        } 
        
		initBabyInfoView();
	}
	private void initBabyInfoView()
    {
        UserConnect qqConnect = null;
        if ((qqConnect = UserConnectList.getInstance().activedUser) != null) {
            Buddy buddy = qqConnect.getActiveBuddy();
            if(buddy!=null&&buddy.isValid()){
            	int weightg = buddy.getWeight();
            }
        } 
        
        
    }
	@Override
	public void onClick(View v) {
        if(v == ib_sure){
        	initBabyInfoView();
        	// Step length is 40% of the height, truncated to an int, so 115 cm gives 46.
        	int stepLength = (int)(mBuddyHeight*0.4);
        	// The payload order is height, weight, sex, stepLength, for example "115,20,1,46".
        	callback.response(SET_BABYINFO_DATA, 0, 0, mBuddyHeight+","+mBuddyWeight+","+sex+","+stepLength);
        }else if(v == mBtnCancel){
        	
        }
        // Runs for every clicked view, so mBtnSure and mBtnCancel only close the dialog without
        // calling back.
        this.dismiss();
    }
	
	
	public int getBuddyHeight() {
		return mBuddyHeight;
	}
	public void setBuddyHeight(int buddyHeight) {
		this.mBuddyHeight = buddyHeight;
	}
	public int getBuddyWeight() {
		return mBuddyWeight;
	}
	public void setBuddyWeight(int buddyWeight) {
		this.mBuddyWeight = buddyWeight;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		
		// Any checked id other than the two buttons leaves sex unchanged.
		switch (arg1) {
		case R.id.sex_boy:
			sex=1;
			break;
		case R.id.sex_girl:
			sex=2;
			break;
		}
		Log.v("test", "sex="+sex);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the fields. The setProgress calls in onCreate arrive with
		// fromUser false, so they don't overwrite the buddy's values.
		if(fromUser){
			if(seekBar == wight_seekbar){
				if(mContext.getPackageName().equals("com.erui.tracker") || mContext.getPackageName().equals("com.huaxunlong.yanxin")){
					mBuddyWeight = progress+30;
				}else{
					mBuddyWeight = progress+10;
				}
	        	mTvWeight.setText(mBuddyWeight+" kg");
			}else if(seekBar == hight_seekbar){
				if(mContext.getPackageName().equals("com.erui.tracker") || mContext.getPackageName().equals("com.huaxunlong.yanxin")){
					mBuddyHeight = progress+100;
				}else{
					mBuddyHeight = progress+60;
				}
	        	mTvHeight.setText(mBuddyHeight+" cm");
			}
		}
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}

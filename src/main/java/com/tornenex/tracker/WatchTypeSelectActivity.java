/*
 * Lets the user pick one of two watch types, then opens the next screen with the choice in the
 * watchType extra and closes itself. The normal type (1) opens BuddyPhoneActivity with
 * numberchange set to false; the touch type (2) opens CaptureActivity. Going back, by the
 * on-screen button or the system key, opens SubscribeActivity when there is no active user or it
 * has no valid buddy; otherwise the screen just closes.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.TorneNexApplication;

public class WatchTypeSelectActivity extends BaseActivity implements View.OnClickListener{
     private ImageButton mBackBtn;
     private RelativeLayout mNormalWatchRl;
     private RelativeLayout mTouchWatchRl;
	 
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_type_select_layout);
        // The activity is registered with the application object, and onDestroy removes it again.
        TorneNexApplication.getInstance().addActivity(this);
        InitViews();
    }
    
    private void InitViews(){
        mBackBtn=(ImageButton)findViewById(R.id.back_btn);
        mNormalWatchRl=(RelativeLayout)findViewById(R.id.normal_watch_rl);
        mTouchWatchRl=(RelativeLayout)findViewById(R.id.touch_watch_rl);
        mBackBtn.setOnClickListener(this);
        mNormalWatchRl.setOnClickListener(this);
        mTouchWatchRl.setOnClickListener(this);
    }
    
    
    @Override
    protected void onDestroy() {
        TorneNexApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if(v==mBackBtn){
            clickBack();
        }else if(v==mNormalWatchRl){
            Intent intent=new Intent(this,BuddyPhoneActivity.class);
            intent.putExtra("numberchange",false);
            intent.putExtra("watchType",1);
            startActivity(intent);
            finish();
        }else if(v==mTouchWatchRl){
            Intent intent=new Intent(this,CaptureActivity.class);
            intent.putExtra("watchType",2);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        // clickBack may already have finished the activity and started SubscribeActivity; the
        // default back handling still runs afterwards.
        clickBack();
        super.onBackPressed();
    }
    
    private void clickBack(){
        UserConnect userConnect = UserConnectList.getInstance().activedUser;
        if (userConnect == null || !userConnect.hasValidBuddy()) {
            Intent intent = new Intent(this,SubscribeActivity.class);
            startActivity(intent);
            finish();
        }else{
            this.finish();
        }
    }
}

/*
 * Ties the app's network and login state to whether its process is in the foreground, as a base
 * for the other screens. On every resume it checks the foreground state; if the app is in front,
 * it cancels any pending background countdown, gets the IOService instance and broadcasts an
 * "AppLoginSuccess" action. On stop it checks again; if the app is no longer in front, it starts a
 * two-minute timer that broadcasts "AppLogoutSuccess". The single timer field is shared by these
 * paths, so a return to the foreground within the delay cancels the logout. It also forwards
 * resume and pause to the analytics agent.
 */
package com.tornenex.tracker;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.manager.IOService;
import com.tornenex.tracker.utils.TrackerLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends FragmentActivity {
	private Timer backgroundDelayExcuteTimer;

	protected void onCreate(Bundle savedInstanceState) {
		// The pixel format is set before super.onCreate so the window is built with it from the
		// start.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);// 把默认背景换成透明
		super.onCreate(savedInstanceState);
	}

	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟SDK
		
		// When one activity of this app replaces another, the process still reports foreground, so
		// this path also runs on screen changes inside the app.
		if(this.isAppOnForeground()) {	// App in foreground
			TrackerLog.println(TrackerLog.getFileLineMethod(),	"应用在前台,如果IO断开，启动IO连接...");
			this.stopBackgroundTimer();
			IOService.getInstance(getApplicationContext());
			this.sendBroadcast(new Intent(GlobalAction.ActionCreator(this, "AppLoginSuccess")));
		}
	}

	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟SDK
	}

	
	protected void onStop()
	{
		super.onStop();
		// Stopping one screen while another screen of this app is shown leaves the process in the
		// foreground, so the countdown starts only when the whole app has left the screen.
		if(!this.isAppOnForeground()) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "应用在后台，如果IO连接中，断开IO连接...");
			this.startBackgroundTimer();
		}
		
	}
	
	private void startBackgroundTimer()
	{
		TrackerLog.println(TrackerLog.getFileLineMethod(), "start BackgroundTimer");
		// Cancelling first ensures that at most one countdown is pending, however many screens
		// stop in a row.
		stopBackgroundTimer();
		backgroundDelayExcuteTimer = new Timer();
		// The delay is 2*60*1000 = 120000 ms; the task runs on the Timer's own thread, not the UI
		// thread.
		backgroundDelayExcuteTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The app is checked again when the timer fires, so a return to the front that did
				// not cancel the timer still suppresses the logout broadcast.
				if(!isAppOnForeground())
					sendBroadcast(new Intent(GlobalAction.ActionCreator(BaseActivity.this, "AppLogoutSuccess")));				
				}
		}, 2*60*1000);
	}

	private void stopBackgroundTimer()
	{
		TrackerLog.println(TrackerLog.getFileLineMethod(), "stop BackgroundTimer...");
		if(backgroundDelayExcuteTimer!=null)
		{
			backgroundDelayExcuteTimer.cancel();
			backgroundDelayExcuteTimer.purge();
			backgroundDelayExcuteTimer = null;
		}
	}
	
	/**
	 * Looks for a running process whose name equals this app's package and whose importance is
	 * IMPORTANCE_FOREGROUND; a null process list or no match gives false.
	 */
	private boolean isAppOnForeground() {
		boolean result = false;
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {

			for (RunningAppProcessInfo appProcess : appProcesses) {

				if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	protected void onDestroy() {
		super.onDestroy();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "onDestroy...");
	}
}

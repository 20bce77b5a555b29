/*
 * Handles callbacks from the Tencent XG push SDK. On registration it stores the device token in
 * the shared UserConnectList singleton. On a text message it splits the content, looks up the
 * watch's nickname in the active user's buddy list, and shows a system notification;
 * createNotification wakes the screen, vibrates, sets a sound and cycles notification IDs.
 * Recognised alert types also broadcast "trackeractionhavamsg". Two helpers inspect running tasks
 * to tell whether the app is in the foreground or running at all.
 */
package com.tornenex.tracker.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.TrackerActivity;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.TrackerLog;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;

/**
 * ClassName: XGReceiver
 * Description: 接受信鸽(XG)推送的消息。
 */
public class XGReceiver extends XGPushBaseReceiver {

	/**
	 * ID for the next notification; it starts at 100 and wraps after 105, so IDs cycle through six
	 * values and a seventh alert replaces the oldest one still shown.
	 */
	private int notifyID = 100;

	/**
	 * Reassigned every time createNotification runs.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onRegisterResult(final Context context, int errorCode,
			final XGPushRegisterResult message) {
		// A null context or result ends the callback without touching the stored token.
		if (context == null || message == null) {
			return;
		}
		// Only errorCode 0 stores the token; on failure the log below prints whatever token was
		// stored earlier, possibly null.
		if (errorCode == 0) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "注册成功：" + errorCode);
			UserConnectList.getInstance().token = message.getToken();
		} else {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "注册失败，错误码：" + errorCode);
		}
		TrackerLog.println(TrackerLog.getFileLineMethod(), "token=" + UserConnectList.getInstance().token);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode,
			String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "-------------title: "
				+ message.getTitle() + " ,content: " + message.getContent());
		// Pushes are dropped unless a user is currently logged in.
		if(UserConnectList.getInstance().activedUser == null){
			return;
		}
		
		String content = message.getContent();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "content:" + content);
		
		// Splits on each single ':' or ','; for example "SOS:8612" gives ["SOS","8612"], and
		// "FenceOut:8612,x" gives ["FenceOut","8612","x"], so index 1 is the device IMEI.
		String regex = "[:,]{1}";
		String[] cValue = content.split(regex);
		String imei = "";
		String name = "";
		
		String title = context.getString(R.string.app_name);
		
		String fenceLeave = context.getString(R.string.leave,
				context.getString(R.string.fence_safe));
		
		String fenceEnter = context.getString(R.string.enter,
				context.getString(R.string.fence_danger));
		
		String voltLow = context.getString(R.string.xg_fo_volt_low);
		
		// Without a separator, imei and name stay empty and the notification text starts with the
		// alert phrase alone.
		if (cValue.length > 1) {
			imei = cValue[1];
			name = imei;
			
			// 查找联系人名字
			if (UserConnectList.getInstance() != null) {
            	// When the IMEI matches a buddy, its nickname replaces the IMEI as the display
            	// name; otherwise the IMEI itself is shown.
            	UserConnect uc = UserConnectList.getInstance().activedUser;
        		if(uc != null) {
    	    		Buddy buddy = uc.getBuddyWithID(imei);
    	    		if(buddy != null) {
						name = buddy.getNickName();
					}
	        	}
            }
		}
		// Matching is by case-sensitive prefix, in this order; each known type gets its own icon
		// plus the broadcast, while unmatched content falls through to the generic branch.
		if (content.startsWith("FenceOut")) {// 离开安全区域
			TrackerLog.println(TrackerLog.getFileLineMethod(), "FenceOut imei = " + imei);
			createNotification(context, title, name + fenceLeave,
					R.drawable.notification_icon_fence);
			context.sendBroadcast(new Intent("trackeractionhavamsg"));
		} else if (content.startsWith("FenceIn")) {// 进入安全区域
			TrackerLog.println(TrackerLog.getFileLineMethod(), "FenceIn imei = " + imei);
			createNotification(context, title, name + fenceEnter,
					R.drawable.notification_icon_fence);
			context.sendBroadcast(new Intent("trackeractionhavamsg"));
		} else if (content.startsWith("LowBattery")) {// 电量过低
			TrackerLog.println(TrackerLog.getFileLineMethod(), "LowBattery imei = " + imei);
			createNotification(context, title, name + voltLow,
					R.drawable.notification_icon_low_battery);
			context.sendBroadcast(new Intent("trackeractionhavamsg"));
		} else if (content.startsWith("Record")) {// 收到语音
			TrackerLog.println(TrackerLog.getFileLineMethod(), "Record imei = " + imei);
			String recorder = context.getString(R.string.receive_a_wechat_mes,
					name);
			TrackerLog.println(TrackerLog.getFileLineMethod(), "imei=" + imei);
			createNotification(context, title, recorder,
					R.drawable.notification_icon_receive_voice);
			context.sendBroadcast(new Intent("trackeractionhavamsg"));			
		} else if (content.startsWith("SOS")) {// 收到sos
			// SOS is only notified when the content has exactly one separator; "SOS:8612:x" is
			// dropped silently.
			if(cValue.length != 2){
				return;
			}
			String recorder = context.getString(R.string.rla_tv_sos,
					name);
			TrackerLog.println(TrackerLog.getFileLineMethod(), "SOS imei=" + imei);
			
			createNotification(context, title, recorder,
					R.drawable.notification_icon_sos);
			context.sendBroadcast(new Intent("trackeractionhavamsg"));			
		} else if (content.startsWith("DROP")) {// 收到Drop(手表脱落)
			String recorder = context.getString(R.string.watch_off,
					name);
			createNotification(context, title, recorder,
					R.drawable.message_list_comeoff);
			context.sendBroadcast(new Intent("trackeractionhavamsg"));
		}else {
			// Unknown messages show the raw content and send no broadcast.
			createNotification(context, title, content,
					R.drawable.notification_icon_other);
		}
	}

	/**
	 * The id parameter is the small-icon drawable resource, not the notification ID, which comes
	 * from notifyID.
	 */
	private void createNotification(Context context, String title,
			String content, int id) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), TrackerLog.getFileLineMethod() + "-----create Notification-----");
		
		// -----获取手机电源管理对象-----
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// -----亮屏唤醒-----
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
		//-----点亮屏幕  -----
		wakeLock.acquire(5*1000);
		//释放唤醒锁
		wakeLock.release();
		
		//-----振动-----
		if(context.getPackageName().equals("com.tornenex.d7tracker")){
			// 该版本的震动在设置中去检查
			if (PreferencesManager.getInstance(context).GetVibrateSetting()) {
				// For the d7tracker package vibration follows the user's preference; every other
				// package always vibrates for 2000 ms.
				Vibrator vVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vVibrator.vibrate(2000);
			}
		} else {
			Vibrator vVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vVibrator.vibrate(2000);
		}
		
		// ----设置notification属性---
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(id)
				.setContentTitle(title)
				.setContentText(content);
		mBuilder.setTicker(content);

		// The launcher icon is the large icon for every alert type, so only the small icon tells
		// the types apart.
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher));
		mBuilder.setAutoCancel(true);
		
		//-----设置声音提醒-----
		if(context.getPackageName().equals("com.tornenex.d7tracker")){
			// 该版本的声音提醒需要在设置中检查
			if (PreferencesManager.getInstance(context).GetSoundSetting()) {
				// The d7tracker package plays its bundled raw sound only when the sound preference
				// is on, and otherwise sets no sound; other packages use the device's default
				// notification ringtone.
				Uri mUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.d7);
				mBuilder.setSound(mUri);
			}
		} else {
			mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION));
		}

		
		//-----点击通知跳转-----
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, TrackerActivity.class);
		// A timestamp action makes each Intent differ, so each notification gets its own
		// PendingIntent instead of sharing the one for request code 2.
		notifyIntent.setAction(""+System.currentTimeMillis());
		// Marks the launch as coming from this receiver under the key "XGIntent".
		notifyIntent.putExtra("XGIntent", "XGReceiver");
		
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
		// context, not from an activity.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  

		// 使用PendingIntent包裹Intent，使得Intent在用户点击通知时才触发  
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				context,
				2,
				notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		TrackerLog.println(TrackerLog.getFileLineMethod(), TrackerLog.getFileLineMethod() + "----------notifyID=" + notifyID);
		// Posting under an ID that is already shown replaces that notification.
		mNotificationManager.notify(notifyID, mBuilder.getNotification());
		notifyID++;
		// After 105 the counter returns to 100, keeping IDs within 100..105.
		if (notifyID > 105) {
			notifyID = 100;
		}
	}
	
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}
	
	/**
	 * Check if current application is foreground
	 * @param context
	 * @return
	 */
	public boolean isAppForground(Context context){  
	    // Only the single top task is inspected.
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);  
	    // An empty task list counts as foreground, so this returns true unless the top task
	    // belongs to another package.
	    if (!runningTasks.isEmpty()) {  
	       ActivityManager.RunningTaskInfo toptask = runningTasks.get(0);  
	       ComponentName topActivity = toptask.topActivity;  
	       String packagename = topActivity.getPackageName();  
	       if (!packagename.equals(context.getPackageName())) {  
	           return false;  
	       }  
	    }
	    return true;
	} 
	
	public boolean isAppRunning(Context context)
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  

        // Looks at up to 100 tasks; the app counts as running if any task has one of its
        // activities at the top or the base.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);  
        for(ActivityManager.RunningTaskInfo info : list)  {  
            if ( info.topActivity.getPackageName().equals(context.getPackageName())  
                    || info.baseActivity.getPackageName().equals(context.getPackageName()))  {  
                return true;  
            }  
        }  
        // False when no listed task involves this package, including when the list is empty.
        return false; 
	}
}

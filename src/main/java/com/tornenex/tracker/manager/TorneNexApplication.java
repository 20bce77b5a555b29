/*
 * Holds app-wide state and reacts to system and app broadcasts. On start it caches itself as the
 * singleton, sets up the database, user list and IO service only in the process named after the
 * package, registers one receiver, and splits the emoji ids into pages of 16. The receiver turns
 * logout, token-error and network-error broadcasts into a jump to the login screen, and chat
 * broadcasts into a toast or a notification. Screen on and off lead to login or delayed logout
 * broadcasts. Activities report to addActivity and removeActivity, so that finishAllActivity can
 * close them all before a new screen is started.
 */
package com.tornenex.tracker.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.LoginActivity;
import com.tornenex.tracker.SubscribeActivity;
import com.tornenex.tracker.TrackerActivity;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.model.ChatEmoji;
import com.tornenex.tracker.utils.TrackerLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TorneNexApplication extends Application{

	/**
	 * Created anew by CreateNotificationNoice each time a notification is posted.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Id for the next notification: it goes up after each post and wraps to 0 once past 5, so ids
	 * run 1,2,3,4,5,0,1… and a seventh notification replaces the one that had the same id.
	 */
	private int notifyID = 1;
	/**
	 * Started when the screen goes off with the app in front; null when no delayed check is
	 * pending.
	 */
	private Timer backgroundDelayExcuteTimer;
	/**
	 * Time in milliseconds of the last token error that was acted on, used to drop repeats within
	 * one second.
	 */
	private long lastTime;
	/**
	 * Reasons passed to toLoginActivity; each picks which extra or broadcast goes with the login
	 * screen.
	 */
	private static final int logout_to_login = 1;
	private static final int token_error_to_login = 2;
	private static final int network_error_to_login = 3;
	/**
	 * Activities registered through addActivity; created in onCreate, so it is null before that.
	 */
	private List<Activity> list;
	/**
	 * 系统上下文
	 */
	private static TorneNexApplication sInstance;
	
	/**
	 * Throws until onCreate has run, since sInstance is set only there.
	 */
	public static synchronized TorneNexApplication getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(TorneNexApplication.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the initializers below so that code they run can already reach getInstance.
		sInstance = this;
		lastTime = 0;
		
		MobclickAgent.updateOnlineConfig(this);
        
		// Android may run several processes of one app, each with its own Application object; only
		// the process named after the package sets up the database, the user list and the IO
		// service.
		if(IsDefaultProcess())
		{
			TrackerLog.println(TrackerLog.getFileLineMethod(), "TorneNexApplication 进行初始化操作...");
			DataBaseManager.initializeInstance(this);
			UserConnectList.getInstance().SetContext(this);
			IOService.getInstance(this);
		}
		if(list == null) {
			list = new ArrayList<Activity>();
		}
		// The receiver is registered in every process, but onReceive checks the process again and
		// ignores broadcasts elsewhere.
		initializeReceiver();
		initializeCrashReport();
		initEmojis();
	}
	/**
	 * <p>Description:设置应用程序Crash报告</p>
	 */
	private void initializeCrashReport()
	{
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
	}
	private void initEmojis()
	{
		List<List<Integer>> chatEmojis = new ArrayList<List<Integer>>();
		int pageCount;
		// Ceiling division: with 40 emojis, 40 % 16 = 8, so pageCount = 40 / 16 + 1 = 3, giving
		// pages of 16, 16 and 8.
		if (ChatEmoji.emojis.length % 16 == 0){
			pageCount  = ChatEmoji.emojis.length / 16;
		} else{
			pageCount = ChatEmoji.emojis.length / 16 + 1;
		} 
		for (int page = 0; page < pageCount; page++){
			chatEmojis.add(getPageEmojis(page));
		}
		// Published through Constants for other code to read, as a list of pages of resource ids.
		Constants.chatEmojis=chatEmojis;
	}
	private List<Integer> getPageEmojis(int page)
	{
		// Half-open range [start, end) clipped to the array: with 40 emojis, page 2 gives start 32
		// and end 48, cut to 40.
		int start =  page * 16;
		int end = start + 16;
		if(end > ChatEmoji.emojis.length) end = ChatEmoji.emojis.length;
		List<Integer> pageEmoji = new ArrayList<Integer>();
		for(int i=start;i<end;i++)
		{
			pageEmoji.add(ChatEmoji.emojis[i]);
		}		
		return pageEmoji;
	}
	
	/*　判断是否为默认的进程   */
	private boolean IsDefaultProcess() {
		boolean isDefaultProcess = false;
		// A null name, from no match or no process list, leaves the result false.
		String currentProcess = getProcessName(this, android.os.Process.myPid());
		TrackerLog.println(TrackerLog.getFileLineMethod(), "当前进程名称" + currentProcess);
		if(currentProcess != null)
		{
			isDefaultProcess = currentProcess.equals(getApplicationContext().getPackageName());
			TrackerLog.println(TrackerLog.getFileLineMethod(), (isDefaultProcess ? "当前进程为默认进程" : "当前进程不是默认进程"));
		}
		return isDefaultProcess;
	}
	
	/**
	 * Finds the name by a linear search of the running processes for the given pid; returns null
	 * when the list is null or no pid matches.
	 */
	private static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	 		
	/**
	 * The action is compared against the names built by GlobalAction.ActionCreator, the same way
	 * initializeReceiver builds its filter, so the two lists must stay in step.
	 */
	BroadcastReceiver applicationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(IsDefaultProcess())
			{
				String action = intent.getAction();
				long now = System.currentTimeMillis();
				if (action.equals(GlobalAction.ActionCreator(getApplicationContext(), "receiver.logout.action"))){
					toLoginActivity(logout_to_login);
				}else if (action.equals(GlobalAction.ActionCreator(context, "ReceiveChatSuccess")) || 
						action.equals(GlobalAction.ActionCreator(context, "ReceiveChatSegmentFinish"))|| 
						action.equals(GlobalAction.ActionCreator(context, "ReceiveChatFailed"))){
					
					String content = "";
					int typeicon = R.drawable.ic_launcher;
					// The text stays empty and nothing is shown unless both the active user and
					// the buddy for the chat's imei are found.
					UserConnect user = UserConnectList.getInstance().activedUser;
					if(user == null)
					{
						TrackerLog.e(TrackerLog.getFileLineMethod(), "receive chat action __ user is null........");
					}
					else
					{
						Chat chat =  (Chat) intent.getSerializableExtra("chat");	
						if(chat != null)
						{
							Buddy buddy = user.getBuddyWithID(chat.imei);
							if(buddy != null)
							{
								content = getString(R.string.receive_a_wechat_mes, buddy.getNickName());

								// Type 2 takes the voice string and icon, type 3 the photo ones,
								// and any other type keeps the message string and the launcher
								// icon.
								if(chat.type == 2) {
									content = getString(R.string.receive_a_chat_of_voice, buddy.getNickName());
									typeicon = R.drawable.notification_icon_receive_voice;
								}else if(chat.type == 3){
									typeicon = R.drawable.notification_icon_receive_photo;
									content = getString(R.string.receive_a_chat_of_photo, buddy.getNickName());
								}
								// In the background or with the screen off the user is told by a
								// notification; otherwise a short toast is shown.
								if (isBackground(context) || isLockScreen()) {
									presentNotification(context, getString(R.string.app_name), content,typeicon);
								} else {
									Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
								}
							}
						}
						else
						{
							TrackerLog.e(TrackerLog.getFileLineMethod(), "receive chat init __ buddy is null........");							
						}
					}
				} else if (action.equals(GlobalAction.ActionCreator(context, "tokenErrorAction"))){
					// Drops token errors within one second of the last one acted on: with errors
					// at 5000, 5600 and 6200 ms, the first is handled, 5600 is dropped (600 ms),
					// and 6200 is handled (1200 ms after 5000).
					if(now - lastTime > 1000) {
						lastTime = now;
						TrackerLog.println(TrackerLog.getFileLineMethod(), "in TorneNexApplication TOKEN_ERROR_ACTION" );
						toLoginActivity(token_error_to_login);
					}
				}else if (action.equals(GlobalAction.ActionCreator(context, "IONetworkError"))){
					toLoginActivity(network_error_to_login);
				}else if (action.equals("tokenerrorleft")){
					
					UserConnect user = UserConnectList.getInstance().activedUser;
					if(user != null)
					{	
						user.RemoveActiveBuddy();
					}
					
					finishAllActivity();
					
					Intent intent_introduction = new Intent();
					intent_introduction.setClass(sInstance, SubscribeActivity.class);
					// Activities started from the application context need a new task.
					intent_introduction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(intent_introduction);
				}
				
	
				// A separate if, so screen events are checked after the chain above; screen off
				// with the app in front schedules the delayed logout check.
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					if(!isBackground(getApplicationContext())) {
						startBackgroundTimer();
					}
				}
				else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					// Back on with the app in front: makes sure the IO service exists and
					// broadcasts a login success.
					if(!isBackground(getApplicationContext())) {
						IOService.getInstance(getApplicationContext());
						sendBroadcast(new Intent(GlobalAction.ActionCreator(getApplicationContext(), "AppLoginSuccess")));
					}
				}
			}
		}
	};
	
	private void initializeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("tokenerrorleft");
		filter.addAction(GlobalAction.ActionCreator(this, "tokenErrorAction"));
		filter.addAction(GlobalAction.ActionCreator(this, "receiver.logout.action"));
		filter.addAction(GlobalAction.ActionCreator(this, "IONetworkError"));
		
		filter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatSuccess"));
		filter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatSegmentFinish"));
		filter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatFailed"));
		// Only senders holding GlobalAction.BROADCAST_PERMISSION can reach this receiver; with a
		// null handler it runs on the main thread.
		registerReceiver(applicationReceiver,  filter, GlobalAction.BROADCAST_PERMISSION, null);
	}
	
	private void startBackgroundTimer() {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "");
		// Cancels any earlier timer first, so repeated screen-offs leave only one pending check.
		stopBackgroundTimer();
		backgroundDelayExcuteTimer = new Timer();
		backgroundDelayExcuteTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Runs on the timer's thread 120 seconds later and checks again, so nothing is
				// sent if by then the app is in front with the screen on.
				if (isBackground(getApplicationContext()) || isLockScreen()) {
					sendBroadcast(new Intent(GlobalAction.ActionCreator(getApplicationContext(), "AppLogoutSuccess")));
				}
			}
		}, 120 * 1000);
	}
	
	private void stopBackgroundTimer() {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "");
		if(backgroundDelayExcuteTimer != null) {
			backgroundDelayExcuteTimer.cancel();
			backgroundDelayExcuteTimer.purge();
			backgroundDelayExcuteTimer = null;
		}
	}
	
	/**
	 * 
	 * <p>Description:推送前台通知息</p>
	 * @param context	应用程序上下文件
	 * @param title	通知采题
	 * @param content	通知内容
	 * @param iconID  应数程序图标ID
	 */
	public void presentNotification(Context context, String title, String content, int iconID) {
		
		// Wakes the screen and vibrates before the notification is built.
		CreateNotificationNoice();
		TrackerLog.println(TrackerLog.getFileLineMethod(), TrackerLog.getFileLineMethod() + "----------");
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(iconID)
		        .setContentTitle(title)
		        .setContentText(content);

		mBuilder.setTicker(content);        
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher));
		mBuilder.setAutoCancel(true);
		mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION));
		
		Intent resultIntent = new Intent(context, TrackerActivity.class);
		// A time-based action makes each intent differ from the last, so with request code 1 and
		// FLAG_UPDATE_CURRENT every notification gets a PendingIntent of its own rather than
		// sharing one.
		resultIntent.setAction("" + System.currentTimeMillis());
		resultIntent.putExtra("ChatReceived", "ChatReceived");
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
				context,
				1,
				resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
				);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager =	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		TrackerLog.println(TrackerLog.getFileLineMethod(), TrackerLog.getFileLineMethod() + "----------notifyID=" + notifyID);
		mNotificationManager.notify(notifyID, mBuilder.getNotification());

		notifyID++;
		if (notifyID > 5) {
			notifyID = 0;
		}
	}
	/**
	 * 
	 * <p>Description:建立通知记录（前台）</p>
	 *
	 */
	private void CreateNotificationNoice() {
		
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on.
		wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, getClass().getName());
		wakeLock.acquire(5 * 1000);
		wakeLock.release();

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE) ;
		// Vibrates for two seconds.
		vibrator.vibrate(2 * 1000);
	}
	/**
	 * 
	 * <p>Description:判断是否处于后台</p>
	 * @param context
	 * @return true:处于后台  
	 */
	private static boolean isBackground(Context context) {
		// Looks for this package's process: foreground importance gives false, any other
		// importance true, and a missing entry leaves false.
		boolean isBackground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					TrackerLog.i(TrackerLog.getFileLineMethod(), String.format("Foreground App:", appProcess.processName));
				} else {
					isBackground = true;
					TrackerLog.i(TrackerLog.getFileLineMethod(), String.format("Other Background App:" + appProcess.importance, appProcess.processName));
				}
				break;
			}
		}
		return isBackground;
	}
	/**
	 * 
	 * <p>Description:是否处于锁屏状态</p>
	 * @return true:处于锁屏状态  false:非锁屏状态
	 */
	private boolean isLockScreen() {
		boolean isLockScreen = false;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dark screen is treated as locked; whether a keyguard is shown is not checked.
		boolean isScreenOn = pm.isScreenOn(); // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
		if (isScreenOn == false) {
			isLockScreen = true;
			TrackerLog.i(TrackerLog.getFileLineMethod(), "处于锁屏状态");
		} else {
			isLockScreen = false;
			TrackerLog.i(TrackerLog.getFileLineMethod(), "处于非锁屏状态");
		}
		return isLockScreen;
	}
	
	public void toLoginActivity(int errorID) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "in TorneNexApplication toLoginActivity..." );
		TrackerLog.println(TrackerLog.getFileLineMethod(), "UserConnectList=" + UserConnectList.getInstance());
		// Clears the active user and blanks the stored last user id and password before the login
		// screen starts.
		UserConnectList.getInstance().ClearActivedUser();
		
		PreferencesManager.getInstance(this).SetLastActivedUserID( "");
		PreferencesManager.getInstance(this).SetLastActivedUserPassword( "");
		
		finishAllActivity();
		
		Intent i = new Intent(this, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Token and network errors pass a message to the login screen as an extra; a logout sends
		// AppLogoutSuccess instead.
		if(errorID == token_error_to_login) {
			i.putExtra("tokenError", getString(R.string.account_has_been_logged_notice_string));	
		}
		else if(errorID == network_error_to_login){
			i.putExtra("ioNetworkError", getString(R.string.error_network_prompt_string));
		}
		else if(errorID == logout_to_login) {
			sendBroadcast(new Intent(GlobalAction.ActionCreator(this, "AppLogoutSuccess")));
		}
		startActivity(i);

	}
	
	/**
	 * 添加Activity到容器中
	 * @param activity
	 */
	public void addActivity(Activity activity)
	{
		// The list is null only before onCreate, so calls made earlier are ignored.
		if(list != null)
			list.add(activity);
	}
	
	
	/**
	 * 从容器中移除Activity
	 * @param activity
	 */
	public void removeActivity(Activity activity)
	{
		// The contains check makes removing an activity that was never added do nothing.
		if(list != null && list.contains(activity))
			list.remove(activity);
	}

	 
	/**
	 * 遍历所有Activity并finish
	 */
	public void finishAllActivity()
	{  
		if (list !=null || list.size() > 0) {
			// Goes by index over the size taken at the start, skips null or already finishing
			// activities, then empties the list so no finished activity stays tracked.
			int len = list.size();
			for (int i=0;i<len;i++) {  
				Activity activity = list.get(i);
				if(activity != null && !activity.isFinishing() ) {
					activity.finish();  
				}
			}
			list.clear();
		}  
	}
	
	
	
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Closes the activities first, then the database, then shuts down the IO service.
		finishAllActivity();
		
		DataBaseManager.getInstance().CloseTrackerDataBase();
		IOService.getInstance(this).onDestroy(true);
	}

}

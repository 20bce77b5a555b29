/*
 * Tracks commands sent to a device, with one PackageStatusManager per outgoing packet, held in a
 * singleton list and looked up by sequence number or by IMEI plus packet type. Each manager
 * registers a broadcast receiver on the application context when it is built. It also disables its
 * button, labels the button from titleArray by the current status, and arms a Timer whose length
 * depends on packet type and status. Status broadcasts go through commandPktStatusDecomposor.
 * Timeout, failure and offline events each schedule a delayed message that cancels the timer,
 * re-enables the button and reports Finish. clearManager is the only path here that removes a
 * manager and unregisters its receiver.
 */
package com.tornenex.tracker.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IOPackageStatusManagerQueue {
	/**
	 * Holds the single instance, built on the first getInstance call.
	 */
	private static IOPackageStatusManagerQueue defaultOject;
	/**
	 * Read by every manager in getTimeoutValue; only the value 3 changes behaviour, selecting the
	 * longer completion timeout for packet type -59.
	 */
	public int locateType;
	private Context context;
	private List<PackageStatusManager> managerQueue;
	
	/**
	 * The context given on the first call is the one kept; later calls ignore their argument.
	 */
	public static IOPackageStatusManagerQueue getInstance(Context context){
		if (defaultOject == null) {
			synchronized (IOPackageStatusManagerQueue.class) {
				if (defaultOject == null) {
					defaultOject = new IOPackageStatusManagerQueue(context);
				}
			}
		}
		return defaultOject;
	}
	
	private IOPackageStatusManagerQueue(Context context){
		this.context = context;
		managerQueue = new ArrayList<IOPackageStatusManagerQueue.PackageStatusManager>();
	}
	
	/**
	 * Removes the first manager with a matching sequence and unregisters its receiver, which also
	 * drops its callback. Pending timer messages can still touch its button but no longer reach a
	 * callback. The loop breaks right after remove, so the shifted indexes are never visited.
	 */
	public void clearManager(int sequence){
		if (managerQueue != null) {
			for (int loop = 0; loop < managerQueue.size(); loop++) {
				PackageStatusManager manager = managerQueue.get(loop);
				if (manager != null && manager.sequence == sequence) {
					managerQueue.remove(loop);
					manager.unRegisterReceiver();
					break;
				}
			}
		}
	}
	
	/**
	 * The constructor registers the receiver, shows status 0, starts the first timeout and fires
	 * the Normal callback before the manager is added to the list.
	 */
	public void AddPackageStatusManager(int sequence, Button btnParent, String imei, int packageType, String[] titleArray, PackageStatusManagerCallBack callback){
		PackageStatusManager manager = new PackageStatusManager(context, sequence, btnParent, imei, packageType, titleArray, callback);
		managerQueue.add(manager);
	}
	
	/**
	 * Only the first manager with this sequence is failed, and it stays in the queue until
	 * clearManager removes it.
	 */
	public void SendFailed(int sequence){
		if (managerQueue != null && managerQueue.size() > 0) {
			for (int loop = 0; loop < managerQueue.size(); loop++) {
				PackageStatusManager manager = managerQueue.get(loop);
				if (manager != null && manager.sequence == sequence) {
					manager.SendFailed();
					break;
				}
			}
		}
	}
	
	/**
	 * Rebinds the first manager that matches IMEI and packet type to the given button and redraws
	 * it with its current status. Returns false when the queue is empty or nothing matches.
	 */
	public boolean NeedRefreshController(String imei, int packageType, Button btnParent){
		boolean result = false;
		if (managerQueue != null && managerQueue.size() > 0) {
			for (int loop = 0; loop < managerQueue.size(); loop++) {
				PackageStatusManager manager = managerQueue.get(loop);
				if (manager != null && manager.imei.equals(imei) && manager.packageType == packageType) {
					result = true;
					manager.refreshParentController(btnParent);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same match as above, but the callback is also replaced, so later status, timeout and finish
	 * events go to the new listener.
	 */
	public boolean NeedRefreshController(String imei, int packageType, Button btnParent, PackageStatusManagerCallBack callback){
		boolean result = false;
		if (managerQueue != null && managerQueue.size() > 0) {
			int len = managerQueue.size();
			for (int loop = 0; loop < len; loop++) {
				PackageStatusManager manager = managerQueue.get(loop);
				if (manager != null && manager.imei.equals(imei) && manager.packageType == packageType) {
					result = true;
							
					manager.refreshRefreshParentControllerAndCallback(btnParent, callback);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Matches on the command type parsed from the button's tag rather than on packet type, so the
	 * tag must be a decimal string or parseInt throws NumberFormatException. Managers built with a
	 * packet type other than -56 keep packageCommandType 0, so a tag of "0" matches them.
	 */
	public boolean NeedRefreshCommandController(String imei, Button btnParent, PackageStatusManagerCallBack callback){
		boolean result = false;
		if (managerQueue != null && managerQueue.size() > 0) {
			for (int loop = 0; loop < managerQueue.size(); loop++) {
				PackageStatusManager manager = managerQueue.get(loop);
				int commandType = manager.packageCommandType;
				int btnTag = Integer.parseInt((String)btnParent.getTag());
				if (manager != null && manager.imei.equals(imei) && commandType == btnTag) {
					result = true;
					
					manager.refreshRefreshParentControllerAndCallback(btnParent, callback);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Normal follows each redraw. Failed, Timeout and Offline fire when those events arrive, and
	 * Finish comes one second after any of them or after a terminal status.
	 */
	public interface PackageStatusManagerCallBack{
		public void PackageStatusManagerNormal(PackageStatusManager manager);
		public void PackageStatusManagerFinish(PackageStatusManager manager);
		public void PackageStatusManagerFailed(PackageStatusManager manager);
		public void PackageStatusManagerTimeout(PackageStatusManager manager);
		public void PackageStatusManagerOffline(PackageStatusManager manager);
	}
	
	/**
	 * One in-flight command. commandStatus starts at 0, is then set by broadcasts, and indexes
	 * titleArray for the button label.
	 */
	public class PackageStatusManager{
		public int sequence;
		public int packageType;
		public String imei;
		public int packageCommandType;
		public Button btnParentController;
		public int commandStatus;
		private String[] titleArray;
		private Timer commandTimeoutTimer;
		private PackageStatusManagerCallBack mPackageStatusManagerCallBack;

		/**
		 * Millisecond delays for Timer.schedule, chosen by getTimeoutValue from the packet type
		 * and the current status.
		 */
		private final static int COMMAND_RECEIVED_TIMEOUT = 20000;
		private final static int COMMAND_COMPLETE_TIMEOUT = 20000;
		
		private final static int LOCATE_RECEIVED_TIMEOUT = 28000;
		private final static int LOCATE_COMPLETE_TIMEOUT = 20000;
		private final static int LOCATE_COMPLETE_GPS_TIMEOUT = 200000;
		
		private final static int GETPHOTO_RECEIVED_TIMEOUT = 20000;
		private final static int GETPHOTO_COMPLETE_TIMEOUT = 120000;

		private final static int GETVOICE_RECEIVED_TIMEOUT = 20000;
		private final static int GETVOICE_COMPLETE_TIMEOUT = 120000;
		
		private final static int SEND_MESSAGE_COMPLETE_TIMEOUT = 120000;
		
		private Context context;
		public PackageStatusManager(Context context, int sequence, Button btnParent, String imei, int packageType, String[] titleArray, PackageStatusManagerCallBack callback){
			this.context = context;
			mPackageStatusManagerCallBack = callback;
			this.sequence = sequence;
			this.packageType = packageType;
			this.imei = imei;
			this.titleArray = titleArray;
			btnParentController = btnParent;
			// Only packet type -56 takes a command type from the button tag; other types leave it
			// at 0.
			if (btnParentController != null && this.packageType == -56) {
				Object tag = btnParentController.getTag();
				if (tag != null) {
					this.packageCommandType = Integer.parseInt((String)tag);
				}
			}
			InitFilter();
			startSendCommand();
		}
		
		private void InitFilter() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(GlobalAction.ActionCreator(context, "ReceivePackageStatus"));
			intentFilter.addAction(GlobalAction.ActionCreator(context, "ReceiveOffline"));
			// Registered on the application context, so the receiver is not tied to the activity
			// that owns the button. Only senders holding BROADCAST_PERMISSION are delivered. Every
			// queued manager has its own receiver, so each broadcast reaches all of them and
			// onReceive filters by IMEI and type.
			context.getApplicationContext().registerReceiver(PackageManagerBroadcastReceiver, intentFilter, GlobalAction.BROADCAST_PERMISSION, null);
		}
		
		/**
		 * The receiver field is assigned at construction, so this always unregisters. A second
		 * call would make unregisterReceiver throw IllegalArgumentException.
		 */
		public void unRegisterReceiver(){
			if (PackageManagerBroadcastReceiver != null) {
				context.getApplicationContext().unregisterReceiver(PackageManagerBroadcastReceiver);
				mPackageStatusManagerCallBack = null;
			}
		}
		
		/**
		 * Arms the status-0 timeout, for example 28000 ms for type -59 or 20000 ms for type -56.
		 */
		private void startSendCommand() {
			commandStatus = 0;
			refreshParentControllerWithCurrentState();
			createCommandTimeoutTimer();
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerNormal(this);
			}
		}
		
		/**
		 * The running timeout is not cancelled here; revertControllerState cancels it one second
		 * later.
		 */
		private void ReceiveOffline(){
			revertControllerStateTimer();
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerOffline(this);
			}
		}
		
		public void refreshParentController(Button btnParent){
			btnParentController = btnParent;
			refreshParentControllerWithCurrentState();
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerNormal(this);
			}
		}
		
		public void refreshRefreshParentControllerAndCallback(Button btn, PackageStatusManagerCallBack callback){
			btnParentController = btn;
			mPackageStatusManagerCallBack = callback;
			refreshParentControllerWithCurrentState();
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerNormal(this);
			}
		}
		
		/**
		 * Redraws with the new status first, then decides the timer. For most types, status 1
		 * re-arms the timer with the completion timeout. For -56 outside one application package,
		 * status 1 counts as done: status becomes 3 after the redraw, so the label keeps the
		 * status-1 title. Statuses 3 to 9 and unknown values schedule the revert, while 0 and 2
		 * only redraw and leave the timer running.
		 */
		private void commandPktStatusDecomposor(int state) {
			commandStatus = state;
			refreshParentControllerWithCurrentState();
			switch (commandStatus) {
			case 0:// 发送命令-正在发送
				break;
			case 1:// 发送命令-发送成功
				if (this.packageType == -56) {// 发送命令/回复拍照
					// Compares against one fixed application package name; only that package waits
					// for a further status after status 1.
					if (context.getPackageName().equals("com.huaxunlong.yanxin")) {// 仅此包名执行下一步
						createCommandTimeoutTimer();
					}else{
						deleteCommandTimeoutTimer();
						commandStatus = 3;
						revertControllerStateTimer();
					}
				} else {// 其他类型
					createCommandTimeoutTimer();
				}
				
				break;
			case 2:// 发送命令-发送失败
				break;
			case 3:// 发送命令-完成
			case 4:// 定位-成功
			case 5:// 定位-获取GPS失败
			case 6:// 定位-启动定位设备失败
			case 7:// 发送回复拍照命令-成功
			case 8:// 发送短信-发送成功
			case 9:// 发送短信-发送失败
				deleteCommandTimeoutTimer();
				revertControllerStateTimer();
				break;
			default:
				revertControllerStateTimer();
				break;
			}
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerNormal(this);
			}
		}
		
		/**
		 * Posts what=2 through the handler after 1000 ms, so the button and the callback are
		 * touched on the handler's thread rather than the Timer thread.
		 */
		private void revertControllerStateTimer(){
			Timer delayTimer = new Timer();
			delayTimer.schedule(
			        new TimerTask() {
			        	@Override
			        	public void run() {
			        		Message msg = OpreateInMainThreadHandler.obtainMessage();
							msg.what = 2;
							OpreateInMainThreadHandler.sendMessage(msg);
			        	}
			        }, 1000);
		}
		
		/**
		 * Last step of every outcome: cancels the timeout, re-enables the button and reports
		 * Finish. It can run more than once if several events each schedule a revert.
		 */
		private void revertControllerState() {
			deleteCommandTimeoutTimer();
			if (btnParentController != null) {
				btnParentController.setEnabled(true);
			}
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerFinish(this);
			}
		}
		
		/**
		 * The button is changed only while this device is the active buddy, so the button is left
		 * alone when another device is selected. Statuses above 3 disable the button but keep the
		 * last label.
		 */
		private void refreshParentControllerWithCurrentState() {
			Buddy activeBuddy = TorneNexTool.getActiveBuddy();
			if (btnParentController != null && activeBuddy != null && activeBuddy.imei.equals(this.imei)) {
				btnParentController.setEnabled(false);
				switch (commandStatus) {
				case 0:// 正在发送
				case 1:// 发送成功
				case 2:// 发送失败
				case 3:// 完成
					refreshTitle(false);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * The bounds check skips labelling when the status has no title, for example status 3 with
		 * a three-entry titleArray.
		 */
		private void refreshTitle(boolean isRunning){
			if (commandStatus >= 0 && commandStatus < titleArray.length) {
				if (btnParentController != null) {
					btnParentController.setText(titleArray[commandStatus]);
				}
			}
		}
		
		/**
		 * Returns milliseconds. Any type and status pair not listed yields 1 ms, so that timeout
		 * fires almost at once. For -59 at status 1, locateType 3 gives 200000 ms, and any other
		 * value gives 20000 ms.
		 */
		private int getTimeoutValue(int commandType, int status){
			int timeoutValue = 1;
			switch (commandType) {
			case -56:// 拍照
				switch (status) {
				case 0:// 发送命令/回复拍照-正在发送
					timeoutValue = COMMAND_RECEIVED_TIMEOUT;
					break;
				case 1:// 发送命令/回复拍照-发送成功
					timeoutValue = COMMAND_COMPLETE_TIMEOUT;
					break;
				default:
					break;
				}
				break;
			case -57:// 获取语音
				switch (status) {
				case 0:// 获取语音-正在发送
					timeoutValue = GETVOICE_RECEIVED_TIMEOUT;
					break;
				case 1:// 获取语音-发送成功
					timeoutValue = GETVOICE_COMPLETE_TIMEOUT;
					break;
				default:
					break;
				}
				break;
			case -58:// 获取图片
				switch (status) {
				case 0:// 获取图片-正在发送
					timeoutValue = GETPHOTO_RECEIVED_TIMEOUT;
					break;
				case 1:// 获取图片-发送成功
					timeoutValue = GETPHOTO_COMPLETE_TIMEOUT;
					break;
				default:
					break;
				}
				break;
			case -59:// 定位
				switch (status) {
				case 0:// 定位-正在发送
					timeoutValue = LOCATE_RECEIVED_TIMEOUT;
					break;
				case 1:// 定位-发送成功
					if (IOPackageStatusManagerQueue.this.locateType == 3) {// GPS定位
						timeoutValue = LOCATE_COMPLETE_GPS_TIMEOUT;
					}else{
						timeoutValue = LOCATE_COMPLETE_TIMEOUT;
					}
					break;
				default:
					break;
				}
				break;
			case -50:// 发送短信
				switch (status) {
				case 0:// 发送短信-正在发送
					timeoutValue = 20000;
					break;
				case 1:// 发送短信-发送成功
					timeoutValue = SEND_MESSAGE_COMPLETE_TIMEOUT;
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			return timeoutValue;
		}
		
		/**
		 * Cancels any earlier timer so at most one timeout is pending. The delay uses the status
		 * at the moment of the call, which is why status 1 re-arms only after commandStatus has
		 * been set.
		 */
		private void createCommandTimeoutTimer() {
			deleteCommandTimeoutTimer();
			int timeoutValue = getTimeoutValue(this.packageType, commandStatus);
			commandTimeoutTimer = new Timer();
	        commandTimeoutTimer.schedule(
	                new TimerTask() {

	        	        	@Override
	        				public void run() {
	        	        		Message msg = OpreateInMainThreadHandler.obtainMessage();
	        					msg.what = 1;
	        					OpreateInMainThreadHandler.sendMessage(msg);
	        				}
	                }, timeoutValue);
		}
		
		private void deleteCommandTimeoutTimer() {
			if (commandTimeoutTimer != null) {
				commandTimeoutTimer.cancel();
				commandTimeoutTimer = null;
			}
		}
		
		/**
		 * Built with the no-argument Handler, so it is bound to the Looper of the thread that
		 * constructs the manager, and Timer threads post here to reach the button. what=1 is the
		 * timeout and what=2 is the revert.
		 */
		Handler OpreateInMainThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 发送命令/回复拍照-超时
					commandTimeout();
					break;
				case 2:// 恢复控件
					revertControllerState();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Reports Timeout now and Finish one second later.
		 */
		private void commandTimeout() {
			deleteCommandTimeoutTimer();
			revertControllerStateTimer();
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerTimeout(this);
			}
		}

		public void SendFailed() {
			deleteCommandTimeoutTimer();
			revertControllerStateTimer();
			if (mPackageStatusManagerCallBack != null) {
				mPackageStatusManagerCallBack.PackageStatusManagerFailed(this);
			}
		}

		/**
		 * A missing type or status extra falls back to 0. The broadcast must carry an imei extra,
		 * because its equals is called directly.
		 */
		BroadcastReceiver PackageManagerBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String actionString = intent.getAction();
				TrackerLog.println(TrackerLog.getFileLineMethod(), "receive chat broadcast receiver : " + actionString);
				if (actionString.equals(GlobalAction.ActionCreator(context, "ReceivePackageStatus"))) {
					String imei = intent.getStringExtra("imei");
					int packageType = intent.getIntExtra("type", 0);
					int packageStatus = intent.getIntExtra("status", 0);
					if (packageType == PackageStatusManager.this.packageType && imei.equals(PackageStatusManager.this.imei)) {
						commandPktStatusDecomposor(packageStatus);
					}
				}else if (actionString.equals(GlobalAction.ActionCreator(context, "ReceiveOffline"))) {
					String imei = intent.getStringExtra("imei");
					if (imei.equals(PackageStatusManager.this.imei)) {
						ReceiveOffline();
					}
				}
			}
		};
	}
}

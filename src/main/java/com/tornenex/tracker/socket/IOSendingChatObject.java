/*
 * Tracks one outgoing chat, text or voice, until the device answers, goes offline or a timer
 * expires, and keeps the state of its stored Chat record in step. Each constructor saves a Chat
 * with state 1, starts the timeout timer and then fires the init callback. The caller reports
 * progress through IOSendSuccess, IOSendFailed, deviceReceivedSuccess or deviceOffline, which
 * rewrite the state to 2, 1, 2 or 5 and fire one callback each. All of these except IOSendSuccess
 * also cancel the timer. If the timer fires first, the Handler runs sendingTimeout on its own
 * thread.
 */
package com.tornenex.tracker.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IOSendingChatObject {
	
	public int tag;
	
	private Context context;
	private int timeout;
	private String imei;
	private String text;
	private String voiceName;
	private Date date;
	/**
	 * Set by IOSendSuccess and IOSendFailed; sendingTimeout reads it to choose between the finish
	 * path (state 5) and the offline path (state 1).
	 */
	private boolean IOSuccess;
	private boolean offline;
	private int sendingChatType;
	private static class SENDING_CHAT_TYPE {
		
		public static final int SENDING_CHAT_TYPE_TEXT = 0;
		public static final int SENDING_CHAT_TYPE_VOICE = 1;
		
	}
	/**
	 * Non-null only while a timeout is pending; deleteSendingTimeoutTimer cancels it and clears
	 * it, so calling it again does nothing.
	 */
	private Timer timeoutTimer;
	
	
	private IOSendingChatInterface sendingChatInterface=null;
	public interface IOSendingChatInterface{
		public void IOSendingChatInitBlock(IOSendingChatObject object);
		public void IOSendingChatSuccessBlock(IOSendingChatObject object);
		public void IOSendingChatTimeoutBlock(IOSendingChatObject object);
		public void IOSendingChatOfflineBlock(IOSendingChatObject object);
		public void IOSendingChatFinishBlock(IOSendingChatObject object);
	}
	public Chat chat;
	/**
	 * Text chat: stores chatType 1 with the text as content. The timeout goes straight to
	 * Timer.schedule as the delay, so it is in milliseconds. The init callback runs last, so the
	 * listener sees the chat already saved and the timer already running.
	 */
	public IOSendingChatObject(Context context, IOSendingChatInterface sendingChatInterface, int tag, int timeout, String imei, String text){
		this.context = context;
		this.sendingChatInterface = sendingChatInterface;
		sendingChatType = SENDING_CHAT_TYPE.SENDING_CHAT_TYPE_TEXT;
		this.tag = tag;
		this.imei = imei;
		this.text = text;
		this.date = new Date();
		this.timeout = timeout;
		
		int chatType = 1;
		int state = 1;
		int length=0;
		Date submitTime = new Date();
		chat = new Chat(this.context, this.imei, chatType, 1, this.date, state, length, "", 0, 0, this.text, submitTime);
		DataBaseManager.getInstance().AddChat(chat);
		
		createSendingTimeoutTimer();
		if (this.sendingChatInterface != null){
			this.sendingChatInterface.IOSendingChatInitBlock(this);
		}
		
	}
	/**
	 * Voice variant: follows the same sequence as the text constructor but stores chatType 2, puts
	 * the voice name in the content slot and passes the caller's group through.
	 */
	public IOSendingChatObject(Context context, IOSendingChatInterface sendingChatInterface, int tag, int timeout, String imei, String voicename, int group){
		this.context = context;
		this.sendingChatInterface = sendingChatInterface;
		sendingChatType = SENDING_CHAT_TYPE.SENDING_CHAT_TYPE_VOICE;
		this.tag = tag;
		this.imei = imei;
		this.voiceName = voicename;
		this.date = new Date();
		this.timeout = timeout;
		
		int chatType = 2;
		int state = 1;
		int length=0;
		Date submitTime = new Date();
		chat = new Chat(this.context, this.imei, chatType, 1, this.date, state, length, "", 0, group, this.voiceName, submitTime);
		DataBaseManager.getInstance().AddChat(chat);
		
		createSendingTimeoutTimer();
		if (this.sendingChatInterface != null){
			this.sendingChatInterface.IOSendingChatInitBlock(this);
		}
		
	}
	/**
	 * The timer keeps running, so a later timeout still reaches sendingTimeout. With IOSuccess
	 * set, that call writes state 5 and fires the finish callback, unless deviceReceivedSuccess
	 * cancels the timer first.
	 */
	public void IOSendSuccess(){
		this.IOSuccess = true;
		
		saveDBWithState(2);
		if(this.sendingChatInterface != null){
			this.sendingChatInterface.IOSendingChatSuccessBlock( this);
		}
	}
	/**
	 * Ends the send: stops the timer, puts the record back to state 1 and fires the finish
	 * callback rather than the success one.
	 */
	public void IOSendFailed(){
		this.IOSuccess = false;
		
		deleteSendingTimeoutTimer();
		saveDBWithState(1);
		if(this.sendingChatInterface != null){
			this.sendingChatInterface.IOSendingChatFinishBlock(this);
		}
	}
	public void deviceReceivedSuccess(){
		this.offline = false;
		
		deleteSendingTimeoutTimer();
		saveDBWithState(2);
		if(this.sendingChatInterface != null){
			this.sendingChatInterface.IOSendingChatFinishBlock(this);
		}
	}
	public void deviceOffline(){
		this.offline=true;
		
		deleteSendingTimeoutTimer();
		saveDBWithState(5);
		if (this.sendingChatInterface != null){
			this.sendingChatInterface.IOSendingChatOfflineBlock(this);
		}
	}
	
	/**
	 * Timer runs its task on its own background thread, so run() does not call the listener
	 * directly; it posts an empty Message to the Handler instead. For example, a timeout of 15000
	 * fires about 15 s after construction.
	 */
	private void createSendingTimeoutTimer(){
		deleteSendingTimeoutTimer();

		timeoutTimer = new Timer();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "sending timeout start:"+this.timeout);
		timeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "sending timeout");
				
				Message msg = OperateInMainThreadHandler.obtainMessage();
				OperateInMainThreadHandler.sendMessage(msg);
			}
		}, this.timeout);
	}
	private void deleteSendingTimeoutTimer(){
		if (timeoutTimer != null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds this
	 * object, and that thread must have one. Field initializers run before the constructor body,
	 * so the Handler exists before the timer is scheduled.
	 */
	Handler OperateInMainThreadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sendingTimeout();
        		// The one-shot task has already run, but cancel still ends the Timer's background
        		// thread. Clearing the field turns later cancels into no-ops.
        		deleteSendingTimeoutTimer();
        }
	};
	/**
	 * With no listener set, nothing happens here, not even the database write.
	 */
	private void sendingTimeout(){
		if (this.sendingChatInterface != null){
			if (IOSuccess){
				saveDBWithState(5);
				this.sendingChatInterface.IOSendingChatFinishBlock(this);
			}
			else{
				saveDBWithState(1);
				this.sendingChatInterface.IOSendingChatOfflineBlock(this);
			}
		}
	}
	/**
	 * Writes the state by changing the held Chat and passing the same object to AddChat again. If
	 * chat is null, it is instead looked up by the active user, imei, this object's date, 1 and
	 * group 0.
	 */
	private void saveDBWithState( int state){
		if(chat == null){
			chat = GetChatFromDB();
		}else{
			chat.state = state;
			DataBaseManager.getInstance().AddChat(chat);
		}
	}
	private Chat GetChatFromDB(){
		String userID = UserConnectList.getInstance().activeUserID;
		int group = 0;
		Chat chat = DataBaseManager.getInstance().GetChat(userID, imei, date,1, group);
		return chat;
	}
	

}

/*
 * Tracks one outgoing socket message, identified by sequence, type and imei, using a timeout and
 * listener callbacks but no database record. The constructor starts the timer and fires the init
 * callback. The caller then reports IOSendSuccess, IOSendFailed or deviceOffline. When the timer
 * fires, the Handler relays it to sendingTimeout on the Handler's own thread.
 */
package com.tornenex.tracker.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tornenex.tracker.utils.TrackerLog;

import java.util.Timer;
import java.util.TimerTask;

public class IOSendingMessageObject {
	
	public int sequence;
    public byte type;
    public String imei;
	
	private Context context;
	private int timeout;
	private boolean IOSuccess;
	private boolean offline;
	private Timer timeoutTimer;
	
	private IOSendingMessageInterface sendingMessageInterface=null;
	public interface IOSendingMessageInterface{
		public void IOSendingMessageInitBlock(IOSendingMessageObject object);
		public void IOSendingMessageSuccessBlock(IOSendingMessageObject object);
		public void IOSendingMessageTimeoutBlock(IOSendingMessageObject object);
		public void IOSendingMessageOfflineBlock(IOSendingMessageObject object);
		public void IOSendingMesssageFailBlock(IOSendingMessageObject object);
		public void IOSendingMessageFinishBlock(IOSendingMessageObject object);
	}
	public IOSendingMessageObject(Context context, IOSendingMessageInterface sendingMessageInterface, int sequence, byte messageType, int timeout, String imei){
		this.context = context;
		this.sendingMessageInterface = sendingMessageInterface;
		this.sequence = sequence;
		this.type = messageType;
		this.imei = imei;
		this.timeout = timeout;
		
		createSendingTimeoutTimer();
		if (sendingMessageInterface != null){
			sendingMessageInterface.IOSendingMessageInitBlock(this);
		}
		
	}
	
	/**
	 * Fires success and then finish but leaves the timer running. A later timeout therefore still
	 * calls sendingTimeout, which then fires the timeout and finish callbacks.
	 */
	public void IOSendSuccess(){
		IOSuccess = true;
		
		if(this.sendingMessageInterface != null){
			this.sendingMessageInterface.IOSendingMessageSuccessBlock(this);
			this.sendingMessageInterface.IOSendingMessageFinishBlock(this);
		}
	}
	/**
	 * Cancels the timer, then fires fail followed by finish.
	 */
	public void IOSendFailed(){
		IOSuccess = false;
		
		deleteSendingTimeoutTimer();
		if(this.sendingMessageInterface != null){
			this.sendingMessageInterface.IOSendingMesssageFailBlock(this);
			this.sendingMessageInterface.IOSendingMessageFinishBlock(this);
		}
	}
	/**
	 * Cancels the timer and fires only the offline callback; no finish callback comes from this
	 * path.
	 */
	public void deviceOffline(){
		offline = true;
		deleteSendingTimeoutTimer();
		if (sendingMessageInterface != null){
			sendingMessageInterface.IOSendingMessageOfflineBlock(this);
		}
	}
	
	private void createSendingTimeoutTimer(){
		deleteSendingTimeoutTimer();
		
		timeoutTimer = new Timer();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "sending timeout start:"+this.timeout);
		// Timer.schedule takes the delay in milliseconds and runs the task on the Timer's own
		// thread, which is why the work hops to the Handler.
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
	 * Bound to the Looper of the thread that constructs the object. Cancelling the timer after
	 * sendingTimeout also ends the Timer thread.
	 */
	Handler OperateInMainThreadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sendingTimeout();
        		deleteSendingTimeoutTimer();
        }
	};
	/**
	 * When a listener is set, finish always fires here; timeout fires before it only if IOSuccess
	 * was set.
	 */
	private void sendingTimeout(){
		if (this.sendingMessageInterface != null){
			if (IOSuccess){
				this.sendingMessageInterface.IOSendingMessageTimeoutBlock(this);
				this.sendingMessageInterface.IOSendingMessageFinishBlock(this);
			}
			else{
				this.sendingMessageInterface.IOSendingMessageFinishBlock(this);
			}
		}
	}

}

/*
 * Reassembles a voice or image file that a device sends in numbered segments. Construction builds
 * a key from the active user, IMEI, date and type, adds a Chat through DataBaseManager and reports
 * Init. Each AddSegmentData call stores a segment by index, updates the chat's progress, reports
 * Success and restarts a 60-second inactivity timer. When the stored count reaches totalSegment,
 * the timer expires, or receiveSegmentFailed is called, the present segments are joined in index
 * order and written to the chat's file. Images also get a thumbnail, the chat is saved with state
 * 4, and Finish or Timeout is reported.
 */
package com.tornenex.tracker.socket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.tornenex.tracker.datamanager.ByteStream;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IOReceiveSegmentObject {
	public String imei;
	public Date date;
	public int type;
	public Chat chat;
	public String key;
	public int totalSegment;
	

	/**
	 * Segments keyed by index; a repeated index replaces the earlier bytes without raising the
	 * count.
	 */
	private SparseArray<byte[]> contentArray;
	private IOReceiveSegmentInterface segmentInterface = null;
	private Timer timeoutTimer;
	/**
	 * Seconds allowed between segments; multiplied by 1000 for Timer.
	 */
	private final int segmentTimeout = 60;
	private Context context;
	
	public interface IOReceiveSegmentInterface{
		public void IOReceiveSegmentInitBlock(IOReceiveSegmentObject segmentObject);
		public void IOReceiveSegmentSuccessBlock(IOReceiveSegmentObject segmentObject);
		public void IOReceiveSegmentFinishBlock(IOReceiveSegmentObject segmentObject);
		public void IOReceiveSegmentTimeoutBlock(IOReceiveSegmentObject segmentObject);
	}
	
	public IOReceiveSegmentObject(Context context, IOReceiveSegmentInterface segmentInterface, String imei, Date date, int type, int totalSegment){
		this.context = context;
		this.imei = imei;
		this.date = date;
		this.type = type;
		this.totalSegment = totalSegment;
		
		this.segmentInterface = segmentInterface;
		this.contentArray = new SparseArray<byte[]>(this.totalSegment);
		
		// Types other than 2 and 3 get an empty suffix, so their key is just user ID, IMEI and
		// date.
		String cmdString = "";
		if (type == 2) {// 语音
			cmdString = "voi";
		} else if (type == 3) {// 图片
			cmdString = "img";
		}		
		key = CreateKey(imei, date, cmdString);
		
		chat = new Chat(context, imei, type, 2, date, type == 2 ? 0 : 1, 3, "", 0, 0, key, new Date());
		chat.totalSegment = this.totalSegment;
		chat.currentSegment = contentArray.size();
		DataBaseManager.getInstance().AddChat(chat);
		if(this.segmentInterface != null){
			this.segmentInterface.IOReceiveSegmentInitBlock(this);
		}
	}
	
	public SparseArray<byte[]> getContentArray() {
		return contentArray;
	}

	/**
	 * Concatenates with no separators: user u1, IMEI 86, formatted date D and img give u186Dimg.
	 * It uses whichever user is active at call time.
	 */
	public static String CreateKey(String imei, Date date, String cmdString){
		String dateString = Utils.stringFromDateWithFormat(date, Utils.sdf_yMdHms_nocommond);
		String userID = UserConnectList.getInstance().activeUserID;
		String key = String.format("%s%s%s%s", userID, imei, dateString, cmdString);
		TrackerLog.println(TrackerLog.getFileLineMethod(), "segment data key : " + key);
		return key;
	}
	/**
	 * Null content still counts as activity: progress is reported and the timer is restarted, but
	 * nothing is stored. Completion is judged by count, so indexes outside 0 to totalSegment-1
	 * count toward it but are skipped when assembling.
	 */
	public void AddSegmentData(int index, byte[] content){
		TrackerLog.println(TrackerLog.getFileLineMethod(), "add segment : " + index);
		if (contentArray == null) {
			contentArray = new SparseArray<byte[]>(this.totalSegment);
		}
		if (content != null) {
			contentArray.put(index, content);
		}
		chat.currentSegment = contentArray.size();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "current segment count : " + contentArray.size());
		if (segmentInterface != null) {
			segmentInterface.IOReceiveSegmentSuccessBlock(this);
		}
		// Restarted on every segment, then cancelled at once if this segment completed the set.
		this.createTimeoutTimer();
		if (contentArray.size() == this.totalSegment) {
			this.deleteTimeoutTimer();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "接收完整，开始拼装segment包");
			this.saveSegmentData();
			if (segmentInterface != null) {
				segmentInterface.IOReceiveSegmentFinishBlock(this);
			}
		}
	}
	
	/**
	 * Assembles now from whatever has arrived and reports Timeout. A pending timeout message is
	 * removed first so the file is not written a second time.
	 */
	public void receiveSegmentFailed(){
		this.deleteTimeoutTimer();
		OperateInMainThreadHandler.removeMessages(1);
		this.receiverTimeoutTimer();
	}
	
	private void createTimeoutTimer() {
		this.deleteTimeoutTimer();
		timeoutTimer = new Timer();
        timeoutTimer.schedule(
                new TimerTask() {

        	        	@Override
        				public void run() {
        	        		TrackerLog.println(TrackerLog.getFileLineMethod(), "segment received timeout");
        	        		Message msg = OperateInMainThreadHandler.obtainMessage();
        					msg.what = 1;
        					OperateInMainThreadHandler.sendMessage(msg);
        				}
                }, segmentTimeout * 1000);
	}
	
	public void deleteTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	/**
	 * Bound to the constructing thread's Looper, so the Timer thread's message makes saving run on
	 * that thread.
	 */
	Handler OperateInMainThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 在规定的时间内未收到包，超时
				receiverTimeoutTimer();
				deleteTimeoutTimer();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void receiverTimeoutTimer(){
		TrackerLog.e(TrackerLog.getFileLineMethod(), "接收超时，开始拼装segment包");
		saveSegmentData();
		if (segmentInterface != null) {
			segmentInterface.IOReceiveSegmentTimeoutBlock(this);
		}
	}
	
	/**
	 * Missing indexes are skipped, so a partial transfer writes the present segments back to back;
	 * segments 0 and 2 of 3 are joined with no gap. A write error is only printed, and the chat is
	 * still set to state 4 and saved.
	 */
	private void saveSegmentData(){
    	ByteStream datas = ComponentSegmentData();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "component data length = " + datas.size());
		if (this.chat == null) {
			String userID = UserConnectList.getInstance().activeUserID;
			this.chat = DataBaseManager.getInstance().GetChat(userID, this.imei, this.date, 2, 0);
		}
		String sourceFilePath = this.chat.GetFilePath();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "filePath = " + sourceFilePath);
		File sourceFile = new File(sourceFilePath);
		BufferedOutputStream bos = null;
		try {
		    FileOutputStream fos = new FileOutputStream(sourceFile);
		    bos = new BufferedOutputStream(fos);
		    bos.write(datas.array(), 0, datas.size());
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    if (bos != null) {
		        try {
		            bos.close();
		        } catch (IOException e1) {
		            e1.printStackTrace();
		        }
		    }
		}
		this.chat.state = 4;
		if (this.chat.type == 2) {
			this.chat.content.GetAmrDuration();
		}else if(this.chat.type == 3){
			// Decodes at one third of each dimension and stores the result as a JPEG at the
			// thumbnail path. A file that fails to decode gets no thumbnail.
			Bitmap bitmap = BitmapFactory.decodeFile(sourceFilePath,getBitmapOption(3));
			if(bitmap !=null){
			   String nailFilePath = this.chat.GetNailImageFilePath();
			   File nailFile = new File(nailFilePath);
			try {
				nailFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(nailFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}		
		}
		DataBaseManager.getInstance().AddChat(this.chat);
	}
	/**
	 * inPurgeable lets the decoded pixels be reclaimed under memory pressure on platform versions
	 * that honour it.
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize){
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}
	
	/**
	 * Reads only indexes 0 to totalSegment-1, in order.
	 */
	private ByteStream ComponentSegmentData(){
		TrackerLog.println(TrackerLog.getFileLineMethod(), "key = " + key);
		ByteStream datas = new ByteStream();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "total len" + datas.size());
		for(int i =0; i < totalSegment; i++){
			byte[] data = contentArray.get(i);
			if (data != null) {
				datas.push(data, data.length);
				TrackerLog.println(TrackerLog.getFileLineMethod(), "segment data is valid..... at index : " + i + ", data length : " + data.length + "total len" + datas.size());
			}else{
				TrackerLog.e(TrackerLog.getFileLineMethod(), "segment data is null..... at index : " + i);
			}
		}
		TrackerLog.println(TrackerLog.getFileLineMethod(), "dataArray Len: " + datas.size());
		return datas;
	}
}

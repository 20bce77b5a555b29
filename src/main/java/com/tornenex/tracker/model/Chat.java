/*
 * Models one chat message for a device IMEI: type, direction, send and local times, read and
 * delivery state, sender role and a ChatContent that holds either text or the local paths of a
 * voice or image file. The constructor derives timestamps and builds ChatContent, which resolves
 * file paths through FileUtils and, for voice, measures duration by scanning the AMR file. GetKey
 * combines the active user, IMEI, time and type into an identifier, and the progress bar and text
 * view passed to RefreshReceivingController are kept on the message.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Date;

public class Chat implements Serializable {
	private static final long serialVersionUID = 4266683982463127241L;

	public static class CHAT_TYPE {
		public static final int NONE = 0;
		public static final int TEXT = 1;
		public static final int VOICE = 2;
		public static final int IMAGE = 3;
	}

	public static class CHAT_DIRECTION {
		public static final int NONE = 0;
		public static final int SEND = 1;
		public static final int RECEIVE = 2;
	}

	public static class CHAT_STATE {
		//通用
		public static final int SENDING = 0;
		public static final int SENDFAILED = 1;
		public static final int SENDSUCCESS = 2;
		
		//接收
		public static final int RECEIVING = 3;
		public static final int RECEIVED = 4;
		
		//离线发送
		public static final int SENDOFFLINE = 5;
	}

	public String imei; //当前对话框所属的imei号
	public int type;//消息种类（文字、语音、图片等）
	public int direction;//消息方向（发送/接收）
	public Date date;//消息发送时间，对于发送消息来说也是本地化时间
	public Date localDate;//消息的本地化时间，对于接收消息来说，与date不同，date为推送消息的发送时间
	public int isGroup; // 0表示非群聊，1表示群聊
	public int hasRead; //0未读  1已读
	public int state;// 0正在发送或者收  1发送或者接收失败  2成功（服务器收到）
	public String servicePath;//文件在服务器上的路径
	public ChatContent content;// 内容
	public int roleIndexReceived;// 角色（发送方角色）
	
	public long dateInterval; //时间戳
	public long localDateInterval; //时间戳

	public int currentSegment;
	public int totalSegment;
	public ProgressBar receivingProgressBar;
	public TextView receivingPersentTv;
	
	public Chat(Context context, String imei, int type, int direction, Date date, int readed, int state, String file_path, int roleIdx, int isGroup, String context_or_file, Date localDate) {
		this.imei = imei;
		this.type = type;
		this.direction = direction;
		this.date = date;
		this.hasRead = readed;
		this.state = state;
		this.servicePath = file_path;
		this.roleIndexReceived = roleIdx;
		this.isGroup = isGroup;
		
		// dateInterval stays 0 when date is null; localDate falls back to date, so for sent
		// messages both times match, and localDateInterval is 0 only if both are null.
		if (date != null) {
			dateInterval = date.getTime();
		}
		if (localDate != null) {
			this.localDate = localDate;
		} else {
			this.localDate = date;
		}
		if (this.localDate != null) {
			localDateInterval = this.localDate.getTime();
		}
		
		// context_or_file is read according to type: message text for TEXT, a file name for VOICE
		// or IMAGE; any other type leaves the empty defaults.
		content = new ChatContent(context, context_or_file, type);
	}
	
	// 返回文件路径
	public String GetFilePath() {
		String fileFullPath = null;
		
		if (type == CHAT_TYPE.VOICE) {
			fileFullPath = content.voicePath;
		} else if (type == CHAT_TYPE.IMAGE) {
			fileFullPath = content.imagePath;
		}
		
		return fileFullPath;
	}
	
	// 返回大图缩略图文件路径
	public String GetNailImageFilePath() {
		String fileFullPath = null;
		
		// Only IMAGE content sets this path; other types return the empty string from the
		// ChatContent defaults, while GetFilePath returns null for them.
		fileFullPath = content.imageNailPath;
		
		return fileFullPath;
	}
	
	// 返回消息的唯一键（用户 + IMEI + 时间 + 类型）
	public String GetKey() {
		String typeString = "";
		
		if (type == CHAT_TYPE.VOICE) {
			typeString = "voi";
		} else if (type == CHAT_TYPE.IMAGE) {
			typeString = "img";
		}
		
		// Text messages add no suffix, so their key is just user, IMEI and formatted date.
		String filePath = UserConnectList.getInstance().activeUserID + imei + Utils.sdf_yMdHms_nocommond.format(date) + typeString;
		
		TrackerLog.println(TrackerLog.getFileLineMethod(), "key = " + filePath );
		return filePath;
	}
	
	/**
	 * 传入一个接收中控制控件
	 * @param receivingView 接收进度条
	 * @param receivingPersentTv 接收百分比文本
	 */
	public void RefreshReceivingController(ProgressBar receivingView, TextView receivingPersentTv) {
		this.receivingProgressBar = receivingView;
		this.receivingPersentTv = receivingPersentTv;
	}
	
	public class ChatContent implements Serializable {
	    public String text; //文字
	    public String voiceName; //语音文件名
	    public String voicePath; //语音文件地址
	    public int voiceDuration; //语音时间
	    public String imageName; //图片文件名
	    public String imagePath; //图片文件地址
	    public String imageNailPath; //图片缩略图文件地址
	    public Bitmap imageTail;//图片缩略图

	    public ChatContent(){
			text = "";
			voiceName = "";
			voicePath = "";
			voiceDuration = 0; 
			imageName = "";
			imagePath = "";
			imageNailPath = "";
			imageTail = null;
		}
		public ChatContent(Context context, String context_or_file, int type){
			this();
			switch(type){
				case CHAT_TYPE.TEXT://文字
					text = context_or_file;
					break;
				case CHAT_TYPE.VOICE://音频
					voiceName = context_or_file;
					voicePath = FileUtils.GetAmrAudioPath(context, voiceName);
					GetAmrDuration();
					break;
				case CHAT_TYPE.IMAGE://图片
					imageName = context_or_file;
					imagePath = FileUtils.GetJpgImagePath(context, imageName);
					imageNailPath = FileUtils.GetJpgImagePath(context, imageName + "_nail");
					break;
				default:
					break;
			}
		}
		
		/**
		 * 获取AMR文件的播放时长（单位为秒）
		 */
		public void GetAmrDuration() {
			long duration = -1;  
			
			if (voicePath != null) {
				File file = new File(voicePath);
			    if (file != null && file.exists()) {
			    	// Each header byte's bits 3 to 6 give a value from 0 to 15 that indexes this
			    	// table; the entry plus one is how far pos moves to the next header.
			    	int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };  
			    	
			    	RandomAccessFile randomAccessFile = null;
			    	try {  
			    		randomAccessFile = new RandomAccessFile(file, "rw");
			    		long length = file.length();// 文件的长度
			    		// Scanning starts after the first six bytes of the file.
			    		int pos = 6;// 设置初始位置
			    		int frameCount = 0;// 初始帧数
			    		int packedPos = -1;
			    		byte[] datas = new byte[1];// 初始数据值
			    		while (pos <= length) {
			    			randomAccessFile.seek(pos);
			    			if (randomAccessFile.read(datas, 0, 1) != 1) {
			    				// A short read, which also happens when pos lands exactly on
			    				// length, replaces the starting -1 with (length - 6) / 650 before
			    				// frame time is added.
			    				duration = length > 0 ? ((length - 6) / 650) : 0;
			    				break;
			    			}
			    			packedPos = (datas[0] >> 3) & 0x0F;
			    			pos += packedSize[packedPos] + 1;
			    			frameCount++;
			    		}

			    		// Each counted frame adds 20; if the loop ended by pos passing length, the
			    		// starting -1 remains in the sum.
			    		duration += frameCount * 20;// 帧数*20
			    	} catch (IOException e) {  
			    		e.printStackTrace();  
			    	} finally {
			    		if (randomAccessFile != null) {
			    			try {
			    			    randomAccessFile.close();
			    			}  catch (IOException e) {  
			    				e.printStackTrace();  
			    			} 
			    		}
			    	}
			    }
			}
			
			// Converts to whole seconds, rounding up only above 500: 1501 gives 2, 1500 gives 1; a
			// missing file leaves -1, giving 0.
			voiceDuration = (int)(duration / 1000) + (duration % 1000 > 500 ? 1 : 0);
		}
	}

}

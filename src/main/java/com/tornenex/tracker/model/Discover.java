/*
 * Builds one discover item from a JSON object, keeping its time, type and story fields, and caches
 * the story's image and audio as files in the discover directory. The constructor starts an image
 * download when no local copy exists, and reads the audio length when a local copy does. Audio is
 * downloaded only when downloadVoice() is called. Downloads run on worker threads that stream into
 * a temp file, rename it to the final name and post numbered messages to a Handler. On the
 * constructing thread the Handler then updates the attached ProgressBar or ImageView, retries the
 * image, shows a network-error toast or broadcasts that the voice is ready.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.utils.AppUtils;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Discover {
	public String title;
	public String description;
	public String imageURL;
	public String voiceURL;
	public String dateStr;
	private String typeStr;
	public Date date;
	
	private ImageView imageContentView;
	private ProgressBar voiceDownloadingProgressBar;
	private Context context;	
	/**
	 * totalDownloadSize and currentDownloadSize are written by the voice worker thread and read by
	 * the handler to fill the progress bar.
	 */
	public int totalDownloadSize;
	public int currentDownloadSize;
	public int currentPlaySeconds;
	public	int totalPlaySeconds;
	private InputStream imageInputStream;
	private OutputStream imageOutputStream;
	private URLConnection imageConnection;
	public boolean inDownloadingImage;

	private InputStream voiceInputStream;
	private OutputStream voiceOutputStream;
	private URLConnection voiceConnection;
	
	public boolean inDownloadingAudio;
	public boolean inPlayingAudio;
	
	/**
	 * Must run on a thread with a Looper, because the handler field is initialised before this
	 * body runs and binds to the current thread's Looper. A null object is logged and leaves every
	 * field but context unset.
	 */
	public Discover(Context context, String dateType,JSONObject discover) {
		this.context = context;
		if(discover == null)
		{
			TrackerLog.e(TrackerLog.getFileLineMethod(), "discover json is null...........");
			return;
		}
		typeStr		= dateType;
		dateStr 	= AppUtils.getStringFromJson(discover,"time");
		if(dateStr != null) {
			try {
				// A time string that fails to parse leaves date null, while dateStr keeps the raw
				// text that the file names are built from.
				date = Utils.sdf_yMdHm_nocommond.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		try {
			// getJSONObject throws when "story" is absent, so the catch below leaves title,
			// description and both URLs null.
			JSONObject story = discover.getJSONObject("story");
			if(story != null) {
				title 		= AppUtils.getStringFromJson(story,"name");
				description = AppUtils.getStringFromJson(story,"discribe");
				imageURL 	= AppUtils.getStringFromJson(story,"pic");
				voiceURL 	= AppUtils.getStringFromJson(story,"content");

				// Only a missing image starts a download; an existing file is reused as it is.
				if(imageURL!=null&&!imageIsExist()){
					downloadImage();
				}
				// The duration can only be read from a local file. When the audio is not cached
				// yet, it is set after downloadVoice() finishes, through message 2.
				if (voiceURL != null && voiceIsExist()) {
					createVoiceDuration();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the final name only, so the temp file written during a download never counts and a
	 * half-written image is not seen as present.
	 */
	public boolean imageIsExist(){
		boolean res = false;
		final String imageLocalPath = this.createImageLocalPath();
		if(imageLocalPath != null){
			File f = new File(imageLocalPath);
			if (f!=null && f.exists()){
				res = true;
			}
		}
		return res;
	}
	
	public boolean voiceIsExist(){
		boolean res = false;
		final String voiceLocalPath = this.createVoiceLocalPath();
		if(voiceLocalPath != null){
			File f = new File(voiceLocalPath);
			if (f!=null && f.exists()){
				res = true;
			}
		}
		return res;
	}
	
	public String createImageLocalPath(){
		final String tmpLocalName = createImageLocalName();
		String tmpLocalPath = FileUtils.getDiscoverDir(context) + tmpLocalName;
		return tmpLocalPath;
	}
	
	public String createVoiceLocalPath(){
		final String tmpLocalName = createVoiceLocalName();
		String tmpLocalPath = FileUtils.getDiscoverDir(context) + tmpLocalName;
		return tmpLocalPath;
	}
	
	/**
	 * Example: typeStr "a", dateStr "b" and extension "jpg" give "abImage.jpg". With no imageURL
	 * the name is empty, so the path becomes the discover directory alone.
	 */
	private String createImageLocalName(){
		String localName = "";
		if(this.imageURL!=null) {
			String entensionName = AppUtils.getExtensionName(this.imageURL);
			localName = this.typeStr + this.dateStr + "Image." + entensionName;
		}
		return localName;
	}
	
	private String createVoiceLocalName(){
		String localName = "";
		if(this.voiceURL!=null){
			String entensionName = AppUtils.getExtensionName(this.voiceURL);
			localName = this.typeStr + this.dateStr + "Audio." + entensionName;
		}
		return localName;
	}
	
	/**
	 * MediaPlayer.create returns null when the file cannot be opened, and totalPlaySeconds then
	 * stays unchanged. Otherwise milliseconds are truncated, so 65400 becomes 65, and the player
	 * is released at once.
	 */
	public void createVoiceDuration(){
		MediaPlayer tmpMP = MediaPlayer.create(context, Uri.parse(createVoiceLocalPath()));
		if(tmpMP != null){
			totalPlaySeconds = tmpMP.getDuration() / 1000;
			tmpMP.release();
		}
	}

	// 0: voice size known, 1: voice progress, 2: voice done, 3: image done, 4: retry image, 5: network error
	private Handler handler = new Handler() {
		// Runs on the thread that created this object, so view and toast calls happen there. The
		// ProgressBar and ImageView stay null until the Refresh methods attach them.
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					TrackerLog.i("文件长度----------->", totalDownloadSize + "");
					break;
				case 1:
					TrackerLog.i(TrackerLog.getFileLineMethod(), "下载进度"+" total : " + totalDownloadSize + ", current : " + currentDownloadSize);
					if(voiceDownloadingProgressBar != null) {
						// Max is set on every progress message because totalDownloadSize is known
						// only after the connection answers.
						voiceDownloadingProgressBar.setMax(totalDownloadSize);
						voiceDownloadingProgressBar.setProgress(currentDownloadSize);
					}
					break;
				case 2:
					createVoiceDuration();
					Intent intentSuccess = new Intent();
					intentSuccess.setAction(GlobalAction.ActionCreator(context, "DownloadVoiceSuccess"));
					context.sendBroadcast(intentSuccess);
					break;
				case 3:
					if (imageContentView!=null){
						// Passes the view's measured width and a 300 dp height for scaling the
						// cached file; before layout the measured width is 0.
						Bitmap bitmap=AppUtils.GetBitmapFromLocalPath(createImageLocalPath(),imageContentView.getMeasuredWidth(), Utils.dip2px(context,300));
						if (bitmap!=null){
							imageContentView.setImageBitmap(bitmap);
						}
					}
					break;
				case 4:
					// Each retry starts a fresh worker thread. Because downImageFile posts this
					// message after every IOException, a download that keeps failing keeps
					// retrying about once a second.
					downloadImage();
					break;
				case 5:
					Toast.makeText(context, R.string.error_network_prompt_string, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Each call of downloadImage or downloadVoice replaces the matching thread field.
	 */
	private Thread downloadImageThread;
	private Thread downloadVoiceThread;
	
	public void downloadImage(){
		// The previous worker is interrupted and dropped before a new one starts, so only the
		// latest thread stays referenced.
		if (downloadImageThread!=null) {
			downloadImageThread.interrupt();
			downloadImageThread=null;
		}
		downloadImageThread=new Thread() {
			@Override
			public void run() {
				try {
					downImageFile(imageURL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		downloadImageThread.start();
	}
	
	public void downloadVoice(){
		if (downloadVoiceThread!=null) {
			downloadVoiceThread.interrupt();
			downloadVoiceThread=null;
		}

		// With no voiceURL nothing starts, but any earlier voice thread has already been
		// interrupted.
		if (voiceURL != null) {
			downloadVoiceThread = new Thread() {
				@Override
				public void run() {
					try {
						downVoiceFile(voiceURL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			downloadVoiceThread.start();
		}
	}
	
	/**
	 * Only stores the bar; it is filled by later progress messages, not at once.
	 */
	public void RefreshVoiceDownloadProgressBar(ProgressBar progressBar){
		this.voiceDownloadingProgressBar = progressBar;
	}
	
	/**
	 * Only stores the view; the image is shown when message 3 arrives.
	 */
	public void RefreshImageContentView(ImageView mContentImageView){
		this.imageContentView=mContentImageView;
	}
	
	private void downImageFile(String url) {
		try {
			URL _url = new URL(url);
			imageConnection = _url.openConnection();
			if(imageConnection.getReadTimeout() == 5){
				TrackerLog.i("---------->", "当前网络有问题");
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 4;
					handler.sendMessage(message);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			imageInputStream = imageConnection.getInputStream();
			// Streams into "temp" plus the final name and renames only after the whole body is
			// written, so imageIsExist() never sees a partial file.
			String tmpFileName  = "temp"+createImageLocalName();
			String tmpFilePath  = FileUtils.getDiscoverDir(context)+tmpFileName;
			String imgFilePath  = createImageLocalPath();
			File tmpFile = new File(tmpFilePath);
			if (tmpFile.exists() && tmpFile.isFile()) {
				tmpFile.delete();
			}
			tmpFile.createNewFile();
			imageOutputStream = new FileOutputStream(tmpFile);
			
			// Reads in 4 KB chunks. A read of 0 bytes writes nothing, and only -1 ends the loop.
			byte[] buffer = new byte[1024*4];
			int size;
			while ((size = imageInputStream.read(buffer)) != -1) {

				if(size>0){
					imageOutputStream.write(buffer, 0, size);

				}
			}
			
			imageOutputStream.flush();
			imageInputStream.close();
			imageOutputStream.close();
			tmpFile.renameTo(new File(imgFilePath));
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		} catch (IOException e) {
			// Any IOException waits one second on this worker thread and then asks the handler to
			// start a new image download.
			try {
				Thread.sleep(1000);
				Message message = new Message();
				message.what = 4;
				handler.sendMessage(message);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			TrackerLog.println("success");
		}
	}
	
	private void downVoiceFile(String url) {
		try {
			URL _url = new URL(url);
			voiceConnection = _url.openConnection();
			if(voiceConnection.getReadTimeout() == 5){
				TrackerLog.i("---------->", "当前网络有问题");
				Message message = new Message();
				message.what = 5;
				handler.sendMessage(message);
			}
			voiceInputStream = voiceConnection.getInputStream();
			String tmpFileName  = "temp"+	createVoiceLocalName();
			String tmpFilePath  = FileUtils.getDiscoverDir(context)+tmpFileName;
			String voiceFilePath  = createVoiceLocalPath();
			File temp = new File(tmpFilePath);
			if (temp.exists() && temp.isFile()) {
				temp.delete();
			}
			temp.createNewFile();
			// Set before the length is read. It returns to false only on success, so after an
			// exception it stays true.
			inDownloadingAudio = true;
			// Length is -1 when the server does not send one; then the loop below reads until the
			// end of the stream.
			totalDownloadSize = voiceConnection.getContentLength();
			voiceOutputStream = new FileOutputStream(temp);
			byte[] buffer = new byte[1024];
			int size;
			// Message 0 only logs the length.
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
			// currentDownloadSize is reset so a second download of the same item starts at zero.
			currentDownloadSize = 0;
			// Example: with a length of 2500 and full 1024-byte reads, the loop reads 1024, 1024
			// and then 452 bytes, and stops at 2500.
			while (totalDownloadSize < 0 || currentDownloadSize < totalDownloadSize) {
				size = voiceInputStream.read(buffer);
				if (size == -1 && totalDownloadSize < 0) {
					break;
				}
				// With a known length, a read returning -1 at early end of stream would lower the
				// count and make the write throw, ending in the network error message.
				currentDownloadSize += size;
				voiceOutputStream.write(buffer, 0, size);
				TrackerLog.i("-------->", currentDownloadSize + "");
				// One progress message is posted per chunk. The handler reads the shared counters
				// when it runs, so it may show a later value than the one current at posting.
				message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			
			voiceOutputStream.flush();
			voiceInputStream.close();
			voiceOutputStream.close();
			// Renamed only after all bytes are written, so voiceIsExist() and
			// createVoiceDuration() see only complete audio.
			temp.renameTo(new File(voiceFilePath));
			inDownloadingAudio = false;
			message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		} catch (FileNotFoundException e) {
			// Each failure path posts message 5, which shows the network-error toast.
			Message message = new Message();
			message.what = 5;
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (MalformedURLException e) {
			Message message = new Message();
			message.what = 5;
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (IOException e) {
			Message message = new Message();
			message.what = 5;
			handler.sendMessage(message);
			e.printStackTrace();
		} finally {
			TrackerLog.println("success");
		}
	}
}

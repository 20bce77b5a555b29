/*
 * Shows a small popup that saves a copy of the image whose path arrives in the "file" extra into
 * the device's DCIM folder. The save button builds the target path from the source file name,
 * copies the bytes and shows a toast with the outcome. Either button then closes the popup. Taps
 * on the inner layout show a hint, and touches that no view handles close it.
 */
package com.tornenex.tracker;

import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.utils.TrackerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SelectPicPopActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_save,btn_cancel;
	private LinearLayout layout;
	private String filename;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_picture_dialog);
		TorneNexApplication.getInstance().addActivity(this);
		filename = this.getIntent().getStringExtra("file");
		btn_save = (Button) findViewById(R.id.btn_take_photo);
		btn_cancel=(Button) findViewById(R.id.btn_cancel);
		layout=(LinearLayout) findViewById(R.id.pop_layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});
		btn_cancel.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, such as taps outside
		// the popup layout, so those close the popup.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {		
		case R.id.btn_take_photo:
			// Example: a source of "/a/b/img.jpg" is copied to "img.jpg" inside the chosen DCIM
			// directory.
			if (copyFile(filename, getFilePath(getFileName(filename)))) {
				Toast.makeText(this, getString(R.string.save_image_succ), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.save_image_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_cancel:
			
			finish();
			break;
		default:
			break;
		}
		
		// Runs after every button, so the popup closes whether or not the save worked.
		finish();
		
	}
	/** 
	* 复制单个文件 
	* @param oldPath String 原文件路径 
	* @param newPath String 复制后路径 
	* @return boolean 
	*/ 
	public boolean copyFile(String oldPath, String newPath) { 
	   TrackerLog.println(TrackerLog.getFileLineMethod(),"oldpath:"+oldPath+"newpath:"+newPath);
	   // Returns false for null paths, a missing source or any exception while copying, and true
	   // only after the whole file has been written.
	   if(oldPath==null||newPath==null){
		   return false;
	   }
	   boolean copyresult=true; 
	   try { 
	       int bytesum = 0; 
	       int byteread = 0; 
	       File oldfile = new File(oldPath); 
	       if (oldfile.exists()) { //文件存在时 
	           InputStream inStream = new FileInputStream(oldPath); //读入原文件 
	           FileOutputStream fs = new FileOutputStream(newPath); 
	           byte[] buffer = new byte[1024]; 
	           // Reads in 1024-byte chunks and writes only the bytes actually read, so a short
	           // last chunk is not padded.
	           while ( (byteread = inStream.read(buffer)) != -1) { 
	               bytesum += byteread; //字节数 文件大小 
	               fs.write(buffer, 0, byteread); 
	           } 
	           fs.flush();
	           fs.close();
	           inStream.close(); 
	          return copyresult;
	       } 
	   } 
	   catch (Exception e) { 
	       return false; 
	   } 
	   return false; 
	} 
	private String getFilePath(String fileName){
		TrackerLog.println(TrackerLog.getFileLineMethod(),"filename:"+fileName);
		String tempPath=null;
		// With external storage mounted, the public DCIM directory is used; otherwise DCIM is
		// placed under the parent of the external storage directory. A null result makes copyFile
		// return false.
		if (ExistSDCard()) {
			File SDCardFile=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if(SDCardFile!=null){
				tempPath=SDCardFile.getPath() + "/" + fileName;
			}
		}else{
			File SDCardFile=Environment.getExternalStorageDirectory();
			if(SDCardFile!=null){
				File sdcard_parent = SDCardFile.getParentFile();
				if(sdcard_parent!=null){
					tempPath=sdcard_parent.getPath()+File.separator+Environment.DIRECTORY_DCIM + "/" + fileName;
				}
			}
		}
		return tempPath;
	}

	private boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	public String getFileName(String pathandname) {

		// Returns the text after the last slash, or null when the path has no slash.
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start + 1, pathandname.length());
		} else {
			return null;
		}

	}
}

/*
 * Holds one contact's details and loads its avatar image. It reads the image from the avatar
 * directory when a file of the same name exists, and otherwise downloads it, caches it and
 * announces it. setAvatarImage chooses between the two paths, while getImage sets avatarBitmap
 * asynchronously and sends a broadcast once a successful response arrives. The stored Context is
 * used for the avatar directory, bitmap loading and the broadcast.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import org.apache.http.Header;

public class MyContactItem implements Serializable{

	private int roleIndex = 0;
	private String number ="";
	private String avatarUrl;
	private int avatarIndex;
	private String nickName;
	private int type;
	private String cornetNum;
	private String wechat;
	private boolean isAdmin;
	private Bitmap avatarBitmap;
	/**
	 * Kept from construction and used by setAvatarImage and the download callback.
	 */
	private Context mContext;
	
	/**
	 * The shortNumber argument is stored as cornetNum and avatar as avatarUrl; no argument is
	 * checked.
	 */
	public MyContactItem(Context context, int roleIndex, String number,String shortNumber, int avIndex, String avatar, String nickName,String wechat, boolean isAdmin,int type) { 
		 
		this.mContext = context;
		this.roleIndex = roleIndex;
		this.number = number;
		this.cornetNum = shortNumber;
		this.avatarUrl = avatar;
		this.avatarIndex = avIndex;
		this.nickName = nickName;
		this.wechat = wechat;
		this.isAdmin = isAdmin;
		this.type = type;
		
	}
	
	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getCornetNum() {
		return cornetNum;
	}

	public void setCornetNum(String cornetNum) {
		this.cornetNum = cornetNum;
	}

	public int getRoleIndex() {
		return roleIndex;
	}

	public void setRoleIndex(int roleIndex) {
		this.roleIndex = roleIndex;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatar(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getAvatarIndex() {
		return avatarIndex;
	}

	public void setAvatarIndex(int avIndex) {
		this.avatarIndex = avIndex;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}

	public void setAvatarBitmap(Bitmap avatarBitmap) {
		this.avatarBitmap = avatarBitmap;
	}

	/**
	 * imageUrl must be non-null. The cache name is the text after the last '/', so "a/b/face.jpg"
	 * maps to face.jpg in the avatar directory, and a URL without '/' is ignored. When a download
	 * is needed, avatarBitmap is not yet set when this method returns.
	 */
	public void setAvatarImage(String imageUrl){
		int lastIndex = imageUrl.lastIndexOf("/");
		if(lastIndex != -1){
			String imageName = imageUrl.substring(lastIndex + 1);
			String iamgepath = FileUtils.getAvatarDir(mContext) +imageName;
			File file = new File(iamgepath);
			if (!file.exists()) {
				getImage(imageUrl,iamgepath);
			}else{
				this.avatarBitmap = Util.getBitmap(mContext, imageName);
			}
		}
	}
	
	
	/**
	 * 本地无此图片时,从网络下载
	 * 
	 * @param url
	 * @param iamgepath
	 */
	private void getImage(String url,final String iamgepath){
		// The response is handled later through the handler's callbacks, not during this call.
		AsyncHttpClient client = new AsyncHttpClient(false, Constants.HTTP_PORT, Constants.HTTPS_PORT);
		// BinaryHttpResponseHandler accepts only responses whose content type matches one of
		// these.
		String[] allowedTypes = new String[] { "image/jpeg","audio/amr" };
		
		client.get(url, new BinaryHttpResponseHandler(allowedTypes) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				 // A body that does not decode leaves avatarBitmap null and skips the file write,
				 // yet the refresh broadcast below is still sent.
				 avatarBitmap = BitmapFactory.decodeByteArray(binaryData, 0,binaryData.length);
				 if (avatarBitmap!=null) {
						try {
							File file = new File(iamgepath);
							// The file is checked again because it may have appeared since the
							// request started; an existing file is never overwritten.
							if(!file.exists()){
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);
								// The image is saved as JPEG at quality 100, whatever format was
								// downloaded.
								avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
								fos.close();
							  }

						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				 
				 // Sent after every successful response so listeners can reload the avatar.
				 mContext.sendBroadcast(new Intent().setAction(GlobalAction.ActionCreator(mContext,"RefreshContactAvatar")));
			}

			// Failures are ignored: avatarBitmap keeps its previous value and no broadcast is
			// sent.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
			}
		});
	}
}

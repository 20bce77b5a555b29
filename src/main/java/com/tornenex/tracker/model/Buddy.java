/*
 * Holds the state of one tracked device and fills it from server JSON. The constructors read
 * identity, role, feature flags, avatar and fences, and InitializeValues runs first so the lists
 * and fence container exist before parsing. The decompose methods then refresh contacts, call
 * records, friends, fences and settings, and the create methods turn the contact list back into
 * comma-joined strings. An avatar is read from the local avatar directory when present; otherwise
 * it is downloaded in the background, saved there, and a "tracker.action.refreshavatar" broadcast
 * tells listeners to redraw. decomposeContactJson merges into whatever items decomposeJson built
 * earlier, so the order of the two calls changes the outcome.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buddy implements Serializable {
	/**
	 * The index-keyed constructor sets this to an empty string when the parsed value fails
	 * Util.isIMEI, which makes isValid return false.
	 */
	public String imei;
	private String nickName;
	private String adminPasscode;
	/**
	 * decomposeJson compares this with the AD value to decide isAdmin.
	 */
	public int roleIndex;
	private BuddyRole role;
	private String avatar;
	/**
	 * Empty until the index-keyed constructor reads VER; the part before the '-' chooses the
	 * feature flags below.
	 */
	private String versionStr = "";
	private String versionType;
	private String phoneNumber;
	private String quickNumber;
	private String downloadURL;
	private boolean isAdmin;
	private boolean receiveNotificationEnable;
	private String passCode;
	private String contactStr = "";
	/**
	 * Rebuilt from scratch by decomposeFriendJson on each call.
	 */
	private ArrayList<FriendItem> friendItems;
	private FenceList fencesList;
	private MastersList mastersList;
	private int shieldFriendship = 0;
	private int mediaVolume = 1;
	private int callingVolume = 1;
	/**
	 * Slot number; isValid accepts only 1 through 6.
	 */
	public int index;
	public LocationPoint lastLocationPoint;
	private MotionsData.MotionsGroup mMotionGroup;
	private LocationPoint mLocationPoint;
	private boolean onlineState;
	private int reportInterval;
	private String classDisableTime = "00 00:00-00:00 12:00-12:00";
	private String timingPowerOff = "ff:ff ff:ff";
	private String alarmTime = "00 00:00";
	private int voltage;
	private int signal;
	private int lastPositionVolt;
	private int lastPositionSignal;
	private ArrayList<FamilyItem> familyItems;
	private ArrayList<MyContactItem> contactItems;
	private int height;
	private int weight;
	private int sex;
	private String birthDay;
	/**
	 * 1000 is also the value RefreshShareData stores and uses when no positive target has been
	 * saved.
	 */
	private int stepTargetValue = 1000;
	private int renewConfig;
	private boolean disablePowerOff;
	private ArrayList<MotionsData.MotionsGroup> motionGroupOneWeekArray;
	private Bitmap avatarBitmap;
	private String masterName;
	private int watchOff = 1;
	private int calter = 0;
	private int malter = 0;
	private ArrayList<CallRecord> callRecords;
	/**
	 * The index-keyed constructor sets this and the five flags below from the version type; any
	 * flag a branch does not assign keeps the initial value given here.
	 */
	private boolean emojiEnable = false;
	private boolean LBSOnly = false;
	private boolean supportCamera = true;
	private boolean supportVibartion = true;
	private boolean supportWatchOff = false;
	private boolean supportGSensor = true;
	/**
	 * Starts as an array from Constants; the version-type branches switch it to
	 * Constants.defaultAvatars for several types and for any unknown type.
	 */
	public int[] avatarArray = Constants.tencentAvatars;
	
	private long trafficStartTime = 0;
	private long chargeStartTime = 0;
	private long selfDefineStartTime = 0;
	
	// waypoints, keyed by date
	private Map<String, ArrayList<MapPoint>> waypoints;
	/**
	 * Used for preferences, the avatar directory, resource strings and the refresh broadcasts.
	 */
	private Context mContext;
	
	/**
	 * Filled from "whitelistenable" in decomposeContactJson.
	 */
	private int whitelistEnable=0;
	
	/**
	 * InitializeValues is not called here, so the contact, family, friend and call-record lists
	 * and the fence and masters lists stay null until a setter assigns them.
	 */
	public Buddy(Context context) {
		waypoints = new HashMap<String, ArrayList<MapPoint>>();
		mContext = context;
	}
	

	/**
	 * Builds the same object as the two-argument constructor, with the same null collections.
	 */
	public Buddy(Context context, int i) {
		waypoints = new HashMap<String, ArrayList<MapPoint>>();
		mContext = context;
	}

	/**
	 * The keys carry the slot number as a suffix; for example, index 3 reads D3, R3, A3, N3, P3
	 * and IF3 from the same object.
	 */
	public Buddy(Context context, int index, JSONObject buddyJson) {
		this.waypoints = new HashMap<String, ArrayList<MapPoint>>();

		mContext = context;
		// Must run before parsing, because the fence step at the end calls addFence on the
		// FenceList it creates.
		InitializeValues();
		
		if(buddyJson != null){
			TrackerLog.println(TrackerLog
					.getFileLineMethod(), "BuddyJSon:" + buddyJson.toString());
			String IMEIKey = "D" + index;
			String RoleKey = "R" + index;
			String IsAdminKey = "A" + index;
			String NickNameKey = "N" + index;
			String PhoneKey = "P" + index;
			String InfoKey = "IF" + index;
			this.index = index;
			this.imei = Util.getStringFromJson(buddyJson, IMEIKey);
			// Every other field is read only for a valid IMEI; otherwise imei becomes an empty
			// string and the rest keep their defaults.
			if(imei != null && Util.isIMEI(imei)){
				this.roleIndex = Util.getIntegerFromJson(buddyJson, RoleKey);
				this.phoneNumber = Util.getStringFromJson(buddyJson,PhoneKey);
				// Any positive value counts as admin.
				this.isAdmin = Util.getIntegerFromJson(buddyJson, IsAdminKey) > 0;
				this.role = BuddyRole.getRole(roleIndex);
				String tempNickName = Util.getStringFromJson(buddyJson, NickNameKey).trim();
				// The stored nickname is Base64, so it is decoded before use.
				nickName = TorneNexTool.getdecodeBase64(tempNickName);
				JSONObject infoJson = null;

				try {
					// A missing or non-object IF entry is only logged. infoJson then stays null
					// and the version, settings, avatar and fence parsing are all skipped.
					infoJson = buddyJson.getJSONObject(InfoKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(infoJson != null){
					String VERKey = "VER";
					versionStr = Util.getStringFromJson(infoJson, VERKey);
					String [] verification = versionStr.split("-");
					// Flags change only when the split gives exactly two parts. A value with no
					// '-' or with several, such as "A-B-C", leaves every flag at its initial
					// value.
					if(verification.length==2){
						versionType = verification[0];
						if(versionType.equals("Q5")){
							emojiEnable = true;
							LBSOnly = false;
							supportCamera = true;
							supportVibartion = true;
							supportWatchOff = true;
						}
						else if(versionType.equals("Q1")){
							emojiEnable = true;
							LBSOnly = true;
							supportCamera = false;
							supportVibartion = false;
							supportGSensor = false;
							
						}
						else if(versionType.equals("C1")){
							emojiEnable = true;
							LBSOnly = true;
							supportCamera = true;
							supportVibartion = false;
							supportGSensor = false;
							
						}
						else if(versionType.equals("H1")){
							emojiEnable = true;
							LBSOnly = true;
							supportCamera = true;
							supportVibartion = false;
							supportGSensor = false;
							avatarArray = Constants.defaultAvatars;
						}
						else if(versionType.equals("Q2")){
							emojiEnable = true;
							LBSOnly = false;
							supportCamera = true;
							supportVibartion = false;
							supportGSensor = false;
						}
						else if(versionType.equals("QQ")||versionType.equals("Q3")){
							emojiEnable = false;
							LBSOnly = false;
							supportCamera = true;
							supportVibartion = true;
						}
						else if(versionType.equals("C2")||versionType.equals("X2")){
							emojiEnable = true;
							LBSOnly = true;
							supportCamera = true;
							supportVibartion = false;
							supportGSensor = false;
							avatarArray = Constants.defaultAvatars;
						}
						else if(versionType.equals("HD")||versionType.equals("XK")){
							emojiEnable = false;
							LBSOnly = false;
							supportCamera = true;
							supportVibartion = true;
							supportWatchOff = true;
							if(versionType.equals("HD")){
								avatarArray = Constants.defaultAvatars;
							}
						}
						else {
							emojiEnable = false;
							LBSOnly = false;
							supportCamera = true;
							supportVibartion = true;
							avatarArray = Constants.defaultAvatars;
						}
					}
					String NTFKey = "NTF";
					// Any nonzero value turns notifications on; the same rule applies to PK below.
					receiveNotificationEnable = Util.getIntegerFromJson(infoJson, NTFKey) ==0 ? false : true;
					String IKey = "I";
					reportInterval = Util.getIntegerFromJson(infoJson, IKey);
					String PKey = "PK";
					disablePowerOff = Util.getIntegerFromJson(infoJson, PKey)==0 ? false : true;
					String SHKey = "SH";
					height = Util.getIntegerFromJson(infoJson, SHKey);
					String SWKey = "SW";
					weight = Util.getIntegerFromJson(infoJson, SWKey);
					String SSKey = "SS";
					sex = Util.getIntegerFromJson(infoJson, SSKey);
					String aKey = "URL";
					String downloadurl = Util.getStringFromJson(infoJson, aKey);
					String iamgeName = Util.getStringFromJson(infoJson, "AV");
					String imagepath = null;
					// A path is built only for a non-empty AV name; otherwise no avatar is loaded
					// here.
					if(iamgeName!=null&&!iamgeName.isEmpty()){
						imagepath = FileUtils.getAvatarDir(mContext)+iamgeName;
					}
					// The name comes from the server, so the joined path is used only if its
					// canonical form stays inside the avatar directory.
					if(imagepath!=null&&isInAvatarDir(imagepath)){
						File file = new File(imagepath);
						// A cached file is decoded at once. Otherwise the download runs in the
						// background and fills the avatar fields later, so they can still be empty
						// when the constructor returns.
						if(file.exists()){
							Bitmap bitmap = GetBitmapFromLocalPath(imagepath);
							setAvatarBitmap(bitmap);
							setAvatar(Util.bitmaptoString(bitmap));
						}
						else {
							DownloadBitmapFromServicePath(downloadurl+iamgeName, imagepath);
						}
					}
				
				
				// read fence data 
				this.fencesList.addFence(infoJson);
				}
			}
			else{
				imei = "";
			}
		}

	}

	
	public boolean isValid(){
		// Needs both a slot in the range 1..6 and an IMEI accepted by Util.isIMEI; an object from
		// the two-argument constructor, whose index stays 0, always fails.
		boolean isvalid = index >0 && index<=6 && imei!= null && Util.isIMEI(imei);
		return isvalid;
	}
	
	/**
	 * Builds a device from a subscription entry that uses the short keys sn, C, R, A and ph in
	 * place of the index-suffixed keys.
	 */
	public Buddy(Context context, JSONObject userSubscribeJson) {
		this.waypoints = new HashMap<String, ArrayList<MapPoint>>();

		mContext = context;
		InitializeValues();
		
		if(userSubscribeJson == null){
			TrackerLog.e(TrackerLog.getFileLineMethod(),"add subscribe json in buddy, but json is null........");
		}
		else{
			this.imei = Util.getStringFromJson(userSubscribeJson,"sn");
			if(imei != null && Util.isIMEI(imei)){
				this.index = Util.getIntegerFromJson(userSubscribeJson,"C");
				this.roleIndex = Util.getIntegerFromJson(userSubscribeJson,"R");
				// A value of 0 or less means not admin.
				this.isAdmin = Util.getIntegerFromJson(userSubscribeJson,"A") <= 0 ? false : true;
				this.phoneNumber = Util.getStringFromJson(userSubscribeJson,"ph");
				this.role = BuddyRole.getRole(roleIndex);
			
				// Called last because the stored step target is looked up by this imei.
				this.RefreshShareData();
			}
		}
		
	}
	
	/**
	 * Sex, height and weight get defaults here; the index-keyed constructor overwrites them with
	 * SS, SH and SW when the info object is present.
	 */
	private void InitializeValues() {
		quickNumber = "";
		fencesList = new FenceList(mContext);
		mastersList = new MastersList(mContext);
		
		familyItems = new ArrayList<FamilyItem>();
		contactItems = new ArrayList<MyContactItem>();
		friendItems = new ArrayList<FriendItem>();
		callRecords = new ArrayList<CallRecord>();
		sex = 0;
		height = 60;
		weight = 20;
		
	}

	/**
	 * Loads the step target saved for the active user and this IMEI. When none is stored (0 or
	 * less), it saves 1000 and uses it, so later reads find a value.
	 */
	private void RefreshShareData() {
		// load the step target from local preferences
		String activeUserID = UserConnectList.getInstance().activeUserID;
		
		int tempValue = PreferencesManager.getInstance(mContext).GetLastStepTargetValue(activeUserID, this.imei); 
		if( tempValue > 0){
			stepTargetValue = tempValue;
		}
		else{
			PreferencesManager.getInstance(mContext).SetLastStepTargetValue(activeUserID, this.imei, 1000);
			stepTargetValue = 1000;
		}
	}
	
	/**
	 * Both paths are made canonical, which resolves ".." and links, so a name like "../x.jpg" that
	 * leaves the directory fails the test.
	 */
	private boolean isInAvatarDir(String imagePath) {
		try {
			String base = new File(FileUtils.getAvatarDir(mContext)).getCanonicalPath();
			String target = new File(imagePath).getCanonicalPath();
			// The separator is appended so a sibling such as ".../avatars2/x" does not match a
			// base of ".../avatars".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			// A path that cannot be resolved is treated as outside the directory.
			return false;
		}
	}

	/**
	 * Returns a 100x100 bitmap or null. Worked example: a 250x120 image gives ratios 2.5 and 1.2,
	 * the larger is truncated to inSampleSize 2, decoding yields 125x60, and the final scale
	 * stretches that to 100x100 without keeping the aspect ratio.
	 */
	private Bitmap GetBitmapFromLocalPath(String avatarPath){
		Bitmap bitmap = null;
		if(avatarPath.isEmpty()){
			return bitmap;
		}
		
		if(bitmap == null){
			// set request image size
			int requestWidth = 100;
			int requestHeight = 100;
			
			// get image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight; no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// read Bitmap here, get size, without mem allocation
			BitmapFactory.decodeFile(avatarPath, options);
			int realWidth = options.outWidth;
			int realHeight = options.outHeight;
			
			float scaleWidtho = 0.0f, scaleHeighto = 0.0f;
			// Images already within 100x100 leave both ratios at 0, which BitmapFactory treats as
			// a sample size of 1.
			if (realWidth > requestWidth || realHeight > requestHeight) {
				scaleWidtho = (float)realWidth / requestWidth;
				scaleHeighto = (float)realHeight / requestHeight;
			}
			
			//预缩放
			options.inJustDecodeBounds = false;
			float scale = Math.max(scaleWidtho, scaleHeighto);
			options.inSampleSize = (int)scale;
			
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(avatarPath, options));
			Bitmap decoded = weak.get();
			// An unreadable or non-image file ends here with null.
			if(decoded == null){
				return null;
			}
			bitmap = Bitmap.createScaledBitmap(decoded, requestWidth, requestHeight, true);
		}
		
		return bitmap;
	}
	/**
	 * Fetches urlPath asynchronously; on success it updates both avatarBitmap and the avatar
	 * string, caches the image at imagePath and broadcasts a refresh.
	 */
	private void DownloadBitmapFromServicePath(String urlPath, final String imagePath){
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler rejects responses whose Content-Type is not in this list, so they reach
		// onFailure rather than onSuccess.
		String[] allowedTypes = new String[] {"image/jpeg", "audio/amr"};
		client.get(urlPath, new BinaryHttpResponseHandler(allowedTypes){									
					
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(arg2, 0, arg2.length);
				// Bytes that do not decode as an image leave the fields unchanged and send no
				// broadcast.
				if (bitmap != null) {
					avatarBitmap = bitmap;
					avatar = Util.bitmaptoString(bitmap);
					// save bitmap
					try {
						File file=new File(imagePath);
						// An existing file is never overwritten, so a file written earlier to that
						// path wins over the new download.
						if(!file.exists()){
							 file.createNewFile();
							 FileOutputStream fos = new FileOutputStream(file);
							 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							 fos.flush();
							 fos.close();	
							
						}
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
					//refresh ui
					mContext.sendBroadcast(new Intent().setAction("tracker.action.refreshavatar"));
				}
			}
												
			// Failures are ignored, so the avatar keeps its previous value and no broadcast is
			// sent.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}
	 
	/**
	 * The cache file name is the text after the last '/', so "a/b.jpg" maps to "b.jpg" in the
	 * avatar directory. A URL with no '/' does nothing.
	 */
	public void setAvatarImage(String avatarURL){//load the avatar from the local cache or download it
		int avatarIndex = avatarURL.lastIndexOf("/");
		if(avatarIndex!=-1){
			String imageName=avatarURL.substring(avatarIndex+1);
			String iamgepath = FileUtils.getAvatarDir(mContext) + imageName;
			File file = new File(iamgepath);
			if(!file.exists()){//if avatar does not exist in folder,then download it
				// Only the avatar string is filled later by the download; avatarBitmap is not
				// touched on this path.
				getImage(avatarURL, iamgepath);
			}//if avatar exists in folder,then get bitmap
			else{
				// getBitmap takes the bare file name and joins it to the avatar directory itself.
				Bitmap bitmap = getBitmap(imageName);
				//Set Avatar To Base64
				avatar = Util.bitmaptoString(bitmap);
			}
		}

	}
	/**
	 * Takes a file name relative to the avatar directory and applies the same two-pass 100x100
	 * decode as GetBitmapFromLocalPath; an empty name or an undecodable file gives null.
	 */
	public Bitmap getBitmap(String iamgeName){//get the bitmap from local file
		Bitmap bitmap = null;
		String url = "";
		if ("".equals(iamgeName)) {
			return bitmap;
		} else {
			url = iamgeName;
		}
		if (bitmap == null) {
			// set request image size
			int requestWidth = 100;
			int requestHeight = 100;

			String imagepath = FileUtils.getAvatarDir(mContext) + url;

			// get image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// read Bitmap here, get size, without mem allocation
			BitmapFactory.decodeFile(imagepath, options);
			int realWidth = options.outWidth;
			int realHeight = options.outHeight;

			float scaleWidtho = 0.0f, scaleHeighto = 0.0f;
			if (realWidth > requestWidth || realHeight > requestHeight) {
				scaleWidtho = (float) realWidth / requestWidth;
				scaleHeighto = (float) realHeight / requestHeight;
			}

			// 预缩放
			options.inJustDecodeBounds = false;
			float scale = Math.max(scaleWidtho, scaleHeighto);
			options.inSampleSize = (int) scale;

			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
					BitmapFactory.decodeFile(imagepath, options));
			Bitmap decoded = weak.get();
			if (decoded == null) {
				return null;
			}
			bitmap = Bitmap.createScaledBitmap(decoded, requestWidth,
					requestHeight, true);

		}

		return bitmap;
	}

	/**
	 * Same download-and-cache flow as DownloadBitmapFromServicePath, except that success sets only
	 * the avatar string and leaves avatarBitmap as it was.
	 */
	private void getImage(String url, final String iamgepath) {
		// This client uses the HTTP and HTTPS ports from Constants.
		AsyncHttpClient client = new AsyncHttpClient(false, Constants.HTTP_PORT, Constants.HTTPS_PORT);
		String[] allowedTypes = new String[] { "image/jpeg", "audio/amr" };
		client.get(url, new BinaryHttpResponseHandler(allowedTypes) {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(arg2, 0,
						arg2.length);
				if (bitmap != null) {
					avatar = Util.bitmaptoString(bitmap);
					// save bitmap
					try {
						File file = new File(iamgepath);
						if (!file.exists()) {
							file.createNewFile();
							FileOutputStream fos = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									fos);
							fos.flush();
							fos.close();

						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
					// refresh ui
					mContext.sendBroadcast(new Intent().setAction("tracker.action.refreshavatar"));

				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}
		});
	}

	/**
	 * Performs a blocking HTTP GET and decodes the body. It returns null on a bad URL, an I/O
	 * error or undecodable data, and Android forbids calling it on the main thread.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Runs returnBitMap off the main thread for the URL given to the constructor, then applies the
	 * result on the main thread.
	 */
	public class downLoadImage extends AsyncTask<String, Integer, Bitmap>{
		private String url;

		public downLoadImage(String url){
			this.url = url;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			TrackerLog.println(TrackerLog
					.getFileLineMethod(), "in doInBackground...");
			return returnBitMap(url);
		}
		
		@Override
		protected void onPostExecute(Bitmap result){	
			TrackerLog.println(TrackerLog
					.getFileLineMethod(), "result="+result);

			// A failed download leaves the avatar unchanged and sends no broadcast.
			if(result!=null){
				TrackerLog.println(TrackerLog
						.getFileLineMethod(), "获取图片成功");

				avatar = Util.bitmaptoString(result);

				
				// 刷新UI界面
				mContext.sendBroadcast(new Intent().setAction("tracker.action.refreshavatar"));
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Rebuilds the contact list as exactly 16 items for positions 1..16 from the parallel comma
	 * lists PB (number), PBS (short number), PBA (avatar index) and PBN (Base64 nickname). AD
	 * names the admin position.
	 */
	public void decomposeJson(Context context, JSONObject mJSONObject) {
		TrackerLog.println(TrackerLog
				.getFileLineMethod(), "jsonOB:" + mJSONObject);
		// A null or empty object returns before anything is cleared, so the existing contacts are
		// kept.
		if (mJSONObject == null) {
			return;
		} else if (mJSONObject.length() <= 0)
			return;
		
		String contactStr = null, cornetStr = null, avatarStr = null, nickNameStr = null;
		String[] contactArray = null, cornetArray = null, avatarArray = null, nickNameArray = null;
		
		contactStr = Util.getStringFromJson(mJSONObject, "PB");
		cornetStr = Util.getStringFromJson(mJSONObject, "PBS");
		avatarStr = Util.getStringFromJson(mJSONObject, "PBA");
		nickNameStr= Util.getStringFromJson(mJSONObject, "PBN");
		int admin = Util.getIntegerFromJson(mJSONObject, "AD");
		// The device-level flag is true only when the admin position equals this device's
		// roleIndex.
		if(admin==this.roleIndex){
			isAdmin = true;
		}else{
			isAdmin = false;
		}
		
		// The -1 limit keeps trailing empty fields, so "a,,b," gives four entries and positions
		// stay aligned across the four lists.
		contactArray	= contactStr.split(",", -1);
		cornetArray = cornetStr.split(",", -1);
		avatarArray = avatarStr.split(",", -1);
		nickNameArray = nickNameStr.split(",", -1);
		
		// Cleared before the loop, so any items left by decomposeContactJson are discarded.
		contactItems.clear();
		for (int i = 0; i < 16; i++) {
		
			String phoneNum="";
			String cornetNum="";
			String nickName=BuddyRole.getName(i + 1, mContext);
			int avatarIndex = i + 1;
			boolean isAdmin;
			
			// Positions past the end of a list keep the defaults set above: an empty number, and
			// the role name for that position as the nickname.
			if( i < contactArray .length )
				phoneNum = contactArray[i];
			if(i < cornetArray.length)
				cornetNum = cornetArray[i];
			
			if(i < avatarArray.length){
				String avartarIndex = avatarArray[i];
				if(avartarIndex == null || avartarIndex.isEmpty())
					avatarIndex = i + 1;
				else {
					try {
						// A blank or non-numeric avatar field falls back to the position itself;
						// for example, position 5 gets avatar index 5.
						avatarIndex = Integer.valueOf(avartarIndex);
					} 
					catch (NumberFormatException e) {
						avatarIndex = i + 1;
					}
				}
			}
			
			if( i < nickNameArray.length ){
				String tempStr = nickNameArray[i];
				String tempNickName = "";
				if(!tempStr.equals(""))
					tempNickName = TorneNexTool.getdecodeBase64(tempStr);
				// An empty or blank-decoding nickname keeps the default role name.
				if(!tempNickName.equals( "" )){
					nickName = tempNickName;
				}	
			}
			
			// Each item is flagged admin only when its 1-based position equals AD.
			isAdmin= admin==i+1;

			MyContactItem myContactItem = new MyContactItem(context, i+1, phoneNum, cornetNum, avatarIndex, "", nickName, "", isAdmin, 1);
			contactItems.add(myContactItem);
		}
		
	}
	
	/**
	 * Merges the positions 1..30 in the "contacts" object into contactItems. Existing items are
	 * updated in place, and positions beyond the current list size are appended as new items.
	 */
	public void decomposeContactJson(Context context, JSONObject contactJson){
		JSONObject dataJson = Util.getJSONObjectFromJson(contactJson, "contacts");
		TrackerLog.println(TrackerLog
				.getFileLineMethod(), "contactJson:" + dataJson);
		whitelistEnable = Util.getIntegerFromJson(dataJson, "whitelistenable");
		for(int i=1;i<=30;i++){
			String phoneNumKey = "phonenum" + i;
			String shortNumKey = "shortnum" + i;
			String avartarKey = "avatar" + i;
			String nickNameKey ="name"+i;
			String wechat="wechataccount" + i;
			String phoneNum=Util.getStringFromJson(dataJson, phoneNumKey);
			String cornetNum = Util.getStringFromJson(dataJson, shortNumKey);
			String avartarUrl = Util.getStringFromJson(dataJson, avartarKey);
			String nickNameValue = Util.getStringFromJson(dataJson, nickNameKey);
			String wechatValue=Util.getStringFromJson(dataJson, wechat);
			
			// After decomposeJson builds 16 items, positions 1..16 take this branch and 17..30 are
			// appended, giving 30. Starting from an empty list, all 30 are appended.
			if(i<=contactItems.size()){
				MyContactItem mContactItem=contactItems.get(i-1);
				// A number is filled only into an empty slot and only from position 7 up, so
				// positions 1..6 keep what decomposeJson set.
				if(mContactItem.getNumber().equals(""))
					if(phoneNum!=null&&i>6)
						mContactItem.setNumber(phoneNum);
				// A short number likewise fills only an empty slot, at any position.
				if(mContactItem.getCornetNum().equals(""))
					if(cornetNum!=null)
						mContactItem.setCornetNum(cornetNum);
				// A non-empty avatar URL stores the URL and also starts the
				// local-cache-or-download lookup for it.
				if(avartarUrl!=null&&!avartarUrl.equals("")){
					mContactItem.setAvatar(avartarUrl);
					mContactItem.setAvatarImage(avartarUrl);
				}
				// A missing or empty name resets the nickname to the default role name, which
				// replaces any nickname decomposeJson decoded.
				if(nickNameValue!=null&&!nickNameValue.equals(""))
					mContactItem.setNickName(nickNameValue);
				else
					mContactItem.setNickName(BuddyRole.getName(i, mContext));
				if(wechatValue!=null)
					mContactItem.setWechat(wechatValue);

			}else{
				// New items start with avatar index 1 and are never admin.
				MyContactItem mContactItem=new MyContactItem(context,i, phoneNum, cornetNum, 1, avartarUrl, nickNameValue, wechatValue, false, 1);
			
				mContactItem.setAvatarImage(avartarUrl);
				contactItems.add(mContactItem);				
			}
			
		}
	}
	//decompose callRecords response
	public void decomposeCallRecordsJson(Context context, JSONObject callRecordsJson){
		// Cleared first, so a null or empty object leaves an empty list rather than the previous
		// records.
		callRecords.clear();
		if(callRecordsJson==null)
			return;
		
		if(callRecordsJson.length()<=0)
			return;
		
		try {
			//get device IMEI
			String imeiStr = callRecordsJson.getString("SN");
			TrackerLog.println(TrackerLog
					.getFileLineMethod(), "imei:" + imeiStr);
			//get saved keys
			JSONArray tokensJson = callRecordsJson.getJSONArray("name");
			// "name" lists the column names; each row in "log" is an array whose values follow
			// those columns by position.
			ArrayList<String> tokensList = new ArrayList<String>();
			for(int i=0;i<tokensJson.length();i++){
				TrackerLog.println(TrackerLog
						.getFileLineMethod(), tokensJson.getString(i));
				
				tokensList.add(tokensJson.getString(i));
			}
			//get saved values
			JSONArray valuesJson = callRecordsJson.getJSONArray("log");
			CallRecord tempRecord=null;
			//construct callRecord
			for(int i=0;i<valuesJson.length();i++){
				tempRecord=new CallRecord();				
				// For example, with names ["time","phonenum"], a row's element 0 is split into
				// date and time and element 1 becomes the phone number. Columns with other names
				// are ignored.
				JSONArray dataJson=valuesJson.getJSONArray(i);
				for(int j=0;j<dataJson.length();j++){
					
					if(tokensList.get(j).equals("phonenum")){
						String phoneNumStr=dataJson.getString(j);
						tempRecord.setPhoneNum(phoneNumStr);
					}
					if(tokensList.get(j).equals("duration")){
						int durationInt=dataJson.getInt(j);					
						tempRecord.setDuration(durationInt);
					}
					
					if(tokensList.get(j).equals("io")){
						int typeInt=dataJson.getInt(j);					
						tempRecord.setType(typeInt);
					}
					
					if(tokensList.get(j).equals("time")){
						String timeString=dataJson.getString(j);
						String dataStr=Utils.getDateFromString(timeString);
						String timeStr=Utils.getTimeFromString(timeString);
						tempRecord.setDate(dataStr);
						tempRecord.setTime(timeStr);
					
					}
				}
				// A row is added only after all its columns are read, so a JSONException stops
				// parsing but keeps the rows completed before it.
				callRecords.add(tempRecord);
			}
			
			//print call records to adb
			for(int i=0;i<callRecords.size();i++){
				CallRecord callRecord=callRecords.get(i);
				TrackerLog.println(TrackerLog
					.getFileLineMethod(), "test--phone:"+callRecord.getPhoneNum()+",duration:"+callRecord.getDuration()+",type:"+callRecord.getType()+",time:"+callRecord.getTime());
			}
									
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	//decompose friend list
	public void decomposeFriendJson(Context context, JSONArray friendJson){
		TrackerLog.println(TrackerLog
				.getFileLineMethod(), "jsonarray.length():" + friendJson.length());
		// Cleared first, so an empty array leaves no friends.
		friendItems.clear();
		if(friendJson.length() <= 0)
			return;
		
		String avartar="",telephone="",name="",imei="";
		int len = friendJson.length();
		for(int mlen=0;mlen < len;mlen++){
			JSONObject jsonObject;
			try {
				// A placeholder is added before parsing so index mlen always points at this entry.
				// If any of the four keys is missing, the exception skips all setters and the
				// entry stays with empty strings.
				friendItems.add(new FriendItem("", "", "", ""));
				TrackerLog.println(TrackerLog
						.getFileLineMethod(), "friendItems.size():" + friendItems.size());
				
				jsonObject = friendJson.getJSONObject(mlen);
				TrackerLog.println(TrackerLog
						.getFileLineMethod(), "jsonObject:" + jsonObject);
				avartar = jsonObject.getString("avatar");
				telephone = jsonObject.getString("phone");
				name = jsonObject.getString("name");
				imei = jsonObject.getString("sn");
				TrackerLog.println(TrackerLog
						.getFileLineMethod(), "avatar:" + avartar + ",phone:" + telephone + ",name:" + name);
				friendItems.get(mlen).setAvatar(avartar);
				friendItems.get(mlen).setName(name);
				friendItems.get(mlen).setTelephone(telephone);
				friendItems.get(mlen).setImei(imei);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * decompose fence json
	 * @param context
	 * @param mJSONObject
	 */
	public void decomposeFenceJson(Context context, JSONObject mJSONObject) { 
		// Fills fences 1 and 2 in place from the keys FA, FN, FR, FT, FIN and FNA suffixed with
		// the fence number.
		FenceList fenceList = getFencesList();
		if (fenceList == null) {
			fenceList = new FenceList(mContext);
		}
		for (int i = 1; i <= 2; i++) {
			Fence mFence = fenceList.getFenceWithIndex(i);
			try {
				// A missing FA key throws here and leaves that fence untouched; a later missing
				// key leaves the values already set.
				String FAKey = "" + mJSONObject.getDouble("FA" + i);
				TrackerLog.println(TrackerLog
						.getFileLineMethod(), " Buddy Latitude before FA" +FAKey);				 
				if (!"".equals(FAKey)) {
					double   test = (Double.valueOf(FAKey))/(1E6); 
					TrackerLog.println(TrackerLog
							.getFileLineMethod(), " Buddy Latitude after FA" +test);

					// The latitude arrives scaled by 1E6, so 22500000 becomes 22.5; FN and the
					// other values are stored as read.
					mFence.setCenterLatitude(Double.valueOf(FAKey) / (1E6));	
					mFence.setCenterLongitude(mJSONObject.getDouble("FN" + i));
					TrackerLog.println(TrackerLog
							.getFileLineMethod(), " Buddy Latitude FN" +mJSONObject.getDouble("FN" + i));
					mFence.setRadius(mJSONObject.getInt("FR" + i));
					mFence.setPeriod(mJSONObject.getString("FT" + i));
					mFence.setInOutMode(mJSONObject.getInt("FIN" + i));
					mFence.setNameIndex(mJSONObject.getInt("FNA" + i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Stores the list back, which matters only when a new FenceList was created above.
		setFenceList(fenceList);

	}
	
	/**
	 * get setting info 
	 * @param context
	 * @param mJSONObject
	 */
	public void decomposeSettingJson(Context context, JSONObject mJSONObject) {
		// A null or empty object returns without changing any setting.
		if (mJSONObject == null) {
			return;
		} else if (mJSONObject.length() <= 0)
			return;
		//report interval
		int reportIntervalInt = Util.getIntegerFromJson(mJSONObject, "I");		
		String classDisableTimeStr = Util.getStringFromJson(mJSONObject, 	"ST");		
		String alarmTimeStr =Util.getStringFromJson(mJSONObject, "AT");		
		String timingPowerOffStr =Util.getStringFromJson(mJSONObject, "PT");
		// These locals shadow the fields of the same name; the setters below copy them into the
		// fields.
		int watchOff = Util.getIntegerFromJson(mJSONObject, "penable");
		int mediaVolume = Util.getIntegerFromJson(mJSONObject, "mvol");
		int callingVolume = Util.getIntegerFromJson(mJSONObject, "svol");
		int calterInt = Util.getIntegerFromJson(mJSONObject, "calter"); 
		int malterInt = Util.getIntegerFromJson(mJSONObject, "malter");
		int shieldFriendshipInt = Util.getIntegerFromJson(mJSONObject, "Unhide");
		
		TrackerLog.println(TrackerLog
				.getFileLineMethod(), "classDisableString="+classDisableTimeStr);

		TrackerLog.println(TrackerLog
				.getFileLineMethod(), "alarmString="+alarmTimeStr);
		TrackerLog.println(TrackerLog
				.getFileLineMethod(), "timingPowerOffString:" + timingPowerOffStr);
		setReportInterval(reportIntervalInt);
		setClassDisableTime(classDisableTimeStr);
		setAlarmTime(alarmTimeStr);
		setTimingPowerOff(timingPowerOffStr);
		setWatchOff(watchOff);
		setMediaVolume(mediaVolume);
		setCallingVolume(callingVolume);
		setCalter(calterInt);
		setMalter(malterInt);
		setShieldFriendship(shieldFriendshipInt);

	}
	
	/**
	 * get volume setting info 
	 * @param context
	 * @param mJSONObject
	 */
	public void decomposeVolumeSettingJson(Context context, JSONObject mJSONObject) {
		// Updates only the volume and switch settings that decomposeSettingJson also sets; the
		// report interval, time strings and Unhide value are left as they are.
		if (mJSONObject == null) {
			return;
		} else if (mJSONObject.length() <= 0)
			return;
		
		int watchOff = Util.getIntegerFromJson(mJSONObject, "penable");
		int mediaVolume = Util.getIntegerFromJson(mJSONObject, "mvol");
		int callingVolume = Util.getIntegerFromJson(mJSONObject, "svol");
		int calterInt = Util.getIntegerFromJson(mJSONObject, "calter"); 
		int malterInt = Util.getIntegerFromJson(mJSONObject, "malter");
				
		setWatchOff(watchOff);
		setMediaVolume(mediaVolume);
		setCallingVolume(callingVolume);
		setCalter(calterInt);
		setMalter(malterInt);

	}
    /**
     * get quick number
     * @param context
     * @param quickNumObject
     */
    public void decomposeQuickNumberJson(Context context, JSONObject quickNumObject){
    	// A device without an IMEI cannot match any key, so it returns at once.
    	String imei = getImei();
    	if(imei==null)
    		return;
    	try {
			JSONArray quickdialnumberArray = quickNumObject.getJSONArray("quickdialnumber");
			// Only the first element of "quickdialnumber" is read. The version value is discarded,
			// but a missing version throws and aborts the whole parse.
			JSONObject quickNumObject2=quickdialnumberArray.getJSONObject(0);
			quickNumObject2.getString("version");
			JSONArray dataArray=quickNumObject2.getJSONArray("data");
			for(int i=0;i<dataArray.length();i++){
				JSONObject objectTemp=dataArray.getJSONObject(i);
				Iterator<String>keyIterator=objectTemp.keys();
				// Only the first key of each data object is tested, so any further keys in the
				// same object are ignored.
				if(keyIterator.hasNext()){
					String key =keyIterator.next();
					// The match is a substring test against this IMEI. A later matching entry
					// overwrites an earlier one, so the last match wins.
					if(key.contains(imei)){
						String quickNumberStr=dataArray.getJSONObject(i).getString(key);
						if(quickNumberStr!=null)
							setQuickNumber(quickNumberStr);
					}
				}
				
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    
    /**
     * Stores the list by reference under dateKey, replacing any earlier list for that date.
     */
    public void insertWaypoints(String dateKey, ArrayList<MapPoint> waypointsList) {
    	TrackerLog.println(TrackerLog
    			.getFileLineMethod(), "waypoits=" + waypoints);
		// remove old map
		if (waypoints.containsKey(dateKey)) {
			waypoints.remove(dateKey);
		}
		
		// add new map
		waypoints.put(dateKey, waypointsList);
	}
    
	/**
	 * Returns null for a null or empty key or for a date with no entry; callers must handle null.
	 */
	public ArrayList<MapPoint> fetchWaypoints(String dateKey) {
		ArrayList<MapPoint> waypointsList = null;
		if (dateKey != null && dateKey.length() > 0) {
			if(waypoints != null){
				if (waypoints.containsKey(dateKey)) {
					waypointsList = waypoints.get(dateKey);
				}
			}
			
		} else {
			TrackerLog.println(TrackerLog
					.getFileLineMethod(), "dateKey is null!");
		}
		return waypointsList;
	}
    
    /**
     * 制成格式为：头像index1,头像index2,,,...。的字符串
     * @return
     */
    public String createAvatarStr(boolean isChanged,int position,String avatarIndex){
    	// One entry per contact, each followed by a comma. Position is 1-based: with avatar
    	// indexes 1,2,3 and position 2 changed to "7", the result is "1,7,3,,,,,".
    	StringBuffer avatarStr=new StringBuffer();
    	for(int i=0;i<contactItems.size();i++){
    		if(isChanged&&position==i+1){
    			avatarStr.append(avatarIndex+",");
    		}
    		else{
    			int avatarTemp=contactItems.get(i).getAvatarIndex();
    			avatarStr.append(avatarTemp+",");
    		}
    	}
    	// Four extra commas are always appended after the per-contact entries.
    	avatarStr.append(",,,,");
    	return avatarStr.toString();
    }
    /**
     * 制成特定格式的字符串个联系方式加逗号连接
     * @return
     */
    public String createNumberStr(boolean isChanged,int position,String newNumber){
    	// Only items from position 7 onward are sent, so a position of 6 or less never matches.
    	// With 8 contacts the result is "n7,n8,", with a trailing comma.
    	StringBuffer numberStr=new StringBuffer();
    	for(int i=6;i<contactItems.size();i++){//the first six are quick-dial numbers and are not sent
        	if(isChanged&&position==i+1){
        		numberStr.append(newNumber+",");
        	}else{
        		numberStr.append(contactItems.get(i).getNumber()+",");
        	}
        }
    	return numberStr.toString();
    }
    
    /**
     * Sends every contact's short number with a trailing comma; a changed position (1-based)
     * replaces that slot with shortNumber.
     */
    public String createShortNumStr(boolean isChanged,int position,String shortNumber){
    	StringBuffer shortNumStr=new StringBuffer();
    	for(int i=0;i<contactItems.size();i++){
        	if(isChanged&&position==i+1){
        		shortNumStr.append(shortNumber+",");
        	}else{
        		shortNumStr.append(contactItems.get(i).getCornetNum()+",");
        	}
        }
    	return shortNumStr.toString();
    }
    
     /**
      * Produces one Base64 nickname per contact, joined by commas, with the last comma removed.
      */
     public String createNickNameStr(boolean isChanged,int position,String nick){
    	StringBuffer nickNameStr=new StringBuffer();
    	for(int i=0;i< contactItems.size();i++){
        	if(isChanged&&position==i+1){
        		// The replacement nickname is encoded as given, whatever its length.
        		String base64nickName = TorneNexTool.getBase64(nick);
        		nickNameStr.append(base64nickName+",");
        	}else{
        		String temStr = contactItems.get(i).getNickName();
    			if(temStr != null){
    				String contactNickNameStr;
    				// A stored name longer than 4 characters is sent as the default role name for
    				// that position; a name of 4 or fewer is sent as is.
    				if(temStr.length() > 4){
    					contactNickNameStr = BuddyRole.getName(i+1, mContext);
    				} else {
    					contactNickNameStr = temStr;
    				}
    				String encodeStr = TorneNexTool.getBase64(contactNickNameStr);
    				nickNameStr.append(encodeStr + ",");    				    
    			}else {
    				// A null nickname leaves an empty slot, which keeps the remaining positions
    				// aligned.
    				nickNameStr.append(",");   				
    			}
        	}
        }
    	String resultStr="";
    	// The trailing comma is removed only when the text is longer than 2 characters; a single
    	// empty slot "," therefore returns "".
    	if(nickNameStr.length()>2)
    		resultStr=nickNameStr.subSequence(0, nickNameStr.length()-1).toString();
    	return resultStr;
    }

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getTimingPowerOff() {
		return timingPowerOff;
	}

	public void setTimingPowerOff(String timingPowerOff) {
		this.timingPowerOff = timingPowerOff;
	}

	
	public String getClassDisableTime() {
		return classDisableTime;
	}

	public void setClassDisableTime(String classDisableTime) {
		this.classDisableTime = classDisableTime;
	}
	

	public String getContactStr() {
		return contactStr;
	}

	public void setContactStr(String contactStr) {
		this.contactStr = contactStr;
	}

	/**
	 * Returns the live list, so callers' changes show up in the create methods.
	 */
	public ArrayList<MyContactItem> getContactItems() {
		return contactItems;
	}

	public void setContactItems(ArrayList<MyContactItem> contactItems) {
		this.contactItems = contactItems;
	}

	public ArrayList<MotionsData.MotionsGroup> getMotionGroupOneWeekArray() {
		return motionGroupOneWeekArray;
	}

	public void setMotionGroupOneWeekArray(
			ArrayList<MotionsData.MotionsGroup> mMotionGroupOneWeekArray) {
		this.motionGroupOneWeekArray = mMotionGroupOneWeekArray;
	}

	public MotionsData.MotionsGroup getmMotionGroup() {
		return mMotionGroup;
	}

	public void setmMotionGroup(MotionsData.MotionsGroup mMotionGroup) {
		this.mMotionGroup = mMotionGroup;
	}

	public ArrayList<FamilyItem> getFamilyItems() {
		return familyItems;
	}

	public void setFamilyItems(ArrayList<FamilyItem> familyitems) {
		this.familyItems = familyitems;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	/**
	 * get the index of tracker
	 * 
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * set the index of tracker
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * get the imei of tracker
	 * 
	 * @return
	 */
	public String getImei() {
		return imei;
	}

	/**
	 * set the imei of tracker
	 * 
	 * @param SN
	 */
	public void setImei(String SN) {
		this.imei = SN;
	}

	/**
	 * get the nickname of Buddy
	 * 
	 * @return String
	 */
	public String getNickName() {
		// Falls back to the baby string resource when no nickname is set or it is empty.
		return nickName != null && nickName.length() > 0 ? nickName : TorneNexTool.getStringFromR(mContext, R.string.baby);
	}
	

	/**
	 * set the nickname of Buddy
	 * 
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * get the role of Buddy
	 * 
	 * @return
	 */
	public BuddyRole getRole() {
		return role;
	}

	/**
	 * set the role of Buddy
	 * 
	 * @param role
	 */
	public void setRole(BuddyRole role) {
		this.role = role;
	}

	public String getPassCode() {
		return passCode;
	}

	public void setPassCode(String passCode) {
		this.passCode = passCode;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getAdminPasscode() {
		return adminPasscode;
	}

	public void setAdminPasscode(String adminPasscode) {
		this.adminPasscode = adminPasscode;
	}	


	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}


	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}


	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public int getReportInterval() {
		return reportInterval;
	}

	public void setReportInterval(int reportInterval) {
		this.reportInterval = reportInterval;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public int getVoltage() {
		return voltage;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	/**
	 * No setter exists; the list is created by InitializeValues and stays null for the
	 * constructors that skip it.
	 */
	public MastersList getMastersList() {
		return mastersList;
	}

	public int getLastPositionVolt() {
		return lastPositionVolt;
	}

	public void setLastPositionVolt(int lastPositionVolt) {
		this.lastPositionVolt = lastPositionVolt;
	}

	public int getLastPositionSignal() {
		return lastPositionSignal;
	}

	public void setLastPositionSignal(int lastPositionSignal) {
		this.lastPositionSignal = lastPositionSignal;
	}


	/**
	 * Returns the live map that insertWaypoints writes into.
	 */
	public Map<String, ArrayList<MapPoint>> getWaypoints() {
		return waypoints;
	}


	public void setWaypoints(Map<String, ArrayList<MapPoint>> waypoints) {
		this.waypoints = waypoints;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getQuickNumber() {
		return quickNumber;
	}

	public void setQuickNumber(String quickNumber) {
		this.quickNumber = quickNumber;
	}

	public boolean getReceiveNotificationEnable() {
		return receiveNotificationEnable;
	}

	public void setReceiveNotificationEnable(boolean receiveNotificationEnable) {
		this.receiveNotificationEnable = receiveNotificationEnable;
	}

	public int getRoleIndex() {
		return roleIndex;
	}

	public void setRoleIndex(int roleIndex) {
		this.roleIndex = roleIndex;
	}

	public LocationPoint getLocationPoint() {
		return mLocationPoint;
	}

	public void setLocationPoint(LocationPoint locationPoint) {
		this.mLocationPoint = locationPoint;
	}

	public FenceList getFencesList() {
		return fencesList;
	}

	public void setFenceList(FenceList fencesList) {
		this.fencesList = fencesList;
	}

	public boolean isOnlineState() {
		return onlineState;
	}

	public void setOnlineState(boolean onlineState) {
		this.onlineState = onlineState;
	}

	public int getStepTargetValue() {
		return stepTargetValue;
	}

	public void setStepTargetValue(int stepTargetValue) {
		this.stepTargetValue = stepTargetValue;
		// Also saves the value for the active user and this IMEI, so RefreshShareData restores it
		// on the next subscription load.
		PreferencesManager.getInstance(mContext).SetLastStepTargetValue(UserConnectList.getInstance().activeUserID, this.imei, stepTargetValue);
	}

	public int getRenewConfig() {
		return renewConfig;
	}

	public void setRenewConfig(int renewConfig) {
		this.renewConfig = renewConfig;
	}


	public boolean isDisablePowerOff() {
		return disablePowerOff;
	}


	public void setDisablePowerOff(boolean disablePowerOff) {
		this.disablePowerOff = disablePowerOff;
	}

	public ArrayList<FriendItem> getFriendItems() {
		return friendItems;
	}


	public void setFriendItems(ArrayList<FriendItem> friendItems) {
		this.friendItems = friendItems;
	}


	/**
	 * Decodes the default avatar drawable the first time no bitmap is set and caches it in the
	 * field, so later calls reuse it.
	 */
	public Bitmap getAvatarBitmap() {
		if(avatarBitmap == null)
		{
			avatarBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar_default);
		}
		return avatarBitmap;
	}


	public void setAvatarBitmap(Bitmap avatarBitmap) {
		this.avatarBitmap = avatarBitmap;
	}


	public String getDownloadURL() {
		return downloadURL;
	}


	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public int getWatchOff() {
		return watchOff;
	}


	public void setWatchOff(int watchOff) {
		this.watchOff = watchOff;
	}


	public int getMediaVolume() {
		return mediaVolume;
	}


	public void setMediaVolume(int mediaVolume) {
		this.mediaVolume = mediaVolume;
	}


	public int getCallingVolume() {
		return callingVolume;
	}


	public void setCallingVolume(int callingVolume) {
		this.callingVolume = callingVolume;
	}


	public int getCalter() {
		return calter;
	}


	public void setCalter(int calter) {
		this.calter = calter;
	}


	public int getMalter() {
		return malter;
	}


	public void setMalter(int malter) {
		this.malter = malter;
	}


	public ArrayList<CallRecord> getCallRecords() {
		return callRecords;
	}


	public void setCallRecords(ArrayList<CallRecord> callRecords) {
		this.callRecords = callRecords;
	}


	public String getVersionStr() {
		return versionStr;
	}


	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}

	public int getShieldFriendship() {
		return shieldFriendship;
	}

	public void setShieldFriendship(int shieldFriendship) {
		this.shieldFriendship = shieldFriendship;
	}

	public boolean isEmojiEnable() {
		return emojiEnable;
	}

	public void setEmojiEnable(boolean emojiEnable) {
		this.emojiEnable = emojiEnable;
	}

	public int getWhitelistEnable() {
		return whitelistEnable;
	}

	public void setWhitelistEnable(int whitelistEnable) {
		this.whitelistEnable = whitelistEnable;
	}

	public boolean isLBSOnly() {
		return LBSOnly;
	}

	public void setLBSOnly(boolean lBSOnly) {
		LBSOnly = lBSOnly;
	}

	public boolean isSupportCamera() {
		return supportCamera;
	}

	public void setSupportCamera(boolean supportCamera) {
		this.supportCamera = supportCamera;
	}

	public boolean isSupportVibartion() {
		return supportVibartion;
	}

	public void setSupportVibartion(boolean supportVibartion) {
		this.supportVibartion = supportVibartion;
	}

	public boolean isSupportWatchOff() {
		return supportWatchOff;
	}

	public void setSupportWatchOff(boolean supportWatchOff) {
		this.supportWatchOff = supportWatchOff;
	}

	public int[] getAvatarArray() {
		return avatarArray;
	}

	public void setAvatarArray(int[] avatarArray) {
		this.avatarArray = avatarArray;
	}

	public String getVersionType() {
		return versionType;
	}

	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}

	public boolean isSupportGSensor() {
		return supportGSensor;
	}

	public void setSupportGSensor(boolean supportGSensor) {
		this.supportGSensor = supportGSensor;
	}

	public long getTrafficStartTime() {
		return trafficStartTime;
	}

	public void setTrafficStartTime(long trafficStartTime) {
		this.trafficStartTime = trafficStartTime;
	}

	public long getChargeStartTime() {
		return chargeStartTime;
	}

	public void setChargeStartTime(long chargeStartTime) {
		this.chargeStartTime = chargeStartTime;
	}

	public long getSelfDefineStartTime() {
		return selfDefineStartTime;
	}

	public void setSelfDefineStartTime(long selfDefineStartTime) {
		this.selfDefineStartTime = selfDefineStartTime;
	}


}

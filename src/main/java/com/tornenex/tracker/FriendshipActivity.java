/*
 * Shows the active buddy's friends as round avatars with name labels at fixed spots over a
 * background picture, and lets an admin long-press an avatar to delete that friend. The first
 * onWindowFocusChanged sizes the picture, builds ten avatar/label slots and calls fetchFriends.
 * fetchFriends and deleteFriend each open a 30-second progress dialog and pass this activity to
 * HttpsComposer as the callback, so every reply reaches response, which closes the dialog and
 * either fills the slots via loadFriendDatas or, after a delete returning 0, fetches again.
 * onLongClick maps a pressed view to its friend by index, relying on friendViews following the
 * buddy's friend item order.
 */
package com.tornenex.tracker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.https.HttpsComposer.HttpCallback;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.FriendItem;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.ProgressDialogUtils.OnTimeOutListener;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.widget.CircularImage;
import com.tornenex.tracker.widget.NoticeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipActivity extends BaseActivity implements OnLongClickListener,HttpCallback{
	
	private static final String TAG ="FriendshipActivity";
	private RelativeLayout mRlBg;
	private ImageView mIvBackground;
    /**
     * Slots in creation order; avatarViews and textViews grow together in AddViews, so the same
     * index names an avatar and the label sharing its box.
     */
    private ArrayList<CircularImage> avatarViews = new ArrayList<CircularImage>();
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
	private TextView mTitleTv;
	private ImageButton btnBack;
    private ImageButton btn_refresh;
    /**
     * Filled by loadFriendDatas: entry i is the slot given to friend item i, which is how
     * onLongClick finds the friend behind a pressed avatar.
     */
    private ArrayList<CircularImage> friendViews = new ArrayList<CircularImage>();
    private ArrayList<TextView> friendNickNames = new ArrayList<TextView>();
    private ArrayList<FriendItem> friendItems;
    private String downloadUrl;
    /**
     * Set on the first window-focus change so the slots are built only once, since focus can
     * change many times while the activity lives.
     */
    private boolean initializeOneFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendship);		
		TorneNexApplication.getInstance().addActivity(this);
		// 初始化界面
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
        mIvBackground = (ImageView) findViewById(R.id.friendship_bg_iv);	
        mRlBg = (RelativeLayout)findViewById(R.id.friendship_bg_rl);
        btnBack = (ImageButton) findViewById(R.id.friendship_back);
        btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        mTitleTv = (TextView) findViewById(R.id.friendship_title);
        mTitleTv.setText(TorneNexTool.getNicName());
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.activity_bottom_out);
			}
		});
        // Refresh sends the same request as the first load; its reply blanks and refills every
        // slot.
        btn_refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 准备显示加载数据框
				fetchFriends();
				
			}
        	
        });
	}
	
	/**
	 * 返回键返回时的动画效果
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key closes with the same slide-out animation as the back button, and returning
        // true stops the default back handling.
        case KeyEvent.KEYCODE_BACK:
            finish();
    		overridePendingTransition(0, R.anim.activity_bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 该方法是编辑头像位置的
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        TrackerLog.println(TrackerLog.getFileLineMethod(), "onWindowFocusChanged------");
        if(initializeOneFlag) return;
        else initializeOneFlag = true;
        // Once the window has focus the background has been laid out, so getWidth gives its real
        // width; the height keeps the 399:598 ratio of the reference picture, e.g. width 798 gives
        // 798 / 399 * 598 = 1196.
        int ivWidth = mIvBackground.getWidth();
        int ivHeight = (int)(ivWidth / 399.0 * 598.0);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ivWidth,ivHeight);
        mIvBackground.setLayoutParams(ivParams);		
		// Each call gives the size, left and top of one slot in 399x598 reference units; the call
		// order fixes avatarViews indices, but loadFriendDatas picks slots at random.
		AddViews(ivWidth,ivHeight,75,10,173);
		AddViews(ivWidth,ivHeight,45,83,106);
		AddViews(ivWidth,ivHeight,64,149,66);
		AddViews(ivWidth,ivHeight,62,55,274);
		AddViews(ivWidth,ivHeight,60,112,206);
		AddViews(ivWidth,ivHeight,75,190,145);
		AddViews(ivWidth,ivHeight,83,304,99);
		AddViews(ivWidth,ivHeight,56,146,320);
		AddViews(ivWidth,ivHeight,60,217,266);
		AddViews(ivWidth,ivHeight,58,282,220);	
		// 获取好友列表
		fetchFriends();
	}
	
	/**
	 * 添加头像和名字在源文件中的位置
	 */
    private void AddViews(int x,int y,float l,float r,float t){
        float ll = 399;
        float rr = 598;
        
        CircularImage circleImageView = new CircularImage(this);    
        // Both sides scale by the width, so the slot is always square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(l/ll*x),(int)(l/ll*x));
        layoutParams.setMargins((int)(r/ll*x), (int)(t/rr*y), 0, 0);
        circleImageView.setLayoutParams(layoutParams);
        // Every slot reports long presses here; onLongClick decides whether the slot currently
        // holds a friend.
        circleImageView.setOnLongClickListener(this);
        mRlBg.addView(circleImageView,layoutParams);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(1, 1, 1, Color.GRAY);
        // The label reuses the avatar's layout params, so its centred text sits over the same
        // square box.
        textView.setLayoutParams(layoutParams);
        mRlBg.addView(textView,layoutParams);

        avatarViews.add(circleImageView);
        textViews.add(textView);
    }
	
	 /**
     * 处理长按亲友头像的事件
     * @param v 所有被长按的TextView 
     * @return 
     */
    @Override
    public boolean onLongClick(View v) {
    	
        // The friend list is reread from the active buddy, so the index found below must match the
        // list used by the last loadFriendDatas; slots with no friend are not in friendViews and
        // do nothing.
        Buddy buddy = TorneNexTool.getActiveBuddy();
        if(buddy != null){
        	friendItems = buddy.getFriendItems();
            TrackerLog.println(TrackerLog.getFileLineMethod(), "size of friendVIew:"+friendViews.size());
            for(int i = 0;i < friendViews.size();i++){
            	
                if(v == friendViews.get(i))
                {
                	// Needs a non-empty IMEI; only an admin buddy gets the delete dialog, others
                	// see a toast.
                	if(friendItems.get(i)!= null && !"".equals(friendItems.get(i).getImei())){
                		if(buddy.isAdmin()){
                			showFriendDialog(friendItems.get(i).getImei(),friendItems.get(i).getName());                    	
                    	}
                		else{
                			Toast.makeText(this, getString(R.string.not_admin), Toast.LENGTH_SHORT).show();
                		}
                	}
                }
            }
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
    
    
    /**
     * 显示是否删除好友的对话框
     * @param friendImei 被删除好友的IMEI
     * @param nickname 删除好友的昵称
     */
    private void showFriendDialog(final String friendImei,String nickname) {

        // The left button confirms and sends the delete, the right one only closes; the nickname
        // goes through getdecodeBase64 just as the slot labels do.
        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setText1(getString(R.string.fri_tv_del, TorneNexTool.getdecodeBase64(nickname)))
        .setButtonLeftText(TorneNexTool.getStringFromR(this,R.string.ok_string))
        .setButtonRightText(TorneNexTool.getStringFromR(this,R.string.cancel_string))
        .setButtonLeftClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //这里是删除家庭成员的操作   
            	deleteFriend(friendImei);
                dialog.dismiss();
            }
        })
        .setButtonRightClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog takes two thirds of the screen width, e.g. 720 pixels on a 1080-pixel
        // display, with height fitting its content.
        lp.width = dm.widthPixels * 2 / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(),"width: "+lp.width + "  "+"height: "+lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Undoes the registration made in onCreate.
		TorneNexApplication.getInstance().removeActivity(this);	
		TrackerLog.println(TrackerLog.getFileLineMethod(),"onDestrory");
	}
	
    
	/**
	 * 删除家庭成员发送请求,等待回调
	 * @param imei 将被删除的人的IMEI
	 */
    public void deleteFriend(String imei){
		// Does nothing without an active connection and buddy; otherwise shows a 30-second loading
		// dialog whose timeout only toasts, then sends the request, whose reply response handles.
		UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
		if (activeQQ == null)return ;
		Buddy activeBuddy = activeQQ.getActiveBuddy();
		if (activeBuddy == null) return;
		// 准备显示加载数据框
		// 超时时间设置为X秒,根据需求可进行修改
		ProgressDialogUtils.getInstance().createProgressDialog(this,
				getString(R.string.wait_string),
				getString(R.string.loading_data_prompt_string), 30,
				new OnTimeOutListener() {

					/**
					 * Loading 倒计时为0时的回调函数
					 * @param diag Loading显示框
					 */
					@Override
					public void onTimeOut(ProgressDialogUtils diag) {
						// 删除好友超时，显示失败信息
						Toast.makeText(diag.getmCurContext(), R.string.delete_friend_timeout, Toast.LENGTH_SHORT).show();
					}
				});
		HttpsComposer.DeleteFriend(this, this,imei);
    }
    
    /**
     * 获取亲友列表
     */
    public void fetchFriends(){
    	
		// Same guards and 30-second dialog as deleteFriend; on success response stores the list on
		// the active buddy and calls loadFriendDatas.
		UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
		if (activeQQ == null)return ;
		Buddy activeBuddy = activeQQ.getActiveBuddy();
		if (activeBuddy == null) return;
		// 准备显示加载数据框
		// 超时时间设置为X秒,根据需求可进行修改
		ProgressDialogUtils.getInstance().createProgressDialog(this,
				getString(R.string.wait_string),
				getString(R.string.getting_friendship), 30,
				new OnTimeOutListener() {
					/**
					 * Loading 倒计时为0时的回调函数
					 * @param diag Loading显示框
					 */
					@Override
					public void onTimeOut(ProgressDialogUtils diag) {
						// 获取亲友列表超时，显示失败信息
						Toast.makeText(diag.getmCurContext(), R.string.get_friendship_timeout, Toast.LENGTH_SHORT).show();
					}
				});
		HttpsComposer.GetFriends(this, this);
    }
    
    /**
     * 界面加载数据
     */
    private void loadFriendDatas() {
        TrackerLog.println(TrackerLog.getFileLineMethod(),"loadFriendDatas------");
        //set all views's background to null and text to ""
        for(int i = 0;i < avatarViews.size();i++){
            avatarViews.get(i).setImageDrawable(null);
            textViews.get(i).setText("");
        }    

        // Default picture for friends without an avatar name.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
        
        final UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if(qqConnect == null) return;
		final Buddy buddy = qqConnect.getActiveBuddy();
        if (buddy == null) return;
        friendItems = buddy.getFriendItems();
        if(friendItems == null) return;
		downloadUrl = TorneNexTool.getActiveBuddy().getDownloadURL();
        TrackerLog.println(TrackerLog.getFileLineMethod(),"friendItem size="+friendItems.size());
        // Copies of the slot lists act as a pool of free slots; each friend takes a random one
        // that is then removed, so no slot is used twice and the layout shuffles on each load.
        ArrayList<CircularImage> tempList = new ArrayList<CircularImage>();
        ArrayList<TextView> tempTvs = new ArrayList<TextView>();
        tempList.addAll(avatarViews);
        tempTvs.addAll(textViews);
        friendViews.clear();
        friendNickNames.clear();
        Random random = new Random(); 
        for(int i = 0;i <friendItems.size();i++){
            TrackerLog.println(TrackerLog.getFileLineMethod(),"tempList.size():" + tempList.size());
            // With more friends than the ten slots, each extra friend shows a failure toast and is
            // skipped.
            if(null == tempList || tempList.size() <= 0)
            {
                Toast.makeText(this, getString(R.string.get_friendship_fail), Toast.LENGTH_SHORT).show();
                continue;
            }
            int randomindex= random.nextInt(tempList.size());
            TrackerLog.println(TrackerLog.getFileLineMethod(),"randomindex:" + randomindex);
            CircularImage tempIv = tempList.get(randomindex);
            TextView textView = tempTvs.get(randomindex);
            
            // A null item ends the load; slots filled so far keep their content.
            if(friendItems.get(i) == null) return;
            String nickname = friendItems.get(i).getName();
            String avatarString = friendItems.get(i).getAvatar();
            textView.setText(TorneNexTool.getdecodeBase64(nickname));
            TrackerLog.println(TrackerLog.getFileLineMethod(),"CircularImage:"+tempIv.toString()+"  Nickname:"+nickname);
                
            // An avatar name with a download URL is fetched or read from cache; no avatar name
            // shows the default; an avatar name with an empty URL leaves the slot blank.
            if(avatarString!=null&&!avatarString.equals("")&&!downloadUrl.equals("")){
            	TrackerLog.println(TrackerLog.getFileLineMethod(),"avatarString:"+avatarString+"  downloadUrl:"+downloadUrl);
                String downLoadUrlString=downloadUrl+avatarString;
                decomposeAvatar(downLoadUrlString,avatarString,tempIv);
            }
            else if(avatarString == null || avatarString.equals("")){
                TrackerLog.println(TrackerLog.getFileLineMethod(),"get default image");
                tempIv.setImageBitmap(bitmap);  
            }
            // Added in friend order, so index i here matches friendItems index i.
            friendViews.add(tempIv);
            friendNickNames.add(textView);                      
            tempList.remove(randomindex);
            tempTvs.remove(randomindex);
        }
		
    }
    
    /**
	 * 反解析用户头像
	 * @param url 头像下载地址
     * @param filename 头像文件名
     * @param circularImage 头像显示控件
	 */
    public void decomposeAvatar(String url,String filename,CircularImage circularImage){
    		// The cached file is the avatar directory plus the server's file name; it is used only
    		// if its canonical path lies inside that directory, otherwise the default picture is
    		// shown.
    		String avatarFileName = FileUtils.getAvatarDir(this);
    		String imagepath = avatarFileName + filename;
	        try{
	        	File file = new File(imagepath);
	        	if(!isInsideDir(new File(avatarFileName), file)){
	        		circularImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default));
	        		return;
	        	}
	        	// Missing files are downloaded (getImage also saves them); existing ones are
	        	// decoded at 100x100, with the default picture if decoding gives null.
	        	if(!file.exists()){
		        	getImage(url,imagepath,circularImage);
	        	}else{
	        		Bitmap bitmap = getBitmap(imagepath);
	        		if(bitmap != null){
						circularImage.setImageBitmap(getBitmap(imagepath));	        			
	        		}else{
	        			circularImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default));
	        		}
	        	}
	        }catch(Exception e){
                TrackerLog.println(TrackerLog.getFileLineMethod(), "uncaught exception");
                circularImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default));
	        }
    }

    /**
     * True only if the file's canonical path starts with the directory's canonical path plus a
     * separator and is longer than it; with base /a/av, x.jpg passes, while ../x.jpg resolves to
     * /a/x.jpg and fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix) && path.length() > prefix.length();
    }

    
	/**
	 * 将本地存储的头像Bitmap取出并且处理成一定大小
	 * @param iamgepath 本地图片地址 
	 * @return 处理后的图片
	 */
    public Bitmap getBitmap(String iamgepath){
        // Target size of each decoded avatar.
        int height = 100;
        int width = 100;
        Bitmap bitmap = null;
        if("".equals(iamgepath)){
        	return null;
        }
        boolean isByBounds=false;
        if(isByBounds){
            bitmap = BitmapFactory.decodeFile(iamgepath);
            bitmap.setDensity(240);
            bitmap = Bitmap.createScaledBitmap(bitmap,width,height, true);
        }else{
            BitmapFactory.Options opts=new BitmapFactory.Options(); 
            // This first pass reads only the image size, without pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(iamgepath,opts);
            int w=opts.outWidth;
            int h=opts.outHeight;
            float scaleW = 0;
            float scaleH = 0;
            // The ratio of image size to 100 on each side is computed only when either side
            // exceeds 100; otherwise both stay 0, and an inSampleSize of 0 is treated as 1.
            if(w>width||h>height){
                scaleW=(float)w/width;
                scaleH=(float)h/height;
            }
            opts.inJustDecodeBounds=false;
            float scale= Math.max(scaleW, scaleH);
            // The larger ratio, truncated, is the subsampling factor: a 400x300 file gives ratios
            // 4 and 3, so it decodes at 100x75 and is then stretched to 100x100.
            opts.inSampleSize= (int) scale;
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(iamgepath, opts));
            bitmap= Bitmap.createScaledBitmap(weak.get(), width, height, true);
        }
        return bitmap;
	}
	
    
    /**
     * loopJ网络访问
     * @param url 头像服务器地址 
     * @param iamgepath 下载的头像存储在本地的地址
	 * @param circleImageView 头像显示控件
	 */
	private void getImage(String url,final String iamgepath, final CircularImage circleImageView){
		// The false flag keeps SSL certificate checks on.
		AsyncHttpClient client = new AsyncHttpClient(false, Constants.HTTP_PORT, Constants.HTTPS_PORT);
		// Responses with other content types are refused by the handler.
		String[] allowedTypes = new String[] { "image/jpeg", "audio/amr" };
        client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed download only logs; the slot keeps what it shows, which after
                // loadFriendDatas is blank.
                TrackerLog.println(TrackerLog.getFileLineMethod(),"getImage onFailure!");
            }
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
                TrackerLog.println(TrackerLog.getFileLineMethod(),"getImage onSuccess!");
    	        // Bytes that don't decode to a bitmap are neither shown nor saved.
    	        final Bitmap bmp = BitmapFactory.decodeByteArray(responseBody, 0,
    	                responseBody.length);
    	        if(bmp != null){
    	            // The view is updated through runOnUiThread.
    	            runOnUiThread(new Runnable() {
    	                @Override
    	                public void run() {
    	                	circleImageView.setImageBitmap(bmp);                    
    	                }
    	            });
                    try { 
                        File file = new File(iamgepath);
                        // The bitmap is saved as JPEG at quality 100 only if no file exists yet,
                        // so the next load takes the cached path in decomposeAvatar; write errors
                        // are only printed.
                        if(!file.exists()){
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    	                    fos.flush();
    	                    fos.close();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
    	        }
			}
        	
		});
	}

	
    /**
     * 获取亲友列表和删除亲友请求的回调
     */
    @Override
	public void response(int httpsType, int httpsState, int errorCode,
			Object object) {
		// The single progress dialog is closed for every reply before either branch runs; a delete
		// followed by fetchFriends opens a new one.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i(TAG, "httpType="+httpsType+"   ,errorCode="+errorCode+"  ,httpsState="+httpsState+"  ,object="+object);
        switch(httpsType){
        // Branch whose messages concern the friend list: states 1 and 2 toast failure and timeout;
        // state 0 needs a JSONObject with array fris and string url, and a null object shows
        // nothing.
        case 41:
    		if(httpsState == 1){
                Toast.makeText(this, R.string.get_friendship_fail, Toast.LENGTH_SHORT).show();
    		}else if(httpsState == 2){
                Toast.makeText(this, R.string.get_friendship_timeout, Toast.LENGTH_SHORT).show();
    		}else if(httpsState == 0){
    			if (object != null) {
    				if (object.getClass().equals(JSONObject.class)) {
						JSONObject jsonObject = (JSONObject) object;
						try {
							JSONArray friendJson = jsonObject.getJSONArray("fris");
	                        String avatarurl = jsonObject.getString("url");
	                        //将服务器返回数据解析处理
	                        Buddy buddy = TorneNexTool.getActiveBuddy();
							if ( buddy!= null) {
								// The URL is stored first because loadFriendDatas reads it from
								// the active buddy when building avatar addresses.
								buddy.setDownloadURL(avatarurl);
								buddy.decomposeFriendJson(this, friendJson);
								loadFriendDatas();
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
    				}else{
                        Toast.makeText(this, R.string.get_friendship_fail, Toast.LENGTH_SHORT).show();
    				}    			
    			}
    		}
        	break;
        // Delete reply: the JSON holds an int under the current IMEI; 0 reloads the list, any
        // other value shows nothing.
        case 42:
    		if(httpsState == 1){
                Toast.makeText(this, R.string.delete_friend_fail, Toast.LENGTH_SHORT).show();
    		}else if(httpsState == 2){
                Toast.makeText(this, R.string.delete_friend_timeout, Toast.LENGTH_SHORT).show();
    		}else if(httpsState == 0){
    			if (object != null) {
    				if (object.getClass().equals(JSONObject.class)) {
						JSONObject jsonObject = (JSONObject) object;
						try {
							String imei = TorneNexTool.getCurrentImei();
							int result = jsonObject.getInt(imei);
							if(result == 0){
								//重新加载亲友列表
								fetchFriends();
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
    				}else{
                        Toast.makeText(this, R.string.delete_friend_fail, Toast.LENGTH_SHORT).show();
    				}    			
    			}
    		}
        	break;
        }
	
	}

}

/*
 * Shows the active buddy's valid fences in a list, lets an admin delete one or start adding one,
 * and keeps the list in step with server replies. onCreate fills the list from the buddy's cached
 * FenceList and then asks the server for fences. Replies come back through response, which
 * switches on httpType: it rebuilds mFenceList from the buddy after a fetch, and refetches after a
 * delete reply whose df is 0. A delete goes from a position through showDelFenceDialog,
 * sendDeleteFence and deleteFence, which opens a progress dialog that response dismisses. A
 * broadcast receiver refreshes the adapter and is unregistered in onDestroy.
 */
package com.tornenex.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.FenceListAdapter;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.Fence;
import com.tornenex.tracker.model.FenceList;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FenceActivity extends BaseActivity
	implements View.OnClickListener, HttpsComposer.HttpCallback

{
	private static final String TAG = "FenceActivity";

	private ImageButton mBtnBack;
	private ImageButton mBtnAdd;
	private ListView 	mLvFence;
	private TextView 	mTvTitle;
	private LinearLayout mLlNoneFence ;
	private TextView mTvNoneFence;
	/**
	 * Built only in onCreate, and only when the buddy already has a FenceList; otherwise it stays
	 * null and every later dataChanged call is skipped.
	 */
	private FenceListAdapter mFencesListAdapter;

	/**
	 * Created in onCreate before anything reads it, so sendDeleteFence can check a position
	 * against its size.
	 */
	private ArrayList<Fence> mFenceList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence);
		TorneNexApplication.getInstance().addActivity(this);
		mFenceList = new ArrayList<Fence>();
		initView();
		IntentFilter intentf = new IntentFilter();
		intentf.addAction("getdresssucc");
		// Registered with GlobalAction.BROADCAST_PERMISSION, so only senders holding that
		// permission reach the receiver.
		registerReceiver(fenceBroadcastReceiver, intentf, GlobalAction.BROADCAST_PERMISSION, null);

		UserConnect userC = UserConnectList.getInstance().activedUser;
		Buddy buddy = null;
		if(null!=userC)
		{
			buddy = userC.getActiveBuddy();
			// A non-admin loses the add button and gets a different empty-list text. With no user
			// or buddy the button stays visible, but onClick checks admin again before doing
			// anything.
			if(null != buddy && ! buddy.isAdmin())
			{
				mBtnAdd.setVisibility(View.GONE);
				mTvNoneFence.setText(getString(R.string.havnot_add_fence_notice));
			}
		}

		if(buddy != null)
		{
			FenceList fl = buddy.getFencesList();
			if(fl!=null)
			{
				// The valid fences are copied into mFenceList before the adapter is built around
				// that list.
				mFenceList.addAll(fl.getAllValidFences());
				mFencesListAdapter = new FenceListAdapter(mFenceList,FenceActivity.this,this);
				TrackerLog.println(TrackerLog.getFileLineMethod(), "mFenceList size: "+mFenceList.size());
				mLvFence.setAdapter(mFencesListAdapter);
			}
			// The fetch is sent whenever a buddy exists, even when no FenceList is cached yet.
			fetchFences();
		}

	}

	private void initView()
	{
		mBtnBack = (ImageButton)findViewById(R.id.fence_btn_back);
		mBtnAdd = (ImageButton)findViewById(R.id.fence_btn_add);
		mLvFence = (ListView)findViewById(R.id.fence_list_view);
		mTvTitle = (TextView)findViewById(R.id.fence_title_tv);
		mLlNoneFence =(LinearLayout)findViewById(R.id.none_fence_ll);
		mTvNoneFence  =(TextView)findViewById(R.id.none_fence_tv);
		mBtnBack.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);

		mTvTitle.setText(TorneNexTool.getNicName());
	}
	  

	/**
	 * Sends the active user's ID and password with the active buddy's imei, index and role.
	 * Without a user or buddy, nothing is sent and no reply will come.
	 */
	private void fetchFences()
	{
		UserConnect qq  = UserConnectList.getInstance().activedUser;
		if(qq!=null)
		{
			Buddy buddy = qq.getActiveBuddy();
			if(buddy != null)
				HttpsComposer.GetFences(this, this, qq.getUserID(), qq.getPassword(), buddy.getImei(), buddy.getIndex(), buddy.getRole());
		}
	}
	/**
	 * Acts only for an admin buddy with a FenceList and a position below mFenceList's size. The
	 * position is mapped to the fence's own index, e.g. position 1 in a list holding fences with
	 * index 3 and 5 deletes fence 5.
	 */
	private void sendDeleteFence(int nPosition)
	{
		UserConnect qq  = UserConnectList.getInstance().activedUser;
		if(qq!=null)
		{
			Buddy buddy = qq.getActiveBuddy();
			if(buddy != null && buddy.isAdmin())
			{
				FenceList fl = buddy.getFencesList();
				if( fl != null && nPosition < mFenceList.size())
				{
					deleteFence(mFenceList.get(nPosition).getIndex());
				}
			}
		}
	}
	
	public void deleteFence(int nFenceIndex)
	{
		UserConnect activedUser = TorneNexTool.fetchActiveQQ();
		if(activedUser != null)
		{
			Buddy buddy = activedUser.getActiveBuddy();
			if(buddy != null)
			{
				// The progress dialog's 60L timeout only shows a toast. A reply of any kind
				// dismisses the dialog in response.
				ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(R.string.del_fence_ing), 60L, new ProgressDialogUtils.OnTimeOutListener()
				{
					@Override
					public void onTimeOut(ProgressDialogUtils dialog)
					{
						TrackerLog.println(TrackerLog.getFileLineMethod(), "del_fence_timeout!");
						Toast.makeText(FenceActivity.this, R.string.del_fence_timeout, Toast.LENGTH_SHORT).show();
					}
				});
				
				
				// The user comes from TorneNexTool.fetchActiveQQ here, not from UserConnectList as
				// in the other methods.
				HttpsComposer.DeleteFence(this, this, activedUser.getUserID(), activedUser.getPassword(), buddy.getImei(), buddy.getIndex(), buddy.getRole(), nFenceIndex);
			}
		}
	}

	private BroadcastReceiver fenceBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("getdresssucc"))
			{
				if(mFencesListAdapter != null)
				{
					mFencesListAdapter.dataChanged();
				}
			}
		}
	};
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		TorneNexApplication.getInstance().removeActivity(this);
		// Setting the field to null after unregistering keeps a second pass from unregistering
		// again.
		if(fenceBroadcastReceiver!=null)
		{
			unregisterReceiver(fenceBroadcastReceiver);
			fenceBroadcastReceiver = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			finish();
			overridePendingTransition(0, R.anim.activity_bottom_out);
			// Returning true consumes the back key after finishing with the same exit animation as
			// the back button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == mBtnBack)
		{
			finish();
			overridePendingTransition(0, R.anim.activity_bottom_out);
		}
		else if(v == mBtnAdd)
		{
			UserConnect qq  = UserConnectList.getInstance().activedUser;
			if(qq != null)
			{
				Buddy buddy = qq.getActiveBuddy();
				if(buddy!= null && buddy.isAdmin())
				{
					FenceList fl = buddy.getFencesList();
					if(fl != null)
					{
						// No invalid fence means the add is refused with the limit toast.
						// Otherwise createModifyFence runs on the buddy's list before the add
						// broadcast is sent and this screen closes.
						boolean bhave = fl.hasInvalidFence();
						if(!bhave)
						{
							Toast.makeText(this, TorneNexTool.getStringFromR(this, R.string.fence_top_limit), Toast.LENGTH_SHORT).show();
						}
						else
						{
							fl.createModifyFence();
							sendBroadcast(new Intent("tracker.action.startaddfence"));
							finish();
						}
					}
				}
			}
		}
	}
	
	
	private void showDelFenceDialog(final int position)
	{
		String text = TorneNexTool.getStringFromR(this, R.string.ensure_delete_area);
		UserConnect qq  = UserConnectList.getInstance().activedUser;
		if(qq != null)
		{
			Buddy buddy = qq.getActiveBuddy();
			if(buddy != null)
			{
				final NoticeDialog dialog = NoticeDialog.getInstance(this);
				
				dialog.setTitleText(TorneNexTool.getStringFromR(this, R.string.notification_string))
				.setText1(text)
				.setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
				.setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string))
				.setButtonLeftClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Confirming passes the list position on; sendDeleteFence re-checks admin
						// and bounds before any request is sent.
						sendDeleteFence(position);
						dialog.dismiss();
					}
				})
				.setButtonRightClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
				DisplayMetrics d = getResources().getDisplayMetrics();  
				// Integer arithmetic sets the dialog to two thirds of the screen width, e.g. 1080
				// px gives 720 px and 1000 px gives 666 px.
				lp.width = (int) (d.widthPixels * 2 / 3); 
				lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setAttributes(lp);
				dialog.show();
			}
		}
	}

	@Override
	public void response(int httpType, int httpsState, int errorCode, Object object)
	{
		// Dismissed for every reply type, including fetch replies and the position case, not just
		// deletes.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i(TAG, "httpType="+httpType+"   ,errorCode="+errorCode+"  ,httpsState="+httpsState+"  ,object="+object);
		switch (httpType)
		{
			// States 1 and 2 toast failure and timeout. On state 0 the list is refetched only when
			// df is 0; any other df leaves the list as it is.
			case 21:
				if(httpsState == 1)
				{
					Toast.makeText(this, R.string.del_fence_failed, Toast.LENGTH_SHORT).show();
				}
				else if(httpsState == 2)
				{
					Toast.makeText(this, R.string.del_fence_timeout, Toast.LENGTH_SHORT).show();
				}
				else if(httpsState == 0)
				{
					// An exact class match is required, so any other object type is ignored.
					if(object.getClass().equals(JSONObject.class))
					{
						JSONObject json = (JSONObject)object;
						int df = Util.getIntegerFromJson(json, "df");
						if(df == 0)
							fetchFences();
					}
				}
				break;
			case 34:
				if(httpsState == 1)
				{
					Toast.makeText(this, R.string.get_fence_fail, Toast.LENGTH_SHORT).show();
				}
				else if(httpsState == 2)
				{
					Toast.makeText(this, R.string.get_fence_timeout, Toast.LENGTH_SHORT).show();
				}
				else
				if(httpsState == 0)
				{
					if(object.getClass().equals(JSONObject.class))
					{
						JSONObject json = (JSONObject)object;

						try{
							UserConnect qq  = UserConnectList.getInstance().activedUser;
							// These early returns also skip the dataChanged call at the end of the
							// case.
							if(qq == null)
								return;
							// A missing IN key throws JSONException. That skips the list rebuild,
							// but dataChanged below still runs.
							int nIndex = json.getInt("IN");					
							// The buddy named by IN in the reply parses the JSON. The list shown
							// afterwards, however, is read from the active buddy.
							Buddy buddy = qq.getBuddyWithIndex(nIndex);
							if(buddy == null)
								return;
							
							if(!buddy.isAdmin())
								mTvNoneFence.setText(getString(R.string.havnot_add_fence_notice));
							
							buddy.decomposeFenceJson(this, json);
							if(buddy.getFencesList() != null)
								buddy.getFencesList().addFenceWithJson(json, this);
							FenceList fl = UserConnectList.getInstance().activedUser.getActiveBuddy().getFencesList();
							if(fl!=null)
							{
								// A fresh list replaces mFenceList here; dataChanged below points
								// the adapter at the buddy's valid fences, the same ones.
								mFenceList = new ArrayList<Fence>();
								TrackerLog.println(TrackerLog.getFileLineMethod(), "fencelist:"+fl.getAllValidFences());
								mFenceList.addAll(fl.getAllValidFences());
								TrackerLog.println(TrackerLog.getFileLineMethod(), "mFencelist:"+fl.getAllValidFences());
								// The empty-state layout appears only when the active buddy has no
								// valid fences.
								if(mFenceList.size() == 0)
								{
									mLlNoneFence.setVisibility(View.VISIBLE);
								}
								else
								{
									mLlNoneFence.setVisibility(View.GONE);
								}
							}
							
						}catch(JSONException e){
							e.printStackTrace();
						}
						if(mFencesListAdapter != null)
							mFencesListAdapter.dataChanged();
					}
				}
			break;
			case 102601:
				// In this case the object is unboxed as an Integer list position, and the delete
				// dialog is opened for it.
				int position = (Integer)object;
				showDelFenceDialog(position);
				break;
		}
	}

}

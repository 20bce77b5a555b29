/*
 * Shows the active user's discover entries in a list, oldest first, with the newest entry scrolled
 * into view. The list is loaded and sorted in initView. It is reloaded the same way, and handed to
 * the adapter through refresh, whenever one of three download broadcasts arrives or the window
 * regains focus. Losing window focus stops any voice the adapter is playing. onDestroy releases
 * the receiver registered in initFilter and the adapter, and removes the activity from the
 * application object.
 */
package com.tornenex.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.DiscoverAdapter;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Discover;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiscoverActivity extends BaseActivity {
	/**
	 * On each reload this field is replaced with a new instance, not just changed in place, so the
	 * adapter is always given the current list through refresh.
	 */
	private List<Discover> list;
	private DiscoverAdapter adapter;
	private ImageButton ib_back;
	private ListView lv_discovers;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackerLog.println(TrackerLog.getFileLineMethod(), "DiscoverActivity onCreate---------");
		setContentView(R.layout.activity_discover);
		TorneNexApplication.getInstance().addActivity(this);
		initView();
		initFilter();
	}
/**
 * Only logs; the list is not reloaded here.
 */
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	TrackerLog.println(TrackerLog.getFileLineMethod(), "DiscoverActivity onNewIntent---------");
}
	@SuppressWarnings("unchecked")
	private void initView() {
		lv_discovers = (ListView) findViewById(R.id.discover_list_view);
		ib_back = (ImageButton) findViewById(R.id.iv_back);
		tv_title = (TextView)findViewById(R.id.tv_discover_title);

		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so that the closing activity slides out with the bottom-out
				// animation, with no enter animation for the activity underneath.
				overridePendingTransition(0, R.anim.activity_bottom_out);
			}
		});

		// With no active user an empty list is used instead, so the adapter is never built on
		// null.
		UserConnect userConnect = UserConnectList.getInstance().activedUser;
		if (userConnect != null) {
			list = userConnect.GetDiscoverList();
			Collections.sort(list, new DiscoverCellComparator());
		} else {
			list = new ArrayList<Discover>();
		}
		adapter = new DiscoverAdapter(this,list);
		lv_discovers.setAdapter(adapter);
		lv_discovers.setSelection(lv_discovers.getCount() - 1);    //显示最后一条
	}

	private void initFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalAction.ActionCreator(this, "DownloadImageSuccess"));
		intentFilter.addAction(GlobalAction.ActionCreator(this, "DownloadVoiceSuccess"));
		intentFilter.addAction(GlobalAction.ActionCreator(this, "DownloadVoiceSegment"));
		// Only broadcasts from senders holding this permission are delivered. The action names
		// come from ActionCreator with a context, so the matching in onReceive must build them the
		// same way.
		registerReceiver(discoverReceiver, intentFilter, GlobalAction.BROADCAST_PERMISSION, null);
	}

	BroadcastReceiver discoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			TrackerLog.println(TrackerLog.getFileLineMethod(), "receive discover broadcast receiver : " + action);
			if (action.equals(GlobalAction.ActionCreator(context, "DownloadImageSuccess")) 
					|| action.equals(GlobalAction.ActionCreator(context, "DownloadVoiceSuccess"))
					||action.equals(GlobalAction.ActionCreator(context, "DownloadVoiceSegment"))) {
				UserConnect userConnect = UserConnectList.getInstance().activedUser;
				// With no active user the current list is left as it is.
				if (userConnect != null) {
					list.clear();
					list = userConnect.GetDiscoverList();
					Collections.sort(list, new DiscoverCellComparator());
					adapter.refresh(list);
				}
					
			}
		
        }

    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the back button, with the same animation, and returns
		// true so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			UserConnect userConnect = UserConnectList.getInstance().activedUser;
			if (userConnect != null) {
				list.clear();
				list = userConnect.GetDiscoverList();
				Collections.sort(list, new DiscoverCellComparator());
				adapter.refresh(list);
			}
		}else{
			// Losing focus, for example when a dialog or another activity covers this one, stops
			// voice playback.
			adapter.stopPlayVoice();
		}

		
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "DiscoverActivity onDestroy---------");
		// Setting the field to null after unregistering keeps a second pass from unregistering
		// again, which Android rejects with an exception.
		if (discoverReceiver != null) {
            unregisterReceiver(discoverReceiver);
            discoverReceiver = null;
        }
		if(adapter != null){
			adapter.clear();
			adapter = null;
		}
		TorneNexApplication.getInstance().removeActivity(this);

	}

	class DiscoverCellComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			Discover d1 = (Discover) o1;
			Discover d2 = (Discover) o2;
			// Compares the millisecond values directly rather than subtracting them, which avoids
			// overflow when converting a long difference to int. For example, 2000 ms against 1000
			// ms returns 1, so the older entry sorts first. Every Discover must have a non-null
			// date.
			if (d1.date.getTime() > d2.date.getTime())
				return 1;
			else if (d1.date.getTime() < d2.date.getTime())
				return -1;
			else
				return 0;
		}
	}

}

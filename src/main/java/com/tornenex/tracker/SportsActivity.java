/*
 * Shows a person's daily step records as a list, newest first, with pull-down refresh and pull-up
 * load-more. A refresh asks the server for motion data through HttpsComposer. The reply comes back
 * in response(), where DecomposeMotionDataTask parses it off the main thread. Finished days are
 * saved to the database, and the task builds the full list of known dates. Load-more then reads
 * further days from the database by position in that date list. The isPullingDown and isPullingUp
 * flags let only one gesture run at a time, and a 2-second timer ends any spinner that no reply
 * has ended.
 */
package com.tornenex.tracker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.AutoRefreshListviewAdapter;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.MotionData;
import com.tornenex.tracker.pullrefreshview.GetMoreListView;
import com.tornenex.tracker.pullrefreshview.WindmillHeader;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动计步
 *
 */
public class SportsActivity extends BaseActivity implements GetMoreListView.OnGetMoreListener,PtrHandler,
		HttpsComposer.HttpCallback{

	private GetMoreListView mGetMoreListView;
	private AutoRefreshListviewAdapter listAdapter;
	private boolean isPullingDown = false;//是否正在下拉
	private boolean isPullingUp = false;//是否正在上拉
	private Button mBtnBack;
	private TextView mTvTitle;
	private Timer refreshFinishTimer;
	private Timer getMoreFinishTimer;
	/**
	 * Days currently shown, keyed by date string, so a day fetched again replaces its old entry
	 * instead of appearing twice.
	 */
	private HashMap<String,MotionData> motionMap = new HashMap<String,MotionData>();
	private PtrFrameLayout mListMainFrameLayout;
	private Handler handler;
	/**
	 * Every known date, newest first; load-more uses the size of motionMap as the index of the
	 * next date to read from here.
	 */
	private ArrayList<String> motionTimeList = new ArrayList<String>();
	/**
	 * Dates received across all fetches, used only as a set (each key maps to itself); it is
	 * written from the background task.
	 */
	private HashMap<String, String> timeListMap = new HashMap<String, String>();

	//handler 变量
	private final int MESSAGE_REFRESH_FINISH = 1;
	private final int MESSAGE_GETMORE_FINISH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports);

		TorneNexApplication.getInstance().addActivity(this);
		
		initView();	
		initHandler();
	}
	
	private void initView(){
		mBtnBack = (Button)this.findViewById(R.id.health_back);
		mTvTitle = (TextView)this.findViewById(R.id.health_title);
		mGetMoreListView = (GetMoreListView)this.findViewById(R.id.refreshable_view);

		mListMainFrameLayout = (PtrFrameLayout)findViewById(R.id.ptr_main);
		listAdapter = new AutoRefreshListviewAdapter(this,null);
		mGetMoreListView.setAdapter(listAdapter);
		mGetMoreListView.setOnGetMoreListener(this);

		WindmillHeader header = new WindmillHeader(this);
		mListMainFrameLayout.setHeaderView(header);
		mListMainFrameLayout.addPtrUIHandler(header);
		mListMainFrameLayout.setPtrHandler(this);

		// Starts the header's refresh animation 100 ms after setup, which leads the frame to call
		// onRefreshBegin through the PtrHandler set above.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListMainFrameLayout.autoRefresh();
			}
		}, 100);

		mTvTitle.setText(TorneNexTool.getNicName());
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				SportsActivity.this.overridePendingTransition(0, R.anim.activity_bottom_out);
			}
		});
		
		fetchMotionDatas();
	}
	
	/**
	 * Sends the request only when an active connection and an active buddy both exist; otherwise
	 * nothing happens, and any pull flag already set stays set until its finish timer clears it.
	 * The result arrives in response() because this activity is passed as the callback.
	 */
	public void fetchMotionDatas(){
		UserConnect myConnect = TorneNexTool.fetchActiveQQ();
		if(myConnect != null){
			Buddy mBuddy = myConnect.getActiveBuddy();
			if(mBuddy != null){
				HttpsComposer.GetMotionData(this, SportsActivity.this);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit animation as the back button; returning true stops the
		// default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			SportsActivity.this.overridePendingTransition(0, R.anim.activity_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timers are cancelled and queued messages dropped so no finish message reaches views of a
		// destroyed activity.
		stopRefreshFinishTimer();
		stopGetMoreFinishTimer();
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		TorneNexApplication.getInstance().removeActivity(this);
	}

	// ==================== 以下是下拉刷新相关函数 ================================
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pull-down is accepted only when canScroll(-1) reports false, so the header gesture and
		// list scrolling do not both act on one drag.
		return !mGetMoreListView.canScroll(-1);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "onRefreshBegin--------"+"Dwon:"+isPullingDown+", Up:"+isPullingUp);

		//网络不通，则直接返回
		if(!Utils.isNetworkConnected(this)){
			mListMainFrameLayout.refreshComplete();
			Toast.makeText(this, R.string.no_more_records, Toast.LENGTH_SHORT).show();
			return;
		}

		// A pull-down overrides a running pull-up, so after this block only isPullingDown can make
		// the check below return early. That early return keeps a second pull-down from sending
		// another request while one is pending.
		if(isPullingUp){
			//上拉正在进行，则直接取消上拉
			TrackerLog.println(TrackerLog.getFileLineMethod(), "Up:" + isPullingUp);
			mGetMoreListView.getMoreComplete();
			isPullingUp = false;
		}

		//检测是否正在上拉或下拉，如果是则直接返回
		if(isPullingDown || isPullingUp){
			return;
		}
		//主动刷新一次
		TrackerLog.println(TrackerLog.getFileLineMethod(), "既没有上拉也没有下拉才能执行------");
		isPullingDown = true;
		fetchMotionDatas();

		// If no reply has cleared isPullingDown within 2 seconds, the timer ends the spinner.
		startRefreshFinishTimer();
	}

	private void startRefreshFinishTimer(){
		TrackerLog.println(TrackerLog.getFileLineMethod(), "startRefreshFinishTimer...");
		//当下拉计时未停止，也应先停止计时
		stopRefreshFinishTimer();
		refreshFinishTimer = new Timer();
		refreshFinishTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only flips the flag and posts to the
				// main-thread handler, which touches the views. If a reply already cleared the
				// flag, nothing is sent.
				if(isPullingDown){
					isPullingDown = false;
					handler.sendEmptyMessage(MESSAGE_REFRESH_FINISH);
				}
			}
		}, 2000);//2秒后发消息到handler执行停止下拉动作
	}

	private void startGetMoreFinishTimer(){
		TrackerLog.println(TrackerLog.getFileLineMethod(), "startGetMoreFinishTimer...");
		stopGetMoreFinishTimer();
		getMoreFinishTimer = new Timer();
		getMoreFinishTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(isPullingUp){
					isPullingUp = false;
					handler.sendEmptyMessage(MESSAGE_GETMORE_FINISH);
				}
			}
		}, 2000);//2秒后发消息到handler执行停止上拉动作
	}

	private void stopRefreshFinishTimer(){
		TrackerLog.println(TrackerLog.getFileLineMethod(), "stopRefreshFinishTimer...");
		if(refreshFinishTimer != null){
			refreshFinishTimer.cancel();
			refreshFinishTimer.purge();
			refreshFinishTimer = null;
		}
	}

	private void stopGetMoreFinishTimer(){
		TrackerLog.println(TrackerLog.getFileLineMethod(), "stopGetMoreFinishTimer...");
		if(getMoreFinishTimer != null){
			getMoreFinishTimer.cancel();
			getMoreFinishTimer.purge();
			getMoreFinishTimer = null;
		}
	}

	// ==================== 以下是上拉刷新相关函数 ================================
	@Override
	public void onGetMore() {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "onGetMore()--------"+"Down:"+isPullingDown+", Up:"+isPullingUp);

		if(!Utils.isNetworkConnected(this)){
			mGetMoreListView.getMoreComplete();
			Toast.makeText(this, R.string.error_network_prompt_string, Toast.LENGTH_SHORT).show();
			return;
		}

		if(isPullingDown){
			//下拉正在进行，则直接取消下拉
			TrackerLog.println(TrackerLog.getFileLineMethod(), "onGetMore 3...");
			mListMainFrameLayout.refreshComplete();
			isPullingDown = false;
		}

		if(isPullingDown || isPullingUp){
			return;
		}

		TrackerLog.println(TrackerLog.getFileLineMethod(), "既没有上拉也没有下拉才能执行");
		isPullingUp = true;
		// Example: 25 known dates and 10 shown gives restLength 15, so num stays 10 and indices 10
		// to 19 are read; with 23 known and 20 shown, num becomes 3.
		int restLength = motionTimeList.size() - motionMap.size(); //获取剩下还没被加载到list view中的数据
        int num = 10; // 默认加载10条数据
        if (restLength < 10) {
            // 若不足10条了，则将剩下的数据先全部加载完
            num = restLength;
        }

		Buddy mBuddy = TorneNexTool.getActiveBuddy();
		if(mBuddy != null){
			if (restLength > 0) {
				int oldSize = motionMap.size();
				// Days are read from the local database, not the server; a date with no stored row
				// is skipped.
				for (int i = oldSize; i<oldSize+num; i++) {
					JSONObject mJson = DataBaseManager.getInstance().GetMotionsJSON(mBuddy.getImei(), motionTimeList.get(i));
					if (mJson != null) { //数据库中有该日期的数据才加入
						MotionData mMotionData = new MotionData(mJson);
						motionMap.put(mMotionData.getDate(),mMotionData);
					}
				}
				refresh();
			}
			startGetMoreFinishTimer();
		}
	}
	
	private void stopRefresh(){
		mGetMoreListView.getMoreComplete();
		mListMainFrameLayout.refreshComplete();
	}
	
	public void refresh(){
		Iterator<String> iter = motionMap.keySet().iterator();
		ArrayList<MotionData> motionDatas = new ArrayList<MotionData>();
		while(iter.hasNext()){
			String key = iter.next().toString();
			MotionData value = motionMap.get(key);
			motionDatas.add(value);
		}
        
		// Rebuilt from the whole map each time, so the adapter always gets every loaded day in one
		// sorted list.
		Collections.sort(motionDatas,MotionDataComparator);
		listAdapter.setMotionsGroupArray(motionDatas);
		
		// Any finished load ends both gestures and both spinners, whichever one started it.
		isPullingDown = false;
		isPullingUp = false;
		stopRefresh();
	}

	Comparator<MotionData> MotionDataComparator = new Comparator<MotionData>() {

		@Override
		public int compare(MotionData s1, MotionData s2) {
			// Dates are parsed as yyyy-MM-dd and compared second against first, which sorts newest
			// first. If either date fails to parse, the pair counts as equal.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = Utils.dateFromStringWithFormat(s1.getDate(), formatter);
			Date date2 = Utils.dateFromStringWithFormat(s2.getDate(), formatter);
			long comprator = 0;
			if (date1 != null && date2 != null) {
				// 降序排列
				comprator = date2.compareTo(date1);
			}
			return (int) comprator;
		}
	};

	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_REFRESH_FINISH:
					TrackerLog.println(TrackerLog.getFileLineMethod(), "Dwon:"+isPullingDown);
					mListMainFrameLayout.refreshComplete();
					isPullingDown = false;
				case MESSAGE_GETMORE_FINISH:
					mGetMoreListView.getMoreComplete();
					Toast.makeText(SportsActivity.this, R.string.no_more_records, Toast.LENGTH_SHORT).show();
					isPullingUp = false;
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void response(int httpType, int httpsState, int errorCode,
			Object object) {

		// The progress dialog is dismissed for every reply, whatever its type or state.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		TrackerLog.i("SportsActivity", "httpType="+httpType+"   ,errorCode="+errorCode+"  ,httpsState="+httpsState+"  ,object="+object);
		switch (httpType) {
		// Type 39 is the motion-data request. State 1 is failure, state 2 is timeout, and state 0
		// with a JSONObject payload is success.
		case 39: // 获取运动数据
			if (httpsState == 1) { // 失败
				isPullingDown = false;
				isPullingUp = false;
				Toast.makeText(this, com.tornenex.c01tracker.R.string.get_motions_data_failed, Toast.LENGTH_SHORT).show();
			} else if (httpsState == 2) { // 超时
				isPullingDown = false;
				isPullingUp = false;
				Toast.makeText(this, com.tornenex.c01tracker.R.string.get_motions_data_timeout, Toast.LENGTH_SHORT).show();
			} else if (httpsState == 0
					&& object.getClass().equals(JSONObject.class)) {
				// The JSONObject is turned back into text, which the task parses again into a
				// JSONObject of its own.
				String sportList = object.toString();
				if (sportList!= null) {
					DecomposeMotionDataTask decomposeMotionDataTask = new DecomposeMotionDataTask(sportList);
					decomposeMotionDataTask.execute();
				}else {
					Toast.makeText(this, com.tornenex.c01tracker.R.string.get_motions_data_failed, Toast.LENGTH_SHORT).show();
					isPullingDown = false;
					isPullingUp = false;
				}
			}
			break;
		default:
			break;
		}

	}

	// 运动步数数据的解析是耗时操作，单独起一个线程在处理
	class DecomposeMotionDataTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Stays null when the text is not valid JSON; the task then parses nothing, but
		 * onPostExecute still clears the flags and redraws the list.
		 */
		private JSONObject motionDataJSONObject = null;
		private HashMap<String,MotionData> parsedMap = new HashMap<String,MotionData>();
		/**
		 * Left null when the "md" array is missing or empty, so onPostExecute keeps the previous
		 * date list.
		 */
		private ArrayList<String> parsedTimeList = null;
		
		DecomposeMotionDataTask(String dataStr){
			if (dataStr != null) {
				try {
					motionDataJSONObject = new JSONObject(dataStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			try {
				if (motionDataJSONObject != null) {
					JSONArray j_s = Util.getJSONArrayFromJson(motionDataJSONObject, "md");
					
					if(j_s != null && j_s.length() > 0){
						TrackerLog.println(TrackerLog.getFileLineMethod(), "size of json array:"+j_s.length());
						int jArrayLen = j_s.length();
						for(int i = 0;i < jArrayLen;i++){
							JSONObject mJson = (JSONObject) j_s.get(i);
							MotionData mMotionData = new MotionData(mJson);
							
							// Days are keyed by date, so a later entry with the same date replaces
							// an earlier one.
							parsedMap.put(mMotionData.getDate(),mMotionData);
							timeListMap.put(mMotionData.getDate(), mMotionData.getDate()); //记录下所有获取的时间，供上拉刷新使用

							//将昨天之前的数据保存到数据库中
							boolean isFinished = Utils.dateIsYesterdayAgoFromCurrentDate(mMotionData.getDate());

							// Only days the date check marks as finished are written to the
							// database for the active buddy's IMEI.
							if (isFinished) {
								String imei = TorneNexTool.getActiveBuddy().getImei();
								DataBaseManager.getInstance().AddMotions(mJson, imei, mMotionData.getDate());
							}
						}
						// The days a pull-up pages through, newest first: the days received and the
						// days kept in the database.
						TreeSet<String> dates = new TreeSet<String>(Collections.reverseOrder());
						// The set removes dates found in both sources and keeps them in reverse
						// string order, which matches date order for yyyy-MM-dd strings.
						dates.addAll(timeListMap.keySet());
						dates.addAll(DataBaseManager.getInstance().GetMotionTimeList(TorneNexTool.getActiveBuddy().getImei()));
						parsedTimeList = new ArrayList<String>(dates);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the main thread, so the parsed days are merged into the shared fields here
			// rather than in doInBackground.
			isPullingDown = false;
			isPullingUp = false;
			
			motionMap.putAll(parsedMap);
			if (parsedTimeList != null) {
				motionTimeList = parsedTimeList;
			}
			refresh();
			
			super.onPostExecute(result);
		}
	}
}

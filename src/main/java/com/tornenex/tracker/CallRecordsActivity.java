/*
 * Shows the call records of the active buddy in a list, fetched through HttpsComposer. On create,
 * it builds the views and sets the nickname title. It then shows a progress dialog with a
 * 30-second timeout and asks for the records, with this activity as the callback. The response
 * closes the dialog and, for request code 49, either shows an error toast or parses the JSON into
 * the active buddy. It then rebuilds the list adapter from that buddy's stored records.
 */
package com.tornenex.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.CallRecordsAdapter;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.CallRecord;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallRecordsActivity extends BaseActivity implements View.OnClickListener, HttpsComposer.HttpCallback {
	private ListView listView;
	private CallRecordsAdapter adapter;
	private ArrayList<CallRecord> callRecords;
	private TextView titleTv;
	private ImageButton backBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_recods);
		TorneNexApplication.getInstance().addActivity(this);
		InitViews();
		InitValues();
		// Views and the records list must exist before the request starts, because the response
		// fills them in.
		GetCallRecords();
	}

	private void InitViews() {
		listView = (ListView) findViewById(R.id.call_records_listview);
		titleTv = (TextView) findViewById(R.id.tv_nickname);
		backBtn = (ImageButton) findViewById(R.id.iv_back);

		backBtn.setOnClickListener(this);

	}

	private void InitValues() {
		callRecords = new ArrayList<CallRecord>();
		if(TorneNexTool.getNicName() != null) {
			titleTv.setText(TorneNexTool.getNicName());
		}
	}

	private void GetCallRecords() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if(buddy != null) {
			// No request is sent and no dialog shown when there is no active buddy, so the list
			// stays empty.
			ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(R.string.getting_call_records), 30L, new ProgressDialogUtils.OnTimeOutListener() {

				@Override
				public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
					Toast.makeText(progressDialogUtils.getmCurContext(), R.string.get_call_records_timeout, Toast.LENGTH_SHORT).show();
				}
			});
			HttpsComposer.GetCallRecords(this, this);
		}
	}

	private void loadData() {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		if(buddy != null) {
			// The list is taken from the buddy object after the JSON was merged into it, and a new
			// adapter is attached on each load.
			callRecords = buddy.getCallRecords();
			adapter = new CallRecordsAdapter(this, callRecords, null);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void response(int nRequestCode, int nResponseCode, int responseErrorCode, Object result) {
		// The dialog is dismissed for every response before the request code is checked, so
		// unhandled codes also clear it.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		switch(nRequestCode) {
			case 49:
				if(nResponseCode == 1) {
					// Error code 246 is shown as having no more records; any other failure code is
					// added to the message in brackets.
					if(responseErrorCode == 246) {
						Toast.makeText(this, getString(R.string.no_more_records), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getString(R.string.get_call_records_failed) + "(" + responseErrorCode + ")", Toast.LENGTH_SHORT).show();
					}
				} else if(nResponseCode == 2) {
					Toast.makeText(this, R.string.get_call_records_timeout, Toast.LENGTH_SHORT).show();
				} else {
					if(nResponseCode == 0) {
						// A success whose result is not a JSONObject, or that arrives with no
						// active buddy, changes nothing on screen.
						if(result instanceof JSONObject) {
							JSONObject json = (JSONObject) result;
							TrackerLog.println(TrackerLog.getFileLineMethod(), "json:" + json.toString());
							Buddy buddy = TorneNexTool.getActiveBuddy();
							if(buddy != null) {
								buddy.decomposeCallRecordsJson(this, json);
								loadData();
							}
						}
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == backBtn) {
			finish();
		}
	}
}

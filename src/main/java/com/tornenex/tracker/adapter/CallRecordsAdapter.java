/*
 * Lists call records, each row showing date, time, the number or a matching contact nickname, the
 * duration, and an icon for missed, cancelled or other calls. The date header appears only on the
 * first row of each run of equal dates, so records must be ordered with equal dates next to each
 * other. Tapping a row places a phone call to the record's number when it passes the user id
 * check. Nicknames come from the active buddy at bind time, so they follow whichever buddy is
 * active when rows are drawn.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.CallRecord;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class CallRecordsAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<CallRecord> callRecords = null;
    private Context mContext;
    private Handler handler;
    private UserConnect activeUser;

    public CallRecordsAdapter(Context context, List<CallRecord> phones, Handler h) {
        callRecords = phones;
        this.mContext = context;
        this.handler = h;
        mLayoutInflater = LayoutInflater.from(context);
        this.activeUser = UserConnectList.getInstance().activedUser;

    }

    class ViewHolder {
        public TextView tv_time, tv_date, tv_telephone, tv_duration;
        public LinearLayout ll_time_container;
        public RelativeLayout rl_info;
        public ImageView iv_call_type;
    }

    @Override
    public int getCount() {
        return callRecords == null ? 0 : callRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return callRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        if(position >= callRecords.size()) {
            return null;
        }
        final CallRecord callRecord = callRecords.get(position);
        if(callRecord == null) return null;

        ViewHolder viewHolder = null;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.callrecord_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_time_container = (LinearLayout) view.findViewById(R.id.ll_time_container);
            viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
            viewHolder.tv_duration = (TextView) view.findViewById(R.id.tv_duration);
            viewHolder.iv_call_type = (ImageView) view.findViewById(R.id.iv_call_type);
            viewHolder.rl_info = (RelativeLayout) view.findViewById(R.id.rl_info);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_date.setText(callRecord.getDate());
        if(checkTimeShow(position)) {
            viewHolder.ll_time_container.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_time_container.setVisibility(View.GONE);
        }
        String phoneNumber = callRecord.getPhoneNum();
        viewHolder.tv_telephone.setText(getRoleName(phoneNumber));
        // Under 60 seconds shows seconds only; otherwise minutes and remaining seconds, e.g. 135
        // gives 2 and 15. Missed and cancelled calls overwrite this text below.
        if (callRecord.getDuration() < 60) {
            viewHolder.tv_duration.setText(mContext.getString(R.string.volt_second_time, String.valueOf(callRecord.getDuration())));
        } else {
            int m = callRecord.getDuration() / 60;
            int s = callRecord.getDuration() % 60;
            viewHolder.tv_duration.setText(mContext.getString(R.string.min_sec_format, String.valueOf(m), String.valueOf(s)));
        }
        viewHolder.tv_time.setText(callRecord.getTime());
        // Type 0 with zero duration is shown as missed and type 1 with zero duration as cancelled.
        // Any other combination, including a nonzero duration for either type, gets the received
        // icon.
        if (callRecord.getType() == 0 && callRecord.getDuration() == 0) {// 未接电话
            viewHolder.iv_call_type.setImageResource(R.drawable.missed_calls);
            viewHolder.tv_duration.setText(mContext.getString(R.string.call_missed));
        } else if (callRecord.getType() == 1 && callRecord.getDuration() == 0) {// 已取消的电话
            viewHolder.iv_call_type.setImageResource(R.drawable.cancled_calls);
            viewHolder.tv_duration.setText(mContext.getString(R.string.call_cancled));
        } else {
            viewHolder.iv_call_type.setImageResource(R.drawable.received_calls);
        }

        // The listener captures this final copy; each bind installs a new listener, so a reused
        // row dials its current record.
        final String number = callRecord.getPhoneNum();
        viewHolder.rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number != null) {
                    // A number that fails this check does nothing on tap and gives no feedback.
                    if (Util.isValidUserID(number)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        mContext.startActivity(intent);
                    }
                }

            }
        });

        return view;
    }

	/**
	 * Returns the nickname of the first contact of the active buddy whose number equals the given
	 * one exactly. With no active buddy, no contact list or no match, the number comes back
	 * unchanged, and any difference in formatting counts as no match.
	 */
	private String getRoleName(String phoneNumber) {
		Buddy buddy = TorneNexTool.getActiveBuddy();
		ArrayList<MyContactItem> items;
		MyContactItem contact;
		if (buddy != null) {
			items = buddy.getContactItems();
			if (items == null) {
				return phoneNumber;
			}
			for (int i = 0; i < items.size(); i++) {
				contact = items.get(i);
				if (contact.getNumber().equals(phoneNumber)) {
					phoneNumber = contact.getNickName();
					return phoneNumber;
				}
			}
			return phoneNumber;
		}
		return phoneNumber;
	}

    /**
     * 判断此条日期是否和上一条一样
     */
    private boolean checkTimeShow(int pos) {
        // Compares with the previous record's date, so position 0 always shows its header. For
        // dates A, A, B, headers show at positions 0 and 2.
        return pos == 0 ? true : !(callRecords.get(pos).getDate().equals(callRecords.get(pos - 1).getDate()));
    }
}

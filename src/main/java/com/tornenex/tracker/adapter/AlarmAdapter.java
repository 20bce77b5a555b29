/*
 * Binds alarm entries to rows, each with time text, weekday text and a switch styled by one on/off
 * flag shared by every row. When the flag is on, rows show the list entry's time and weekdays.
 * When it is off, rows show the alarm time saved in preferences if the saved status is set, and
 * are hidden otherwise. Tapping a switch does not restyle it: it posts a message carrying the
 * opposite flag to the caller's handler, and the rows change only after DataChanged is called with
 * a new flag.
 */
package com.tornenex.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.PreferencesManager;
import com.tornenex.tracker.model.AlarmData;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
	private Context mContext;
	public List<AlarmData> list = null;
	private LayoutInflater mInflater;
	private Handler handler;
	/**
	 * One flag for all rows, not per item.
	 */
	private boolean isOpen;// 闹钟的状态

	class ViewHolder {
		public TextView tv_time, tv_week;
		public CheckBox cb_close_alarm;
	}

	public AlarmAdapter(Activity context, List<AlarmData> list, Handler handler, boolean isOpen) {
		mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.isOpen = isOpen;

	}

	/**
	 * 通过刷新此界面去刷新状态
	 */
	public void DataChanged(List<AlarmData> lists, boolean isOpen) {
		// lists must not be null here, since its size is logged before the view is notified.
		this.list = lists;
		this.isOpen = isOpen;
		TrackerLog.println(TrackerLog.getFileLineMethod(), "Adapters list size:" + this.list.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void updateView(List<AlarmData> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they stay stable only while the list is not reordered.
		return true;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Read on every bind because the off branch falls back to the saved time and weekdays.
		boolean isSaved = PreferencesManager.getInstance(mContext).GetAlarmStatus();
		if (view == null) {
			view = mInflater.inflate(R.layout.alarm_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tv_week = (TextView) view.findViewById(R.id.tv_week);
			viewHolder.cb_close_alarm = (CheckBox) view.findViewById(R.id.cb_close_alarm);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		view.setVisibility(View.VISIBLE);
		// 设置闹钟的状态
		if (isOpen) {
			viewHolder.cb_close_alarm.setBackgroundResource(R.drawable.switch_on);
		} else {
			viewHolder.cb_close_alarm.setBackgroundResource(R.drawable.switch_off);
		}
		// 点击开关时通知切换闹钟状态
		viewHolder.cb_close_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				// The message carries the toggled flag as a Boolean; the switch background is not
				// changed here.
				msg.obj = !isOpen;
				handler.sendMessage(msg);
			}
		});
		// 设置在列表中显示时间
		if (isOpen) {// 总的保存时间显示
			String alarmTime = list.get(position).getTime();
			String alarmWeekString = list.get(position).getWeekString();
			viewHolder.tv_time.setText(alarmTime);
			viewHolder.tv_week.setText(alarmWeekString);
		} else if (isSaved) {// 查看定时保存过的时间
			viewHolder.tv_time.setText(PreferencesManager.getInstance(mContext).GetAlarmTime());
			viewHolder.tv_week.setText(PreferencesManager.getInstance(mContext).GetAlarmWeekString());
		} else {// 关闭闹钟列表不显示
			// A recycled view hidden here is made visible again when it is bound to another row.
			view.setVisibility(View.GONE);
		}
		return view;
	}
}

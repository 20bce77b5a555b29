package com.tornenex.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.model.PackageMessage;
import com.tornenex.tracker.utils.Utils;

import java.util.List;

/**
 * The replies to the balance, data and custom queries (CallsInquiryActivity): one row per
 * message with its time and text, in the order of the list.
 */
public class MessageAdapter extends BaseAdapter {
	private List<PackageMessage> messages;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<PackageMessage> messages) {
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the given list; the adapter keeps the list itself, so the caller may pass the list it
	 * already gave.
	 */
	public void refresh(List<PackageMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so getItem and getView are never called with it.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id does not follow its message when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A row is inflated only when the list offers no view to reuse, and the
		// holder saves the two lookups on later binds.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, parent, false);
			holder = new ViewHolder();
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PackageMessage message = messages.get(position);
		holder.timeTv.setText(Utils.sdf_yMdHm.format(message.getDate()));
		holder.contentTv.setText(message.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView timeTv;
		TextView contentTv;
	}
}

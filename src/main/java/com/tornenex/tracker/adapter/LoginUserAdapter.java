/*
 * Lists stored login user IDs, each row with a delete button. A tap posts the row position to a
 * Handler, which opens a confirmation dialog. Confirming deletes the ID through DataBaseManager,
 * removes it from the list and refreshes the rows. Cancelling only dismisses the dialog.
 */
package com.tornenex.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;

public class LoginUserAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, so deletions here change that same
	 * list object.
	 */
	public ArrayList<String>loginUsers=new ArrayList<String>();
	private Context mContext;
	private LayoutInflater inflater;
	public LoginUserAdapter(Activity context,ArrayList<String>users){
		mContext=context;
		inflater=LayoutInflater.from(mContext);
		loginUsers=users;
	}
	@Override
	public int getCount() {
		return loginUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return loginUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.login_userid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.deleteBtn = (ImageView) convertView
					.findViewById(R.id.del_btn);
			viewHolder.userIDTv = (TextView) convertView.findViewById(R.id.userid_tv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		viewHolder.userIDTv.setText(loginUsers.get(position));
		// Set on every bind because a recycled row must report its current position, not the one
		// it was inflated for.
		viewHolder.deleteBtn.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				Message msg=opreateHandler.obtainMessage();
				msg.what=1;
				// The position is boxed into an Integer here and unboxed in handleMessage.
				msg.obj=position;
				opreateHandler.sendMessage(msg);
			}
		});
		
		
		return convertView;
	}
	/**
	 * With no Looper argument this Handler binds to the Looper of the thread that builds the
	 * adapter, and each message and dialog runs there.
	 */
	Handler opreateHandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:{
				final int delPosition=(Integer)msg.obj;
				// The ID is read at the stored position before any removal, since removing a row
				// shifts the later rows down by one.
				String message = mContext.getString(R.string.fri_tv_del, loginUsers.get(delPosition));
				final NoticeDialog dialog = NoticeDialog.getInstance(mContext);
				dialog.setTitleText(TorneNexTool.getStringFromR(mContext, R.string.notification_string))
						.setText1(message)
						.setButtonLeftText(TorneNexTool.getStringFromR(mContext, R.string.ok_string))
						.setButtonRightText(TorneNexTool.getStringFromR(mContext, R.string.cancel_string))
						.setButtonLeftClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The database delete looks up the ID first, so it must come
								// before remove, which uses the int index overload and shifts the
								// list.
								DataBaseManager.getInstance().DeleteUser(loginUsers.get(delPosition));
								loginUsers.remove(delPosition);
								notifyDataSetChanged();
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
				// The dialog takes three quarters of the screen width, e.g. 1080 pixels gives 810.
				lp.width = mContext.getResources().getDisplayMetrics().widthPixels * 3 / 4;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
				window.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				dialog.show();
			}
			break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	class ViewHolder {
		public TextView userIDTv;
		public ImageView deleteBtn;
	}
}

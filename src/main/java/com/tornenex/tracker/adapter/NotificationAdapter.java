/*
 * Feeds a list view with notification records, building one row per record from a recycled item
 * layout. getView fills each row with a date and time, an icon and text chosen by the record's
 * type, an unread marker, and an address that AddressLoader resolves asynchronously. Taps and
 * long-press deletions are not acted on here. They are forwarded to the supplied Handler as
 * messages carrying the row position, so the list's owner performs the action. The active user is
 * read once at construction and used to turn each record's IMEI into a nickname.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.cache.AddressLoader;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.NotificationMessage;
import com.tornenex.tracker.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the owner may change it and must then call
     * notifyDataSetChanged so that getCount and getView see the new size.
     */
    private List<NotificationMessage> messageList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Handler handler;
    private UserConnect activeUser;

    public NotificationAdapter(Context context, List<NotificationMessage> recordList, Handler handler) {
        messageList = recordList;
        mContext = context;
        this.handler = handler;
        mLayoutInflater = LayoutInflater.from(context);
        // Captured once, so rows keep resolving nicknames against the user seen here until a new
        // adapter is built.
        activeUser = UserConnectList.getInstance().activedUser;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList == null ? null : messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when earlier records are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Null is returned for a null list, for a position past the end, or for a null record.
        if (messageList == null) {
            return null;
        }
        if (position < messageList.size()) {
            NotificationMessage msgMessage = messageList.get(position);
            if (msgMessage == null) {
                return null;
            }
            ViewHolder viewHolder = null;
            // A new row is inflated and its child views looked up once, then kept in a ViewHolder
            // tag so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.notifications_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ll_time_container = (LinearLayout) convertView.findViewById(R.id.ll_time_container);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
                viewHolder.iv_record_icon = (ImageView) convertView.findViewById(R.id.iv_record_icon);
                viewHolder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
                viewHolder.rl_showpoint = (RelativeLayout) convertView.findViewById(R.id.rl_showpoint);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The date header shows only on the first row of each run of equal dates: dates A, A,
            // B show it on rows 0 and 2.
            if (checkTimeShow(position)) {
                viewHolder.ll_time_container.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ll_time_container.setVisibility(View.GONE);
            }
            // Stays empty when there is no valid user or the IMEI matches no buddy, so the message
            // then starts with just the event text.
            String nickName = "";
            if (activeUser != null && activeUser.isValid()) {
                Buddy buddy = activeUser.getBuddyWithID(msgMessage.getImei());
                if (buddy == null) {
                    nickName = "";
                } else {
                    nickName = buddy.getNickName();
                }
            }
            viewHolder.tv_data.setText(msgMessage.getDate());
            viewHolder.tv_time.setText(msgMessage.getTime());
            String msg = "";
            // Each type picks an icon and a message. A type not listed here leaves msg empty and
            // keeps the icon from whatever record last used this recycled row.
            if (msgMessage.getMessageType() == NotificationMessage.NotificationMessageType.BEYOND_FENCE) {
                viewHolder.iv_record_icon.setImageResource(R.drawable.recored_befence);
                // Fence index 1 reads as entering the danger fence and 2 as leaving the safe
                // fence. Any other value gets the generic not-in-safe-area text.
                if (msgMessage.getFenceIndex() == 1) {
                    msg = nickName + mContext.getString(R.string.enter, mContext.getString(R.string.fence_danger));
                } else if (msgMessage.getFenceIndex() == 2) {
                    msg = nickName + mContext.getString(R.string.leave, mContext.getString(R.string.fence_safe));
                } else {
                    msg = nickName + mContext.getString(R.string.not_in_safe_area);
                }
            } else if (msgMessage.getMessageType() == NotificationMessage.NotificationMessageType.LOWBATTERY) {
                viewHolder.iv_record_icon.setImageResource(R.drawable.record_battery);
                // The low-battery wording depends on the app's package name: two package names get
                // their own string resources, and every other build uses the default one.
                if (mContext.getPackageName().equals("com.huaxunlong.yanxin")) {
                    msg = " " + mContext.getString(R.string.yanxin_rla_tv_volt, nickName);
                } else if (mContext.getPackageName().equals("com.tornenex.d7tracker")) {
                    msg = " " + mContext.getString(R.string.diudun_rla_tv_volt, nickName);
                } else {
                    msg = " " + mContext.getString(R.string.rla_tv_volt, nickName);
                }
            } else if (msgMessage.getMessageType() == NotificationMessage.NotificationMessageType.SOS) {
                viewHolder.iv_record_icon.setImageResource(R.drawable.record_sos);
                msg = " " + mContext.getString(R.string.rla_tv_sos, nickName);
            } else if (msgMessage.getMessageType() == NotificationMessage.NotificationMessageType.BLEDISCONNECT) {
                viewHolder.iv_record_icon.setImageResource(R.drawable.record_blooth);
                msg = mContext.getString(R.string.rla_tv_disconnect, nickName);
            } else if (msgMessage.getMessageType() == NotificationMessage.NotificationMessageType.WATCH_COMEOFF) {
                viewHolder.iv_record_icon.setImageResource(R.drawable.message_list_comeoff);
                msg = mContext.getString(R.string.watch_off, nickName);
            }
            viewHolder.tv_msg.setText(msg);

            // A hasRead of 0 marks the record unread. Any other value hides the dot.
            if (msgMessage.getHasRead() == 0) {
                viewHolder.iv_unread.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_unread.setVisibility(View.GONE);

            }

            // A new loader runs on every bind. A cached address is set at once; otherwise the
            // address arrives when the reverse-geocode callback fires.
            new AddressLoader(msgMessage.getLatitude(), msgMessage.getLongitude(), viewHolder.tv_address, mContext).execute();

            // Listeners are replaced on each bind, so a recycled row reports its current position
            // rather than the one it was inflated for.
            viewHolder.rl_showpoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    // what 1 asks the owner to show this record's point, and obj carries the
                    // adapter position as an Integer.
                    msg.what = 1;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            });

            viewHolder.rl_showpoint.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog offers a single delete entry, so itemPosition is not inspected.
                    List<Integer> mDilogList = new ArrayList<Integer>();
                    mDilogList.add(R.string.delete_string);
                    final CustomDialog customDialog = new CustomDialog(mContext);
                    customDialog.setList(mDilogList);
                    customDialog.show();
                    customDialog.setItemOnClickListener(new CustomDialog.MyItemOnClickListener() {
                        @Override
                        public void itemOnClick(int itemPosition) {
                            Message msg = handler.obtainMessage();
                            // what 2 requests deletion of the record at this position, and the
                            // dialog is closed after sending.
                            msg.what = 2;
                            msg.obj = position;
                            handler.sendMessage(msg);
                            customDialog.cancel();
                        }
                    });
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
            return convertView;
        }
        return null;
    }

    /**
     * Holds a row's child views so they are looked up only when the row is first inflated.
     */
    class ViewHolder {
        public TextView tv_data;
        public TextView tv_time;
        public ImageView iv_record_icon;
        public ImageView iv_unread;
        public TextView tv_address;
        public TextView tv_msg;
        public RelativeLayout rl_showpoint;
        public LinearLayout ll_time_container;
    }

    /**
     * Row 0 always shows the header. Later rows show it when their date string differs from the
     * previous record's, compared with equals.
     */
    private boolean checkTimeShow(int pos) {
        if (pos == 0) {
            return true;
        }
        return !(messageList.get(pos).getDate().equals(messageList.get(pos - 1).getDate()));
    }
}

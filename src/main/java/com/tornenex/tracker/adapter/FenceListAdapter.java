/*
 * Lists the active buddy's fences, one row each, with a danger or safe title, name, period, center
 * address and radius. The edit and delete buttons are hidden when the buddy is not an admin.
 * Deleting takes two steps: the delete button records the row position and reports FENCE_DELETE
 * through the HttpCallback, and deleteFence later removes that recorded position. Editing, and
 * tapping any of the four info areas, copy the fence into the fence list's modify parameter by its
 * index, broadcast an action carrying fenceIndex and finish the hosting FenceActivity. dataChanged
 * reloads the rows from the UserConnectList singleton.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.FenceActivity;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.Fence;
import com.tornenex.tracker.model.FenceList;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.ArrayList;

public class FenceListAdapter extends BaseAdapter
{
    /**
     * Sent as the first argument of callback.response when a delete button is tapped.
     */
    public static final int FENCE_DELETE = 102601;

    /**
     * Starts as the constructor's list; dataChanged replaces it with the active buddy's
     * getAllValidFences result.
     */
    private ArrayList<Fence> mList = null;
    private Context          mContext;
    private LayoutInflater   mInflater;
    /**
     * The fence's own index from getIndex, not its position in mList.
     */
    private int              mFenceIndex;
    /**
     * List position recorded by the last delete tap; reset to 0 after a deletion.
     */
    private int              mDeleteFenceIndex;


    private HttpsComposer.HttpCallback callback;

    public FenceListAdapter(ArrayList<Fence> list, Context context, HttpsComposer.HttpCallback callback)
    {
        this.mList = list;
        this.mContext = context;
        this.callback = callback;

        mInflater = LayoutInflater.from(mContext);

    }

    class FenceViewHolder
    {
        public Button  mFenceEdit;
        public Button  mFenceDelete;

        public TextView mFenceTitle;
        public TextView mFenceName;
        public TextView mFenceTime;
        public TextView mFenceCenter;
        public TextView mFenceRadius;

        public RelativeLayout mRlFenceName;
        public RelativeLayout mRlFenceTime;
        public RelativeLayout mRlFenceCenter;
        public RelativeLayout mRlFenceRadius;

    }

    /**
     * Removes the recorded position from mList, deletes the same fence from the buddy's FenceList
     * by its own index, and reloads. For example, position 2 holding a fence whose getIndex is 5
     * removes mList entry 2 and calls deleteFenceWithIndex(5). Nothing happens when the list is
     * empty or the position is out of range.
     */
    public void deleteFence()
    {
        TrackerLog.println(TrackerLog.getFileLineMethod(),"deleteFence :");
        if (!mList.isEmpty() && mList.size() > mDeleteFenceIndex) {
            TrackerLog.println(TrackerLog.getFileLineMethod(),"mList :"+mList.size());

            Fence deleteFence = mList.get(mDeleteFenceIndex);
            if (deleteFence != null) {
                mFenceIndex = deleteFence.getIndex();

                //从列表中移除
                mList.remove(mDeleteFenceIndex);

                UserConnect currentUser = UserConnectList.getInstance().activedUser;
                if (currentUser != null) {
                    //获得当前选择的tracker
                    Buddy buddy = currentUser.getActiveBuddy();
                    if(buddy!=null) {
                        FenceList fencelist = buddy.getFencesList();
                        // The FenceList deletion runs only when it still holds at least one valid
                        // fence.
                        if (fencelist != null && fencelist.getAllValidFences().size() > 0) {
                            TrackerLog.println(TrackerLog.getFileLineMethod(),"fenceList :"+fencelist.
                                    getAllValidFences().size()+"  "+fencelist.getAllValidFences().get(0).getIndex());
                            fencelist.deleteFenceWithIndex(mFenceIndex);
                            TrackerLog.println(TrackerLog.getFileLineMethod(),"fenceList :"+fencelist.
                                    getAllValidFences().size()+" mDeleteFenceIndex "+mDeleteFenceIndex);

                        }
                    }
                }

                mDeleteFenceIndex = 0;
                // Reloading here makes the rows match the global fence list again after both
                // removals.
                dataChanged();
            }
        }
    }

    /**
     * Follows activedUser, the active buddy and its fence list without null checks, so all three
     * must exist when this is called.
     */
    public void dataChanged() {
        mList = UserConnectList.getInstance().activedUser
                .getActiveBuddy().getFencesList().getAllValidFences();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-safe, unlike getItem and getView, which use mList directly.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through convertView, so every listener is set again on each bind and
        // captures this bind's position.
        View view = convertView;
        final FenceViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.fence_item_layout, null);
            holder = new FenceViewHolder();
            holder.mFenceEdit = (Button)view.findViewById(R.id.fence_edit);
            holder.mFenceDelete = (Button)view.findViewById(R.id.fence_delete);

            holder.mFenceTitle = (TextView) view.findViewById(R.id.fence_title_name);
            holder.mFenceName =(TextView) view.findViewById(R.id.fence_name);
            holder.mFenceTime =(TextView) view.findViewById(R.id.fence_time);
            holder.mFenceCenter =(TextView) view.findViewById(R.id.fence_center);
            holder.mFenceRadius = (TextView) view.findViewById(R.id.fence_radius);

            holder.mRlFenceName = (RelativeLayout) view.findViewById(R.id.fence_rl_name);
            holder.mRlFenceTime = (RelativeLayout) view.findViewById(R.id.fence_rl_time);
            holder.mRlFenceCenter = (RelativeLayout) view.findViewById(R.id.fence_rl_center);
            holder.mRlFenceRadius = (RelativeLayout) view.findViewById(R.id.fence_rl_radius);
            view.setTag(holder);
        } else {
            holder = (FenceViewHolder) view.getTag();
        }
        TrackerLog.println(TrackerLog.getFileLineMethod(),"mLIst size:"+mList.size());

        // An in/out mode of 1 selects the danger title; any other value selects the safe title.
        holder.mFenceTitle.setText(mList.get(position).getInOutMode() == 1 ? R.string.fence_danger:
                R.string.fence_safe);
        holder.mFenceName.setText(mList.get(position).getName());
        holder.mFenceCenter.setText(mList.get(position).getLocalAddress() );
        holder.mFenceTime.setText(mList.get(position).getPeriodPlaceHolder());
        // The radius gets an "m" suffix, so 200 is shown as "200m".
        holder.mFenceRadius.setText(mList.get(position).getRadius()+"m");

        //编辑电子围栏
        holder.mFenceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an admin buddy with a fence list can edit: the fence is copied by index,
                // the "tracker.action.starteditfence" broadcast carries fenceIndex, and a hosting
                // FenceActivity is closed.
                UserConnect currentUser = UserConnectList.getInstance().activedUser;
                if (currentUser != null) {
                    //获得当前选择的tracker
                    Buddy buddy = currentUser.getActiveBuddy();
                    if (buddy != null && buddy.isAdmin()) {
                        FenceList fencelist = buddy.getFencesList();
                        if (fencelist != null) {
                            fencelist.copyFenceToModifyParameterWithIndex
                                    (mList.get(position).getIndex());
                            mContext.sendBroadcast(new Intent("tracker.action.starteditfence")
                                    .putExtra("fenceIndex",mList.get(position).getIndex()));
                            if (mContext instanceof FenceActivity) {
                                ((FenceActivity) mContext).finish();
                            }
                        }

                    }
                }
            }
        });

        //删除电子围栏
        holder.mFenceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only records the position and notifies the callback; the list is not changed
                // until deleteFence is called.
                mDeleteFenceIndex = position;
                callback.response(FENCE_DELETE, 0, 0, position);
            }
        });

        //查看电子围栏
        holder.mRlFenceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping any of the four info areas opens the same location view for this row.
                findFenceLocation(position);
            }
        });

        //查看电子围栏
        holder.mRlFenceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findFenceLocation(position);
            }
        });

        //查看电子围栏
        holder.mRlFenceCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findFenceLocation(position);
            }
        });

        //查看电子围栏
        holder.mRlFenceRadius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findFenceLocation(position);
            }
        });

        // The buttons are set to GONE only for a non-admin buddy; this bind never sets them
        // visible.
        UserConnect user = UserConnectList.getInstance().activedUser;
        if(user!=null){
            Buddy buddy = user.getActiveBuddy();
            if(buddy!=null&&!buddy.isAdmin()){
                holder.mFenceEdit.setVisibility(View.GONE);
                holder.mFenceDelete.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Works like the edit path without the admin check, and broadcasts
     * "tracker.action.findfenceloaction" instead. Active user, buddy and fence list must all be
     * non-null.
     */
    private void findFenceLocation(int position) {
        UserConnectList.getInstance().activedUser.getActiveBuddy().getFencesList().
                copyFenceToModifyParameterWithIndex(mList.get(position).getIndex());
        mContext.sendBroadcast(new Intent("tracker.action.findfenceloaction")
                .putExtra("fenceIndex",mList.get(position).getIndex()));
        if (mContext instanceof FenceActivity) {
            ((FenceActivity) mContext).finish();
        }
    }
}

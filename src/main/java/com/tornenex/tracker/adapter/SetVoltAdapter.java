/*
 * Supplies square text cells to a Gallery picker of time values given in seconds. With ten or more
 * values the count is reported as Integer.MAX_VALUE and positions wrap modulo the list size, so
 * the strip scrolls without end; fewer values are shown once. The view for each wrapped position
 * is created once and kept in a map exposed through getMap, so callers can reach the cell for a
 * value.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.tornenex.c01tracker.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetVoltAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater = null;
    private int mSize;
    private List<Integer> list;
    /**
     * Maps each wrapped position to its view and is guarded by mLock.
     */
    private Map<Integer, TextView> mChildren;
    private final Object mLock = new Object();

    public SetVoltAdapter(Context context, List<Integer> list) {
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        // The size is fixed at construction, so later changes to the list are not reflected.
        mSize = list.size();
        mChildren = new HashMap<Integer, TextView>();
    }

    public Map<Integer, TextView> getMap() {
        return mChildren;
    }

    @Override
    public int getCount() {
        // For example, 12 values give Integer.MAX_VALUE and 5 values give 5.
        return mSize < 10 ? mSize : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return mSize == 0 ? null : list.get(position % mSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Wrapping maps any gallery position onto the list: with size 12, position 25 becomes 1.
        position = position % mSize;
        // convertView is ignored, and a cached cell for this wrapped position is returned as is.
        TextView imageView = getChildAt(position);
        if (imageView == null) {
            imageView = (TextView) mInflater.inflate(R.layout.set_volt_item, null);
            if (position >= list.size()) {
                return null;
            }
            int time = list.get(position);
            // Two hours or more shows whole hours, so 7200 gives 2, while 3600 falls to the
            // minutes branch and shows 60. Under a minute shows tenths, so 30 gives 0.5.
            if (time / 3600 > 1) {
                imageView.setText("" + time / 3600);
            } else if (time / 60 > 0) {
                // For one package name, 600 seconds shows the close text instead of a number.
                if (mContext.getPackageName().equals("com.huaxunlong.yanxin")) {
                    if (time == 600) {
                        imageView.setText(mContext.getString(R.string.close_string));
                    } else {
                        imageView.setText("" + time / 60);
                    }
                } else {
                    imageView.setText("" + time / 60);
                }
            } else {
                imageView.setText(String.format("%.1f", (time / 60f)));
            }
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            float density = dm.density;
            // The cell is 70 dp square, so at a density of 2.0 it is 140 by 140 pixels.
            imageView.setLayoutParams(new Gallery.LayoutParams(Math
                    .round(70 * density), Math.round(70 * density)));
            synchronized (mLock) {
                if (!mChildren.containsKey(position)) {
                    mChildren.put(position, imageView);
                }
            }
        }
        return imageView;
    }

    public TextView getChildAt(int position) {
        synchronized (mLock) {
            return mChildren.get(position);
        }
    }
}

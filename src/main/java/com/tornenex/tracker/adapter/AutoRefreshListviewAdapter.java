/*
 * Lists daily motion records, each row showing date, steps, calories, distance and goal percent,
 * the percent both as text and on a round progress bar. setMotionsGroupArray replaces the content
 * in place: it clears the held list, copies the new items into it and redraws. getItem returns
 * null for positions past the end. A comparator orders motion groups by their year-month-day date.
 */
package com.tornenex.tracker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.model.MotionData;
import com.tornenex.tracker.model.MotionsData;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.view.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class AutoRefreshListviewAdapter extends BaseAdapter {
    private ArrayList<MotionData> mMotionsGroupArray;
    private LayoutInflater mInflater;
    private Activity mContext;

    public AutoRefreshListviewAdapter(Activity context, ArrayList<MotionData> array) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The caller's list is kept by reference, so a later setMotionsGroupArray clears and
        // refills that same list object.
        mMotionsGroupArray = array;
    }

    public void setMotionsGroupArray(ArrayList<MotionData> array) {
        if (mMotionsGroupArray == null) {
            mMotionsGroupArray = new ArrayList<MotionData>();
        } else {
            // Because the list is cleared first, passing the held list itself as array leaves it
            // empty.
            mMotionsGroupArray.clear();
        }
        // array must not be null, or addAll throws.
        mMotionsGroupArray.addAll(array);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMotionsGroupArray == null ? 0 : mMotionsGroupArray.size();
    }

    @Override
    public MotionData getItem(int position) {
        MotionData motiondata = null;
        // A null list or a position at or beyond the size gives null instead of throwing.
        if((mMotionsGroupArray != null) && (mMotionsGroupArray.size() > position)) {
            motiondata = mMotionsGroupArray.get(position);
        }
        return motiondata;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.autorefresh_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MotionData motionData = getItem(position);
        if(motionData == null) {
            convertView = null;
        } else {
            String date = motionData.getDate();
            viewHolder.motionDateTextView.setText(date);
            viewHolder.motionStepTextView.setText(mContext.getString(R.string.step_format, motionData.getStep()));
            viewHolder.motionCaloriesTextView.setText(mContext.getString(R.string.calories_format, motionData.getCalories()));
            // Distances above 1000 are divided by 1000 and use the kilometer format, so 2500 shows
            // as 2.5. A distance of 1000 or less keeps its raw value and uses the other format.
            if(motionData.getDistance() > 1000) {
                double kilometer = (double)motionData.getDistance()/1000.0;
                viewHolder.motionDistanceTextView.setText(mContext.getString(R.string.kilometer_format, kilometer));
            } else {
                viewHolder.motionDistanceTextView.setText(mContext.getString(R.string.mile_format, motionData.getDistance()));
            }
            double percent = motionData.getPercent();
            // Percent shows with two decimals, e.g. 45.678 as "45.68%", while the bar gets the
            // truncated int 45.
            viewHolder.motionPercentTextView.setText(String.format("%.2f", percent) + "%");
            viewHolder.progressBar.setProgress((int)percent);
            // The stored position is written here and read back through getPosition.
            viewHolder.setPosition(position);
        }
        return convertView;
    }

    class ViewHolder {
        TextView motionDateTextView;
        TextView motionStepTextView;
        TextView motionCaloriesTextView;
        TextView motionDistanceTextView;
        TextView motionPercentTextView;
        RoundProgressBar progressBar;
        int position;

        public ViewHolder(View view) {
            motionDateTextView = (TextView) view.findViewById(R.id.motion_date);
            motionStepTextView = (TextView) view.findViewById(R.id.motion_step_tv);
            motionCaloriesTextView = (TextView) view.findViewById(R.id.calories_tv);
            motionDistanceTextView = (TextView) view.findViewById(R.id.distance_tv);
            motionPercentTextView = (TextView) view.findViewById(R.id.percent_tv);
            progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }

    Comparator<MotionsData.MotionsGroup> MotionsGroupArrayComparator = new Comparator<MotionsData.MotionsGroup>() {
		@Override
		public int compare(MotionsData.MotionsGroup s1, MotionsData.MotionsGroup s2) {
			// Both group dates are parsed with this year-month-day pattern before comparing.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = null;
			Date date2 = null;
			date1 = Utils.dateFromStringWithFormat(s1.getDate(), formatter);
			date2 = Utils.dateFromStringWithFormat(s2.getDate(), formatter);
			// compareTo already returns an int, so the long variable and the cast back leave the
			// value unchanged.
			long offset = date1.compareTo(date2);
			return (int) offset;
		}
	};
}

package com.tornenex.tracker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.LoginActivity;
import com.tornenex.tracker.manager.PreferencesManager;

import java.util.List;

/**
 * Pages of the first-run guide. The last page holds the enter button (begin_btn): it records that
 * the guide has been seen, so SpalshActivity goes straight to login from then on, and opens
 * LoginActivity in place of the guide.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private Activity activity;

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// Each page's view comes from the fixed list and is removed again in destroyItem, since a
		// view can have only one parent at a time.
		container.addView(view, 0);
		// Only the last page has the enter button. Its listener is set again each time that page
		// is instantiated.
		if (position == views.size() - 1) {
			Button enterBtn = (Button) view.findViewById(R.id.begin_btn);
			enterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PreferencesManager.getInstance(activity).SetFirstEnter(false);
					activity.startActivity(new Intent(activity, LoginActivity.class));
					// Finishing closes the guide, so Back from login does not return to it.
					activity.finish();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}

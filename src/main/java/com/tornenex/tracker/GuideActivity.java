/*
 * Shows a three-page swipeable guide. onCreate inflates the layout, registers the activity with
 * the application-wide activity list and builds the pages. onDestroy removes the activity from
 * that list again. The activity listens for page changes but does nothing with them.
 */
package com.tornenex.tracker;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.ViewPagerAdapter;
import com.tornenex.tracker.manager.TorneNexApplication;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		TorneNexApplication.getInstance().addActivity(this);
		InitView();
	}

	/**
	 * Each guide step is inflated with a null parent, so ViewPagerAdapter owns attaching them. The
	 * list order sets the page order, first step to third step.
	 */
	private void InitView() {
		LayoutInflater mLi = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		views = new ArrayList<View>();
		views.add(mLi.inflate(R.layout.guide_first_step,null));
		views.add(mLi.inflate(R.layout.guide_second_step,null));
		views.add(mLi.inflate(R.layout.guide_third_step,null));

		adapter = new ViewPagerAdapter(views, this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);	
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

}

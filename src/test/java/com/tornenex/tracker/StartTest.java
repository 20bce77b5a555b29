package com.tornenex.tracker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheGuideThenLoginAndTheNextStartGoesStraightToLogin() {
		// A first launch shows the guide.
		Activity screen = AppHost.settle(AppHost.launch());
		assertEquals(GuideActivity.class, screen.getClass());

		// Item 2 is the third page, and begin_btn is tapped on it.
		AppHost.find(screen.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).setCurrentItem(2);
		AppHost.settle(screen);
		screen.findViewById(com.tornenex.c01tracker.R.id.begin_btn).performClick();
		assertEquals(LoginActivity.class, AppHost.settle(screen).getClass());

		// The second launch skips the guide.
		assertEquals(LoginActivity.class, AppHost.settle(AppHost.launch()).getClass());
	}
}

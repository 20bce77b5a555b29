package com.tornenex.tracker;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tornenex.c01tracker.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.Watch;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the hub's screens share: a user with a watch, the menu, the texts shown. */
public abstract class HubTest extends StandInTest {
	static final String ID = "13800138000", PASSWORD = "123456", IMEI = "86742602123456";

	/** The watch named Tom, which the user ID administers. */
	protected Watch watch;

	@Before
	public void userWithWatch() {
		watch = server.addWatch(IMEI, "123456");
		watch.nickname = "Tom";
		server.addAccount(ID, PASSWORD);
		// Following a watch is what takes login to the main screen rather than to subscribe.
		server.follow(ID, IMEI, 1, true);
	}

	/** Logs the user in; returns the main screen. */
	protected Activity tracker() {
		return login(ID, PASSWORD);
	}

	/** Opens the screen of a menu entry of the main screen. */
	protected static Activity menu(Activity tracker, int entry) {
		// The entries live in the popup of the more button, the latest popup shown.
		click(tracker, R.id.map_more_btn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return next();
	}

	/** Taps a view and lets the app handle it. */
	protected static void tap(View view) {
		view.performClick();
		// Runs what the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible views, in order. */
	protected static String texts(View view) {
		return AppHost.texts(view);
	}

	protected static String texts(Activity screen) {
		// The decor view takes in the whole window.
		return texts(screen.getWindow().getDecorView());
	}
}

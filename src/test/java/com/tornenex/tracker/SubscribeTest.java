package com.tornenex.tracker;

import android.app.Activity;

import com.tornenex.c01tracker.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SubscribeTest extends StandInTest {

	private static final String USER = "13800138000";

	@Test
	public void logoutGoesBackToTheLoginScreen() {
		server.addAccount(USER, "123456");
		assertEquals(LoginActivity.class, logout(login(USER, "123456")).getClass());
		// Logout clears the account's token on the server to "".
		assertEquals("", server.account(USER).token);
	}

	@Test
	public void enterLogsInAgainAndLeavesOnceTheUserHasAWatch() {
		server.addAccount(USER, "123456");
		Activity subscribe = login(USER, "123456");
		click(subscribe, R.id.syc_btn);
		untilReplied();
		// Without a watch, entering stays on the subscribe screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		server.addWatch("86742602123456", "123456");
		// Following as a plain member in slot 2 is enough to leave.
		server.follow(USER, "86742602123456", 2, false);
		click(subscribe, R.id.syc_btn);
		assertEquals(TrainsActivity.class.getName(), nextIntent().getComponent().getClassName());
	}
}

/*
 * Checks the login screen against the server started by StandInTest, one case per test. A correct
 * password keeps the server's token and opens the subscribe screen. A wrong password or an unknown
 * number gets its toast, and an unknown number also opens registration. A malformed number or a
 * short password is refused before any request, and a login the server never answers ends in a
 * timeout toast. The history popup offers the accounts logged in before.
 */
package com.tornenex.tracker;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnectList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {

	private static final String USER = "13800138000";

	@Test
	public void theRightPasswordLogsInAndAUserWithoutAWatchLandsOnSubscribe() {
		server.addAccount(USER, "123456");
		assertEquals(SubscribeActivity.class, login(USER, "123456").getClass());
		// The app must hold the very token the server issued to this account.
		assertEquals(UserConnectList.getInstance().token, server.account(USER).token);
	}

	@Test
	public void aWrongPasswordOrAnUnregisteredNumberShowsItsMessage() {
		server.addAccount(USER, "123456");
		// Differs from the stored password only by an added digit, so the account exists and only
		// the password is wrong.
		tryLogin(USER, "1234567");
		untilToast(R.string.error_user_password_prompt_string);

		tryLogin("13900139000", "123456");
		untilToast(R.string.error_unregister_prompt_string);
		// For an unknown number the app also opens registration, carrying the typed number in the
		// "account" extra.
		Intent register = nextIntent();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("13900139000", register.getStringExtra("account"));
	}

	@Test
	public void anInvalidNumberOrAShortPasswordIsRefusedBeforeAnyRequest() {
		server.addAccount(USER, "123456");
		// Ten digits, one short of the eleven in USER.
		tryLogin("1380013800", "123456");
		untilToast(R.string.error_enter_phonenumber_and_password_invalid_prompt_string);
		tryLogin(USER, "12345");
		// untilToast alone would pass at once, since the latest toast already has this text from
		// the first refusal; the count of 2 proves a new toast was shown.
		until("a second refusal", () -> ShadowToast.shownToastCount() == 2);
		assertEquals(ShadowToast.getTextOfLatestToast(), RuntimeEnvironment.getApplication()
				.getString(R.string.error_enter_phonenumber_and_password_invalid_prompt_string));
		// Neither refusal sent anything, so the server answered nothing.
		assertEquals(0, server.answered());
	}

	@Test
	public void aLoginLeftUnansweredTimesOutAfterItsFifteenSeconds() {
		server.addAccount(USER, "123456");
		// The handler holds the exlogin reply for 60 s, so only the app's own 15 s timer can end
		// the attempt.
		server.on("exlogin", call -> {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				// the stand-in stops at the test's end
			}
			return new JSONObject();
		});
		long start = System.currentTimeMillis();
		tryLogin(USER, "123456");
		untilToast(R.string.login_timeout_string);
		// 15 s plus some slack, far below the 60 s the server would take.
		assertTrue(System.currentTimeMillis() - start < 20000);
		// the HTTP client's own read timeout ends the request just after: taken here, not in a later test
		long end = System.currentTimeMillis() + 1000;
		until("the request's end", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void theUsersPopupListsTheEarlierAccounts() {
		server.addAccount(USER, "123456");
		server.addAccount("13900139000", "123456");
		// Logging out twice leaves both accounts in the login history.
		Activity login = logout(login(USER, "123456"));
		type(login, R.id.login_account_et, "13900139000");
		type(login, R.id.login_password_et, "123456");
		click(login, R.id.login_btn);
		login = logout(next());

		click(login, R.id.history_account_iv);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView users = (ListView) popup.getContentView().findViewById(R.id.login_users_listview);
		assertEquals(2, users.getAdapter().getCount());
		// The test does not fix the list order, so the index is found from where USER sits.
		int first = users.getAdapter().getItem(0).equals(USER) ? 0 : 1;
		users.performItemClick(null, first, first);
		assertEquals(USER, ((EditText) login.findViewById(R.id.login_account_et)).getText().toString());
	}
}

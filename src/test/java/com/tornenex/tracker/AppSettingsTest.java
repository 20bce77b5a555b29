package com.tornenex.tracker;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tornenex.c01tracker.R;

import org.junit.Test;

import standin.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own settings: the user and version, the login password, about, logout. */
public class AppSettingsTest extends HubTest {

	@Test
	public void settingsShowTheUserChangeThePasswordShowAboutAndLogOut() throws Exception {
		Activity tracker = tracker();
		click(tracker, R.id.left_icon);
		Activity settings = next();
		// The trailing newline makes this match the whole line that holds the id, not a longer
		// text starting with it.
		assertTrue(texts(settings).contains(ID + "\n"));
		assertTrue(texts(settings).contains("Version "));

		click(settings, R.id.login_set_rl_modify_loginpsw);
		Activity password = next();
		type(password, R.id.et_code_edittext, "654321");
		type(password, R.id.tv_login_et_new_password, "abcdef");
		type(password, R.id.tv_login_et_new_password_again, "abcdef");
		click(password, R.id.psw_submit);
		// A wrong old password only brings the toast; the screen stays open for the second try.
		untilToast(R.string.error_enter_old_password_prompt_string);
		type(password, R.id.et_code_edittext, PASSWORD);
		click(password, R.id.psw_submit);
		until("the new password", password::isFinishing);
		// The server keeps the MD5 of the new password.
		assertEquals(TrackerServer.md5("abcdef"), server.account(ID).password);

		click(settings, R.id.about_rl);
		Intent about = nextIntent();
		assertEquals("About Tracker", about.getStringExtra("title"));
		Activity web = open(about);
		assertEquals("http://www.about-host.example/introduction/c003/index.html",
				shadowOf((WebView) web.findViewById(R.id.wv_about)).getLastLoadedUrl());

		click(settings, R.id.logout_tv);
		// Confirms the logout dialog. Logging out clears the account's token on the server.
		clickDialog(R.id.dialog_notice_one_btn_left);
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("", server.account(ID).token);
	}
}

package com.tornenex.tracker;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.manager.PreferencesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RegisterTest extends StandInTest {

	private static final String USER = "13800138000";

	/**
	 * The register screen is reached from the login screen, not opened directly.
	 */
	private Activity registerScreen() {
		click(open(LoginActivity.class), R.id.register_switch_tv);
		return next();
	}

	/**
	 * The screen's three pages come in this order: account, account again, then password and its
	 * confirmation.
	 */
	private static void register(Activity screen, String account, String again, String password, String confirm) {
		type(screen, R.id.register_account_et_first, account);
		click(screen, R.id.register_btn_frist_next);
		type(screen, R.id.register_account_et_second, again);
		click(screen, R.id.register_btn_second_next);
		type(screen, R.id.register_password_et, password);
		type(screen, R.id.register_confirm_password_et, confirm);
		click(screen, R.id.register_btn);
	}

	@Test
	public void aNewNumberCreatesTheAccountAndAnExistingOneIsAlreadyRegistered() {
		register(registerScreen(), USER, USER, "123456", "123456");
		// A successful registration goes on to CaptureActivity, and the server keeps the
		// password's MD5.
		assertEquals(CaptureActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals(TrackerServer.md5("123456"), server.account(USER).password);

		// from a new install: here the login screen would log the new account in and open another screen
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).clear();
		// The same number with another password is refused, and the stored password stays
		// unchanged.
		register(registerScreen(), USER, USER, "654321", "654321");
		untilToast(R.string.error_has_register_prompt_string);
		assertEquals(TrackerServer.md5("123456"), server.account(USER).password);
	}

	@Test
	public void aMismatchedAccountOrPasswordIsRefusedOnTheScreen() {
		Activity screen = registerScreen();
		ViewFlipper pages = (ViewFlipper) screen.findViewById(R.id.viewFlipper);
		type(screen, R.id.register_account_et_first, USER);
		click(screen, R.id.register_btn_frist_next);
		type(screen, R.id.register_account_et_second, "13800138001");
		click(screen, R.id.register_btn_second_next);
		untilToast(R.string.error_enter_account_not_match_prompt_string);
		// Page 1, counted from 0, is the repeat page; a mismatch stays on it.
		assertEquals(1, pages.getDisplayedChild());

		type(screen, R.id.register_account_et_second, USER);
		click(screen, R.id.register_btn_second_next);
		type(screen, R.id.register_password_et, "123456");
		type(screen, R.id.register_confirm_password_et, "123465");
		click(screen, R.id.register_btn);
		untilToast(R.string.error_enter_password_not_match_prompt_string);
		assertEquals(2, pages.getDisplayedChild());
		// Both mismatches are refused before any request reaches the server.
		assertEquals(0, server.answered());
		assertNull(server.account(USER));
	}
}

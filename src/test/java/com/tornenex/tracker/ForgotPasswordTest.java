package com.tornenex.tracker;

import android.app.Activity;

import com.tornenex.c01tracker.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordTest extends StandInTest {

	private static final String USER = "13800138000";

	@Test
	public void theSmsCodeSetsANewPasswordAndAWrongCodeIsRefused() {
		server.addAccount(USER, "123456");
		click(open(LoginActivity.class), R.id.login_question_tv);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.choice_first).performClick();
		Activity getCode = next();
		type(getCode, R.id.et_telephone, USER);
		click(getCode, R.id.get_phone_msg_btn);
		clickDialog(R.id.dialog_notice_one_btn_left);
		Activity reset = next();
		assertEquals(ResetPassActivity.class, reset.getClass());

		String code = server.account(USER).resetCode;
		// A wrong code is any six digits other than the one the server issued, so 111111 is used
		// only when the real code happens to be 000000.
		type(reset, R.id.identify_num, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.password, "654321");
		type(reset, R.id.confirm_password, "654321");
		click(reset, R.id.reset_phone_msg_btn);
		untilToast(R.string.error_sms_verification_code_prompt_string);

		type(reset, R.id.identify_num, code);
		click(reset, R.id.reset_phone_msg_btn);
		assertEquals(LoginActivity.class, next().getClass());
		// Only the new password logs in now, and an account without a watch lands on the subscribe
		// screen.
		assertEquals(SubscribeActivity.class, login(USER, "654321").getClass());
	}
}

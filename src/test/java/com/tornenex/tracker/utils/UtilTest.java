package com.tornenex.tracker.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilTest {

	@Test
	public void userIdIsAMobileNumber() {
		assertTrue(Util.isValidUserID("13800138000"));
		// Eleven digits starting with 1; ten digits, a leading 2 or a letter fail.
		assertFalse(Util.isValidUserID("1380013800"));
		assertFalse(Util.isValidUserID("23800138000"));
		assertFalse(Util.isValidUserID("1380013800a"));
		assertFalse(Util.isValidUserID(null));
	}

	@Test
	public void phoneAndShortNumbers() {
		assertTrue(Util.isPhoneNumber("+8613800138000"));
		assertFalse(Util.isPhoneNumber("12"));
		assertTrue(Util.isShortNumber("6601"));
		assertFalse(Util.isShortNumber("000"));
		assertFalse(Util.isShortNumber("12345678"));
	}

	@Test
	public void passwordLength() {
		// Six to nine characters.
		assertFalse(Util.isValidPassword("12345"));
		assertTrue(Util.isValidPassword("123456"));
		assertTrue(Util.isValidPassword("123456789"));
		assertFalse(Util.isValidPassword("1234567890"));
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Util.MD5("123456"));
	}
}

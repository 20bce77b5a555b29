package com.tornenex.tracker;

import com.tornenex.tracker.utils.TorneNexTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules binding rests on: the binding code's Base32 decoding, and the nickname's length. */
@RunWith(RobolectricTestRunner.class)
public class BindingCodeTest {

	@Test
	public void base32DecodesAsRfc4648() throws Exception {
		assertArrayEquals("foobar".getBytes("US-ASCII"),
				java.util.Arrays.copyOf(BindingCodeActivity.base32Decode("MZXW6YTBOI======".getBytes()), 6));
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78, 0x40 },
				BindingCodeActivity.base32Decode("CI2FM6CA".getBytes()));
	}

	@Test
	public void aBindingCodeGivesTheImeiAndTheDevicePassword() {
		// BCD 00 34 56 78: the first two digits give way to the IMEI's fixed start 86742602
		String code = BindTest.bindingCode("86742602345678", 654321);
		assertEquals("AA2FM6HR7MEQA", code);
		assertArrayEquals(new String[] { "86742602345678", "654321" }, CaptureActivity.decodeBindingCode(code));
		// as typed: lower case, padded, with spaces around
		assertArrayEquals(new String[] { "86742602345678", "654321" },
				CaptureActivity.decodeBindingCode(" aa2fm6hr7meqa=== "));
		// Read as a signed int: four 0xFF bytes are -1.
		assertEquals(-1, BindingCodeActivity.bytesToInt(new byte[] { -1, -1, -1, -1 }));
	}

	@Test
	public void whatIsNoBindingCodeIsRefused() {
		assertNull(CaptureActivity.decodeBindingCode(""));
		// too short for a password
		assertNull(CaptureActivity.decodeBindingCode("AA2FM6DR"));
		// an IMEI byte 0x3B, whose B is no digit
		assertNull(CaptureActivity.decodeBindingCode("AA5VM6HR7MEQA"));
		// a password of fewer than 6 digits
		assertNull(CaptureActivity.decodeBindingCode(BindTest.bindingCode("86742602345678", 12345)));
	}

	@Test
	public void aNicknameFitsIn12Base64Characters() {
		// the app sends UTF-16 (2 bytes a character): 4 characters fit, 5 do not
		assertEquals(12, TorneNexTool.getBase64("Anna").length());
		// 4 characters are 8 bytes, giving 12 Base64 characters. 5 are 10 bytes, giving 16 with
		// padding. "Tom" is 6 bytes, giving 8.
		assertEquals(16, TorneNexTool.getBase64("Annie").length());
		assertEquals(12, TorneNexTool.getBase64("小明同学").length());
		assertEquals("AFQAbwBt", TorneNexTool.getBase64("Tom"));
	}
}

package com.tornenex.tracker.socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CrcTest {

	@Test
	public void knownCheckValue() {
		// 0x29B1 over "123456789" is the check value of CRC-16/CCITT-FALSE.
		assertEquals(0x29B1, CRC.CrcGen("123456789".getBytes()));
	}

	@Test
	public void packetFromIODataPackagePassesCrcCheckAndACorruptedOneFails() {
		byte[] packet = IODataPackage.IOLoginPackage.ComposePackage((short) 5, "13800138000",
				"0123456789abcdef0123456789abcdef01234567").GetPackageBytes();
		assertEquals(1, CRC.CrcCheck(packet));
		// Byte 10 lies in the phone number.
		packet[10] ^= 1;
		assertEquals(0, CRC.CrcCheck(packet));
	}
}

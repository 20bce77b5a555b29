package com.tornenex.tracker.socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The packets as they go over the socket (notes/PROTOCOL.md B.9), the CRC field aside. */
@RunWith(RobolectricTestRunner.class)
public class IODataPackageTest {

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/** The packet with its CRC field zeroed, after checking that field. */
	private static byte[] withoutCrc(byte[] packet) {
		assertEquals(1, CRC.CrcCheck(packet));
		byte[] copy = packet.clone();
		// Bytes 6 and 7 hold the CRC.
		copy[6] = 0;
		copy[7] = 0;
		return copy;
	}

	/** A server packet with its CRC filled in. */
	private static byte[] withCrc(byte[] packet) {
		// The CRC is computed with its field still zero, then stored low byte first.
		int crc = CRC.CrcGen(packet);
		packet[6] = (byte) crc;
		packet[7] = (byte) (crc >> 8);
		return packet;
	}

	@Test
	public void appPacketsHaveTheHeaderLengthSequenceAndBody() {
		// Length 0x22 = 34: 8 header bytes, the 11-digit number in 6 BCD bytes with its last
		// nibble E, and the 40-digit key in 20.
		assertArrayEquals(bytes(0xA7, 0x63, 0x22, 0, 0, 0, 0, 0, 0x13, 0x80, 0x01, 0x38, 0x00, 0x0E,
				0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF, 0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF,
				0x01, 0x23, 0x45, 0x67),
				withoutCrc(IODataPackage.IOLoginPackage.ComposePackage((short) 0, "13800138000",
						"0123456789abcdef0123456789abcdef01234567").GetPackageBytes()));
		// A heartbeat is the header alone; sequence 0x0102 goes as 02 01.
		assertArrayEquals(bytes(0xA7, 0x6B, 0x08, 0, 0x02, 0x01, 0, 0),
				withoutCrc(IODataPackage.IOWriteHeartbeatPackage.ComposePackage((short) 0x0102).GetPackageBytes()));
		// 0x13 = 19: the header, 7 IMEI bytes, and "hi" in UTF-16BE.
		assertArrayEquals(bytes(0xA7, 0x64, 0x13, 0, 0x05, 0, 0, 0, 0x86, 0x74, 0x26, 0x02, 0x12, 0x34, 0x56,
				0x00, 0x68, 0x00, 0x69),
				withoutCrc(IODataPackage.IOWriteTextPackage.ComposePackage((short) 5, "86742602123456", "hi")
						.GetPackageBytes()));
	}

	@Test
	public void serverPacketsAreReadFieldByField() throws Exception {
		// After the IMEI come the app's sequence 5 low byte first, the type byte, then the status.
		IODataPackage.IOReadPKTStatusPackage status = IODataPackage.IOReadPKTStatusPackage.DecomposePackage(
				withCrc(bytes(0xA7, 0x70, 0x13, 0, 0, 0, 0, 0, 0x86, 0x74, 0x26, 0x02, 0x12, 0x34, 0x56, 0x05, 0x00,
						0xC4, 0x01)));
		assertEquals("86742602123456", status.imeiString);
		assertEquals(5, status.sequenceFromApp);
		assertEquals(IODefine.PackageFromDevStatusType.DEV_FROM_APP_TEXT_PKT_TYPE, status.typeFromDev);
		assertEquals(1, status.pktStatus);

		// 0x17 = 23: the header, 4 date bytes, one byte each for segment total and index, 7 IMEI
		// bytes and 2 of content.
		IODataPackage.IOReadVoicePackage voice = IODataPackage.IOReadVoicePackage.DecomposePackage(
				withCrc(bytes(0xA7, 0x6D, 0x17, 0, 0, 0, 0, 0, 0x5E, 0xDB, 0x62, 0x61, 0x01, 0x00, 0x86, 0x74, 0x26,
						0x02, 0x12, 0x34, 0x56, 0x23, 0x21)));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-17 13:45:30"), voice.date);
		assertEquals(1, voice.totalSegment);
		assertEquals(0, voice.currentSegment);
		assertEquals("86742602123456", voice.imeiString);
		assertArrayEquals(bytes(0x23, 0x21), voice.recordContent);
	}
}

package com.tornenex.tracker.socket;

/**
 * 16-bit packet checksum, CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, no
 * reflection, no final XOR ("123456789" gives 0x29B1). It covers the whole packet with the CRC
 * field (bytes 6..7) zeroed, and the field holds the result little-endian. The server must use
 * the same function.
 */
public class CRC {

	/** Offset of the CRC field in the packet header. */
	private static final int CRC_OFFSET = IODefine.PKT_HEADER_SIZE;

	/**
	 * Returns the CRC of all of buffer, 0..0xFFFF. The caller zeroes the CRC field first.
	 */
	public static int CrcGen(byte[] buffer) {
		int crc = 0xFFFF;
		for (int i = 0; i < buffer.length; i++) {
			// The byte enters the top of the register, most significant bit first, as the CRC is
			// not reflected.
			crc ^= (buffer[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 0x8000) != 0) {
					crc = (crc << 1) ^ 0x1021;
				} else {
					crc <<= 1;
				}
			}
			// Shifting moves bits above bit 15; the mask keeps crc within 0..0xFFFF after each
			// byte.
			crc &= 0xFFFF;
		}
		return crc;
	}

	/**
	 * Checks a whole received packet, CRC field included. Returns 1 when the stored CRC matches,
	 * 0 when it does not or the packet is shorter than a header. The packet is not changed.
	 */
	public static int CrcCheck(byte[] packet) {
		if (packet.length < CRC_OFFSET + IODefine.CRC_LENGTH) {
			return 0;
		}
		// Little-endian: the bytes 0xB1, 0x29 read as 0x29B1.
		int stored = (packet[CRC_OFFSET] & 0xFF) | ((packet[CRC_OFFSET + 1] & 0xFF) << 8);
		// The field is zeroed in a copy, so the caller's packet keeps its CRC bytes.
		byte[] zeroed = packet.clone();
		zeroed[CRC_OFFSET] = 0;
		zeroed[CRC_OFFSET + 1] = 0;
		return CrcGen(zeroed) == stored ? 1 : 0;
	}
}

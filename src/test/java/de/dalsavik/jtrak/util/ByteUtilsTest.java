/*
 * Checks ByteUtils conversions: little-endian reads of unsigned 32-bit, unsigned 16-bit and signed
 * 16-bit values, and the round trip of an int trend through its database byte form.
 */
package de.dalsavik.jtrak.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Byte rules the dive download rests on: little-endian sizes and the trend columns of the database. */
class ByteUtilsTest {

	@Test
	void unsignedLittleEndianReadsNeverGoNegative() {
		assertEquals(0xF2345678L, ByteUtils.ByteToU32(new byte[] {0x78, 0x56, 0x34, (byte) 0xF2}));
		assertEquals(0xFF01, ByteUtils.ByteToU16(new byte[] {0x01, (byte) 0xFF}));
		// The bytes 0x00, 0xFF read as 0xFF00, which as a signed 16-bit value is -256.
		assertEquals(-256, ByteUtils.ByteToS16(new byte[] {0x00, (byte) 0xFF}));
	}

	@Test
	void trendsSurviveTheDatabaseByteForm() {
		int[] trend = {0, -1, 0x01020304, Integer.MIN_VALUE};
		byte[] stored = ByteUtils.intsToBytesForDB(trend);
		// The third int lies at bytes 8 to 11, so each int takes four bytes, most significant
		// first.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, java.util.Arrays.copyOfRange(stored, 8, 12));
		assertArrayEquals(trend, ByteUtils.bytesToIntsForDB(stored));
	}
}

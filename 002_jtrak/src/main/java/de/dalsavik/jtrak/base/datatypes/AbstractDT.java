package de.dalsavik.jtrak.base.datatypes;

import java.io.Serializable;

/**
 * Base for the fixed-width data types. The helpers turn raw bytes into unsigned or sign-extended
 * Java values.
 */
public abstract class AbstractDT implements Serializable {

	private static final long serialVersionUID = 7357786067679715359L;

	/**
	 * Hilfsmethode zum wandeln eines Bytes in ein unsigned short int
	 * 
	 * @param pv_byte
	 *            das Byte welche umgewandelt werden soll
	 * 
	 * @return entsprechender short mit unsigned-value
	 */
	protected final short ByteToU8(byte pv_byte) {
		// The cast sign-extends, so the mask is needed: (byte)0xFF becomes -1, and masked it is
		// 255.
		short res = (short) pv_byte;
		res &= 0xFF;
		return res;
	}

	/**
	 * Hilfsmethode zum wandeln eines unsigned Bytes in ein Byte
	 * 
	 * @param pv_short
	 *            das unsigned Byte welche umgewandelt werden soll
	 * 
	 * @return entsprechendes Byte
	 */
	protected final byte U8toByte(short pv_short) {
		// Only the low 8 bits survive: 255 becomes -1 and 256 becomes 0.
		byte res = (byte) pv_short;
		return res;
	}

	/**
	 * Wandelt eine Byte in 2 BCD und gibt diesen als vorzeichenloses Byte zurück
	 * 
	 * @param pv_byte
	 *            , 0x00-0x99
	 * 
	 * @return unsigned Byte 0x00-0xFF
	 */
	protected final short BCDByteToU8(byte pv_byte) {
		int l = pv_byte & 0x0F; // 0x0F = 00001111
		// Masking before the shift keeps the byte's sign out of the tens digit: 0x99 gives 9 + 10
		// * 9 = 99. Nibbles above 9 are not checked, so 0xFF gives 165.
		int b = (pv_byte & 0xFF) >>> 4; // Umwandlung von signed in unsigned

		return (short) (l + 10 * b);
	}

	/**
	 * Hilfsmethode zum wandeln eines 7 bit Wertes in ein signed Byte
	 * 
	 * @param pv_byte
	 *            das Byte welche umgewandelt werden soll
	 * 
	 * @return entsprechender Byte
	 */
	protected final byte ByteToS7(byte pv_byte) {
		// Bits 0-5 are kept, and bit 6 (the sign) moves to bit 7. Adding 0x40 then sets bit 6,
		// which completes the sign extension. Input bit 7 is ignored. 0x7F gives 0xBF (-65), and
		// adding 64 gives -1.
		byte res = (byte) ((pv_byte & 0x3F) | ((pv_byte << 1) & 0x80));

		if (res < 0) {
			res += 0x40;
		}

		return res;
	}

	/**
	 * Hilfsmethode zum wandeln eines 6 bit Wertes in ein signed Byte
	 * 
	 * @param pv_byte
	 *            das Byte welche umgewandelt werden soll
	 * 
	 * @return entsprechender Byte
	 */
	protected final byte ByteToS6(byte pv_byte) {
		// Bit 5 is the sign, and 0x60 fills bits 5 and 6: 0x3F gives -97 + 96 = -1, and 0x20 gives
		// -32.
		byte res = (byte) ((pv_byte & 0x1F) | ((pv_byte << 2) & 0x80));

		if (res < 0) {
			res += 0x60;
		}

		return res;
	}

	/**
	 * Hilfsmethode zum wandeln eines 5 bit Wertes in ein signed Byte
	 * 
	 * @param pv_byte
	 *            das Byte welche umgewandelt werden soll
	 * 
	 * @return entsprechender Byte
	 */
	protected final byte ByteToS5(byte pv_byte) {
		// Bit 4 is the sign, and 0x70 fills bits 4 to 6: 0x1F gives -113 + 112 = -1.
		byte res = (byte) ((pv_byte & 0x0F) | ((pv_byte << 3) & 0x80));

		if (res < 0) {
			res += 0x70;
		}

		return res;
	}

	/**
	 * Hilfsmethode zum wandeln eines 11 bit Wertes in ein signed short
	 * 
	 * @param pv_bytes
	 *            die Bytes welche umgewandelt werden sollen
	 * 
	 * @return entsprechender short
	 */
	protected final short ByteToS11(byte[] pv_bytes) {
		// At least two entries are needed. Index 0 supplies bits 8-10 and index 1 supplies bits
		// 0-7.
		short z1 = pv_bytes[0];
		z1 = (short) ((z1 & 0x07) << 8);

		short z2 = pv_bytes[1];
		z2 &= 0xFF; // für signed Byte

		// Diese Zahl enthält Bit 0 bis 10
		short res = (short) (z1 | z2);

		// ... das Vorzeichen-Bit wird an die letzte Stelle geschoben
		res = (short) ((res & 0x3FF) | ((res << 5) & 0x8000));

		// Alles was über 2s Komplement hinausgeht abschneiden
		if (res < 0) {
			// This sets bits 10-14: {0x07, 0xFF} gives 0x83FF (-31745) + 31744 = -1, and {0x04,
			// 0x00} gives -1024.
			res += 0x7C00;
		}

		return res;
	}

	/**
	 * Hilfsmethode zum wandeln eines 12 bit Wertes in ein signed short
	 * 
	 * @param pv_bytes
	 *            die Bytes welche umgewandelt werden sollen
	 * 
	 * @return entsprechender short
	 */
	protected final short ByteToS12(byte[] pv_bytes) {
		// Index 0 supplies bits 8-11 and index 1 supplies bits 0-7.
		short z1 = pv_bytes[0];
		z1 = (short) ((z1 & 0x0F) << 8);

		short z2 = pv_bytes[1];
		z2 &= 0xFF; // für signed Byte

		// Diese Zahl enthält Bit 0 bis 11
		short res = (short) (z1 | z2);

		// ... das Vorzeichen-Bit wird an die letzte Stelle geschoben
		res = (short) ((res & 0x7FF) | ((res << 4) & 0x8000));

		// Alles was über 2s Komplement hinausgeht abschneiden
		if (res < 0) {
			// {0x0F, 0xFF} gives 0x87FF (-30721) + 30720 = -1.
			res += 0x7800;
		}

		return res;
	}

	/**
	 * Hilfsmethode zum wandeln eines 10 bit Wertes in ein signed short
	 * 
	 * @param pv_bytes
	 *            die Bytes welche umgewandelt werden sollen
	 * 
	 * @return entsprechender short
	 */
	protected final short ByteToS10(byte[] pv_bytes) {
		short z1 = pv_bytes[0];
		z1 = (short) ((z1 & 0x03) << 8);

		short z2 = pv_bytes[1];
		z2 &= 0xFF; // für signed Byte

		// Diese Zahl enthält Bit 0 bis 9
		short res = (short) (z1 | z2);

		// ... das Vorzeichen-Bit wird an die letzte Stelle geschoben
		res = (short) ((res & 0x1FF) | ((res << 6) & 0x8000));

		// Alles was über 2s Komplement hinausgeht abschneiden
		if (res < 0) {
			// {0x03, 0xFF} gives 0x81FF (-32257) + 32256 = -1.
			res += 0x7E00;
		}

		return res;

	}

	/**
	 * Zerlegt ein int-Array in ein Byte-Array, je int 4 Bytes in Big-Endian Reihenfolge.
	 * 
	 * Im Internen Datenbank-Speicher wird der int[] auf byte[]-Basis gespeichert.
	 * 
	 * @param ints
	 *            die zu zerlegenden Werte
	 * 
	 * @return byte Array mit der Länge von length * 4
	 */
	protected final byte[] intsToBytesForDB(int[] ints) {
		// 0x01020304 becomes 01 02 03 04, and -1 becomes FF FF FF FF. An empty array gives an
		// empty result.
		byte[] lv_res = new byte[ints.length * 4];

		for (int i = 0; i < ints.length; i++) {
			lv_res[4 * i] = (byte) (ints[i] >> 24);
			lv_res[4 * i + 1] = (byte) ((ints[i] >> 16) & 0x0000FF);
			lv_res[4 * i + 2] = (byte) ((ints[i] >> 8) & 0x0000FF);
			lv_res[4 * i + 3] = (byte) (ints[i] & 0x0000FF);
		}

		return lv_res;
	}

	/**
	 * Setzt je 4 Bytes (Big-Endian) wieder zu einem int zusammen. Überzählige Bytes am Ende werden ignoriert.
	 * 
	 * @param bytes
	 *            die Bytes aus dem Datenbank-Speicher
	 * @return das zusammengesetzte int Array
	 */
	protected final int[] bytesToIntsForDB(byte[] bytes) {
		// Integer division drops a trailing partial group, so 7 bytes give one int.
		int[] lv_res = new int[bytes.length / 4];

		for (int i = 0; i < lv_res.length; i++) {
			int lv_dig = 0;

			// Each byte is masked so that its sign extension cannot overwrite the bits already
			// collected.
			lv_dig = bytes[4 * i] & 0xFF;
			lv_dig <<= 8;
			lv_dig |= bytes[4 * i + 1] & 0xFF;
			lv_dig <<= 8;
			lv_dig |= bytes[4 * i + 2] & 0xFF;
			lv_dig <<= 8;
			lv_dig |= bytes[4 * i + 3] & 0xFF;

			lv_res[i] = lv_dig;
		}

		return lv_res;
	}

	/**
	 * Gibt zu einem Byte Value das Bit aus der Stelle pv_pos zurück
	 * 
	 * @param pvByte
	 *            das Byte von dem das Bit ausgelesen werden soll
	 * 
	 * @param pvPos
	 *            Position im Byte (von 0 bis 7)
	 * 
	 * @return true wenn das Bit gesetzt ist (die 1 enthält)
	 * 
	 */
	protected final boolean getBit(byte pvByte, int pvPos) {
		// pvPos 0 is the least significant bit. Because the byte is sign-extended, positions 8 to
		// 31 all report bit 7.
		return ((pvByte >> pvPos) & 0x01) == 0x01;
	}

	/**
	 * Hilfsmethode zum wandeln eines 4 bit Wertes in ein signed Byte
	 * 
	 * @param pv_byte
	 *            das Byte welche umgewandelt werden soll
	 * 
	 * @return entsprechender Byte
	 */
	protected final byte ByteToS4(byte pv_byte) {
		// Bit 3 is the sign, and 0x78 fills bits 3 to 6: 0x0F gives 0x87 (-121) + 120 = -1, and
		// 0x08 gives -8.
		byte res = (byte) ((pv_byte & 0x07) | ((pv_byte << 4) & 0x80));

		if (res < 0) {
			res += 0x78;
		}

		return res;
	}

	/**
	 * intern gespeichertes Byte Array mit der Rohdaten-Darstellung
	 */
	protected byte[] ivInternal;
}

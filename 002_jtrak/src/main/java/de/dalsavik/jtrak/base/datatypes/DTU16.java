package de.dalsavik.jtrak.base.datatypes;

/**
 * Stellt den Datentyp U16 (Unsigned Short, Vorzeichenlos 16 Bit) dar und verwaltet diesen/die entsprechenden Daten
 */
public class DTU16 extends AbstractDT {

	private static final long serialVersionUID = -6388410154986315933L;

	/**
	 * Standard Konstruktor der einfach nur die Daten des Übergebenen Bytes übernimmt
	 * 
	 * @param pvBytes
	 *            Bytes (0 bis 1) die Daten enthalten welche dieser Datentyp besitzt
	 */
	public DTU16(byte[] pvBytes) {
		fill(pvBytes);
	}

	/**
	 * Standard Konstruktor der einfach nur den Wert des Übergebenden Wertes übernimmt
	 * 
	 * @param pvInt
	 *            Integer welchen wir nehmen wollen
	 */
	public DTU16(int pvInt) {
		fill(pvInt);
	}

	/*
	 * Get
	 * ------------------------------------------------------------------------
	 */

	/**
	 * Gibt den intern verwalteten Wert des DTU16 als unsigned int wert zurück
	 * 
	 * @return der Wert als unsigned int
	 */
	public final int toInt() {
		// Index 1 is the high byte. Masking both bytes keeps the result in 0..65535, so {0xFF,
		// 0xFF} gives 65535.
		int lvZ1 = ivInternal[1];
		lvZ1 &= 0xFF; // 8 --> 32   Unsigned-Wert
		int lvZ2 = ivInternal[0];
		lvZ2 &= 0xFF; // 8 --> 32   Unsigned-Wert

		int lvRes = lvZ1;
		lvRes <<= 8;
		lvRes |= lvZ2;

		return lvRes;
	}

	/**
	 * Gibt die intern gespeicherten Rohdaten zurück
	 */
	public final byte[] toBytes() {
		// This returns the stored array itself, so writing into it changes this value.
		return ivInternal;
	}

	/*
	 * Set
	 * ------------------------------------------------------------------------
	 */

	/**
	 * Setzt den intern verwalteten Wert des DTU16 als unsigned int wert
	 * 
	 * @param pvInt
	 *            der Wert als unsigned int
	 */
	public final void set(int pvInt) {
		fill(pvInt);
	}

	/**
	 * Setzt die Rohdaten, es müssen genau 2 Bytes sein
	 */
	public final void set(byte[] pvBytes) {
		fill(pvBytes);
	}

	/*
	 * Privat
	 * ------------------------------------------------------------------------
	 */

	/*
	 * Befüllt mit einem Int
	 */
	private final void fill(int pvInt) {
		ivInternal = new byte[2];
		// Only the low 16 bits are kept: 70000 (0x11170) is stored as {0x70, 0x11} and reads back
		// as 4464. -1 reads back as 65535.
		ivInternal[1] = (byte) (pvInt >>> 8);
		ivInternal[0] = (byte) (pvInt & 0xFF);
	}

	/*
	 * Befüllt mit einem Byte[]
	 */
	private final void fill(byte[] pvBytes) {
		// Any length other than 2 throws, and a null array throws NullPointerException.
		if (pvBytes.length != 2) {
			throw new ArrayIndexOutOfBoundsException();
		}

		// The caller's array is kept by reference, not copied.
		ivInternal = pvBytes;
	}

}

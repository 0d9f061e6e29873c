package de.dalsavik.jtrak.base.datatypes;

/**
 * Stellt den Datentyp U32 (Unsigned Long, Vorzeichenlos 32 Bit) dar und verwaltet diesen/die entsprechenden Daten
 */
public class DTU32 extends AbstractDT {

	private static final long serialVersionUID = -8656690531294671793L;

	/**
	 * Standard Konstruktor der einfach nur die Daten des Übergebenen Bytes übernimmt
	 * 
	 * @param pvBytes
	 *            Bytes (0 bis 3) die Daten enthalten welche dieser Datentyp besitzt
	 */
	public DTU32(byte[] pvBytes) {
		fill(pvBytes);
	}

	/**
	 * Standard Konstruktor der einfach nur den Wert des Übergebenen Wertes übernimmt
	 * 
	 * @param pvLong
	 *            Long welchen wir nehmen wollen
	 */
	public DTU32(long pvLong) {
		fill(pvLong);
	}

	/*
	 * Get
	 * ------------------------------------------------------------------------
	 */

	/**
	 * Gibt den intern verwalteten Wert des DTU32 als unsigned long wert zurück
	 * 
	 * @return der Wert als unsigned long
	 */
	public final long toLong() {
		// Index 3 is the most significant byte. Masked bytes in a long keep the result in
		// 0..4294967295, so four 0xFF bytes give 4294967295.
		long lvRes = 0;

		// Byte 3 ist das höchstwertige
		for (int i = ivInternal.length - 1; i >= 0; i--) {
			lvRes <<= 8;
			lvRes |= ivInternal[i] & 0xFF;
		}

		return lvRes;
	}

	/**
	 * Gibt die intern gespeicherten Rohdaten zurück
	 */
	public final byte[] toBytes() {
		// This returns the stored array itself, so writing into it changes this value.
		return ivInternal;
	}

	/**
	 * Gibt das Byte an der Stelle pvIndex der Rohdaten zurück (Byte 0 ist das niederwertigste)
	 */
	public final byte getByte(int pvIndex) {
		return ivInternal[pvIndex];
	}

	/*
	 * Set
	 * ------------------------------------------------------------------------
	 */

	/**
	 * Setzt den intern verwalteten Wert des DTU32 als unsigned long wert
	 * 
	 * @param pvLong
	 *            der Wert als unsigned long
	 */
	public final void set(long pvLong) {
		fill(pvLong);
	}

	/**
	 * Setzt die Rohdaten, es müssen genau 4 Bytes sein
	 */
	public final void set(byte[] pvBytes) {
		fill(pvBytes);
	}

	/*
	 * Privat
	 * ------------------------------------------------------------------------
	 */

	/*
	 * Befüllt mit einem Long
	 */
	private final void fill(long pvLong) {
		ivInternal = new byte[4];
		// Only the low 32 bits are kept, least significant byte first: 0x100000001 is stored as
		// {0x01, 0, 0, 0} and reads back as 1.
		ivInternal[3] = (byte) (pvLong >>> 24);
		ivInternal[2] = (byte) ((pvLong >>> 16) & 0xFF);
		ivInternal[1] = (byte) ((pvLong >>> 8) & 0xFF);
		ivInternal[0] = (byte) (pvLong & 0xFF);
	}

	/*
	 * Befüllt mit einem Byte[]
	 */
	private final void fill(byte[] pvBytes) {
		// Any length other than 4 throws, and a null array throws NullPointerException.
		if (pvBytes.length != 4) {
			throw new ArrayIndexOutOfBoundsException();
		}

		// The caller's array is kept by reference, not copied.
		ivInternal = pvBytes;
	}

}

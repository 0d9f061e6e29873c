package de.dalsavik.jtrak.base.datatypes;

/**
 * Stellt den Datentyp S16 (Signed Short, vorzeichenbehaftet 16 Bit) dar und verwaltet diesen/die entsprechenden Daten
 */
public class DTS16 extends AbstractDT {

	private static final long serialVersionUID = -4367486138816721125L;

	/**
	 * Standard Konstruktor der einfach nur die Daten des Übergebenen Bytes übernimmt
	 * 
	 * @param pvBytes
	 *            Bytes (0 bis 1) die Daten enthalten welche dieser Datentyp besitzt
	 */
	public DTS16(byte[] pvBytes) {
		fill(pvBytes);
	}

	/**
	 * Standard Konstruktor der einfach nur den Wert des Übergebenden Wertes übernimmt
	 * 
	 * @param pvShort
	 *            Short welchen wir nehmen wollen
	 */
	public DTS16(short pvShort) {
		fill(pvShort);
	}

	/*
	 * Get
	 * ------------------------------------------------------------------------
	 */

	/**
	 * Gibt den intern verwalteten Wert des DTS16 als signed Short wert zurück
	 * 
	 * @return der Wert als signed Short
	 */
	public final short toShort() {
		// The raw bytes are little-endian, with index 1 as the high byte. {0x34, 0x12} gives
		// 0x1234. {0xFF, 0xFF} gives -1 because the shift puts the sign into bit 15.
		short lvZ1 = ivInternal[1];
		lvZ1 &= 0xFF; // 8 --> 16   Unsigned-Wert
		short lvZ2 = ivInternal[0];
		lvZ2 &= 0xFF; // 8 --> 16   Unsigned-Wert

		short lvRes = lvZ1;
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
	 * Setzt den intern verwalteten Wert des DTS16 als signed Short wert
	 * 
	 * @param pvShort
	 *            der Wert als signed Short
	 */
	public final void set(short pvShort) {
		fill(pvShort);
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
	 * Befüllt mit einem Short
	 */
	private final void fill(short pvShort) {
		ivInternal = new byte[2];
		// For a negative short the shift pulls in sign bits, but the byte cast keeps only bits
		// 8-15, so -2 is stored as {0xFE, 0xFF}.
		ivInternal[1] = (byte) (pvShort >>> 8);
		ivInternal[0] = (byte) (pvShort & 0xFF);
	}

	/*
	 * Befüllt mit einem Byte[]
	 */
	private final void fill(byte[] pvBytes) {
		// Any length other than 2 throws, and a null array throws NullPointerException.
		if (pvBytes.length != 2) {
			throw new ArrayIndexOutOfBoundsException();
		}

		// The caller's array is kept by reference, so later writes to it change this value.
		ivInternal = pvBytes;
	}

}

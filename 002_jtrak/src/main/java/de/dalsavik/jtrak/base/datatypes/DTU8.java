package de.dalsavik.jtrak.base.datatypes;

/**
 * 
 * Stellt den Datentyp U8 (Unsigned Byte, Vorzeichenlos 8 Bit) dar und verwaltet diesen/die entsprechenden Daten
 * 
 * 
 */
public class DTU8 extends AbstractDT {

	private static final long serialVersionUID = -1994990213961975406L;

	/**
	 * Standard Konstruktor der einfach nur die Daten des Übergebenen Bytes übernimmt
	 * 
	 * @param pvByte
	 *            Byte welches Daten enthält welche dieser Datentyp besitzt
	 */
	public DTU8(byte pvByte) {
		fill(pvByte);
	}

	/**
	 * Standard Konstruktor der einfach nur den Wert des Übergebenden Wertes übernimmt
	 * 
	 * @param pvShort
	 *            Short welches wir nehmen wollen
	 */
	public DTU8(short pvShort) {
		fill(pvShort);
	}

	/*
	 * Get
	 * ------------------------------------------------------------------------
	 */
	/**
	 * Gibt den intern verwalteten Wert des DTU8 als short zurück
	 * 
	 * @return der Wert als short
	 */
	public final short toShort() {
		// Masking turns the signed raw byte into 0..255, so a stored -1 reads as 255.
		short lvRes = ivInternal[0];
		lvRes &= 0xFF;

		return lvRes;
	}

	/**
	 * Gibt das intern gespeicherte Rohdaten-Byte zurück
	 */
	public final byte toByte() {
		// This returns the signed raw byte, which is -1 for a stored 255.
		return ivInternal[0];
	}

	/*
	 * Set
	 * ------------------------------------------------------------------------
	 */
	/**
	 * Setzt den intern verwalteten Wert des DTU8 als short
	 * 
	 * @param pvShort
	 *            lvShort der Wert als short
	 */
	public final void set(short pvShort) {
		fill(pvShort);
	}

	/**
	 * der swert muss im BCD FOrmat sein
	 * 
	 * @param pvBCD
	 */
	public final void setFromBCD(byte pvBCD) {

	}

	/**
	 * Setzt das Rohdaten-Byte
	 */
	public final void set(byte pvByte) {
		fill(pvByte);
	}

	/*
	 * Privat
	 * ------------------------------------------------------------------------
	 */

	/*
	 * Befüllt mit einem Short
	 */
	private final void fill(short pvShort) {
		ivInternal = new byte[1];
		// The cast keeps only the low 8 bits: 255 is stored as -1, 256 as 0 and 300 as 44.
		ivInternal[0] = (byte) pvShort;
	}

	/*
	 * Befüllt mit einem Byte
	 */
	private final void fill(byte pvByte) {
		ivInternal = new byte[1];
		// The byte is stored unchanged. toShort() gives its unsigned reading.
		ivInternal[0] = pvByte;
	}

}

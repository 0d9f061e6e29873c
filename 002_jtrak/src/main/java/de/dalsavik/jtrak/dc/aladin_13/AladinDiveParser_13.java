package de.dalsavik.jtrak.dc.aladin_13;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Decodes one dive: a fixed header, then a variable-length stream of tagged profile records. The
 * stream is walked twice, once to size the trend arrays and once to fill them.
 */
public class AladinDiveParser_13 extends DiveParser {

	// Flag consts
	private static final int FLAG_NO_FLAG = -1;
	/**
	 * These are internal ids returned by readFollowFlag, not the byte values found in the data.
	 */
	private static final int FLAG_DELTA_DEPTH = 0; // 1 byte, signed
	private static final int FLAG_ALL_ALARMS_ATT = 1;
	private static final int FLAG_DELTA_WATER_TEMP = 2; // 1 byte, signed
	private static final int FLAG_LARGE_DELTA_DEPTH = 4;
	private static final int FLAG_LARGE_DELTA_WATER_TEMP = 5;
	private static final int FLAG_ALARMS_ATT = 6;
	private static final int FLAG_TIME_INFO = 7;
	private static final int FLAG_ABSOLUTE_DEPTH = 8;
	private static final int FLAG_ABSOLUTE_WATER_TEMP = 9;

	// Logger
	private static Logger logger = Logger.getLogger(AladinDiveParser_13.class);

	public int iv_version = 0;

	private int[] temperature_trend = null;

	private int[] depth_trend = null;

	private byte[] alarms_att_trend = null;

	private int iv_temp;

	private int iv_depth;

	private byte iv_alarms;

	/**
	 * Index of the next slot step writes. It is reset to 0 by initTrendArrays.
	 */
	private int trend_count = 0;

	/**
	 * Constructor
	 */
	private AladinDiveParser_13(byte[] data, long pv_ID, long pv_timecounter) {
		super(data, pv_ID, pv_timecounter);
	}

	/**
	 * Basisdaten aus dem Buffer in ein Divearray einlesen
	 */
	@Override
	protected void readHeader() {
		// Every read or skip here is paired with an equal increase of currentDivePos. In total the
		// header advances it by 106 bytes.
		currentDive.setDeviceType((byte) 18);

		// Header Datenlänge
		skip(4); // 4
		currentDivePos += 4;

		read32();
		currentDivePos += 4;

		// Tauchgangslänge <data>Anzahl Bytes in diesem Tauchgang</data>
		currentDiveSize = ByteUtils.ByteToU32(digitBuffer);
		logger.debug("dive data size: " + currentDiveSize); //$NON-NLS-1$

		// Das Tauchgangslogbuch als Rohdaten speichern
		long lvAvailable = Math.max(0L, (long) buf.length - (pos - 8));
		int lvRawSize = (int) Math.min(currentDiveSize, lvAvailable);
		byte[] rawData = new byte[lvRawSize];
		System.arraycopy(buf, pos-8, rawData, 0, lvRawSize);
		currentDive.setRawData(rawData);
		
		
		// Eintauchzeitpunkt
		read32();
		currentDivePos += 4;
		long immersion = ByteUtils.ByteToU32(digitBuffer);
		currentDive.setImmersion(immersion);
		logger.debug("dive Immersion: " + immersion); //$NON-NLS-1$

		// RTC Zeit
		skip(4);
		currentDivePos += 4;
		
		// Zeitzone
		read8();
		// The byte is signed. Each unit adds 1800 to immersionOffset and 900000 to the time
		// offset, so -2 gives -3600 and -1800000.
		immersionOffset = digitBuffer[0] * 15 * 60 * 2;
		currentDive.setTimeOffset(immersionOffset * 500L);
		currentDivePos++;
		
		// Tauchgangszeit Alternative
		skip(1);
		currentDivePos++;

		// Microbubble Level
		read8();
		currentDivePos++;
		currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));
		logger.debug("MB-Level: " + currentDive.getMBLevel());
		
		// nicht ausgewertet
		skip(1);
		currentDivePos++;

		// WARNINGS?
		read16();
		currentDivePos += 2;
		// Only the first byte of this 16-bit field is stored.
		currentDive.setWarnings(digitBuffer[0]);

		// Maximale Tiefe
		read16();
		currentDivePos += 2;
		currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Maximal Depth: " + currentDive.getMaxDepth()); //$NON-NLS-1$

		// Tauchgangslänge
		read16();
		currentDivePos += 2;
		currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Dive Time: " + currentDive.getDiveTime()); //$NON-NLS-1$

		// Minimale Wassertemperatur
		read16();
		currentDivePos += 2;
		currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Minimum Temperature: " + currentDive.getMinTemp()); //$NON-NLS-1$

		// temp
		read16();
		currentDivePos += 2;
		currentDive.setAirTemp(ByteUtils.ByteToS16(digitBuffer));

		// O2
		read16();
		currentDivePos += 2;
		// Values of 100 and above are not stored, so the dive keeps its previous O2 mixture.
		if (ByteUtils.ByteToU16(digitBuffer) < 100) {
			currentDive.setO2mixture(ByteUtils.ByteToU16(digitBuffer));
			logger.debug("O2 mixture: " + currentDive.getO2mixture()); //$NON-NLS-1$
		} else {
			logger.debug("O2 mixture out of range"); //$NON-NLS-1$
		}
		// Inc Dive Number
		skip(1);
		currentDivePos++;
		// nicht ausgewertet
		skip(1);
		currentDivePos++;

		// Tauchgang Interval
		read16();
		currentDivePos += 2;
		currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Interval : " + currentDive.getInterval()); //$NON-NLS-1$

		// nicht ausgewertet
		read16();
		currentDivePos += 2;

		// Holen der Altitudeclass für dieses Profil
		read16();
		currentDivePos += 2;
		currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Altiuide Class: " + currentDive.getAltiuideClass());

		// nicht ausgewertet
		read16();
		currentDivePos += 2;

		read16();
		currentDivePos += 2;

		read16();
		currentDivePos += 2;

		read16();
		currentDivePos += 2;

		// Entsättigung vor dem Tauchgang
		read16();
		currentDivePos += 2;
		currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("desat before: " + currentDive.getDesatBefore()); //$NON-NLS-1$
		
		// nicht ausgewertet
		read16();
		currentDivePos += 2;

		// Computer Settings, gefolgt von 2 nicht ausgewerteten Bytes
		read16();
		skip(2);
		currentDivePos += 4;
		// Read as signed 16 bits. AladinDive_13.isGaugeDive tests bit 0x1000 of this value.
		currentDive.setDiveSettings(ByteUtils.ByteToS16(digitBuffer));
		logger.error("Divesettings "+currentDive.getDiveSettings());

		read32();
		currentDivePos += 4;

		read16();
		currentDivePos += 2;
		
		// nicht ausgewertet
		skip(6);
		currentDivePos += 6;
		
		// nicht ausgewertet
		skip(40);
		currentDivePos += 40;
		
		logger.info("pos: "+currentDivePos+" leaved");
	}

	/**
	 * Liest die Profildaten in die Trendarrays des Tauchgangs ein
	 */
	@Override
	protected void readData() {

		// currentDive must be an AladinDive_13, which initDive and parseProfil both ensure.
		AladinDive_13 lvDive = (AladinDive_13) currentDive;
		// Must run first. It sizes the arrays and rewinds pos, so this loop rereads the same
		// records.
		initTrendArrays();

		while (true) {
			// Both passes must consume the same bytes per flag. Otherwise step writes past the
			// arrays or leaves slots unfilled.
			int lv_next_flag = readFollowFlag();
			if (lv_next_flag == FLAG_NO_FLAG)
				break;

			switch (lv_next_flag) {
				case FLAG_DELTA_DEPTH :
					readDeltaDepth();
					break;
				case FLAG_ALL_ALARMS_ATT :
					readAllAlarmsAtt();
					break;
				case FLAG_DELTA_WATER_TEMP:
				readDeltaTemp();
				break;
				case FLAG_LARGE_DELTA_DEPTH:
					readLargeDeltaDepth();
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					readLargeDeltaTemp();
					break;
				case FLAG_ALARMS_ATT :
					readAlarmsAtt();
					break;
				case FLAG_TIME_INFO :
					readTimeInfo();
					break;
				case FLAG_ABSOLUTE_DEPTH:
					readAbsoluteDepth();
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					readAbsoluteTemp();
					break;
				default :
					break;
			}
		}
		
		// Da wir mit Positionen im Trendarray umgehen, müssen wir diese nun
		// erstellen
		// für die letztmögliche abgespeicherte Position
		closeTrendArrays();

		// Nun ab in den Dive
		lvDive.setTempTrend_04_Range(temperature_trend);
		lvDive.setDepth_2mbar_Range(depth_trend);
		lvDive.setAllarmsAttentionsData(alarms_att_trend);
	}

	/**
	 * Zum sicheren Einlesen der Daten können die Arrays für die Einzelarten
	 * nicht direkt initialisiert werden. Diese Methode berechnet aus den
	 * vorhandenen Daten die Anzahl Messpunkte und initialisiert damit die
	 * Trendwerte des Tauchgangsobjekts.
	 */
	private void initTrendArrays() {

		// Saved so the sizing pass can rewind and leave the stream where it found it.
		int lv_orig_pos = pos;
		int lv_orig_dive_pos = currentDivePos;

		int lv_dive_time = 0;

		// Gibt an, ob zuletzt ein Wert ausgelesen wurde, in dem eine Position
		// berechnet wurde
		// Wenn nicht, wurde etwas abgespeichert, das noch nicht in die
		// Divezeit eingerechnet werden musste.
		boolean lv_pos_used = false;

		while (true) {

			int lv_next_flag = readFollowFlag();
			logger.debug("Flag: "+lv_next_flag+" // Divetime: "+lv_dive_time);
			if (lv_next_flag == FLAG_NO_FLAG) {
				// Positionszeiger wieder auf Ursprung zurücksetzen
				pos = lv_orig_pos;
				currentDivePos = lv_orig_dive_pos;

				// The slot reserved by the first flag holds the state after trailing records that
				// add no step. If the stream ends on a record that steps, that slot is dropped.
				if (!lv_pos_used && lv_dive_time > 0)
					lv_dive_time--;

				temperature_trend = new int[lv_dive_time];
				depth_trend = new int[lv_dive_time];
				alarms_att_trend = new byte[lv_dive_time];

				trend_count = 0;

				return;
			}
			
			// Sobald überhaupt ein Flag vorhanden ist, gibt es mindestens
			// einen Messpunkt
			if (lv_dive_time == 0) {
				lv_dive_time++;
			
			}

			switch (lv_next_flag) {
				case FLAG_DELTA_DEPTH :
					lv_dive_time++;
					skip(1);
					currentDivePos++;
					lv_pos_used = false;
					break;
				case FLAG_ALL_ALARMS_ATT :
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_DELTA_WATER_TEMP : 
					skip(1);
					currentDivePos++;
					lv_pos_used = true;
					break;
				case FLAG_LARGE_DELTA_DEPTH :
					lv_dive_time++;
					skip(2);
					currentDivePos += 2;
					lv_pos_used = false;
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_ALARMS_ATT :
					skip(1);
					currentDivePos++;
					lv_pos_used = true;
					break;
				case FLAG_TIME_INFO :
					// Time info shares its byte with the flag. Its low 5 bits give 0 to 31 steps.
					lv_dive_time += ByteUtils.ByteToU8(
							(byte) ((buf[(int) pos]) & 0x1f));
					skip(1);
					currentDivePos++;
					lv_pos_used = false;
					break;
				case FLAG_ABSOLUTE_DEPTH:
					lv_dive_time++;
					skip(3);
					currentDivePos+=3;
					lv_pos_used = false;
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					skip(3);
					currentDivePos+=3;
					lv_pos_used = true;
					break;
				default :
					break;
			}

		}
	
	}
	
	/**
	 * Erstellen der Schlusszeile, um diese bei der Berechnung der Samples
	 * integrieren zu können.
	 */
	private void closeTrendArrays() {
		if (depth_trend.length != 0) {
			depth_trend[depth_trend.length - 1] = iv_depth;
			temperature_trend[depth_trend.length - 1] = iv_temp;
			alarms_att_trend[depth_trend.length - 1] = iv_alarms;
		}
	}

	/**
	 * Prüft, ob überhaupt noch Follow-Flags übrig sind, und gibt das nächste
	 * zurück. <br>
	 * Sind keine verwertbaren Daten mehr übrig, wird FLAG_NO_FLAG
	 * zurückgegeben.
	 * 
	 * @return Flag-Konstante
	 */
	private int readFollowFlag() {

		// Peeks only and never advances pos. Callers consume the record bytes.
		byte follow = 0;

		// Mindestenes ein Byte zum auslesen
		if (available() <= 0)
			return (FLAG_NO_FLAG);

		// Stops at the declared dive size even if the buffer holds more data.
		if (currentDivePos >= currentDiveSize)
			return (FLAG_NO_FLAG);

		// Follow flag hevorholen
		follow = buf[(int) pos];

		// 0xFF ist ein ESCAPE-Zeichen
		if (follow == (byte) 255) {

			if (available() <= 1)
				return (FLAG_NO_FLAG);
			if (currentDivePos + 1 >= currentDiveSize)
				return (FLAG_NO_FLAG);

			// Follow flag hevorholen
			follow = buf[(int) pos + 1];
			// 0xFF gefolgt von 00 bis 7f: lange Warnflags
			if ((follow & 0x80) == 0){
				if (available() <= 3)
					return (FLAG_NO_FLAG);
					return (FLAG_ALL_ALARMS_ATT);
			}
			return (FLAG_NO_FLAG);
		} else if ((follow & 0xff) == 0xfe) {
			// Nimmt den Wert fe an
			if (available() <= 2)
				return (FLAG_NO_FLAG);
			return (FLAG_ABSOLUTE_WATER_TEMP);
		} else if ((follow & 0xfe) == 0xfc) {
			// Nimmt die Werte fc bis fd an
			if (available() <= 2)
				return (FLAG_NO_FLAG);
			return (FLAG_ABSOLUTE_DEPTH);
		} else if ((follow & 0xfc) == 0xf8) {
			// Nimmt die Werte f8 bis fb an
			if (available() <= 1)
				return (FLAG_NO_FLAG);
			return (FLAG_LARGE_DELTA_WATER_TEMP);
		} else if ((follow & 0xf8) == 0xf0) {
			// Nimmt die Werte f0 bis f7 an
			if (available() <= 1)
				return (FLAG_NO_FLAG);
			return (FLAG_LARGE_DELTA_DEPTH);
		} else if ((follow & 0xf0) == 0xe0) {
			// Nimmt die Werte e0 bis ef an
			if (available() <= 1)
				return (FLAG_NO_FLAG);
			return (FLAG_ALARMS_ATT);
		} else if ((follow & 0xe0) == 0xc0)
			// Nimmt die Werte c0 bis df an
			return (FLAG_TIME_INFO);
		else if ((follow & 0xc0) == 0x80)
			// Nimmt die Werte 80 bis bf an
			return (FLAG_DELTA_WATER_TEMP);
		else if ((follow & 0x80) == 0) {
			// Nimmt die Werte 00 bis 7f an
			if (available() <= 1)
				return (FLAG_NO_FLAG);
			return (FLAG_DELTA_DEPTH);
		}
		
		else
			return (FLAG_NO_FLAG);
	}

	/**
	 * Update Relative Int7 to int
	 */
	private void readDeltaDepth() {

		read8();
		currentDivePos++;
		// The whole byte is decoded as a signed 7-bit delta, since the flag occupies only the top
		// bit.
		iv_depth += ByteUtils.ByteToS7(digitBuffer[0]);
		logger.debug("DELTA_DEPTH: " + iv_depth + ", pos: "+(currentDivePos - 2)); //$NON-NLS-1$
		// diesen wert pos mal in den Array nehmen
		step(1);
	}

	/**
	 * Update Relative Int6 to int Temperatur
	 */
	
	private void readDeltaTemp() {
		read8();
		currentDivePos++;
		// A temperature change adds no step. It takes effect in the next step or in the closing
		// row.
		iv_temp += ByteUtils.ByteToS6(digitBuffer[0]);
		logger.debug("DELTA_TEMP: " + iv_temp); //$NON-NLS-1$
	}
	
	/**
	 * Alle Alarme und Hinweise
	 */
	private void readAllAlarmsAtt() {
		read16();
		currentDivePos+=2;
		// The first byte is the 0xFF escape, so the alarms come from the second byte.
		iv_alarms = digitBuffer[1];
	}
	
	/**
	 * Relative Int11 to int
	 */
	private void readLargeDeltaDepth() {
		read16();
		currentDivePos += 2;
		iv_depth += ByteUtils.ByteToS11(new byte[] {
				digitBuffer[0],
				digitBuffer[1] });
		logger.debug("LARGE_DELTA_DEPTH: " + iv_depth); //$NON-NLS-1$
		// diesen wert pos mal in den Array nehmen
		step(1);
	}

	private void readLargeDeltaTemp() {
		read16();
		currentDivePos += 2;
		iv_temp += ByteUtils.ByteToS10(new byte[] {
				digitBuffer[0],
				digitBuffer[1] });
		logger.debug("LARGE_DELTA_TEMP: " + iv_temp); //$NON-NLS-1$
	}
	
	/**
	 * Allarme und Hinweise
	 */
	private void readAlarmsAtt() {
		logger.debug("ALLARMS_ATT");
		read8();
		currentDivePos++;
		
		// The whole byte is stored, including its 0xE0 to 0xEF flag bits.
		iv_alarms = digitBuffer[0];
	}
	
	/**
	 * Time Trend oder Take depth number of steps
	 */
	private void readTimeInfo() {
		read8();
		currentDivePos++;

		int lv_int = ByteUtils.ByteToU8((byte) ((digitBuffer[0]) & 0x1f));
		logger.debug("TIME_INFO: " + lv_int); //$NON-NLS-1$
		step(lv_int);
	}

	/**
	 * Absolute depth to int
	 */
	private void readAbsoluteDepth() {
		read24();
		currentDivePos += 3;

		// Byte 0 is the flag byte. The value comes from bytes 2 and 1, in that order.
		iv_depth = ByteUtils.ByteToS16(new byte[] {
				digitBuffer[2],
				digitBuffer[1] });
		logger.debug("ABSOLUTE_DEPTH: " + iv_depth); //$NON-NLS-1$
		// diesen wert pos mal in den Array nehmen
		step(1);
	}

	/**
	 * Absolute Temp to int
	 */
	private void readAbsoluteTemp() {
		read24();
		currentDivePos += 3;

		iv_temp = ByteUtils.ByteToS16(new byte[] {
				digitBuffer[2],
				digitBuffer[1] });
		logger.debug("ABSOLUTE_TEMP: " + iv_temp); //$NON-NLS-1$
	}

	/**
	 * Die Arrays mit den aktuellen Werten füllen
	 * 
	 * @param pv
	 *            Anzahl der als einheitliche Zeiteinheiten hinzuzufügenden
	 *            Elemente.
	 */
	private void step(int pv) {
		// Writes the current depth, temperature and alarms pv times. A pv of 0 writes nothing. The
		// arrays must already be sized by initTrendArrays.
		for (int i = 0; i < pv; i++) {
			depth_trend[trend_count] = iv_depth;
			temperature_trend[trend_count] = iv_temp;
			alarms_att_trend[trend_count] = iv_alarms;
			trend_count++;
		}
	}

	/*
	 * Parst die übergebenen Rohdaten in einen Vector von Tauchgängen
	 */
	public static Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timecounter) {
		AladinDiveParser_13 lv_parser = new AladinDiveParser_13(pv_data, pv_ID, pv_timecounter);
		return (lv_parser.parseDives());
	}

	/**
	 * Reparses a stored profile into an existing dive without reading a header.
	 */
	public static void parseProfil(Dive pvDive) {
		AladinDiveParser_13 lv_parser = new AladinDiveParser_13(pvDive.getProfilData(), pvDive.getDeviceID(),0);
		// pvDive must be an AladinDive_13, or this cast throws.
		lv_parser.currentDive = (AladinDive_13) pvDive;
		lv_parser.currentDivePos = 0;
		// With size length - 1, a flag is never read at the last byte. A 50-byte profile reads
		// flags only at offsets 0 to 48.
		lv_parser.currentDiveSize = pvDive.getProfilData().length - 1;
		lv_parser.readData();
	}
	
	/**
	 * Erzeugen der Dive Objekte
	 */
	@Override
	protected void initDive() {
		// Each dive is created with import option 3 and the parser's device id.
		currentDive = new AladinDive_13((byte) 3);
		currentDive.setDeviceID(DEVICE_ID);
	}

}

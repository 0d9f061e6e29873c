package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class BleWin8SettingsReader extends BleWin8Service {

	private static Logger logger = Logger.getLogger(BleWin8SettingsReader.class);

	boolean CRChecked = false;

	private static BleWin8SettingsReader reader = null;

	/**
	 * Created lazily on first call. All callers share this one reader and the connection set on
	 * it.
	 */
	public static BleWin8SettingsReader getInstance() {
		if (reader == null) {
			reader = new BleWin8SettingsReader();
		}
		return reader;
	}

	/**
	 * Reports start (100), reports failure (7, -1) before rethrowing, and always reports finish
	 * (101). With a null connection, only the finish message is sent and null is returned.
	 */
	public GalileoSettings readSettingsFromBleDC(BleWin8Connection conn) throws Exception {
		Object result = null;

		if (conn != null) {
			setConn(conn);

			try {
				sendMessage(Message.createMessage(100,
						new IrdaStatusMessage(new Integer(100))));

				result = execute();

			} catch (UserTerminationException e) {
				sendMessage(Message.createMessage(7,
						new IrdaStatusMessage(new Integer(-1))));
				throw e;
			} catch (Exception ex) {
                sendMessage(Message.createMessage(7,
                        new IrdaStatusMessage(new Integer(-1))));
				throw ex;
			} finally {
				sendMessage(Message.createMessage(
						101,
						new IrdaStatusMessage(new Integer(100))));
                // Stop data transmission
                logger.debug("connection.close()");

			}
		} else {
			sendMessage(Message.createMessage(101,
					new IrdaStatusMessage(new Integer(100))));
		}

		return (GalileoSettings) result;
	}

	protected Object execute() throws Exception {
		class Update {
			void progress(float progress) {
				sendMessage(Message.createMessage(
						5,
						new IrdaStatusMessage( Float.valueOf(progress) )));
			}
		}

		Update updater = new Update();
		// One progress step per device command: 100 / 52 ≈ 1.92 percent.
		int commandCount = 52;
		byte deviceType = 0;
		int featureDef = 0;
		long deviceId = 0;
		GalileoSettings settings = null;

		settings = new GalileoSettings();

		float step = 100f / commandCount;
		float progress = 0;
		
		// settings must be !=null
		if (settings != null) {
			// Read device type
			write((byte) 16);
			deviceType = (byte) getValueU8();
			settings.setDeviceType(deviceType);
			logger.debug("device type:\t" + deviceType);

			// getValueU8 results of 128–255 turn negative in the byte cast and abort the read
			// here.
			if (deviceType < 0) {
				throw new Exception();
			}
			write(TCUtils.GET_FEATURE_SET);
			featureDef = getValueInt();
			logger.debug("lv_featureDef:\t" + featureDef);
			sendMessage(Message.createMessage(4,
					new IrdaStatusMessage(TCUtils.getFeaturedDeviceNumber(
							deviceType, featureDef), deviceId, new Integer(
							-1))));
			updater.progress(progress += step);

			// Read software version
			write((byte) 19);
			settings.set_software_version(getValueU8());
			logger.debug("Read software version:" + settings.get_software_version());
			updater.progress(progress += step);

			// Read hardware version
			write((byte) 17);
			settings.set_hardware_version(getValueU8());
			logger.debug("Read hardware version:" + settings.get_hardware_version());
			updater.progress(progress += step);

			// Read id number
			write((byte) 20);
			settings.setDeviceID(getValueLong());
			logger.debug("id number:\t" + settings.getDeviceID());
			updater.progress(progress += step);

			// Read dive time
			write((byte) 24);
			settings.set_dive_time(getValueU8());
			logger.debug("Divetime->" + settings.get_dive_time());
			updater.progress(progress += step);

			// Read number of dives
			write((byte) 25);
			settings.set_total_number_dives(getValueU16());
			logger.debug("Number of dives->" + settings.get_total_number_dives());
			updater.progress(progress += step);

			//get 10m Setpoint constSetClr
			write(TCUtils.GET_CONSTCLR_SET2);
			long constClr = getValueLong();
			logger.debug("constClr->" + constClr);
			updater.progress(progress += step);

			write(TCUtils.GET_CONSTSET_SET2);
			long constSet = getValueLong();
			logger.debug("constSet->" + constSet);
			// Merge for dive settings 2
			long constBits = constSet | constClr;
			// Bits forced by either constSet or constClr are fixed. The complement stored here
			// marks the bits that stay changeable. E.g. set 0b0100 and clr 0b0010 give constBits
			// 0b0110, so only bits outside 0b0110 stay changeable.
			settings.setDive_constSetClr_2(~(constBits));
			updater.progress(progress += step);

			//Get dive settings 2
			write(TCUtils.GET_DIVE_SETTINGS2);
			long set2 = getValueLong();
			logger.debug("dive settings 2->"+set2);
			// Clears every fixed bit from the value read, e.g. 0b1111 with constBits 0b0110
			// becomes 0b1001. Both constant masks must be read before this step.
			settings.setDive_settings_2( set2 & (~constBits));
			logger.debug("dive settings 2->"+settings.getDive_settings_2());
			updater.progress(progress += step);

			// Read utc offset
			write( TCUtils.GET_UTC_OFFSET );
			int lv_int = getValueS16();
			settings.setUtc_offset(lv_int);
			logger.debug("utc offset->"+lv_int);
			updater.progress(progress += step);

			// Get time counter
			write( (byte) 26 );
			long lv_long = getValueLong();
			logger.debug("read time counter: " + lv_long);
			settings.set_time_counter( lv_long );
			updater.progress(progress += step);

			// ambient pressure
			write( (byte) -15 );
			settings.set_ambient_pressure(getValueS16() );
			logger.debug("ambient pressure->" + settings.get_ambient_pressure());
			updater.progress(progress += step);

			// Only device type 50 carries owner and emergency text. Other types jump progress to
			// 100.
			if (deviceType == 50) {
				// read owner info & emergency info

				settings.setOwnerInfo(readPersonalInfo(TCUtils.GET_OWNERINFO, progress, step));
				// progress is passed by value, so the caller adds the 20 line steps the owner
				// block reported before the emergency block starts.
				progress += 20 * step;
				settings.setEmergInfo(readPersonalInfo(TCUtils.GET_EMERGENCY, progress, step));				
			} else {
				// no personal info from galileo:
				updater.progress(100);
			}

			// Send the settings to the GUI
			sendMessage(Message.createMessage(2,
					new IrdaStatusMessage(settings)));

		} else {
			// Report the error to the GUI
			sendMessage(Message.createMessage(7,
					new IrdaStatusMessage(Integer.valueOf(0))));
		}
		return settings;
	}


	/**
	 * Reads the 20 lines of one text block, ends each with '\n' and decodes the filled part of the
	 * buffer as UTF-8. Each line sends one progress message, counting on from the given progress.
	 */
	private String readPersonalInfo(byte[] cmd, float progress, float step) {

		//Read info lines
		byte STRING_TERMINATOR = 0x00;
		byte LINE_FEED = 0x0a; 	// "\n"
		int NUMBER_OF_LINES = 0x14; // 20
		int CHARS_PER_LINE = 32;
		byte SIZE_IDX = 1;
		byte PACKET_IDX = 20;

		String result = null;
		// 32 × 20 = 640 bytes, pre-filled with zeros. The unused tail is left out of the decoded
		// string.
		byte[] infoTextTotal = new byte[CHARS_PER_LINE * NUMBER_OF_LINES];

		for (int i = 0; i < infoTextTotal.length; i++) {
			infoTextTotal[i] = STRING_TERMINATOR;
		}
		int position = 0;

		for (int line = 0; line < NUMBER_OF_LINES; line++) {
			write(getFull2BytesCommandU32( cmd , line ), CHARS_PER_LINE ); // Get only e.g. line[1], line[2],...
			byte[] textBytes =  getValueText();

			logger.debug("textBytes: " + ByteUtils.bytesToString(textBytes));

			int endPosition = 0;
			while (endPosition < textBytes.length) {
				if (textBytes[endPosition] != STRING_TERMINATOR) {
					endPosition++;
				} else {
					break;
				}
			}
			// A reply with no zero byte is grown by one so the '\n' still fits.
			if (endPosition >= textBytes.length) {
				textBytes = Arrays.copyOf(textBytes, endPosition + 1);
			}
			textBytes[endPosition] = LINE_FEED;	// Terminate the line with "\n"

			logger.debug("End of line[" + line + "] " + "EndPosition["
					+ endPosition + "]");

			// After the increment, endPosition counts the bytes from index 0 up to and including
			// the '\n'. A zero at index 5 gives 6.
			endPosition = (endPosition + SIZE_IDX);

			// Drop the byte following the packet index from longer lines
			if (endPosition > PACKET_IDX) {
				// For lines longer than 20 bytes, the byte at index 20 is removed by shifting the
				// rest, including the '\n', one place left.
				for (int col = PACKET_IDX; col < (endPosition - 1); col++) {
					textBytes[col] = textBytes[col + 1];
				}
				endPosition--;
			}
			// The copy starts at index 1, so the leading byte of each reply is skipped. It is
			// clamped to the reply and to the room left in the 640-byte buffer, so once the buffer
			// is full, later lines add nothing.
			int copyLength = Math.min(endPosition - SIZE_IDX,
					Math.min(textBytes.length - SIZE_IDX, infoTextTotal.length - position));
			if (copyLength > 0) {
				System.arraycopy(textBytes, SIZE_IDX, infoTextTotal, position,
						copyLength);
				position += copyLength;
			}

			sendMessage(Message.createMessage(
					5,
						new IrdaStatusMessage( Float.valueOf(progress += step) )));

		} // end for

		try {
			logger.debug("infoText: " + ByteUtils.bytesToString( infoTextTotal ));
			// with "UTF-8" keeps German Umlaute etc
			//        and also "\n" gets handled right...
			result = new String( infoTextTotal, 0, position, "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is required on every Java platform, so this does not occur in practice. If it
			// did, result would stay null.
			e.printStackTrace();
		} 

		return result;
	}
}

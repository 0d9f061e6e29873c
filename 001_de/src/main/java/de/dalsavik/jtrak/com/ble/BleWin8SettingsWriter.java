package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class BleWin8SettingsWriter extends BleWin8Service {

	private static Logger logger = Logger.getLogger(BleWin8SettingsWriter.class);

	boolean CRChecked = false;

	private static BleWin8SettingsWriter writer = null;

	/**
	 * Created lazily. All callers share one writer.
	 */
	public static BleWin8SettingsWriter getInstance() {
		if (writer == null) {
			writer = new BleWin8SettingsWriter();
		}
		return writer;
	}

	/**
	 * Same message order as the reader. With a null connection, nothing is sent and null is
	 * returned.
	 */
	public GalileoSettings writeSettingsToBleDC(GalileoSettings settings, BleWin8Connection conn)
			throws Exception {
		GalileoSettings result = null;

		if (conn != null) {
			setConn(conn);

			try {
				sendMessage(Message.createMessage(100,
						new IrdaStatusMessage(new Integer(100))));

				result = execute(settings);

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
		}

		return result;
	}

	protected GalileoSettings execute( GalileoSettings settings) throws Exception {

		class Update {

			void progress(float _progress) {
				sendMessage(Message.createMessage(
						5,
						new IrdaStatusMessage( Float.valueOf(_progress) )));
			}

		}

		Update updater = new Update();

		// 20 owner lines plus 20 emergency lines give 40 steps of 2.5 percent.
		int commandCount = 40;
		byte deviceType = 0;
		int featureDef = 0;
		long deviceId = 0;
		float step = 100f / commandCount;
		float progress = 0;

		// Read device type
		write((byte) 16);
		deviceType = (byte) getValueU8();

		// Type 0, and types that cast negative, skip all writes. The settings are returned
		// unchanged and no settings message reaches the GUI.
		if (deviceType > 0) {
			write(TCUtils.GET_FEATURE_SET);
			featureDef = getValueInt();
			logger.debug("lv_featureDef:\t" + featureDef);
			sendMessage(Message.createMessage(4,
					new IrdaStatusMessage(TCUtils.getFeaturedDeviceNumber(
							deviceType, featureDef), deviceId, new Integer(
							-1))));

			// A time counter of exactly 1 requests setting the device clock from the PC. Any other
			// value leaves the clock alone.
			if (settings.get_time_counter() == 1) {
				// set the actual (PC) time
				write(TCUtils.GET_UTC_OFFSET);
				int utcOffset = getValueInt();
				logger.debug("utc offset->" + utcOffset);
				logger.debug("PC offset->" + TCUtils.getPCsUTC());
				// Device time is the PC date plus the PC UTC shift minus utcOffset × 120. E.g. an
				// offset of 60 subtracts 7200.
				long actualTime = TCUtils.getDate() + TCUtils.getPCsUTC() - (utcOffset * 60 *2);
				write(getFullCommandU32((byte) 42, actualTime), 0);
			}

			logger.debug("write dive settings 2->"+settings.getDive_settings_2());
			write(getFull2BytesCommandU32(TCUtils.SET_DIVE_SETTINGS2, settings.getDive_settings_2()),0);

			if (deviceType == 50) {
				// write owner info & emergency info

				String info = new String( settings.getOwnerInfo());
				//write personal info text
				if (info.length() > 0 ) {
					// '\r' is removed so CRLF text splits only on '\n' and no '\r' is sent.
					info = info.replace("\r", "");
					writePersonalInfo( TCUtils.SET_OWNERINFO, info, progress, step);
				}
				// Advanced even when the block is empty, keeping the emergency block's progress
				// aligned.
				progress += 20 * step;
				info = new String( settings.getEmergInfo() );
				if (info.length() > 0) {
					// and for emergency always the same
					info = info.replace("\r", "");
					writePersonalInfo(TCUtils.SET_EMERGENCY, info, progress, step);
				}
				progress += 20 * step;
			} else {
				// no personal info to galileo
				updater.progress(100);
			}
			// Send the settings to the GUI
			sendMessage(Message.createMessage(2,
					new IrdaStatusMessage(settings)));
		}

		return settings;
	}

	/**
	 * Always sends 20 packets of 18 bytes: byte 0 is the line index, text follows from byte 1, and
	 * the last byte is zero. Once the text runs out, the remaining packets carry only the index.
	 * E.g. "Max\nabc" puts "Max" in line 0 and "abc" in line 1.
	 */
	private void writePersonalInfo(byte[] command,
			String infoText, float progress, float step) throws UnsupportedEncodingException {
		int CHARS_PER_LINE = 18; 
		int SIZE_LINE_FEED = 1;
		int SIZE_STRING_TERMINATOR = 1; 
		byte bytesInLine[] = new byte[CHARS_PER_LINE]; // line index, text, one ZERO at end

		logger.debug("v_info size -> "+infoText.length()); 
		Integer endPos = 0;
		Integer startPos = 0;
			
		// splitting into lines	with at most CHARS_PER_LINE - 2 bytes of UTF-8 text
	    for (byte line = 0; line < 0x14; line++) { // 20 lines
	    	//  zeroing line array
	        for (int i=0; i<bytesInLine.length; i++) {
	        	bytesInLine[i] = 0x00;
	        }
	      	bytesInLine[0] = line;
	        // Every new entry starts with a new string
	      	String oneLine = "";
	      	// collect chars until \n or end of info string or line limit is reached
	      	endPos = startPos;
			// A line ends at '\n', at the end of the text, or when 16 bytes of UTF-8 text are filled.
			while ((endPos < infoText.length()) 
						&& (infoText.charAt(endPos) != '\n')
							&& (oneLine + infoText.charAt(endPos)).getBytes("UTF-8").length <= (CHARS_PER_LINE - SIZE_STRING_TERMINATOR - 1)) {
				// single chars instead of bytes with charAt
				oneLine = oneLine + String.valueOf(infoText.charAt(endPos));
				endPos++;
			}
			// text is put into array after the line index, 00 remains at position[17]
	      	System.arraycopy(oneLine.getBytes("UTF-8"), 0, bytesInLine, 0x01, oneLine.getBytes("UTF-8").length);
			bytesInLine[CHARS_PER_LINE-1] = 0x00;
			write(  getFull2BytesCommand20xU8( command, bytesInLine ) , 0);

			// Each line packet is followed by this wait before the next one is sent.
			waitForClientSynchronisation();

			// debug output!!
			try {
				logger.debug("write info -> " + new String(bytesInLine, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
						
			// skip the line break
			if (endPos < infoText.length() && infoText.charAt(endPos) == '\n') {
				endPos++;
			}
			startPos = endPos;
			sendMessage(Message.createMessage(
					5,
					new IrdaStatusMessage( Float.valueOf(progress += step) )));
		} // end for
	}
	private void debugWrite() {

		byte[] SET_INFO_0 = {0x13,-1,-42, 0,'M','a','x','i','m','u','s',' ',
				0x01,// delimiter for linewrap
				'E','x','a','m','p','l','e'}; // 0x13 = 19 bytes following -> 20 bytes
		byte[] SET_INFO_1 = {0x13,-1,-42, 1,'M','a','x','i','m','u','s',' ',
				0x01,// delimiter for linewrap
				'E','x','a','m','p','l','e'};
		byte[] SET_INFO_2 = {0x13,-1,-42, 2,'M','a','x','i','m','u','s',' ',
				0x01,// delimiter for linewrap
				'E','x','a','m','p','l','e'};
		byte[] SET_INFO_3 = {0x13,-1,-42, 3,'M','a','x','i','m','u','s',' ',
				0x01,// delimiter for linewrap
				'E','x','a','m','p','l','n'};
		byte[] SET_INFO = {4,-1,-42, 0, 'k'};


		write(SET_INFO_0, 0);
		write(SET_INFO_1, 0);
		write(SET_INFO_2, 0);
		write(SET_INFO_3, 0);

		return;
	}
}

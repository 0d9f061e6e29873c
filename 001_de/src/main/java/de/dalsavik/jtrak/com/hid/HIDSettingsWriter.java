/*
 * Sends edited GalileoSettings back to a dive computer over HID. writeSettingsToHidDC passes the
 * object to the inherited writeToDC, and the execute(GalileoSettings) override does the sending.
 * The override first queries the device type. When the settings' time counter is 1 it sends a time
 * value built from the PC clock and the device's UTC offset. It then sends the dive settings word,
 * and for types 17, 50 and 25 it sends the owner and emergency texts through writeInfoText as 20
 * fixed frames each. Progress and the outcome go out as messages, and getInstance returns one
 * shared, lazily created instance.
 */
package de.dalsavik.jtrak.com.hid;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class HIDSettingsWriter extends HIDService{
	
	private static Logger logger = Logger.getLogger(HIDSettingsWriter.class);
	
	boolean CRChecked = false;
	private static HIDSettingsWriter writer=null;

	
	public static HIDSettingsWriter getInstance(){
		if(writer==null){
			writer = new HIDSettingsWriter();
		}
		return writer;
	}
	
	
	/**
	 * The result of writeToDC is returned unchanged.
	 */
	public GalileoSettings writeSettingsToHidDC(GalileoSettings settings) throws Exception {
		return writeToDC(settings);
		
	}
	
	/**
	 * If the type query returns an empty reply, nothing more is sent, no message is posted, and
	 * the settings come back untouched. An IOException sends message code 7 carrying the settings.
	 */
	@Override
	protected Object execute(GalileoSettings settings){
		// With a value of 1 the step is 100, so the single progress message at the end reports
		// 100%. The text lines instead report counts: 2–21 for owner lines and 22–41 for emergency
		// lines.
		int nbrOfCmds = 1; //Should equal the nbr of data commands send and used by progress bar
		byte deviceType = 0;
		long deviceId = 0;
		Vector<Byte> inData = null;
		byte[] dataArray = new byte[4];
		float step = (float)100/nbrOfCmds;
		float progress = 0;
		try{
			
			write((byte) 16,true);  // check connection to the device and type
			inData = read();
			if(inData.size()>0){
				deviceType = inData.firstElement().byteValue();
				logger.debug("device type:\t" + deviceType);
				deviceType = inData.firstElement().byteValue();
				inData.removeAllElements();
				boolean isSquareOnMac = deviceType == 34 && JTrakConstants.getOS()==3;
				sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(4,new IrdaStatusMessage(deviceType, deviceId, new Integer(-1))));
				
				// The device time is sent only when the time counter equals 1.
				if(settings.get_time_counter()==1){
					write(TCUtils.GET_UTC_OFFSET,isSquareOnMac);
					inData = read();
					if(inData.size()<2)
						throw new IOException("UTC offset reply too short");
					dataArray[0] = inData.firstElement();
					dataArray[1] = inData.get(1);
					inData.removeAllElements();
					int utcOffset = ByteUtils.ByteToS16(dataArray);
					logger.debug("utc offset->" + utcOffset);
					logger.debug("PC offset->" + TCUtils.getPCsUTC());
					// The device offset is multiplied by 120 before it is subtracted, so an offset
					// of 2 subtracts 240.
					long actualTime = TCUtils.getDate() + TCUtils.getPCsUTC() - utcOffset*60*2;
					// No reply is read after this write or after the settings write.
					write(TCUtils.getFullCommandU32((byte) 42,actualTime),isSquareOnMac);
				}
				
				// Write dive settings for device
				write(TCUtils.getFull2BytesCommandU32(TCUtils.SET_DIVE_SETTINGS2,settings.getDive_settings_2()),isSquareOnMac);
				logger.debug("write dive settings 2->"+settings.getDive_settings_2());
				
				if(deviceType==17 || deviceType==50 || deviceType==25){
					String infoText = null;
					// A null owner or emergency text throws NullPointerException, which the
					// IOException handler does not catch.
					infoText = new String(settings.getOwnerInfo());
					// Carriage returns are removed so that lines split only on '\n' and no frame
					// space goes to '\r'.
					infoText = infoText.replace("\r", "");
					writeInfoText(TCUtils.SET_OWNERINFO, infoText, nbrOfCmds);
					nbrOfCmds += 20;
					
					waitForDeviceResponse();
					
					infoText = new String(settings.getEmergInfo());
					infoText = infoText.replace("\r", "");
					writeInfoText(TCUtils.SET_EMERGENCY, infoText, nbrOfCmds);
					nbrOfCmds += 20;
				}
				sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(5, new IrdaStatusMessage(Float.valueOf(progress+=step))));
				sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(2,new IrdaStatusMessage(settings)));
			}
			
		}catch(IOException e){
			sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(7, new IrdaStatusMessage(settings)));					
		}
		return settings;
	}
	@Override
	protected Object execute() throws IOException {
		return null;
	}

	// writes the info text as 20 single lines, one command per line
	private void writeInfoText(byte[] cmd, String infoText, int nbrOfCmds){
		// Each frame holds the line index at byte 0, up to 27 text bytes at bytes 1–27, and a zero
		// terminator at byte 28.
		int BYTES_PER_LINE = 29;
		int SIZE_LINE_FEED = 1;
		int SIZE_STRING_TERMINATOR = 1;
		byte[] oneLine = new byte[BYTES_PER_LINE];
		logger.debug("v_info size -> " + infoText.length());
		Integer endPos=0;
		Integer startPos=0;
		
		for(byte lineIndex=0;lineIndex<20;lineIndex++){
			for(int i=0;i<oneLine.length;i++)
				oneLine[i] = 0;
			oneLine[0] = lineIndex;
			String rawTextOnly = "";
			// At most 27 characters, or the characters up to the next '\n', are collected for one
			// line. Text beyond 20 lines is never sent, and missing lines are sent empty.
			for(endPos=startPos;endPos<infoText.length();endPos++){
				logger.debug("info -> " + endPos + " " + infoText.charAt(endPos));
				if((infoText.charAt(endPos) == '\n') || (endPos-startPos >= BYTES_PER_LINE - SIZE_STRING_TERMINATOR - 1))												
					break;
				rawTextOnly += String.valueOf(infoText.charAt(endPos));
			}
			try {
				// copy the line text behind the line index
				if(rawTextOnly.getBytes("UTF-8").length > BYTES_PER_LINE - 2)
					throw new ArrayIndexOutOfBoundsException(rawTextOnly.getBytes("UTF-8").length);
				System.arraycopy(rawTextOnly.getBytes("UTF-8"), 0, oneLine, 1, rawTextOnly.getBytes("UTF-8").length);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e){
				// If the UTF-8 form exceeds 27 bytes, as with multibyte characters, a modal
				// warning is shown. The copy is skipped, so that line is sent empty.
				JOptionPane.showMessageDialog(null,
				Resources.getString("messages.infotext_to_long") + 
				Resources.getString("messages.infotext_shorten_line") + " " + (lineIndex+1) + ".",
				Resources.getString("messages.jtrak.warning"),JOptionPane.WARNING_MESSAGE);

			}
			// The last byte of the frame is the string terminator.
			oneLine[BYTES_PER_LINE - 1] = 0;
			// The line frames are sent without reading any reply.
			write(TCUtils.getFull2BytesCommand29xU8(cmd,oneLine),false);
			
			// skip the line break
			if(endPos<infoText.length() && infoText.charAt(endPos) == '\n')
				endPos++;
			startPos = endPos;
			sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(5, 
					new IrdaStatusMessage(new Integer(nbrOfCmds+lineIndex+1))));
		}
	}

	/**
	 * Fills the given array in place with the line index at byte 0 and up to 31 characters from
	 * startIndex, then returns the same array. The loop overwrites endIndex, so the value passed
	 * in is ignored.
	 */
	private byte[] getOneLineOfText(byte[] line, byte iLine, int endIndex,
			int startIndex, String infotext) {
		int sizePerLine = 32;
		line[0] = iLine;
		String rawTextOnly = "";
		for(endIndex=startIndex;endIndex<infotext.length();endIndex++){
			logger.debug("info -> " + endIndex + " " + infotext.charAt(endIndex));
			if((infotext.charAt(endIndex) == '\n') || (endIndex-startIndex >= sizePerLine-1))												
				break;
			rawTextOnly += String.valueOf(infotext.charAt(endIndex));
		}
		try {
			System.arraycopy(rawTextOnly.getBytes("UTF-8"), 0, line, 1, rawTextOnly.getBytes("UTF-8").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// When 31 characters are taken, this zero overwrites the last of them.
		line[sizePerLine-1] = 0;
		// The deprecated String.getBytes(int,int,byte[],int) copies the same characters again,
		// keeping only the low 8 bits of each char.
		if(endIndex<=infotext.length())
			infotext.getBytes(startIndex, endIndex, line, 1);
		return line;
	}

	/**
	 * This writer implements only execute(GalileoSettings); this variant returns null.
	 */
	@Override
	protected Object execute(File file) throws IOException {
		return null;
	}
	

}

/*
 * Reads a dive computer's settings over HID into a GalileoSettings object by sending commands with
 * the inherited write and taking each reply with read. readSettingsFromHIDDC passes a null
 * argument to the inherited readFromDC, and the no-argument execute override does the reading as a
 * fixed sequence of request and reply pairs, decoding each reply into a setting. For device types
 * 17, 50 and 25, readInfo also fetches the owner and emergency texts, 20 lines each. Device
 * identity, progress, the finished settings or a failure are sent as messages, and getInstance
 * hands out one shared, lazily created instance.
 */
package de.dalsavik.jtrak.com.hid;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class HIDSettingsReader extends HIDService{

	private static Logger logger = Logger.getLogger(HIDSettingsReader.class);
	
	boolean CRChecked = false;
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static HIDSettingsReader reader=null;

	
	public static HIDSettingsReader getInstance(){
		if(reader==null){
			reader = new HIDSettingsReader();
		}
		return reader;
	}
	
	
	/**
	 * The result of readFromDC is cast, so it must be a GalileoSettings or null.
	 */
	public GalileoSettings readSettingsFromHIDDC() throws Exception {
		Object settings = null;
		return (GalileoSettings) readFromDC(settings);
		
	}
	
	/**
	 * Each write is paired with exactly one read, and the reply vector is emptied before the next
	 * command. An IOException sends message code 7 and still returns the partly filled settings.
	 * An empty reply makes firstElement throw NoSuchElementException, and a short reply makes get
	 * throw ArrayIndexOutOfBoundsException; neither is caught here.
	 */
	@Override
	protected Object execute(){
		byte[] dataArray = new byte[4];
		Vector<Byte> inData = null;
		Vector<Dive> dives = null;
		
		// A local helper that posts a progress value as message code 5.
		class Update {
			void progress(float progress){
				HIDSettingsReader.this.sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(5, new IrdaStatusMessage(Float.valueOf(progress))));
			}
		}
		Update updater = new Update();
		
		// There are 11 single-value commands plus 2 × 20 info lines, which makes 51. The step is
		// 100/51 ≈ 1.96, so the last info line brings progress to 100.
		int nbrOfCmds = 51;
		byte deviceType = 0;
		long deviceId = 0;
		GalileoSettings settings = null;
		settings = new GalileoSettings();
		float step = (float)100/nbrOfCmds;
		float progress = 0;
		try{
	
			if(settings!=null){
				write((byte) 16,true);  // check connection to the device and type
				inData = read();
				deviceType = inData.firstElement().byteValue();
				settings.setDeviceType(deviceType);
				inData.removeAllElements();
				logger.debug("device type:\t" + deviceType);
				
				// This flag is passed to every later write. It is true only when the device type
				// is 34 and the OS code is 3.
				boolean isSquareOnMac = deviceType == 34 && JTrakConstants.getOS()==3;
				// The device id sent here is still 0, because it is read only by command 20 below.
				sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(4,new IrdaStatusMessage(deviceType, deviceId, new Integer(-1))));		
				
				write((byte) 19,isSquareOnMac);
				inData = read();
				settings.set_software_version(ByteUtils.BCDByteToU8(inData.firstElement()));
				inData.removeAllElements();
				logger.debug("Read software version:" + settings.get_software_version());
				updater.progress(progress+=step);
				
				write((byte) 17,isSquareOnMac);
				inData = read();
				settings.set_hardware_version(ByteUtils.BCDByteToU8(inData.firstElement()));
				inData.removeAllElements();
				logger.debug("Read hardware version:" + settings.get_hardware_version());
				updater.progress(progress+=step);
				
				write((byte) 20,isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				dataArray[2] = inData.get(2);
				dataArray[3] = inData.get(3);
				inData.removeAllElements();
				settings.setDeviceID(ByteUtils.ByteToU32(dataArray));
				logger.debug("id number:\t" + settings.getDeviceID());
				updater.progress(progress+=step);
				
				write((byte) 24,isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				dataArray[2] = inData.get(2);
				dataArray[3] = inData.get(3);
				inData.removeAllElements();
				settings.set_dive_time(ByteUtils.ByteToU32(dataArray));
				logger.debug("Divetime->"+settings.get_dive_time());
				updater.progress(progress+=step);
				
				write((byte) 25,isSquareOnMac);
				inData = read();
				// For 2-byte values only the first two entries are refreshed. Entries 2 and 3
				// still hold bytes from the previous 4-byte reply.
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				inData.removeAllElements();
				settings.set_total_number_dives(ByteUtils.ByteToU16(dataArray));
				logger.debug("Number of dives->" + settings.get_total_number_dives());
				updater.progress(progress+=step);
				
				write((byte) -15,isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				inData.removeAllElements();
				settings.set_ambient_pressure(ByteUtils.ByteToU16(dataArray));
				logger.debug("ambient pressure->" + settings.get_ambient_pressure());
				updater.progress(progress+=step);
				
				write(TCUtils.GET_CONSTCLR_SET2,isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				dataArray[2] = inData.get(2);
				dataArray[3] = inData.get(3);
				inData.removeAllElements();
				long constClr = ByteUtils.ByteToU32(dataArray);
				updater.progress(progress+=step);
				
				write(TCUtils.GET_CONSTSET_SET2,isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				dataArray[2] = inData.get(2);
				dataArray[3] = inData.get(3);
				inData.removeAllElements();
				long constSet = ByteUtils.ByteToU32(dataArray);
				// bits fixed by the device are masked out of the dive settings
				long constBits = constSet | constClr;
				// The complement marks the bits that may be changed. For example, constSet 0x01
				// and constClr 0x04 give constBits 0x05, which is stored as ~0x05. Because the
				// value is a long, the upper 32 bits are set too.
				settings.setDive_constSetClr_2(~constBits);
				updater.progress(progress+=step);
				
				write(TCUtils.GET_DIVE_SETTINGS2,isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				dataArray[2] = inData.get(2);
				dataArray[3] = inData.get(3);
				inData.removeAllElements();
				// Continuing the example, a raw settings value of 0x0F is stored as 0x0A.
				settings.setDive_settings_2(ByteUtils.ByteToU32(dataArray) & ~constBits);
				logger.debug("dive settings 2->"+settings.getDive_settings_2());
				updater.progress(progress+=step);
				
				write(TCUtils.GET_UTC_OFFSET,isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				inData.removeAllElements();
				// The offset is read as signed, so negative offsets are kept.
				int utcOffset = ByteUtils.ByteToS16(dataArray);
				settings.setUtc_offset(utcOffset);
				logger.debug("utc offset->" + utcOffset);
				updater.progress(progress+=step);
				
				write(new byte[]{26},isSquareOnMac);
				inData = read();
				dataArray[0] = inData.firstElement();
				dataArray[1] = inData.get(1);
				dataArray[2] = inData.get(2);
				dataArray[3] = inData.get(3);
				inData.removeAllElements();
				long timeCounter = ByteUtils.ByteToU32(dataArray);
				logger.debug("read time counter: " + timeCounter);
				settings.set_time_counter(timeCounter);
				updater.progress(progress+=step);
				
				// Only these device types carry info text. The others jump straight to 100%
				// progress.
				if(deviceType==17 || deviceType==50 || deviceType==25){
					String text = null;
					// readInfo gets progress by value, so the outer progress does not advance
					// during the call.
					text = readInfo(TCUtils.GET_OWNERINFO, progress, step);
					settings.setOwnerInfo(text);
					// This advances past the 20 owner lines, so the emergency text continues from
					// 31 steps (about 60.8%) and ends at 100%.
					progress += 20 * step;
					text = readInfo(TCUtils.GET_EMERGENCY, progress, step);
					settings.setEmergInfo(text);
				}else{
					updater.progress(100);
				}
				
				// Only device type 50 gets the firmware checks, and they run before the settings
				// are reported.
				if(deviceType==50){
					if(isG2Firmware1v0Installed()){
						checkAndResolvePossibleFlashIssue1v0();
					}
					if(!isLatestG2FirmwareInstalled()){
						notifyNewG2FirmwareAvailable();
					}
				}
				// Message code 2 carries the completed settings.
				sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(2,new IrdaStatusMessage(settings)));
				
			}else{
				sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(7,new IrdaStatusMessage(Integer.valueOf(0))));		
			}
		}catch(IOException e){
			sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(7,new IrdaStatusMessage(Integer.valueOf(0))));					
		}
		return settings;
		
	}
	
	// reads 20 lines of info text, each line is terminated with a line feed
	private String readInfo(byte[] cmd, float progress, float step) throws IOException{
		// The result stays null only if UTF-8 decoding throws.
		String result = null;
		// The buffer is 640 bytes, which is 20 lines × 32 bytes per line.
		byte[] info = new byte[640];
		for(int i=0;i<info.length;i++)
			info[i] = 0;
		int sizePerLine = 32;
		int pos = 0;
		Vector<Byte> inData = null;
		// The line index is appended to the command, so each line is requested separately.
		for(byte iLine=0;iLine<20;iLine++){
			write(TCUtils.getFull2BytesCommandU8(cmd,iLine),false);
			inData = read();
			// This logs the first 32 reply bytes. A reply shorter than 32 bytes throws
			// ArrayIndexOutOfBoundsException here.
			for(int i=0;i<sizePerLine;i++){
				String hexValue = Integer.toHexString(ByteUtils.ByteToU8(inData.get(i)));
				logger.debug("IN-frame[" + i + "] : 0x" + hexValue);
			}
			byte[] data = new byte[inData.size()];
			for(int i=0;i<data.length;i++)
				data[i] = inData.get(i);
			inData.removeAllElements();
			int iEnd;
			// The line ends at the first zero byte of the reply, or at its last byte.
			for(iEnd=0;iEnd<data.length-1 && data[iEnd]!=0; iEnd++);
			// The terminator becomes a line feed. For example, the reply "Bob\0…" gives iEnd 3,
			// and "Bob\n" (4 bytes) is appended. A reply with no zero byte has its last byte
			// replaced.
			data[iEnd] = 10;
			logger.debug("End of line[" + iLine + "]");
			iEnd++;
			// The copy relies on each line adding at most 32 bytes; longer replies can exceed the
			// 640-byte buffer and make arraycopy throw.
			System.arraycopy(data,0,info,pos,iEnd);
			pos += iEnd;
			// Each line advances the local copy of progress by one step.
			sendMessage(de.dalsavik.jtrak.messages.Message.createMessage(5, new IrdaStatusMessage(Float.valueOf(progress+=step))));
			
		}
		try {
			// Only the bytes actually filled (pos) are decoded, not the zero padding.
			result = new String(info,0,pos,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * This reader implements only the no-argument execute; this variant returns null.
	 */
	@Override
	protected Object execute(GalileoSettings settings) throws IOException {
		return null;
	}


	@Override
	protected Object execute(File file) throws IOException {
		return null;
	}

}

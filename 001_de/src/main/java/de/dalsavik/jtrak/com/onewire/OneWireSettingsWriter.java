/*
 * Writes dive settings to the dive computer over the 1-Wire link, with the same status bracket as
 * the settings reader: 100 at start, 7 on any exception, and 101 plus a connection close in
 * finally. execute first requires a non-empty device type reply, then optionally sets the
 * computer's clock and sends the dive settings 2 value; these writes are sent without reading any
 * reply.
 */
package de.dalsavik.jtrak.com.onewire;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import org.apache.log4j.Logger;

public class OneWireSettingsWriter extends OneWireService {

	private static Logger logger = Logger.getLogger(OneWireSettingsReader.class);

	boolean CRChecked = false;
	/**
	 * Lazily created single instance; the private constructor forces callers through getInstance.
	 */
	private static OneWireSettingsWriter writer = null;
	
	private OneWireSettingsWriter(){
		
	}
	
	public static OneWireSettingsWriter getInstance(){
		if(writer==null){
			writer = new OneWireSettingsWriter();
		}
			return writer;
		
	}
	
	
	/**
	 * A null set returns null without opening a connection. Unlike the reader, this makes a new
	 * OneWireConnection on every call.
	 */
	public GalileoSettings writeSettingsTo1WireDC(GalileoSettings set) throws Exception{
		Object lv_res = null;
		if (set != null){
		try {
			sendMessage(Message.createMessage(
				100,
				new IrdaStatusMessage(new Integer(100))));
			connectionCradle = new OneWireConnection();

			connectionCradle.connect();

			lv_res = execute(set);
			
			
			connectionCradle.getSerialPort().close();


		} catch (UserTerminationException e) {
			sendMessage(Message.createMessage(7,
					new IrdaStatusMessage(new Integer(-1))));
			connectionCradle.getSerialPort().close();
			throw e;
		} catch (Exception ex) {
			sendMessage(Message.createMessage(7,
					new IrdaStatusMessage(new Integer(-1))));
			throw ex;
		} finally {

			sendMessage(Message.createMessage(
					101,
					new IrdaStatusMessage(new Integer(100))));
			
			logger.debug("connection.close()");
			connectionCradle.close();
		
		}
		}
		return (GalileoSettings) lv_res;
		}

	protected GalileoSettings execute(GalileoSettings set) throws Exception {
		
		// With one counted command, the single progress message reports 100.
		long lv_nbrOfCmds = 1; //counter for commands
		byte lv_device_type = 0;
		long lv_ID = 0;	
		
		float step = 100f / lv_nbrOfCmds;
		float progress = 0;
		
		//Read Device Type
		this.send(generateFrame(new byte[] {0x10}));

		inData = this.receive();
        logger.debug("inData.size(): " +  inData.size());
		// An empty reply throws, so the caller sees status 7 and then the exception.
		if (inData.size() == 0)
			throw new Exception("No reply to the device type read.");
		if (inData.size() > 0) {
		    lv_device_type = inData.firstElement().byteValue();
				
			inData.removeAllElements();
				
			if (connectionCradle.isTerminated())
					throw new UserTerminationException();
		
			
			logger.debug("settings: " +  set);
			
			sendMessage(Message.createMessage(
					4,
					new IrdaStatusMessage(lv_device_type, lv_ID, new Integer(-1))));
			
				// Set time of computer
				if (set.get_time_counter() == 1) {

					
					this.send(generateFrame(TCUtils.GET_UTC_OFFSET));

	                inData = this.receive();
	        
					lv_data_array[0] = inData.firstElement().byteValue();
					lv_data_array[1] = inData.get(1).byteValue();
					inData.removeAllElements();
	
					int lv_utc = ByteUtils.ByteToS16(lv_data_array);
					logger.debug("utc offset->" + lv_utc);
					logger.debug("PC offset->" + (TCUtils.getPCsUTC()));

					// The device offset is multiplied by 120 before it is subtracted; an offset of
					// 2 lowers the PC-based time by 240.
					long actualTime = (TCUtils.getDate() + TCUtils.getPCsUTC()
							- (lv_utc * 60 * 2));

					// Command byte 42 carries the computed time as a 32-bit value; no reply is
					// read for it.
					this.send(generateFrame(
							TCUtils.getFullCommandU32(
									(byte) 42, actualTime)));
				}
				
				
				// set is written as given, and execute returns that same object rather than values
				// read back from the device.
				this.send(generateFrame(
						TCUtils.getFull2BytesCommandU32(
								TCUtils.SET_DIVE_SETTINGS2, set
										.getDive_settings_2())));

				logger.debug("write dive settings 2->" + set.getDive_settings_2());

				if (connectionCradle.isTerminated())
					throw new UserTerminationException();

				sendMessage(Message.createMessage(5,
						new IrdaStatusMessage(Float.valueOf(progress += step))));
				
				sendMessage(Message
							.createMessage(2,
									new IrdaStatusMessage(set)));
			
		}
		
		
		
		return set;

	}

	
}

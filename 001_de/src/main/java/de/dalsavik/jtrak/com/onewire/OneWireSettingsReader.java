/*
 * Reads a dive computer's settings over the 1-Wire link into a GalileoSettings object and reports
 * progress to observers. readSettingsFrom1WireDC opens the connection and brackets the work with
 * status messages 100 and 101. execute sends one framed command at a time, reads its reply with
 * receive and decodes the payload bytes into a setter. The shared lv_data_array field carries each
 * multi-byte reply into the ByteUtils converters, so each read must copy its bytes before the next
 * command overwrites them. Observers see status 4 with the device number, type 5 progress steps,
 * and type 2 with the finished settings, or type 7 on failure.
 */
package de.dalsavik.jtrak.com.onewire;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import org.apache.log4j.Logger;

public class OneWireSettingsReader extends OneWireService {

	private static Logger logger = Logger.getLogger(OneWireSettingsReader.class);
	boolean CRChecked = false;
	/**
	 * Single shared instance, created lazily by getInstance; its connectionCradle is kept between
	 * calls, so a later read reuses the same OneWireConnection object.
	 */
	private static OneWireSettingsReader reader = null;

	public static OneWireSettingsReader getInstance(){
		if(reader==null){
			reader = new OneWireSettingsReader();
		}
			return reader;
		
	}
	
	
	/**
	 * Returns the settings built by execute, or null when the device type read got an empty reply.
	 * Any exception reaches the caller after status 7; in every case status 101 is sent and the
	 * connection is closed in finally.
	 */
	public GalileoSettings readSettingsFrom1WireDC() throws Exception{	
	Object lv_res = null;
	
		try {
			sendMessage(Message.createMessage(
				100,
				new IrdaStatusMessage(new Integer(100))));
			// Only the first call builds a connection; later calls call connect again on the same
			// object.
			if (connectionCradle == null) {
				connectionCradle = new OneWireConnection();
			}

			connectionCradle.connect();

			lv_res = execute();
			
			
			connectionCradle.getSerialPort().close();

		} catch (UserTerminationException e) {
			sendMessage(Message.createMessage(7,
					new IrdaStatusMessage(new Integer(-1))));
			// Cancellation closes the serial port here, because the normal close after execute was
			// skipped; other exceptions go straight to finally, where only connectionCradle.close
			// runs.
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
		
		return (GalileoSettings) lv_res;
	}
	
	
	protected Object execute() throws Exception {
		// Local helper that wraps a progress percentage in a type 5 status message.
		class Update {
			void progress(float progress) {
				sendMessage(Message.createMessage(5,
						new IrdaStatusMessage(Float.valueOf(progress))));
			}
		}


		Update updater = new Update();

		int lv_nbrOfCmds = 9; //counter for commands
		short lv_short;
		long lv_long;
		int lv_int;
		byte lv_device_type = 0;
		long lv_ID = 0;	
		
		GalileoSettings lv_ss = null;
            
		lv_ss = new GalileoSettings();
			// There are nine progress steps of about 11.1 each, so progress reaches roughly 100
			// after the time counter read; the three commands for dive settings 2 count as one
			// step.
			float step = 100f / lv_nbrOfCmds;
			float progress = 0;

			if (lv_ss != null) {

				//Read Device Type
				this.send(generateFrame(new byte[] {0x10}));

                inData = this.receive();
   	        	logger.debug("inData.size(): " +  inData.size());
                // An empty reply (NACK or unknown header) skips every other read and ends with
                // status 7 and a null result.
                if (inData.size() > 0) {
                	
					lv_device_type = inData.firstElement().byteValue();
					lv_ss.setDeviceType(lv_device_type);
					inData.removeAllElements();

					// ByteToU8 widens the byte for the log only; the setter above got the raw
					// byte.
					lv_short = ByteUtils.ByteToU8(lv_device_type);
					logger.debug("Read Device Type->" + lv_short);
					
					// Cancellation is checked between commands; the UserTerminationException is
					// handled in readSettingsFrom1WireDC.
					if (connectionCradle.isTerminated())
						throw new UserTerminationException();

					
//				 Read Feature Set
				this.send(generateFrame(TCUtils.GET_FEATURE_SET));
				inData = this.receive();

				// The reply must hold at least four payload bytes; a shorter one throws from the
				// Vector access and surfaces as status 7 from readSettingsFrom1WireDC.
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				lv_data_array[2] = inData.get(2).byteValue();
				lv_data_array[3] = inData.get(3).byteValue();
				inData.removeAllElements();
				
				int lv_featureDef = ByteUtils.ByteToInt(lv_data_array);
				lv_ss.setFeatureSet(lv_featureDef);
				logger.debug("FeatureSet ->" + lv_featureDef);

				// lv_ID is still 0 here, because the ID number is read only later.
				sendMessage(Message.createMessage(
						4,
						new IrdaStatusMessage(
								TCUtils.getFeaturedDeviceNumber(lv_device_type,
										lv_featureDef), lv_ID, new Integer(-1))));
				
				//Read Firmware Version
				this.send(generateFrame(new byte[] {0x13}));

                inData = this.receive();
                
				lv_byte = inData.firstElement().byteValue();
				inData.removeAllElements();
				
				lv_short = ByteUtils.BCDByteToU8(lv_byte);
				lv_ss.set_software_version(lv_short);
				inData.removeAllElements();
				logger.debug("Read software version->"+lv_short);
				
				if (connectionCradle.isTerminated())
					throw new UserTerminationException();

				updater.progress(progress += step);
				
//				Read Hardware Version
				this.send(generateFrame(new byte[] {0x11}));

                inData = this.receive();
                
				lv_byte  =inData.firstElement().byteValue();
				inData.removeAllElements();
				
				lv_short = ByteUtils.BCDByteToU8(lv_byte);
				lv_ss.set_hardware_version(lv_short);
				logger.debug("Read hardware version->" + lv_short);
								
				if (connectionCradle.isTerminated())
					throw new UserTerminationException();

				updater.progress(progress += step);
// Get Id-Number
				this.send(generateFrame(new byte[] {0x14}));

                inData = this.receive();
		        
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				lv_data_array[2] = inData.get(2).byteValue();
				lv_data_array[3] = inData.get(3).byteValue();
				inData.removeAllElements();
				
				
				lv_ID = ByteUtils.ByteToU32(lv_data_array);
				lv_ss.setDeviceID(lv_ID);
 				logger.debug("id number" + lv_ID);	
																				
				if (connectionCradle.isTerminated()){
					logger.debug("UserTerminationException");
					throw new UserTerminationException();
				}			
				
				updater.progress(progress += step);
//				Read Divetime
				this.send(generateFrame(new byte[] {0x18}));

                inData = this.receive();
		        
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				lv_data_array[2] = inData.get(2).byteValue();
				lv_data_array[3] = inData.get(3).byteValue();
				inData.removeAllElements();
				
				
				
				lv_long = ByteUtils.ByteToU32(lv_data_array);
				lv_ss.set_dive_time(lv_long);
				logger.debug("Divetime->" + lv_long);

				
				if (connectionCradle.isTerminated())
					throw new UserTerminationException();

				
				updater.progress(progress += step);

//				Read Total Number of Dives
				this.send(generateFrame(new byte[] {0x19}));

                inData = this.receive();
		        
				// Only two bytes are refreshed here; positions 2 and 3 of lv_data_array still hold
				// the divetime bytes from the previous reply.
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				inData.removeAllElements();
				
				
				
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				lv_ss.set_total_number_dives(lv_int);
				logger.debug("Number of dives->" + lv_int);

				if (connectionCradle.isTerminated())
					throw new UserTerminationException();

				
				updater.progress(progress += step);

//				Read Ambient Pressure
				this.send(generateFrame(new byte[] {(byte)0xF1}));

                inData = this.receive();
		        
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				inData.removeAllElements();
				
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				lv_ss.set_ambient_pressure(lv_int);
				logger.debug("ambient pressure->" + lv_int);
				if (connectionCradle.isTerminated())
					throw new UserTerminationException();

				updater.progress(progress += step);
				
//				Read Dive Seetings 2
				this.send(generateFrame(TCUtils.GET_CONSTCLR_SET2));

                inData = this.receive();
		        
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				lv_data_array[2] = inData.get(2).byteValue();
				lv_data_array[3] = inData.get(3).byteValue();
				inData.removeAllElements();
				// Two extra commands fetch constClr and constSet before the dive settings; both
				// are needed to build the mask applied below.
				long constClr = ByteUtils.ByteToU32(lv_data_array);

				this.send(generateFrame(TCUtils.GET_CONSTSET_SET2));

                inData = this.receive();
		        
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				lv_data_array[2] = inData.get(2).byteValue();
				lv_data_array[3] = inData.get(3).byteValue();
				inData.removeAllElements();
				long constSet= ByteUtils.ByteToU32(lv_data_array);

				// bits set in constSet or constClr are masked out of the dive settings
				long constBits = constSet | constClr;
				// For example, constSet 0x01 and constClr 0x04 give constBits 0x05, and its
				// complement keeps every other bit, so dive settings 0x0F are stored as 0x0A. The
				// complement also sets all 32 upper bits of the long.
				lv_ss.setDive_constSetClr_2( ~constBits );
				
				
				this.send(generateFrame(TCUtils.GET_DIVE_SETTINGS2));

                inData = this.receive();
		        
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				lv_data_array[2] = inData.get(2).byteValue();
				lv_data_array[3] = inData.get(3).byteValue();
				inData.removeAllElements();
				
				
				
				lv_long = ByteUtils.ByteToU32(lv_data_array);

				lv_ss.setDive_settings_2( lv_long & (~constBits) );
				logger.debug("dive settings 2->" + lv_long);
				if (connectionCradle.isTerminated())
					throw new UserTerminationException();

				

				updater.progress(progress += step);
				
//				Read UTC Offset
				this.send(generateFrame(TCUtils.GET_UTC_OFFSET));

                inData = this.receive();
		        
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				inData.removeAllElements();
				
				// Read as a signed 16-bit value, unlike the other two-byte replies.
				lv_int = ByteUtils.ByteToS16(lv_data_array);
				lv_ss.setUtc_offset(lv_int);
				logger.debug("utc offset->" + lv_int);

				// No cancellation check follows the UTC offset or time counter reads, so a cancel
				// during these last two commands does not stop the read.
				updater.progress(progress += step);
				
				//Read Time Counter
				this.send(generateFrame(new byte[] {(byte)0x1A}));

				inData = this.receive();
			
				lv_data_array[0] = inData.firstElement().byteValue();
				lv_data_array[1] = inData.get(1).byteValue();
				lv_data_array[2] = inData.get(2).byteValue();
				lv_data_array[3] = inData.get(3).byteValue();
				inData.removeAllElements();
				
				lv_long = ByteUtils.ByteToU32(lv_data_array);
				logger.debug("read time counter: " + lv_long);
				lv_ss.set_time_counter(lv_long);
								
				updater.progress(progress += step);

				
				// Status 2 hands the filled settings to observers before execute returns them.
				sendMessage(Message
						.createMessage(2,
								new IrdaStatusMessage(lv_ss)));
				
                } else {
                	// With an empty device type reply, observers get status 7 and
                	// readSettingsFrom1WireDC returns null without an exception.
                	sendMessage(Message.createMessage(7,
							new IrdaStatusMessage(new Integer(-1))));
                	lv_ss = null;                	
                }
                
			
			} else {
				sendMessage(Message.createMessage(
						7, 
						new IrdaStatusMessage(Integer.valueOf(0))));
			}

		return lv_ss;

	}

	

	
}

/*
 * Writes dive-computer settings over an IrDA link, then reads the device's own settings back into
 * a new object whose class is chosen by the type code the device reports. writeSettingsToDC opens
 * and connects a new connection in the inherited connection field, runs execute, and closes the
 * connection in a finally block. execute relies on that field already being connected. It is a
 * fixed command/response sequence: each step writes a command byte, sometimes followed by a value,
 * and each query reads a fixed number of reply bytes. After most steps it checks
 * connection.isTerminated() and throws UserTerminationException, which writeSettingsToDC answers
 * by terminating the socket before rethrowing.
 */
package de.dalsavik.jtrak.irda;

import de.dalsavik.jtrak.dc.aladin_13.AladinSettings_13;
import de.dalsavik.jtrak.dc.aladin_20.AladinSettings_20;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZSettings;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComSettings;
import de.dalsavik.jtrak.dc.smartpro.SmartProSettings;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecSettings;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.model.SmartSettings;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class IrdaSettingsWriter extends IrdaService {
	
	/**
	 * Shared instance; it stays null until the first getInstance call creates it.
	 */
	private static IrdaSettingsWriter writer = null;
	
	private IrdaSettingsWriter() {		
	}
	
	/**
	 * The first call creates the writer and every later call returns that same object.
	 */
	public static IrdaSettingsWriter getInstance() {
		if (writer == null) {
			writer = new IrdaSettingsWriter();
		}
		return writer;
	}		
	
	/**
	 * Returns the settings read back from the device after writing, or null when execute does not
	 * recognise the device type code. On a user abort the socket is terminated before the
	 * exception is rethrown. Any other exception propagates unchanged, and on every path the
	 * finally block closes the connection.
	 */
	public SmartSettings writeSettingsToDC(SmartSettings settings) throws Exception {
		SmartSettings result = null;
		try {
			// A fresh connection is created on every call and stored in the inherited field,
			// because execute takes its streams from there.
			connection = new IrDAConnection();			
			connection.connect();
			result = execute(settings);
			// On the normal path the socket is terminated here, and the finally block then closes
			// the connection.
			connection.getSocket().terminate();
		} catch (UserTerminationException e) {
			connection.getSocket().terminate();
			throw e;			
		} catch (Exception ex) {
			throw ex;
		} finally {
			connection.close();
		}
		return result;
	}
	
	/**
	 * Returns a new object filled from the device, not the argument; the argument only supplies
	 * the values written. The argument's class decides which extra settings are written, while the
	 * device type code read later decides which extra values are read. The two sets can therefore
	 * differ when the argument's class does not match the device.
	 */
	protected SmartSettings execute(SmartSettings settings) throws Exception {
		SmartSettings deviceSettings = null;
		// Scratch buffer reused for every multi-byte reply.
		byte[] dataArray = new byte[4];
		InputStream is = connection.getIs();
		OutputStream os = connection.getOs();
		//DEVICE ID
		os.write(20);
		// Each is.read() returns one byte as 0 to 255, or -1 at end of stream; the cast stores -1
		// as 0xFF.
		dataArray[0] = (byte)is.read();
		dataArray[1] = (byte)is.read();
		dataArray[2] = (byte)is.read();
		dataArray[3] = (byte)is.read();
		long longValue = ByteUtils.ByteToU32(dataArray); 
		if (connection.isTerminated()) throw new UserTerminationException();
		// From here each setting goes out as a command byte plus its value. 16-bit values are
		// framed by TCUtils.getFullCommandU16, and 8-bit values are sent as the two bytes
		// {command, ByteUtils.U8toByte(value)}.
		if (connection.isTerminated()) throw new UserTerminationException();
			//MAX PPO
			os.write(TCUtils.getFullCommandU16((byte) 80, settings.getMaxPPO()));			
			if (connection.isTerminated()) throw new UserTerminationException();			
			//RESET O2_MIX
			os.write(new byte[] {82, ByteUtils.U8toByte(settings.get_reset_o2_mix())});
			if (connection.isTerminated()) throw new UserTerminationException();
			//MAX DEPTH LIMIT
			os.write(TCUtils.getFullCommandU16((byte) 87, settings.get_max_depth_limit()));
			if (connection.isTerminated()) throw new UserTerminationException();			
			//BACKLIGHT DURATION			
			os.write(new byte[] {88, ByteUtils.U8toByte(settings.get_backlight_duration())});
			if (connection.isTerminated()) throw new UserTerminationException();			
			//ONLY SMARTCOM!!
			if (settings instanceof SmartComSettings) {
				//WORK SENSITIVITY				
				os.write(TCUtils.getFullCommandU16((byte) 92, ((SmartComSettings)settings).get_work_sensitivity()));
				if (connection.isTerminated()) throw new UserTerminationException();			
				//Tank warning pressure
				os.write(TCUtils.getFullCommandU16((byte) 94, ((SmartComSettings)settings).get_tank_warning_pressure()));
				if (connection.isTerminated()) throw new UserTerminationException();				
				//TANK RESERVE PRESSURE
				os.write(TCUtils.getFullCommandU16((byte) 95, ((SmartComSettings)settings).get_tank_reserve_pressure()));
				if (connection.isTerminated()) throw new UserTerminationException();													
			}
			// These type blocks are separate ifs, not else-if, so every block whose type the
			// argument matches is run.
			if (settings instanceof AladinSettings_13) {
				//GLOBAL MIX				
				os.write(new byte[] {102, ByteUtils.U8toByte(((AladinSettings_13)settings).getO2_mixture_1())});				
				if (connection.isTerminated()) throw new UserTerminationException();													
				//SAVING DATE
				dataArray = ByteUtils.U32toByte(new long[] {TCUtils.getDate()});				
				os.write(new byte[] {42, dataArray[0], dataArray[1], dataArray[2], dataArray[3]});								
			}
			if (settings instanceof AladinSettings_20) {
				//MAX PPO at Device
				os.write(TCUtils.getFullCommandU16((byte) 100, ((AladinSettings_20)settings).getMax_ppo_d()));
				if (connection.isTerminated()) throw new UserTerminationException();
				//O2 MIX AT DEVICE				
				os.write(new byte[] {104, ByteUtils.U8toByte(((AladinSettings_20)settings).getO2_mixture_d())});
				if (connection.isTerminated()) throw new UserTerminationException();
				//O2_MIX_1 (Global MIx)				
				os.write(new byte[] {102, ByteUtils.U8toByte(((AladinSettings_20)settings).getO2_mixture_1())});
				if (connection.isTerminated()) throw new UserTerminationException();
			}
			if (settings instanceof SmartTecSettings) {
				//MAX PPO 2
				os.write(TCUtils.getFullCommandU16((byte) 99,  ((SmartTecSettings)settings).getMax_ppo_2()));
				if (connection.isTerminated()) throw new UserTerminationException();			
				//MAX PPO AT DEVICE
				os.write(TCUtils.getFullCommandU16((byte) 100, ((SmartTecSettings)settings).getMax_ppo_d()));
				if (connection.isTerminated()) throw new UserTerminationException();				
				//O2_MIX_1 (Global Mix)				
				os.write(new byte[] {102, ByteUtils.U8toByte(((SmartTecSettings)settings).getO2_mixture_1())});
				if (connection.isTerminated()) throw new UserTerminationException();
				//O2_MIX_2				
				os.write(new byte[] {103, ByteUtils.U8toByte(((SmartTecSettings)settings).getO2_mixture_2())});
				if (connection.isTerminated()) throw new UserTerminationException();
				//O2 MIX AT DEVICE				
				os.write(new byte[] {104, ByteUtils.U8toByte(((SmartTecSettings)settings).getO2_mixture_d())});
				if (connection.isTerminated()) throw new UserTerminationException();
				//PAARING1 - Tank1
				if (!((SmartTecSettings)settings).isTank1paaring()) {
					// A pairing is only ever cleared here: when the flag is false, command 105 is
					// sent with 0, and when it is true nothing is sent. Tanks 2 and D below follow
					// the same rule with commands 106 and 107.
					os.write(TCUtils.getFullCommandU16((byte) 105, 0));
					if (connection.isTerminated()) throw new UserTerminationException();		
				}				
				//PAARING2 - Tank2
				if (!((SmartTecSettings)settings).isTank2paaring()){
					os.write(TCUtils.getFullCommandU16((byte) 106, 0));			
					if (connection.isTerminated()) throw new UserTerminationException();			
				}
				//PAARING3 - Tank D
				if (!((SmartTecSettings)settings).isTankDpaaring()) {
					os.write(TCUtils.getFullCommandU16((byte) 107, 0));
					if (connection.isTerminated()) throw new UserTerminationException();			
				}				
			}
			//DEVICE TYPE CODE
			os.write(16);			
			// The single reply byte is the device type code that selects the settings class below;
			// for example 24 gives SmartTecSettings and 19 gives AladinSettings_20.
			byte deviceCode = (byte)is.read();
			if (connection.isTerminated()) throw new UserTerminationException();
			// A code not listed here leaves deviceSettings null, so no further queries are sent
			// and execute returns null.
			if (deviceCode == 24) {
				deviceSettings = new SmartTecSettings();
			} else if (deviceCode == 28) {
				deviceSettings = new SmartZSettings();
			} else if (deviceCode == 20) {
				deviceSettings = new SmartComSettings();
			} else if (deviceCode == 16) {
				deviceSettings = new SmartProSettings();
			} else if (deviceCode == 18) {
				deviceSettings = new AladinSettings_13();
			} else if (deviceCode == 19) {
				deviceSettings = new AladinSettings_20();
			}
			// Each query from here writes one command byte and then reads exactly as many reply
			// bytes as that command returns. Adding or reordering queries must keep each command
			// paired with its reply length, or every later value is read from the wrong bytes.
			if (deviceSettings != null) {				
				//LESEN DER ALLGEMEINEN PROTOKOLL DATEN
				//DEVICE ID
				os.write(20);
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();
				dataArray[2] = (byte)is.read();
				dataArray[3] = (byte)is.read();
				longValue = ByteUtils.ByteToU32(dataArray);
				deviceSettings.setDeviceID(longValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//SOFTWARE VERSION
				os.write(19);			
				// deviceCode is reused to hold the version byte; the settings class has already
				// been chosen by this point.
				deviceCode = (byte)is.read();
				// The version bytes go through BCDByteToU8, while the later one-byte settings use
				// ByteToU8.
				short shortValue = ByteUtils.BCDByteToU8(deviceCode);
				deviceSettings.set_software_version(shortValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//HARDWARE VERSION
				os.write(17);				
				shortValue = ByteUtils.BCDByteToU8((byte)is.read());
				deviceSettings.set_hardware_version(shortValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//TOTAL DIVES
				os.write(25);				
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();
				// Two-byte replies fill only dataArray[0] and [1]; entries 2 and 3 still hold
				// bytes from the earlier four-byte reply.
				int intValue = ByteUtils.ByteToU16(dataArray);				
				deviceSettings.set_total_number_dives(intValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//TIME COUNTER
				os.write(24);
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();
				dataArray[2] = (byte)is.read();
				dataArray[3] = (byte)is.read();
				longValue = ByteUtils.ByteToU32(dataArray); 
				deviceSettings.set_time_counter(longValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//AMBIENT PRESSURE
				os.write(-15);			
				// OutputStream.write(int) sends only the low eight bits, so the command -15 goes
				// out as the byte 0xF1 (241).
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();
				intValue = ByteUtils.ByteToU16(dataArray);
				deviceSettings.set_ambient_pressure(intValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//BATTERY
				os.write(52);			
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();			
				intValue = ByteUtils.ByteToU16(dataArray);
				deviceSettings.set_battery(intValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//DIVE SETTINGS
				os.write(49);				
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();			
				// Dive settings are decoded as a signed 16-bit value, unlike the unsigned two-byte
				// reads around them.
				shortValue = ByteUtils.ByteToS16(dataArray);
				deviceSettings.set_dive_settings(shortValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//MAX DEPTH LIMIT
				os.write(55);								
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();			
				intValue = ByteUtils.ByteToU16(dataArray);
				deviceSettings.set_max_depth_limit(intValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//MAX PPO
				os.write(48);
				dataArray[0] = (byte)is.read();
				dataArray[1] = (byte)is.read();			
				intValue = ByteUtils.ByteToU16(dataArray);
				deviceSettings.setMaxPPO(intValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//BACKLIGHT DURATION
				os.write(56);				
				shortValue = ByteUtils.ByteToU8((byte)is.read());
				deviceSettings.set_backlight_duration(shortValue);
				if (connection.isTerminated()) throw new UserTerminationException();
				//RESET O2_MIX
				os.write(50);				
				shortValue = ByteUtils.ByteToU8((byte)is.read());
				deviceSettings.set_reset_o2_mix(shortValue);
				if (connection.isTerminated()) throw new UserTerminationException();				
				//Get more settings for SmartCom
				if (deviceSettings instanceof SmartComSettings) {					
					//BUZZER OFF
					os.write(61);
					// SmartCom adds four two-byte values, queried in the order 61, 63, 62, 60.
					// Each reply is passed to the setter for the command just sent.
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartComSettings)deviceSettings).set_buzzer_off(intValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//TANK RESERVE PRESSURE
					os.write(63);
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartComSettings)deviceSettings).set_tank_reserve_pressure(intValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//TANK WARNING PRESSURE
					os.write(62);
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartComSettings)deviceSettings).set_tank_warning_pressure(intValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//WORK SENSITIVITY
					os.write(60);				
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartComSettings)deviceSettings).set_work_sensitivity(intValue);
					if (connection.isTerminated()) throw new UserTerminationException();				
				}
				//Get more settings for Aladin 13
				if (deviceSettings instanceof AladinSettings_13) {					
					//GLOBAL MIX					
					os.write(70);
					shortValue = ByteUtils.ByteToU8((byte)is.read());
					((AladinSettings_13)deviceSettings).setO2_mixture_1(shortValue);
					if (connection.isTerminated()) throw new UserTerminationException();
				}
				//Get more settings for Aladin 20
				if (deviceSettings instanceof AladinSettings_20) {					
					//O2_MIX_2
					os.write(71);
					shortValue = ByteUtils.ByteToU8((byte)is.read());
					((AladinSettings_20)deviceSettings).setO2_mixture_2(shortValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//O2 MIX AT DEVICE					
					os.write(72);
					shortValue = ByteUtils.ByteToU8((byte)is.read());
					((AladinSettings_20)deviceSettings).setO2_mixture_d(shortValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//MAX PPO AT DEVICE					
					os.write(68);
					// Command 68 is read as two bytes here, as in the SmartTec branch below.
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();
					// Narrowing the unsigned 16-bit value to short makes replies above 32767
					// negative; for example, 40000 is stored as -25536.
					shortValue = (short)ByteUtils.ByteToU16(dataArray);
					((AladinSettings_20)deviceSettings).setMax_ppo_d(shortValue);
					if (connection.isTerminated()) throw new UserTerminationException();
				}
				//Get more settings for SmartTEC
				if (deviceSettings instanceof SmartTecSettings) {					
					//PPO2					
					os.write(67);
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartTecSettings)deviceSettings).setMax_ppo_2(intValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//DEVICE					
					os.write(68);
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartTecSettings)deviceSettings).setMax_ppo_d(intValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//GLOBAL MIX					
					os.write(70);
					shortValue = ByteUtils.ByteToU8((byte)is.read());
					((SmartTecSettings)deviceSettings).setO2_mixture_1(shortValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//OXYGEN AT 2
					os.write(71);
					shortValue = ByteUtils.ByteToU8((byte)is.read());
					((SmartTecSettings)deviceSettings).setO2_mixture_2(shortValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					//OXYGEN at Device					
					os.write(72);
					shortValue = ByteUtils.ByteToU8((byte)is.read());
					((SmartTecSettings)deviceSettings).setO2_mixture_d(shortValue);
					if (connection.isTerminated()) throw new UserTerminationException();
					
					//PAARING1					
					os.write(73);
					// Each pairing reply becomes a flag: 0 means unpaired, and any other value,
					// such as 1 or 256, means paired.
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartTecSettings)deviceSettings).setTank1paaring(intValue != 0);
					if (connection.isTerminated()) throw new UserTerminationException();
					//PAARING2					
					os.write(74);
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartTecSettings)deviceSettings).setTank2paaring(intValue != 0);
					if (connection.isTerminated()) throw new UserTerminationException();
					//PAARING3					
					os.write(75);
					dataArray[0] = (byte)is.read();
					dataArray[1] = (byte)is.read();			
					intValue = ByteUtils.ByteToU16(dataArray);
					((SmartTecSettings)deviceSettings).setTankDpaaring(intValue != 0);
					if (connection.isTerminated()) throw new UserTerminationException();
				}
			}			
		// Null when the type code was not recognised; otherwise the object holds the common values
		// plus those of its type.
		return deviceSettings;
	}
}

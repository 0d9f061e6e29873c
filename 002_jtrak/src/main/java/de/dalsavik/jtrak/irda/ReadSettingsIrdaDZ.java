/*
 * Reads the configuration of an infrared-connected dive computer into a SmartSettings object. The
 * constructor shows the progress dialog in indeterminate mode and connects. execute first sends
 * command 16 for the device type, and the reply picks both the settings class and the progress
 * maximum. For a known type it sends one command byte per value, reads a fixed number of reply
 * bytes, decodes them with ByteUtils and stores them in the settings object. Between queries it
 * checks the terminated flag and advances the bar; four settings classes get extra queries.
 * executeReadSettings wraps execute, ends the socket on success or cancel, and closes the
 * connection on every path.
 */
package de.dalsavik.jtrak.irda;

import de.dalsavik.jtrak.dc.aladin_13.AladinSettings_13;
import de.dalsavik.jtrak.dc.aladin_20.AladinSettings_20;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZSettings;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComSettings;
import de.dalsavik.jtrak.dc.smartpro.SmartProSettings;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecSettings;
import de.dalsavik.jtrak.gui2.IrDAProgressListener;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.SmartSettings;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import javax.swing.BoundedRangeModel;

import org.apache.log4j.Logger;

	public class ReadSettingsIrdaDZ extends IrDAConnection
		{
		/**
		 * Progress model of the listener's dialog. execute sets its maximum per device type, and
		 * progress() adds one per completed query.
		 */
		private BoundedRangeModel						iv_rangeModel;
		/**
		 * Used for the status label (device name) and for switching the bar between indeterminate
		 * and determinate mode.
		 */
		private IrDAProgressListener			ivProgressListener;

		private static Logger logger = Logger.getLogger(ReadSettingsIrdaDZ.class);

		/**
		 * Unlike the dive reader, the constructor leaves the model's minimum and value alone;
		 * execute resets them after connecting. If connect throws, construction fails.
		 */
		public ReadSettingsIrdaDZ(IrDAProgressListener pv_model) throws Exception
			{
			super();

			this.ivProgressListener = pv_model;
			this.iv_rangeModel = pv_model.getModel();
			pv_model.setIndeterminate(true);

			pv_model.setStatusLabel(Resources.getString("id.status.search"));
			pv_model.setValueLabel("");
			pv_model.showDialog();

			this.connect();
			}

		@Override
		protected Object execute() throws Exception
			{
			// Every command below is answered immediately, so the write and read pairs must stay
			// in this order. A skipped read would shift every later reply by its length.
			logger.debug("started");

			SmartSettings lv_ss = null;
			byte[] lv_data_array = new byte[4];

			this.ivProgressListener.setStatusLabel(Resources.getString("id.status.connect"));
			// Reset at the start of each execute so the bar begins at zero.
			this.iv_rangeModel.setMinimum(0);
			this.iv_rangeModel.setValue(0);

			///////////////////////////////////////////// DEVICE TYPE /////////////////////////////////////////////
			this.os.write(16);
			// is.read returns an int from -1 to 255, and the cast keeps only the low 8 bits. A
			// reply of 255 and end of stream therefore both become -1, which matches none of the
			// type codes below.
			byte lv_byte = (byte) this.is.read();
			if (this.terminated)
				throw new UserTerminationException();

			// Type codes: 24 is SmartTec, 28 SmartZ, 20 SmartCom, 16 SmartPro, 18
			// AladinSettings_13 and 19 AladinSettings_20. Any other byte leaves lv_ss null, so no
			// further command is sent and execute returns null.
			if (lv_byte == 24)
				{
				this.ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartTEC");
				lv_ss = new SmartTecSettings();
				// The shared queries below call progress() 13 times, once per query including the
				// type query; the SmartTec branch calls it 8 more times.
				this.iv_rangeModel.setMaximum(25);
				}
			else if (lv_byte == 28)
				{
				this.ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartZ");
				lv_ss = new SmartZSettings();
				// No type-specific branch below names SmartZSettings.
				this.iv_rangeModel.setMaximum(17);
				}
			else if (lv_byte == 20)
				{
				this.ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartCom");
				lv_ss = new SmartComSettings();
				// The SmartCom branch adds 4 progress steps to the 13 shared ones, which makes 17.
				this.iv_rangeModel.setMaximum(17);
				}
			else if (lv_byte == 16)
				{
				this.ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartPro");
				lv_ss = new SmartProSettings();
				// No type-specific branch below names SmartProSettings, so it gets the 13 shared
				// steps.
				this.iv_rangeModel.setMaximum(13);
				}
			else if (lv_byte == 18)
				{
				this.ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": Aladin Prime/Tec/One");
				lv_ss = new AladinSettings_13();
				// The AladinSettings_13 branch adds 2 progress steps to the 13 shared ones.
				this.iv_rangeModel.setMaximum(14);
				}
			else if (lv_byte == 19)
				{
				this.ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": Aladin Prime/Tec/One/Tec2G");
				lv_ss = new AladinSettings_20();
				// The AladinSettings_20 branch adds 2 progress steps to the 13 shared ones.
				this.iv_rangeModel.setMaximum(16);
				}
			//************************************************************************
			
			if (lv_ss != null)
				{
				// The bar becomes determinate only for known types, once a maximum has been set.
				this.ivProgressListener.setIndeterminate(false);

				///////////////////////////////////////////// DEVICE ID /////////////////////////////////////////////
				this.progress();
				// Same device ID command as in the dive download: four reply bytes decoded as an
				// unsigned 32-bit value.
				this.os.write(20);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				lv_data_array[2] = (byte) this.is.read();
				lv_data_array[3] = (byte) this.is.read();
				long lv_long = ByteUtils.ByteToU32(lv_data_array);
				lv_ss.setDeviceID(lv_long);
				//************************************************************************

				///////////////////////////////////////////// SOFTWARE VERSION /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(19);
				lv_byte = (byte) this.is.read();
				// The version byte goes through BCDByteToU8, while the later one-byte values use
				// ByteToU8.
				short lv_short = ByteUtils.BCDByteToU8(lv_byte);
				lv_ss.set_software_version(lv_short);
				//************************************************************************

				///////////////////////////////////////////// HARDWARE VERSION /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(17);
				lv_short = ByteUtils.BCDByteToU8((byte) this.is.read());
				lv_ss.set_hardware_version(lv_short);
				//************************************************************************

				///////////////////////////////////////////// TOTAL DIVES /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(25);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				// Only slots 0 and 1 are refilled; slots 2 and 3 still hold bytes from the device
				// ID reply when the whole array is handed to ByteToU16.
				int lv_int = ByteUtils.ByteToU16(lv_data_array);
				lv_ss.set_total_number_dives(lv_int);
				//************************************************************************

				///////////////////////////////////////////// TIME COUNTER /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(24);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				lv_data_array[2] = (byte) this.is.read();
				lv_data_array[3] = (byte) this.is.read();
				// Four-byte counter, decoded as unsigned 32-bit like the device ID.
				lv_long = ByteUtils.ByteToU32(lv_data_array);
				lv_ss.set_time_counter(lv_long);
				//************************************************************************

				///////////////////////////////////////////// AMBIENT SURFACE PRESSURE /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				// OutputStream.write(int) sends only the low 8 bits, so -15 goes out as 0xF1.
				this.os.write(-15);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				lv_ss.set_ambient_pressure(lv_int);				

				///////////////////////////////////////////// BATTERY STATE /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(52);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				lv_ss.set_battery(lv_int);	
				//************************************************************************

				///////////////////////////////////////////// DIVE SETTINGS /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(49);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				// This is the only value decoded as signed 16-bit, and it is stored through a
				// short.
				lv_short = ByteUtils.ByteToS16(lv_data_array);
				lv_ss.set_dive_settings(lv_short);	
					
				//************************************************************************

				///////////////////////////////////////////// MAX DEPTH /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(55);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				lv_ss.set_max_depth_limit(lv_int);	
				//************************************************************************
				
				
				///////////////////////////////////////////// MAX PPO2 /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				// Logs the limit stored by the previous query, before the next command is sent.
				logger.debug("max depth limit: " + lv_ss.get_max_depth_limit());
				this.os.write(48);
				lv_data_array[0] = (byte) this.is.read();
				lv_data_array[1] = (byte) this.is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				lv_ss.setMaxPPO(lv_int);	
				//************************************************************************

				///////////////////////////////////////////// BACKLIGHT /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(56);
				// Single-byte reply, decoded as unsigned 8-bit.
				lv_short = ByteUtils.ByteToU8((byte) this.is.read());
				lv_ss.set_backlight_duration(lv_short);	
				//************************************************************************

				///////////////////////////////////////////// RESET O2 MIX /////////////////////////////////////////////
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				this.os.write(50);
				lv_short = ByteUtils.ByteToU8((byte) this.is.read());
				lv_ss.set_reset_o2_mix(lv_short);
				// Last shared query: one more cancel check and step before any type-specific
				// queries.
				if (this.terminated)
					throw new UserTerminationException();

				this.progress();
				//***********************************************************************
	
				if (lv_ss instanceof AladinSettings_13)
					{
					///////////////////////////////////////////// O2 MIXTURE /////////////////////////////////////////////
					this.os.write(70);
					lv_short = ByteUtils.ByteToU8((byte) this.is.read());
					((AladinSettings_13) lv_ss).setO2_mixture_1(lv_short);	
					//************************************************************************
					
					///////////////////////////////////////////// FEATURE SET ID /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					// Command byte taken from TCUtils; the four-byte reply is stored as an
					// unsigned 32-bit value.
					this.os.write(TCUtils.GET_FEATURE_SET);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_data_array[2] = (byte) this.is.read();
					lv_data_array[3] = (byte) this.is.read();
					((AladinSettings_13) lv_ss).setFeatureSet(ByteUtils.ByteToU32(lv_data_array));	
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					//************************************************************************
					}

				if (lv_ss instanceof AladinSettings_20)
					{
					///////////////////////////////////////////// O2 MIXTURE /////////////////////////////////////////////
					this.os.write(72);
					lv_short = ByteUtils.ByteToU8((byte) this.is.read());
					((AladinSettings_20) lv_ss).setO2_mixture_d(lv_short);	
					//************************************************************************
					
					///////////////////////////////////////////// MAX PPO2_DEC /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					// Command 68 is sent in the SmartTec branch as well; both store the reply as
					// unsigned 16-bit.
					this.os.write(68);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((AladinSettings_20) lv_ss).setMax_ppo_d(lv_int);	
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					//************************************************************************
					}
				
				if (lv_ss instanceof SmartComSettings)
					{
					///////////////////////////////////////////// BUZZER OFF /////////////////////////////////////////////
					this.os.write(61);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartComSettings) lv_ss).set_buzzer_off(lv_int);
					//************************************************************************

					///////////////////////////////////////////// TANK RESERVE PRESSURE /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(63);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartComSettings) lv_ss).set_tank_reserve_pressure(lv_int);
					//************************************************************************

					///////////////////////////////////////////// TANK WARNING PRESSURE /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(62);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartComSettings) lv_ss).set_tank_warning_pressure(lv_int);
					//************************************************************************

					///////////////////////////////////////////// WORK SENSITIVITY /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(60);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartComSettings) lv_ss).set_work_sensitivity(lv_int);
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					//************************************************************************
					}
				
				if (lv_ss instanceof SmartTecSettings)
					{
					///////////////////////////////////////////// MAX PPO2_2 /////////////////////////////////////////////
					this.os.write(67);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartTecSettings) lv_ss).setMax_ppo_2(lv_int);	
					//************************************************************************
					
					///////////////////////////////////////////// MAX PPO2_DEC /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(68);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartTecSettings) lv_ss).setMax_ppo_d(lv_int);	
					//************************************************************************

					///////////////////////////////////////////// O2 MIXTURE_1 /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(70);
					lv_short = ByteUtils.ByteToU8((byte) this.is.read());
					((SmartTecSettings) lv_ss).setO2_mixture_1(lv_short);	
					//************************************************************************

					///////////////////////////////////////////// O2 MIXTURE_2 /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(71);
					lv_short = ByteUtils.ByteToU8((byte) this.is.read());
					((SmartTecSettings) lv_ss).setO2_mixture_2(lv_short);	
					//************************************************************************

					///////////////////////////////////////////// O2 MIXTURE_DEC /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(72);
					lv_short = ByteUtils.ByteToU8((byte) this.is.read());
					((SmartTecSettings) lv_ss).setO2_mixture_d(lv_short);	
					//************************************************************************					
					
					///////////////////////////////////////////// PAARING_1 /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(73);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					// Any nonzero 16-bit reply counts as paired; only 0 means unpaired.
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartTecSettings) lv_ss).setTank1paaring(lv_int != 0);
					//************************************************************************

					///////////////////////////////////////////// PAARING_2 /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(74);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartTecSettings) lv_ss).setTank2paaring(lv_int != 0);
					//************************************************************************

					///////////////////////////////////////////// PAARING_D /////////////////////////////////////////////
					if (this.terminated)
						throw new UserTerminationException();

					this.progress();
					this.os.write(75);
					lv_data_array[0] = (byte) this.is.read();
					lv_data_array[1] = (byte) this.is.read();
					lv_int = ByteUtils.ByteToU16(lv_data_array);
					((SmartTecSettings) lv_ss).setTankDpaaring(lv_int != 0);
					if (this.terminated)
						throw new UserTerminationException();

					// Final SmartTec step after the last pairing query.
					this.progress();
					//************************************************************************
					}
				}

			logger.debug("leaved");
			// Null for an unknown device type; otherwise the settings object filled above.
			return lv_ss;
			} 
		
		/**
		 * Adds one to the current value of the shared progress model.
		 */
		private void progress()
			{
			this.iv_rangeModel.setValue(this.iv_rangeModel.getValue() + 1);
			}

		/**
		 * Returns execute's result cast to SmartSettings, so it is null when the device type was
		 * not recognised. The socket is terminated after success or a user cancel, and close runs
		 * on every path.
		 */
		public SmartSettings executeReadSettings() throws Exception
			{
			Object lv_res = null;
			try
				{
				lv_res = this.execute();
				this.socket.terminate();
				}
			catch (UserTerminationException e)
				{
				logger.debug(e);
				this.socket.terminate();
				throw e;
				} 
			catch (Exception ex)
				{
				logger.error(ex);
				// Other failures are logged and rethrown; only close in the finally block runs,
				// not socket.terminate.
				throw ex;
				}
			finally
				{
				this.close();
				}
			return (SmartSettings) lv_res;
			}
	}

/*
 * Writes a dive computer's editable settings over an IrDA link, then reads the device's current
 * settings back into a new settings object. The constructor puts the progress dialog into a
 * searching state and connects. execute first checks the device ID against the stored settings,
 * then sends write commands chosen by the settings' runtime type. It then identifies the model
 * from a one-byte reply and issues read commands one by one, advancing the progress model after
 * each. executeSaveSettings wraps execute, terminating the socket on success or user abort, and
 * closing the connection in every case.
 */
package de.dalsavik.jtrak.com.irda;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinSettings_13;
import de.dalsavik.jtrak.dc.divereaders.aladin20.AladinSettings_20;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComSettings;
import de.dalsavik.jtrak.dc.divereaders.smartpro.SmartProSettings;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecSettings;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZSettings;
import de.dalsavik.jtrak.gui2.IrDAProgressListener;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.SmartSettings;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import javax.swing.BoundedRangeModel;

import org.apache.log4j.Logger;

public class SaveSettingsIrdaDZ extends IrDAConnection {

	/**
	 * Taken from the progress listener; execute sets its minimum and per-model maximum, and
	 * progress() advances it by one per completed read step.
	 */
	private BoundedRangeModel iv_rangeModel;

	private static Logger logger = Logger.getLogger(SaveSettingsIrdaDZ.class);

	/**
	 * Message of the exception thrown when the connected device reports a different ID than the
	 * stored settings, so callers can recognise this case by the exception text.
	 */
	public static final String DEVICE_NOT_SAME = "DEVICE_NOT_SAME";

	private IrDAProgressListener ivProgressListener;

	/**
	 * Settings to be written. Its device ID must match the connected unit, and its runtime
	 * subclass decides which model-specific write commands are sent.
	 */
	private SmartSettings ivSettings;

	/**
	 * Sets the dialog to indeterminate before connecting, because the number of read steps is only
	 * known once execute has read the model byte. The dialog is shown and connect() runs here, so
	 * the instance is connected before execute can be called.
	 */
	public SaveSettingsIrdaDZ(IrDAProgressListener pv_model, SmartSettings pv_settings) throws Exception {
		ivSettings = pv_settings;

		iv_rangeModel = pv_model.getModel();
		ivProgressListener = pv_model;

		pv_model.setIndeterminate(true);
		pv_model.setStatusLabel(Resources.getString("id.status.search"));
		pv_model.setValueLabel("");
		pv_model.showDialog();
		connect();
	}

	/**
	 * Returns a freshly filled settings object of the detected model, or null when the model byte
	 * is not one of the six recognised values. The stored settings object is only read, never
	 * updated.
	 */
	@Override
	protected Object execute() throws Exception {
		SmartSettings lv_ss = null;
		// Reused for 4-byte and 2-byte replies. Two-byte reads fill only slots 0 and 1 and leave
		// stale bytes in slots 2 and 3.
		byte[] lv_data_array = new byte[4];
		int lv_int;
		short lv_short;
		long lv_long;
		byte lv_byte;

		iv_rangeModel.setMinimum(0);
		iv_rangeModel.setValue(0);

		ivProgressListener.setStatusLabel(Resources.getString("id.status.connect"));
		// Command 0x14 requests the 4-byte device ID. The bytes are read one at a time and
		// combined by ByteUtils.ByteToU32, which defines the byte order.
		os.write((byte) 0x14);

		lv_data_array[0] = (byte) is.read();
		lv_data_array[1] = (byte) is.read();
		lv_data_array[2] = (byte) is.read();
		lv_data_array[3] = (byte) is.read();
		lv_long = ByteUtils.ByteToU32(lv_data_array);
		logger.debug("ID: " + lv_long);

		// Checked before any write, so settings bound to one device ID are not sent to a different
		// unit.
		if (lv_long != ivSettings.getDeviceID()) {
			logger.error("ID: " + lv_long);
			throw new Exception(DEVICE_NOT_SAME);
		}

		// The terminated flag is polled between commands, so an abort stops further commands but
		// leaves already sent writes in effect on the device.
		if (this.terminated)
			throw new UserTerminationException();
		// A write opcode is the matching read opcode plus 0x20; for example 0x51 writes and 0x31
		// reads dive settings. getFullCommandS16 and getFullCommandU16 build opcode plus 16-bit
		// value, and one-byte settings are sent as a two-byte array of opcode and U8toByte value.
		os.write(TCUtils.getFullCommandS16((byte) 0x51, ivSettings.get_dive_settings()));

		if (this.terminated)
			throw new UserTerminationException();
		os.write(TCUtils.getFullCommandU16((byte) 0x50, ivSettings.getMaxPPO()));

		if (this.terminated)
			throw new UserTerminationException();
		os.write(new byte[] { 0x52, ByteUtils.U8toByte(ivSettings.get_reset_o2_mix()) });

		if (this.terminated)
			throw new UserTerminationException();
		os.write(TCUtils.getFullCommandU16((byte) 0x57, ivSettings.get_max_depth_limit()));

		if (this.terminated)
			throw new UserTerminationException();
		os.write(new byte[] { 0x58, ByteUtils.U8toByte(ivSettings.get_backlight_duration()) });

		if (this.terminated)
			throw new UserTerminationException();
		// These type checks are separate ifs, not else-ifs, so a settings object matching several
		// of the types receives the commands of every matching block, in this order.
		if (ivSettings instanceof SmartComSettings) {
			os.write(TCUtils.getFullCommandU16((byte) 0x5c, ((SmartComSettings) ivSettings).get_work_sensitivity()));

			if (this.terminated)
				throw new UserTerminationException();
			os.write(TCUtils.getFullCommandU16((byte) 0x5e, ((SmartComSettings) ivSettings).get_tank_warning_pressure()));

			if (this.terminated)
				throw new UserTerminationException();
			os.write(TCUtils.getFullCommandU16((byte) 0x5f, ((SmartComSettings) ivSettings).get_tank_reserve_pressure()));

			if (this.terminated)
				throw new UserTerminationException();
		}

		// Besides O2 mixture 1, this model is sent command 0x2a followed by the 4 bytes of
		// TCUtils.getDate() as converted by U32toByte.
		if (ivSettings instanceof AladinSettings_13) {
			os.write(new byte[] { 0x66, ByteUtils.U8toByte(((AladinSettings_13) ivSettings).getO2_mixture_1()) });

			if (this.terminated)
				throw new UserTerminationException();

			lv_data_array = ByteUtils.U32toByte(new long[] { TCUtils.getDate() });
			os.write(new byte[] { (byte) 0x2a, lv_data_array[0], lv_data_array[1], lv_data_array[2], lv_data_array[3] });
		}

		if (ivSettings instanceof AladinSettings_20) {
			os.write(TCUtils.getFullCommandU16((byte) 0x64, ((AladinSettings_20) ivSettings).getMax_ppo_d()));

			if (this.terminated)
				throw new UserTerminationException();
			os.write(new byte[] { 0x68, ByteUtils.U8toByte(((AladinSettings_20) ivSettings).getO2_mixture_d()) });

			if (this.terminated)
				throw new UserTerminationException();
			os.write(new byte[] { 0x66, ByteUtils.U8toByte(((AladinSettings_20) ivSettings).getO2_mixture_1()) });

			if (this.terminated)
				throw new UserTerminationException();
		}

		if (ivSettings instanceof SmartTecSettings) {
			os.write(TCUtils.getFullCommandU16((byte) 0x63, ((SmartTecSettings) ivSettings).getMax_ppo_2()));

			if (this.terminated)
				throw new UserTerminationException();
			os.write(TCUtils.getFullCommandU16((byte) 0x64, ((SmartTecSettings) ivSettings).getMax_ppo_d()));

			if (this.terminated)
				throw new UserTerminationException();
			os.write(new byte[] { 0x66, ByteUtils.U8toByte(((SmartTecSettings) ivSettings).getO2_mixture_1()) });

			if (this.terminated)
				throw new UserTerminationException();
			os.write(new byte[] { 0x67, ByteUtils.U8toByte(((SmartTecSettings) ivSettings).getO2_mixture_2()) });

			if (this.terminated)
				throw new UserTerminationException();
			os.write(new byte[] { 0x68, ByteUtils.U8toByte(((SmartTecSettings) ivSettings).getO2_mixture_d()) });

			if (this.terminated)
				throw new UserTerminationException();
			// Only a cleared pairing flag sends a zero to the tank's register. A set flag sends
			// nothing, so an existing pairing on the device is left as it is.
			if (!((SmartTecSettings) ivSettings).isTank1paaring()) {
				os.write(TCUtils.getFullCommandU16((byte) 0x69, 0));

				if (this.terminated)
					throw new UserTerminationException();
			}

			if (!((SmartTecSettings) ivSettings).isTank2paaring()) {
				os.write(TCUtils.getFullCommandU16((byte) 0x6a, 0));

				if (this.terminated)
					throw new UserTerminationException();
			}

			if (!((SmartTecSettings) ivSettings).isTankDpaaring()) {
				os.write(TCUtils.getFullCommandU16((byte) 0x6b, 0));

				if (this.terminated)
					throw new UserTerminationException();
			}
		}

		// Command 0x10 returns a model byte. The reply selects the settings class to fill and the
		// progress maximum.
		os.write((byte) 0x10);
		lv_byte = (byte) is.read();
		if (this.terminated)
			throw new UserTerminationException();

		// Each maximum equals the progress() calls made for that model. There are 13 common steps,
		// plus 4 when the object is a SmartComSettings, 1 for AladinSettings_13, 3 for
		// AladinSettings_20 and 8 for SmartTecSettings; SmartPro's 13 and AladinSettings_13's 13 +
		// 1 = 14 follow directly.
		if (lv_byte == 0x18) {
			ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartTEC");
			lv_ss = new SmartTecSettings();

			iv_rangeModel.setMaximum(25);
		} else if (lv_byte == 0x1c) {
			ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartZ");
			lv_ss = new SmartZSettings();

			iv_rangeModel.setMaximum(17);
		} else if (lv_byte == 0x14) {
			lv_ss = new SmartComSettings();

			iv_rangeModel.setMaximum(17);
			ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartCom");
		} else if (lv_byte == 0x10) {
			lv_ss = new SmartProSettings();

			iv_rangeModel.setMaximum(13);
			ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": SmartPro");
		} else if (lv_byte == 0x12) {
			lv_ss = new AladinSettings_13();

			iv_rangeModel.setMaximum(14);
			ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": Aladin Prime/Tec/One");
		} else if (lv_byte == 0x13) {
			lv_ss = new AladinSettings_20();

			iv_rangeModel.setMaximum(16);
			ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": Aladin Prime/Tec/One/Tec2g");
		}

		// For an unknown model byte the read-back is skipped entirely, the dialog stays
		// indeterminate and null is returned.
		if (lv_ss != null) {
			// Counts the model detection as the first step; the bar becomes determinate only after
			// the maximum is known.
			progress();
			ivProgressListener.setIndeterminate(false);

			// The ID is read again, this time into the new object, because nothing is copied from
			// the stored settings.
			os.write((byte) 0x14);

			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			lv_data_array[2] = (byte) is.read();
			lv_data_array[3] = (byte) is.read();
			lv_long = ByteUtils.ByteToU32(lv_data_array);
			lv_ss.setDeviceID(lv_long);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x13);
			lv_byte = (byte) is.read();
			// Version bytes are BCD-coded. Under BCD, a reply of 0x21 decodes to 21 rather than
			// 33.
			lv_short = ByteUtils.BCDByteToU8(lv_byte);
			lv_ss.set_software_version(lv_short);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x11);
			lv_short = ByteUtils.BCDByteToU8((byte) is.read());
			lv_ss.set_hardware_version(lv_short);
			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x19);
			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			// Two-byte replies are decoded by ByteUtils.ByteToU16 from slots 0 and 1, in the order
			// that method defines.
			lv_int = ByteUtils.ByteToU16(lv_data_array);

			lv_ss.set_total_number_dives(lv_int);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x18);
			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			lv_data_array[2] = (byte) is.read();
			lv_data_array[3] = (byte) is.read();
			lv_long = ByteUtils.ByteToU32(lv_data_array);
			lv_ss.set_dive_time(lv_long);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0xf1);
			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			lv_int = ByteUtils.ByteToU16(lv_data_array);
			lv_ss.set_ambient_pressure(lv_int);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x34);
			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			lv_int = ByteUtils.ByteToU16(lv_data_array);
			lv_ss.set_battery(lv_int);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x31);
			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			// Read as signed 16-bit, matching the signed 16-bit form used to write this value with
			// 0x51.
			lv_short = ByteUtils.ByteToS16(lv_data_array);
			lv_ss.set_dive_settings(lv_short);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x37);
			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			lv_int = ByteUtils.ByteToU16(lv_data_array);
			lv_ss.set_max_depth_limit(lv_int);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			// Logged after the read so the decoded depth limit can be compared with the value
			// written earlier via 0x57.
			logger.debug("max depth limit: " + lv_ss.get_max_depth_limit());

			os.write((byte) 0x30);
			lv_data_array[0] = (byte) is.read();
			lv_data_array[1] = (byte) is.read();
			lv_int = ByteUtils.ByteToU16(lv_data_array);
			lv_ss.setMaxPPO(lv_int);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x38);
			// One-byte replies are decoded as unsigned 8-bit into a short. A reply of 0xFF gives
			// 255, not -1.
			lv_short = ByteUtils.ByteToU8((byte) is.read());
			lv_ss.set_backlight_duration(lv_short);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			os.write((byte) 0x32);
			lv_short = ByteUtils.ByteToU8((byte) is.read());
			lv_ss.set_reset_o2_mix(lv_short);

			progress();
			if (this.terminated)
				throw new UserTerminationException();
			// The read order here (0x3d, 0x3f, 0x3e, 0x3c) differs from the write order. Each
			// reply is read directly after its own command, so only the command-reply pairing
			// matters.
			if (lv_ss instanceof SmartComSettings) {
				os.write((byte) 0x3d);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartComSettings) lv_ss).set_buzzer_off(lv_int);

				progress();
				if (this.terminated)
					throw new UserTerminationException();
				os.write((byte) 0x3f);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartComSettings) lv_ss).set_tank_reserve_pressure(lv_int);

				progress();
				if (this.terminated)
					throw new UserTerminationException();
				os.write((byte) 0x3e);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartComSettings) lv_ss).set_tank_warning_pressure(lv_int);

				progress();
				if (this.terminated)
					throw new UserTerminationException();
				os.write((byte) 0x3c);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartComSettings) lv_ss).set_work_sensitivity(lv_int);

				progress();
				if (this.terminated)
					throw new UserTerminationException();
			}

			// The model-specific read blocks are independent ifs like the write blocks, so every
			// matching type adds its reads and its progress steps.
			if (lv_ss instanceof AladinSettings_13) {
				os.write((byte) 0x46);
				lv_short = ByteUtils.ByteToU8((byte) is.read());
				((AladinSettings_13) lv_ss).setO2_mixture_1(lv_short);

				if (this.terminated)
					throw new UserTerminationException();
				progress();
			}

			if (lv_ss instanceof AladinSettings_20) {
				os.write((byte) 0x47);
				lv_short = ByteUtils.ByteToU8((byte) is.read());
				((AladinSettings_20) lv_ss).setO2_mixture_2(lv_short);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x48);
				lv_short = ByteUtils.ByteToU8((byte) is.read());
				((AladinSettings_20) lv_ss).setO2_mixture_d(lv_short);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x44);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				// The unsigned 16-bit value is narrowed to short before storing, so values above
				// 32767 become negative in this field.
				lv_short = (short) ByteUtils.ByteToU16(lv_data_array);
				((AladinSettings_20) lv_ss).setMax_ppo_d(lv_short);

				if (this.terminated)
					throw new UserTerminationException();
				progress();
			}

			if (lv_ss instanceof SmartTecSettings) {
				os.write((byte) 0x43);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartTecSettings) lv_ss).setMax_ppo_2(lv_int);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x44);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartTecSettings) lv_ss).setMax_ppo_d(lv_int);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x46);
				lv_short = ByteUtils.ByteToU8((byte) is.read());
				((SmartTecSettings) lv_ss).setO2_mixture_1(lv_short);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x47);
				lv_short = ByteUtils.ByteToU8((byte) is.read());
				((SmartTecSettings) lv_ss).setO2_mixture_2(lv_short);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x48);
				lv_short = ByteUtils.ByteToU8((byte) is.read());
				((SmartTecSettings) lv_ss).setO2_mixture_d(lv_short);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x49);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartTecSettings) lv_ss).setTank1paaring(lv_int == 0 ? false : true);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x4a);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartTecSettings) lv_ss).setTank2paaring(lv_int == 0 ? false : true);

				if (this.terminated)
					throw new UserTerminationException();
				progress();

				os.write((byte) 0x4b);
				lv_data_array[0] = (byte) is.read();
				lv_data_array[1] = (byte) is.read();
				lv_int = ByteUtils.ByteToU16(lv_data_array);
				((SmartTecSettings) lv_ss).setTankDpaaring(lv_int == 0 ? false : true);

				if (this.terminated)
					throw new UserTerminationException();
				progress();
			}
		}
		logger.debug("end");
		return lv_ss;
	}

	/**
	 * Advances the shared range model by one. The per-model maximums set in execute only fit if
	 * every read step calls this exactly once.
	 */
	private void progress() {
		iv_rangeModel.setValue(iv_rangeModel.getValue() + 1);
	}

	/**
	 * Returns the read-back settings, or null for an unknown model. A user abort terminates the
	 * socket and rethrows. Other exceptions are logged and rethrown without terminating the
	 * socket. close() runs in every case via finally.
	 */
	public SmartSettings executeSaveSettings() throws Exception {
		Object lv_res = null;

		try {
			lv_res = this.execute();
			socket.terminate();
		} catch (UserTerminationException e) {
			logger.debug(e);
			socket.terminate();
			throw e;
		} catch (Exception ex) {
			logger.error(ex);
			throw ex;
		} finally {
			this.close();
		}
		// The cast succeeds for a null result, and execute only ever returns a SmartSettings
		// subclass or null.
		return (SmartSettings) lv_res;
	}

}

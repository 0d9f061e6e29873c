/*
 * Reads a dive computer's current settings over IrDA into a SmartSettings subclass chosen by the
 * device type it reports, while driving a progress dialog. The constructor prepares the dialog
 * through the IrDAProgressListener and connects. executeReadSettings then calls execute and closes
 * the connection on every path. execute sends one command byte at a time on the inherited output
 * stream and reads a fixed number of reply bytes for each, filling common fields first and then
 * fields that only some device types have. The inherited terminated flag is checked after each
 * command, so a cancel ends the read between commands with a UserTerminationException.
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

/**
 * This class handles the communication with the DC
 * 
 */
public class ReadSettingsIrdaDZ extends IrDAConnection
{
    /**
     * The progress bar model taken from the listener. progress() increments it, and execute sets
     * its range once the device type is known.
     */
    private BoundedRangeModel iv_rangeModel;
    /**
     * Sets the status labels and the indeterminate flag; the constructor also shows its dialog.
     */
    private IrDAProgressListener ivProgressListener;
    private static Logger logger = Logger.getLogger(ReadSettingsIrdaDZ.class);

    /**
     * construct the class, shows the progress dialog and connects
     */
    public ReadSettingsIrdaDZ(IrDAProgressListener pv_model) throws Exception
    {
        ivProgressListener = pv_model;
        iv_rangeModel = pv_model.getModel();
        // The bar stays indeterminate while searching, because the number of steps is unknown
        // until the device type has been read.
        pv_model.setIndeterminate(true);
        pv_model.setStatusLabel(Resources.getString("id.status.search"));
        pv_model.setValueLabel("");
        pv_model.showDialog();
        // connect runs last, after the dialog is visible, so the search status shows while the
        // connection is being made.
        connect();
    }

    /**
     * Creation of SmartSettings from read bytes from divecomputer.
     */
    @Override
    protected Object execute() throws Exception
    {
        logger.debug("started");
        SmartSettings lv_ss = null;
        long lv_long = 0;
        int lv_int = 0;
        short lv_short = 0;
        byte lv_byte = 0;

        byte[] lv_data_array = new byte[4];

        // The range starts at 0 here. The maximum is set only in the branch that recognises the
        // device type.
        ivProgressListener.setStatusLabel(Resources.getString("id.status.connect"));
        iv_rangeModel.setMinimum(0);
        iv_rangeModel.setValue(0);

        // ###[get device type]####################################
        os.write(16);
        // If the stream has ended, read returns -1 and the cast turns it into (byte) 0xFF. That
        // matches none of the types below, so lv_ss stays null and execute returns null without
        // sending more commands.
        lv_byte = (byte) is.read();
        // ###[check user termination]########################################
        if (terminated)
            throw new UserTerminationException();
        // Each recognised type byte selects a settings class, a label and a bar maximum; any other
        // value leaves lv_ss null. Every compared value is below 0x80, so comparing the signed
        // byte with these int literals needs no masking.
        if (lv_byte == 0x18)
        {
            ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": " + "SmartTEC");
            lv_ss = new SmartTecSettings();
            // The maximum is the number of progress() calls the bar expects. SmartPro's 13 equals
            // the 13 calls every type makes, and SmartCom's 17 is those 13 plus the 4 in its own
            // block.
            iv_rangeModel.setMaximum(25);
        }
        else if (lv_byte == 0x1C)
        {
            ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": " + "SmartZ");
            lv_ss = new SmartZSettings();
            iv_rangeModel.setMaximum(17);
        }
        else if (lv_byte == 0x14)
        {
            ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": " + "SmartCom");
            lv_ss = new SmartComSettings();
            iv_rangeModel.setMaximum(17);
        }
        else if (lv_byte == 0x10)
        {
            ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": " + "SmartPro");
            lv_ss = new SmartProSettings();
            iv_rangeModel.setMaximum(13);
        }
        else if (lv_byte == 0x12)
        {
            ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": "
                    + "Aladin Prime/Tec/One");
            lv_ss = new AladinSettings_13();
            iv_rangeModel.setMaximum(14);
        }
        else if (lv_byte == 0x13)
        {
            ivProgressListener.setStatusLabel(Resources.getString("id.txt.computer") + ": "
                    + "Aladin Prime/Tec/One/Tec2G");
            lv_ss = new AladinSettings_20();
            iv_rangeModel.setMaximum(16);
        }

        if (lv_ss != null)
        {
            // Once the type is known, the bar switches to counting steps.
            ivProgressListener.setIndeterminate(false);
            // ###[get device id]###############################################
            progress();
            // Command 20 replies with four bytes that ByteToU32 combines into the device ID, as in
            // the settings writer.
            os.write(20);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_data_array[2] = (byte) is.read();
            lv_data_array[3] = (byte) is.read();
            lv_long = ByteUtils.ByteToU32(lv_data_array);
            lv_ss.setDeviceID(lv_long);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get software version]########################################
            progress();
            // Command 19 returns one byte for the software version, and command 17 below does the
            // same for the hardware version.
            os.write(19);
            lv_byte = (byte) is.read();
            lv_short = ByteUtils.BCDByteToU8(lv_byte);
            lv_ss.set_software_version(lv_short);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get hardware version]########################################
            progress();
            os.write(17);
            lv_short = ByteUtils.BCDByteToU8((byte) is.read());
            lv_ss.set_hardware_version(lv_short);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get total number of dives]#####################################
            progress();
            // Command 25 replies with two bytes read as an unsigned 16-bit dive count, so the
            // range is 0 to 65535.
            os.write(25);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_int = ByteUtils.ByteToU16(lv_data_array);
            lv_ss.set_total_number_dives(lv_int);

            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get dive time]################################################
            progress();
            // Command 24 replies with four bytes read as an unsigned 32-bit value, which is why it
            // is kept in a long.
            os.write(24);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_data_array[2] = (byte) is.read();
            lv_data_array[3] = (byte) is.read();

            lv_long = ByteUtils.ByteToU32(lv_data_array);
            lv_ss.set_dive_time(lv_long);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get ambient pressure]##########################################
            progress();
            // OutputStream.write(int) sends only the low eight bits, so -15 goes out as the byte
            // 0xF1.
            os.write(-15);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_int = ByteUtils.ByteToU16(lv_data_array);
            lv_ss.set_ambient_pressure(lv_int);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get battery]##########################################
            progress();
            // Command 52 returns two bytes read as an unsigned 16-bit battery value.
            os.write(52);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_int = ByteUtils.ByteToU16(lv_data_array);
            lv_ss.set_battery(lv_int);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get dive settings 1]##########################################
            progress();
            // Dive settings 1 is the only two-byte reply in this method read as signed 16 bits,
            // matching the short it is stored in.
            os.write(49);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_short = ByteUtils.ByteToS16(lv_data_array);
            lv_ss.set_dive_settings(lv_short);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get max depth linit]###########################################
            progress();
            os.write(55);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_int = ByteUtils.ByteToU16(lv_data_array);
            lv_ss.set_max_depth_limit(lv_int);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();
            progress();
            // The logged value is the max depth limit that was just stored.
            logger.debug("max depth limit: " + lv_ss.get_max_depth_limit());

            // ###[get ppo]##################################################
            os.write(48);
            // Command 48 returns two bytes read as unsigned 16 bits and stored with setMaxPPO.
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            lv_int = ByteUtils.ByteToU16(lv_data_array);
            lv_ss.setMaxPPO(lv_int);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get backlight duration]#######################################
            progress();
            os.write(56);
            // Commands 56 and 50 below each return a single byte rather than two.
            lv_short = ByteUtils.ByteToU8((byte) is.read());
            lv_ss.set_backlight_duration(lv_short);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();

            // ###[get reset o2 mix]#############################################
            progress();
            os.write(50);
            lv_short = ByteUtils.ByteToU8((byte) is.read());
            lv_ss.set_reset_o2_mix(lv_short);
            // ###[check user termination]########################################
            if (terminated)
                throw new UserTerminationException();
            // This step is counted before any type-specific block. SmartPro and SmartZ, which have
            // no block of their own, finish here.
            progress();

            // The type-specific blocks are separate if statements, not an else chain. A settings
            // object that passed more than one instanceof test would get every matching block.
            if ((lv_ss instanceof AladinSettings_13))
            {

                // ###[get o2 mixuture 1]###########################################
                os.write(70);
                // Command 70 returns one byte for the first O2 mix.
                lv_short = ByteUtils.ByteToU8((byte) is.read());
                ((AladinSettings_13) lv_ss).setO2_mixture_1(lv_short);
                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get feature set]##############################################
                progress();
                // The feature set is a four-byte unsigned value, read with the same ByteToU32
                // conversion as the device ID.
                os.write(TCUtils.GET_FEATURE_SET);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_data_array[2] = (byte) is.read();
                lv_data_array[3] = (byte) is.read();

                ((AladinSettings_13) lv_ss).setFeatureSet(ByteUtils.ByteToU32(lv_data_array));
                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();
                progress();

            }

            if ((lv_ss instanceof AladinSettings_20))
            {
                // ###[get diluent]#################################################
                os.write(72);
                // Uses the same command codes, 72 and 68, as the SmartTec block below, with the
                // same reply sizes of one and two bytes.
                lv_short = ByteUtils.ByteToU8((byte) is.read());
                ((AladinSettings_20) lv_ss).setO2_mixture_d(lv_short);
                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get ppo diluent]##############################################
                progress();
                os.write(68);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = ByteUtils.ByteToU16(lv_data_array);
                ((AladinSettings_20) lv_ss).setMax_ppo_d(lv_int);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();
                progress();
            }

            if (lv_ss instanceof SmartComSettings)
            {
                // ###[get buzzer off]##################################################
                os.write(61);
                // The four SmartCom values are sent as commands 61, 63, 62 and 60, in that order,
                // and each reply is two bytes read as unsigned 16 bits.
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartComSettings) lv_ss).set_buzzer_off(lv_int);
                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get t reserve press]#############################################
                progress();
                os.write(63);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartComSettings) lv_ss).set_tank_reserve_pressure(lv_int);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get t warn press]################################################
                progress();
                os.write(62);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartComSettings) lv_ss).set_tank_warning_pressure(lv_int);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get work sensi]##################################################
                progress();
                os.write(60);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartComSettings) lv_ss).set_work_sensitivity(lv_int);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();
                progress();
            }

            if ((lv_ss instanceof SmartTecSettings))
            {
                // ###[get second sensor set point]#################################
                os.write(67);
                // The SmartTec block sends commands 67, 68, 70, 71, 72 and then 73 to 75. Two-byte
                // replies are read as unsigned 16 bits and one-byte replies as unsigned 8 bits.
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartTecSettings) lv_ss).setMax_ppo_2(lv_int);
                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get ppo of diluent]#############################################
                progress();
                os.write(68);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartTecSettings) lv_ss).setMax_ppo_d(lv_int);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get o2 mixture 1]#################################################
                progress();
                os.write(70);
                lv_short = (short) ByteUtils.ByteToU8((byte) is.read());
                ((SmartTecSettings) lv_ss).setO2_mixture_1(lv_short);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get o2 mixture 2]#################################################
                progress();
                os.write(71);
                lv_short = (short) ByteUtils.ByteToU8((byte) is.read());
                ((SmartTecSettings) lv_ss).setO2_mixture_2(lv_short);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get diluent mix]################################################
                progress();
                os.write(72);
                lv_short = (short) ByteUtils.ByteToU8((byte) is.read());
                ((SmartTecSettings) lv_ss).setO2_mixture_d(lv_short);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get tank 1 paaring]################################################
                progress();
                os.write(73);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                // Any non-zero two-byte reply counts as paired, so both 1 and 0x0100 set the flag
                // to true. The same rule holds for commands 74 and 75.
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartTecSettings) lv_ss).setTank1paaring((lv_int != 0) ? true : false);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get t 2 paaring]################################################
                progress();
                os.write(74);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartTecSettings) lv_ss).setTank2paaring((lv_int != 0) ? true : false);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();

                // ###[get t d paaring]################################################
                progress();
                os.write(75);
                lv_data_array[0] = (byte) is.read();
                lv_data_array[1] = (byte) is.read();
                lv_int = (int) ByteUtils.ByteToU16(lv_data_array);
                ((SmartTecSettings) lv_ss).setTankDpaaring((lv_int != 0) ? true : false);

                // ###[check user termination]########################################
                if (terminated)
                    throw new UserTerminationException();
                progress();
            }
        }

        logger.debug("leaved");
        // lv_ss is null when the device type was not recognised. Casting null succeeds, so
        // executeReadSettings then returns null as well.
        return lv_ss;
    }

    /**
     * Advances the progress bar by one step.
     */
    private void progress()
    {
        // Each call adds exactly one, so while the bar is below its maximum its value equals the
        // number of calls since execute set it to 0.
        iv_rangeModel.setValue((iv_rangeModel.getValue() + 1));
    }

    /**
     * Reads the settings from the divecomputer and closes the connection.
     * 
     * @return
     * @throws Exception
     */
    public SmartSettings executeReadSettings() throws Exception
    {
        Object lv_res = null;
        try
        {
            // execute uses the connection the constructor already opened. On a normal read or a
            // user cancel the socket is terminated before close.
            lv_res = execute();
            socket.terminate();
        }
        catch (UserTerminationException e)
        {
            // A cancel is logged only at debug level, while other failures are logged as errors
            // and rethrown without terminate.
            logger.debug(e);
            socket.terminate();
            throw e;
        }
        catch (Exception ex)
        {
            logger.error(ex);
            throw ex;
        }
        finally
        {
            // close runs on every path, so on success and on cancel it follows terminate, and on
            // other failures it runs alone.
            close();
        }
        return (SmartSettings) lv_res;
    }

}

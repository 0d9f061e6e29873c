/*
 * Writes settings to a dive computer over IrDA and reports progress as status messages.
 * writeSettingsToDC opens the inherited connection, hands the work to execute and closes the
 * connection in its finally block. execute reads the device ID and type, then sends an optional
 * clock update and dive settings 2. For device type 0x11 it also sends the owner and emergency
 * texts through writeInfoText. The step and progress fields are shared by execute and
 * writeInfoText: execute derives step from the command count and resets progress, and each counted
 * command adds one step, so a full run ends at about 100.
 */
package de.dalsavik.jtrak.com.irda;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.model.SmartSettings;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * This class handles the communication with the DC
 * 
 */
public class IrdaSettingsWriter extends IrdaService
{
    public static Logger logger = Logger.getLogger(IrdaSettingsWriter.class);

    /**
     * A single shared instance that getInstance creates on first use. Because step and progress
     * live on it, successive writes reuse the same fields, and execute resets progress before
     * counting.
     */
    private static IrdaSettingsWriter writer = null;
    private float step;
    private float progress;

    /**
     * Private, so instances come only from getInstance.
     */
    private IrdaSettingsWriter()
    {

    }

    public static IrdaSettingsWriter getInstance()
    {
        if (writer == null)
        {
            writer = new IrdaSettingsWriter();
        }
        return writer;
    }

    /**
     * Connects to the divecomputer and writes the given settings.
     * 
     * @param ivSettings
     * @return
     * @throws Exception
     */
    public SmartSettings writeSettingsToDC(SmartSettings ivSettings) throws Exception
    {
        SmartSettings lv_res = null;
        try
        {
            // Message 100 is sent before connecting and message 101 in the finally block, so
            // listeners see both for every call, whether it succeeds or fails.
            sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));
            connection = new IrDAConnection();
            connection.connect();
            lv_res = execute(ivSettings);
            // The socket is terminated after a normal run or a user cancel. Other exceptions skip
            // terminate and leave the session to close in the finally block.
            connection.getSocket().terminate();
        }
        catch (UserTerminationException e)
        {
            // Both catch branches report message 7 with -1 before they rethrow.
            sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
            logger.debug(e);
            connection.getSocket().terminate();
            throw e;
        }
        catch (Exception ex)
        {
            sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
            logger.debug(ex);
            throw ex;
        }

        finally
        {
            sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(100))));
            connection.close();
        }

        return lv_res;
    }

    /**
     * 
     * @param ivSettings
     * @return
     * @throws Exception
     */
    protected SmartSettings execute(SmartSettings ivSettings) throws Exception
    {
        SmartSettings lv_ss = null;
        InputStream is;
        OutputStream os;
        // Progress is split into one equal step per command: 41, plus one when the date is set.
        int lv_nbrOfCmds = (ivSettings.get_time_counter() == 1) ? 42 : 41;
        byte lv_device_type = 0;
        long lv_ID = 0;
        byte[] lv_data_array = new byte[4];

        // A local helper that wraps the message 5 progress update. writeInfoText sends the same
        // message itself because it cannot see this class.
        class Update
        {
            void progress(float progress)
            {
                sendMessage(Message.createMessage(5,
                        new IrdaStatusMessage(Float.valueOf(progress))));
            }
        }
        Update updater = new Update();

        is = connection.getIs();
        os = connection.getOs();

        try
        {
            // Waits 500 ms after connecting before the first command. An interrupt is only
            // printed, and the commands go ahead.
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // ###[ device id and type ]#########################################
        os.write(20);
        // Command 20 is answered with four bytes that ByteToU32 combines into the device ID.
        // Command 16 then returns a single device type byte.
        lv_data_array[0] = (byte) is.read();
        lv_data_array[1] = (byte) is.read();
        lv_data_array[2] = (byte) is.read();
        lv_data_array[3] = (byte) is.read();
        lv_ID = ByteUtils.ByteToU32(lv_data_array);

        os.write(16);
        lv_device_type = ((byte) is.read());

        // ###[check user termination]########################################
        if (connection.isTerminated())
            throw new UserTerminationException();

        // With 41 commands, step is 100/41, about 2.44; with the date it is 100/42, about 2.38.
        // Message 4 announces type, ID and count before any step is reported.
        step = (float) 100 / lv_nbrOfCmds;
        progress = (float) 0;
        sendMessage(Message.createMessage(4, new IrdaStatusMessage(lv_device_type, lv_ID,
                new Integer(lv_nbrOfCmds))));

        // ###[Set date]######################################################
        if (ivSettings.get_time_counter() == 1)
        {
            // The device's UTC offset comes back as two bytes read as a signed 16-bit value. Only
            // the first two of the four array bytes are refilled for it.
            os.write(TCUtils.GET_UTC_OFFSET);
            lv_data_array[0] = (byte) is.read();
            lv_data_array[1] = (byte) is.read();
            int lv_utc = (int) ByteUtils.ByteToS16(lv_data_array);
            logger.debug("utc offset->" + lv_utc);
            logger.debug("PC offset->" + TCUtils.getPCsUTC());

            long actualTime = TCUtils.getDate() + TCUtils.getPCsUTC() - ((lv_utc * 60) * 2);
            // The computed time is packed into four unsigned 32-bit bytes and sent after command
            // byte 42 in one write.
            lv_data_array = ByteUtils.U32toByte(new long[] { actualTime });
            os.write(new byte[] { 42, lv_data_array[0], lv_data_array[1], lv_data_array[2],
                    lv_data_array[3] });

            // ###[check user termination]########################################
            if (connection.isTerminated())
                throw new UserTerminationException();
            progress += step;
            updater.progress(progress);
        }

        // ###[Set dive settings 2]##########################################
        os.write(TCUtils.getFull2BytesCommandU32(TCUtils.SET_DIVE_SETTINGS2,
                ((GalileoSettings) ivSettings).getDive_settings_2()));
        // This log line and the write above both cast ivSettings to GalileoSettings. Any other
        // SmartSettings type therefore ends the write at that point with a ClassCastException.
        logger.debug("write dive settings 2->" + ((GalileoSettings) ivSettings).getDive_settings_2());
        // ###[check user termination]########################################
        if (connection.isTerminated())
            throw new UserTerminationException();
        progress += step;
        updater.progress(progress);

        // ###[Owner info]##################################################
        if (lv_device_type == 0x11)
        {
            // Only device type 0x11 receives the texts. Each writeInfoText call adds 20 steps,
            // which matches the 40 steps the else branch adds at once.
            String lv_info = new String(((GalileoSettings) ivSettings).getOwnerInfo());
            // Carriage returns are stripped so that CRLF text splits on '\n' alone and no CR bytes
            // reach the device.
            lv_info = lv_info.replace("\r", "");
            writeInfoText(TCUtils.SET_OWNERINFO, os, lv_info);
            // ###[check user termination]########################################
            if (connection.isTerminated())
                throw new UserTerminationException();

            // ###[Emergency]#####################################################
            lv_info = new String(((GalileoSettings) ivSettings).getEmergInfo());
            lv_info = lv_info.replace("\r", "");
            writeInfoText(TCUtils.SET_EMERGENCY, os, lv_info);
            // ###[check user termination]########################################
            if (connection.isTerminated())
                throw new UserTerminationException();
        }
        else
        {
            // shift progress to fill
            progress += 40 * step;
            updater.progress(progress);
        }

        sendMessage(Message.createMessage(2, new IrdaStatusMessage(lv_ss)));
        return lv_ss;
    }

    /**
     * Writes the text line by line (20 lines) with the given command.
     * 
     * @param cmd
     * @param os
     * @param text
     * @throws IOException
     * @throws UnsupportedEncodingException
     * @throws UserTerminationException
     */
    private void writeInfoText(byte[] cmd, OutputStream os, String text) throws IOException, UnsupportedEncodingException,
            UserTerminationException
    {
        // Each line is a 32-byte block: byte 0 holds the line number, bytes 1 to 30 the UTF-8
        // text, and byte 31 a zero terminator.
        int lv_sizePerLine = 32;
        byte[] lv_line = new byte[lv_sizePerLine];
        logger.debug("v_info size -> " + text.length());
        Integer lv_iEnd = 0;
        Integer lv_iStart = 0;
        for (byte iLine = 0; iLine < 20; iLine++)
        {
            // clear line
            for (int i = 0; i < lv_line.length; i++)
                lv_line[i] = 0x00;

            // set line to write
            lv_line[0] = iLine;

            // size-1 for line number and \0x00 at the end of line
            String rawTextOnly = "";
            // A line ends at '\n', at the end of the text or when its UTF-8 form would exceed 30 bytes.
            for (lv_iEnd = lv_iStart; (lv_iEnd < text.length()) && (text.charAt(lv_iEnd) != '\n')
                    && ((rawTextOnly + text.charAt(lv_iEnd)).getBytes("UTF-8").length < (lv_sizePerLine - 1)); lv_iEnd++)
            {
                // Example: 29 ASCII characters followed by 'ä' stop before 'ä', since its two
                // UTF-8 bytes would make 31. The 'ä' then starts the next line.
                rawTextOnly += String.valueOf(text.charAt(lv_iEnd));
            }
            // +1 for line number
            System.arraycopy(rawTextOnly.getBytes("UTF-8"), 0, lv_line, 1, rawTextOnly.getBytes("UTF-8").length);
            lv_line[lv_sizePerLine - 1] = 0x00;
            logger.debug("send lines: " + ByteUtils.bytesToString(lv_line));
            os.write(TCUtils.getFull2BytesCommand32xU8(cmd, lv_line));

            // ###[check user termination]########################################
            if (connection.isTerminated())
                throw new UserTerminationException();
            // Every line adds one step to the shared progress field and reports it as message 5.
            sendMessage(Message.createMessage(5,
                    new IrdaStatusMessage(Float.valueOf(progress = progress + step))));
            // Skips the newline that ended the line, so the next line starts after it.
            lv_iStart = (lv_iEnd < text.length() && text.charAt(lv_iEnd) == '\n') ? lv_iEnd + 1 : lv_iEnd;
            // A 50 ms pause follows each line, so every 20-line text takes at least one second.
            slowDownWritting();
        }
    }

    /**
     * Slow down the transmission of lines to the divecomputer
     */
    void slowDownWritting()
    {
        try
        {
            Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

}

/*
 * Writes a dive computer's owner and emergency texts, optionally its clock, and the dive settings
 * 2 value over BLE from a GalileoSettings. writeSettingsToBleDC wraps execute with start, failure
 * and end messages. execute makes this object the only value listener, checks the device type,
 * then sends the texts line by line through writePersonalInfo, followed by the time and the dive
 * settings. Progress goes out as code 5 messages with a step of 100/40 = 2.5.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class BleSettingsWriter extends BleService {


  private static Logger logger = Logger.getLogger(BleSettingsWriter.class);

  private static BleSettingsWriter writer = null;

  public BleSettingsWriter() {
    super();
  }

  /**
   * Creates the shared instance lazily. Unlike the reader, this method is not synchronized and the
   * constructor is public.
   */
  public static BleSettingsWriter getInstance() {
    if (writer == null) {
      writer = new BleSettingsWriter();
    }
    return writer;
  }

  /**
   * Writes setting to the dc
   *
   * @param settings
   *          The GalileoSettings that should be written to the dc
   * @return The written settings, or null if no BLE service is available.
   * @throws Exception
   *           if the transfer fails
   */
  public GalileoSettings writeSettingsToBleDC(GalileoSettings settings) throws Exception {
    // Stays null when bleServiceInstance is null; otherwise it becomes the same settings object
    // that was passed in.
    GalileoSettings result = null;
    logger.debug(bleServiceInstance == null ? "bleService service NULL" : "bleService valid");
    if (bleServiceInstance != null) {
      try {
        sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));
        result = execute(settings);
      }
      catch (UserTerminationException e) {
        sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
        throw e;
      }
      catch (Exception ex) {
        sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
        throw ex;
      }
      finally {
        // Disconnects after the transfer, also when execute throws.
        bleServiceInstance.getBgapi().send_connection_disconnect(bleServiceInstance.getConnection());
        sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(100))));
        logger.debug("connection.close()");
      }
    }
    return result;
  }


  protected GalileoSettings execute(GalileoSettings settings) throws Exception {
    class Update {
      void progress(final float progress) {
        sendMessage(Message.createMessage(5, new IrdaStatusMessage(Float.valueOf(progress))));
      }
    }

    Update updater = new Update();
    int numberOfCommands = 40;
    byte deviceType = 0;
    int featureDefinition = 0;
    long id = 0;
    float step = 100.0f / numberOfCommands;
    float progress = 0;

    // Removing from the last index down keeps the remaining indices valid; once the next add runs,
    // this object is the only listener.
    if (bleServiceInstance.listeners.size() > 0) {
      bleServiceInstance.removeBLEServiceValueListener(this);
      for (int i = bleServiceInstance.listeners.size() - 1; i >= 0; i--) {
        bleServiceInstance.listeners.remove(i);
      }
    }

    setBleServiceInstance(bleServiceInstance);
    bleServiceInstance.addBLEServiceValueListener(this);

    logger.debug("bleServiceInstance.getWrite_handle() " + Integer.toHexString(bleServiceInstance.getWrite_handle()));

    write(getCommand((byte) 16));
    deviceType = (byte) getValueU8();
    // Unlike the reader, zero is also rejected here. For zero, or a reply above 0x7F that wraps
    // negative, nothing is written and the settings come back unchanged, with no code 7 message.
    if (deviceType > 0) {
      write(getCommand(TCUtils.GET_FEATURE_SET));
      featureDefinition = getValueInt();
      logger.debug("lv_featureDef:\t" + featureDefinition);
      sendMessage(Message.createMessage(4, new IrdaStatusMessage(TCUtils.getFeaturedDeviceNumber(deviceType, featureDefinition), id, new Integer(-1))));
      updater.progress(progress += step);
      if (deviceType == 0x32 || deviceType == 0x42 || deviceType == 0x41) {
        String infoText = new String(settings.getOwnerInfo());
        // Carriage returns are dropped so that only '\n' ends a line in writePersonalInfo.
        infoText = infoText.replace("\r", "");
        writePersonalInfo(TCUtils.SET_OWNERINFO, infoText, progress, step);
        // writePersonalInfo moves only its local progress, so its 20 steps are added here: 2.5
        // after the feature set plus 50 gives 52.5.
        progress += 20 * step;

        infoText = new String(settings.getEmergInfo());
        infoText = infoText.replace("\r", "");
        writePersonalInfo(TCUtils.SET_EMERGENCY, infoText, progress, step);
      }
      else {
        updater.progress(100);
      }

      if (settings.get_time_counter() == 1) {
        // Set time if selected
        write(getCommand(TCUtils.GET_UTC_OFFSET));
        int utcOffset = getValueS16();
        logger.debug("utc offset->" + utcOffset);
        logger.debug("PC offset->" + TCUtils.getPCsUTC());
        // The device offset is multiplied by 120 and subtracted from the PC time plus the PC
        // offset; for example, an offset of 60 subtracts 7200.
        long actualTime = ((TCUtils.getDate() + TCUtils.getPCsUTC()) - (((utcOffset * 60) * 2)));
        write(getFullCommandU32((byte) 42, actualTime));

      }

      logger.debug("write dive settings 2->" + settings.getDive_settings_2());
      // Sent for every accepted device, whether or not texts or time were written.
      write(getFull2BytesCommandU32(TCUtils.SET_DIVE_SETTINGS2, settings.getDive_settings_2()));

      sendMessage(Message.createMessage(2, new IrdaStatusMessage(settings)));
    }
    return settings;
  }

  /**
   * Writes a text as 20 lines to the dc, splitting it at line feeds or when a line is full.
   *
   * @param command
   *          the command used to write one line
   * @param infoText
   *          the text to write
   */
  private void writePersonalInfo(byte[] command, String infoText, float progress, float step) throws UnsupportedEncodingException {
    // Each 32-byte line holds the index in byte 0, up to 30 bytes of UTF-8 text in bytes 1 to 30,
    // and a zero in byte 31.
    int BYTES_PER_LINE = 32;
    int SIZE_LINE_FEED = 1;
    int SIZE_STRING_TERMINATOR = 1;
    byte[] oneLine = new byte[BYTES_PER_LINE];
    logger.debug("v_info size -> " + infoText.length());
    String rawTextOnly = "";
    Integer endPos = 0;
    Integer startPos = 0;
    for (byte lineIndex = 0; lineIndex < 20; lineIndex++) {
      for (int i = 0; i < oneLine.length; i++) {
        oneLine[i] = (byte) 0x00;
      }
      // Once the text runs out, the remaining lines carry only their index and zeros; text beyond
      // the 20th line is never sent.
      oneLine[0] = lineIndex;
      rawTextOnly = "";
      for (endPos = startPos; endPos < infoText.length(); endPos++) {
        logger.debug("info -> " + endPos + " " + infoText.charAt(endPos));
        if (infoText.charAt(endPos) == '\n') {
          break;
        }
        if ((rawTextOnly + infoText.charAt(endPos)).getBytes("UTF-8").length > BYTES_PER_LINE - 1 - SIZE_STRING_TERMINATOR) {
          endPos--;
          break;
        }
        rawTextOnly += String.valueOf(infoText.charAt(endPos));
      }
      System.arraycopy(rawTextOnly.getBytes("UTF-8"), 0, oneLine, 1, rawTextOnly.getBytes("UTF-8").length);
      oneLine[BYTES_PER_LINE - SIZE_STRING_TERMINATOR] = 0x00;
      write(getFull2BytesCommand20xU8(command, oneLine));
      // Waiting after each write sends the lines one at a time in index order.
      waitForClientResponse();
      try {
        logger.debug("write info -> " + new String(oneLine, "UTF-8"));
      }
      catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // Skips a '\n' that ended the line, so a '\n' is never sent.
      startPos = ++endPos;
      sendMessage(Message.createMessage(5, new IrdaStatusMessage(Float.valueOf(progress += step))));
    }
  }

}

/*
 * Reads a dive computer's settings over BLE into a GalileoSettings, one request and reply per
 * value. readSettingsFromBleDC on the shared instance wraps execute with start, failure and end
 * messages. execute registers this object as value listener of the inherited bleServiceInstance,
 * then follows each write(getCommand(...)) with the getValue call that reads its reply, so the two
 * calls must stay paired in this order. For three device types it also pulls two 20-line texts
 * through readPersonalInfo, and progress goes out as code 5 messages throughout. Without a
 * bleServiceInstance nothing is read and null is returned.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public final class BleSettingsReader extends BleService {

  private static Logger logger = Logger.getLogger(BleSettingsReader.class);

  private static BleSettingsReader reader = null;


  private BleSettingsReader() {
    super();
  }

  /**
   * Creates the single instance lazily; synchronized, so concurrent first calls cannot create two.
   */
  public static synchronized BleSettingsReader getInstance() {
    if (reader == null) {
      reader = new BleSettingsReader();
    }
    return reader;
  }

  /**
   * Any exception from execute, a user termination included, sends code 7 with -1 and is rethrown.
   * Code 101 follows in every case once code 100 was sent.
   */
  public GalileoSettings readSettingsFromBleDC() throws Exception {
    Object result = null;
    logger.debug(bleServiceInstance == null ? "bleService service NULL" : "bleService valid");
    if (bleServiceInstance != null) {
      try {
        sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));
        result = execute();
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
        sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(100))));
        logger.debug("connection.close()");
      }
    }
    return (GalileoSettings) result;
  }


  /**
   * Each step advances progress by 100 / 52, about 1.92.
   */
  protected Object execute() throws Exception {
    class Update {
      void progress(final float progress) {
        sendMessage(Message.createMessage(5, new IrdaStatusMessage(Float.valueOf(progress))));
      }
    }

    Update updater = new Update();
    // 52 is 12 single values plus 2 × 20 text lines: progress reaches 12 × 1.92 ≈ 23.1 after the
    // single values and 100 after both texts.
    int numberOfCommands = 52;
    byte deviceType = 0;
    int featureDefinition = 0;
    long id = 0;
    GalileoSettings settings = null;

    settings = new GalileoSettings();
    float step = 100.0f / numberOfCommands;
    float progress = 0;

    setBleServiceInstance(bleServiceInstance);

    // Removing this before adding it again avoids a duplicate registration when the shared
    // instance runs execute more than once.
    if (bleServiceInstance.listeners.size() > 0) {
      bleServiceInstance.removeBLEServiceValueListener(this);
    }
    bleServiceInstance.addBLEServiceValueListener(this);
    logger.debug("bleServiceInstance.getWrite_handle() " + Integer.toHexString(bleServiceInstance.getWrite_handle()));
    if (settings != null) {
      write(getCommand((byte) 16));
      // The reply is narrowed to a byte, so values 0x80 to 0xFF become negative and take the
      // branch that sends code 7 with 0 and returns settings holding only the device type.
      deviceType = (byte) getValueU8();
      settings.setDeviceType(deviceType);
      logger.debug("device type:\t" + deviceType);
      if (deviceType < 0) {
        sendMessage(Message.createMessage(7, new IrdaStatusMessage(Integer.valueOf(0))));
      }
      else {
        write(getCommand(TCUtils.GET_FEATURE_SET));
        featureDefinition = getValueInt();
        logger.debug("lv_featureDef:\t" + featureDefinition);
        sendMessage(Message.createMessage(4, new IrdaStatusMessage(TCUtils.getFeaturedDeviceNumber(deviceType, featureDefinition), id, new Integer(-1))));
        updater.progress(progress += step);
        write(getCommand((byte) 19));
        settings.set_software_version(getValueU8());
        logger.debug("Read software version:" + settings.get_software_version());
        updater.progress(progress += step);
        write(getCommand((byte) 17));
        settings.set_hardware_version(getValueU8());
        logger.debug("Read hardware version:" + settings.get_hardware_version());
        updater.progress(progress += step);
        write(getCommand((byte) 20));
        settings.setDeviceID(getValueLong());
        logger.debug("id number:\t" + settings.getDeviceID());
        updater.progress(progress += step);
        write(getCommand((byte) 24));
        settings.set_dive_time(getValueU8());
        logger.debug("Divetime->" + settings.get_dive_time());
        updater.progress(progress += step);
        write(getCommand((byte) 25));
        settings.set_total_number_dives(getValueU16());
        logger.debug("Number of dives->" + settings.get_total_number_dives());
        updater.progress(progress += step);
        write(getCommand(TCUtils.GET_CONSTCLR_SET2));
        long constClr = getValueLong();
        logger.debug("constClr->" + constClr);
        updater.progress(progress += step);
        write(getCommand(TCUtils.GET_CONSTSET_SET2));
        long constSet = getValueLong();
        logger.debug("constSet->" + constSet);
        // Bits set in either mask are cleared from the dive settings, and the inverted mask is
        // stored. For example, constSet 0b0100 and constClr 0b0001 give constBits 0b0101, so
        // settings 0b1111 are stored as 0b1010.
        long constBits = constSet | constClr;
        settings.setDive_constSetClr_2(~constBits);
        updater.progress(progress += step);
        write(getCommand(TCUtils.GET_DIVE_SETTINGS2));
        long set2 = getValueLong();
        logger.debug("dive settings 2->" + set2);
        settings.setDive_settings_2(set2 & ~constBits);
        logger.debug("dive settings 2->" + settings.getDive_settings_2());
        updater.progress(progress += step);
        write(getCommand(TCUtils.GET_UTC_OFFSET));
        int utcOffset = getValueS16();
        settings.setUtc_offset(utcOffset);
        logger.debug("utc offset->" + utcOffset);
        updater.progress(progress += step);
        write(getCommand((byte) 26));
        long timeCounter = getValueLong();
        logger.debug("read time counter: " + timeCounter);
        settings.set_time_counter(timeCounter);
        updater.progress(progress += step);
        write(getCommand((byte) -15));
        settings.set_ambient_pressure(getValueS16());
        logger.debug("ambient pressure->" + settings.get_ambient_pressure());
        updater.progress(progress += step);
        // Only these three device types are asked for owner and emergency texts; all others jump
        // straight to 100%.
        if (deviceType == 0x32 || deviceType == 0x42 || deviceType == 0x41) {
          settings.setOwnerInfo(readPersonalInfo(TCUtils.GET_OWNERINFO, progress, step));
          // readPersonalInfo advances only its own copy of progress, so its 20 steps are added
          // here before the second text starts.
          progress += 20 * step;
          settings.setEmergInfo(readPersonalInfo(TCUtils.GET_EMERGENCY, progress, step));
        }
        else {
          updater.progress(100);
        }
        // Code 2 carries the filled settings object.
        sendMessage(Message.createMessage(2, new IrdaStatusMessage(settings)));
      }
    }
    else {
      sendMessage(Message.createMessage(7, new IrdaStatusMessage(Integer.valueOf(0))));
    }
    return settings;
  }

  /**
   * Requests the 20 lines of one text by index, joins them with line feeds and decodes the result
   * as UTF-8; the 640-byte buffer fits 20 lines of 32 bytes. Each line reports one step from the
   * given progress, and the change stays local. Returns null only if decoding throws.
   */
  private String readPersonalInfo(byte[] cmd, float progress, float step) {
    String result = null;
    int endPosition = 0;
    byte[] infoText = new byte[640];
    for (int i = 0; i < infoText.length; i++) {
      infoText[i] = 0;
    }
    int position = 0;
    for (int lineIndex = 0; lineIndex < 20; lineIndex++) {
      write(getFull2BytesCommandU32(cmd, lineIndex));
      byte[] textBytes = getValueText();
      // Finds the first zero byte. For example, a reply "Max\0…" stops at index 3: byte 3 becomes
      // 0x0A, four bytes are copied and position grows by 4.
      for (endPosition = 0; endPosition < textBytes.length; endPosition++) {
        if (textBytes[endPosition] == 0x00) {
          break;
        }
      }
      // replace the string terminator by a line feed
      textBytes[endPosition] = 0x0A;
      logger.debug("End of line[" + lineIndex + "]");
      System.arraycopy(textBytes, 0, infoText, position, ++endPosition);
      position += endPosition;
      sendMessage(Message.createMessage(5, new IrdaStatusMessage(Float.valueOf(progress += step))));
    }
    try {
      // Only the bytes up to position are decoded, so the unused zeros of the buffer are not in
      // the string.
      result = new String(infoText, 0, position, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return result;
  }
}

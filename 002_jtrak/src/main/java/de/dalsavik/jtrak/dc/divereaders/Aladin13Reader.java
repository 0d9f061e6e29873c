/*
 * Decodes header fields from the raw record of a dive computer for device codes 17, 18 and 19. On
 * every call, each getter fetches the byte array and device code from the inherited myDiveDC. It
 * copies a fixed-width slice, at an offset chosen by the device code, into a scratch array and
 * converts it with the ByteUtils routine for that width and sign. Nothing is cached, so results
 * follow the current contents of myDiveDC. Device 18 places most fields nearer the start of the
 * record than 17 or 19. An unlisted device code yields -1, except in getFeatureSet and
 * getDecoTemperature, which yield 0.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.util.ByteUtils;

public class Aladin13Reader extends DiveDCReader
{
  /**
   * Reads four bytes at offset 4, which is the same for all three devices. System.arraycopy throws
   * IndexOutOfBoundsException if the data is shorter than the slice, and the same holds for every
   * getter here.
   */
  public long getSize()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] size = new byte[4];

    switch (device)
    {
      case 17:
      case 18:
      case 19:
        System.arraycopy(binary, 4, size, 0, 4);
        return ByteUtils.ByteToU32(size);
      default:
        return -1;
    }
  }

  /**
   * Four bytes at offset 8 for every supported device, so the record must hold at least 12 bytes.
   */
  public long getImmersion()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] immersion = new byte[4];

    switch (device)
    {
      case 17:
      case 18:
      case 19:
        System.arraycopy(binary, 8, immersion, 0, 4);
        return ByteUtils.ByteToU32(immersion);
      default:
        return -1;
    }
  }

  /**
   * The single byte at offset 16 is returned as is, as a signed Java byte, with no ByteUtils
   * conversion, unlike the other one-byte fields.
   */
  public byte getUTCDifference()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] utcDifference = new byte[1];

    switch (device)
    {
      case 17:
      case 18:
      case 19:
        System.arraycopy(binary, 16, utcDifference, 0, 1);
        return utcDifference[0];
      default:
        return -1;
    }
  }

  /**
   * Offset 17 for all three devices; the byte goes through ByteToU8 and is returned as a short.
   */
  public short getRepetitiveNo()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] repetitiveNo = new byte[1];

    switch (device)
    {
      case 17:
      case 18:
      case 19:
        System.arraycopy(binary, 17, repetitiveNo, 0, 1);
        return ByteUtils.ByteToU8(repetitiveNo[0]);
      default:
        return -1;
    }
  }

  /**
   * Offset 18 for all three devices, converted like the repetitive number.
   */
  public short getMBLevel()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] mbLevel = new byte[1];

    switch (device)
    {
      case 17:
      case 18:
      case 19:
        System.arraycopy(binary, 18, mbLevel, 0, 1);
        return ByteUtils.ByteToU8(mbLevel[0]);
      default:
        return -1;
    }
  }

  /**
   * Devices 17 and 18 share offset 19, but device 19 keeps this byte much later, at offset 37.
   */
  public short getBatteryQuality()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] batteryQuality = new byte[1];

    switch (device)
    {
      case 17:
      case 18:
        System.arraycopy(binary, 19, batteryQuality, 0, 1);
        return ByteUtils.ByteToU8(batteryQuality[0]);
      case 19:
        System.arraycopy(binary, 37, batteryQuality, 0, 1);
        return ByteUtils.ByteToU8(batteryQuality[0]);
      default:
        return -1;
    }
  }

  /**
   * Two bytes at offset 20 for every supported device, converted with ByteToU16.
   */
  public int getWarnings()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] warnings = new byte[2];

    switch (device)
    {
      case 17:
      case 18:
      case 19:
        System.arraycopy(binary, 20, warnings, 0, 2);
        return ByteUtils.ByteToU16(warnings);
      default:
        return -1;
    }
  }

  /**
   * Two bytes at offset 22 for every supported device.
   */
  public int getMaxDepth()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] maxDepth = new byte[2];

    switch (device)
    {
      case 17:
      case 18:
      case 19:
        System.arraycopy(binary, 22, maxDepth, 0, 2);
        return ByteUtils.ByteToU16(maxDepth);
      default:
        return -1;
    }
  }

  /**
   * From this field on, layouts diverge. Devices 17 and 19 read offset 26, while device 18 reads
   * offset 24.
   */
  public int getDiveTime()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] diveTime = new byte[2];

    switch (device)
    {
      case 17:
      case 19:
        System.arraycopy(binary, 26, diveTime, 0, 2);
        return ByteUtils.ByteToU16(diveTime);
      case 18:
        System.arraycopy(binary, 24, diveTime, 0, 2);
        return ByteUtils.ByteToU16(diveTime);
      default:
        return -1;
    }
  }

  /**
   * Read as signed 16-bit, so values below zero survive. Devices 17 and 19 use offset 30, and
   * device 18 uses offset 26.
   */
  public short getMinTemperature()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] minTemp = new byte[2];

    switch (device)
    {
      case 17:
      case 19:
        System.arraycopy(binary, 30, minTemp, 0, 2);
        return ByteUtils.ByteToS16(minTemp);
      case 18:
        System.arraycopy(binary, 26, minTemp, 0, 2);
        return ByteUtils.ByteToS16(minTemp);
      default:
        return -1;
    }
  }

  /**
   * Sits two bytes after the minimum temperature in each layout: offset 32 for devices 17 and 19,
   * and 28 for device 18.
   */
  public short getAirTemperature()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] airTemp = new byte[2];

    switch (device)
    {
      case 17:
      case 19:
        System.arraycopy(binary, 32, airTemp, 0, 2);
        return ByteUtils.ByteToS16(airTemp);
      case 18:
        System.arraycopy(binary, 28, airTemp, 0, 2);
        return ByteUtils.ByteToS16(airTemp);
      default:
        return -1;
    }
  }

  /**
   * Each device has its own offset and width: 44 for device 17, 30 for device 18, and 34 for
   * device 19.
   */
  public int getO2Mixture()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] o2Mixture = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 44, o2Mixture, 0, 2);
        return ByteUtils.ByteToU16(o2Mixture);
      case 18:
        System.arraycopy(binary, 30, o2Mixture, 0, 2);
        return ByteUtils.ByteToU16(o2Mixture);
      case 19:
        // Device 19 stores this field in one byte, so only the first slot of the two-byte buffer
        // is filled and converted.
        System.arraycopy(binary, 34, o2Mixture, 0, 1);
        return ByteUtils.ByteToU8(o2Mixture[0]);
      default:
        return -1;
    }
  }

  /**
   * One byte at offset 62 (device 17), 32 (device 18) or 38 (device 19).
   */
  public short getSafetyStopTimer()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] safetyStopTimer = new byte[1];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 62, safetyStopTimer, 0, 1);
        return ByteUtils.ByteToU8(safetyStopTimer[0]);
      case 18:
        System.arraycopy(binary, 32, safetyStopTimer, 0, 1);
        return ByteUtils.ByteToU8(safetyStopTimer[0]);
      case 19:
        System.arraycopy(binary, 38, safetyStopTimer, 0, 1);
        return ByteUtils.ByteToU8(safetyStopTimer[0]);
      default:
        return -1;
    }
  }

  /**
   * Follows the safety stop timer by one byte in every layout: 63, 33 and 39.
   */
  public short getAscentSpeed()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] ascentSpeed = new byte[1];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 63, ascentSpeed, 0, 1);
        return ByteUtils.ByteToU8(ascentSpeed[0]);
      case 18:
        System.arraycopy(binary, 33, ascentSpeed, 0, 1);
        return ByteUtils.ByteToU8(ascentSpeed[0]);
      case 19:
        System.arraycopy(binary, 39, ascentSpeed, 0, 1);
        return ByteUtils.ByteToU8(ascentSpeed[0]);
      default:
        return -1;
    }
  }

  /**
   * Two bytes at offset 38, 34 or 40 for devices 17, 18 and 19.
   */
  public int getInterval()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] interval = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 38, interval, 0, 2);
        return ByteUtils.ByteToU16(interval);
      case 18:
        System.arraycopy(binary, 34, interval, 0, 2);
        return ByteUtils.ByteToU16(interval);
      case 19:
        System.arraycopy(binary, 40, interval, 0, 2);
        return ByteUtils.ByteToU16(interval);
      default:
        return -1;
    }
  }

  /**
   * Two bytes right after the interval in each layout: 40, 36 and 42.
   */
  public int getCnsO2After()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] cnsAfter = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 40, cnsAfter, 0, 2);
        return ByteUtils.ByteToU16(cnsAfter);
      case 18:
        System.arraycopy(binary, 36, cnsAfter, 0, 2);
        return ByteUtils.ByteToU16(cnsAfter);
      case 19:
        System.arraycopy(binary, 42, cnsAfter, 0, 2);
        return ByteUtils.ByteToU16(cnsAfter);
      default:
        return -1;
    }
  }

  /**
   * Two bytes at 42, 36 plus 2 = 38, and 44 for devices 17, 18 and 19, each following the CNS
   * value.
   */
  public int getAltitudeClass()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] altitude = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 42, altitude, 0, 2);
        return ByteUtils.ByteToU16(altitude);
      case 18:
        System.arraycopy(binary, 38, altitude, 0, 2);
        return ByteUtils.ByteToU16(altitude);
      case 19:
        System.arraycopy(binary, 44, altitude, 0, 2);
        return ByteUtils.ByteToU16(altitude);
      default:
        return -1;
    }
  }

  /**
   * Only device 18 has this field, at offset 40; devices 17 and 19 fall to -1.
   */
  public int getPPO2Limit()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] ppo2Limit = new byte[2];

    switch (device)
    {
      case 18:
        System.arraycopy(binary, 40, ppo2Limit, 0, 2);
        return ByteUtils.ByteToU16(ppo2Limit);
      default:
        return -1;
    }
  }

  /**
   * Device 17 stores this at offset 66, far from device 18 at 42 and device 19 at 46.
   */
  public int getPPO2UserLimit()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] ppo2UserLimit = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 66, ppo2UserLimit, 0, 2);
        return ByteUtils.ByteToU16(ppo2UserLimit);
      case 18:
        System.arraycopy(binary, 42, ppo2UserLimit, 0, 2);
        return ByteUtils.ByteToU16(ppo2UserLimit);
      case 19:
        System.arraycopy(binary, 46, ppo2UserLimit, 0, 2);
        return ByteUtils.ByteToU16(ppo2UserLimit);
      default:
        return -1;
    }
  }

  /**
   * Two bytes at 78, 44 or 52 depending on the device.
   */
  public int getDepthLimit()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] depthLimit = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 78, depthLimit, 0, 2);
        return ByteUtils.ByteToU16(depthLimit);
      case 18:
        System.arraycopy(binary, 44, depthLimit, 0, 2);
        return ByteUtils.ByteToU16(depthLimit);
      case 19:
        System.arraycopy(binary, 52, depthLimit, 0, 2);
        return ByteUtils.ByteToU16(depthLimit);
      default:
        return -1;
    }
  }

  /**
   * Follows the depth limit by two bytes in every layout: 80, 46 and 54.
   */
  public int getDiveTimeLimit()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] diveTimeLimit = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 80, diveTimeLimit, 0, 2);
        return ByteUtils.ByteToU16(diveTimeLimit);
      case 18:
        System.arraycopy(binary, 46, diveTimeLimit, 0, 2);
        return ByteUtils.ByteToU16(diveTimeLimit);
      case 19:
        System.arraycopy(binary, 54, diveTimeLimit, 0, 2);
        return ByteUtils.ByteToU16(diveTimeLimit);
      default:
        return -1;
    }
  }

  /**
   * Two bytes at 88, 48 or 56. Device 17 therefore needs at least 90 bytes of data here.
   */
  public int getDesatBefore()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] desatBefore = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 88, desatBefore, 0, 2);
        return ByteUtils.ByteToU16(desatBefore);
      case 18:
        System.arraycopy(binary, 48, desatBefore, 0, 2);
        return ByteUtils.ByteToU16(desatBefore);
      case 19:
        System.arraycopy(binary, 56, desatBefore, 0, 2);
        return ByteUtils.ByteToU16(desatBefore);
      default:
        return -1;
    }
  }

  /**
   * Follows the desaturation field by two bytes in each layout: 90, 50 and 58.
   */
  public int getNoFlyBefore()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] noFlyBefore = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 90, noFlyBefore, 0, 2);
        return ByteUtils.ByteToU16(noFlyBefore);
      case 18:
        System.arraycopy(binary, 50, noFlyBefore, 0, 2);
        return ByteUtils.ByteToU16(noFlyBefore);
      case 19:
        System.arraycopy(binary, 58, noFlyBefore, 0, 2);
        return ByteUtils.ByteToU16(noFlyBefore);
      default:
        return -1;
    }
  }

  /**
   * Four bytes at 92, 52 or 60, so device 17 needs at least 96 bytes.
   */
  public long getDiveSettings()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] diveSettings = new byte[4];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 92, diveSettings, 0, 4);
        return ByteUtils.ByteToU32(diveSettings);
      case 18:
        System.arraycopy(binary, 52, diveSettings, 0, 4);
        return ByteUtils.ByteToU32(diveSettings);
      case 19:
        System.arraycopy(binary, 60, diveSettings, 0, 4);
        return ByteUtils.ByteToU32(diveSettings);
      default:
        return -1;
    }
  }

  /**
   * Four bytes at 100, 56 or 64, so device 17 needs at least 104 bytes.
   */
  public long getFeatureSet()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] featureSet = new byte[4];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 100, featureSet, 0, 4);
        return ByteUtils.ByteToU32(featureSet);
      case 18:
        System.arraycopy(binary, 56, featureSet, 0, 4);
        return ByteUtils.ByteToU32(featureSet);
      case 19:
        System.arraycopy(binary, 64, featureSet, 0, 4);
        return ByteUtils.ByteToU32(featureSet);
      default:
        // Unlike most getters here, an unlisted device returns 0 rather than -1.
        return 0;
    }
  }

  /**
   * Signed 16-bit at 104, 60 or 68, the furthest-back field. Device 17 needs at least 106 bytes,
   * and an unlisted device yields 0.
   */
  public short getDecoTemperature()
  {
    byte[] binary = myDiveDC.getDcData();
    byte device = myDiveDC.getDevice();
    byte[] decoTemp = new byte[2];

    switch (device)
    {
      case 17:
        System.arraycopy(binary, 104, decoTemp, 0, 2);
        return ByteUtils.ByteToS16(decoTemp);
      case 18:
        System.arraycopy(binary, 60, decoTemp, 0, 2);
        return ByteUtils.ByteToS16(decoTemp);
      case 19:
        System.arraycopy(binary, 68, decoTemp, 0, 2);
        return ByteUtils.ByteToS16(decoTemp);
      default:
        return 0;
    }
  }
}

/*
 * Decodes a tagged byte stream of profile data into parallel per-sample lists for depth, RBT,
 * water temperature, heart rate, three tank pressures, three alarms, compass and apnea state.
 * initTrends walks the inherited profileData once and keeps a running Trend of current values.
 * Each record either adjusts one of those values by a signed delta or overwrites it with an
 * absolute value. Only depth records and TIME_INFO records emit samples, through step, which
 * copies the running values into all twelve trend lists at once. The public getters turn those
 * lists into fresh arrays, scaling some of them on the way out.
 */
package de.dalsavik.jtrak.dc.divereaders.curie;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CurieProfileReader extends DiveProfileReader {

  private static Logger logger = Logger.getLogger(CurieProfileReader.class);
  
  /**
   * Summary of one apnea immersion as read from a nine-byte APNEA_IMMERS record. Fields keep the
   * record's raw values narrowed to short and byte, so a heart value above 127 reads back
   * negative.
   */
  protected class ApneaDive {
    short DescentSpeed = 0;
    short AscentSpeed = 0;
    byte HasData = 0;
    byte MaxHR = 0;
    byte MinHR = 0;
    byte AvgHR = 0;
  }

  /**
   * Running state of the decoder: each field holds the current raw value of one channel as left by
   * the last delta or absolute record, and step snapshots it.
   */
  protected class Trend {
    int depth = 0;
    int rbt = 0;
    int heart = 0;
    int water = 0;
    int tank1 = 0;
    int tank2 = 0;
    int tank3 = 0;
    int alarm1 = 0;
    int alarm2 = 0;
    int alarm3 = 0;
    int compass = 0;
    ApneaDive apnea = new ApneaDive();
    int DscSpeed = 0;
    byte MinHR = 0;
  }

  /**
   * Tag values for the record types. Tags up to ALARM_1 are prefixes matched under a mask; ALARM_2
   * and the tags after it are whole-byte tags. Stored as signed bytes, so 0x80 and above are
   * negative, which is what the masked comparisons in initTrends expect.
   */
  protected byte DELTA_DEPTH = (byte) 0x00;
  protected byte DELTA_RBT = (byte) 0x80;
  protected byte DELTA_TANK = (byte) 0xA0;
  protected byte DELTA_WATER = (byte) 0xB0;
  protected byte TIME_INFO = (byte) 0xC0;
  protected byte DELTA_HEART = (byte) 0xD0;
  protected byte ALARM_1 = (byte) 0xE0;
  protected byte ALARM_2 = (byte) 0xF0;
  protected byte ABS_DEPTH = (byte) 0xF1;
  protected byte ABS_RBT = (byte) 0xF2;
  protected byte ABS_WATER = (byte) 0xF3;
  protected byte ABS_TANK_1 = (byte) 0xF4;
  protected byte ABS_TANK_2 = (byte) 0xF5;
  protected byte ABS_TANK_3 = (byte) 0xF6;
  protected byte ABS_HEART = (byte) 0xF7;
  protected byte COMPASS = (byte) 0xF8;
  protected byte ALARM_3 = (byte) 0xF9;
  protected byte APNEA_IMMERS = (byte) 0xFA;
  protected byte AUXILIARY = (byte) 0xFB;

  protected byte APNEA_INFO = (byte) 0x12;
  protected byte TANKINFO_TMX = (byte) 0x20;

  /**
   * Each of the twelve trend lists gets one entry per sample from step, so index i lines up across
   * them. apneaImmersions instead gets one entry per APNEA_IMMERS record.
   */
  protected List<Integer> depthTrend = new ArrayList<Integer>();
  protected List<Short> rbtTrend = new ArrayList<Short>();
  protected List<Integer> waterTempTrend = new ArrayList<Integer>();
  protected List<Short> heartTrend = new ArrayList<Short>();
  protected List<Integer> tank1Trend = new ArrayList<Integer>();
  protected List<Integer> tank2Trend = new ArrayList<Integer>();
  protected List<Integer> tank3Trend = new ArrayList<Integer>();
  protected List<Byte> alarm1Trend = new ArrayList<Byte>();
  protected List<Byte> alarm2Trend = new ArrayList<Byte>();
  protected List<Byte> alarm3Trend = new ArrayList<Byte>();
  protected List<Short> compassTrend = new ArrayList<Short>();
  protected List<ApneaDive> apneaTrend = new ArrayList<ApneaDive>();
  protected List<ApneaDive> apneaImmersions = new ArrayList<ApneaDive>();

  /**
   * Raw depth units are doubled on the way out, so a stored 15 returns 30. An empty list gives an
   * empty array.
   */
  public int[] getDepthTrend() {
    int[] trend = new int[this.depthTrend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.depthTrend.get(i).intValue() * 2;
    }
    return trend;
  }

  /**
   * RBT and heart rate come back unscaled, as the short values step stored.
   */
  public short[] getRbtTrend() {
    short[] trend = new short[this.rbtTrend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.rbtTrend.get(i).shortValue();
    }
    return trend;
  }

  /**
   * Water values are multiplied by 4, so a raw 23 returns 92.
   */
  public int[] getWaterTempTrend() {
    int[] trend = new int[this.waterTempTrend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.waterTempTrend.get(i).intValue() * 4;
    }
    return trend;
  }

  public short[] getHeartTrend() {
    short[] trend = new short[this.heartTrend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.heartTrend.get(i).shortValue();
    }
    return trend;
  }

  /**
   * Tank pressures are multiplied by 250, so a raw 8 returns 2000. The same factor applies to
   * tanks 2 and 3.
   */
  public int[] getTank1Trend() {
    int[] trend = new int[this.tank1Trend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.tank1Trend.get(i).intValue() * 250;
    }
    return trend;
  }

  public int[] getTank2Trend() {
    int[] trend = new int[this.tank2Trend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.tank2Trend.get(i).intValue() * 250;
    }
    return trend;
  }

  public int[] getTank3Trend() {
    int[] trend = new int[this.tank3Trend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.tank3Trend.get(i).intValue() * 250;
    }
    return trend;
  }

  /**
   * Alarm codes are returned as stored. Alarm 1 and alarm 3 hold a low nibble, while alarm 2 holds
   * the whole byte that follows its tag.
   */
  public byte[] getAlarm1Trend() {
    byte[] trend = new byte[this.alarm1Trend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.alarm1Trend.get(i).byteValue();
    }
    return trend;
  }

  public byte[] getAlarm2Trend() {
    byte[] trend = new byte[this.alarm2Trend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.alarm2Trend.get(i).byteValue();
    }
    return trend;
  }

  public byte[] getAlarm3Trend() {
    byte[] trend = new byte[this.alarm3Trend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.alarm3Trend.get(i).byteValue();
    }
    return trend;
  }

  /**
   * Headings are the low nine bits of the COMPASS record, 0 to 511, unscaled.
   */
  public short[] getCompassTrend() {
    short[] trend = new short[this.compassTrend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.compassTrend.get(i).shortValue();
    }
    return trend;
  }

  /**
   * Returns the ApneaDive objects themselves, not copies, in record order.
   */
  public ApneaDive[] getApneaSingleImmersions() {
    ApneaDive[] summery = new ApneaDive[this.apneaImmersions.size()];
    for (int i = 0; i < summery.length; i++) {
      summery[i] = this.apneaImmersions.get(i);
    }
    return summery;
  }

  /**
   * Every element is the same ApneaDive instance held by the decoder's Trend, because step stores
   * that reference. All elements therefore show the values of the last APNEA_IMMERS record read.
   */
  public ApneaDive[] getApneaTrend() {
    ApneaDive[] trend = new ApneaDive[this.apneaTrend.size()];
    for (int i = 0; i < trend.length; i++) {
      trend[i] = this.apneaTrend.get(i);
    }
    return trend;
  }

  /**
   * Parses the profile data into the trend lists.
   * 
   * @param hasSkin not used by this reader
   * @throws ProfileReaderException when the parsing of the data encounters an error
   */
  @Override
  protected void initTrends(boolean hasSkin) throws ProfileReaderException {
    // Records are parsed strictly in sequence: each branch advances currentByte by its record's
    // length. Any byte that matches no tag ends the parse with a ProfileReaderException. An empty
    // profileData leaves every list empty.
    int currentByte = 0;
    Trend trend = new Trend();
    trend.apnea.HasData = 0;
    while (currentByte < this.profileData.length) {
      // DELTA_DEPTH
      if ((this.profileData[currentByte] & ~0x7f) == DELTA_DEPTH) {
        logger.debug("DELTA_DEPTH currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        trend.depth += ByteUtils.ByteToS7(this.profileData[currentByte]);
        logger.debug("depth: " + ByteUtils.ByteToS7(this.profileData[currentByte]));
        step(trend, 1);
        currentByte++;
        continue;
      }
      // DELTA_RBT
      if ((this.profileData[currentByte] & ~0x1f) == DELTA_RBT) {
        logger.debug("DELTA_RBT currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        trend.rbt += ByteUtils.ByteToS5(this.profileData[currentByte]);
        currentByte++;
        continue;
      }
      // DELTA_TANK
      if ((this.profileData[currentByte] & ~0xf) == DELTA_TANK) {
        logger.debug("DELTA_TANK currentByte :" + currentByte);
        trend.tank1 += ByteUtils.ByteToS4(this.profileData[currentByte]);
        currentByte++;
        continue;
      }
      // DELTA_WATER
      if ((this.profileData[currentByte] & ~0xf) == DELTA_WATER) {
        logger.debug("DELTA_WATER currentByte :" + currentByte);
        trend.water += ByteUtils.ByteToS4(this.profileData[currentByte]);
        currentByte++;
        continue;
      }
      // TIME_INFO
      if ((this.profileData[currentByte] & ~0xf) == TIME_INFO) {
        logger.debug("TIME_INFO currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        int value = this.profileData[currentByte] & 15;
        step(trend, value);
        currentByte++;
        continue;
      }
      // DELTA_HEART
      if ((this.profileData[currentByte] & ~0xf) == DELTA_HEART) {
        logger.debug("DELTA_HEART currentByte :" + currentByte);
        trend.heart += ByteUtils.ByteToS4(this.profileData[currentByte]);
        currentByte++;
        continue;
      }
      // ALARM_1
      if ((this.profileData[currentByte] & ~0xf) == ALARM_1) {
        logger.debug("ALARM_1 currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        trend.alarm1 = this.profileData[currentByte] & 15;
        currentByte++;
        continue;
      }
      // ALARM_2
      if ((this.profileData[currentByte] & ~0) == ALARM_2) {
        logger.debug("ALARM_2 currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        // If a tag sits at the last position of profileData, this lookahead read throws
        // ArrayIndexOutOfBoundsException rather than ProfileReaderException. The same holds for
        // every multi-byte record below.
        trend.alarm2 = this.profileData[currentByte + 1];
        currentByte += 2;
        continue;
      }
      // ABS_DEPTH
      if ((this.profileData[currentByte] & ~0) == ABS_DEPTH) {
        logger.debug("ABS_DEPTH currentByte :" + currentByte);
        // Three-byte record: the two payload bytes are passed to ByteToS16 with the later byte
        // first. Unlike the other absolute records, this one also emits one sample, just as a
        // depth delta does.
        trend.depth =
            ByteUtils.ByteToS16(new byte[] {this.profileData[currentByte + 2], this.profileData[currentByte + 1]});

        step(trend, 1);

        currentByte += 3;
        continue;
      }
      // ABS_RBT
      if ((this.profileData[currentByte] & ~0) == ABS_RBT) {
        logger.debug("ABS_RBT currentByte :" + currentByte);
        // Two-byte record; the next byte is taken unsigned, 0 to 255.
        trend.rbt = ByteUtils.ByteToU8(this.profileData[currentByte + 1]);
        currentByte += 2;
        continue;
      }
      // ABS_WATER
      if ((this.profileData[currentByte] & ~0) == ABS_WATER) {
        logger.debug("ABS_WATER currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        trend.water =
            ByteUtils.ByteToS16(new byte[] {this.profileData[currentByte + 2], this.profileData[currentByte + 1]});
        currentByte += 3;
        continue;
      }
      // ABS_TANK_1
      if ((this.profileData[currentByte] & ~0) == ABS_TANK_1) {
        logger.debug("ABS_TANK_1 currentByte :" + currentByte);
        // Tank values are read unsigned from the same two-byte layout as ABS_DEPTH and are later
        // scaled by 250 in the getters.
        trend.tank1 =
            ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 2], this.profileData[currentByte + 1]});
        currentByte += 3;
        continue;
      }
      // ABS_TANK_2
      if ((this.profileData[currentByte] & ~0) == ABS_TANK_2) {
        logger.debug("ABS_TANK_2 currentByte :" + currentByte);
        trend.tank2 =
            ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 2], this.profileData[currentByte + 1]});
        currentByte += 3;
        continue;
      }
      // ABS_TANK_3
      if ((this.profileData[currentByte] & ~0) == ABS_TANK_3) {
        logger.debug("ABS_TANK_3 currentByte :" + currentByte);
        trend.tank3 =
            ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 2], this.profileData[currentByte + 1]});
        currentByte += 3;
        continue;
      }
      // ABS_HEART
      if ((this.profileData[currentByte] & ~0) == ABS_HEART) {
        logger.debug("ABS_HEART currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        trend.heart = ByteUtils.ByteToU8(this.profileData[currentByte + 1]);
        currentByte += 2;
        continue;
      }
      // COMPASS
      if ((this.profileData[currentByte] & ~0) == COMPASS) {
        logger.debug("COMPASS currentByte :" + currentByte);
        // Only the low nine bits are kept, so a value of 0x0312 becomes 0x0112 (274).
        trend.compass =
            ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 2], this.profileData[currentByte + 1]})
                & 0x01ff;
        currentByte += 3;
        continue;
      }
      // ALARM_3
      if ((this.profileData[currentByte] & ~0) == ALARM_3) {
        logger.debug("ALARM_3 currentByte :" + currentByte);
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);

        // Alarm 3 takes the low nibble of the following byte, so 0x2B stores 11.
        trend.alarm3 = this.profileData[currentByte + 1] & 0xf;
        currentByte += 2;
        continue;
      }
      // APNEA_IMMERS 0xfa
      if ((this.profileData[currentByte] & ~0) == APNEA_IMMERS) {

        // Nine-byte record: descent and ascent speed as two-byte unsigned pairs, then HasData,
        // max, min and average heart rate. A new object goes to apneaImmersions, so each record is
        // kept separately.
        ApneaDive singleDive = new ApneaDive();

        singleDive.DescentSpeed =
            (short) (ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 2],
                this.profileData[currentByte + 1]}));
        singleDive.AscentSpeed =
            (short) (ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 4],
                this.profileData[currentByte + 3]}));
        singleDive.HasData = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 5]));
        singleDive.MaxHR = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 6]));
        singleDive.MinHR = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 7]));
        singleDive.AvgHR = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 8]));

        this.apneaImmersions.add(singleDive);

        // The same values are written in place into the running Trend's ApneaDive. Because step
        // stores that object by reference, every sample in apneaTrend shows these latest values.
        trend.apnea.DescentSpeed =
            (short) (ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 2],
                this.profileData[currentByte + 1]}));
        trend.apnea.AscentSpeed =
            (short) (ByteUtils.ByteToU16(new byte[] {this.profileData[currentByte + 4],
                this.profileData[currentByte + 3]}));
        trend.apnea.HasData = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 5]));
        trend.apnea.MaxHR = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 6]));
        trend.apnea.MinHR = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 7]));
        trend.apnea.AvgHR = (byte) (ByteUtils.ByteToU8(this.profileData[currentByte + 8]));

        logger.debug("Apnea DescentSpeed " + trend.apnea.DescentSpeed);
        logger.debug("Apnea AscentSpeed " + trend.apnea.AscentSpeed);
        logger.debug("Apnea HasData " + trend.apnea.HasData);
        logger.debug("Apnea MaxHR " + trend.apnea.MaxHR);
        logger.debug("Apnea MinHR " + trend.apnea.MinHR);
        logger.debug("Apnea AvgHR " + trend.apnea.AvgHR);

        currentByte += 9;
        continue;
      }
      // AUXILIARY
      if (((this.profileData[currentByte]) & ~0) == AUXILIARY) {
        String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
        logger.debug("IN-frame: 0x" + lnachricht);
        // Variable-length record skipped without decoding. The cursor advances by the byte after
        // the tag plus one, so a length byte of 3 after a tag at position 10 moves the cursor to
        // 14.
        currentByte += (ByteUtils.ByteToU8(this.profileData[currentByte + 1]) + 1);
        continue;
      }
      String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(this.profileData[currentByte]));
      logger.debug("IN-frame: 0x" + lnachricht);
      // Reached only when no tag matched. The message gives the failing offset and the total
      // length, as in "Byte 42 of 300".
      throw new ProfileReaderException("Byte " + currentByte + " of " + this.profileData.length
          + ": Error in reading the profile data");
    }
  }

  /**
   * Appends n copies of the running values, one to each trend list, so all twelve lists keep the
   * same length; n of 0 appends nothing. Values are narrowed to short or byte here, so any value
   * outside those ranges is truncated.
   */
  private void step(Trend values, int n) {
    for (int i = 0; i < n; i++) {
      this.depthTrend.add(Integer.valueOf(values.depth));
      this.rbtTrend.add(Short.valueOf((short) values.rbt));
      this.waterTempTrend.add(Integer.valueOf(values.water));
      this.heartTrend.add(Short.valueOf((short) values.heart));
      this.tank1Trend.add(Integer.valueOf(values.tank1));
      this.tank2Trend.add(Integer.valueOf(values.tank2));
      this.tank3Trend.add(Integer.valueOf(values.tank3));
      this.alarm1Trend.add(Byte.valueOf((byte) values.alarm1));
      this.alarm2Trend.add(Byte.valueOf((byte) values.alarm2));
      this.alarm3Trend.add(Byte.valueOf((byte) values.alarm3));
      this.compassTrend.add(Short.valueOf((short) values.compass));
      this.apneaTrend.add(values.apnea);
    }
  }

  /**
   * Swim-sport data is not handled by this reader: the override is empty and changes none of the
   * lists.
   */
  @Override
  public void initSwimSport() throws ProfileReaderException {
  }
}

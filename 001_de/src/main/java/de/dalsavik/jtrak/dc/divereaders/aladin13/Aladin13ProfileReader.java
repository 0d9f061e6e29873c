package de.dalsavik.jtrak.dc.divereaders.aladin13;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

/**
 * Decodes the Aladin13 profile into parallel depth, water and alarm series with one entry per
 * sample.
 */
public class Aladin13ProfileReader extends DiveProfileReader {
	private class Trend {
		int depth = 0;
		int water = 0;
		int alarm = 0;
	}

	/**
	 * Delta depth (S7): 0xxxxxxx - (Binary and '10000000') = '00000000'
	 */
	private byte DELTA_DEPTH = (byte) 0x00;
	/**
	 * Delta water temperature (S6): 10xxxxxx - (Binary and '11000000') =
	 * '10000000'
	 */
	private byte DELTA_WATER = (byte) 0x80;
	/**
	 * Time information (number of points): 110xxxxx - (Binary and '11100000') =
	 * '11000000'
	 */
	private byte TIME_INFO = (byte) 0xC0;
	/**
	 * Delta alarm (only the lower 4 bits are used): 1110xxxx -
	 * (Binary and '11110000') = '11100000'
	 */
	private byte DELTA_ALARM = (byte) 0xE0;
	/**
	 * Large delta depth (S11): 11110xxx.xxxxxxxx - (first byte and '11111000') =
	 * '11110000'
	 */
	private byte LARGE_DEPTH = (byte) 0xF0;
	/**
	 * Large delta water temperature (S10): 111110xx.xxxxxxxx - (first byte and
	 * '11111100') = '11111000'
	 */
	private byte LARGE_WATER = (byte) 0xF8;
	/**
	 * Absolute depth (S16 in the following two bytes): first byte 1111110x -
	 * (first byte and '11111110') = '11111100'
	 */
	private byte ABS_DEPTH = (byte) 0xFC;
	/**
	 * Absolute water temperature (S16 in the following two bytes): first byte
	 * '11111110'
	 */
	private byte ABS_WATER = (byte) 0xFE;
	/**
	 * All alarms: 11111111.0xxxxxxx
	 */
	private byte[] ALL_ALARMS = { (byte) 0xFF, (byte) 0x00 };

	/**
	 * These three vectors always have the same length because only step() adds to them. Nothing
	 * here clears them, so each initTrends call appends to earlier results.
	 */
	private Vector<Integer> depthTrend = new Vector<Integer>();
	private Vector<Integer> waterTrend = new Vector<Integer>();
	private Vector<Byte> alarmTrend = new Vector<Byte>();

	public int[] getDepthTrend() {
		int[] trend = new int[this.depthTrend.size()];
		for (int i = 0; i < trend.length; i++)
			trend[i] = this.depthTrend.get(i) * 2;
		return trend;
	}

	public int[] getWaterTempTrend() {
		int[] trend = new int[this.waterTrend.size()];
		for (int i = 0; i < trend.length; i++)
			trend[i] = this.waterTrend.get(i) * 4;
		return trend;
	}

	public byte[] getAlarmTrend() {
		byte[] trend = new byte[this.alarmTrend.size()];
		for (int i = 0; i < trend.length; i++)
			trend[i] = this.alarmTrend.get(i);
		return trend;
	}

	/**
	 * Decodes the profile binary byte array into the depth, water temperature
	 * and alarm trends.
	 */
	@Override
	protected void initTrends(boolean hasSkin) throws ProfileReaderException {
		// Trend holds the running state. Water and alarm records only change it; samples are
		// emitted only by depth and time records. An empty profile gives empty trends.
		int currentByte = 0;
		Trend trend = new Trend();
		while (currentByte < profileData.length) {
			// Byte and constant are both sign-extended to int, and ~mask keeps the high bits, so
			// these comparisons match the bit prefixes. For example, 0x85 & ~0x3f gives the same
			// int as DELTA_WATER.
			if ((profileData[currentByte] & ~0x7f) == DELTA_DEPTH) {
				// Delta depth: S7
				trend.depth = trend.depth + ByteUtils.ByteToS7(profileData[currentByte]);
				step(trend, 1);
				// Go ahead with one byte
				currentByte = currentByte + 1;
			} else if ((profileData[currentByte] & ~0x3f) == DELTA_WATER) {
				// Delta water temperature: S6
				trend.water = trend.water + ByteUtils.ByteToS6(profileData[currentByte]);
				// This emits no sample; the new temperature shows up in the next depth or time
				// sample.
				currentByte = currentByte + 1;
			} else if ((profileData[currentByte] & ~0x1f) == TIME_INFO) {
				// Time information: number of samples with unchanged values (U5)
				int value = (profileData[currentByte] & 0x1f);
				// Repeats the current values value times (0 to 31); a count of 0 emits nothing.
				step(trend, value);
				// Go ahead with one byte
				currentByte = currentByte + 1;
			} else if ((profileData[currentByte] & ~0xf) == DELTA_ALARM) {
				// Delta alarms: U4
				trend.alarm = profileData[currentByte] & 0xf;
				// Go ahead with one byte
				currentByte = currentByte + 1;
			} else if ((profileData[currentByte] & ~7) == LARGE_DEPTH) {
				// Large delta depth: S11
				trend.depth = trend.depth
						+ ByteUtils.ByteToS11(new byte[] { profileData[currentByte], profileData[currentByte + 1] });
				// Two-byte records need the next byte to be inside the array.
				step(trend, 1);
				// Go ahead with two bytes
				currentByte = currentByte + 2;
			} else if ((profileData[currentByte] & ~3) == LARGE_WATER) {
				// Large delta water temperature: S10
				trend.water = trend.water
						+ ByteUtils.ByteToS10(new byte[] { profileData[currentByte], profileData[currentByte + 1] });
				// Go ahead with two bytes
				currentByte = currentByte + 2;
			} else if ((profileData[currentByte] & ~1) == ABS_DEPTH) {
				// Absolute depth: S16, stored with the low byte first
				trend.depth = ByteUtils.ByteToS16(new byte[] { profileData[currentByte + 2], profileData[currentByte + 1] });
				// Sets the depth outright instead of adding to it. The & ~1 test accepts both 0xFC
				// and 0xFD.
				step(trend, 1);
				// Go ahead with three bytes
				currentByte = currentByte + 3;
			} else if (profileData[currentByte] == ABS_WATER) {
				// Absolute water temperature: S16, stored with the low byte first
				trend.water = ByteUtils.ByteToS16(new byte[] { profileData[currentByte + 2], profileData[currentByte + 1] });
				// Go ahead with three bytes
				currentByte = currentByte + 3;
			} else if (profileData[currentByte] == ALL_ALARMS[0]
					&& (profileData[currentByte + 1] & ~0x7f) == ALL_ALARMS[1]) {
				// All alarms: U6 in the second byte
				trend.alarm = profileData[currentByte + 1] & 0x3f;
				// Go ahead with two bytes
				currentByte = currentByte + 2;
			} else {
				// Any byte that fits no record prefix stops decoding, and the message gives its
				// position.
				String message = "Byte " + currentByte + " of " + profileData.length + ": Error in reading the profile data";
				throw new ProfileReaderException(message);
			}
		}
	}

	/**
	 * Appends n copies of the current state. The alarm fits in a byte because it is at most 6
	 * bits, so at most 63.
	 */
	private void step(Trend values, int n) {
		for (int i = 0; i < n; i++) {
			depthTrend.add(values.depth);
			waterTrend.add(values.water);
			alarmTrend.add((byte) values.alarm);
		}
	}

	@Override
	public void initSwimSport() throws ProfileReaderException {
	}
}

/*
 * Decodes a Smart Com profile byte stream into five parallel sample series (depth, water
 * temperature, tank, alarm and the value kept in the rbt field) and serves them as scaled arrays.
 * initTrends walks the data once, matching each record by its leading bit pattern and updating a
 * running Trend. step then appends that Trend's current values to all five vectors together, so
 * every series always has the same length. The getters only read the vectors, so they return empty
 * arrays until initTrends has run.
 */
package de.dalsavik.jtrak.dc.divereaders.smartcom;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

/**
 * Reads the dive profile of a Smart Com dive computer.
 */
public class SmartComProfileReader extends DiveProfileReader {

	/*
	 * Running values of the trend
	 */
	private class Trend {
		int depth = 0;
		int tank = 0;
		int rbt = 0;
		int water = 0;
		int alarm = 0;
	}

	/**
	 * Record tags, compared against the first byte after masking off its payload bits; each tag
	 * has one more leading 1-bit than the one before.
	 */
	private byte DELTA_TANK_DEPTH = (byte) 0x00;
	private byte DELTA_RBT = (byte) 0x80;
	private byte DELTA_WATER = (byte) 0xC0;
	private byte LARGE_TANK = (byte) 0xE0;
	private byte LARGE_DEPTH = (byte) 0xF0;
	private byte LARGE_WATER = (byte) 0xF8;
	private byte ALARMS = (byte) 0xFC;
	private byte TIME_INFO = (byte) 0xFE;

	/**
	 * Only index 1 of these arrays is compared: the second byte of a record that starts with 0xFF.
	 */
	private byte[] ABS_DEPTH = new byte[] { (byte) 0xFF, (byte) 0x00 };
	private byte[] ABS_TANK = new byte[] { (byte) 0xFF, (byte) 0x80 };
	private byte[] ABS_WATER = new byte[] { (byte) 0xFF, (byte) 0xC0 };
	private byte[] ABS_RBT = new byte[] { (byte) 0xFF, (byte) 0xE0 };

	/**
	 * Filled only by step, and never cleared in this class, so a second initTrends call appends a
	 * second series after the first.
	 */
	private java.util.Vector<Integer> depthTrend = new Vector<>();
	private java.util.Vector<Integer> waterTrend = new Vector<>();
	private java.util.Vector<Integer> tankTrend = new Vector<>();
	private java.util.Vector<Byte> alarmTrend = new Vector<>();
	private java.util.Vector<Short> rbtTrend = new Vector<>();

	public int[] getDepthTrend() {
		int[] trend = new int[depthTrend.size()];
		for (int i = 0; i < trend.length; i++) {
			// Returns stored units doubled, so a stored depth of 15 comes out as 30.
			trend[i] = depthTrend.get(i).intValue() * 2;
		}
		return trend;
	}

	public int[] getWaterTempTrend() {
		int[] trend = new int[waterTrend.size()];
		for (int i = 0; i < trend.length; i++) {
			trend[i] = waterTrend.get(i).intValue() * 4;
		}
		return trend;
	}

	public int[] getTankTrend() {
		int[] trend = new int[tankTrend.size()];
		for (int i = 0; i < trend.length; i++) {
			trend[i] = tankTrend.get(i).intValue() * 250;
		}
		return trend;
	}

	public byte[] getAlarmTrend() {
		byte[] trend = new byte[alarmTrend.size()];
		for (int i = 0; i < trend.length; i++) {
			trend[i] = alarmTrend.get(i).byteValue();
		}
		return trend;
	}

	public short[] getRbtTrend() {
		short[] trend = new short[rbtTrend.size()];
		for (int i = 0; i < trend.length; i++) {
			trend[i] = rbtTrend.get(i).shortValue();
		}
		return trend;
	}

	@Override
	protected void initTrends(boolean hasSkin) throws ProfileReaderException {
		// The branch order matters: each test checks more leading 1-bits than the one before. Both
		// sides of each == are sign-extended bytes. For example, 0x85 & ~0x3F gives 0xFFFFFF80,
		// which equals the byte 0x80 widened to int, so it is an rbt delta. 0x05 has a clear top
		// bit, so it is a tank/depth delta instead.
		int currentByte = 0;
		Trend trend = new Trend();
		while (currentByte < this.profileData.length) {
			if ((this.profileData[currentByte] & ~0x7F) == this.DELTA_TANK_DEPTH) {
				// This two-byte record carries a tank change in the first byte and a signed depth
				// change in the second (-128..127). It then records one sample.
				trend.tank += ByteUtils.ByteToS7(this.profileData[currentByte]);
				trend.depth += this.profileData[currentByte + 1];
				step(trend, 1);
				currentByte++;
				currentByte++;
				continue;
			}
			if ((this.profileData[currentByte] & ~0x3F) == this.DELTA_RBT) {
				trend.rbt += ByteUtils.ByteToS6(this.profileData[currentByte]);
				currentByte++;
				continue;
			}
			if ((this.profileData[currentByte] & ~0x1F) == this.DELTA_WATER) {
				trend.water += ByteUtils.ByteToS5(this.profileData[currentByte]);
				currentByte++;
				continue;
			}
			if ((this.profileData[currentByte] & ~0x0F) == this.LARGE_TANK) {
				trend.tank += ByteUtils
						.ByteToS12(new byte[] { this.profileData[currentByte], this.profileData[currentByte + 1] });
				currentByte++;
				currentByte++;
				continue;
			}
			if ((this.profileData[currentByte] & ~0x07) == this.LARGE_DEPTH) {
				trend.depth += ByteUtils
						.ByteToS11(new byte[] { this.profileData[currentByte], this.profileData[currentByte + 1] });
				// Only depth records (small, large, absolute) and TIME_INFO emit samples. Tank,
				// rbt, water and alarm changes appear only in the next sample emitted.
				step(trend, 1);
				currentByte++;
				currentByte++;
				continue;
			}
			if ((this.profileData[currentByte] & ~0x03) == this.LARGE_WATER) {
				trend.water += ByteUtils
						.ByteToS10(new byte[] { this.profileData[currentByte], this.profileData[currentByte + 1] });
				currentByte++;
				currentByte++;
				continue;
			}
			if ((this.profileData[currentByte] & ~0x01) == this.ALARMS) {
				// This replaces the alarm value rather than adding to it, keeping the low six bits
				// of the next byte.
				trend.alarm = this.profileData[currentByte + 1] & 0x3F;
				currentByte++;
				currentByte++;
				continue;
			}
			if (this.profileData[currentByte] == this.TIME_INFO) {
				// The second byte is read unsigned, so 0xFE 0x05 repeats the current values five
				// times, and a count of 0 adds nothing.
				int value = ByteUtils.ByteToU8(this.profileData[currentByte + 1]);
				step(trend, value);
				currentByte++;
				currentByte++;
				continue;
			}
			if ((this.profileData[currentByte] & 0xFF) == 0xFF) {
				// ABS
				if ((this.profileData[currentByte + 1] & ~0x7F) == this.ABS_DEPTH[1]) {
					// Absolute values take bytes +3 and +2 in that order, so the value's bytes are
					// swapped before ByteToS16 reads them.
					trend.depth = ByteUtils
							.ByteToS16(new byte[] { this.profileData[currentByte + 3], this.profileData[currentByte + 2] });
					step(trend, 1);
					currentByte++;
					currentByte++;
					currentByte++;
					currentByte++;
					continue;
				}
				if ((this.profileData[currentByte + 1] & ~0x3F) == this.ABS_TANK[1]) {
					trend.tank = ByteUtils
							.ByteToS16(new byte[] { this.profileData[currentByte + 3], this.profileData[currentByte + 2] });
					currentByte++;
					currentByte++;
					currentByte++;
					currentByte++;
					continue;
				}
				if ((this.profileData[currentByte + 1] & ~0x1F) == this.ABS_WATER[1]) {
					trend.water = ByteUtils
							.ByteToS16(new byte[] { this.profileData[currentByte + 3], this.profileData[currentByte + 2] });
					currentByte++;
					currentByte++;
					currentByte++;
					currentByte++;
					continue;
				}
				if ((this.profileData[currentByte + 1] & ~0x0F) == this.ABS_RBT[1]) {
					// This absolute record is three bytes long, not four, and sets rbt to the
					// signed third byte.
					trend.rbt = this.profileData[currentByte + 2];
					currentByte++;
					currentByte++;
					currentByte++;
					continue;
				}
			}
			// This is reached by any first byte matching no tag, and by a 0xFF byte whose second
			// byte matches no absolute tag.
			throw new ProfileReaderException("Byte " + currentByte + " of " + this.profileData.length
					+ ": Error in reading the profile data");
		}
	}

	/*
	 * append the current values n times
	 */
	private void step(Trend values, int n) {
		for (int i = 0; i < n; i++) {
			depthTrend.add(Integer.valueOf(values.depth));
			waterTrend.add(Integer.valueOf(values.water));
			// The narrowing casts keep alarm within a byte and rbt within a short.
			alarmTrend.add(Byte.valueOf((byte)values.alarm));
			tankTrend.add(Integer.valueOf(values.tank));
			rbtTrend.add(Short.valueOf((short) values.rbt));
		}
	}

	@Override
	public void initSwimSport() throws ProfileReaderException {
	}

}

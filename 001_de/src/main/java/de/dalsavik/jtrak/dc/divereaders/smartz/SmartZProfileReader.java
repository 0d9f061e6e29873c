/*
 * Decodes a compressed dive-profile byte stream into per-sample series of depth, tank-1 pressure,
 * RBT, water temperature and alarms. initTrends walks profileData once and matches each lead
 * byte's bit prefix to a code one to four bytes long. Each code either adjusts or replaces running
 * values in a Trend, and step appends those running values to all five vectors. Only depth codes
 * and repeat codes emit samples, so any other change shows up in the next sample. The get methods
 * copy the vectors into new arrays, scaling some of them.
 */
package de.dalsavik.jtrak.dc.divereaders.smartz;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

public class SmartZProfileReader extends DiveProfileReader {

    /**
     * Running values that codes add to or overwrite; tank2 and tank3 are set by absolute codes,
     * but step records only the other five fields.
     */
    protected class Trend {
	public int	depth	= 0;
	public int	tank1	= 0;
	public int	rbt		= 0;
	public int	water	= 0;
	public int	alarms	= 0;
	public int	tank2	= 0;
	public int	tank3	= 0;
    }

    /**
     * Each constant is a prefix pattern: initTrends masks off the low x bits of a byte and
     * compares the rest with it. Both sides are sign-extended to int, so a lead byte 0x85 gives
     * 0xFFFFFF85 & ~0x3f = 0xFFFFFF80, which equals DELTA_RBT widened to -128.
     */
    protected byte	DELTA_TANK_DEPTH	= (byte) 0;							// 0xxxxxxx
    protected byte	DELTA_RBT			= (byte) 0x80;						// 10xxxxxx
    protected byte	DELTA_WATER			= (byte) (0x80 | 0x40);				// 110xxxxx
    protected byte	LARGE_TANK1			= (byte) (0x80 | 0x40 | 0x20);		// 1110xxxx
    protected byte	LARGE_DEPTH			= (byte) (0x80 | 0x40 | 0x20 | 0x10);	// 11110xxx
    protected byte	LARGE_WATER			= (byte) (0x80 | 0x40 | 0x20 | 0x10 | 8);	// 111110xx
    protected byte	ALARMS				= (byte) (0x80 | 0x40 | 0x20 | 0x10 | 8
													| 4);												// 1111110x

    protected byte	TIME_INFO	= (byte) (0x80 | 0x40 | 0x20 | 0x10 | 8 | 4
												| 2);													// 11111110
    /**
     * The lead byte is tested only against ABS_DEPTH[0]; each second element is then matched under
     * its own mask.
     */
    protected byte[]	ABS_DEPTH	= { (byte) 0xff, 0 };
    protected byte[]	ABS_WATER	= { (byte) 0xff, (byte) 0x80 };
    protected byte[]	ABS_TANK1	= { (byte) 0xff, (byte) 0xc0 };
    protected byte[]	ABS_TANK2	= { (byte) 0xff, (byte) 0xe0 };
    protected byte[]	ABS_TANK3	= { (byte) 0xff, (byte) 0xf0 };
    protected byte[]	ABS_RBT		= { (byte) 0xff, (byte) 0xf8 };

    /**
     * Parallel series filled by step, which adds one element to each per sample, so all five stay
     * the same length; nothing here clears them, so a second initTrends run appends after the
     * earlier samples.
     */
    protected Vector<Integer>	depthTrend;
    protected Vector<Short>		rbtTrend;
    protected Vector<Integer>	waterTrend;
    protected Vector<Integer>	tank1Trend;
    protected Vector<Short>		alarmTrend;

    public SmartZProfileReader() {
	depthTrend = new Vector<Integer>();
	rbtTrend = new Vector<Short>();
	waterTrend = new Vector<Integer>();
	tank1Trend = new Vector<Integer>();
	alarmTrend = new Vector<Short>();
    }

    /**
     * Builds a new array on each call, with each raw depth doubled, e.g. a stored 15 becomes 30.
     */
    public int[] getDepthTrend() {
	int retval[] = new int[depthTrend.size()];
	for (int i = 0; i < retval.length; i++) {
	    retval[i] = depthTrend.get(i).intValue() * 2;
	}
	return retval;
    }

    /**
     * Copied as is, with no scaling.
     */
    public short[] getRbtTrend() {
	short retval[] = new short[rbtTrend.size()];
	for (int i = 0; i < retval.length; i++) {
	    retval[i] = rbtTrend.get(i).shortValue();
	}
	return retval;
    }

    public int[] getWaterTempTrend() {
	int retval[] = new int[waterTrend.size()];
	for (int i = 0; i < retval.length; i++) {
	    // Raw water value times four, e.g. -3 becomes -12.
	    retval[i] = waterTrend.get(i).intValue() * 4;
	}
	return retval;
    }

    public int[] getTank1Trend() {
	int retval[] = new int[tank1Trend.size()];
	for (int i = 0; i < retval.length; i++) {
	    // Raw tank-1 value times 250, e.g. 8 becomes 2000.
	    retval[i] = tank1Trend.get(i).intValue() * 250;
	}
	return retval;
    }

    public short[] getAlarmTrend() {
	short retval[] = new short[alarmTrend.size()];
	for (int i = 0; i < retval.length; i++) {
	    retval[i] = alarmTrend.get(i).shortValue();
	}
	return retval;
    }

    @Override
    public void initSwimSport() throws ProfileReaderException {
    }

    @Override
    protected void initTrends(boolean hasSkin) throws ProfileReaderException {
	// Index of the next code's lead byte; each branch advances it by exactly the length of the
	// code it consumed.
	int currentByte = 0;

	/*
	 * initialize "current" depth, tank1G1 pressure and RBT, water temperature and the alerts
	 */

	Trend trend = new Trend();

	// The prefix tests run from the shortest to the longest prefix and together cover all 256 lead
	// values, so each pass either advances currentByte or throws.
	while (currentByte < profileData.length) {

	    if ((profileData[currentByte] & ~0x7f) == DELTA_TANK_DEPTH) {

		// 0xxxxxxx xxxxxxxx
		checkAvailable(currentByte, 2);
		// The lead byte's low seven bits are a signed tank-1 delta, and the whole second byte is
		// added to depth as a signed Java byte, from -128 to 127.
		trend.tank1 += ByteUtils.ByteToS7(profileData[currentByte]);
		trend.depth += profileData[currentByte + 1];
		step(trend, 1);
		currentByte += 2;
	    } else if ((profileData[currentByte] & ~0x3f) == DELTA_RBT) {

		// 10xxxxxx
		trend.rbt += ByteUtils.ByteToS6(profileData[currentByte]);
		// One-byte codes need no checkAvailable because the loop condition already guarantees the
		// lead byte.
		currentByte++;
	    } else if ((profileData[currentByte] & ~0x1f) == DELTA_WATER) {

		// 110xxxxx
		trend.water += ByteUtils.ByteToS5(profileData[currentByte]);
		currentByte++;
	    } else if ((profileData[currentByte] & ~0x0f) == LARGE_TANK1) {

		// 1110xxxx xxxxxxxx
		checkAvailable(currentByte, 2);
		// 12-bit signed tank-1 delta spread over the low four lead bits and the next byte; unlike
		// the short form, it emits no sample.
		trend.tank1 += ByteUtils.ByteToS12(new byte[] { profileData[currentByte],
			profileData[currentByte + 1] });
		currentByte += 2;
	    } else if ((profileData[currentByte] & ~0x07) == LARGE_DEPTH) {

		// 11110xxx xxxxxxxx
		checkAvailable(currentByte, 2);
		trend.depth += ByteUtils.ByteToS11(new byte[] { profileData[currentByte], profileData[currentByte + 1] });
		step(trend, 1);
		currentByte += 2;
	    } else if ((profileData[currentByte] & ~0x03) == LARGE_WATER) {

		// 111110xx xxxxxxxx
		checkAvailable(currentByte, 2);
		trend.water += ByteUtils.ByteToS10(new byte[] { profileData[currentByte], profileData[currentByte + 1] });
		currentByte += 2;
	    } else if ((profileData[currentByte] & ~(0x01)) == ALARMS) {

		// 1111110x xxxxxxxx
		checkAvailable(currentByte, 2);
		// Alarms are replaced rather than summed and stay in force for all later samples.
		trend.alarms = ByteUtils.ByteToS10(new byte[] { profileData[currentByte], profileData[currentByte + 1] });
		currentByte += 2;
	    } else if ((profileData[currentByte] & ~0x00) == TIME_INFO) {

		/*
		 * there are a lot of possibilities: 1. 11111110 xxxxxxxx: repeat the current values as often as given in next byte 2. 11111111 00000000 xxxxxxxx xxxxxxxx: absolute depth seen. Read signed 16 bit
		 * integer 3. 11111111 10000000 xxxxxxxx xxxxxxxx: absolute water temperature seen. Read signed 16 bit integer 4. 11111111 11000000 xxxxxxxx xxxxxxxx: absolute tank1 pressure. Read
		 * signed 16 bit integer 5. 11111111 11100000 xxxxxxxx xxxxxxxx: absolute tank2 pressure. Read signed 16 bit integer 6. 11111111 11110000 xxxxxxxx xxxxxxxx: absolute tank3 pressure. Read
		 * signed 16 bit integer 7. 11111111 11111000 xxxxxxxx : absolute RBT seen. Read next byte as whole number
		 */
		checkAvailable(currentByte, 2);
		// Repeat count, read unsigned from 0 to 255: 0xFE 0x03 appends the current values three
		// times, and a count of 0 appends nothing but still consumes two bytes.
		int value = ByteUtils.ByteToU8(profileData[currentByte + 1]);
		step(trend, value);
		currentByte += 2;
	    } else if ((profileData[currentByte] & ~0x00) == ABS_DEPTH[0]) {
		checkAvailable(currentByte, 2);
		if ((profileData[currentByte + 1] & ~0x7f) == ABS_DEPTH[1]) {
		    checkAvailable(currentByte, 4);
		    // Absolute depth replaces the running depth, so later deltas build on it; the byte at
		    // offset 3 is passed before the byte at offset 2.
		    trend.depth = ByteUtils
			    .ByteToS16(new byte[] { profileData[currentByte + 3], profileData[currentByte + 2] });
		    step(trend, 1);
		    currentByte += 4;
		} else if ((profileData[currentByte + 1] & ~0x3f) == ABS_WATER[1]) {
		    checkAvailable(currentByte, 4);
		    trend.water = ByteUtils.ByteToS16(new byte[] { profileData[currentByte + 3],
			    profileData[currentByte + 2] });
		    currentByte += 4;
		} else if ((profileData[currentByte + 1] & ~0x1f) == ABS_TANK1[1]) {
		    checkAvailable(currentByte, 4);
		    trend.tank1 = ByteUtils.ByteToS16(new byte[] { profileData[currentByte + 3],
			    profileData[currentByte + 2] });
		    currentByte += 4;
		} else if ((profileData[currentByte + 1] & ~0x0f) == ABS_TANK2[1]) {
		    checkAvailable(currentByte, 4);
		    trend.tank2 = ByteUtils.ByteToS16(new byte[] { profileData[currentByte + 3],
			    profileData[currentByte + 2] });
		    currentByte += 4;
		} else if ((profileData[currentByte + 1] & ~0x07) == ABS_TANK3[1]) {
		    checkAvailable(currentByte, 4);
		    trend.tank3 = ByteUtils.ByteToS16(new byte[] { profileData[currentByte + 3],
			    profileData[currentByte + 2] });
		    currentByte += 4;
		} else if ((profileData[currentByte + 1] & ~0x03) == ABS_RBT[1]) {
		    // This code is three bytes long: the new RBT is the single unsigned byte that follows.
		    checkAvailable(currentByte, 3);
		    trend.rbt = ByteUtils.ByteToU8(profileData[currentByte + 2]);
		    currentByte += 3;
		} else {
		    // Reached for second bytes 0xfc to 0xff, which match none of the absolute prefixes.
		    throw new ProfileReaderException("Byte " + currentByte + " of " + profileData.length
			    + ": Error in reading the profile data");
		}
	    }
	}
    }

    private void checkAvailable(int currentByte, int count) throws ProfileReaderException {
	// With length 10, index 9 and count 2, 11 > 10, so it throws instead of reading past the end.
	if (currentByte + count > profileData.length) {
	    throw new ProfileReaderException("Byte " + currentByte + " of " + profileData.length
		    + ": Error in reading the profile data");
	}
    }

    /**
     * Appends n identical samples; rbt and alarms are narrowed to short, which keeps their low 16
     * bits.
     */
    protected void step(Trend values, int n) {
	for (int i = 0; i < n; i++) {
	    depthTrend.add(values.depth);
	    rbtTrend.add((short) values.rbt);
	    tank1Trend.add(values.tank1);
	    waterTrend.add(values.water);
	    alarmTrend.add((short) values.alarms);
	}
    }

}

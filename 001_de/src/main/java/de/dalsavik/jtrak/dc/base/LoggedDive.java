/*
 * Models a recorded dive around a pressure trend in mbar whose first sample serves as the
 * reference level. Depth tests, maximum and average depth, air consumption and ascent-rate checks
 * all read that one array. The immersion value defaults from the current time and, when set, also
 * rebuilds the dive date; together with the device ID it decides identity and sort order. A
 * clamped cursor position notifies observers when it moves, and time-at-position results are
 * capped by a limit derived from dive time and apnea mode.
 */
package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.base.annotation.XmlMark;
import de.dalsavik.jtrak.util.TCUtils;

import java.util.Date;

/**
 * This is a Dive class for logged or recorded dives.
 */
public class LoggedDive extends Dive {
	/**
	 * Norm für kein Tauchen
	 */
	final static int NODIVE_DEPTH = 150;
	/** trend is mbar */
	private int[] mbar_trend = new int[0];
	private int position;
	/**
	 * Converted from the current time by TCUtils, so a dive that never gets setImmersion still has
	 * an immersion value.
	 */
	private long immersion = TCUtils.getTimeToImmersion(new Date().getTime());

	/**
	 * set ImmersionTime (XML special)
	 */
	@XmlMark (assignedTo="Immersion", type=XmlMark.Type.SETTER)
	public void setImmersion(long pv_immersion) {
		this.immersion = pv_immersion;
		// Deriving the date here keeps getDate consistent with the immersion value.
		this.date = new Date(TCUtils.getImmersionToTime(pv_immersion));
	}

	/**
	 * get immersion time2time (XML special)
	 */
	@XmlMark (assignedTo="Immersion", type=XmlMark.Type.GETTER)
	public long getImmersion() {
		return this.immersion;
	}

	/** Dives are identical if immersion time and device ID match */
	@Override
	public boolean identWith(Dive pvDive) {
		boolean lvIdent = false;

	    // Only another LoggedDive can match; any other Dive, or null, gives false.
	    if (pvDive instanceof LoggedDive) {
		    lvIdent = 
                getImmersion() == ((LoggedDive)pvDive).getImmersion() &&
                getDeviceID() == pvDive.getDeviceID();
	    } 

	    return lvIdent;
	}

	/**
	 * comparable interface, this method is called if the list should be sorted. 
	 * LoggedDives are ordered by their immersion time.
	 */
	@Override
	public int compareTo(Object arg0) {
		if(arg0 instanceof LoggedDive){
			LoggedDive lv_dive =(LoggedDive) arg0;
			// The sign of the immersion difference decides the order; other types fall back to the
			// parent comparison.
			return (int)(this.getImmersion() - lv_dive.getImmersion());
		} else {
			return super.compareTo(arg0);
		}
	}
	
	@Override
	public Date getDate() {
		return this.date;
	}

	/**
	 * set Depth Trend
	 */
	public void setDepth_2mbar_Range(int[] data) {
		this.mbar_trend = new int[data.length];
		for (int i = 0; i < mbar_trend.length; i++) {
			// Each 2 mbar unit becomes mbar, e.g. a raw 500 is stored as 1000.
			this.mbar_trend[i] = data[i] * 2;
		}
	}

	/**
	 * set Depth Trend
	 */
	public void setDepth_1mbar_Range(int[] data) {
		// Stores the given array itself, so later changes to the caller's array show in this dive.
		this.mbar_trend = data;
	}

	/**
	 * get Depth Trend
	 */
	public int[] getDepth_1mbar_Range() {
		return this.mbar_trend;
	}

	public int getAbsPressure() {
		return this.mbar_trend[0];
	}

	public int getLength() {
		return this.mbar_trend.length;
	}

	public int getMaxDepthAtPos(int pvPos) {
		if (pvPos < 0 || pvPos >= this.mbar_trend.length) {
			// Out-of-range positions return the first sample instead of a maximum.
			return this.mbar_trend[0];
		}

		int res = 0;
		// Running maximum over samples 0..pvPos; e.g. {1000, 1200, 1100} at position 2 gives 1200.
		for (int i = 0; i <= pvPos; i++) {
			if (res < mbar_trend[i]) {
				res = mbar_trend[i];
			}
		}
		return res;
	}

	@Override
	public int getAverageDepth() {
		long depth = 0;
		if ((this.mbar_trend != null) && (this.mbar_trend.length > 0) && (this.getDiveTime() > 0)) {
			for (int i = 0; i < this.mbar_trend.length; i++) {
				depth += this.mbar_trend[i];
			}
			// Integer mean, e.g. {1000, 1200, 1100} gives 1100; stays 0 when the dive time is 0.
			depth /= this.mbar_trend.length;
		}
		return (int) depth;
	}

	@Override
	public int getAverageAirConsumption() {
		int amv = 0;
		if ((this.getAverageDepth() > 0) && (this.getDiveTime() > 0)) {
			// Integer division truncates, so the result is 0 whenever the divisor exceeds the
			// numerator.
			amv = (this.getTankStartPressure() - this.getTankEndPressure()) * this.getTankVolume()
					/ (this.getDiveTime() * (1000 + this.getAverageDepth()));
		}
		return amv;
	}

	public boolean isPositionInDive(int pv_pos) {
		if ((this.mbar_trend.length != 0) && (pv_pos >= 0)
				&& (pv_pos < this.mbar_trend.length)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDeepEnough(int pv_pos) {
		if ((this.mbar_trend.length != 0) && (pv_pos >= 0)
				&& (pv_pos < this.mbar_trend.length)
				&& (mbar_trend[pv_pos] - mbar_trend[0] >= NODIVE_DEPTH)) {
			return true;
		} else {
			return false;
		}
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int pv_pos) {
		if (this.getLength() > 0) {
			// Clamps into 0..length-1, e.g. 250 on a 200-sample trend becomes 199; with an empty
			// trend nothing changes and no one is notified.
			this.position = pv_pos < 0 ? 0 : ((pv_pos >= this.getLength()) ? this
					.getLength() - 1
					: pv_pos);
			setChanged();
			notifyObservers("DIVE_POSITION_CHANGED");
		}
	}

	public int getDiveTimeAtPos(int pv_pos) {
		int lv_res = 0;
		if (this.isPositionInDive(pv_pos)) {
			// Walks back from pv_pos to the latest deep-enough sample and returns its index,
			// capped at the end-time position; 0 if none is found.
			for (int i = pv_pos; i >= 0; i--) {
				if (this.isDeepEnough(i)) {
					lv_res = i < this.getEndTimePosition() ? i : this
							.getEndTimePosition();
					break;
				}
			}
		}
		return lv_res;
	}

	protected int getEndTimePosition() {
		// A dive time of 8 gives 120 outside apnea and 480 in apnea mode.
		int mul = this.isApneaOn() ? 60 : 15;
		return this.getDiveTime() * mul;
	}

	/**
	 * @param pv_pos
	 *            position in the depth trend
	 * @return allowed ascension at this position
	 */
	private double getAscensionQuota(int pv_pos) {
		double lv_index = 0.014;
		int lv_depth;

		if (pv_pos < mbar_trend.length) {
			lv_depth = mbar_trend[pv_pos] - mbar_trend[0];
			// 1000 below the first sample gives 0.014 * 1000 + 46 = 60.
			return lv_index * lv_depth + 46;
		}
		return 0;
	}

	private int getAscension(int pv_pos) {
		int lv_int = 0;

		if (pv_pos > 0 && pv_pos < mbar_trend.length) {
			// Positive when pressure falls from the previous sample; position 0 and out-of-range
			// give 0.
			lv_int = mbar_trend[pv_pos - 1] - mbar_trend[pv_pos];
		}
		return lv_int;
	}

	public boolean isAscensionTooFast(int pv_pos) {
		if (this.getAscension(pv_pos) > this.getAscensionQuota(pv_pos)) {
			return true;
		}
		return false;
	}
}

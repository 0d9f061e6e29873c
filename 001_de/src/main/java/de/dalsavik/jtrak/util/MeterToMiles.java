package de.dalsavik.jtrak.util;

/**
 * Conversion from meters to miles
 * 
 *
 */
public class MeterToMiles implements Transformator {

	/**
	 * 1609.34 meters per mile; recompute multiplies back.
	 */
	public double compute(double arg) {
		return (arg/1609.34);
	}

	public double recompute(double arg) {
		return (arg*1609.34);
	}

}

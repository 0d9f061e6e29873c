package de.dalsavik.jtrak.util;

/**
 * Conversion between the reference unit (as stored) and a display unit
 */
public interface Transformator {

	/**
	 * Reference value to display value
	 */
	public double compute(double arg);

	/**
	 * Display value back to the reference value
	 */
	public double recompute(double arg);

}

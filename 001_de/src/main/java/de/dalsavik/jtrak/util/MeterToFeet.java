package de.dalsavik.jtrak.util;

/**
 * Conversion from meter to feet
 * 
 * meter*1000 : 304.8 = feet
 * 
 */
public class MeterToFeet implements Transformator {

	/**
	 * Meters become millimeters, divided by 304.8 mm per foot: 1 m gives about 3.281 ft.
	 */
	public double compute(double arg) 
	    {
	    return (arg*1000)/304.8;
	    }

	public double recompute(double arg)
	    {
	    return (arg*304.8)/1000.0D;
        }

}

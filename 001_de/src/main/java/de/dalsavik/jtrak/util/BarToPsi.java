/*
 * Converts bar to psi by multiplying by 14.504, and converts back by dividing; 2 bar gives 29.008
 * psi.
 */
package de.dalsavik.jtrak.util;

/**
 * Conversion from bar to psi
 * 
 */
public class BarToPsi implements Transformator
 {

 public double compute (double arg) 
    {
    return (arg*14.504);
    }

 public double recompute (double arg) 
    {
    return (arg/14.504);
    }

 }

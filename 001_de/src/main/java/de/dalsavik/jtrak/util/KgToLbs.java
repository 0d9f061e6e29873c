/*
 * Converts kilograms to pounds by multiplying by 2.205, and converts back by dividing; 10 kg gives
 * 22.05 lb.
 */
package de.dalsavik.jtrak.util;

/**
 * Conversion from kilograms to pounds
 * 
 */
public class KgToLbs implements Transformator
 {

 public double compute (double arg) 
    {
    return (arg*2.205);
    }

 public double recompute (double arg) 
    {
    return (arg/2.205);
    }

 }

package de.dalsavik.jtrak.util;

/**
 * Conversion from liter to cubic feet
 * 
 */
public class LiterToCft implements Transformator
 {

 /**
  * 0.035 cubic feet per liter: 100 liters gives 3.5 cft.
  */
 public double compute (double arg) 
    {
    return (arg*0.035);
    }

 public double recompute (double arg) 
    {
    return (arg/0.035);
    }

 }

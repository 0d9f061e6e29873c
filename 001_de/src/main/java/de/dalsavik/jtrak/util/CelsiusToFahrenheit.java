/*
 * Converts Celsius to Fahrenheit as 32 + 9C/5, and back as (F-32)*5/9; 100 gives 212, and 212
 * gives 100.
 */
package de.dalsavik.jtrak.util;

/**
 * Conversion from celsius to fahrenheit
 * 
 */
public class CelsiusToFahrenheit implements Transformator
 {

 public CelsiusToFahrenheit ()
    {
    }
    
 public double compute (double celsius) 
    {
    return (32+((9*celsius)/5.0D));
    }

 public double recompute (double fahrenheit) 
    {
    return ((fahrenheit-32)*5)/9.0D;
    }
  
 }

package de.dalsavik.jtrak.util;

/**
 * Checked exception with package-private access, usable only within this package.
 */
class Invalid_Angular_Data extends Exception	
	{
    private static final long serialVersionUID = 1L;
		/** Constructs with a message string
		 */
		
    Invalid_Angular_Data (String s) 
		{
		super (s);
		} 
	}

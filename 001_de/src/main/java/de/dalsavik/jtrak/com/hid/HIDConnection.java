/*
 * Declares a deprecated class that holds only a static log4j logger.
 */
package de.dalsavik.jtrak.com.hid;

import org.apache.log4j.Logger;

@Deprecated
public class HIDConnection {
	
	private static Logger logger = Logger.getLogger(HIDConnection.class);
	
	
}

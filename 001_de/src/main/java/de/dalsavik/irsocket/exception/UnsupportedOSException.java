package de.dalsavik.irsocket.exception;

/**
 * 
 * Underlying operating system not supported or not available
 * 
 */
@SuppressWarnings("serial")
public class UnsupportedOSException extends Exception {
}

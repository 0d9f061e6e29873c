package de.dalsavik.irsocket.exception;

import java.io.IOException;

/**
 * 
 * Connection timeout exceeded
 * 
 */
@SuppressWarnings("serial")
public class ConnectionTimeoutException extends IOException {

}

package de.dalsavik.jtrak.com.irda.exception;

/**
 * Signalisisert Nutzerabbruch
 */
public class UserTerminationException extends Exception {
} // UserTerminationException

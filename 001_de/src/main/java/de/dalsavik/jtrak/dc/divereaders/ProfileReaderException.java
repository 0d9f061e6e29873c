/*
 * Unchecked exception that carries only a message, declared by the profile-reader setup and
 * parsing methods.
 */
package de.dalsavik.jtrak.dc.divereaders;

public class ProfileReaderException extends RuntimeException {

	private static final long serialVersionUID = 5585271716357315241L;


	public ProfileReaderException(String msg) {
		super(msg);
	}
	
}

/*
 * Unchecked exception that carries only a message; DiveFactory catches and ignores it around its
 * DiveDictionary apnea checks.
 */
package de.dalsavik.jtrak.dc.divereaders;

public class DictionaryException extends RuntimeException {

	private static final long serialVersionUID = 6167477715597169020L;


	public DictionaryException(String msg) {
		super(msg);
	}
	
}

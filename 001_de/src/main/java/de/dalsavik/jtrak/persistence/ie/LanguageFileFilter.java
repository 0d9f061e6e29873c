/*
 * Sets up the inherited file filter with the extension lng and the label G2-Language.
 */
package de.dalsavik.jtrak.persistence.ie;

public class LanguageFileFilter extends AbstractFileFilter {
	public LanguageFileFilter(){
		super(new String[]{"lng"},"G2-Language");
	}

}

/*
 * Sets up the inherited file filter with the extension fnt and the label G2-Font.
 */
package de.dalsavik.jtrak.persistence.ie;

public class FontFileFilter extends AbstractFileFilter {
	public FontFileFilter(){
		super(new String[]{"fnt"},"G2-Font");
	}

}

/*
 * Sets up the inherited file filter with the extensions bmp, jpg and gif and the label
 * G2-Pictures.
 */
package de.dalsavik.jtrak.persistence.ie;

public class PictureFileFilter extends AbstractFileFilter {
	public PictureFileFilter(){
		super(new String[]{"bmp","jpg","gif"},"G2-Pictures");
	}

}

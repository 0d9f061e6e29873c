/*
 * Sets up the inherited file filter with the extension fup and the label G2-Feature.
 */
package de.dalsavik.jtrak.persistence.ie;

public class FeatureFileFilter extends AbstractFileFilter {
	public FeatureFileFilter(){
		super(new String[]{"fup"},"G2-Feature");
	}

}

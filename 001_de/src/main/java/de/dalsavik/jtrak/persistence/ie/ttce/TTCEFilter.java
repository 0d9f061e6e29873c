/*
 * Hands AbstractFileFilter one suffix, asd, together with the label TravelTRAK.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.persistence.ie.AbstractFileFilter;

public class TTCEFilter extends AbstractFileFilter {
	
	public TTCEFilter() {
		super(new String[]{"asd"}, "TravelTRAK");
	}

}

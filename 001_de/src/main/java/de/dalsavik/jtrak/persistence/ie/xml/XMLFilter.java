package de.dalsavik.jtrak.persistence.ie.xml;

import de.dalsavik.jtrak.persistence.ie.AbstractFileFilter;

/**
 *
 * filter for the xml files
 */
public class XMLFilter extends AbstractFileFilter {

	/**
	 * construction.
	 */
	public XMLFilter() {
		// Passes one extension, xml, without a leading dot, and the description XML File.
		super(new String[] { "xml" }, "XML File");
	}
}

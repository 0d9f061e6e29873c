/*
 * Standalone program that uses JDOM to write a one-element XML document, a "test" root holding the
 * text 453256, to a fixed file path.
 */
package de.dalsavik.jtrak.persistence.ie.xml;

import java.io.FileOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class XMLWriter {
	public static void main(String[] args) throws Exception{
		final Element root = new Element("test");
		root.setText("453256");
		
		final Document iv_out = new Document(root);
		final XMLOutputter outputter = new XMLOutputter();
			
		FileOutputStream is = new FileOutputStream("/root/test");
		try {
			outputter.output(iv_out, is);
		} finally {
			is.close();
		}
		
	}

}

package de.dalsavik.jtrak.persistence.ie.xml;

import java.io.File;
import java.util.Observable;

/**
 * simple export of a xml logbook.
 * 
 *
 */
public class XMLExporter extends Observable {

	//*****************************************************************
	// STATISCH
	//*****************************************************************

	/**
	* singleton instance.
	*/
	private static XMLExporter exporter = null;

	/**
	* Singleton zugriff auf die Instanz.
	* @return instance
	*/
	public static XMLExporter getInstance() {
		// The instance is created on the first call and reused for every later call.
		if (exporter == null) {
			exporter = new XMLExporter();
		}
		return exporter;
	}

	//*****************************************************************
	// METHODEN
	//*****************************************************************

	/**
	 *  singleton constructor
	 */
	private XMLExporter() {
	}

	/**
	 * export the logbooks of the database into the given xml File
	 * @param file
	 * @throws Exception read or write error
	 */
	public void exportFile(File file) throws Exception {
		// A fresh writer for each export, because XMLWriter keeps the lists it collects between
		// calls and would repeat earlier entries.
		XMLWriter exportXMLFile = new XMLWriter();
		exportXMLFile.writeXMLFile(file);
	}
}

/*
 * Writes a fixed XML template, ttce_7.xml, listing named field descriptors under a TTCE root: byte
 * blocks with a size, u8, u16, u32 and string fields, and arrays of strings, each with a skip
 * flag. writeXmlFile first calls makeXmlFileString, which points the shared static TEMP_FOLDER at
 * a temp folder below DBConstants.getMainFolder() and checks that the folder exists and can be
 * read and written. Only then is the file opened and streamed with StAX. getTempFolder and
 * clearTempFolder act on whatever path TEMP_FOLDER holds when they are called.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.update.DBConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

public class XmlTemplateMaker {
	private static Logger logger = Logger.getLogger(XmlTemplateMaker.class);
	/**
	 * Static and mutable, so every instance shares it; it starts as the relative temp/ and is
	 * replaced each time makeXmlFileString reads the main folder, and both values end in a slash
	 * so file names can be appended directly.
	 */
	private static String TEMP_FOLDER = "temp/";
	
	/**
	 * Writes ttce_7.xml into the temp folder. File and stream errors are printed and passed on to
	 * the caller as IOException.
	 */
	protected void writeXmlFile() throws IOException {
		// Must come first: it sets TEMP_FOLDER and ensures the folder exists, so the
		// FileOutputStream below does not fail on a missing directory; it runs outside the try, so
		// its IOException reaches the caller without being printed here.
		makeXmlFileString();
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		// With a main folder of data the path is data/temp/ttce_7.xml; FileOutputStream replaces
		// any earlier file, and try-with-resources closes the stream on normal exit and on
		// exception alike.
		try (FileOutputStream out = new FileOutputStream(TEMP_FOLDER + "ttce_7.xml")) {
			XMLStreamWriter writer = factory.createXMLStreamWriter(out);
			writer.writeStartDocument("1.0");
			writer.writeStartElement("TTCE");
			writer.writeAttribute("version", "7");
				// The source indentation does not show the real tree: writeEmptyElement emits a
				// self-closing element and the writeAttribute calls after it attach to that
				// element, so String gets name and skip and the byte element below is its sibling,
				// not its child; only writeStartElement elements hold children, each needing its
				// own writeEndElement.
				writer.writeEmptyElement("classproperties");
				writer.writeEmptyElement("String");
				writer.writeAttribute("name", "Description");
				writer.writeAttribute("skip", "true");
					// Pattern for a byte block: a byte element with name and skip holding a size
					// child whose text is the byte count; the first writeEndElement closes size,
					// the second closes byte, giving here a byte named DiveOffset, skip true,
					// containing size with text 4.
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "DiveOffset");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "MetricUnits");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "CelsiusUnits");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "LastTransfer");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "SmartType");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "SmartSubType");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "SmartID");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "FeatureSet");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "Selection");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();

				// Pattern for a string array: an array element with name and skip holding an of
				// child with the text string; two end calls close of, then array.
				writer.writeStartElement("array");
				writer.writeAttribute("name", "Suits");
				writer.writeAttribute("skip", "true");
					writer.writeStartElement("of");
					writer.writeCharacters("string");
				writer.writeEndElement();
				writer.writeEndElement();
				writer.writeStartElement("array");
				writer.writeAttribute("name", "WeatherStrings");
				writer.writeAttribute("skip", "true");
					writer.writeStartElement("of");
					writer.writeCharacters("string");
				writer.writeEndElement();
				writer.writeEndElement();

				writer.writeStartElement("array");
				writer.writeAttribute("name", "WaterStrings");
				writer.writeAttribute("skip", "true");
					writer.writeStartElement("of");
					writer.writeCharacters("string");
				writer.writeEndElement();
				writer.writeEndElement();
				writer.writeStartElement("array");
				writer.writeAttribute("name", "SurfaceStrings");
				writer.writeAttribute("skip", "true");
					writer.writeStartElement("of");
					writer.writeCharacters("string");
				writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("array");
					writer.writeAttribute("name", "VisibilityStrings");
					writer.writeAttribute("skip", "true");
						writer.writeStartElement("of");
						writer.writeCharacters("string");
					writer.writeEndElement();
				writer.writeEndElement();
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "ShowAlarms");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("size");
						writer.writeCharacters("4");
					writer.writeEndElement();
				writer.writeEndElement();
				// Self-closing like classproperties, so the class element opened next sits
				// directly under TTCE beside logentries, not inside it.
				writer.writeEmptyElement("logentries");
				writer.writeAttribute("name", "LogEntries");
				writer.writeAttribute("skip", "true");
				
				// Left open until the second-to-last writeEndElement, so every descriptor from
				// here through the CMarker block becomes its child; its skip is false, while every
				// earlier descriptor with a skip flag uses true.
				writer.writeStartElement("class");
				writer.writeAttribute("name", "CLogEntry");
				writer.writeAttribute("skip", "false");
				writer.writeStartElement("byte");
					writer.writeAttribute("name", "SmartType");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("size");
					writer.writeCharacters("4");
				writer.writeEndElement();
				writer.writeEndElement();
				writer.writeStartElement("byte");
					writer.writeAttribute("name", "SmartSubType");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("size");
					writer.writeCharacters("4");
				writer.writeEndElement();
				writer.writeEndElement();
				// SmartID is self-closing and takes the two attributes; the TotalSize byte block
				// after it is a sibling inside class despite the deeper indentation, and Immersion
				// with PrevDive below follow the same shape.
				writer.writeEmptyElement("u32");
					writer.writeAttribute("name", "SmartID");
					writer.writeAttribute("skip", "false");
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "TotalSize");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("size");
					writer.writeCharacters("4");
				writer.writeEndElement();
				writer.writeEndElement();

					writer.writeEmptyElement("u32");
					writer.writeAttribute("name", "Immersion");
					writer.writeAttribute("skip", "false");
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "PrevDive");
					writer.writeAttribute("skip", "false");
					writer.writeStartElement("size");
					writer.writeCharacters("4");
				writer.writeEndElement();
				writer.writeEndElement();

					writer.writeStartElement("byte");
					writer.writeAttribute("name", "UtcDifference");
					writer.writeAttribute("skip", "false");
					writer.writeStartElement("size");
					writer.writeCharacters("4");
				writer.writeEndElement();
				writer.writeEndElement();

				// u8, u16 and u32 descriptors are self-closing and carry only name and skip;
				// unlike byte blocks they have no size child.
				writer.writeEmptyElement("u8");
				writer.writeAttribute("name", "RepetitiveNumber");
				writer.writeAttribute("skip", "true");
								
				writer.writeEmptyElement("u8");
				writer.writeAttribute("name", "BatteryLevel");
				writer.writeAttribute("skip", "true");
				
				writer.writeEmptyElement("u16");
				writer.writeAttribute("name", "AirTemperature");
				writer.writeAttribute("skip", "false");

				writer.writeEmptyElement("u8");
				writer.writeAttribute("name", "AscentSpeed");
				writer.writeAttribute("skip", "true");
				
				writer.writeStartElement("byte");
					writer.writeAttribute("name", "DiveTimeLimit");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("size");
					writer.writeCharacters("2");
				writer.writeEndElement();
				writer.writeEndElement();

					writer.writeStartElement("byte");
					writer.writeAttribute("name", "FeatureSet");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("size");
					writer.writeCharacters("4");
				writer.writeEndElement();
				writer.writeEndElement();
				
				writer.writeStartElement("byte");
					writer.writeAttribute("name", "Warnings");
					writer.writeAttribute("skip", "false");
					writer.writeStartElement("size");
					writer.writeCharacters("2");
				writer.writeEndElement();
				writer.writeEndElement();

				writer.writeEmptyElement("u8");
					writer.writeAttribute("name", "MbLevel");
					writer.writeAttribute("skip", "false");

				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "MaxDepth");
					writer.writeAttribute("skip", "false");

				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "DiveTime");
					writer.writeAttribute("skip", "false");
					
				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "MinTemp");
					writer.writeAttribute("skip", "false");
					
				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "O2Mixture");
					writer.writeAttribute("skip", "false");
					
				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "Interval");
					writer.writeAttribute("skip", "false");
					
				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "CNS0After");
					writer.writeAttribute("skip", "false");
					
				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "TankPressureSt");
					writer.writeAttribute("skip", "false");
					
				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "TankPressureEn");
					writer.writeAttribute("skip", "false");
					
				writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "AltitudeClass");
					writer.writeAttribute("skip", "false");
					
					writer.writeStartElement("byte");
					writer.writeAttribute("name", "Skipz0r");
					writer.writeAttribute("skip", "false");
					writer.writeStartElement("size");
					writer.writeCharacters("131");
				writer.writeEndElement();
				writer.writeEndElement();

				// profil is self-closing, so the Location through MarkerEntries descriptors that
				// follow are direct children of class, not of profil.
				writer.writeEmptyElement("profil");
				writer.writeAttribute("name", "Profil");
				writer.writeAttribute("skip", "true");
				
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Location");
					writer.writeAttribute("skip", "false");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Spot");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Position");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("u32");
					writer.writeAttribute("name", "TankVolume");
					writer.writeAttribute("skip", "false");
				
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "TankType");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Suit");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("u32");
					writer.writeAttribute("name", "SuitWeight");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Weather");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Surface");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Water");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Visibility");
					writer.writeAttribute("skip", "true");
					
					writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "VisibilityNumeric");
					writer.writeAttribute("skip", "true");

					writer.writeStartElement("array");
					writer.writeAttribute("name", "BuddyCount");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("of");
					writer.writeCharacters("string");
				writer.writeEndElement();
				writer.writeEndElement();

					writer.writeStartElement("array");
					writer.writeAttribute("name", "EquipmentCount");
					writer.writeAttribute("skip", "true");
					writer.writeStartElement("of");
					writer.writeCharacters("string");
				writer.writeEndElement();
				writer.writeEndElement();

					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "Notes");
					writer.writeAttribute("skip", "false");
					
					writer.writeEmptyElement("u32");
					writer.writeAttribute("name", "TankVolume2");
					writer.writeAttribute("skip", "false");
					
					writer.writeEmptyElement("u32");
					writer.writeAttribute("name", "TankVolumeD");
					writer.writeAttribute("skip", "false");
					
					// TankVolume2 and TankVolumeD appear twice, first as u32 and here as string;
					// the writer does not check names, so both pairs are emitted in this order.
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "TankVolume2");
					writer.writeAttribute("skip", "false");
					
					writer.writeEmptyElement("string");
					writer.writeAttribute("name", "TankVolumeD");
					writer.writeAttribute("skip", "false");

					writer.writeEmptyElement("u16");
					writer.writeAttribute("name", "MarkerEntries");
					writer.writeAttribute("skip", "true");
					
					// The second element left open: cmarker holds MarkerIndex and MarkerString as
					// children until the first of the two closing calls below, and the second
					// closes class.
					writer.writeStartElement("cmarker");
					writer.writeAttribute("name", "CMarker");
					writer.writeAttribute("skip", "true");
					
						writer.writeEmptyElement("u32");
						writer.writeAttribute("name", "MarkerIndex");
						writer.writeAttribute("skip", "true");
						
						writer.writeEmptyElement("string");
						writer.writeAttribute("name", "MarkerString");
						writer.writeAttribute("skip", "true");
					writer.writeEndElement();
				writer.writeEndElement();
			// Closes the still-open TTCE root and ends the document.
			writer.writeEndDocument();
			// Closing the XMLStreamWriter does not close the FileOutputStream beneath it; the
			// try-with-resources does that.
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (XMLStreamException e) {
			e.printStackTrace();
			// Wrapped so callers handle only IOException; the stream exception stays reachable as
			// the cause.
			throw new IOException(e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Sets TEMP_FOLDER and checks the folder, throwing IOException if it cannot be created or is
	 * not both readable and writable; writeXmlFile depends on it having succeeded.
	 */
	protected void makeXmlFileString() throws IOException {
		try {
			// If the main folder cannot be read, the error is printed and TEMP_FOLDER keeps its
			// previous value, the relative temp/ on a first call or the last successful path
			// otherwise; a main folder of data gives data/temp/.
			TEMP_FOLDER = DBConstants.getMainFolder() + "/temp/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		File fl = new File(TEMP_FOLDER);
		if(!fl.exists()) {
			// mkdir creates only the last path segment, so a missing parent makes it fail; success
			// is judged by checking exists again rather than by mkdir's return value.
			fl.mkdir();
			if(!fl.exists()) throw new IOException("IO Error !");
		}
		logger.debug(TEMP_FOLDER);
		// Both read and write permission are required; either one missing ends in the permission
		// IOException.
		if(fl.canWrite() && fl.canRead()) logger.debug("XML-File String made!");
		else throw new IOException("IO Error - write/read permision denied");
	}
	
	protected String getTempFolder() {
		// Returns the relative temp/ until makeXmlFileString has changed the field, since only
		// that method sets it.
		return TEMP_FOLDER;
	}
	
	protected void clearTempFolder() throws IOException {
		File fl = new File(TEMP_FOLDER);
		// File.delete acts on the folder entry itself; when the path does not exist nothing is
		// attempted, and the debug line below is logged in both cases.
		if(fl.exists()) fl.delete();
		logger.debug("Temp folder deleted!");
	}
}

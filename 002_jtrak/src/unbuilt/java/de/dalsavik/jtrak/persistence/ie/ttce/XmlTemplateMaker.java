/*
 * Writes a StAX XML template into a temp folder under the program's main folder. The template
 * lists the fields of a TTCE record in order, each with a type element, a name attribute and a
 * skip flag. writeXmlFile first calls makeXmlFileString, which resolves and creates that folder
 * and checks its permissions, and then writes the file ttce_7.xml there. getTempFolder reports the
 * resolved folder and clearTempFolder removes it. The folder path is a static field, so all
 * instances share it and it holds the last resolved value.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.persistence.dz.DBConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * Dieser Klasse kann zur Laufzeit ein XML-Template für das parsen von XML-Dateien
 * mittels StAX erstellen.
 * 
 * ----- ACHTUNG !	!	! ---- 
 * 		Dieses Templeat enthält ALLE Werte, die das DIVE Protocol enthält.
 * 		Diese Werte SOLLEN teilweise IGNORIERT werden.
 * 
 * 		z.B.:skip = "true"	überliest Werte
 * -----------------------------------
 *
 */
public class XmlTemplateMaker {

	private static Logger logger = Logger.getLogger(XmlTemplateMaker.class);
	
	 /**
	  * Starts as a path relative to the working directory and is replaced by makeXmlFileString.
	  * Because it is static, getTempFolder returns "temp/" until the first writeXmlFile call, and
	  * the field keeps its old value whenever resolving the main folder fails.
	  */
	 private static String TEMP_FOLDER = "temp/";
	

    
    
    
    
    /**
     * Erstellt das Template und legt es im temporären Ordner des Programms
     * ab.
     * @throws IOException 
     */
    protected void writeXmlFile() throws IOException {
        // Runs first so that TEMP_FOLDER names an existing, readable and writable folder before
        // the output file is opened. Its IOException propagates, and then nothing is written.
        this.makeXmlFileString();
        
        // A new factory on each call picks up the StAX implementation through the standard lookup.
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        // Declared outside the try so that the finally block can close it, because
        // XMLStreamWriter.close does not close the underlying stream.
        FileOutputStream out = null;
        
        try {
			// The file name is fixed to version 7, matching the version attribute below, and a
			// file of that name is overwritten. parseTTCEDives looks the template up as ttce_
			// followed by the value it read, so this file is found when that value is 7.
			out = new FileOutputStream(TEMP_FOLDER + "ttce_7.xml");
			XMLStreamWriter writer = factory.createXMLStreamWriter(out);

			// Emits the XML declaration. This overload sets version 1.0 and leaves the encoding at
			// the StAX default of UTF-8.
			writer.writeStartDocument("1.0");
			
			// TTCE is the root element. It is never closed explicitly and is ended by
			// writeEndDocument.
			writer.writeStartElement("TTCE");		
			writer.writeAttribute("version", "7");
			
			
			// writeEmptyElement leaves no element open, so the elements that follow are siblings
			// under TTCE and not children of classproperties.
			writer.writeEmptyElement("classproperties");
			
			// Entries come in two shapes. One is an empty element whose tag gives the type, such
			// as String, u8, u16, u32 or string. The other is a byte element that holds a size
			// child with the byte count, as DiveOffset below does with 4.
			writer.writeEmptyElement("String");
			writer.writeAttribute("name", "Description");
			writer.writeAttribute("skip", "true");
			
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
			
			// Array entries carry an of child that names the element type, here string, instead of
			// a size.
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
			
			// logentries is written empty, so the class element below becomes a child of TTCE.
			// That class element is not closed here and stays open, so every entry from
			// RepetitiveNumber down to MarkerEntries nests inside it until the second end call
			// after CMarker.
			writer.writeEmptyElement("logentries");
			writer.writeAttribute("name", "LogEntries");
			writer.writeAttribute("skip", "true");
				// CLogEntry has skip false. Inside it, SmartType, SmartSubType and TotalSize are
				// skipped, while SmartID, Immersion, PrevDive and UtcDifference are kept.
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
			
			// DiveTimeLimit and Warnings are the only byte blocks with size 2. Every other byte
			// block uses 4, except Skipz0r with 131.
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
			
			// Like classproperties and logentries, profil is written empty and holds no nested
			// template.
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
			
			writer.writeEmptyElement("string");
			writer.writeAttribute("name", "TankVolume2");
			writer.writeAttribute("skip", "false");
			
			writer.writeEmptyElement("string");
			writer.writeAttribute("name", "TankVolumeD");
			writer.writeAttribute("skip", "false");
			
			// MarkerEntries is empty, so cmarker opens as a sibling inside class. The first end
			// call below closes cmarker and the second closes class.
			writer.writeEmptyElement("u16");
			writer.writeAttribute("name", "MarkerEntries");
			writer.writeAttribute("skip", "true");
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
			
			// Closes any start tag that is still open, here the TTCE root, and ends the document.
			writer.writeEndDocument();
			
			// Flushes and releases the writer, while the file stream itself is closed in finally.
			writer.close();
		} catch (FileNotFoundException e) {
			// Failures are printed and passed on to the caller as IOException.
			e.printStackTrace();
			throw e;
		} catch (XMLStreamException e) {
			e.printStackTrace();
			// The original XMLStreamException is kept as the cause.
			throw new IOException(e.getMessage(), e);
		} finally {
			// out is null when the FileOutputStream constructor failed, and then there is nothing
			// to close.
			if (out != null) {
				out.close();
			}
		}
        
        
        
    }
    
    /**
     * Erstellt den String für des File, sowie den nötigen Ordner und Ort für das File
     *
     * @throws IOException 
     */
    protected void makeXmlFileString() throws IOException {
        try {
			// If the main folder cannot be determined, the error is only printed and TEMP_FOLDER
			// keeps its earlier value, which is "temp/" on first use. The checks below then run
			// against a folder relative to the working directory.
			TEMP_FOLDER = DBConstants.getMainFolder() + "/temp/";
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Check Write permissions
        File fl = new File(TEMP_FOLDER);

        // mkdir creates only the last path element, so the main folder itself must already exist.
        // The second exists check turns a failed mkdir into an IOException.
        if(!fl.exists())
        {
             //Create dir
             fl.mkdir();
            
            // Check create succes
            if(!fl.exists())
            {
                throw new IOException("IO Error !");
            }
        }
        logger.debug(TEMP_FOLDER);
        // Fails unless the folder is both readable and writable, so a folder lacking either right
        // stops writeXmlFile before any file is opened.
        if(! (fl.canWrite() && fl.canRead()) )
        {
            throw new IOException("IO Error - write/read permision denied");
        }
        logger.debug("XML-File String made!");
    }
    
    /**
     * The returned path ends in a slash, so callers append a file name directly, as parseTTCEDives
     * does. Call it after writeXmlFile to get the resolved folder and not the initial relative
     * one.
     */
    protected String getTempFolder() {
        return TEMP_FOLDER;
    }
    
    /**
     * File.delete removes a directory only when it is empty, so the template has to be deleted
     * first, as parseTTCEDives does. If the folder still holds other files, it stays in place.
     */
    protected void clearTempFolder() throws IOException {
        File fl = new File(TEMP_FOLDER);
        
        if(fl.exists())
        {
        	fl.delete();
        }
        
        logger.debug("Temp folder deleted!");
    }
}

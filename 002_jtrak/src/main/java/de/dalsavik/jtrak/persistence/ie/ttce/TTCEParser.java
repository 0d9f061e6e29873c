/*
 * Turns the bytes of a TTCE file into dives through an XML template written at run time. The
 * DiveParser hooks are empty. parseTTCEDives reads a 16-bit value, writes the template and picks
 * the template file by that value. It then steps back and lets parseByXML build the dives, and
 * finally removes the template and the temp folder.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TTCEParser extends DiveParser {

    private static   Logger		logger		= Logger.getLogger(TTCEParser.class);

     
    protected TTCEParser(byte[] data,long pv_ID,long pv_timecounter) {
        super(data,pv_ID,pv_timecounter);
    }
    
    
    protected void readHeader() {
        ;
    }

    protected void readData() {
        
    }
    
    protected void readTTCE() {
        
    }
    
    protected void initDive() {
    }
    
            
    /**
     * Parse TTCE File by XML Template (with StAX)
     * 
     * @return Vector mit allen gelesenen Tauchgängen
     */
    protected Vector<Dive> parseTTCEDives() throws Exception {
        //Prepair ID
        read16();
        
        //Write Template
        XmlTemplateMaker xmlMaker = new XmlTemplateMaker();
        // This must come before getTempFolder, because writing the template is what resolves the
        // shared temp folder. The file written is named ttce_7.xml, so only a value of 7 builds
        // the matching path.
        xmlMaker.writeXmlFile();
                
        //Get Template File
        ivTemplate = new File(xmlMaker.getTempFolder() + "ttce_" + String.valueOf(ByteUtils.ByteToU16(digitBuffer)) + ".xml");
        logger.debug(ivTemplate.getAbsolutePath());
        
        logger.debug("Template_GETPATH: " + ivTemplate.getPath());
        
        // Moves pos back over the two bytes of the 16-bit read, so parsing starts where that read
        // did.
        pos -=2;
        //Parse file and delete template
        parseByXML();
        
        if (ivTemplate.exists()) {
            ivTemplate.delete(); 
            logger.debug("XML-Template deleted !");
        }
        xmlMaker.clearTempFolder();
        return dives;
    }
    
    

}

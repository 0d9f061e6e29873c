/*
 * Turns TTCE log data into Dive entities and reports progress to Observers. readTTCE reads a
 * document header (version, class name, description and string tables), then loops over the
 * declared log entries. For each entry, parseDive reads a fixed-order run of fields into the
 * shared protected byte-array fields, then the profile bytes and the trailing site, tank, text,
 * buddy, equipment and marker sections. It then writes those fields back in a device-specific
 * order through one of the make…Header methods, joins the result with the profile in
 * makeFullBinary and passes it to DiveFactory.createDive, then copies the TTCE-only data onto the
 * returned Dive. All reads share one inBuffer position and the reusable digit buffers, so every
 * value must be consumed in file order and copied before the next read.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.Partner;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.DateUtils;
import de.dalsavik.jtrak.util.ImportUtils;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * Keeps the fields of the dive being parsed as instance state, so one instance works on one buffer
 * at a time and each parseDive call overwrites what the previous dive set. Observers receive
 * Message objects through sendMessage: type 4 before the entries start, type 5 after each entry
 * with the percentage, and type 6 with the combined dive list.
 */
public class TTCEReader extends Observable {
    
    /**
     * Cursor shared by every read8/read16/read32/read64, skipString and parseString call;
     * readTTCEs and getDivesFromFile point it at each diveBuffer slot in turn.
     */
    ByteArrayInputStream inBuffer;
    /**
     * One stream per buffer, sized by the diveCount constructor and filled by add; it stays null
     * when the byte[] constructor is used.
     */
    ByteArrayInputStream[] diveBuffer;
    
    //--- Various buffers
    protected byte digitBuffer8; // to store 8 bits reads
    /**
     * The digit buffers are reused by every read, so a value must be copied out before the next
     * read call; the array setters do this with clone().
     */
    protected byte[] digitBuffer16 = new byte[2]; // to store 16 bits reads
    protected byte[] digitBuffer24 = new byte[3]; // to store 24 bits reads
    protected byte[] digitBuffer32 = new byte[4]; // to store 32 bits reads
    protected byte[] digitBuffer64 = new byte[8]; // to store 64 bits reads
    protected int bytesInBuffer = 0; // to store the number of bytes in a buffer
    
    /**
     * Entry count taken from the document header; it bounds readTTCE's entry loop and sets the
     * size of each progress step.
     */
    protected int logEntries = 0;
    
    /**
     * True when the description string contains the marker readTTCE checks for; parseDive then
     * converts visibility as a distance instead of range-checking it as a combobox index.
     */
    protected boolean isImportFromSmartTrak = false;
    
    //--- TTCE shared values
    protected byte device;
    /**
     * Unsigned 32-bit id read at the start of each dive body and passed to DiveFactory.createDive.
     */
    protected long deviceID;
    protected Site site;
    protected Equipment equipment;
    /**
     * Volumes and materials for up to three tanks, filled in file order by parseDive: tank 1
     * early, tanks 2 and 3 after the notes. Index 0 holds tank number 1, which matches the
     * getTankNo() - 1 lookup when bottles are filled.
     */
    List<Integer> tankVolume;
    List<String> tankType;
    protected String suitName;
    protected String weather;
    protected String notes;
    /**
     * Copy of the 32-bit dive offset from the document header; it is only stored.
     */
    protected byte[] diveOffset = new byte[4];
    protected byte[] suitWeight = new byte[4];
    protected byte[] visibility = new byte[2];
    List<Partner> buddies;
    
    // place holders written into the generated headers
    protected byte[] placeHolderU16 = { 0, 0 };
    /**
     * Zero fillers written where a header layout has a slot the TTCE does not supply; the
     * four-byte one follows the immersion in every header.
     */
    protected byte[] placeHolderU32 = { 0, 0, 0, 0 };
    protected byte placeHolderU8 = 0;
    
    //---
    protected byte[] startflag = ByteUtils.reverse(new byte[] { 0x5a, 0x5a, (byte) 0xa5, (byte) 0xa5 });
    /**
     * Raw 32-bit entry size. Each header writes it right after the four-byte start flag, and
     * makeFullBinary then overwrites those bytes (offset 4) with the real length of the built
     * binary.
     */
    protected byte[] size = new byte[4];
    /**
     * Raw 32-bit immersion time. For legacy devices parseDive adds the transfer bias, and for
     * dives without a profile setImmersionForDivesWithoutProfile recomputes it, both before a
     * header is written.
     */
    private byte[] immersion = new byte[4];
    protected byte[] prevDive = new byte[4];
    protected byte utcDifference;
    
    //---
    protected byte[] warnings = new byte[2];
    protected byte mbLevel;
    
    //--- Main dive parameters
    protected byte[] maxDepth = new byte[2];
    /**
     * Starts as one byte, but setDiveTime stores a copy of the two-byte read buffer, so once a
     * dive has been parsed the headers write two bytes here.
     */
    protected byte[] diveTime = new byte[1];
    protected byte[] minTemp = new byte[2];
    protected byte[] o2Mix = new byte[2];
    
    //---
    protected byte[] interval = new byte[2];
    protected byte[] cnsO2After = new byte[2];
    protected byte[] altitudeClass = new byte[2];
    protected byte[] ppO2Limit = new byte[2];
    protected byte[] depthLimit = new byte[2];
    protected byte[] decoTemp = new byte[2];
    protected byte[] desatBefore = new byte[2];
    protected byte[] noFlyBefore = new byte[2];
    
    // TTCE variables of unknown meaning, copied into the headers
    protected byte[] variable_1 = new byte[2];
    protected byte[] variable_2 = new byte[2];
    protected byte[] variable_3 = new byte[2];
    
    /**
     * 32-bit settings word. makeSmartProHeader, makeSmartComHeader and makeSmartTecHeader write it
     * narrowed through ByteUtils.bytesU32toU16; the other header builders write all four bytes.
     */
    protected byte[] diveSettings = new byte[4];
    
    protected byte[] variable_4 = new byte[4];
    protected byte[] variable_5 = new byte[4];
    protected byte[] variable_6 = new byte[4];
    protected byte[] variable_7 = new byte[4];
    protected byte[] variable_8 = new byte[4];
    protected byte[] variable_9 = new byte[4];
    protected byte[] variable_10 = new byte[4];
    protected byte[] variable_11 = new byte[4];
    protected byte[] variable_12 = new byte[4];
    protected byte[] variable_13 = new byte[4];
    
    protected byte[] tankStartPressure = new byte[2];
    protected byte[] tankEndPressure = new byte[2];
    
    protected byte[] tankWarning = new byte[2];
    protected byte[] tankReserve = new byte[2];
    protected byte[] workSensitivity = new byte[2];
    protected byte[] ppO2UserLimit = new byte[2];
    protected byte[] pairingAddress = new byte[2];
    
    protected byte[] ppO2Limit2 = new byte[2];
    protected byte[] ppO2Limit3 = new byte[2];
    protected byte[] ppO2UserLimit2 = new byte[2];
    protected byte[] ppO2UserLimit3 = new byte[2];
    protected byte[] pairingAddress2 = new byte[2];
    protected byte[] pairingAddress3 = new byte[2];
    
    protected byte repetitiveNo;
    protected byte batteryQuality;
    
    protected byte[] airTemp = new byte[2];
    
    protected byte safetyStopTimer;
    protected byte softwareVersion;
    protected byte ascentSpeed;
    
    protected byte[] featureSet = new byte[4];
    
    protected byte finalMBLevel;
    
    protected byte[] avgDepth = new byte[2];
    protected byte[] maxTemp = new byte[2];
    protected byte[] o2Mix2 = new byte[2];
    protected byte[] o2Mix3 = new byte[2];
    
    protected byte avgHeartRate;
    protected byte maxHeartRate;
    protected byte minHeartRate;
    
    /**
     * Four bytes read after the device word. Only byte 0 is used: by getSmartSubType for the
     * support check, and by makeGalileoHeader and makeGalileoTmxHeader.
     */
    protected byte[] smartSubType = new byte[4];
    
    protected byte altitudeClass2;
    
    protected byte[] tankStartPressure2 = new byte[2];
    protected byte[] tankStartPressure3 = new byte[2];
    protected byte[] tankEndPressure2 = new byte[2];
    protected byte[] tankEndPressure3 = new byte[2];
    
    protected byte setMaxHeartRate;
    protected byte baseHeartRate;
    
    protected byte[] diveTimeLimit = new byte[2];
    
    //--- Galileo
    protected byte[] diveSettings2 = new byte[4];
    
    //--- TMX 
    protected byte[] warnings2 = new byte[2]; 
    protected byte[] otus = new byte[2];
    protected byte[] diveSettings3 = new byte[4];

    // immersion as OLE automation date (double), read as 8 bytes
    private byte[] pdaImmersion = new byte[4];

    // time offset added to the immersion of legacy computers
    private byte[] transferBias = new byte[4];

    private static Logger logger = Logger.getLogger(TTCEReader.class);

    /**
     * For a single buffer, readTTCE can be called directly. readTTCEs and getDivesFromFile need
     * the diveCount constructor because they iterate diveBuffer.
     */
    public TTCEReader(byte[] buf) {
        super();
        inBuffer = new ByteArrayInputStream(buf);
    }

    /**
     * Reserves diveCount slots; each one should be filled through add before readTTCEs or
     * getDivesFromFile runs.
     */
    public TTCEReader(int diveCount) {
        super();
        diveBuffer = new ByteArrayInputStream[diveCount];
    }

    /**
     * Wraps the bytes in a new stream at slot i; i must lie below the diveCount given to the
     * constructor, or the array store throws.
     */
    public void add(byte[] byteArray, int i) {
        diveBuffer[i] = new ByteArrayInputStream(byteArray);

    }

    /**
     * Parses every buffer in slot order and announces the combined list as message type 6 instead
     * of returning it. A buffer whose header readTTCE rejects with null adds nothing.
     */
    public void readTTCEs() {
        List<Dive> ttceDives = new ArrayList<Dive>();

        // Each pass points inBuffer at the next stream before readTTCE reads from it.
        for (int i = 0; i < diveBuffer.length; i++) {
            inBuffer = diveBuffer[i];
            List<Dive> dives = readTTCE();
            if(dives != null) {
                ttceDives.addAll(dives);
            }
        }

        logger.debug("ttceDives: " + ttceDives.size());
        sendMessage(Message.createMessage(6, new IrdaStatusMessage(ttceDives)));
    }

    /**
     * Like readTTCEs, and returns the dives of every buffer that parsed.
     */
    public List<Dive> getDivesFromFile() {
        // Same loop as readTTCEs; observers still get the type 6 message before the list is
        // returned.
        List<Dive> ttceDives = new ArrayList<Dive>();

        for (int i = 0; i < diveBuffer.length; i++) {
            inBuffer = diveBuffer[i];
            List<Dive> dives = readTTCE();
            if (dives != null) {
                ttceDives.addAll(dives);
            }
        }

        logger.debug("ttceDives: " + ttceDives.size());
        sendMessage(Message.createMessage(6, new IrdaStatusMessage(ttceDives)));
        return ttceDives;
    }

    /**
     * Reads the TTCE data in the current buffer.
     * 
     * @return the parsed dives, or null if the header is not supported
     */
    public List<Dive> readTTCE() {

        // Reads the document header, then the declared number of entries. Each entry is an
        // optional class definition, a device word, a sub-type word and the dive body read by
        // parseDive.
        logger.info("start reading the TTCE file");
        logger.debug("bytes in buf: " + inBuffer.available());

        // The document version is the first unsigned 16-bit value; anything above 7 ends parsing
        // with null before further bytes are read.
        read16();
        logger.debug("doc version: " + ByteUtils.ByteToU16(digitBuffer16));
        if (ByteUtils.ByteToU16(digitBuffer16) > 7) {
            return null;
        }

        // The class name is a 16-bit length followed by that many single-byte characters, read
        // only to move past them.
        read16();
        final int classNameSize = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("doc class name size: " + ByteUtils.ByteToU16(digitBuffer16));

        if (classNameSize > 0) {
            for (int i = 0; i < classNameSize; i++) {
                read8();
                logger.debug("cname " + i + ": " + Character.toString((char) digitBuffer8));
            }
        }

        // The description string is the first value that changes behaviour: its content sets
        // isImportFromSmartTrak for every dive in this buffer.
        final String strDescription = parseString();
        isImportFromSmartTrak = strDescription.contains("SmartTRAK");
        logger.debug("description string: " + strDescription);
        
        read32();
        logger.debug("diveOffset: " + ByteUtils.ByteToU32(digitBuffer32));
        setdiveOffset(digitBuffer32);

        // The metric, unit, last-transfer and type words are only logged, but they must still be
        // consumed to keep the stream aligned.
        read32();
        logger.debug("metric: " + ByteUtils.ByteToU32(digitBuffer32));  

        read32();
        logger.debug("units: " + ByteUtils.ByteToU32(digitBuffer32));       

        read32();
        logger.debug("last transfer: " + ByteUtils.ByteToU32(digitBuffer32));       

        read32();
        logger.debug("smart type: "  + ByteUtils.ByteToU32(digitBuffer32)); 

        // skip four unevaluated 32 bit values
        inBuffer.skip(4);
        inBuffer.skip(4);
        inBuffer.skip(4);
        inBuffer.skip(4);

        // suit
        read16();
        // Each string table is a 16-bit count followed by that many strings; suit strings are only
        // skipped.
        final int suits = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("number of suit strings: " + suits);

        if (suits > 0) {
            for (int i = 0; i < suits; i++) {
                skipString();
                logger.debug("suit i: " + i);
            }
        }
                
        // weather
        read16();
        final int weathers = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("number of weather strings: " + weathers);
        if (weathers > 0) {
            for (int i = 0; i < weathers; i++) {
                // Weather strings are parsed. Each call overwrites weather, so only the last one
                // survives, and parseDive later replaces it with the per-dive text.
                setWeather(parseString());
                logger.debug("weather i: " + i);
            }
        }
                
        // water
        read16();
        final int waters = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("number of water strings: " + waters);

        if (waters > 0) {
            for (int i = 0; i < waters; i++) {
                skipString();
                logger.debug("water i: " + i);
            }
        }
                
        // surface 
        read16();
        final int surfaces = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("number of sureface strings: " + surfaces);
        if (surfaces > 0) {
            for (int i = 0; i < surfaces; i++) {
                skipString();
                logger.debug("sureface i: " + i);
            }
        }
                        
        // visibility        
        read16();
        // This is the only table whose count is limited: more than 100 visibility strings rejects
        // the whole buffer with null.
        final int visibilities = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("number of visibility strings: " + visibilities);
        
        if(visibilities > 100) {
            return null;
        }
        if (visibilities > 0) {
            for (int i = 0; i < visibilities; i++) {
                skipString();
                logger.debug("visibility i: " + i);
            }
        }
                        
        // skip four unknown bytes
        inBuffer.skip(4);
        
        // number of dive log entries
        read16();
        logger.debug("number log entries: " + ByteUtils.ByteToU16(digitBuffer16));   
        // Sets the loop bound; a count of 0 skips the loop and returns an empty list.
        setLogEntries(ByteUtils.ByteToU16(digitBuffer16)); 
        
        // A type 4 message carrying -1 is sent before the first entry.
        sendMessage(Message.createMessage(4, new IrdaStatusMessage(new Integer(-1))));

        // Percentage added per entry. For example, 4 entries give a step of 25 and progress
        // messages of 25, 50, 75 and 100. With 0 entries the float division gives Infinity, but
        // the loop does not run.
        float step = 100f / logEntries;
        float progress = 0f;

        // parsing dives
        List<Dive> ttceDives = new ArrayList<Dive>();
        for (int p = 0; p < logEntries; p++) {
            logger.info("starting with the dives " + logEntries);
            
            // class index, 0xFFFF is followed by the log entry class name
            read16();
            logger.debug("class index[0]: 0x" + Integer.toHexString((int) digitBuffer16[0]));
            logger.debug("class index[1]: 0x" + Integer.toHexString((int) digitBuffer16[1]));

            logger.debug("class index: 0x" + ByteUtils.ByteToU16(digitBuffer16) );
            
            // A class index of 0xFFFF (both bytes -1 as signed bytes) means a class definition
            // follows: a 16-bit version and a name with a 16-bit length. Any other index goes
            // straight on to the device word.
            if (digitBuffer16[0] == -1 && digitBuffer16[1] == -1) {
                
                read16();
                logger.debug("log version: " + ByteUtils.ByteToU16(digitBuffer16));
    
                read16();
                int logEntryNameSize = ByteUtils.ByteToU16(digitBuffer16);
                logger.debug("log entry name size: " + logEntryNameSize);          

                // A name length of 65535 is treated as having no name bytes.
                if(logEntryNameSize < 65535 )  {
                    for (int m = 0; m < logEntryNameSize; m++) {
                        read8();
                        logger.debug("log entry name: " + Character.toString((char) digitBuffer8)); 
                    }
                }
            } 

            // Device word: only its first byte identifies the device, and the other three bytes
            // are ignored.
            read32();

            // the device type is the first byte
            setDevice(digitBuffer32[0]);
            
            logger.debug("device is: 0x" +  Integer.toHexString((int)getDevice()));

            read32();
           
            // Only byte 0 of this copy is used later, through getSmartSubType.
            setSmartSubType(digitBuffer32);
            
            // parseDive runs before the support check, so the body of an unsupported entry is
            // still read and the stream moves on to the next entry.
            final Dive d = parseDive(TCUtils.is16TissueComputer(getDevice())); 
            if (d != null && TCUtils.isComputerSupported(getDevice(),getSmartSubType())) {
                ttceDives.add(d);
            } 
            
            // Progress is accumulated as a float and truncated to int for the type 5 message.
            progress += step;
            logger.info("progress: " + progress);
            sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer((int) progress))));
            
        }


        // Holds only the dives that parsed and whose device passed TCUtils.isComputerSupported.
        return ttceDives;
    }

    /**
     * Parses the Dive
     * 
     * @return Dive
     */
    protected Dive parseDive(boolean is16Tiss) {

        // Reads one entry body strictly in file order: fixed header fields, extended fields, the
        // bias and PDA time, the profile, then the variable-length site, tank, text, buddy,
        // equipment and marker sections. Each value lands in an instance field that the header
        // builders later write out, so moving any read shifts every value after it.
        read32();
        setDeviceID(ByteUtils.ByteToU32(digitBuffer32));
    
        read32();
        setSize(digitBuffer32); // Size of the Dive

        // The declared size is only logged. The stored copy is what the headers write at offset 4
        // before makeFullBinary replaces it.
        long totalSize = ByteUtils.ByteToU32(digitBuffer32);
        logger.debug("totalSize: " + totalSize);

        // The immersion may be changed further down: by the transfer bias for legacy devices, or
        // by setImmersionForDivesWithoutProfile.
        read32();
        setImmersion(digitBuffer32); 

        logger.debug("immersion is: "
                + DateUtils.printImmersionToDate(digitBuffer32));
        logger.debug("immersion is: " + ByteUtils.ByteToU32(digitBuffer32));

        // A 32-bit value that is read and logged but not stored.
        read32();
        logger.debug("digitBuffer32: " + digitBuffer32);
        
        // Only the first byte of this word is kept as the UTC difference.
        read32();
        setUtcDifference(digitBuffer32[0]);
        logger.debug("utc is: " + getUtcDifference());

        read8();
        setRepetitiveNo(digitBuffer8);
        logger.debug("rep no " + getRepetitiveNo());

        read8();                                                                                           
        setBatteryQuality(digitBuffer8);

        // Each setter copies from the shared digit buffer, so the next read16 cannot alter the
        // stored value.
        read16();
        setAirTemp(digitBuffer16);
        logger.debug("air temp " + ByteUtils.ByteToU16(digitBuffer16));

        read8();
        setAscentSpeed(digitBuffer8);

        read16();
        setDiveTimeLimit(digitBuffer16);

        read32();
        setFeatureSet(digitBuffer32);
        
        read16();
        setWarnings(digitBuffer16);

        byte mblevel;
        read8();
        mblevel = digitBuffer8;
        setMbLevel(mblevel);
        logger.debug("Mb Level: " + getMbLevel());

        read16();
        setMaxDepth(digitBuffer16);

        read16();
        // setDiveTime stores both bytes. createProfileDataForDivesWithoutProfile later uses only
        // byte 0 and treats it as minutes (time * 60 / 4 gives 4-second steps).
        setDiveTime(digitBuffer16);

        read16();
        setMinTemp(digitBuffer16);
    
        read16();
        setO2Mix(digitBuffer16);
    
        read16();
        setInterval(digitBuffer16);
        
        read16();
        setCnsO2After(digitBuffer16);
        
        read16();
        setTankStartPressure(digitBuffer16);

        read16();
        setTankEndPressure(digitBuffer16);
        
        read16();              
        setAltitudeClass(digitBuffer16);

        logger.debug("altitude class " + ByteUtils.ByteToU16(digitBuffer16));                                      
        
        read16();
        setPpO2Limit(digitBuffer16);
        
        read16();
        setDepthLimit(digitBuffer16);

        logger.debug("depth limit " + ByteUtils.ByteToU16(digitBuffer16));               
   
        read16();
        setTankWarning(digitBuffer16);
        
        read16();
        setTankReserve(digitBuffer16);

        read16();
        setWorkSensitivity(digitBuffer16);
     
        read16();
        setDecoTemp(digitBuffer16);

        read16();
        setDesatBefore(digitBuffer16);

        read16();
        setNoFlyBefore(digitBuffer16);

        read16();
        setVariable_1(digitBuffer16); 
        logger.debug("variable_1 :" + ByteUtils.ByteToU16(digitBuffer16));

        read16();
        setVariable_2(digitBuffer16);
        logger.debug("variable_2 :" + ByteUtils.ByteToU16(digitBuffer16));

        read16();
        setVariable_3(digitBuffer16);
        logger.debug("variable_3 :" + ByteUtils.ByteToU16(digitBuffer16)); 
        
        // The unknown-meaning values come as three 16-bit ones before this settings word and ten
        // 32-bit ones after it, and all are kept for the headers.
        read32();
        setDiveSettings(digitBuffer32);
        logger.debug("dive settings :" + ByteUtils.ByteToU32(digitBuffer32));
        
        read32();
        setVariable_4(digitBuffer32);
        logger.debug("variable_4 :" + ByteUtils.ByteToU32(digitBuffer32));
        
        read32();
        setVariable_5(digitBuffer32);
        logger.debug("variable_5 :" + ByteUtils.ByteToU32(digitBuffer32));
        
        read32();
        setVariable_6(digitBuffer32);
        logger.debug("variable_6 :" + ByteUtils.ByteToU32(digitBuffer32));
        
        read32();
        setVariable_7(digitBuffer32);                                                        
        logger.debug("variable_7 :" + ByteUtils.ByteToU32(digitBuffer32));
        
        read32();
        setVariable_8(digitBuffer32);                                     
        logger.debug("variable_8 :" + ByteUtils.ByteToU32(digitBuffer32));
                                                                                                                
        read32();
        setVariable_9(digitBuffer32);                                                
        logger.debug("variable_9 :" + ByteUtils.ByteToU32(digitBuffer32));
                                                       
        read32();
        setVariable_10(digitBuffer32);                                                        
        logger.debug("variable_10 :" + ByteUtils.ByteToU32(digitBuffer32));
                                                    
        read32();
        setVariable_11(digitBuffer32);  
        logger.debug("variable_11 :" + ByteUtils.ByteToU32(digitBuffer32));

        read32();
        setVariable_12(digitBuffer32);                                                        
        logger.debug("variable_12 :" + ByteUtils.ByteToU32(digitBuffer32));
        
        read32();
        setVariable_13(digitBuffer32);  
        logger.debug("variable_13 :" + ByteUtils.ByteToU32(digitBuffer32));
        
        read8();
        setSafetyStopTimer(digitBuffer8);
        
        read8();
        setSoftwareVersion(digitBuffer8);
        
        inBuffer.skip(1); // one unknown byte
        
        // The second and third gas mixes, pressure pairs, ppO2 limits and pairing addresses arrive
        // in this fixed order, which differs from the order the headers write them.
        read16();
        setO2Mix2(digitBuffer16);
        
        read16();
        setO2Mix3(digitBuffer16);
        
        read16();
        setTankStartPressure2(digitBuffer16);
        
        read16();
        setTankEndPressure2(digitBuffer16);
        
        read16();
        setTankStartPressure3(digitBuffer16);
        
        read16();
        setTankEndPressure3(digitBuffer16);
        
        read16();
        setPpO2Limit2(digitBuffer16);
        
        read16();
        setPpO2Limit3(digitBuffer16);
        
        read16();
        setPpO2UserLimit(digitBuffer16);
        
        read16();
        setPpO2UserLimit2(digitBuffer16);
        
        read16();
        setPpO2UserLimit3(digitBuffer16);
        
        read16();
        setPairingAddress(digitBuffer16);
        
        read16();
        setPairingAddress2(digitBuffer16);
        
        read16();
        setPairingAddress3(digitBuffer16);

        read8();
        setFinalMBLevel(digitBuffer8);
                           
        read16();
        setAvgDepth(digitBuffer16);
        
        read16();
        setMaxTemp(digitBuffer16);
        
        // heart rates
        read8();
        // Five single-byte heart-rate values follow in a row.
        setAvgHeartRate(digitBuffer8);
                
        read8();
        setMaxHeartRate(digitBuffer8);
    
        read8();
        setMinHeartRate(digitBuffer8);
                
        read8();
        setSetMaxHeartRate(digitBuffer8);
        
        read8();
        setBaseHeartRate(digitBuffer8);
        
        //--- Galileo 
        read32();
        setDiveSettings2(digitBuffer32);        
        logger.debug("settings 2 :" + ByteUtils.ByteToU32(digitBuffer32));
         
        // The transfer bias is eight bytes, and the whole array is stored.
        read64();
        logger.debug("transfer bias: " + digitBuffer64[0] + digitBuffer64[1] + digitBuffer64[2] + digitBuffer64[3]);
        logger.debug("transfer bias: " + ByteUtils.ByteToU64(digitBuffer64));

        setTransferBias(digitBuffer64);

        // legacy computers need the transfer bias added to the immersion
        if(TCUtils.isLegacyComputer(getDevice())) {
            // Both values are read as unsigned 32-bit and added, and the sum is turned back into
            // four bytes; for example, an immersion of 1000 with a bias of 3600 becomes 4600.
            // Non-legacy devices keep the raw immersion.
            long immersionPlusTimeoffset = ByteUtils.ByteToU32(getImmersion()) + ByteUtils.ByteToU32(getTransferBias());
            logger.debug("immersion + timeoffset: " + immersionPlusTimeoffset);
            setImmersion(ByteUtils.U32toByte(immersionPlusTimeoffset));
        }

        // A 32-bit status word that is only logged.
        read32();
        logger.debug("PDA DateTimeStatus: " + digitBuffer32);

        read64();
        setPdaImmersion(digitBuffer64);
        double pdaImmersionValue = ByteUtils.toDouble(ByteUtils.reverse(pdaImmersion));
        logger.debug("PDAImmersion: " + pdaImmersionValue);
        // A value that cannot be converted is only logged, and parsing continues.
        try {
            logger.debug("PDAImmersion: " + DateUtils.convertFromOADate(pdaImmersionValue));
        } catch (ParseException e1) {
            logger.error("Pda immersion not valid");
            e1.printStackTrace();
        }
    
        // Read whole profile
        read32();
                    
        // Stays null when the size is 0, which later selects the generated profile.
        byte[] profileData = null;
        final long profileSizeL = ByteUtils.ByteToU32(digitBuffer32);
        // The unsigned 32-bit size is narrowed to int. A value above 100000 drops the dive with
        // null before any profile byte is read.
        final int profileSize = new Long(profileSizeL).intValue();
        logger.info("profile data size is: " + profileSize);

        if(profileSize > 100000) {
            return null;
        }
        if (profileSize > 0) {
            profileData = new byte[profileSize];
            for (int j = 0; j < profileSize; j++) {
                // Bytes are copied one at a time; past the end of the stream read() returns -1,
                // which is stored as 0xFF.
                profileData[j] = (byte) inBuffer.read();
            }
        } else {
            logger.debug("profile size < 0");
        }
          
        // equipment is reset for each dive; the returned Dive's equipment comes from the object
        // that DiveFactory creates.
        equipment = new Equipment();
        
        final Site newSite = new Site();

        // The site section is always three strings (location, spot, GPS), and both branches
        // consume all three so the stream stays aligned.
        String loc = parseString();

        if(TCUtils.isStringEntryMeaningful(loc)) {

            newSite.getLocation().setName(loc);
            logger.debug("location is set to: " + newSite.getLocation().getName());

            newSite.setName(parseString()); // Site/spot 
            logger.debug("spot is set to: " + newSite.getName());

            // The GPS text is split on three spaces; for example, "a   b" gives gpsStr[0] = "a"
            // and gpsStr[1] = "b", each converted by UnitUtils.convertGpsDegreeToFloat. Fewer than
            // two parts gives coordinates 0, 0, and parts beyond the second are ignored.
            final String[] gpsStr = parseString().split("   ");
            if (gpsStr.length < 2) {
                newSite.setGpsX(0);
                newSite.setGpsY(0);
            } else {
                logger.debug("GPS is set to: " + gpsStr[0]);
                logger.debug("GPS is set to: " + gpsStr[1]);

                newSite.setGpsX(UnitUtils.convertGpsDegreeToFloat(gpsStr[0]));
                newSite.setGpsY(UnitUtils.convertGpsDegreeToFloat(gpsStr[1]));
            }
        } else {
            // Without a meaningful location, both names get TCUtils.NONE and the coordinates are
            // 0.
            newSite.getLocation().setName(TCUtils.NONE);
            newSite.setName(TCUtils.NONE);
            newSite.setGpsX(0);
            newSite.setGpsY(0);
            parseString(); // spot
            parseString(); // GPS
        }
        
        // The zoom is fixed at 12 for every imported site.
        newSite.setZoom((short) 12);
        setSite(newSite);

        // Tank 1's volume and material come here; tanks 2 and 3 follow after the notes, so both
        // lists reach three entries only after that later read.
        tankVolume = new ArrayList<Integer>();
        read32();
        int tvol = (int)ByteUtils.ByteToU32(digitBuffer32);
        tankVolume.add(tvol); 
        logger.debug("tank volume is added");

        tankType = new ArrayList<String>();
        String tt = parseString();
        tankType.add(tt); // material
        logger.debug("tank type is added");

        // The suit name feeds the Dive's suit and, when ImportUtils.isSuitTextSupported rejects
        // it, the notes text as well.
        final String suitUsed = parseString(); // suit name
        setSuitName(suitUsed);
        logger.debug("suit name is: " + getSuitName());

        read32();
        logger.debug("weight: " + ByteUtils.ByteToU32(digitBuffer32));
        setSuitWeight(digitBuffer32); // weight

        //weather
        final String weatherUsed = parseString();
        
        // surface
        final String surfaceUsed = parseString();
        logger.debug("surface string");

        // Combines surface and weather, surface first, with a comma only when both are meaningful.
        // Surface "s" and weather "w" give "s, w"; only weather gives "w"; neither gives an empty
        // string.
        setWeather((TCUtils.isStringEntryMeaningful(surfaceUsed) ? surfaceUsed : "") 
                + (TCUtils.isStringEntryMeaningful(weatherUsed) && TCUtils.isStringEntryMeaningful(surfaceUsed) ? ", " : "")
                + (TCUtils.isStringEntryMeaningful(weatherUsed) ? weatherUsed : "" ));

        //water
        final String waterUsed = parseString();
        logger.debug("water string");            
                   
        // visibility
        final String visibiliyUsed = parseString();
        logger.debug("visibility string");            
                
        // The visibility number follows the two text strings and is converted to a combobox index
        // at the end of parseDive.
        read16();
        logger.debug("visibility: " + ByteUtils.ByteToU16(digitBuffer16));            
        setVisibility(digitBuffer16);

        read16();
        final int buddyCount = ByteUtils.ByteToU16(digitBuffer16);
        // A buddy count above 500 drops the dive with null.
        if(buddyCount > 500) {
            return null;
        }
        logger.debug("buddies: " + buddyCount);

        // Builds a localized label followed by the names joined with ", "; for example, buddies A
        // and B give "<label>: A, B". Partners are kept only as this text in the notes.
        String buddiesUsed = Resources.getString("mf.txt.buddy") + ": ";
        buddies = new ArrayList<Partner>();
        for (int k = 0; k < buddyCount; k++) {
            logger.debug("buddy no." + k);
            buddies.add(k, new Partner());  
            buddies.get(k).setName(parseString());

            if (k==0) {
                buddiesUsed += buddies.get(k).getName();
            } else {
                buddiesUsed += ", " + buddies.get(k).getName(); 
            }

        }

        read16();
        final int equipCount = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("equipments: " + equipCount);

        //read list of equipment    
        String equipmentUsed ="";
        // Equipment names are joined with ", " in file order and end up only in the notes.
        for (int m = 0; m < equipCount; m++) {
            logger.debug("equipment no." + m);
                        
            if(m==0) {
                equipmentUsed+=parseString(); 
            } else {
                equipmentUsed+= ", " + parseString(); 
            }
            
        }

        final String notesUsed = parseString(); 
        
        // hasLine2comma separates an unrecognised suit name from the equipment list; hasLine3comma
        // separates the visibility text from the water text.
        final boolean hasLine2comma = (TCUtils.isStringEntryMeaningful(getSuitName()) && !ImportUtils.isSuitTextSupported(getSuitName()) && equipCount > 0);
        final boolean hasLine3comma = (TCUtils.isStringEntryMeaningful(visibiliyUsed) && TCUtils.isStringEntryMeaningful(waterUsed));
        
        // The notes are built from the free notes (kept only when longer than one character) plus
        // a blank line, the buddy line, a suit-and-equipment line, and a visibility-and-water
        // line. For example, notes "nn", no buddies, unrecognised suit "s", equipment "e",
        // visibility "v" and water "w" give "nn\n\ns, e\nv, w".
        setNotes( (notesUsed.length() > 1 ? notesUsed + "\n\n": "")
                + (buddyCount > 0 ? buddiesUsed + "\n" : "" ) 
                + (TCUtils.isStringEntryMeaningful(getSuitName()) && !ImportUtils.isSuitTextSupported(getSuitName()) ? getSuitName() : "" ) 
                + (hasLine2comma ?  ", " : "" )
                + (equipCount > 0 ?  equipmentUsed : "" ) 
                + (TCUtils.isStringEntryMeaningful(visibiliyUsed) ? "\n" + visibiliyUsed : "")
                + (hasLine3comma ? ", " : "")
                + (TCUtils.isStringEntryMeaningful(waterUsed) ? waterUsed : "")); 
                
        logger.debug("dive notes: " + getNotes());

        read32();
        // The tank 2 and tank 3 volumes become tankVolume indices 1 and 2.
        tankVolume.add((int)ByteUtils.ByteToU32(digitBuffer32)); 
        logger.debug("tank volume added: " + ByteUtils.ByteToU32(digitBuffer32));
        
        read32();
        tankVolume.add((int)ByteUtils.ByteToU32(digitBuffer32)); 
        logger.debug("tank volume added: " + ByteUtils.ByteToU32(digitBuffer32));
        
        // The materials for tanks 2 and 3 become tankType indices 1 and 2.
        tankType.add(parseString()); // bottle 2
        tankType.add(parseString()); // bottle 3
        logger.debug("tank types");
        
        // marker count
        read16();
        // Markers are only skipped: each is an optional class definition, four bytes and a name
        // string.
        final int markerEntries = ByteUtils.ByteToU16(digitBuffer16);
        logger.debug("marker entries: " + markerEntries);
        
        for (int n = 0; n < markerEntries; n++) {
            
            read16();
            logger.debug("class index: 0x" + Integer.toHexString((int) digitBuffer16[0]));
            logger.debug("class index: 0x" + Integer.toHexString((int) digitBuffer16[1]));
            
            // A 0xFFFF class index is followed by two skipped bytes and a name with a 16-bit
            // length.
            if (digitBuffer16[0] == -1 && digitBuffer16[1] == -1) {
                inBuffer.skip(2);
                read16();
                final int cMarkerNameSize = ByteUtils.ByteToU16(digitBuffer16);
                logger.debug("cmarker name size: " + cMarkerNameSize);
                // A name length above 1000 ends the whole marker loop, not just this marker.
                if(cMarkerNameSize > 1000) {
                    break;
                }               
                
                for (int m = 0; m < cMarkerNameSize; m++) {
                    read8();
                    logger.debug("cmarker name: " + Character.toString((char) digitBuffer8));
                }
            }

            inBuffer.skip(4);
            skipString();  // Marker name
        }
        
        // Stays null if a header builder throws IOException, and is still passed to
        // DiveFactory.createDive.
        byte[] madeBinary = null;
        try {
            // Dives without profile data, or with device byte 0x1E, get a generated profile.
            // Otherwise the device byte picks the layout, and the 16-tissue test takes precedence
            // over the byte comparisons.
            if(profileData == null || getDevice() == (byte)0x1E) {
                
                // dives without profile get a generated one
                setImmersionForDivesWithoutProfile(pdaImmersionValue); 
                
                // Steps run in order: the immersion was recomputed just above, then
                // makeSmartComHeader writes it as the left argument, then the generated profile is
                // built. Building the profile also sets the device byte to 0x1E, so DiveFactory
                // receives that value.
                madeBinary = makeFullBinary(makeSmartComHeader(), createProfileDataForDivesWithoutProfile());
               
            } else  if(is16Tiss) { 
                    // is16Tiss comes from TCUtils.is16TissueComputer in readTTCE.
                    madeBinary = makeFullBinary(makeGalileoTmxHeader(), profileData);
                
            } else if (getDevice() == (byte)0x1c || getDevice() == (byte)0x18) {
                madeBinary = makeFullBinary(makeSmartTecHeader(), profileData);
                
            } else if (getDevice() == 0x14) {
                madeBinary = makeFullBinary(makeSmartComHeader(), profileData);
                
            } else if (getDevice() == (byte)0x10 || getDevice() == (byte)0xf4 || getDevice() == (byte)0x44 ) {
                // Device bytes above 0x7F need the (byte) cast to match the signed value; for
                // example, (byte)0xf4 equals -12.
                madeBinary = makeFullBinary(makeSmartProHeader(), profileData);
                
            } else if (getDevice() == (byte)0x12) {
                madeBinary = makeFullBinary(makeAladin13Header(), profileData);
            } else if (getDevice() == (byte)0x13) {
                madeBinary = makeFullBinary(makeAladin20Header(), profileData);
            } else {
                // all other devices use the Galileo header
                madeBinary = makeFullBinary(makeGalileoHeader(), profileData);
            }
           
            logger.debug("binary made");
        } catch(IOException e)  {
            logger.error("Profile binary failed");
            e.printStackTrace();
        }
        
        // DiveFactory receives the device byte, the device id, the built binary, offset 0 and the
        // software version byte; a null result is only logged.
        Dive dive = DiveFactory.createDive(getDevice(), getDeviceID() , madeBinary, 0, softwareVersion);

        if (dive != null) {
            
            // The 32-bit weight field is read as unsigned 16-bit and divided by 1000; for example,
            // 8500 gives 8.5.
            dive.getEquipment().setWeight(ByteUtils.ByteToU16(getSuitWeight()) / 1000f );
            List<Bottle> bottles = dive.getEquipment().getBottles();
            
            for(int i=0; i<bottles.size();i++) {
                // Tank numbers are 1-based, so tank 2 reads index 1 of the lists filled above.
                int j = bottles.get(i).getTankNo() - 1;// index
        
                try {
                    bottles.get(i).setVolume(tankVolume.get(j));
                    bottles.get(i).setMaterial(tankType.get(j));
                } catch (IndexOutOfBoundsException e) {
                    // A tank number outside the three read entries gets volume 0 and the material
                    // stored for tank 3.
                    bottles.get(i).setVolume(0);
                    bottles.get(i).setMaterial(tankType.get(2));
                    logger.debug("Null entry in bottles");
                }
            }
            dive.getEquipment().setBottles(bottles);
     
            // Site values are copied field by field onto the Dive's own site instead of replacing
            // that object.
            dive.getSite().getLocation().setName(getSite().getLocation().getName());
            dive.getSite().setName(getSite().getName());
            dive.getSite().setGpsX(getSite().getGpsX());
            dive.getSite().setGpsY(getSite().getGpsY());
            dive.setComment(getNotes());
            dive.setWeather(getWeather());
            
            // Visibility becomes a combobox index. For the import flagged in readTTCE, the value
            // goes through wrapVisibilityDistanceDmToComboboxIndex; otherwise it is range-checked
            // by indexRangeCheckVisibilityCombobox.
            dive.setVisibility(this.isImportFromSmartTrak ? ImportUtils.wrapVisibilityDistanceDmToComboboxIndex(ByteUtils.ByteToU16(getVisibility())) 
                    : ImportUtils.indexRangeCheckVisibilityCombobox((int) ByteUtils.ByteToU16(getVisibility())));
            
            dive.getEquipment().setSuit(getSuitName());
    
            // Imported dives start with a vote of 0.
            dive.setVote(0);
        } else {
            logger.debug("isSwim || isInvalidApnea");
        }
        
        return dive;
    }
    
    /**
     * Builds a profile for a dive that has none: a temperature record, a start-depth record, a
     * linear descent, bottom-time records, the max-depth record, a linear ascent and closing
     * surface records. Depth steps and step counts come from the stored max depth and dive time,
     * with defaults when those are zero.
     */
    protected byte[] createProfileDataForDivesWithoutProfile() throws IOException {
        
        // The device byte becomes 0x1E for the rest of this dive, so DiveFactory.createDive is
        // called with 0x1E.
        setDevice((byte)0x1e);
        
        final int AMBIENT_PRESSURE_ITEM = 1038;
        final byte AMBIENT_PRESSURE_ITEM_BYTE_0 = 0x07;
        final byte AMBIENT_PRESSURE_ITEM_BYTE_1 = 0x02;
        
        // Half the stored max depth is the depth span; for example, a stored 1000 gives 500.
        int deltaMaxDepth = ByteUtils.ByteToU16(getMaxDepth()) / 2;
        
        // A span of 0 falls back to 500 and writes 1000 back into maxDepth, so the two stay
        // consistent.
        if(deltaMaxDepth <= 0) {
            // no max depth stored, use a default
            deltaMaxDepth = 500;
            setMaxDepth(ByteUtils.U16toBytes(new int[] { 2 * deltaMaxDepth }));
        }
        logger.debug("maxDepth: " + deltaMaxDepth);

        // The max-depth record value is 519 plus the span, for example 1019 for the default span.
        final byte[] maxDepth = ByteUtils.U16toBytes(new int[] { 519 + deltaMaxDepth });

        final byte[] diveTime = getDiveTime();
        byte time = diveTime[0];
        // Byte 0 is signed, so 0 and any raw value of 128 or more fall back to 30.
        if(time <= 0) {
            time = 30;
        }
        logger.debug("diveTime: " + time);
        logger.debug("diveTime: " + time * 60 / 4);
        // The descent takes a tenth of the dive's 4-second steps; 30 gives 30 * 60 / 4 = 450
        // steps, 45 of them for the descent. Any time of 1 or more gives at least one step.
        final int timeToMaxDepth4s = time * 60 / 4 / 10;
        int descentSteps = timeToMaxDepth4s; 
        
        logger.debug("descentSteps: " + descentSteps);
        // The span is split into equal steps, with the remainder spread one unit each over the
        // first steps. A span of 500 over 45 steps gives deltaDepth 11 and remainder 5, so the
        // first 5 steps are 12 and the other 40 are 11, 500 in total.
        int depthRemainder = deltaMaxDepth % descentSteps;
        logger.debug("Remainder descent: " + depthRemainder);
        int deltaDepth = (deltaMaxDepth) / descentSteps;
        logger.debug("deltaDepth: " + deltaDepth);
        int remainder = 1; // the remainder of the division is spread over the
                           // first steps of the descent, one unit per step
        byte[] descentToDepth = new byte[2 * descentSteps];
        int i = 0;
        // Each step is two bytes: a zero, then the depth delta.
        while (i < (2 * descentSteps)) {
            if (depthRemainder > 0) {
                --depthRemainder;
            } else {
                remainder = 0;
            }
            descentToDepth[i] = 0;
            descentToDepth[i + 1] = (byte) (deltaDepth + remainder);
            i = i + 2;
        }
        // plateau
        final int timeOnBottom4s = 2 * timeToMaxDepth4s;
        // Bottom time is twice the descent (90 for time 30). Each record holds at most 255, so 90
        // fits in one record, while 300 needs two: 0xFE 0xFE, then 0xFE and 45 (300 % 255).
        final int timeInfoRecordCount = 1 + (timeOnBottom4s / 255);
        final int timeInfoByteCount = 2 * timeInfoRecordCount;
        final byte[] bottomTime = new byte[timeInfoByteCount];
        if (timeInfoRecordCount == 1) {
            bottomTime[0] = (byte) 0xFE; // time on bottom in 4 s steps
            bottomTime[1] = (byte) timeOnBottom4s;
        } else {
            final int timeInfoRemainder = timeOnBottom4s % 255;
            int i2 = 0;
            while (i2 < timeInfoByteCount) {
                if (i2 < (timeInfoByteCount - 2)) {
                    bottomTime[i2] = (byte) 0xFE;
                    bottomTime[i2 + 1] = (byte) 0xFE;
                } else {
                    bottomTime[i2] = (byte) 0xFE;
                    bottomTime[i2 + 1] = (byte) timeInfoRemainder;
                }
                i2 = i2 + 2;
            }
        }
        // ascent
        final int timetoSurface4s = ((time * 60 / 4) - timeToMaxDepth4s - timeOnBottom4s - 2);
        // The ascent uses the remaining 4-second steps minus 2; for time 30 this is 450 - 45 - 90
        // - 2 = 313.
        int ascentSteps = timetoSurface4s;
        logger.debug("ascentSteps: " + ascentSteps);
        // The same spreading as the descent: a span of 500 over 313 steps gives deltaDepth 1 and
        // remainder 187, so the first 187 written steps rise by 2 and the rest by 1.
        depthRemainder = deltaMaxDepth % ascentSteps;
        logger.debug("Remainder ascent: " + depthRemainder);
        deltaDepth = (deltaMaxDepth) / ascentSteps;
        logger.debug("deltaDepth: " + deltaDepth);
        remainder = 1; // the remainder of the division is spread over the
                       // first steps of the ascent, one unit per step
        int deltaDepthCumulative = 0;
        // ascentSteps - 1 records are written (312 in the example), and each delta is negated
        // because depth decreases.
        byte[] ascentToSurface = new byte[(2 * (ascentSteps - 1))];
        int i2 = 0;
        while (i2 < (2 * (ascentSteps - 1))) {
            if (depthRemainder > 0) {
                --depthRemainder;
            } else {
                remainder = 0;
            }
            ascentToSurface[i2] = (byte) 0;
            ascentToSurface[i2 + 1] = (byte) -(deltaDepth + remainder);
            deltaDepthCumulative = deltaDepthCumulative + deltaDepth;
            logger.debug("deltaDepth Cum: " + deltaDepthCumulative);
            i2 = i2 + 2;
        }    
        // Fixed four-byte record written before the descent; the depth record below carries the
        // max-depth value in the reverse byte order of U16toBytes.
        final byte[] initialDepth = new byte[] { -1, 0, 2, 7 };
    
        final byte[] depth = new byte[] { -1, 0, maxDepth[1], maxDepth[0] };
        // The closing surface records are fixed bytes.
        final byte[] surfaceTime = new byte[] { -1, 0, 2, 7, -2, 30, -1, 0, 2, 7 };
        byte[] temp16 = getMaxTemp();
        final int temp = ByteUtils.ByteToU16(temp16);
        // The stored max temperature is divided by 4 before conversion; for example, 320 gives 80.
        final int tempFahrenheit = temp / 4;
        temp16 = ByteUtils.intToByteArray(tempFahrenheit);
        byte[] temperature = temp16;
        // temp16 and temperature are the same array; its first two bytes are overwritten with a
        // fixed pair, and the remaining bytes keep the converted value.
        temperature[0] = (byte) -1;
        temperature[1] = (byte) -64;
        
        ByteArrayOutputStream profileBuffer  = new ByteArrayOutputStream();
    
        // The write order defines the profile: temperature, start depth, descent, bottom, max
        // depth, ascent, surface.
        profileBuffer.write(temperature);
        profileBuffer.write(initialDepth);
        profileBuffer.write(descentToDepth);
        profileBuffer.write(bottomTime);
        profileBuffer.write(depth);
        profileBuffer.write(ascentToSurface);
        profileBuffer.write(surfaceTime);  
        
       return profileBuffer.toByteArray();
       
    }    

    /**
     * Replaces the immersion with a value derived from the PDA OLE date. The date becomes a
     * Calendar, is formatted as day-month-year hour:minute text, and is passed to
     * DateUtils.dateTimeToLong with the zone, daylight-saving and PM offsets. Any failure is
     * printed, and the earlier immersion stays.
     */
    protected void setImmersionForDivesWithoutProfile(double pdaImmersion) {

        Calendar c;

        logger.debug("immersion: " + ByteUtils.ByteToU32(getImmersion()));
        logger.debug("immersion is: " + DateUtils.printImmersionToDate(getImmersion()));

        try {
            c = DateUtils.convertFromOACalendar(pdaImmersion);
            // Calendar.HOUR is the 12-hour clock, so 14:30 is written as 2:30 and the missing 12
            // hours come from the AM_PM term below. MONTH is 0-based, hence the + 1.
            final String dateTime = "" + c.get(Calendar.DAY_OF_MONTH) + 
                "-" + (c.get(Calendar.MONTH) + 1) +
                "-" + c.get(Calendar.YEAR) + 
                " " + c.get(Calendar.HOUR) + 
                ":" + c.get(Calendar.MINUTE);
            // Sums ZONE_OFFSET, DST_OFFSET and, for PM (AM_PM 1), TWELVE_HOURS_IN_MILLISECONDS;
            // for example, 14:30 with a one-hour zone offset and no daylight saving gives 3600000
            // + 43200000.
            final long timeOffsetsInMilliseconds = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET) + ((c.get(Calendar.AM_PM) == 1 ? DateUtils.TWELVE_HOURS_IN_MILLISECONDS : 0));

            logger.debug("PDAImmersion: " + DateUtils.convertFromOADate(pdaImmersion));
            logger.debug("Calendar immersion: " + dateTime);
            logger.debug("daylight saving: " + c.get(Calendar.DST_OFFSET) + " " + c.get(Calendar.ZONE_OFFSET));
            logger.debug("AM_PM: " + c.get(Calendar.AM_PM));
            logger.debug("timeOffsetsInMilliseconds: " + timeOffsetsInMilliseconds);

            try {
                // The text is parsed with DateUtils.DATE_TIME_FORMAT_PDA in the default locale.
                final DateFormat f = new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT_PDA, Locale.getDefault());
                final long pdaLong = DateUtils.dateTimeToLong(dateTime, f, timeOffsetsInMilliseconds);
                // The result is stored as unsigned 32 bits, overwriting the raw or bias-adjusted
                // immersion.
                setImmersion(ByteUtils.U32toByte(pdaLong));

                logger.debug("pdaLong: " + pdaLong);
                logger.debug("validate immersion: " + ByteUtils.ByteToU32(getImmersion()));
                logger.debug("validate immersion is: " + DateUtils.printImmersionToDate(getImmersion()));

            } catch (final Exception e) {
                e.printStackTrace();
            }

        } catch (final ParseException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Combine the binary samples and STC header
     * 
     * @param header
     * @param profile
     * @return
     */
    protected byte[] makeFullBinary(byte[] header, byte[] profile) {
        // Joins header and profile, then overwrites bytes 4 to 7 (the size slot after the
        // four-byte start flag) with the total length; for example, a 100-byte header and a
        // 400-byte profile get size 500. Both arrays must be non-null.
        byte[] fullBinary = new byte[header.length + profile.length];
        byte[] sizeInsert = new byte[4];

        logger.debug("full binary size: " + fullBinary.length);
        sizeInsert = ByteUtils.U32toByte(new long[] { fullBinary.length });
        logger.debug("size parsed");

        System.arraycopy(header, 0, fullBinary, 0, header.length);
        logger.debug("header added");
        System.arraycopy(profile, 0, fullBinary, header.length, profile.length);
        logger.debug("profile added");
        // byte-wise insertion of the size to make the full binary
        System.arraycopy(sizeInsert, 0, fullBinary, 4, sizeInsert.length);
        logger.debug("size insert");
        return fullBinary;
    }
    
    /**
     * Builds the STC header binary with the size inserted
     * 
     * @param header
     * @return
     */
    protected byte[] makeHeaderBinary(byte[] header) {
        // Applies the same size patch to a header alone: bytes 4 to 7 receive the header's own
        // length.
        byte[] fullBinary = new byte[header.length];
        byte[] sizeInsert = new byte[4];

        logger.debug("full binary size: " + fullBinary.length);
        sizeInsert = ByteUtils.U32toByte(new long[] { fullBinary.length });
        logger.debug("size parsed");

        System.arraycopy(header, 0, fullBinary, 0, header.length);
        logger.debug("header added");
        // byte-wise insertion of the size to make the full binary
        System.arraycopy(sizeInsert, 0, fullBinary, 4, sizeInsert.length);
        logger.debug("size insert");
        return fullBinary;
    }
        
    /**
     * Header for device byte 0x12. Like every header, it starts with the start flag, size,
     * immersion and a zero word. Field widths come from the stored arrays, so reordering or
     * resizing any write shifts every later offset in the binary.
     */
    protected byte[] makeAladin13Header() throws IOException {
        ByteArrayOutputStream preBinary = new ByteArrayOutputStream();

        preBinary.write(startflag);
        preBinary.write(size);
        preBinary.write(immersion);
        preBinary.write(placeHolderU32);
        // Single-byte fields use write(int), which keeps the low eight bits.
        preBinary.write(utcDifference);
        preBinary.write(repetitiveNo);
        preBinary.write(mbLevel);
        preBinary.write(batteryQuality);
        preBinary.write(warnings);

        preBinary.write(maxDepth);
        preBinary.write(diveTime);
        preBinary.write(minTemp);
        preBinary.write(airTemp);
        
        preBinary.write(o2Mix);
        
        preBinary.write(safetyStopTimer);
        preBinary.write(ascentSpeed);

        preBinary.write(interval);
        preBinary.write(cnsO2After);
        preBinary.write(altitudeClass);

        preBinary.write(ppO2Limit);
        preBinary.write(ppO2UserLimit);

        preBinary.write(depthLimit);
        preBinary.write(diveTimeLimit);

        preBinary.write(desatBefore);
        preBinary.write(noFlyBefore);  
        
        preBinary.write(diveSettings);
        preBinary.write(featureSet);
        preBinary.write(decoTemp);

        preBinary.write(variable_1);
        logger.debug("variable_1 :" + ByteUtils.ByteToU16(variable_1));

        preBinary.write(variable_2);
        logger.debug("variable_2 :" + ByteUtils.ByteToU16(variable_2));

        preBinary.write(variable_3);
        logger.debug("variable_3 :" + ByteUtils.ByteToU16(variable_3));

        preBinary.write(variable_4);
        logger.debug("variable_4 :" + ByteUtils.ByteToU32(variable_4));
        preBinary.write(variable_5);
        logger.debug("variable_5 :" + ByteUtils.ByteToU32(variable_5));
        preBinary.write(variable_6);
        logger.debug("variable_6 :" + ByteUtils.ByteToU32(variable_6));
        preBinary.write(variable_7);
        logger.debug("variable_7 :" + ByteUtils.ByteToU32(variable_7));
        preBinary.write(variable_8);
        logger.debug("variable_8 :" + ByteUtils.ByteToU32(variable_8));
        preBinary.write(variable_9);
        logger.debug("variable_9 :" + ByteUtils.ByteToU32(variable_9));
        preBinary.write(variable_10);
        logger.debug("variable_10 :" + ByteUtils.ByteToU32(variable_10));
        preBinary.write(variable_11);
        logger.debug("variable_11 :" + ByteUtils.ByteToU32(variable_11));
        preBinary.write(variable_12);
        logger.debug("variable_12 :" + ByteUtils.ByteToU32(variable_12));
        preBinary.write(variable_13);
        logger.debug("variable_13 :" + ByteUtils.ByteToU32(variable_13));

        byte[] galBinary = preBinary.toByteArray();
        return galBinary;
    }    
        
    /**
     * Header for device byte 0x13: like makeAladin13Header, but adds the final level, average
     * depth, max temperature, three narrowed gas mixes and three user ppO2 limits.
     */
    protected byte[] makeAladin20Header() throws IOException {
        ByteArrayOutputStream preBinary = new ByteArrayOutputStream();

        preBinary.write(startflag);
        preBinary.write(size);
        preBinary.write(immersion);
        preBinary.write(placeHolderU32);

        preBinary.write(utcDifference);
        preBinary.write(repetitiveNo);
        preBinary.write(mbLevel);
        preBinary.write(finalMBLevel);
        preBinary.write(warnings);

        preBinary.write(maxDepth);
        preBinary.write(avgDepth);
        preBinary.write(diveTime);
        preBinary.write(maxTemp);
        preBinary.write(minTemp);
        preBinary.write(airTemp);

        // three mixes
        preBinary.write(ByteUtils.bytesU16toU8(o2Mix));
        // Each 16-bit mix is narrowed by ByteUtils.bytesU16toU8 before it is written.
        preBinary.write(ByteUtils.bytesU16toU8(o2Mix2));
        preBinary.write(ByteUtils.bytesU16toU8(o2Mix3));

        preBinary.write(batteryQuality);
        preBinary.write(safetyStopTimer);
        preBinary.write(ascentSpeed);
        preBinary.write(interval);
        preBinary.write(cnsO2After);
        preBinary.write(altitudeClass);
        preBinary.write(ppO2UserLimit);
        preBinary.write(ppO2UserLimit2);
        preBinary.write(ppO2UserLimit3);
        preBinary.write(depthLimit);
        preBinary.write(diveTimeLimit);

        preBinary.write(desatBefore);
        preBinary.write(noFlyBefore);
        preBinary.write(diveSettings);
        preBinary.write(featureSet);
        preBinary.write(decoTemp);

        preBinary.write(variable_1);
        logger.debug("variable_1 :" + ByteUtils.ByteToU16(variable_1));

        preBinary.write(variable_2);
        logger.debug("variable_2 :" + ByteUtils.ByteToU16(variable_2));

        preBinary.write(variable_3);
        logger.debug("variable_3 :" + ByteUtils.ByteToU16(variable_3));

        preBinary.write(variable_4);
        logger.debug("variable_4 :" + ByteUtils.ByteToU32(variable_4));
        preBinary.write(variable_5);
        logger.debug("variable_5 :" + ByteUtils.ByteToU32(variable_5));
        preBinary.write(variable_6);
        logger.debug("variable_6 :" + ByteUtils.ByteToU32(variable_6));
        preBinary.write(variable_7);
        logger.debug("variable_7 :" + ByteUtils.ByteToU32(variable_7));
        preBinary.write(variable_8);
        logger.debug("variable_8 :" + ByteUtils.ByteToU32(variable_8));
        preBinary.write(variable_9);
        logger.debug("variable_9 :" + ByteUtils.ByteToU32(variable_9));
        preBinary.write(variable_10);
        logger.debug("variable_10 :" + ByteUtils.ByteToU32(variable_10));
        preBinary.write(variable_11);
        logger.debug("variable_11 :" + ByteUtils.ByteToU32(variable_11));
        preBinary.write(variable_12);
        logger.debug("variable_12 :" + ByteUtils.ByteToU32(variable_12));
        preBinary.write(variable_13);
        logger.debug("variable_13 :" + ByteUtils.ByteToU32(variable_13));

        byte[] galBinary = preBinary.toByteArray();
        return galBinary;
    }    
    
    /**
     * Header for device bytes 0x10, 0xf4 and 0x44. Warnings are narrowed to 8 bits and settings to
     * 16 bits, and there is no UTC, repetition, battery or air-temperature slot.
     */
    protected byte[] makeSmartProHeader() throws IOException {
        ByteArrayOutputStream preBinary = new ByteArrayOutputStream();

        preBinary.write(startflag);
        preBinary.write(size);
        preBinary.write(immersion);
        preBinary.write(placeHolderU32);
        preBinary.write(ByteUtils.bytesU16toU8(warnings));
        preBinary.write(mbLevel);
        preBinary.write(maxDepth);
        preBinary.write(diveTime);
        preBinary.write(minTemp);
        preBinary.write(o2Mix);
        preBinary.write(interval);
        preBinary.write(cnsO2After);
        preBinary.write(altitudeClass);
        preBinary.write(ppO2Limit);
        preBinary.write(depthLimit);
        preBinary.write(decoTemp);
        preBinary.write(desatBefore);
        preBinary.write(noFlyBefore);
        preBinary.write(variable_1);
        preBinary.write(variable_2);
        preBinary.write(variable_3);
        preBinary.write(ByteUtils.bytesU32toU16(diveSettings));

        preBinary.write(variable_4);
        preBinary.write(variable_5);
        preBinary.write(variable_6);
        preBinary.write(variable_7);
        preBinary.write(variable_8);
        preBinary.write(variable_9);
        preBinary.write(variable_10);
        preBinary.write(variable_11);
        preBinary.write(variable_12);
        preBinary.write(variable_13);

        byte[] smartBinary = preBinary.toByteArray();
        return smartBinary;
    }

    /**
     * Header for device byte 0x14 and for every generated profile. It follows makeSmartProHeader
     * but adds tank pressures, tank warning, reserve and work sensitivity, and moves depthLimit
     * ahead of altitudeClass.
     */
    protected byte[] makeSmartComHeader() throws IOException {
        ByteArrayOutputStream preBinary = new ByteArrayOutputStream();

        preBinary.write(startflag);
        preBinary.write(size);
        preBinary.write(immersion);
        preBinary.write(placeHolderU32);
        preBinary.write(ByteUtils.bytesU16toU8(warnings));
        preBinary.write(mbLevel);
        preBinary.write(maxDepth);
        preBinary.write(diveTime);
        preBinary.write(minTemp);
        preBinary.write(o2Mix);
        preBinary.write(interval);
        preBinary.write(cnsO2After);
        
        preBinary.write(tankStartPressure);
        preBinary.write(tankEndPressure);
        preBinary.write(depthLimit);
        preBinary.write(tankWarning);
        preBinary.write(tankReserve);
        preBinary.write(workSensitivity);
        preBinary.write(altitudeClass);
        preBinary.write(ppO2Limit);
        preBinary.write(decoTemp);
        preBinary.write(desatBefore);
        preBinary.write(noFlyBefore);
        preBinary.write(variable_1);
        preBinary.write(variable_2);
        preBinary.write(variable_3);
        preBinary.write(ByteUtils.bytesU32toU16(diveSettings));

        preBinary.write(variable_4);
        preBinary.write(variable_5);
        preBinary.write(variable_6);
        preBinary.write(variable_7);
        preBinary.write(variable_8);
        preBinary.write(variable_9);
        preBinary.write(variable_10);
        preBinary.write(variable_11);
        preBinary.write(variable_12);
        preBinary.write(variable_13);

        byte[] smartBinary = preBinary.toByteArray();
        return smartBinary;
    }


    /**
     * Header for device bytes 0x1c and 0x18: three gas mixes and three pressure pairs, three ppO2
     * and three user limits, three pairing addresses, with zero fillers after the safety-stop
     * timer and after the pairing addresses.
     */
    protected byte[] makeSmartTecHeader() throws IOException {
        ByteArrayOutputStream preBinary = new ByteArrayOutputStream();

        preBinary.write(startflag);
        preBinary.write(size);
        preBinary.write(immersion);
        preBinary.write(placeHolderU32);
        
        // general
        preBinary.write(ByteUtils.bytesU16toU8(warnings));
        preBinary.write(mbLevel);

        preBinary.write(maxDepth);
        preBinary.write(diveTime);
        preBinary.write(minTemp);
        
        preBinary.write(interval);
        preBinary.write(cnsO2After);
        
        // gas mixes
        preBinary.write(o2Mix);
        preBinary.write(o2Mix2);
        preBinary.write(o2Mix3);
        
        preBinary.write(tankStartPressure);
        preBinary.write(tankEndPressure);
        
        preBinary.write(tankStartPressure2);
        preBinary.write(tankEndPressure2);
        
        preBinary.write(tankStartPressure3);
        preBinary.write(tankEndPressure3);
        
        preBinary.write(safetyStopTimer); 
        preBinary.write(placeHolderU8);
        preBinary.write(depthLimit);
        preBinary.write(tankWarning);
        preBinary.write(tankReserve);
        preBinary.write(workSensitivity);
        preBinary.write(altitudeClass);
        preBinary.write(ppO2Limit);
        preBinary.write(ppO2Limit2);
        preBinary.write(ppO2Limit3);
        
        preBinary.write(ppO2UserLimit);
        preBinary.write(ppO2UserLimit2);
        preBinary.write(ppO2UserLimit3);
    
        preBinary.write(pairingAddress);
        preBinary.write(pairingAddress2);
        preBinary.write(pairingAddress3);
    
        preBinary.write(placeHolderU16);
        
        preBinary.write(decoTemp);
        preBinary.write(desatBefore);
        preBinary.write(noFlyBefore);
        preBinary.write(variable_1);
        preBinary.write(variable_2);
        preBinary.write(variable_3);
        preBinary.write(ByteUtils.bytesU32toU16(diveSettings));
        
        preBinary.write(variable_4);
        preBinary.write(variable_5);
        preBinary.write(variable_6);
        preBinary.write(variable_7);
        preBinary.write(variable_8);
        preBinary.write(variable_9);
        preBinary.write(variable_10);
        preBinary.write(variable_11);
        preBinary.write(variable_12);
        preBinary.write(variable_13);
        
        byte[] smartBinary = preBinary.toByteArray();
        return smartBinary;
    }

    /**
     * Header for any device byte the other branches do not match. It writes nearly every parsed
     * field, including heart rates, the sub-type byte, end pressures before start pressures, and
     * both settings words.
     */
    protected byte[] makeGalileoHeader() throws IOException {
        ByteArrayOutputStream preBinary = new ByteArrayOutputStream();

        preBinary.write(startflag);
        preBinary.write(size);
        preBinary.write(immersion);
        preBinary.write(placeHolderU32);

        preBinary.write(utcDifference);
        preBinary.write(repetitiveNo);
        preBinary.write(mbLevel);
        preBinary.write(batteryQuality);
        preBinary.write(warnings);

        preBinary.write(maxDepth);
        preBinary.write(avgDepth);
        preBinary.write(diveTime);
        preBinary.write(maxTemp);
        preBinary.write(minTemp);

        preBinary.write(airTemp);
        preBinary.write(avgHeartRate);
        preBinary.write(maxHeartRate);
        preBinary.write(minHeartRate);

        preBinary.write(finalMBLevel);
        preBinary.write(interval);
        preBinary.write(cnsO2After);
        preBinary.write(ByteUtils.bytesU16toU8(altitudeClass));
        // Only the first sub-type byte is written.
        preBinary.write(smartSubType[0]);
        preBinary.write(o2Mix);
        preBinary.write(o2Mix2);
        preBinary.write(o2Mix3);

        preBinary.write(tankEndPressure);
        preBinary.write(tankEndPressure2);
        preBinary.write(tankEndPressure3);

        preBinary.write(tankStartPressure);
        preBinary.write(tankStartPressure2);
        preBinary.write(tankStartPressure3);

        preBinary.write(safetyStopTimer);
        preBinary.write(ascentSpeed);
        preBinary.write(setMaxHeartRate);
        preBinary.write(baseHeartRate);

        preBinary.write(ppO2UserLimit);
        preBinary.write(ppO2UserLimit2);
        preBinary.write(ppO2UserLimit3);

        preBinary.write(pairingAddress);
        preBinary.write(pairingAddress2);
        preBinary.write(pairingAddress3);

        preBinary.write(depthLimit);
        preBinary.write(diveTimeLimit);

        preBinary.write(tankWarning);
        preBinary.write(tankReserve);
        preBinary.write(workSensitivity);

        preBinary.write(desatBefore);
        preBinary.write(noFlyBefore);

        preBinary.write(diveSettings);
        preBinary.write(diveSettings2);
        preBinary.write(featureSet);
        preBinary.write(decoTemp);

        preBinary.write(variable_1);

        logger.debug("variable_1 :" + ByteUtils.ByteToU16(variable_1));
        preBinary.write(variable_2);
        logger.debug("variable_2 :" + ByteUtils.ByteToU16(variable_2));

        preBinary.write(variable_3);
        logger.debug("variable_3 :" + ByteUtils.ByteToU16(variable_3));

        preBinary.write(variable_4);
        logger.debug("variable_4 :" + ByteUtils.ByteToU32(variable_4));
        preBinary.write(variable_5);
        logger.debug("variable_5 :" + ByteUtils.ByteToU32(variable_5));
        preBinary.write(variable_6);
        logger.debug("variable_6 :" + ByteUtils.ByteToU32(variable_6));
        preBinary.write(variable_7);
        logger.debug("variable_7 :" + ByteUtils.ByteToU32(variable_7));
        preBinary.write(variable_8);
        logger.debug("variable_8 :" + ByteUtils.ByteToU32(variable_8));
        preBinary.write(variable_9);
        logger.debug("variable_9 :" + ByteUtils.ByteToU32(variable_9));
        preBinary.write(variable_10);
        logger.debug("variable_10 :" + ByteUtils.ByteToU32(variable_10));
        preBinary.write(variable_11);
        logger.debug("variable_11 :" + ByteUtils.ByteToU32(variable_11));
        preBinary.write(variable_12);
        logger.debug("variable_12 :" + ByteUtils.ByteToU32(variable_12));
        
        preBinary.write(variable_13);
        logger.debug("variable_13 :" + ByteUtils.ByteToU32(variable_13));

        byte[] galBinary = preBinary.toByteArray();
        return galBinary;
    }
    
    /**
     * Header for devices accepted by TCUtils.is16TissueComputer. It matches makeGalileoHeader up
     * to the sub-type byte, then writes warnings2 and otus instead of gas and pressure data, three
     * settings words, and none of the unknown-meaning values.
     */
    protected byte[] makeGalileoTmxHeader() throws IOException {
        ByteArrayOutputStream preBinary = new ByteArrayOutputStream();

        preBinary.write(startflag);
        preBinary.write(size);
        preBinary.write(immersion);
        preBinary.write(placeHolderU32);

        preBinary.write(utcDifference);
        preBinary.write(repetitiveNo);
        preBinary.write(mbLevel);
        preBinary.write(batteryQuality);
        preBinary.write(warnings);

        preBinary.write(maxDepth);
        preBinary.write(avgDepth);
        preBinary.write(diveTime);
        preBinary.write(maxTemp);
        preBinary.write(minTemp);

        preBinary.write(airTemp);
        preBinary.write(avgHeartRate);
        preBinary.write(maxHeartRate);
        preBinary.write(minHeartRate);

        preBinary.write(finalMBLevel);
        preBinary.write(interval);
        preBinary.write(cnsO2After);
        preBinary.write(ByteUtils.bytesU16toU8(altitudeClass));
        preBinary.write(smartSubType[0]);

        // warnings2, otus and diveSettings3 are not read by parseDive, so they are written with
        // their initial zero bytes.
        preBinary.write(warnings2);
        preBinary.write(otus);
        
        preBinary.write(safetyStopTimer);
        preBinary.write(ascentSpeed);
        preBinary.write(setMaxHeartRate);
        preBinary.write(baseHeartRate);

        preBinary.write(depthLimit);
        preBinary.write(diveTimeLimit);

        preBinary.write(tankWarning);
        preBinary.write(tankReserve);
        preBinary.write(workSensitivity);

        preBinary.write(desatBefore);
        preBinary.write(noFlyBefore);

        preBinary.write(decoTemp);
        
        preBinary.write(diveSettings);
        preBinary.write(diveSettings2);
        preBinary.write(diveSettings3);
        preBinary.write(featureSet);
        
        byte[] galBinary = preBinary.toByteArray();
        return galBinary;
    }

    protected int getLogEntries() {
        return logEntries;
    }

    protected void setLogEntries(int logEntries) {
        this.logEntries = logEntries;
    }
    
    protected int getBytesInBuffer() {
        return bytesInBuffer;
    }

    protected void setBytesInBuffer(int bytesInBuffer) {
        this.bytesInBuffer = bytesInBuffer;
    }
    
    protected byte getDevice() {
        return device;
    }

    protected void setDevice(byte device) {
        this.device = device;
    }

    protected long getDeviceID() {
        return deviceID;
    }

    protected void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    protected byte[] getPlaceHolderU16() {
        return placeHolderU16;
    }

    protected void setPlaceHolderU16(byte[] placeHolderU16) {
        this.placeHolderU16 = placeHolderU16;
    }
    
    protected byte[] getPlaceHolderU32() {
        return placeHolderU32;
    }

    protected void setPlaceHolderU32(byte[] placeHolderU32) {
        this.placeHolderU32 = placeHolderU32;
    }

    protected byte getPlaceHolderU8() {
        return placeHolderU8;
    }

    protected void setPlaceHolderU8(byte placeHolderU8) {
        this.placeHolderU8 = placeHolderU8;
    }
            
    protected byte[] getStartflag() {
        return startflag;
    }

    protected void setStartflag(byte[] startflag) {
        this.startflag = startflag.clone();
    }

    protected byte[] getSize() {
        return size;
    }

    protected void setSize(byte[] size) {
        this.size = size.clone();
    }
    
    /**
     * Returns the stored array itself, not a copy, so changes made through it reach every header
     * built afterwards.
     */
    public byte[] getImmersion() {
        return immersion;
    }
    
    /**
     * Stores a copy, so later changes to the caller's array, such as the next read into
     * digitBuffer32, do not affect it.
     */
    public void setImmersion(byte[] immersionBytes) {
        this.immersion = immersionBytes.clone();
    }
    
    public void setPdaImmersion(byte[] pda) {
        this.pdaImmersion = pda.clone();
    }
    
    public void setTransferBias(byte[] bias) {
        this.transferBias = bias.clone();
    }
    
    public byte[] getTransferBias() {
        return this.transferBias;
    }

    protected byte[] getPrevDive() {
        return prevDive;
    }

    protected void setPrevDive(byte[] prevDive) {
        this.prevDive = prevDive.clone();
    }

    protected byte getMbLevel() {
        return mbLevel;
    }

    protected void setMbLevel(byte mbLevel) {
        this.mbLevel = mbLevel;
    }
        
    protected byte[] getMaxDepth() {
        return maxDepth;
    }

    protected void setMaxDepth(byte[] maxDepth) {
        this.maxDepth = maxDepth.clone();
    }

    protected byte[] getDiveTime() {
        return diveTime;
    }

    protected void setDiveTime(byte[] diveTime) {
        this.diveTime = diveTime.clone();
    }

    protected byte[] getMinTemp() {
        return minTemp;
    }

    protected void setMinTemp(byte[] minTemp) {
        this.minTemp = minTemp.clone();
    }

    protected byte[] getO2Mix() {
        return o2Mix;
    }

    protected void setO2Mix(byte[] o2Mix) {
        this.o2Mix = o2Mix.clone();
    }

    protected byte[] getInterval() {
        return interval;
    }

    protected void setInterval(byte[] interval) {
        this.interval = interval.clone();
    }

    protected byte[] getCnsO2After() {
        return cnsO2After;
    }

    protected void setCnsO2After(byte[] cnsO2After) {
        this.cnsO2After = cnsO2After.clone();
    }

    protected byte[] getAltitudeClass() {
        return altitudeClass;
    }

    protected void setAltitudeClass(byte[] altitudeClass) {
        this.altitudeClass = altitudeClass.clone();
    }
    
    protected byte[] getPpO2Limit() {
        return ppO2Limit;
    }

    protected void setPpO2Limit(byte[] ppO2Limit) {
        this.ppO2Limit = ppO2Limit.clone();
    }

    protected byte[] getDepthLimit() {
        return depthLimit;
    }

    protected void setDepthLimit(byte[] depthLimit) {
        this.depthLimit = depthLimit.clone();
    }

    protected byte[] getDecoTemp() {
        return decoTemp;
    }

    protected void setDecoTemp(byte[] decoTemp) {
        this.decoTemp = decoTemp.clone();
    }

    protected byte[] getDesatBefore() {
        return desatBefore;
    }

    protected void setDesatBefore(byte[] desatBefore) {
        this.desatBefore = desatBefore.clone();
    }

    protected byte[] getNoFlyBefore() {
        return noFlyBefore;
    }

    protected void setNoFlyBefore(byte[] noFlyBefore) {
        this.noFlyBefore = noFlyBefore.clone();
    }
    
    protected byte[] getDiveSettings() {
        return diveSettings;
    }

    protected void setDiveSettings(byte[] diveSettings) {
        this.diveSettings = diveSettings.clone();
    }
       
    protected byte[] getTankStartPressure() {
        return tankStartPressure;
    }

    protected void setTankStartPressure(byte[] tankStartPressure) {
        this.tankStartPressure = tankStartPressure.clone();
    }
    
    protected byte[] getTankEndPressure() {
        return tankEndPressure;
    }

    protected void setTankEndPressure(byte[] tankEndPressure) {
        this.tankEndPressure = tankEndPressure.clone();
    }
    
    protected byte[] getTankWarning() {
        return tankWarning;
    }

    protected void setTankWarning(byte[] tankWarning) {
        this.tankWarning = tankWarning.clone();
    }
    
    protected byte[] getTankReserve() {
        return tankReserve;
    }

    protected void setTankReserve(byte[] tankReserve) {
        this.tankReserve = tankReserve.clone();
    }
    
    protected byte[] getWorkSensitivity() {
        return workSensitivity;
    }

    protected void setWorkSensitivity(byte[] workSensitivity) {
        this.workSensitivity = workSensitivity.clone();
    }
    
    protected byte[] getPpO2UserLimit() {
        return ppO2UserLimit;
    }

    protected void setPpO2UserLimit(byte[] ppO2UserLimit) {
        this.ppO2UserLimit = ppO2UserLimit.clone();
    }
    
    protected byte[] getPairingAddress() {
        return pairingAddress;
    }

    protected void setPairingAddress(byte[] pairingAddress) {
        this.pairingAddress = pairingAddress.clone();
    }
    
    protected byte[] getPpO2Limit2() {
        return ppO2Limit2;
    }

    protected void setPpO2Limit2(byte[] ppO2Limit2) {
        this.ppO2Limit2 = ppO2Limit2.clone();
    }
    
    protected byte[] getPpO2Limit3() {
        return ppO2Limit3;
    }

    protected void setPpO2Limit3(byte[] ppO2Limit3) {
        this.ppO2Limit3 = ppO2Limit3.clone();
    }
    
    protected byte[] getPpO2UserLimit2() {
        return ppO2UserLimit2;
    }

    protected void setPpO2UserLimit2(byte[] ppO2UserLimit2) {
        this.ppO2UserLimit2 = ppO2UserLimit2.clone();
    }
    
    protected byte[] getPpO2UserLimit3() {
        return ppO2UserLimit3;
    }

    protected void setPpO2UserLimit3(byte[] ppO2UserLimit3) {
        this.ppO2UserLimit3 = ppO2UserLimit3.clone();
    }
    
    protected byte[] getPairingAddress2() {
        return pairingAddress2;
    }

    protected void setPairingAddress2(byte[] pairingAddress2) {
        this.pairingAddress2 = pairingAddress2.clone();
    }
    
    protected byte[] getPairingAddress3() {
        return pairingAddress3;
    }

    protected void setPairingAddress3(byte[] pairingAddress3) {
        this.pairingAddress3 = pairingAddress3.clone();
    }


    protected byte[] getWarnings() {
        return warnings;
    }

    protected void setWarnings(byte[] warnings) {
        this.warnings = warnings.clone();
    }

    protected byte getRepetitiveNo() {
        return repetitiveNo;
    }

    protected void setRepetitiveNo(byte repetitiveNo) {
        this.repetitiveNo = repetitiveNo;
    }

    protected byte getBatteryQuality() {
        return batteryQuality;
    }

    protected void setBatteryQuality(byte batteryQuality) {
        this.batteryQuality = batteryQuality;
    }

    protected byte[] getAirTemp() {
        return airTemp;
    }

    protected void setAirTemp(byte[] airTemp) {
        this.airTemp = airTemp.clone();
    }
    
    protected byte getSafetyStopTimer() {
        return safetyStopTimer;
    }

    protected void setSafetyStopTimer(byte safetyStopTimer) {
        this.safetyStopTimer = safetyStopTimer;
    }
    
    public byte getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(byte softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
    
    protected byte getAscentSpeed() {
        return ascentSpeed;
    }

    protected void setAscentSpeed(byte ascentSpeed) {
        this.ascentSpeed = ascentSpeed;
    }
     
    protected byte[] getFeatureSet() {
        return featureSet;
    }

    protected void setFeatureSet(byte[] featureSet) {
        this.featureSet = featureSet.clone();
    }

    /**
     * Returns only byte 0 of the stored sub-type.
     */
    protected byte getSmartSubType() {
        return smartSubType[0];
    }

    protected void setSmartSubType(byte[] smartSubType) {
        this.smartSubType = smartSubType.clone();
    }

    protected byte getFinalMBLevel() {
        return finalMBLevel;
    }

    protected void setFinalMBLevel(byte finalMBLevel) {
        this.finalMBLevel = finalMBLevel;
    }

    protected byte[] getAvgDepth() {
        return avgDepth;
    }

    protected void setAvgDepth(byte[] avgDepth) {
        this.avgDepth = avgDepth.clone();
    }

    protected byte[] getMaxTemp() {
        return maxTemp;
    }

    protected void setMaxTemp(byte[] maxTemp) {
        this.maxTemp = maxTemp.clone();
    }
       
    protected byte[] getO2Mix2() {
        return o2Mix2;
    }

    protected void setO2Mix2(byte[] o2Mix2) {
        this.o2Mix2 = o2Mix2.clone();
    }
    
    protected byte[] getO2Mix3() {
        return o2Mix3;
    }

    protected void setO2Mix3(byte[] o2Mix3) {
        this.o2Mix3 = o2Mix3.clone();
    }

    protected byte getAvgHeartRate() {
        return avgHeartRate;
    }

    protected void setAvgHeartRate(byte avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }
  
    protected byte getMaxHeartRate() {
        return maxHeartRate;
    }

    protected void setMaxHeartRate(byte maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }
    
     protected byte getMinHeartRate() {
        return minHeartRate;
    }

    protected void setMinHeartRate(byte minHeartRate) {
        this.minHeartRate = minHeartRate;
    }
    
    protected byte[] getTankStartPressure2() { 
        return tankStartPressure2;
    }

    protected void setTankStartPressure2(byte[] tankStartPressure2) {
        this.tankStartPressure2 = tankStartPressure2.clone();
    }
    
    protected byte[] getTankStartPressure3() {
        return tankStartPressure3;
    }

    protected void setTankStartPressure3(byte[] tankStartPressure3) {
        this.tankStartPressure3 = tankStartPressure3.clone();
    }
    
    protected byte[] getTankEndPressure2() {
        return tankEndPressure2;
    }

    protected void setTankEndPressure2(byte[] tankEndPressure2) {
        this.tankEndPressure2 = tankEndPressure2.clone();
    }
    
    protected byte[] getTankEndPressure3() {
        return tankEndPressure3;
    }

    protected void setTankEndPressure3(byte[] tankEndPressure3) {
        this.tankEndPressure3 = tankEndPressure3.clone();
    }
    
    protected byte getSetMaxHeartRate() {
        return setMaxHeartRate;
    }

    protected void setSetMaxHeartRate(byte setMaxHeartRate) {
        this.setMaxHeartRate = setMaxHeartRate;
    }
    
    protected byte getBaseHeartRate() {
        return baseHeartRate;
    }

    protected void setBaseHeartRate(byte baseHeartRate) {
        this.baseHeartRate = baseHeartRate;
    }

    protected byte[] getDiveTimeLimit() {
        return diveTimeLimit;
    }

    protected void setDiveTimeLimit(byte[] diveTimeLimit) {
        this.diveTimeLimit = diveTimeLimit.clone();
    }
    
    protected byte[] getDiveSettings2() {
        return diveSettings2;
    }

    protected byte getUtcDifference() {
        return utcDifference;
    }

    protected void setUtcDifference(byte utcDifference) {
        this.utcDifference = utcDifference;
    }
    
    public byte[] getDiveOffset() {
        return diveOffset;
    }

    public void setdiveOffset(byte[] diveOffset) {
        this.diveOffset = diveOffset.clone();
    }
    
    public byte[] getSuitWeight() {
        return suitWeight;
    }

    public void setSuitWeight(byte[] suitWeight) {
        this.suitWeight = suitWeight.clone();
    }
    
    public String getSuitName() {
        return suitName;
    }

    public void setSuitName(String suitName) {
        this.suitName = suitName;
    }
    
    public byte[] getVisibility() {
        return visibility;
    }

    public void setVisibility(byte[] visibility) {
        this.visibility = visibility.clone();
    }
    
    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
    
    
    public String getWeather() {
        return weather;
    }
    
    public void setWeather(String weather) {
        this.weather = weather;
    }
    

    private String getNotes() {
        return notes;
    }

    private void setNotes(String notes) {
        this.notes = notes;
    }
    
    public Equipment getEquipment() {
        return equipment;
    }   
    
    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }
    
    protected void setDiveSettings2(byte[] diveSettings2) {
        this.diveSettings2 = diveSettings2.clone();
    }
    
    protected void setVariable_1(byte[] variable_1) {
        this.variable_1 = variable_1.clone();
    }

    protected void setVariable_2(byte[] variable_2) {
        this.variable_2 = variable_2.clone();
    }

    protected void setVariable_3(byte[] variable_3) {
        this.variable_3 = variable_3.clone();
    }

    protected void setVariable_4(byte[] variable_4) {
        this.variable_4 = variable_4.clone();
    }

    protected void setVariable_5(byte[] variable_5) {
        this.variable_5 = variable_5.clone();
    }

    protected void setVariable_6(byte[] variable_6) {
        this.variable_6 = variable_6.clone();
    }

    protected void setVariable_7(byte[] variable_7) {
        this.variable_7 = variable_7.clone();
    }

    protected void setVariable_8(byte[] variable_8) {
        this.variable_8 = variable_8.clone();
    }

    protected void setVariable_9(byte[] variable_9) {
        this.variable_9 = variable_9.clone();
    }

    protected void setVariable_10(byte[] variable_10) {
        this.variable_10 = variable_10.clone();
    }

    protected void setVariable_11(byte[] variable_11) {
        this.variable_11 = variable_11.clone();
    }

    protected void setVariable_12(byte[] variable_12) {
        this.variable_12 = variable_12.clone();
    }

    protected void setVariable_13(byte[] variable_13) {
        this.variable_13 = variable_13.clone();
    }

    /**
     * Skips a string, logging its low bytes
     */
    private void skipString() {
        // Moves past one string laid out as parseString expects: marker, one skipped byte, an
        // 8-bit length (or 0xFF plus a 16-bit length), then two bytes per character. Only each
        // character's low byte is kept, for the log.
        StringBuffer out = new StringBuffer();
        
        read16(); // string marker 0xFF 0xFE
        logger.debug("digitbuffer16 0: " + digitBuffer16[0]);
        logger.debug("digitbuffer16 1: " + digitBuffer16[1]);
        
        // A missing marker is only logged; the bytes are consumed as if it were there.
        if ((digitBuffer16[0] != -1) || (digitBuffer16[1] != -2)) {
            logger.error(" couldn't be read, String not present at position ");
        }

        inBuffer.skip(1); // skip String placeholder 0xff

        read8();
        // -1 is the signed form of 0xFF, which selects the 16-bit length form.
        if (digitBuffer8 != -1) {
            logger.debug("String with a length of: " + ByteUtils.ByteToU8(digitBuffer8));
            final int shortStringL = ByteUtils.ByteToU8(digitBuffer8);
            logger.debug("short string length: " + shortStringL);

            for (int i = 0; i < shortStringL; i++) {
                read8();
                out.append((char)digitBuffer8);
                inBuffer.skip(1); // skip the high byte of the UTF-16 character
            }
        } else if (digitBuffer8 == -1) {
            // 0xFF is followed by a 16 bit length
            read16();
            logger.debug("Long string with a length of: " + ByteUtils.ByteToU16(digitBuffer16));
            final int longStringL = ByteUtils.ByteToU16(digitBuffer16);

            logger.debug("short string length: " + longStringL);
            for (int i = 0; i < longStringL; i++) {
                read8();
                out.append((char)digitBuffer8);
                inBuffer.skip(1); // skip the high byte of the UTF-16 character
            }
        } else {
            logger.debug("string is empty: 0x" + Integer.toHexString(digitBuffer8));
        }
        logger.debug("String value is " + out.toString());
    }

    /**
     * Parses a UTF-16LE string
     * @return the string, or "" if its length exceeds 1000
     */
    private String parseString() {
        // Once marker, filler byte and length are consumed, it reads the characters, so the stream
        // ends right after the last character.
        StringBuffer out = new StringBuffer();

        read16(); // string marker 0xFF 0xFE
        if ((digitBuffer16[0] != -1) || (digitBuffer16[1] != -2)) {
            logger.error(" couldn't be read, String not present at position ");
        }

        // Reads rather than skips the filler byte so its value can be logged; either way one byte
        // is consumed.
        read8(); // skip String placeholder 0xff
        logger.debug("Skip 0xff: " + ByteUtils.ByteToU8(digitBuffer8));

        read8();
        if (digitBuffer8 != -1) {
            // The length byte is unsigned and below 255 here, since 255 selects the 16-bit form;
            // for example, 3 means six further bytes.
            final int shortStringL = ByteUtils.ByteToU8(digitBuffer8);
            if (shortStringL > 1000) {
                return "";
            }
            logger.debug("short string length: " + shortStringL);

            for (int i = 0; i < shortStringL; i++) {
                // Each character is two bytes decoded as UTF-16LE; for example, 0x41 0x00 gives
                // "A".
                read16(); // one UTF-16 character
                String txt = null;
                try {
                    // UTF-16LE is a charset every Java platform must support, so the catch is not
                    // expected to run.
                    txt = new String(digitBuffer16, "UTF-16LE");
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                out.append(txt);
            }
        } else if (digitBuffer8 == -1) {
            // 0xFF is followed by a 16 bit length
            read16();
            logger.debug("Long string with a length of: " + ByteUtils.ByteToU16(digitBuffer16));
            // Length in the 16-bit form; for example, 0xFF followed by 300 reads 600 character
            // bytes.
            final int longStringL = ByteUtils.ByteToU16(digitBuffer16);
            if (longStringL > 1000) {
                return "";
            }
            logger.debug("short string length: " + longStringL);

            for (int i = 0; i < longStringL; i++) {
                read16(); // one UTF-16 character

                String txt = null;
                try {
                    txt = new String(digitBuffer16, "UTF-16LE");
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                out.append(txt);
            }
        } else {
            logger.debug("string is empty: 0x" + Integer.toHexString(digitBuffer8));
        }
        logger.debug("String value is " + out.toString());

        return out.toString();
    }

    /**
     * Read one byte into the digitBuffer as 8 bits
     */
    protected void read8() {
        // At the end of the stream ByteArrayInputStream.read() returns -1, which is stored as
        // 0xFF; no exception signals truncated data.
        digitBuffer8 = (byte) inBuffer.read();
        bytesInBuffer = 1;
    }

    /**
     * Read two bytes into the digitBuffer as 16 bits
     */
    protected void read16() {
        // Bytes are stored in stream order; ByteUtils decides how they combine into a number.
        digitBuffer16[0] = (byte) inBuffer.read();
        digitBuffer16[1] = (byte) inBuffer.read();
        bytesInBuffer = 2;
    }

    /**
     * Read three bytes into the digitBuffer as 24 bits
     */
    protected void read24() {
        digitBuffer24[0] = (byte) inBuffer.read();
        digitBuffer24[1] = (byte) inBuffer.read();
        digitBuffer24[2] = (byte) inBuffer.read();
        bytesInBuffer = 3;
    }

    /**
     * Read four bytes into the digitBuffer as 32 bits
     */
    protected void read32() {
        digitBuffer32[0] = (byte) inBuffer.read();
        digitBuffer32[1] = (byte) inBuffer.read();
        digitBuffer32[2] = (byte) inBuffer.read();
        digitBuffer32[3] = (byte) inBuffer.read();
        bytesInBuffer = 4;
    }

    /**
     * Read eight bytes into the digitBuffer as 64 bits
     */
    protected void read64() {
        digitBuffer64[0] = (byte) inBuffer.read();
        digitBuffer64[1] = (byte) inBuffer.read();
        digitBuffer64[2] = (byte) inBuffer.read();
        digitBuffer64[3] = (byte) inBuffer.read();
        digitBuffer64[4] = (byte) inBuffer.read();
        digitBuffer64[5] = (byte) inBuffer.read();
        digitBuffer64[6] = (byte) inBuffer.read();
        digitBuffer64[7] = (byte) inBuffer.read();
        
        bytesInBuffer = 4;
    }    

    /**
     * Notifies the observers with the given message
     * 
     * @param msg
     */
    protected void sendMessage(Message msg) {
        // Observable notifies only while the changed flag is set, so setChanged must come first;
        // clearChanged leaves the flag reset after delivery.
        setChanged();
        notifyObservers(msg);
        clearChanged();
    }


}

/*
 * Reads the dive database through the shared DBBrokerConnection and streams one XML document into
 * an in-memory StringWriter with StAX, then returns it as a String. getAll writes its sections in
 * a fixed order: locations, partners, equipments, types, activities, and finally logbooks with
 * nested dives. The earlier sections number their elements from 1 and store those ids in maps
 * keyed by database keys, so each dive can refer to partners, types, activities and its location
 * by exported id. The equipment pass and the logbook pass both walk PROFILE and then TAUCHGANG per
 * profile, and diveEquipment relies on both passes returning rows in the same order.
 * getExampleFile separately loads exportTrak.xml from the working directory into a String.
 */
package de.dalsavik.jtrak.persistence.ie.exportTrak;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.dz.DBBrokerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** 
 *
 * Schreibt den xml Aufbau fuer den Export nach ExportTrak.
 *
 */
public class ExportTrakWriter {

    
    
    /**
     * Methode um die gesamte Datenbank in XML zu exportieren.
     * 
     * @return String in dem sich die gesamte XML-Datei befindet 
     */
    public String getAll() {

        // Liste fuer die Verknuepfung durch ids anlegen
        Map<String, Integer> mapLocation = new HashMap<String, Integer>(); //TAUCHGANG_ORT, Zählwert
        Map<Integer, Timestamp> mapPartner = new HashMap<Integer, Timestamp>();        //zählwert, PARTNER_ID
        // Lookup from a PARTNER_ID timestamp to the exported partner id, read for each PARTNER_REF
        // of a dive; Timestamp equality must match exactly, and a reference with no entry makes
        // the map return null, which fails when unboxed into new Integer(...).
        Map<Timestamp, Integer> mapDivePartner = new HashMap<Timestamp, Integer>();    //Partner_ID, Zählwert
        Map<Integer, Timestamp> mapEquipment = new HashMap<Integer, Timestamp>();        //nicht verwendet
        Map<Integer, Timestamp> mapType = new HashMap<Integer, Timestamp>();            //zählwert, TYPE_ID
        // Lookup from a TYPE_ID timestamp to the exported type id, read for each TYPEDIVE_TYPE_REF
        // of a dive; an unknown reference fails on unboxing the same way as for partners.
        Map<Timestamp, Integer> mapDiveType = new HashMap<Timestamp, Integer>();            //TYPE_ID, Zählwert
        Map<Integer, Timestamp> mapActivity = new HashMap<Integer, Timestamp>();        //zählwert, ACTIVATION_ID
        // Lookup from an ACTIVATION_ID timestamp to the exported activity id, read for each
        // ACTIVATIONDIVE_ACTIVATION_REF of a dive; an unknown reference fails on unboxing.
        Map<Timestamp, Integer> mapDiveActivity = new HashMap<Timestamp, Integer>();    //ACTIVATION_ID, Zählwert
        // Holds the PROFILE_ID of the profile being walked, keyed by counterLogbook, and is read
        // straight back to build that profile's TAUCHGANG query; it is replaced by a new map
        // before the logbook pass.
        Map<Integer, Timestamp> mapLogbook = new HashMap<Integer, Timestamp>();            //Zählwert, PROFILE_ID
        // Holds the current dive's TAUCHGANG_ID under counterDive, so the partner, type and
        // activity queries of that dive can select their rows by it.
        Map<Integer, Timestamp> mapDive = new HashMap<Integer, Timestamp>();            //Zählwert, TAUCHGANG_ID
        
        // Anzahlen der Elemente pro Bereich
        int counterLocation = 1;
        // Each counter is the id given to the next element of its section and is incremented only
        // after that element is closed, so the first element of every section gets id "1".
        int counterPartner = 1;
        int counterEquipment = 1;
        int counterType = 1;
        int counterActivity = 1;
        int counterLogbook = 1;
        int counterDive = 1;
        
        // Streamwriter der direkt als Objekt an die Methode uebergeben werden kann.
        StringWriter sw = new StringWriter();
        StringWriter swEquipment = new StringWriter();
        
        // Factory um den xml Writer zu generieren
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        
        // Notier formatter
        DecimalFormat dfEine = new DecimalFormat ("0.0");
        // US symbols force a dot as decimal separator whatever the default locale, and the "0.0"
        // pattern gives exactly one fraction digit, e.g. 1250/100.0 becomes "12.5" and 0 becomes
        // "0.0".
        dfEine.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        
        // Only SQLException and XMLStreamException are caught; a NumberFormatException from the
        // parseInt calls below leaves the method unwrapped.
        try {
            // Everything goes into sw, whose contents are returned at the end; the elements must
            // be closed in exactly the order they were opened, or the nesting of the output
            // changes.
            XMLStreamWriter writer = factory.createXMLStreamWriter(sw);
            XMLStreamWriter writerEquipment = factory.createXMLStreamWriter(swEquipment);
            
            // One connection from getInstance serves every statement below, including the nested
            // queries run while an outer ResultSet is still being read.
            DBBrokerConnection conn = DBBrokerConnection.getInstance();
            
            writer.writeStartDocument();
                writer.writeStartElement("exportTrak");
                    
                    // Locations
                    writer.writeStartElement("locations");
                        
                    // DISTINCT applies to the pair of columns, so one place stored with two
                    // different COUNTRY values yields two location elements, and the map keeps
                    // only the id of the later one.
                    PreparedStatement stmt = conn.prepareStatement("SELECT DISTINCT TAUCHGANG_ORT, COUNTRY FROM TAUCHGANG");
                    ResultSet rsLocation = stmt.executeQuery();
                    while (rsLocation.next()) {
                        // Keyed by the raw TAUCHGANG_ORT text, which each dive later uses to find
                        // its location id.
                        mapLocation.put(rsLocation.getString("TAUCHGANG_ORT"), counterLocation);
                            
                        // A comma separates place and country: "Hamburg, Germany" gives place
                        // "Hamburg" and country "Germany" after the leading space is cut; text
                        // without a comma or with two or more commas takes the country from the
                        // COUNTRY column instead.
                        String[] locationTeile = rsLocation.getString("TAUCHGANG_ORT").split(",");
                        writer.writeStartElement("location");
                        writer.writeAttribute("id", String.valueOf(counterLocation));
                        writer.writeStartElement("place");
                        // Only the part before the first comma becomes the place, passed through
                        // Resources.keyToUnnamed before it is written.
                        writer.writeCData(Resources.keyToUnnamed(locationTeile[0]));
                        writer.writeEndElement(); // place
                                
                        writer.writeStartElement("country");
                            if (locationTeile.length==2) {
                                // With exactly two parts the second cannot be empty, because split
                                // drops trailing empty strings ("Berlin," gives one part), so
                                // substring(0,1) has a character to read.
                                if (locationTeile[1].substring(0,1).equals(" ")) 
                                    writer.writeCData(locationTeile[1].substring(1));
                                else 
                                    writer.writeCData(locationTeile[1]);
                            }
                            else
                                writer.writeCData(Resources.keyToUnnamed( rsLocation.getString("COUNTRY")));
                        writer.writeEndElement(); // country
                                
                        writer.writeEndElement(); // location
                            
                        counterLocation++;
                    }
                    // Closing the statement also closes rsLocation, so the reader must be
                    // exhausted first.
                    stmt.close();
                        
                    writer.writeEndElement(); // locations
                    
                    
                    // Diver
                    writer.writeStartElement("partners");
                        
                    // Partners are numbered in the order this query returns them.
                    stmt = conn.prepareStatement( "SELECT * FROM PARTNER");
                    ResultSet rsPartner = stmt.executeQuery();
                    while (rsPartner.next()) {
                            
                        writer.writeStartElement("partner");
                        
                        // Both directions are stored under the same counter, so the id written on
                        // the element is the id dives will point to.
                        mapPartner.put( new Integer(counterPartner), rsPartner.getTimestamp("PARTNER_ID") );
                        mapDivePartner.put( rsPartner.getTimestamp("PARTNER_ID"), new Integer(counterPartner) );
                        
                        writer.writeAttribute("id", String.valueOf(counterPartner));
                        
                        // forename/surname    
                        String[] name = rsPartner.getString("PARTNER_NAME").split(" ", 2);
                        // The split stops at the first space: "Anna Maria Berg" gives forename
                        // "Anna" and surname "Maria Berg", while a single word "Berg" gives an
                        // empty forename and surname "Berg".
                        if ( name.length>1 ) {
                            writer.writeStartElement("forename");
                                writer.writeCData(name[0]);
                            writer.writeEndElement(); // forename
                            
                            writer.writeStartElement("surname");
                                writer.writeCData(name[1]);
                            writer.writeEndElement(); // surname
                        } else {
                            writer.writeStartElement("forename");
                                writer.writeCData("");
                            writer.writeEndElement(); // forename
                            
                            writer.writeStartElement("surname");
                                writer.writeCData(name[0]);
                            writer.writeEndElement(); // surname
                        }
                            
                        // Email and phone are left out only when the column is SQL NULL; an empty
                        // string still produces an element.
                        if (rsPartner.getString("PARTNER_EMAIL")!=null) {
                            writer.writeStartElement("email");
                                writer.writeCData(rsPartner.getString("PARTNER_EMAIL"));
                            writer.writeEndElement(); // email
                        }  
                        if (rsPartner.getString("PARTNER_TEL")!=null) {
                            writer.writeStartElement("phone");
                                writer.writeCData(rsPartner.getString("PARTNER_TEL"));
                            writer.writeEndElement(); // phone
                        }  

                            writer.writeEndElement(); // partner
                        counterPartner++;
                    }
                    stmt.close();
                        
                    writer.writeEndElement(); // partners
                    
                    
                    // Equipment
                    writer.writeStartElement("equipments");
                    
                    // First walk over the profiles, used only to emit one equipment element per
                    // dive row in profile order.
                    stmt = conn.prepareStatement( "SELECT * FROM PROFILE");
                    ResultSet rsLogbook = stmt.executeQuery();
                    while (rsLogbook.next()) {
                    
                        mapLogbook.put( new Integer(counterLogbook), rsLogbook.getTimestamp("PROFILE_ID") );
                        // The profile timestamp is turned into text by Timestamp.toString inside
                        // the quoted literal; stmt now points to this inner statement, while the
                        // outer one stays open for rsLogbook.
                        stmt = conn.prepareStatement( "SELECT * FROM TAUCHGANG WHERE TAUCHGANG_PROFILE_REF='"+mapLogbook.get( new Integer(counterLogbook)  )+"'");
                        ResultSet rsEquipment = stmt.executeQuery();
                        while (rsEquipment.next()) {
                          
                            writer.writeStartElement("equipment");
                            writer.writeAttribute("id", String.valueOf(counterEquipment));
                             // The stored SUITE value is used as a key for Resources.getString,
                             // and the looked-up text is written.
                             writer.writeStartElement("suit");
                             writer.writeCData( Resources.getString(rsEquipment.getString("SUITE")) );
                             writer.writeEndElement(); // suit
                             writer.writeStartElement("weight");
                             // The division keeps the fraction: a stored 7500 gives "7.5".
                             writer.writeCData( String.valueOf(rsEquipment.getInt("SUITE_WEIGHT")/1000.0) );
                             writer.writeEndElement(); // weight
                            
                             writer.writeStartElement("bottles");
                             // A bottle is written only when its start pressure or volume is
                             // non-zero; both columns are read as text and parsed, so NULL or
                             // non-numeric content throws NumberFormatException.
                             if (Integer.parseInt(rsEquipment.getString("TANK_START"))!=0 || Integer.parseInt(rsEquipment.getString("TANK_VOLUME"))!=0) {
                                writer.writeStartElement("bottle");
                                    writer.writeStartElement("material");
                                    writer.writeCData( Resources.getString(rsEquipment.getString("DIVE_BOTTLE")) );
                                    writer.writeEndElement(); // material
                                    writer.writeStartElement("volume");
                                    // Integer division truncates the volume, e.g. 11999/1000 gives
                                    // 11, whereas the pressures below are rounded.
                                    writer.writeCharacters( String.valueOf( rsEquipment.getInt("TANK_VOLUME")/1000 ) );
                                    writer.writeEndElement(); // volume
                                    writer.writeStartElement("o2mixture");
                                    writer.writeCData( rsEquipment.getString("TAUCHGANG_O2_MIXTURE") );
                                    writer.writeEndElement(); // o2mixture
                                    writer.writeStartElement("startPressure");
                                    // Pressures are rounded to the nearest whole unit, e.g.
                                    // 199600/1000f = 199.6 gives 200.
                                    writer.writeCharacters( String.valueOf(Math.round(rsEquipment.getFloat("TANK_START")/1000f)) );
                                    writer.writeEndElement(); // startPressure
                                    writer.writeStartElement("endPressure");
                                    writer.writeCharacters( String.valueOf(Math.round(rsEquipment.getFloat("TANK_END")/1000f)) );
                                    writer.writeEndElement(); // endPressure
                                writer.writeEndElement(); // bottle
                             }
                             // The second bottle follows the same zero test as the first; its
                             // numbers go out as CDATA instead of plain characters, which leaves
                             // the parsed text content unchanged.
                             if (Integer.parseInt(rsEquipment.getString("TANK_2_START"))!=0 || Integer.parseInt(rsEquipment.getString("TANK_2_VOLUME"))!=0) {
                                 writer.writeStartElement("bottle");
                                     writer.writeStartElement("material");
                                     writer.writeCData( Resources.getString(rsEquipment.getString("DIVE_BOTTLE_2")) );
                                     writer.writeEndElement(); // material
                                     writer.writeStartElement("volume");
                                     // The second bottle's values and the D bottle's values are
                                     // divided by 1000 in the same way as the first bottle's.
                                     writer.writeCData( String.valueOf( rsEquipment.getInt("TANK_2_VOLUME")/1000 ) );
                                     writer.writeEndElement(); // volume
                                     writer.writeStartElement("o2mixture");
                                     writer.writeCData( rsEquipment.getString("O2_MIXTURE_2") );
                                     writer.writeEndElement(); // o2mixture
                                     writer.writeStartElement("startPressure");
                                     writer.writeCData( String.valueOf(Math.round(rsEquipment.getFloat("TANK_2_START")/1000f)) );
                                     writer.writeEndElement(); // startPressure
                                     writer.writeStartElement("endPressure");
                                     writer.writeCData( String.valueOf(Math.round(rsEquipment.getFloat("TANK_2_END")/1000f)) );
                                     writer.writeEndElement(); // endPressure
                                 writer.writeEndElement(); // bottle
                             }
                             // The D bottle repeats the same test and fields with its own columns.
                             if (Integer.parseInt(rsEquipment.getString("TANK_D_START"))!=0 || Integer.parseInt(rsEquipment.getString("TANK_D_VOLUME"))!=0) {
                                 writer.writeStartElement("bottle");
                                 writer.writeStartElement("material");
                                 writer.writeCData( Resources.getString(rsEquipment.getString("DIVE_BOTTLE_D")) );
                                 writer.writeEndElement(); // material
                                 writer.writeStartElement("volume");
                                 writer.writeCData( String.valueOf( rsEquipment.getInt("TANK_D_VOLUME")/1000 ) );
                                 writer.writeEndElement(); // volume
                                 writer.writeStartElement("o2mixture");
                                 writer.writeCData( rsEquipment.getString("O2_MIXTURE_D") );
                                 writer.writeEndElement(); // o2mixture
                                 writer.writeStartElement("startPressure");
                                 writer.writeCData( String.valueOf(Math.round(rsEquipment.getFloat("TANK_D_START")/1000f)) );
                                 writer.writeEndElement(); // startPressure
                                 writer.writeStartElement("endPressure");
                                 writer.writeCData( String.valueOf(Math.round(rsEquipment.getFloat("TANK_D_END")/1000f)) );
                                 writer.writeEndElement(); // endPressure
                                 writer.writeEndElement(); // bottle
                             }
                             writer.writeEndElement(); // bottles
                            writer.writeEndElement(); // equipment
                            // Counted per dive row rather than per profile, so equipment ids run
                            // over all dives of all profiles, matching counterDive in the logbook
                            // pass.
                            counterEquipment++;
                        }
                        // Closes the inner statement of this profile; stmt then refers to a closed
                        // statement.
                        stmt.close();
                        counterLogbook++;
                    }
                    // The outer PROFILE statement is reached through its ResultSet, because the
                    // variable stmt was overwritten by the inner queries.
                    rsLogbook.getStatement().close();
                    
                    writer.writeEndElement(); // equipments
                    
                    // HashMap wird fuer die Logbuecher wiederverwendet
                    mapLogbook = new HashMap<Integer, Timestamp>();
                    
                    
                    // DiveTypes
                    writer.writeStartElement("types");
                        
                    // Types are numbered in query order, and the ids are kept for the diveType
                    // references.
                    stmt = conn.prepareStatement( "SELECT * FROM TABLE_TYPES");
                    ResultSet rsType = stmt.executeQuery();
                    while (rsType.next()) {
                        writer.writeStartElement("type");
                        
                        mapType.put( new Integer(counterType), rsType.getTimestamp("TYPE_ID") );
                        mapDiveType.put(rsType.getTimestamp("TYPE_ID"), new Integer(counterType) );
                        writer.writeAttribute("id", String.valueOf(counterType));
                        
                            writer.writeStartElement("typeName");
                                writer.writeCData(  rsType.getString("TYPE_VALUE")  );
                            writer.writeEndElement(); // typeName
                            // Closes the type element opened at the top of this iteration.
                            writer.writeEndElement(); // type
                        counterType++;
                    }
                    stmt.close();
                    writer.writeEndElement(); // types
                    
                    
                    // DiveActivitys
                    writer.writeStartElement("activitys");
                        
                    // Activities follow the same numbering scheme as types, with their own counter
                    // and maps.
                    stmt = conn.prepareStatement( "SELECT * FROM TABLE_ACTIVATIONS");
                    ResultSet rsActivity = stmt.executeQuery();
                    while (rsActivity.next()) {
                        writer.writeStartElement("activity");
                        
                        mapActivity.put( new Integer(counterActivity), rsActivity.getTimestamp("ACTIVATION_ID") );
                        mapDiveActivity.put(rsActivity.getTimestamp("ACTIVATION_ID"), new Integer(counterActivity) );
                        writer.writeAttribute("id", String.valueOf(counterActivity));
                        
                            writer.writeStartElement("activityName");
                                writer.writeCData(  rsActivity.getString("ACTIVATION_VALUE")  );
                            writer.writeEndElement(); // activityName
                        writer.writeEndElement(); // activity
                        counterActivity++;
                    }
                    stmt.close();
                    writer.writeEndElement(); // activitys
                    
                    
                    // Divelogs
                    writer.writeStartElement("logbooks");
                
                    // Second walk over the profiles; its order must match the equipment pass for
                    // the diveEquipment ids to point at the right entries.
                    stmt = conn.prepareStatement( "SELECT * FROM PROFILE");
                    rsLogbook = stmt.executeQuery();
                    while (rsLogbook.next()) {
                        writer.writeStartElement("logbook");
                        
                        // The entry is read back on the next statement to select this profile's
                        // dives.
                        mapLogbook.put( new Integer(counterLogbook), rsLogbook.getTimestamp("PROFILE_ID") );
                        writer.writeAttribute("id", String.valueOf(counterLogbook));
                        writer.writeStartElement("logbookName");
                            writer.writeCData(  rsLogbook.getString("PROFILE_NAME")  );
                        writer.writeEndElement(); // logbookName
                        
                        // Same query text as in the equipment pass, so dives are visited in the
                        // same sequence as equipment entries when the database returns rows in the
                        // same order.
                        stmt = conn.prepareStatement( "SELECT * FROM TAUCHGANG WHERE TAUCHGANG_PROFILE_REF='"+mapLogbook.get( new Integer(counterLogbook) )+"'");
                        ResultSet rsDive = stmt.executeQuery();
                        while (rsDive.next()) {
                            writer.writeStartElement("dive");
                            
                            // Stored before the child queries below, which look the id up again by
                            // counterDive.
                            mapDive.put( new Integer(counterDive), rsDive.getTimestamp("TAUCHGANG_ID") );
                            writer.writeAttribute("id", String.valueOf(counterDive));
                            
                            // Formats in the JVM's default time zone, and Z appends the numeric
                            // offset, giving text like 2012-07-14T10:30:00+0200.
                            DateFormat    dfZeitZeitzone  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                            writer.writeStartElement("start");
                                // TAUCHGANG_DATE is read as milliseconds since the epoch.
                                Date start = new Date(  rsDive.getLong("TAUCHGANG_DATE")  );
                                writer.writeCharacters(dfZeitZeitzone.format(start));
                            writer.writeEndElement(); // start
                            
                            writer.writeStartElement("end");
                                // The end time is the start plus the dive time in minutes, added
                                // through a Calendar so day changes carry over, e.g. 23:40 plus 45
                                // minutes gives 00:25 on the next day.
                                int tauchzeitMinuten = Integer.parseInt( rsDive.getString("TAUCHGANG_DIVE_TIME") );
                                Calendar calendarEnde = new GregorianCalendar();
                                calendarEnde.setTime(start);
                                calendarEnde.add(Calendar.MINUTE, tauchzeitMinuten);
                                Date ende = new Date(calendarEnde.getTimeInMillis());
                                writer.writeCharacters(dfZeitZeitzone.format( ende ));
                            writer.writeEndElement(); // end
                            
                            writer.writeStartElement("image");
                                // Hier wird nie ein Bild mit ausgelesen
                            writer.writeEndElement(); // image
                            
                            writer.writeStartElement("vote");
                                writer.writeCharacters( rsDive.getString("VOTE") );
                            writer.writeEndElement(); // vote
                            
                            writer.writeStartElement("visibility");
                                // Stored in hundredths, e.g. 1250 becomes "12.5".
                                writer.writeCharacters( dfEine.format( (rsDive.getInt("VISIBILITY")/100.0) ) );
                            writer.writeEndElement(); // visibility
                              
                            writer.writeStartElement("device");
                                writer.writeCharacters( rsDive.getString("DEVICE_TYPE") );
                            writer.writeEndElement(); // device
                            
                            
                            writer.writeStartElement("weather");
                                // WEATHER is used as a key into Resources.getString, like the suit
                                // and bottle material.
                                writer.writeCData( Resources.getString(rsDive.getString("WEATHER")) );
                            writer.writeEndElement(); // weather
                            
                            writer.writeStartElement("diveComment");
                                writer.writeCData(  rsDive.getString("TAUCHGANG_COMMENTS")  );
                            writer.writeEndElement(); // diveComment
                            
                            writer.writeStartElement("deviceID");
                                writer.writeCData(  rsDive.getString("TAUCHGANG_DEVICE_ID")  );
                            writer.writeEndElement(); // deviceID
                            
                            writer.writeStartElement("dcData");
                                // Written as character data, so the writer escapes characters such
                                // as & and < in the raw data.
                                writer.writeCharacters(  rsDive.getString("TAUCHGANG_RAW_DATA2")  );
                            writer.writeEndElement(); //dcData
                            
                            writer.writeStartElement("dcDepth");
                                writer.writeCharacters(  rsDive.getString("TAUCHGANG_TIEFE")  );
                            writer.writeEndElement(); //dcDepth
                            
                            writer.writeStartElement("utcDifference");
                                // Built from the same TAUCHGANG_DATE with the same full pattern as
                                // start, so its text equals the start text including the offset.
                                Date zeitzone = new Date(  rsDive.getLong("TAUCHGANG_DATE")  );
                                writer.writeCharacters(dfZeitZeitzone.format( zeitzone ));
                            writer.writeEndElement(); // utcDifference
                            
                            writer.writeStartElement("maxDepth");
                                // Depth is stored in hundredths, e.g. 3240 becomes "32.4".
                                writer.writeCharacters( dfEine.format( rsDive.getInt("TAUCHGANG_MAXIMAL_DEPTH")/100.0 ) );
                            writer.writeEndElement(); // maxDepth
                              
                            writer.writeStartElement("airTemp");
                                // Temperatures are stored in tenths, e.g. 215 becomes "21.5"; the
                                // max and min temperatures below use the same scale.
                                writer.writeCharacters( dfEine.format( rsDive.getInt("AIR_TEMP")/10.0 ) );
                            writer.writeEndElement(); // airTemp
                              
                            writer.writeStartElement("maxTemp");
                                writer.writeCharacters( dfEine.format( rsDive.getInt("DIVE_MAXTEMP")/10.0 ) );
                            writer.writeEndElement(); // maxTemp
                            
                            writer.writeStartElement("minTemp");
                                writer.writeCharacters( dfEine.format( rsDive.getInt("TAUCHGANG_MIN_TEMP")/10.0 ) );
                            writer.writeEndElement(); // minTemp
                            
                            writer.writeStartElement("altitudeClass");
                                writer.writeCharacters(  rsDive.getString("TAUCHGANG_ALTITUDE")  );
                            writer.writeEndElement(); // altitudeClass
                            
                            writer.writeStartElement("mbLevel");
                                writer.writeCharacters(  rsDive.getString("TAUCHGANG_MB_LEVEL")  );
                            writer.writeEndElement(); // mbLevel
                            
                            writer.writeStartElement("cnsO2After");
                                // getInt returns 0 for SQL NULL, so a missing value is written as
                                // "0".
                                writer.writeCharacters(  String.valueOf(rsDive.getInt("TAUCHGANG_CNS_AFTER"))  );
                            writer.writeEndElement(); // cnsO2After
                            
                            //PTxHxM0S - Stunden, Minuten
                            writer.writeStartElement("interval");
                                // Minutes become an hour and minute duration: 135 gives 2 hours
                                // and 15 minutes, written "PT2H15M0S"; 45 gives "PT0H45M0S".
                                int minuten = Integer.parseInt(rsDive.getString("TAUCHGANG_INTERVAL"));
                                int stunden = minuten / 60;
                                minuten = minuten % 60;
                                writer.writeCharacters(  "PT"+stunden+"H"+minuten+"M0S"  );
                            writer.writeEndElement(); // interval
                            
                            //PTxHxM0S - Stunden, Minuten
                            writer.writeStartElement("saturation");
                                // Same conversion as the interval, e.g. 90 minutes gives
                                // "PT1H30M0S".
                                minuten = Integer.parseInt(rsDive.getString("TAUCHGANG_DESAT_BEFORE"));
                                stunden = minuten / 60;
                                minuten = minuten % 60;
                                writer.writeCharacters(  "PT"+stunden+"H"+minuten+"M0S"  );
                            writer.writeEndElement(); // saturation
                            
                            
                            writer.writeStartElement("divePartners");
                                // Selects the partner links of the current dive by its timestamp
                                // as text; stmt is overwritten again, so rsDive's statement is
                                // closed later through rsDive.getStatement().
                                stmt = conn.prepareStatement( "SELECT * FROM PARTNER_TAUCHGANG WHERE TAUHGANG_REF='"+mapDive.get( new Integer(counterDive) )+"'");
                                ResultSet rsDivePartner = stmt.executeQuery();
                                while (rsDivePartner.next()) {
                                    writer.writeStartElement("divePartner");
                                    // The PARTNER_REF timestamp is mapped back to the id assigned
                                    // in the partners section.
                                    writer.writeAttribute("id", String.valueOf( new Integer(mapDivePartner.get( rsDivePartner.getTimestamp("PARTNER_REF") )) ));
                                    writer.writeEndElement(); // divePartner
                                }
                                stmt.close();
                            writer.writeEndElement(); // divePartners
                            
                            
                            // The equipment id equals counterDive because both passes count the
                            // same dive rows from 1, e.g. the third dive row overall is equipment
                            // 3 and dive 3; writeAttribute after writeEmptyElement attaches to
                            // that empty element.
                            writer.writeEmptyElement("diveEquipment");
                                writer.writeAttribute("id", String.valueOf(counterDive));  // Equipment wurde in derselben Reihenfolge geschrieben, daher gleiche ID
                            
                            writer.writeStartElement("diveTypes");
                                // Type links of the current dive, mapped to the ids written in the
                                // types section.
                                stmt = conn.prepareStatement( "SELECT * FROM TABLE_TYPEDIVE WHERE TYPEDIVE_DIVE_REF='"+mapDive.get( new Integer(counterDive) )+"'");
                                ResultSet rsDiveType = stmt.executeQuery();
                                while (rsDiveType.next()) {
                                    writer.writeStartElement("diveType");
                                    // An unmatched TYPEDIVE_TYPE_REF yields null from the map,
                                    // which fails when unboxed.
                                    writer.writeAttribute("id", String.valueOf( new Integer( mapDiveType.get( rsDiveType.getTimestamp("TYPEDIVE_TYPE_REF") )) ));
                                    writer.writeEndElement(); // diveType
                                }
                                stmt.close();
                            writer.writeEndElement(); // diveTypes

                            writer.writeStartElement("diveActivitys");
                                // Activity links of the current dive, mapped to the ids written in
                                // the activities section.
                                stmt = conn.prepareStatement( "SELECT * FROM TABLE_ACTIVATIONDIVE WHERE ACTIVATIONDIVE_DIVE_REF='"+mapDive.get( new Integer(counterDive) )+"'");
                                ResultSet rsDiveActivity = stmt.executeQuery();
                                while (rsDiveActivity.next()) {
                                    writer.writeStartElement("diveActivity");
                                    writer.writeAttribute("id", String.valueOf( new Integer(mapDiveActivity.get( rsDiveActivity.getTimestamp("ACTIVATIONDIVE_ACTIVATION_REF") )) ));
                                    writer.writeEndElement(); // diveActivity
                                }
                                stmt.close();
                            writer.writeEndElement(); // diveActivitys
                            
                            writer.writeStartElement("diveLocation");
                                // Every TAUCHGANG_ORT value was put into mapLocation by the
                                // location pass over the same table, so the lookup finds an id as
                                // long as the data did not change in between; a missing key would
                                // be written as the text "null".
                                writer.writeAttribute("id", String.valueOf( mapLocation.get( rsDive.getString("TAUCHGANG_ORT") )) );
                            writer.writeEndElement(); // diveLocation
                            
                            
                            writer.writeEndElement(); // dive
                            // Incremented after the dive is closed, keeping dive ids aligned with
                            // equipment ids.
                            counterDive++;
                        }
                        // The dive statement is closed through its ResultSet, because stmt now
                        // holds the last child query.
                        rsDive.getStatement().close();
                            
                        
                        writer.writeEndElement(); // logbook
                        // The next profile gets the next logbook id and its own map entry.
                        counterLogbook++;
                    }
                    // Closes the outer PROFILE statement of the logbook pass.
                    rsLogbook.getStatement().close();
                
            writer.writeEndElement(); // logbooks                
            // schliesst auch exportTrak
            writer.writeEndDocument();
            // Closing the XMLStreamWriter does not close the underlying StringWriter, so sw can
            // still be read below.
            writer.close();

        } catch (SQLException eSQL) {
            // The stack trace is printed and the error rethrown unchecked, so callers get no
            // partial document.
            eSQL.printStackTrace();
            throw new RuntimeException(eSQL);
        } catch (XMLStreamException eXMLStream) {
            eXMLStream.printStackTrace();
            // XML errors are handled the same way as database errors.
            throw new RuntimeException(eXMLStream);
        } 
        
        // Returns the complete document built in sw.
        return sw.toString();
    }
    
    
    /**
     * Methode um eine vom Programm generierte exportTrak.xml einzulesen und als String 
     * weiter zu verarbeiten.
     * 
     * @return String in dem sich die exportTrak.xml befindet 
     */
    public String getExampleFile() {
        // Lesen
        File f = new File("exportTrak.xml");
        // The buffer is sized from the file length; a missing file reports length 0, so the method
        // then returns an empty string after printing the exception.
        byte[] buffer = new byte[(int) f.length()];
        try {
            // The relative name is resolved against the working directory of the process.
            InputStream in = new FileInputStream(f);
            in.read(buffer);
            in.close();
            // The contents are printed to standard output, decoded with the platform default
            // charset, as is the returned String.
            System.out.println(new String(buffer));
        } catch (FileNotFoundException e) {
            // Errors are only printed; the method still returns whatever the buffer holds.
            e.printStackTrace();
        } catch (IOException e1) {
            // Read errors are printed the same way and the buffer is returned as it stands.
            e1.printStackTrace();
        } 
        return new String(buffer);
    }
}

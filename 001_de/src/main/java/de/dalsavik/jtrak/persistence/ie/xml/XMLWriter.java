/*
 * Writes every logbook held by Persistor into one XML file through a StAX stream writer.
 * writeXMLFile first collects the dives of all logbooks into instance lists, and from them the
 * sites (one per site id), partners, per-dive equipment, types and activities. It then streams a
 * root element with four sections in a fixed order: locations, partners, dive computers and
 * logbooks with their dives. Each dive points back to its location and dive computer through id
 * attributes that match those written in the earlier sections. Stream and mapping errors are
 * printed, not thrown, and the file stream is closed in the finally block.
 */
package de.dalsavik.jtrak.persistence.ie.xml;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Activity;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Partner;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.persistence.entities.Type;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

/** 
 * writes the xml logbook files
 * 
 */
public class XMLWriter {
	private static Logger logger = Logger.getLogger(XMLWriter.class);

	/**
	 * These lists are filled during one writeXMLFile call and are not emptied at its start, except
	 * uniqueDives. XMLExporter builds a new XMLWriter for each export, so they start out empty
	 * there.
	 */
	ArrayList<Dive> allDives = new ArrayList();
	ArrayList<Site> allLocations = new ArrayList();
	ArrayList<Partner> allPartners = new ArrayList();
	ArrayList<Equipment> allEquipment = new ArrayList();
	ArrayList<Type> allTypes = new ArrayList();
	ArrayList<Activity> allActivities = new ArrayList();
	
	/**
	 * Holds one dive for each distinct value of dive property 59; the equipments section is
	 * written from it.
	 */
	Vector<Dive> uniqueDives = new Vector();
	ArrayList<Partner> actPartners = new ArrayList();
	
	
	int counterLocation = 1;
	int counterPartner = 1;
	int counterEquipment = 1;
	int counterType = 1;
	int counterActivity = 1;
	int counterLogbook = 1;
	int counterDive = 1;
	
	/**
	 * The per-dive loop declares its own formatter of the same pattern, and that local one is the
	 * one used for the dates. The Z pattern writes the zone offset as a sign and four digits.
	 */
	DateFormat dfZeitZeitzone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * Obtained once per writer instance and used to create the stream writer over the output file.
	 */
	XMLOutputFactory factory = XMLOutputFactory.newInstance();

	/**
	 * writes the xml file
	 * @param ivFile destination of file
	 */
	protected void writeXMLFile(File ivFile) {

		Persistor persi = Persistor.getInstance();
		FileOutputStream fos = null;
		
		try {
			// Removes any existing file before the stream is opened. The stream would replace the
			// contents anyway.
			clear(ivFile);
			
			// The cast holds only if getLogbooks returns an ArrayList at runtime; any other List
			// type fails here with a ClassCastException.
			ArrayList<Logbook> allLogbooks = (ArrayList<Logbook>) persi.getLogbooks();
			fos = new FileOutputStream(ivFile);
			// No encoding is passed, so the factory implementation chooses the default encoding of
			// the output.
			XMLStreamWriter writer = factory.createXMLStreamWriter(fos);
			
				

			logger.debug("ivFile: " + ivFile);
			logger.debug("allLogbooks size :" + allLogbooks.size() );
			
			//write the list of dive into a available list of dives
			for(int i=0; i < allLogbooks.size(); i++){
				// Dives are gathered in logbook order. A dive present in two logbooks is collected
				// twice.
				allDives.addAll(allLogbooks.get(i).getDives());
			}
			logger.debug("Size of vector containing dives : " + allDives.size());
			
			// A site shared by several dives is added once, keyed by its id.
			for(int i=0; i < allDives.size(); i++){
				// containsSite scans the sites already collected, so the first dive seen for each
				// site id decides which Site object is written. For dives at sites 4, 7, 4 this
				// yields two locations, 4 and 7.
				if (!containsSite(allDives.get(i).getSite())) {
					allLocations.add(allDives.get(i).getSite());
				}
			}
			logger.debug("Size of vector containing locations: " + allLocations.size());
			
			// Unlike sites, a partner on several dives appears several times in the partners section.
			for(int i=0; i < allDives.size(); i++){
				allPartners.addAll(allDives.get(i).getPartners());
			}
			logger.debug("Size of vector containing partners: " + allPartners.size());
			
			for(int i=0; i < allDives.size(); i++){
				// One entry is added per dive, duplicates included. The list is read later only
				// for debug logging.
				allEquipment.add(allDives.get(i).getEquipment());
			}
			logger.debug("Size of vector containing equipment: " + allEquipment.size());
			
			for(int i=0; i < allDives.size(); i++){
				allTypes.addAll(allDives.get(i).getTypes());
			}
			logger.debug("Size of vector containing types: " + allTypes.size());
			
			for(int i=0; i < allDives.size(); i++){
				allActivities.addAll(allDives.get(i).getActivities());
			}
			logger.debug("Size of vector containing activities: " + allActivities.size());
			
			/*
			 * write xml
		     */
			writer.writeStartDocument("1.0");
			
			logger.debug("write start element");
		    // The root element stays open until the very end. All four sections are written as its
		    // children.
		    writer.writeStartElement("XML-Export");
		    
		    writer.writeStartElement("locations");
		    for (int i = 0; i<allLocations.size(); i++){
			    Site actLocation = allLocations.get(i);
			    writer.writeStartElement("location");
			    // This id is what the diveLocation element of each dive refers to.
			    writer.writeAttribute("id", String.valueOf(actLocation.getId()));
			    writer.writeStartElement("gpsX");
			    writer.writeCharacters(String.valueOf(actLocation.getGpsX()));
			    writer.writeEndElement();
			    writer.writeStartElement("gpsY");
			    writer.writeCharacters(String.valueOf(actLocation.getGpsY()));
			    writer.writeEndElement();
			    writer.writeStartElement("place");
			    // Appending an empty string turns a null name into the text "null" instead of
			    // passing null to writeCData. The same idiom recurs for the other text fields.
			    writer.writeCData(actLocation.getName()+"");
			    writer.writeEndElement();
			    writer.writeStartElement("country");
			    writer.writeCData(actLocation.getLocation()+"");
			    writer.writeEndElement();
			    writer.writeStartElement("title");
			    // Title, timezone and the three picture elements are always written empty.
			    writer.writeEndElement();
			    writer.writeStartElement("timezone");
			    writer.writeEndElement();
			    writer.writeStartElement("pictureMap");
			    writer.writeEndElement();
			    writer.writeStartElement("pictureProfile");
			    writer.writeEndElement();
			    writer.writeStartElement("pictureUser");
			    writer.writeEndElement();
				    
			    writer.writeEndElement();
		    }
		    writer.writeEndElement();
		    
		    /*
		     * partner
		     */
		    writer.writeStartElement("partners");
		    for (int i = 0; i<allPartners.size(); i++){
		    	Partner actPartner = allPartners.get(i);
		    	writer.writeStartElement("partner");
			    // Partner ids are written as they are found. A partner on several dives therefore
			    // yields several partner elements with the same id.
			    writer.writeAttribute("id", String.valueOf(actPartner.getId()));
			    writer.writeStartElement("forename");
			    writer.writeCData(actPartner.getName()+"");
			    writer.writeEndElement();
			    writer.writeStartElement("surename");
			    writer.writeCData(actPartner.getSurname()+"");
			    writer.writeEndElement();
			    writer.writeStartElement("email");
			    writer.writeCData(actPartner.getEmail()+"");
			    writer.writeEndElement();
			    writer.writeStartElement("phone");
			    writer.writeCData(actPartner.getPhone()+"");
			    writer.writeEndElement();
			    writer.writeStartElement("picture");
			    writer.writeEndElement();
				    
			    writer.writeEndElement();
		    }
		    writer.writeEndElement();
		    
		    /*
		     * equipments
		     */
		    writer.writeStartElement("equipments");
		    // The list is cleared, so the deduplication below depends only on this call's dives.
		    uniqueDives.clear();
		    // Seeds the list with the first dive, if any dive exists.
		    if (!allDives.isEmpty()) {
		    	// Seeding makes the first dive match itself when i is 0, so it is not added twice.
		    	// With property 59 values 10, 12, 10 the list ends as dives 0 and 1.
		    	uniqueDives.add(allDives.get(0));
		    }
		    for (int i = 0; i<allDives.size(); i++){
		    	boolean doAdd = true;
		    	for (int j = 0; j<uniqueDives.size();j++){
		    		// Two dives count as the same device when property 59 has equal int values.
		    		// The inner scan makes this quadratic in the number of dives.
		    		if (DiveDictionary.getPropertyFromDive(59, allDives.get(i)).intValue() 
		    						== 
		    					DiveDictionary.getPropertyFromDive(59, uniqueDives.get(j)).intValue()){
		    			logger.debug("dive is allready in the unique list");
		    			doAdd = false;
		    			break;
				    }
		    	}
		    	if (doAdd){
		    		uniqueDives.add(allDives.get(i));
		    		logger.debug("dive added with ID: " + DiveDictionary.getPropertyFromDive(59, allDives.get(i)));
		    	}
		    }
		    logger.debug("unique");
		    for (int i = 0; i<uniqueDives.size(); i++){
		    	Dive actDive = uniqueDives.get(i);
		    	writer.writeStartElement("equipment");
			    // The id comes from getDeviceNumberLong, the same value that each dive writes in
			    // its diveEquipment reference.
			    writer.writeAttribute("id", String.valueOf(DiveDictionary.getDeviceNumberLong(uniqueDives.get(i))));
			    writer.writeStartElement("category");
			    // Every entry in this section is written with the fixed category text "dive
			    // computer".
			    writer.writeCData("dive computer");
			    writer.writeEndElement();
			    writer.writeStartElement("manufactor");
			    writer.writeCData(DiveDictionary.getManufactor(actDive)+"");
			    writer.writeEndElement();
			    writer.writeStartElement("name");
			    writer.writeCData(DiveDictionary.getDCName(actDive)+"");
			    writer.writeEndElement();
			    writer.writeStartElement("picture");
			    writer.writeEndElement();
			    writer.writeEndElement();
		    }
		    logger.debug("end of dives");
		    writer.writeEndElement();
		    
		    /*
		     * logbooks
		     */
		    logger.debug("logbooks");
		    writer.writeStartElement("logbooks");
		    for (int i = 0; i<allLogbooks.size(); i++){
		    	Logbook actLogbook = allLogbooks.get(i);
		    	writer.writeStartElement("logbook");
		    	logger.debug("logbook " + i + ""); 
			    // The logbook name is written as CDATA directly inside the logbook element, ahead
			    // of its dive children.
			    writer.writeCData(actLogbook.getName()+"");
				
			    /*
			     * dive start
			     */
			    List<Dive> actDiveList = actLogbook.getDives();
			    for (int j = 0; j<actDiveList.size(); j++){
			    	Dive actDive = actDiveList.get(j);
			    	logger.debug("dive " + j + ""); 
				    writer.writeStartElement("dive");
				    
				    DateFormat dfZeitZeitzone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				    
				    /*
				     * Writes the start of the dive 
				     */
				    writer.writeStartElement("start");
				    // Property 0 is turned into epoch milliseconds by TCUtils. The resulting Date
				    // is used again below to compute the end time.
				    Date start = new Date(TCUtils.getImmersionToTime(DiveDictionary.getPropertyFromDive(0, actDive).longValue()));
				    writer.writeCharacters(dfZeitZeitzone.format(start));
				    writer.writeEndElement();
				    
				    writer.writeStartElement("end");
				    // Property 1 is the dive time in minutes; 45 puts end 45 minutes after start.
				    int tauchzeitMinuten = DiveDictionary.getPropertyFromDive(1, actDive).intValue();
				    Calendar calendarEnde = new GregorianCalendar();
				    calendarEnde.setTime(start);
				    calendarEnde.add(Calendar.MINUTE, tauchzeitMinuten);
				    // The calendar adds the minutes in the default time zone, so the end may fall
				    // on the next day or hour. Start and end are formatted with the same offset
				    // pattern.
				    Date ende = new Date(calendarEnde.getTimeInMillis());
				    writer.writeCharacters(dfZeitZeitzone.format(ende));
				    writer.writeEndElement();
				    
				    logger.debug("vote");
				    writer.writeStartElement("vote");
				    writer.writeCharacters(String.valueOf(actDive.getVote()));
				    writer.writeEndElement();
				    
				    /*
				     * Writes the max depth of the dive 
				     */
				    logger.debug("maxDepth");
				    writer.writeStartElement("maxDepth");
				    // Depth and temperature values are written with the toString of the Number
				    // returned by the dictionary.
				    writer.writeCharacters(DiveDictionary.getPropertyFromDive(2, actDive).toString());
				    writer.writeEndElement();
				    
				    /*
				     * Writes the average depth of the dive 
				     */
				    logger.debug("avgDepth");
				    writer.writeStartElement("avgDepth");
				    writer.writeCharacters(DiveDictionary.getPropertyFromDive(6, actDive).toString());
				    writer.writeEndElement();
				    
				    /*
				     * Writes the air temperature  
				     */
				    logger.debug("airTemp");
				    writer.writeStartElement("airTemp");
				    writer.writeCharacters(DiveDictionary.getPropertyFromDive(9, actDive).toString());
				    writer.writeEndElement();
				    
				    /*
				     * Writes the weather 
				     */
				  //TODO weather mapping from String to int 
				    logger.debug("weather");
				    writer.writeStartElement("weather");
				    String weather = actDive.getWeather();
				    logger.debug("get the weather as : " + weather  );
				    // The constant is the receiver of equals, so a null weather falls through to
				    // the else branch and writes 0. Snow and cloudy both map to 2, rain to 3, and
				    // anything else to 0.
				    if ("db.weather.snow".equals(weather)){
				    	writer.writeCharacters(String.valueOf(2));
				    	logger.debug("and set the value to 2");
				    }
				    else if("db.weather.cloudy".equals(weather)){
				    	writer.writeCharacters(String.valueOf(2));
				    	logger.debug("and set the value to 2");
				    }
				    else if("db.weather.rain".equals(weather)){
				    	writer.writeCharacters(String.valueOf(3));
				    	logger.debug("and set the value to 3");
				    }
				    else{
				    	writer.writeCharacters(String.valueOf(0));
				    	logger.debug("set the value to 0");
				    }
				    writer.writeEndElement();
				    
				    /*
				     * Writes the visibility 
				     */
				    //TODO visibility mapping hole to floating values?
				    logger.debug("visibility");
				    writer.writeStartElement("visibility");
				    int visi = actDive.getVisibility();
				    logger.debug("get the visibility as : " + visi  );
				    // Visibility is bucketed: above 45 gives 2, 16 to 45 gives 1, and 15 or less
				    // gives 0. For example, 30 writes 1 and 45 writes 1.
				    if (visi > 45){
				    	writer.writeCharacters(String.valueOf(2));
				    	logger.debug("set the value to 2");
				    }
				    else if(visi > 15 ){
				    	writer.writeCharacters(String.valueOf(1));
				    	logger.debug("set the value to 1");
				    }
				    else{
				    	writer.writeCharacters(String.valueOf(0));
				    	logger.debug("set the value to 0");
				    }
				    writer.writeEndElement();
				    
				    /*
				     * Writes the water type  
				     */
				    //TODO ask for a mapping in the DB store the salzlake or only salt water will be supported.
				    writer.writeStartElement("waterType");
				    // The water type is always written as 0.
				    writer.writeCharacters(String.valueOf(0));
				    writer.writeEndElement();
				    
				    /*
				     * Writes the 02 cns promille in the body at the start of the dive  
				     */
				    logger.debug("o2CNSStart");
				    // The CNS start, CNS end and weight elements are always written empty.
				    writer.writeStartElement("o2CNSStart");
				    //TODO figure out what to write here
				    writer.writeEndElement();
				    
				    /*
				     * Writes the 02 cns promille in the body at the end of the dive     
				     */
				    logger.debug("o2CNSEnd");
				    writer.writeStartElement("o2CNSEnd");
				    //TODO figure out what to write here
				    writer.writeEndElement();
				    
				    /*
				     * Writes the start time of the dive 
				     */
				    logger.debug("immersion");
				    writer.writeStartElement("immersion");
				    // Computed from property 0 exactly like start, so immersion always equals the
				    // start value.
				    Date immersion = new Date(TCUtils.getImmersionToTime(DiveDictionary.getPropertyFromDive(0, actDive).longValue()));
				    writer.writeCharacters(dfZeitZeitzone.format(immersion));
				    writer.writeEndElement();
				    
				    /*
				     * Writes the weight
				     */
				    logger.debug("weight");
				    writer.writeStartElement("weight");
				    //TODO get those data
				    writer.writeEndElement();
				    
				    /*
				     * Writes the comment of the dive 
				     */
				    logger.debug("comment");
				    writer.writeStartElement("comment");
				    // The comment is written as escaped character data rather than CDATA, unlike
				    // the other free-text fields.
				    writer.writeCharacters(actDive.getComment());
				    writer.writeEndElement();
				    
				    /*
				     * Writes the diveProfiles 
				     */
				    //TODO take care that the profile is written correct
				    logger.debug("diveProfiles");
				    writer.writeStartElement("diveProfiles");
				    
				    /*
				     * get the dive profile points
				     */
				    Vector<Point3f> actProfile = DiveDictionary.getTrendFrequency(1000, actDive);
					
				    // Each dive gets exactly one diveProfile inside diveProfiles. Depth and time
				    // elements alternate as flat siblings inside it.
				    writer.writeStartElement("diveProfile");
			    	logger.debug("actProfile size: " + actProfile.size());

			    	for (int k = 0; k < actProfile.size(); k++){
					    writer.writeStartElement("diveProfileDepth");
			    		// Only the y coordinate of each point is written, as the depth.
			    		writer.writeCharacters(String.valueOf(actProfile.get(k).y));
				        writer.writeEndElement();
			    		writer.writeStartElement("diveProfileTime");
			    		// The time is the point's index in the vector, not its x value. The third
			    		// point is written with time 2.
			    		writer.writeCharacters(String.valueOf(k));
				        writer.writeEndElement();
			    	}
				    /*
				     * end of dive profile and dive profiles
				     */
					writer.writeEndElement();
					// This closes diveProfiles, opened before the profile points were fetched.
					writer.writeEndElement();
				    /*
				     * Writes the dive location 
				     */
				    logger.debug("diveLocation");
				    writer.writeStartElement("diveLocation");
				    // Refers to a location id written in the locations section, which holds every
				    // site id that occurs in the dives.
				    writer.writeAttribute("id", String.valueOf(actDive.getSite().getId()));
				    writer.writeEndElement();
				    
				    /*
				     * Writes the used equipment
				     */
				    logger.debug("diveEquipment");
				    writer.writeStartElement("diveEquipment");
				    logger.debug("diveDC");
				    writer.writeStartElement("divePartner");
				    // The id matches the equipment id written for this dive's device in the
				    // equipments section.
				    writer.writeAttribute("id", String.valueOf(DiveDictionary.getDeviceNumberLong(actDive)));
				    writer.writeEndElement();
				    writer.writeEndElement();
				    
				    // Runs for every dive and reads index 1 when at least two dives exist in total.
				    if (allEquipment.size() > 1) {
				    	logger.debug("suit: "+allEquipment.get(1).getSuit());
				    	logger.debug("name: "+allEquipment.get(1).getName());
				    }
				    
				    writer.writeEndElement();
				    logger.debug("---------------------------------------------");
			    }
			    /*
			     * Logbook end
			     */
				writer.writeEndElement();
		    }
		    /*
		     * Logbooks end
		     */
		    writer.writeEndElement();
		    
		    /*
		     * XML-Export end
		     */
		    writer.writeEndElement();
		    // writeEndDocument closes any elements still open. Every element above is already
		    // closed explicitly at this point.
		    writer.writeEndDocument();
		    
		    writer.flush();
		    // Closing the StAX writer does not close the underlying FileOutputStream. The finally
		    // block below does that.
		    writer.close();

		}
		catch (MappingException e) {
			// These three exception types are only printed, so exportFile returns normally and the
			// file may be left partly written. Other runtime exceptions propagate to the caller
			// after the finally block runs.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XMLStreamException e) {
			e.printStackTrace();
		}
		finally {
			// fos is null only if the stream was never opened, for example when clear or
			// getLogbooks failed first.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true when a site with the same id is already in allLocations. It does a linear scan
	 * and stops at the first match.
	 */
	private boolean containsSite(Site ivSite) {
		for (int i = 0; i < allLocations.size(); i++) {
			if (allLocations.get(i).getId() == ivSite.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * deletes the file if existing
	 * @param ivFile file to delete
	 * @throws IOException
	 */
	protected void clear(File ivFile) throws IOException {
		File fl = ivFile;
		if (fl.exists()) {
			// The boolean result of delete is ignored. If deletion fails, the FileOutputStream
			// opened afterwards still overwrites the file.
			fl.delete();
			logger.debug("old file deleted!");
		}
	}
}

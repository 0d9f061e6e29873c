package de.dalsavik.jtrak.persistence.entities;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Logbook extends EntityObject{

	private static Logger logger = Logger.getLogger(Logbook.class);
		
	private String name;
	
	private int initialNumber = 1;

	private int totalDiveTm = 0;

	private int totalDepth = 0;
	
	private int longest = 0;

	private int deepest = 0;

	private List<Standardprofile> standardProfiles = new Vector<Standardprofile>();

	/**
	 * Holds no null entries when filled through setDives. getDives returns this same list object,
	 * so callers can change it directly.
	 */
	private List<Dive> dives = new Vector<Dive>();


	/**
	 * @return the standardProfiles
	 */
	public List<Standardprofile> getStadardProfiles() {
		return standardProfiles;
	}

	/**
	 * @param standardProfiles the standardProfiles to set
	 */
	public void setStadardProfiles(List<Standardprofile> standardProfiles) {
		this.standardProfiles = standardProfiles;
	}

	/**
	 * @return the dives
	 */
	public List<Dive> getDives() {
		return dives;
	}

	/**
	 * @param dives the dives to set
	 */
	public void setDives(List<Dive> dives) {

		// Copies into a fresh Vector and drops nulls, so the caller's list is never kept. Example:
		// [a, null, b] becomes [a, b], and getNumberOfDives then returns 2.
		List <Dive> newDives = new Vector<Dive>();

		logger.debug("total dives: " + dives.size());

		for (int i=0;i<dives.size();i++){

			if(dives.get(i)!=null){
				newDives.add(dives.get(i));
			} else logger.debug("NULL dive disregarded");
		}
		this.dives = newDives;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the initialNumber
	 */
	public int getInitialNumber() {
		return initialNumber;
	}

	/**
	 * @param initialNumber the initialNumber to set
	 */
	public void setInitialNumber(int initialNumber) {
		this.initialNumber = initialNumber;
	}
	
	public int getNumberOfDives(){
		
		return dives.size();
		
	}
	
	/**
	 * @return the sumOfDepths
	 */
	public int getSumOfDepths() {
		
		return totalDepth;
		
	}
	
	public int getTotalDiveTm(){
		
		return totalDiveTm;
	}

	/**
	 * @return the longest
	 */
	public int getLongest() {
		return longest;
	}

	/**
	 * @return the deepest
	 */
	public int getDeepest() {
		return deepest;
	}

	/**
	 * @return the timeOfLastDive
	 */
	public long getTimeOfLastDive() {
		
		long time = 0;
		
		if (dives.size() > 0) {


				// Takes the last dive in list order, not the latest by time. A DictionaryException
				// is swallowed and the result stays 0, the same as for an empty logbook.
				try {
					// property 0: time of dive
					time = DiveDictionary.getPropertyFromDive(0,dives.get(dives
							.size() - 1)).longValue();
					logger.debug("dives.size(): "+ dives.size());
				} catch (DictionaryException e) {

				}
				
		}

		return time;
	}
	
	public void updateStatistics(){

		int sumTm = 0;

		int sumDepth = 0;

		List<Integer> timeList = new ArrayList<Integer>();

		List<Integer> depthList = new ArrayList<Integer>();

		// property 1: duration, property 2: depth
		for (int i=0;i<dives.size();i++){

			if(dives.get(i)!=null){
				// Depth is summed salt-density adjusted, while deepest uses the raw depth
				// property, so the two are not on the same basis.
				sumTm +=
				DiveDictionary.getPropertyFromDive(1,
				dives.get(i)).intValue();

				// sumDepth has to be water-type corrected
				sumDepth += DiveDictionary.getDepth_SaltDensityAdjusted(dives.get(i),2);

				timeList.add(DiveDictionary.getPropertyFromDive(
				1, dives.get(i)).intValue());

				depthList.add(DiveDictionary.getPropertyFromDive(
				2, dives.get(i)).intValue());

			} else logger.debug("NULL dive disregarded");
		}

		// only re calculate in case there exists at least one dive...
	
		if (timeList.size() > 0) {

			// With an empty list the previous statistics are kept, not reset to zero.
			this.longest = Collections.max(timeList);

			this.deepest = Collections.max(depthList);

			this.totalDiveTm = sumTm;

			this.totalDepth = sumDepth;

		}

	}
}

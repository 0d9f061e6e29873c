package de.dalsavik.jtrak.persistence.entities;

import de.dalsavik.jtrak.persistence.dz.Persistor;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

public class Options extends EntityObject {

	public Options(){
		super();
		// Every instance receives the fixed id 111, so all Options objects share one identity.
		setId(111L);
	}

	/**
	 * The five unit fields hold codes with no range check. The setters store any byte.
	 */
	private byte length = 0; // default: 0 = metric, 1 = imperial

	private byte pressure = 0; // default: 0 = Bar, 1 = psi

	private byte temperature = 0; // default: 0 = Celsius, 1 = Fahrenheit

	private byte volume = 0; // default: 0 = l, 1 = cuft

	private byte weight = 0; // default: 0 = kg, 1 = lbs.

	private byte download = 0; // download increment: 0=always latest,

	// >0 specify increment;

	private byte background = 0; // enforce background connection if 0 =

	// enforced, else fallback by dialog

	
	private String commport = null;
	
	private long lastOpenLogbook = 0;
	
	private String currentPath = null;

	private Person	person = null;

	private String bgbleport = null;
// next fields chart flags

	private boolean temperatureChart = true;

	/**
	 * The temperature chart flag above defaults to on. This and the remaining chart flags start
	 * off.
	 */
	private boolean heartChart = false;

	private boolean skinChart = false;

	private boolean workloadChart = false;

	private boolean rbtChart = false;

	private boolean tankChart = false;

	private boolean notAgain = false; // QR info dialog not to be shown again


	private static Logger logger = Logger.getLogger(Options.class);


	/**
	 * @return the length
	 */
	public byte getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(byte length) {
		this.length = length;
	}

	/**
	 * @return the pressure
	 */
	public byte getPressure() {
		return pressure;
	}

	/**
	 * @param pressure the pressure to set
	 */
	public void setPressure(byte pressure) {
		this.pressure = pressure;
	}

	/**
	 * @return the temperature
	 */
	public byte getTemperature() {
		return temperature;
	}

	/**
	 * @param temperature the temperature to set
	 */
	public void setTemperature(byte temperature) {
		this.temperature = temperature;
	}

	/**
	 * @return the volume
	 */
	public byte getVolume() {
		return volume;
	}

	/**
	 * @param volume the volume to set
	 */
	public void setVolume(byte volume) {
		this.volume = volume;
	}

	/**
	 * @return the weight
	 */
	public byte getWeight() {
		return weight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(byte weight) {
		this.weight = weight;
	}

	public boolean alwaysNewest(){
		
		// Only 0 means always fetch the latest. Any other value returns false.
		if(download == 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * @return the download
	 */
	public byte getDownload() {
		return download;
	}

	/**
	 * @param download the download to set
	 */
	public void setDownload(byte download) {
		this.download = download;
	}

	
	/**
	 * @return the commport
	 */
	public String getCommport() {
		return commport;
	}

	/**
	 * @param commport the commport to set
	 */
	public void setCommport(String commport) {
		this.commport = commport;
	}


	/**
	 * @return the background
	 */
	public byte getBackground() {
		return background;
	}

	/**
	 * @param background the background to set
	 */
	public void setBackground(byte background) {
		this.background = background;
	}


	/**
	 * @return the lastOpenLogbook
	 */
	public long getLastOpenLogbook() {
		return lastOpenLogbook;
	}

	/**
	 * @param lastOpenLogbook the lastOpenLogbook to set
	 */
	public void setLastOpenLogbook(long lastOpenLogbook) {
		this.lastOpenLogbook = lastOpenLogbook;
	}

	/**
	 * @return the currentPath
	 */
	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * @param currentPath the currentPath to set
	 */
	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}


	/**
	 * @return the person
	 */
	public Person getPerson() {
		// Loaded lazily on first access from the persistor. If no person is stored, a new Person
		// object is created and held here; it is not stored back by this method.
		if(person == null){
			try {
				person = Persistor.getInstance().getPerson();
				if(person == null){
					person = new Person();
				}
			} catch (MappingException e) {
				// On a mapping or IO failure the stack trace is printed and person stays null. The
				// next call retries; until then an unstored default Person is returned.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(person == null){
				return new Person();
			}
		}
		return person;
	}

	/**
	 * @param person the person to set
	 */
	public void setPerson(Person person) {
		this.person = person;
	}
 
	
	// look for options fields in Person object
	
	public long getAge(){
		
		// All person-related accessors route through getPerson, so whichever of them runs first
		// triggers the load.
		return this.getPerson().getAge();
	}
	
	
	public void setAge(int age) {
		this.getPerson().setAge(age);
	}
	
	public boolean isMale(){
		
		return this.getPerson().isMale();
		
	}
	
	/**
	 * Returns the same value as isMale, under the getter name that pairs with setIsMale.
	 */
	public boolean getIsMale(){
		return this.getPerson().isMale();
	}


	public void setIsMale(boolean isMale) {

		this.getPerson().setIsMale(isMale);
	}

	public double getBodyWeight() {
		return this.getPerson().getBodyWeight() ;
	}
	
	public void setBodyWeight(double bodyWeight) {
		this.getPerson().setBodyWeight(bodyWeight);
	}
	
	public double getBodyHeight(){
		
		return this.getPerson().getBodyHeight();
	}


	public void setBodyHeight(double bodyHeight) {
		this.getPerson().setBodyHeight(bodyHeight);
	}

	public boolean getNotAgain() {
		return notAgain;
	}

	public void setNotAgain(boolean notAgain) {
		this.notAgain = notAgain;
	}

	/**
	 * @return the bgbleport
	 */
	public String getBgbleport() {
		return bgbleport;
	}

	/**
	 * @param bgbleport the bgbleport to set
	 */
	public void setBgbleport(String bgbleport) {
		this.bgbleport = bgbleport;
	}

	/**
	 * @return the temperatureChart
	 */
	public boolean isTemperatureChart() {
		return temperatureChart;
	}
	/**
	 * @param temperatureChart the temperatureChart to set
	 */
	public void setTemperatureChart(boolean temperatureChart) {
		this.temperatureChart = temperatureChart;
	}

	/**
	 * @return the heartChart
	 */
	public boolean isHeartChart() {
		return heartChart;
	}

	/**
	 * @param heartChart the heartChart to set
	 */
	public void setHeartChart(boolean heartChart) {
		this.heartChart = heartChart;
	}

	/**
	 * @return the skinChart
	 */
	public boolean isSkinChart() {
		return skinChart;
	}

	/**
	 * @param skinChart the skinChart to set
	 */
	public void setSkinChart(boolean skinChart) {
		this.skinChart = skinChart;
	}

	/**
	 * @return the rbtChart
	 */
	public boolean isRbtChart() {
		return rbtChart;
	}

	/**
	 * @param rbtChart the rbtChart to set
	 */
	public void setRbtChart(boolean rbtChart) {
		this.rbtChart = rbtChart;
	}

	/**
	 * @return the tankChart
	 */
	public boolean isTankChart() {
		return tankChart;
	}

	/**
	 * @param tankChart the tankChart to set
	 */
	public void setTankChart(boolean tankChart) {
		this.tankChart = tankChart;
	}

	/**
	 * @return the workloadChart
	 */
	public boolean isWorkloadChart() {
		return workloadChart;
	}

	/**
	 * @param workloadChart the workloadChart to set
	 */
	public void setWorkloadChart(boolean workloadChart) {
		this.workloadChart = workloadChart;
	}

	
}

/*
 * Base for stored dives. It keeps partners, activities and types as lists, along with equipment,
 * apnea data, free-text notes and a site referred to by id. getSite turns that id into a Site
 * object on demand, loading it through Persistor for nonzero ids, and caches it until the id
 * changes. Both the ordering and the immersion value come from DiveDictionary property 0, so
 * sorting a list of dives puts them in immersion order.
 */
package de.dalsavik.jtrak.persistence.entities;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.persistence.dz.Persistor;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

public abstract class Dive extends EntityObject implements Comparable<Dive>
{
	private static Logger logger = Logger.getLogger(Dive.class);
	/**
	 * The lists start empty rather than null. Setters swap in the caller's list itself and getters
	 * hand out the live list, so edits made through a getter change this dive.
	 */
	private List<Activity> activities = new Vector<Activity>();
	
	private List<Partner> partners = new Vector<Partner>();
	
	private List<Type> types = new Vector<Type>();
	
	private Site site;
	
	/**
	 * The id is what identifies the site; the site field only caches a loaded object and is
	 * checked against this id on each getSite call.
	 */
	private long siteId;
	
	private Equipment equipment;
	
	private Apnea apnea;

	private int visibility;
	private int vote;
	/**
	 * Defaults to the text form of the JVM's default time zone, taken when the dive object is
	 * created.
	 */
	private String timezone = TimeZone.getDefault().toString();
	private String comment;
	private String weather = "-";
	private int temperature;
	
	public List<Activity> getActivities()
	{
		return activities;
	}

	public void setActivities(List<Activity> aktivities)
	{
		this.activities = aktivities;
	}

	public List<Partner> getPartners()
	{
		return partners;
	}

	public void setPartners(List<Partner> partners)
	{
		this.partners = partners;
	}

	public List<Type> getTypes()
	{
		return types;
	}

	public void setTypes(List<Type> types)
	{
		this.types = types;
	}

	/**
	 * Resolves the site lazily. For id 0 it creates a fresh Site and adopts that Site's id;
	 * otherwise Persistor loads the site. On a mapping or I/O error it logs the error, clears the
	 * cache and returns null.
	 */
	public synchronized Site getSite() {
		// The cached object is reused only while its id equals siteId, so setSiteId, or setSite
		// with a different site, makes the next call load again.
		if(null == site || site.getId() != this.siteId ) {
			synchronized (this) {
				if(null == site || site.getId() != this.siteId ) { //double-checked locking
					try {
						if(siteId == 0) {
							site = new Site();
							// Copying the new Site's id into siteId makes later calls find a match
							// and return this same object instead of building another one.
							setSite(site);
						} else
							site = Persistor.getInstance().getSite(this.siteId);
					} catch (MappingException e) {
						e.printStackTrace();
						logger.error("failed!", e);
						site = null;
					} catch (IOException e) {
						e.printStackTrace();
						logger.error("failed!", e);
						site = null;
					}
				}
			}
		}
		return site;
	}

	/**
	 * Copies only the id, not the object; a null argument is ignored and leaves the current id in
	 * place.
	 */
	public void setSite(Site site) {
		if( null != site)
			this.siteId = site.getId();
	}
	
	/**
	 * Keeps the object as well as its id, for a site that is not stored yet.
	 */
	public void setSiteObj(Site site) {
		this.site = site;
		setSite(site);
	}

	/**
	 * The immersion time, DiveDictionary property 0.
	 */
	public long getImmersionAsLong() {
		return DiveDictionary.getPropertyFromDive(DiveDictionary.IMMERSION, this).longValue();
	}

	public void setSiteId(long id) {
		this.siteId = id;
	}

	public Equipment getEquipment()
	{
		return equipment;
	}

	public void setEquipment(Equipment equipment)
	{
		this.equipment = equipment;
	}

	public Apnea getApnea()
	{
		return apnea;
	}

	public void setApnea(Apnea apnea)
	{
		this.apnea = apnea;
	}
	
	public int getVisibility()
	{
		return visibility;
	}

	public void setVisibility(int visibility)
	{
		this.visibility = visibility;
	}

	public int getVote()
	{
		return vote;
	}

	public void setVote(int vote)
	{
		this.vote = vote;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Sonnig, bewölkt, regnerisch
 	 */
	public String getWeather()
	{
		return weather;
	}

	/**
	 * Sonnig, bewölkt, regnerisch
	 */
	public void setWeather(String weather)
	{
		this.weather = weather;
	}

	public int getTemperature()
	{
		return temperature;
	}

	public void setTemperature(int temperature)
	{
		this.temperature = temperature;
	}

	@Override
	public int compareTo(Dive dive) {
		// Orders ascending by DiveDictionary property 0, the value getImmersionAsLong returns: a
		// dive with 100 sorts before one with 200, and equal values return 0. Each comparison
		// looks the property up on both dives up to twice.
		if (DiveDictionary.getPropertyFromDive(0, this)
				.longValue() < DiveDictionary.getPropertyFromDive(
				0, dive).longValue())
			return -1;
		else if (DiveDictionary.getPropertyFromDive(0,
				this).longValue() > DiveDictionary.getPropertyFromDive(
				0, dive).longValue())
			return 1;
		return 0;
	}
}

/*
 * Loads and stores dive-log entities through Hibernate. Each query or write opens a session from
 * SessionManager and closes it before returning. One shared instance keeps two lazily filled
 * lists, of sites and of locations. The lookup methods search these lists, and the dive-save path
 * adds newly seen sites and locations to them. persistObject routes an object by type to a save
 * routine that writes child objects first and the parent last, each in its own saveOrUpdate
 * transaction.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.persistence.entities.Activity;
import de.dalsavik.jtrak.persistence.entities.Apnea;
import de.dalsavik.jtrak.persistence.entities.ApneaDive;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.Location;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.persistence.entities.Partner;
import de.dalsavik.jtrak.persistence.entities.Person;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.persistence.entities.Standardprofile;
import de.dalsavik.jtrak.persistence.entities.Type;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Persistor extends Observable
{
	private Persistor()
	{
		super();
	}

	/**
	 * Created by the first getInstance call and reused afterwards, so every caller shares the si
	 * and lo caches below.
	 */
	private static Persistor persistor = null;

	/**
	 * Null until getSites first runs. After that only saveDive changes it, by appending sites it
	 * does not find by name.
	 */
	private List<Site> si;
	private List<Location> lo;

	public static Logger logger = Logger.getLogger(Persistor.class);

	public static Persistor getInstance()
	{
		if (persistor == null) {
			persistor = new Persistor();
		}
		return persistor;
	}

	@SuppressWarnings("unchecked")
	public List<Logbook> getLogbooks() throws MappingException, IOException
	{
		SessionManager manager = SessionManager.getSessionManager();
		Session session = manager.getSession();

		// The returned entities are detached, because the session is closed before they are handed
		// back.
		List<Logbook> lb = session.createQuery("from Logbook").list();

		session.close();

		return lb;
	}

	@SuppressWarnings("unchecked")
	public List<Dive> getAllDives() throws MappingException, IOException
	{
		SessionManager manager = SessionManager.getSessionManager();
		Session session = manager.getSession();

		List<Dive> di = session.createQuery("from Dive").list();

		session.close();

		return di;
	}

	@SuppressWarnings("unchecked")
	public Options getOptions() throws MappingException, IOException
	{
		SessionManager manager = SessionManager.getSessionManager();
		Session session = manager.getSession();

		List<Options> op = session.createQuery("from Options").list();

		session.close();

		// Only the first row is used. An empty table gives null.
		if (op != null && op.size() > 0) {
			return op.get(0);
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public Person getPerson() throws MappingException, IOException
	{
		SessionManager manager = SessionManager.getSessionManager();
		Session session = manager.getSession();

		List<Person> pers = session.createQuery("from Person").list();

		session.close();

		if (pers != null && pers.size() > 0) {
			return pers.get(0);
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<Site> getSites() throws MappingException, IOException
	{
		// Only the first call queries the database. Later calls return the same list object, so
		// sites appended by saveDive are visible here without a reload.
		if (si == null) {
			SessionManager manager = SessionManager.getSessionManager();
			Session session = manager.getSession();

			si = session.createQuery("from Site").list();

			session.close();
		}
		return si;
	}

	/**
	 * Searches the cached list, which getSites loads on first use. Returns null when no site has
	 * that id.
	 */
	public Site getSite(long siteId) throws MappingException, IOException
	{
		Site result = null;
		for (Site site : getSites()) {
			if (site.getId() == siteId) {
				result = site;
				break;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public List<Location> getLocations() throws MappingException, IOException
	{
		if (lo == null) {
			SessionManager manager = SessionManager.getSessionManager();
			Session session = manager.getSession();

			lo = session.createQuery("from Location").list();

			session.close();
		}
		return lo;
	}

	/**
	 * Same rule as getSite, with the list of getLocations.
	 */
	public Location getLocation(long locationId) throws MappingException, IOException
	{
		Location result = null;
		for (Location location : getLocations()) {
			if (location.getId() == locationId) {
				result = location;
				break;
			}
		}
		return result;
	}

	public void deleteObject(@SuppressWarnings("rawtypes") Object obj) throws MappingException, IOException
	{
		SessionManager manager = SessionManager.getSessionManager();
		Session session = manager.getSession();

		// The delete runs in its own transaction. A runtime failure rolls it back and is rethrown,
		// and the session closes either way. The log line is reached only after a successful
		// commit.
		Transaction t = session.beginTransaction();
		try {
			session.delete(obj);
			t.commit();
		} catch (RuntimeException e) {
			t.rollback();
			throw e;
		} finally {
			session.close();
		}
		logger.info("Object deleted: " + obj.getClass().toString());
	}

	/**
	 * Types without their own routine go to saveObject, which writes just that object and none of
	 * its children.
	 */
	public void persistObject(Object obj) throws MappingException, IOException
	{
		if (obj instanceof Logbook) {
			saveLogbook((Logbook) obj);
		} else if (obj instanceof Dive) {
			saveDive((Dive) obj);
		} else if (obj instanceof Equipment) {
			saveEquipment((Equipment) obj);
		} else if (obj instanceof Options) {
			saveOptions((Options) obj);
		} else if (obj instanceof Site) {
			saveSite((Site) obj);
		} else if (obj instanceof Apnea) {
			saveApnea((Apnea) obj);
		} else {
			saveObject(obj);
		}
	}

	private void saveLogbook(Logbook logbook) throws MappingException, IOException
	{
		if (logbook != null) {
			Iterator<Dive> dives = logbook.getDives().iterator();
			// load all sites and keep them updated in saveDive()
			getInstance().getSites();
			while (dives.hasNext()) {
				saveDive(dives.next());
			}
			Iterator<Standardprofile> profiles = logbook.getStadardProfiles().iterator();
			while (profiles.hasNext()) {
				saveObject(profiles.next());
			}
			// The logbook is written after its dives and standard profiles.
			saveObject(logbook);
		}
	}

	private void saveDive(Dive dive) throws MappingException, IOException
	{
		if (dive == null) {
			return;
		}
		Iterator<Activity> acts = dive.getActivities().iterator();

		while (acts.hasNext()) {
			saveObject(acts.next());
		}

		Iterator<Partner> buddies = dive.getPartners().iterator();

		while (buddies.hasNext()) {
			saveObject(buddies.next());
		}

		Iterator<Type> types = dive.getTypes().iterator();

		while (types.hasNext()) {
			saveObject(types.next());
		}
		try {
			// assign locations to sites
			if (lo == null) {
				getLocations();
			}
			try {

				logger.info(".getSite().getName() " + dive.getSite().getName());
				logger.info(".getSite().getGpsX() " + dive.getSite().getGpsX());
				logger.info(".getSite().getId() " + dive.getSite().getId());
				logger.info(".getLocation().getName() " + dive.getSite().getLocation().getName());
				logger.info(".getLocation().getId() " + dive.getSite().getLocation().getId());

				String locationName = dive.getSite().getLocation().getName();

				// The cached location is matched by name, ignoring case. For example, a dive at
				// "Red Sea" matches a cached "red sea" with id 7, so the site gets locationId 7.
				// If nothing matches, 0 comes back and the dive's own location is added to the
				// cache, to be written later by saveSite.
				long idLocation = getLocationID(lo, locationName);

				if (idLocation == 0) {

					lo.add(dive.getSite().getLocation());
				} else {
					dive.getSite().setLocationId(idLocation);
				}

				String siteName = dive.getSite().getName();

				// The site name is compared ignoring case, but the location name must match
				// exactly. So "Reef" at "Red Sea" matches a cached "reef" at "Red Sea" but not one
				// at "red sea". A result of 0 adds the dive's site to the cache.
				long idSite = getSiteID(getSites(), siteName, locationName);
				if (idSite == 0) {

					si.add(dive.getSite());
				} else {
					dive.setSiteId(idSite);
				}

				saveSite(dive.getSite());

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("failed!", e);
			throw e;
		}

		// The site is written before these, and the dive itself is written last.
		saveEquipment(dive.getEquipment());
		saveApnea(dive.getApnea());
		saveObject(dive);

		logger.info("dive saved successful " + dive.getId());
	}

	public void saveEquipment(Equipment equipment) throws MappingException, IOException
	{
		if (equipment != null) {
			Iterator<Bottle> bottles = equipment.getBottles().iterator();
			while (bottles.hasNext()) {
				saveObject(bottles.next());
			}
			saveObject(equipment);
		}
	}

	/**
	 * The location is written before the site that refers to it.
	 */
	private void saveSite(Site site) throws MappingException, IOException
	{
		if (site != null) {
			saveObject(site.getLocation());
			saveObject(site);
		}
	}

	private void saveApnea(Apnea apnea) throws MappingException, IOException
	{
		if (apnea != null) {
			if (apnea.getDives() != null) {
				Iterator<ApneaDive> dives = apnea.getDives().iterator();
				while (dives.hasNext()) {
					saveObject(dives.next());
				}
			}
			saveObject(apnea);
		}
	}

	/**
	 * Returns the id of the first site whose name and location name match, or 0 when none does.
	 */
	private long getSiteID(List<Site> siteList, String siteName, String locationName)
	{
		long res = 0;

		if (!siteList.isEmpty()) {
			for (int i = 0; i < siteList.size(); i++) {
				if (siteName.equalsIgnoreCase(siteList.get(i).getName())) {
					if (locationName.equals(siteList.get(i).getLocation().getName())) {
						res = siteList.get(i).getId();
						break;
					}
				}

			}
		}

		return res;
	}

	/**
	 * Returns the id of the first location whose name equals locationsName, ignoring case, or 0
	 * when none does.
	 */
	private long getLocationID(List<Location> locationList, String locationsName)
	{
		long res = 0;

		if (!locationList.isEmpty()) {
			for (int i = 0; i < locationList.size(); i++) {
				if (locationsName.equalsIgnoreCase(locationList.get(i).getName())) {
					res = locationList.get(i).getId();
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Each object is committed in its own transaction. When a graph is saved piece by piece and a
	 * later piece fails, the pieces already written stay committed.
	 */
	private void saveObject(@SuppressWarnings("rawtypes") Object obj) throws MappingException, IOException
	{
		if (obj != null) {
			Session session = SessionManager.getSessionManager().getSession();
			Transaction t = session.beginTransaction();
			try {
				// saveOrUpdate inserts or updates depending on the entity's state, so the same
				// routine serves new and existing objects.
				session.saveOrUpdate(obj);
				t.commit();
			} catch (RuntimeException e) {
				t.rollback();
				throw e;
			} finally {
				session.close();
			}
		}
	}

	private void saveOptions(Options options) throws MappingException, IOException
	{
		if (options != null) {
			Session session = SessionManager.getSessionManager().getSession();
			Transaction t = session.beginTransaction();
			try {
				session.saveOrUpdate(options);
				t.commit();
			} catch (RuntimeException e) {
				t.rollback();
				throw e;
			} finally {
				session.close();
			}
		}
	}

	@SuppressWarnings("unused")
	private void clearOptions() throws MappingException, IOException {
		Session session = SessionManager.getSessionManager().getSession();
		String hql = "delete from Options";
        Query query = session.createQuery(hql);
        int row = query.executeUpdate();


		if (row == 0){
            System.out.println("Doesn't deleted any row!");
        }else{
            System.out.println("Deleted Row: " + row);
        }

		session.close();
	}

}

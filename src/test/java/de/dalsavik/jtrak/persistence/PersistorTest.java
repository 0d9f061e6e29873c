/*
 * Stores data through Persistor and reads it back, with tests that run in a fixed order and build
 * on each other's data. Test 1 writes the version row, test 2 stores a logbook and then changes
 * it, test 3 stores options, test 4 deletes the logbook, and test 5 saves a dive without a
 * logbook. Static singletons of SessionManager, Persistor and DBConstants are reset through
 * reflection. Each read comes after restart(), so the data is read from the database file instead
 * of from objects still in memory.
 */
package de.dalsavik.jtrak.persistence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.dz.SessionManager;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.DBVersion;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.GalileoDive;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.persistence.entities.SmartProDive;
import de.dalsavik.jtrak.persistence.entities.SmartTecDive;
import de.dalsavik.jtrak.update.DBConstants;
import de.dalsavik.jtrak.update.DBUpdater;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.sql.rowset.serial.SerialBlob;

import org.hibernate.Session;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Stores and reads back through Persistor on an HSQLDB file database under a temporary home
 * folder. "Restart" closes the session factory (and with it the database) and drops Persistor's
 * caches, as a new start of the program would.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PersistorTest
{
	/**
	 * user.home as it was before this class ran; restoreHome puts it back.
	 */
	private static String home;

	/**
	 * Writes a static field through reflection; the null target works only because the field is
	 * static. A wrong name throws NoSuchFieldException.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Tests share one JVM: a database another test class opened is closed and the folders are
	 * taken again from user.home.
	 */
	private static void useHome(String dir) throws Exception
	{
		// The field is read directly, so a factory is closed only when a manager was already made.
		Field f = SessionManager.class.getDeclaredField("sessionManager");
		f.setAccessible(true);
		if (f.get(null) != null) {
			((SessionManager) f.get(null)).closeFactory();
		}
		set(Persistor.class, "persistor", null);
		// user.home is set before isInit is reset, so the next DBConstants call works out its
		// folders from the new value.
		System.setProperty("user.home", dir);
		set(DBConstants.class, "isInit", false);
	}

	@BeforeAll
	static void tempHome() throws Exception
	{
		home = System.getProperty("user.home");
		useHome(Files.createTempDirectory("jtrak-home").toString());
		// Ensures the database lies under the temporary home and not the real one before any test
		// writes.
		assertTrue(DBConstants.getDBFolder().startsWith(System.getProperty("user.home")));
	}

	@AfterAll
	static void restoreHome() throws Exception
	{
		useHome(home);
	}

	private static void restart() throws Exception
	{
		SessionManager.getSessionManager().closeFactory();
		set(Persistor.class, "persistor", null);
	}

	@SuppressWarnings("unchecked")
	private static List<DBVersion> versions() throws Exception
	{
		// An HQL query over the DBVersion entity; the session is closed once the list has been
		// read.
		Session session = SessionManager.getSessionManager().getSession();
		List<DBVersion> list = session.createQuery("from DBVersion").list();
		session.close();
		return list;
	}

	@Test
	@Order(1)
	void updaterOnEmptyDatabaseStoresVersion() throws Exception
	{
		// On an empty database the updater writes exactly one version row with id 0. After the
		// restart, HSQLDB's jtrak.script file exists in the database folder.
		DBUpdater.updateToVersion();
		restart();
		List<DBVersion> v = versions();
		assertEquals(1, v.size());
		assertEquals(0L, v.get(0).getId());
		assertEquals("1.3.1", v.get(0).getVersion());
		assertTrue(new File(DBConstants.getDBFolder(), "jtrak.script").exists());

		// a stored current version leaves everything as it is
		DBUpdater.updateToVersion();
		assertEquals(1, versions().size());
	}

	/**
	 * One bottle per argument, numbered from 1, with pressure trend {200, 150 + i}; equipment(21,
	 * 32) gives bottle 2 with O2 32 and trend {200, 151}, which is checked further down.
	 */
	private static Equipment equipment(int... o2)
	{
		Equipment eq = new Equipment();
		eq.setSuit("dry");
		List<Bottle> bottles = new Vector<Bottle>();
		for (int i = 0; i < o2.length; i++) {
			Bottle b = new Bottle();
			b.setO2mixture(o2[i]);
			b.setTankNo(i + 1);
			b.setPressureTrend(new int[] { 200, 150 + i });
			bottles.add(b);
		}
		eq.setBottles(bottles);
		return eq;
	}

	private static Site site(String name, String location)
	{
		Site site = new Site();
		site.setName(name);
		site.getLocation().setName(location);
		site.setGpsX(47.5f);
		return site;
	}

	@Test
	@Order(2)
	void logbookWithDivesSitesAndBottlesIsReadBack() throws Exception
	{
		Logbook logbook = new Logbook();
		logbook.setName("Red Sea");

		GalileoDive g = new GalileoDive();
		g.setDevice((byte) 19);
		g.setDcData(new byte[] { 1, 2, 3, 4 });
		g.setImmersion(1000L);
		g.setMaxDepth(2350);
		g.setGalileoType((byte) 0x10);
		g.setDepthTrend(new int[] { 0, 120, 2350, 0 });
		// "long comment " has 13 characters, so this comment is 520 characters long and must come
		// back unchanged.
		g.setComment("long comment ".repeat(40));
		g.setEquipment(equipment(21, 32));
		Site reef = site("Reef", "Egypt");
		reef.setMapBlob(new SerialBlob(new byte[] { 9, 8, 7 }));
		g.setSiteObj(reef);

		SmartTecDive s = new SmartTecDive();
		s.setDevice((byte) 24);
		s.setImmersion(2000L);
		s.setAlarmTrend(new short[] { 0, 255, 7 });
		s.setEquipment(equipment(50));
		// same site and location names: the stored ones are used again
		s.setSiteObj(site("Reef", "Egypt"));

		Vector<Dive> dives = new Vector<Dive>();
		dives.add(g);
		dives.add(s);
		logbook.setDives(dives);

		Persistor.getInstance().persistObject(logbook);
		restart();

		List<Logbook> books = Persistor.getInstance().getLogbooks();
		assertEquals(1, books.size());
		Logbook read = books.get(0);
		// persistObject fills in the ids of the objects passed to it, so the original objects can
		// be compared with the ones read back.
		assertEquals(logbook.getId(), read.getId());
		assertEquals("Red Sea", read.getName());
		assertEquals(2, read.getDives().size());

		GalileoDive g2 = (GalileoDive) read.getDives().get(0);
		assertEquals(g.getId(), g2.getId());
		assertEquals(2350, g2.getMaxDepth());
		assertEquals((byte) 0x10, g2.getGalileoType());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, g2.getDcData());
		assertArrayEquals(new int[] { 0, 120, 2350, 0 }, g2.getDepthTrend());
		assertEquals(g.getComment(), g2.getComment());
		assertEquals(g.getTimezone(), g2.getTimezone());
		assertEquals(2, g2.getEquipment().getBottles().size());
		assertEquals(32, g2.getEquipment().getBottles().get(1).getO2mixture());
		assertArrayEquals(new int[] { 200, 151 }, g2.getEquipment().getBottles().get(1).getPressureTrend());
		assertEquals("dry", g2.getEquipment().getSuit());

		// the site is found again by its id after the restart, with its location
		Site site = g2.getSite();
		assertEquals(reef.getId(), site.getId());
		assertEquals("Reef", site.getName());
		assertEquals(47.5f, site.getGpsX());
		assertEquals("Egypt", site.getLocation().getName());
		// the map stays readable after its session is closed
		assertArrayEquals(new byte[] { 9, 8, 7 }, site.getMapBlob().getBytes(1, 3));

		SmartTecDive s2 = (SmartTecDive) read.getDives().get(1);
		assertArrayEquals(new short[] { 0, 255, 7 }, s2.getAlarmTrend());
		assertEquals(50, s2.getEquipment().getBottles().get(0).getO2mixture());
		assertEquals(reef.getId(), s2.getSite().getId());
		assertEquals(1, Persistor.getInstance().getSites().size());
		assertEquals(1, Persistor.getInstance().getLocations().size());

		// the loaded logbook is changed and saved again, as at the end of a session
		g2.setComment("changed");
		SmartProDive p = new SmartProDive();
		p.setEquipment(equipment(40));
		p.setSiteObj(site("Wreck", "Egypt"));
		read.getDives().add(p);
		// The read logbook, which was loaded before the restart, is saved again with a new dive
		// whose new site lies in the existing location; afterwards there are still only one
		// location and three dives.
		Persistor.getInstance().persistObject(read);
		restart();

		Logbook again = Persistor.getInstance().getLogbooks().get(0);
		assertEquals(3, again.getDives().size());
		assertEquals("changed", again.getDives().get(0).getComment());
		assertEquals(p.getId(), again.getDives().get(2).getId());
		assertEquals("Wreck", again.getDives().get(2).getSite().getName());
		assertEquals(1, Persistor.getInstance().getLocations().size());
	}

	@Test
	@Order(3)
	void optionsWithPersonAreReadBack() throws Exception
	{
		// No earlier test stored options, so the new database has none.
		assertNull(Persistor.getInstance().getOptions());
		Options options = new Options();
		options.setPressure((byte) 1);
		options.setCurrentPath("/some/path");
		options.setAge(42);
		options.setBodyWeight(80.5);
		options.setNotAgain(true);
		Persistor.getInstance().persistObject(options);
		restart();

		Options read = Persistor.getInstance().getOptions();
		assertNotNull(read);
		assertEquals(111L, read.getId());
		assertEquals(1, read.getPressure());
		assertEquals("/some/path", read.getCurrentPath());
		assertTrue(read.getNotAgain());
		assertEquals(42, read.getAge());
		assertEquals(80.5, read.getBodyWeight());
	}

	@Test
	@Order(4)
	void deletedLogbookIsGoneWithItsDives() throws Exception
	{
		// This depends on test 2's logbook being the only one stored.
		Logbook logbook = Persistor.getInstance().getLogbooks().get(0);
		Persistor.getInstance().deleteObject(logbook);
		restart();
		assertTrue(Persistor.getInstance().getLogbooks().isEmpty());
		assertTrue(Persistor.getInstance().getAllDives().isEmpty());
		// sites are shared between logbooks and stay
		assertEquals(2, Persistor.getInstance().getSites().size());
	}

	@Test
	@Order(5)
	void diveWithUnnamedNewLocationIsStillSaved() throws Exception
	{
		// saveDive catches the NullPointerException of the location match and goes on
		GalileoDive dive = new GalileoDive();
		// The dive has no site and no logbook; it is the only dive left after test 4, so
		// getAllDives returns it alone.
		dive.setEquipment(equipment(21));
		Persistor.getInstance().persistObject(dive);
		restart();
		List<Dive> all = Persistor.getInstance().getAllDives();
		assertEquals(1, all.size());
		assertEquals(dive.getId(), all.get(0).getId());
		assertEquals(21, all.get(0).getEquipment().getBottles().get(0).getO2mixture());
	}
}

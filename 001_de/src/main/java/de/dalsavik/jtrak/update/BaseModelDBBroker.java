/*
 * Maps a model class to its broker subclass by reflection, prepares that broker's SQL on the
 * shared DBBrokerConnection singleton and lets the subclass's makeObject turn the ResultSet into
 * model objects. Subclasses supply only SQL strings and row mapping, while this class opens and
 * closes the statements and result sets. Static helpers also check that the expected tables exist,
 * create them through CreateTablesDZ and seed a new database with a default profile, dive types,
 * activations, partners and settings. The query, check and creation methods log failures instead
 * of throwing, so callers see null or default results.
 */
package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.Activation;
import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.Partner;
import de.dalsavik.jtrak.model.Profile;
import de.dalsavik.jtrak.model.Type;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class BaseModelDBBroker
{
	/**
	 * Package prefix to which the simple model class name and the DBBroker suffix are appended;
	 * the trailing dot is needed to form a valid class name.
	 */
	protected static final String url = "de.dalsavik.jtrak.update."; //$NON-NLS-1$

	private static Logger logger = Logger.getLogger(BaseModelDBBroker.class);

	/**
	 * Liefert den Broker zu einer Model-Klasse
	 * 
	 * @param type
	 *            The class-type
	 * @return The broker for this class-type
	 */
	protected static BaseModelDBBroker getBaseModelBroker(Class type) throws Exception
	{
		// The broker is found from the simple class name, e.g. de.dalsavik.jtrak.model.Activation
		// gives de.dalsavik.jtrak.update.ActivationDBBroker. Every broker must sit in this package,
		// follow that naming and have an accessible no-argument constructor.
		String className = type.getName();
		// Without a dot, lastIndexOf gives -1 and substring(0) keeps the whole name.
		int index = className.lastIndexOf('.');
		className = className.substring(index + 1);
		Class classBroker = Class.forName(url + className + "DBBroker");
		// Lookup, instantiation or the cast below can fail; getAllObjectsOfType and
		// findByPrimaryKey catch that, log it and return null.
		Object obj = classBroker.newInstance();
		return (BaseModelDBBroker) obj;
	}

	/**
	 * @return boolean
	 */
	public static boolean tablesExist()
	{
		// md stays null when no connection was established; the set is then empty and the PROFILE
		// check returns false before md is used.
		DatabaseMetaData md = null;
		String types[] =
		{ "TABLE" };

		logger.debug("begin");
		HashSet<String> set = new HashSet<String>();
		try
		{
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			if (conn.hasEstablished())
			{
				md = conn.getMetaData();

				ResultSet rsTables = md.getTables(null, null, null, types);

				while (rsTables.next())
				{
					set.add(rsTables.getString("TABLE_NAME"));
				}
				rsTables.close();
			}
			// Tables are checked in a fixed order and the first missing one returns false;
			// TAUCHGANG's columns are read only once that table is known to exist.
			if (!set.contains("PROFILE"))
				return false;
			if (!set.contains("TAUCHGANG"))
				return false;
			else
			{
				// Collect all columns for table "TAUCHGANG"
				HashSet<String> cols = new HashSet<String>();
				ResultSet rsColumns = md.getColumns(null, null, "TAUCHGANG", null);
				while (rsColumns.next())
				{
					cols.add(rsColumns.getString("COLUMN_NAME"));
				}
				rsColumns.close();
				// The collected column names go to DiveDBBroker before the partner tables are
				// checked.
				DiveDBBroker.checkTable(cols);
			}
			if (!set.contains("PARTNER"))
				return false;
			if (!set.contains("PARTNER_TAUCHGANG"))
				return false;
		}
		catch (SQLException e)
		{
			logger.error(e.getMessage());
		}
		logger.debug("end");
		return true;
	}

	/**
	 * Create all tables
	 */
	public static void createTables()
	{
		try
		{
			// Tables created before a failure remain; the failure is logged.
			CreateTablesDZ.createTables(DBBrokerConnection.getInstance());
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
	}

	/**
	 * Create all default entries
	 */
	public static void createDefaultData()
	{
		// Profile
		Profile prof = new Profile(new Timestamp(System.currentTimeMillis()), Resources.getString("default.logbook"));
		// The profile is stored first with status 0 and then again with status 2, and status 2 is
		// set again before each later store call.
		prof.setStorageStatus((byte) 0);
		prof.store();
		prof.setStorageStatus((byte) 2);
		prof.store();

		// Default dive types
		Type type = new Type(Resources.getString("default.type.sweetwater"));
		// Each type is attached to the profile with addDiveType before its own store call, and the
		// profile is stored again after the whole group.
		prof.addDiveType(type);
		type.store();
		type = new Type(Resources.getString("default.type.oceandive"));
		prof.addDiveType(type);
		type.store();
		type = new Type(Resources.getString("default.type.nitroxdive"));
		prof.addDiveType(type);
		type.store();
		type = new Type(Resources.getString("default.type.rebreatherdive"));
		prof.addDiveType(type);
		type.store();
		type = new Type(Resources.getString("default.type.decompression"));
		prof.addDiveType(type);
		type.store();
		type = new Type(Resources.getString("default.type.no_decompression"));
		prof.addDiveType(type);
		type.store();
		prof.setStorageStatus((byte) 2);
		prof.store();

		// Default activations
		Activation active = new Activation(Resources.getString("default.activation.training"));
		prof.addActivation(active);
		active.store();
		active = new Activation(Resources.getString("default.activation.photoshooting"));
		prof.addActivation(active);
		active.store();
		active = new Activation(Resources.getString("default.activation.orientation"));
		prof.addActivation(active);
		active.store();
		active = new Activation(Resources.getString("default.activation.nightdive"));
		prof.addActivation(active);
		active.store();
		active = new Activation(Resources.getString("default.activation.wreckdive"));
		prof.addActivation(active);
		active.store();
		active = new Activation(Resources.getString("default.activation.clubdive"));
		prof.addActivation(active);
		active.store();
		active = new Activation(Resources.getString("default.activation.cavedive"));
		prof.addActivation(active);
		active.store();
		active = new Activation(Resources.getString("default.activation.icedive"));
		prof.addActivation(active);
		active.store();
		prof.setStorageStatus((byte) 2);
		prof.store();

		// Partner
		Partner partner = new Partner();
		// Partners get no store call of their own, unlike types and activations; only the
		// prof.store() after the group runs once they are added.
		partner.setName("James Bond"); ////$NON-NLS-1$
		prof.addPartner(partner);
		partner = new Partner();
		partner.setName("Hans Hass"); ////$NON-NLS-1$
		prof.addPartner(partner);
		partner = new Partner();
		partner.setName("Jaques Cousteau"); ////$NON-NLS-1$
		prof.addPartner(partner);
		prof.setStorageStatus((byte) 2);
		prof.store();

		// Settings
		JTrakSettings lv_js = new JTrakSettings();
		// Runs last so that the settings record takes the ID of the profile created above.
		lv_js.setCurrentProfileID(prof.getID());
		lv_js.store();
	}

	/**
	 * Constructor
	 */
	protected BaseModelDBBroker()
	{
	}

	/**
	 * Liefert immer null
	 * 
	 * @param sqlString
	 *            String
	 * @return null
	 */
	protected static ResultSet getObjectsBySQLString(String sqlString)
	{
		ResultSet lvRS = null;
		return lvRS;
	}

	/**
	 * Erfragt alle Objecte eines Models
	 * 
	 * @param type
	 *            Die Klasse
	 * @return Alle Objecte
	 */
	public static Vector<? extends Object> getAllObjectsOfType(Class type)
	{
		// Stays null when broker lookup, preparation or the query fails; an empty table gives
		// whatever makeObject returns for no rows, which is an empty vector in ActivationDBBroker.
		Vector<? extends Object> allObjects = null;

		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			BaseModelDBBroker broker = getBaseModelBroker(type);
			stmt = conn.prepareStatement(broker.getSQLSelectAllString());
			rs = stmt.executeQuery();
			// makeObject must read all rows here, because the finally block closes the result set
			// and then the statement.
			allObjects = broker.makeObject(rs);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException e1)
			{
				logger.error(e1.getMessage());
			}
		}
		return allObjects;
	}

	/**
	 * Liefert ein Model anhand Primary Key
	 * <p>
	 * 
	 * @param type
	 *            Die Klasse
	 * @param id
	 *            Der Primary Key
	 * @return Das Model
	 */
	public static BaseModel findByPrimaryKey(Class type, Timestamp id)
	{
		BaseModel objBase = null;

		ResultSet rs = null;
		PreparedStatement stmt = null;
		String sql;
		try
		{
			BaseModelDBBroker broker = getBaseModelBroker(type);
			sql = broker.getSQLByPrimaryKey();
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			stmt = conn.prepareStatement(sql);
			// The primary-key SQL must contain exactly one parameter, which is bound here as the
			// Timestamp ID.
			stmt.setTimestamp(1, id);
			rs = stmt.executeQuery();
			// Only the first row is used; with no row, get(0) throws, the exception is logged and
			// null is returned.
			objBase = (BaseModel) broker.makeObject(rs).get(0);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException e1)
			{
				logger.error(e1.getMessage());
			}
		}
		return objBase;
	}

	/**
	 * Schliesst die Datenbank-Verbindungen
	 */
	public static void closeDBConnection()
	{
		// getInstance opens a connection if no instance exists yet, so calling this first opens
		// one and then closes it.
		DBBrokerConnection conn = DBBrokerConnection.getInstance();
		conn.close();
	}

	/**
	 * Each subclass returns SQL for its own table; the select-all string takes no parameters and
	 * the primary-key string takes one Timestamp parameter.
	 */
	protected abstract String getSQLByPrimaryKey();

	protected abstract String getSQLSelectAllString();

	protected abstract String getSQLUpdateString();

	protected abstract String getSQLInsertString();

	protected abstract String getSQLDeleteString();

	/**
	 * Liefert ein #-Objekt aus dem Resultset
	 * <p>
	 * 
	 * @param rs
	 *            Resultset
	 * @return Alle Betroffenen Objekte
	 */
	protected abstract Vector<? extends Object> makeObject(ResultSet rs);
}

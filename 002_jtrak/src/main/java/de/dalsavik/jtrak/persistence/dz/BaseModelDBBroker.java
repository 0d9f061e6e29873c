/*
 * Maps model objects to database rows through one subclass broker per model type. Static entry
 * points pick a broker: saving and removing use instanceof tests, and loading uses a class-name
 * convention. They then prepare that broker's SQL on the shared DBBrokerConnection, let the broker
 * bind parameters or map result rows, and close the statement. The storage status on each object
 * records whether a row must be inserted, updated or left alone. tablesExist checks the schema,
 * createTables delegates table creation, and createDefaultData fills a first profile through the
 * models' own store calls.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.SmartProDemoDive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.Activation;
import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.Partner;
import de.dalsavik.jtrak.model.Profile;
import de.dalsavik.jtrak.model.Type;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base for all table brokers. Storage status drives saving: 0 or 3 inserts, 2 updates, and any
 * other value writes nothing. After saveBaseObject the status is 1, unless the write failed.
 */
public abstract class BaseModelDBBroker {

	/**
	 * Package prefix that is joined with a model's simple class name to locate its broker class
	 * through Class.forName.
	 */
	final protected static String url = "de.dalsavik.jtrak.persistence.dz.";

	private static Logger logger = Logger.getLogger(BaseModelDBBroker.class);

	// resolves the broker by naming convention: <ModelClassName>DBBroker in this package
	static protected BaseModelDBBroker getBaseModelBroker(Class type) throws Exception {
		String className;
		int index;
		Object obj;
		className = type.getName();
		index = className.lastIndexOf('.');
		className = className.substring(index + 1);
		// Builds the broker name by convention. For example, de.dalsavik.jtrak.model.Activation
		// becomes de.dalsavik.jtrak.persistence.dz.ActivationDBBroker.
		Class classBroker = Class.forName(BaseModelDBBroker.url + className + "DBBroker");
		// newInstance needs a no-argument constructor on each broker, as ActivationDBBroker has,
		// and any reflection failure propagates to the caller as an Exception.
		obj = classBroker.newInstance();
		return (BaseModelDBBroker) obj;
	}

	/**
	 * Returns false when one of PROFILE, TAUCHGANG, PARTNER or PARTNER_TAUCHGANG is missing from
	 * the reported table names. If the connection is not established, the set stays empty, so the
	 * PROFILE check returns false before md, still null, is used. An SQLException is logged and
	 * the method then returns true.
	 */
	public static boolean tablesExist() {
		DatabaseMetaData md;
		String[] types= {"TABLE"};
		md = null;
		logger.debug("begin");
		HashSet<String> set;
		set = new HashSet<String>();

		try {
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			
			if (conn.hasEstablished()) {
				md = conn.getMetaData();
				ResultSet rsTables = md.getTables(null, null, null, types);
				while(rsTables.next()) {
					// Names are stored exactly as the driver reports them, so the contains checks
					// below compare them case-sensitively.
					set.add(rsTables.getString("TABLE_NAME"));
				}
				rsTables.close();
			}
			if (set.contains("PROFILE") == false) return false;
			if (set.contains("TAUCHGANG") == false) return false;
			{
				HashSet<String> cols; 

		    	cols = new HashSet<String>();
				ResultSet rsColumns = md.getColumns(null, null, "TAUCHGANG",null);
				while(rsColumns.next()) {
					cols.add(rsColumns.getString("COLUMN_NAME"));
				}
				rsColumns.close();
				DiveDBBroker.checkTable(cols);
			}
			if (set.contains("PARTNER") == false) return false;
			if (set.contains("PARTNER_TAUCHGANG") == false) return false;

		}
		catch (SQLException e) {
			logger.error(e.getMessage());
		}		
		logger.debug("end");
		return true;
	}

	/**
	 * Any failure while creating tables is logged.
	 */
	public static void createTables() {
		try {
			CreateTablesDZ.createTables(DBBrokerConnection.getInstance());
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * The profile is stored with status 0, which marks it for insert, before any children are
	 * added. After each batch of dives, types, activations or partners, its status is set back to
	 * 2 so the next store is an update. Without this reset, a status of 1 left by a successful
	 * save would write nothing.
	 */
	public static void createDefaultData() {
		Profile prof;
		
		prof = new Profile(new Timestamp(System.currentTimeMillis()), Resources.getString("default.logbook"));
		prof.setStorageStatus((byte) 0);
		prof.store();
		prof.addTauchgang(new SmartProDemoDive(1), false);
		prof.addTauchgang(new SmartProDemoDive(2), false);
		prof.addTauchgang(new SmartProDemoDive(3), false);
		prof.addTauchgang(new SmartProDemoDive(4), false);
		prof.addTauchgang(new SmartProDemoDive(5), false);
		prof.setStorageStatus((byte) 2);
		prof.store();
		Type type;
		
		type = new Type(Resources.getString("default.type.sweetwater"));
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
		Activation active;
		
		active = new Activation(Resources.getString("default.activation.training"));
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
		Partner partner;
		
		partner = new Partner();
		partner.setName("James Bond");
		prof.addPartner(partner);
		partner = new Partner();
		partner.setName("Hans Hass");
		prof.addPartner(partner);
		partner = new Partner();
		partner.setName("Jaques Cousteau");
		prof.addPartner(partner);
		prof.setStorageStatus((byte) 2);
		prof.store();
		JTrakSettings settings;
		
		settings = new JTrakSettings();
		// The settings record takes the ID of the profile just built as the current profile.
		settings.setCurrentProfileID(prof.getID());
		settings.store();
	}

	protected BaseModelDBBroker() {
		super();
	}

	
	/**
	 * The instanceof chain is tested in order, so when an object matches more than one type, the
	 * first matching branch chooses the broker.
	 */
	public static void saveBaseObject(BaseModel obj) {
		BaseModelDBBroker broker;
		broker = null;
		if (obj instanceof Dive) {
			broker = new DiveDBBroker();
		}
		else if (obj instanceof Profile) {
			broker = new ProfileDBBroker();
		}
		else if (obj instanceof Partner) {
			broker = new PartnerDBBroker();
		}
		else if (obj instanceof Activation) {
			broker = new ActivationDBBroker();
		}
		else if (obj instanceof Type) {
			broker = new TypeDBBroker();
		}
		else if (obj instanceof JTrakSettings) {
			broker = new JTrakSettingsDBBroker();
		}
		final byte status = obj.getStorageStatus();
		// beforeSaving runs for every status. For example, status 1 skips the write block, calls
		// both hooks and stays 1.
		broker.beforeSaving(obj);
		if (status == 0 || status == 2 || status == 3) {
			PreparedStatement stmt = null;
			try {
				DBBrokerConnection conn = DBBrokerConnection.getInstance();
				// Status 3, set by removeBaseObject after a delete, is treated like 0, so a
				// removed object that is stored again is inserted anew.
				if (status == 0 || status == 3) {
					String sql = broker.getSQLInsertString();
					stmt = conn.prepareStatement(sql);
					broker.setInsertParameters(stmt, obj);
					stmt.executeUpdate();
				}
				else if (status == 2) {
					String sql = broker.getSQLUpdateString();
					stmt = conn.prepareStatement(sql);
					broker.setUpdateParameters(stmt, obj);
					stmt.executeUpdate();
				}
			} catch(Exception e) {
				// A failed write keeps its status, so the object still counts as unsaved.
				logger.error(e.getMessage());
				return;
			} finally {
				// The statement is closed even after a failed write. A failure while closing is
				// only logged and does not change the status.
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						logger.error(e.getMessage());
					}
				}
			}
		}
		// Reached after a successful write or when no write was needed, because the catch block
		// returns before this point.
		broker.afterSaving(obj);
		obj.setStorageStatus((byte) 1);
	}
	
	protected static ResultSet getObjectsBySQLString(String sqlString) {
		return null;
	}

	
	@SuppressWarnings("unchecked")
	public static Vector<? extends BaseModel> getAllObjectsOfType(Class type) {
		Vector<? extends BaseModel> allObjects;
		allObjects = null;
		ResultSet rs;
		PreparedStatement stmt;
		rs = null;
		stmt = null;
		try {
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			BaseModelDBBroker broker;
			broker = BaseModelDBBroker.getBaseModelBroker(type);
			stmt = conn.prepareStatement(broker.getSQLSelectAllString());
			rs = stmt.executeQuery();
			allObjects = broker.makeObject(rs);
		} catch( Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (SQLException e) {
				logger.error(e.getMessage());
			}
		}
		return allObjects;
	}

	@SuppressWarnings("unchecked")
	public static BaseModel findByPrimaryKey(Class type, Timestamp id) {
		BaseModel objBase;
		ResultSet rs;
		PreparedStatement stmt;
		objBase = null;
		rs = null;
		stmt = null;
		try {
	
			BaseModelDBBroker broker;
			broker = BaseModelDBBroker.getBaseModelBroker(type);
			String sql = broker.getSQLByPrimaryKey();
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			stmt = conn.prepareStatement(sql);
			stmt.setTimestamp(1, id);
			rs = stmt.executeQuery();
			objBase = broker.makeObject(rs).get(0);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (SQLException e) {
				logger.error(e.getMessage());
			}
		}
		return objBase;
	}
	
	/**
	 * Unlike saving, these instanceof tests are not chained with else, so the last test that
	 * matches decides the broker.
	 */
	public static void removeBaseObject(BaseModel obj) throws IOException {
		BaseModelDBBroker broker;
		broker = null;
		if (obj instanceof Dive) {
			broker = new DiveDBBroker();
		}
		if (obj instanceof Profile) {
			broker = new ProfileDBBroker();
		}
		if (obj instanceof Partner) {
			broker = new PartnerDBBroker();
		}
		if (obj instanceof Activation) {
			broker = new ActivationDBBroker();
		}
		if (obj instanceof Type) {
			broker = new TypeDBBroker();
		}
		if (obj instanceof JTrakSettings) {
			broker = new JTrakSettingsDBBroker();
		}
		String sqlString = broker.getSQLDeleteString();
		// beforeDelete runs before the statement is prepared, and it may itself throw IOException,
		// which stops the delete.
		broker.beforeDelete(obj);
		DBBrokerConnection conn = DBBrokerConnection.getInstance();
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sqlString);
			stmt.setTimestamp(1, obj.getID());
			stmt.execute();
		}
		catch (SQLException e) {
			// The SQLException is printed and rethrown as an IOException without its message, and
			// the object's status stays unchanged.
			e.printStackTrace();
			throw new IOException();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error(e.getMessage());
				}
			}
		}
		// Status 3 marks the row as deleted, so a later save inserts it again instead of updating
		// a row that no longer exists.
		obj.setStorageStatus((byte) 3);
	}

	public static void closeDBConnection() {
		DBBrokerConnection conn;
		conn = DBBrokerConnection.getInstance();
		conn.close();
	}

	/**
	 * Must hold exactly one placeholder, which findByPrimaryKey binds to the ID.
	 */
	protected abstract String getSQLByPrimaryKey();

	protected abstract String getSQLSelectAllString();

	protected abstract String getSQLUpdateString();

	protected abstract String getSQLInsertString();

	/**
	 * Must hold exactly one placeholder, which removeBaseObject binds to the object's ID.
	 */
	protected abstract String getSQLDeleteString();

	protected abstract void beforeSaving(BaseModel obj);

	protected abstract void afterSaving(BaseModel obj);

	/**
	 * Called before the delete statement is prepared, and an IOException thrown here aborts the
	 * removal.
	 */
	protected abstract void beforeDelete(BaseModel obj) throws IOException;

	/**
	 * Called right after the insert SQL is prepared, so the parameter positions must match the
	 * placeholders of getSQLInsertString.
	 */
	protected abstract void setInsertParameters(PreparedStatement stmt, BaseModel obj) throws SQLException;

	protected abstract void setUpdateParameters(PreparedStatement stmt, BaseModel obj) throws SQLException;

	/**
	 * Receives an open ResultSet positioned before the first row. The caller closes it after this
	 * returns, and findByPrimaryKey keeps only the first element.
	 */
	protected abstract Vector<? extends BaseModel> makeObject(ResultSet rs);

}

/*
 * Maps the PROFILE table to Profile objects for the BaseModelDBBroker template, which takes its
 * SQL strings and statement parameters from the overrides below. Reading a row builds a Profile
 * from its timestamp key and name. It then runs four more queries keyed by that timestamp to load
 * the profile's dives, activations, partners and types through the matching child brokers. Before
 * a profile is deleted, remove() is called on each of its children, and the afterSaving hook calls
 * store() on each child, so a profile and its dependants are handled together.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.model.Activation;
import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.Partner;
import de.dalsavik.jtrak.model.Profile;
import de.dalsavik.jtrak.model.Type;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

public class ProfileDBBroker extends BaseModelDBBroker {

	@Override
	protected String getSQLSelectAllString() {
		String sqlString = "SELECT * FROM PROFILE";
		return sqlString;
	}

	@Override
	protected String getSQLByPrimaryKey() {
		String sqlString = "SELECT * FROM PROFILE WHERE PROFILE_ID= ?";

		return sqlString;
	}

	@Override
	protected String getSQLDeleteString() {
		String sqlString = "DELETE FROM PROFILE WHERE PROFILE_ID= ?";

		return sqlString;
	}

	@Override
	protected String getSQLInsertString() {
		String sqlString = "INSERT INTO PROFILE (PROFILE_ID, PROFILE_NAME) VALUES (?, ?)";

		return sqlString;
	}

	@Override
	protected String getSQLUpdateString() {
		String sqlString = "UPDATE PROFILE SET PROFILE_NAME= ? WHERE PROFILE_ID= ?";

		return sqlString;
	}

	@Override
	protected Vector<Profile> makeObject(ResultSet rs) {
		Vector<Profile> vec = new Vector<Profile>();
		try {
			while (rs.next()) {
				Timestamp id = rs.getTimestamp("PROFILE_ID");
				String profName = rs.getString("PROFILE_NAME");
				Profile profile = new Profile(id, profName);
				profile.setStorageStatus((byte) 1);
				
				// The child loaders run inside the row loop while rs is still open. Each prepares
				// its own statement from DBBrokerConnection.getInstance().
				findAllDives(profile);
				findAllActivities(profile);
				findAllPartners(profile);
				findAllTypes(profile);

				vec.add(profile);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return vec;
	}
	
	/**
	 * Binds the profile's timestamp as the only query parameter and lets DiveDBBroker.makeObject
	 * turn the rows into dives for the profile. The finally block closes the result set before the
	 * statement, and any SQLException goes to the caller.
	 */
	private void findAllDives(Profile profile)
	throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			stmt = conn.prepareStatement(DiveDBBroker.getSQLSelectByProfile());
			stmt.setTimestamp(1, profile.getID());
			rs = stmt.executeQuery();

			DiveDBBroker diveBroker = new DiveDBBroker();
			profile.addDiveList(diveBroker.makeObject(rs), false);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	/**
	 * Same pattern as findAllDives, for partner rows through PartnerDBBroker.
	 */
	private void findAllPartners(Profile profile)
	throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			stmt = conn.prepareStatement(PartnerDBBroker.getSQLSelectByProfile());
			stmt.setTimestamp(1, profile.getID());
			rs = stmt.executeQuery();

			PartnerDBBroker partnerBroker = new PartnerDBBroker();
			profile.addPartnerList(partnerBroker.makeObject(rs));
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	/**
	 * Same pattern as findAllDives, for activation rows through ActivationDBBroker.
	 */
	private void findAllActivities(Profile profile)
	throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			stmt = conn.prepareStatement(ActivationDBBroker.getSQLSelectByProfile());
			stmt.setTimestamp(1, profile.getID());
			rs = stmt.executeQuery();

			ActivationDBBroker actBroker = new ActivationDBBroker();
			profile.addActivationList(actBroker.makeObject(rs));
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	/**
	 * Same pattern as findAllDives, for type rows through TypeDBBroker.getSelectByProfile.
	 */
	private void findAllTypes(Profile profile)
	throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			DBBrokerConnection conn = DBBrokerConnection.getInstance();
			stmt = conn.prepareStatement(TypeDBBroker.getSelectByProfile());
			stmt.setTimestamp(1, profile.getID());
			rs = stmt.executeQuery();

			TypeDBBroker typeBroker = new TypeDBBroker();
			profile.addDiveTypeList(typeBroker.makeObject(rs));
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	protected void beforeDelete(BaseModel obj) throws IOException {
		Profile profile = (Profile) obj;

		// Alle Tauchgänge des Profils löschen
		Vector<Dive> dives = profile.getTauchgangList();
		int staticDiveSize = dives.size() - 1;
		for (int i = staticDiveSize; i >= 0; i--) {
			Dive d = dives.get(i);
			d.remove();
		}

		// Alle Taucherlisten des Profils löschen
		Vector<Partner> partners = profile.getPartnerList();
		int staticPartnerSize = partners.size() - 1;
		for (int i = staticPartnerSize; i >= 0; i--) {
			Partner p = partners.get(i);
			p.remove();
		}

		// Alle Tauchtypen des Profils löschen
		Vector<Type> types = profile.getDiveTypes();
		int staticTypesSize = types.size() - 1;
		for (int i = staticTypesSize; i >= 0; i--) {
			Type t = types.get(i);
			t.remove();
		}

		// Alle Aktivierungslisten des Profils löschen
		Vector<Activation> activities = profile.getActivations();
		int staticActivitiesSize = activities.size() - 1;
		for (int i = staticActivitiesSize; i >= 0; i--) {
			Activation a = activities.get(i);
			a.remove();
		}

	}

	@Override
	protected void setInsertParameters(PreparedStatement stmt, BaseModel obj)
			throws SQLException {

		Profile profile = (Profile) obj;

		// Positions follow the INSERT column list: 1 is PROFILE_ID and 2 is PROFILE_NAME.
		stmt.setTimestamp(1, profile.getID());
		stmt.setString(2, profile.getName());
	}

	@Override
	protected void setUpdateParameters(PreparedStatement stmt, BaseModel obj)
			throws SQLException {

		Profile profile = (Profile) obj;

		// The UPDATE names PROFILE_NAME before the WHERE key, so the name is bound first and the
		// ID second.
		stmt.setString(1, profile.getName());
		stmt.setTimestamp(2, profile.getID());
	}

	@Override
	protected void beforeSaving(BaseModel obj) {

	}

	@Override
	protected void afterSaving(BaseModel obj) {
		Profile profile = (Profile) obj;

		// Speichere alle Taucherlisten des Profils
		Vector<Partner> partners = profile.getPartnerList();
		for (int i = 0; i < partners.size(); i++) {
			Partner p = partners.get(i);
			p.store();
		}

		// Speichere alle Aktivierungsdaten des Profils
		Vector<Activation> activities = profile.getActivations();
		for (int i = 0; i < activities.size(); i++) {
			Activation a = activities.get(i);
			a.store();
		}

		// Speichere alle Tauchtypen des Profils
		Vector<Type> types = profile.getDiveTypes();
		for (int i = 0; i < types.size(); i++) {
			Type t = types.get(i);
			t.store();
		}

		Vector<Dive> dives = profile.getTauchgangList();
		for (int i = 0; i < dives.size(); i++) {
			Dive d = dives.get(i);
			d.store();
		}
	}
}

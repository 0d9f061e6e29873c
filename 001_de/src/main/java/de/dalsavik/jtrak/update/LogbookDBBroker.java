package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Logbook;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Reads logbooks from the PROFILE table.
 */
public class LogbookDBBroker extends BaseModelDBBroker {

	/**
	 * Returns a string that can be used to find all <CODE>Logbook</CODE>
	 * objects.
	 * 
	 * @return A SQL Statement.
	 */
	@Override
	protected String getSQLSelectAllString() {

		String sqlString = "SELECT * FROM PROFILE";

		return sqlString;

	}

	/**
	 * Returns a string that can be used to find a <CODE>Logbook</CODE> by its
	 * primary key.
	 * 
	 * @return A SQL Statement.
	 */
	@Override
	protected String getSQLByPrimaryKey() {

		String sqlString = "SELECT * FROM PROFILE WHERE PROFILE_ID= ?";

		return sqlString;

	}

	/**
	 * Returns a string that can be used to delete a <CODE>Logbook</CODE>.
	 * 
	 * @return A SQL Statement.
	 */
	@Override
	protected String getSQLDeleteString() {

		String sqlString = "DELETE FROM PROFILE WHERE PROFILE_ID= ?";

		return sqlString;

	}

	/**
	 * Returns a string that can be used to add a new <CODE>Logbook</CODE>.
	 * 
	 * @return A SQL Statement.
	 */
	@Override
	protected String getSQLInsertString() {

		String sqlString = "INSERT INTO PROFILE (PROFILE_ID, PROFILE_NAME) "
			+ "VALUES (?, ?)";

		return sqlString;

	}

	/**
	 * Returns a string that can be used to update a <CODE>Logbook</CODE> in the
	 * database.
	 * 
	 * @return A SQL Statement.
	 */
	@Override
	protected String getSQLUpdateString() {

		String sqlString = "UPDATE PROFILE SET PROFILE_NAME= ? WHERE PROFILE_ID= ?";

		return sqlString;

	}

	/**
	 * Creates a vector of <CODE>Logbook</CODE>s using the provide result set.
	 * The order of the fields in the ResultSet should be the same as the order
	 * of those returned in getSQLSelectAllString.
	 * 
	 * @return A vector of <CODE>Logbook</CODE>s.
	 */
	@Override
	protected Vector<Logbook> makeObject(ResultSet rs) {

		// create a vector of Logbooks for the ResultSet

		Vector<Logbook> vec = new Vector<Logbook>();

		try {
			while (rs.next()) {

				// PROFILE_ID is a timestamp and is also the key used to load this profile's dives.
				Timestamp id = rs.getTimestamp("PROFILE_ID");
				String profName = rs.getString("PROFILE_NAME");

				// Only the name and the dives are carried over. The profile id is not set on the
				// Logbook.
				Logbook logbook = new Logbook();

				logbook.setName(profName);

				// load all the dives for this profile
				logbook.setDives(findAllDives(id));

				// now add to the Vector
				vec.add(logbook);
			}
		} catch (SQLException e) {
			// tbd: handle this
			e.printStackTrace();
		}

		// After an SQLException, the logbooks read up to that row are returned.
		return vec;

	}

	/**
	 * The statement and result set are closed even on failure. SQLExceptions propagate to
	 * makeObject.
	 */
	private Vector<Dive> findAllDives(Timestamp id) throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		Vector<Dive> dives = new Vector<Dive>();

		try {

			DBBrokerConnection conn = DBBrokerConnection.getInstance();

			stmt = conn.prepareStatement(DiveDBBroker.getSQLSelectByProfile());
			stmt.setTimestamp(1, id);
			rs = stmt.executeQuery();

			DiveDBBroker diveBroker = new DiveDBBroker();
			// makeObject must consume the whole result set before the finally block closes it.
			dives = diveBroker.makeObject(rs);

		} finally {
			// make sure that the result set and statement are cleaned up
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}

		return dives;

	}

}

/*
 * Supplies the SQL text and the row mapping that the generic save, load and delete code in
 * BaseModelDBBroker runs for activation records in TABLE_ACTIVATIONS. The base class prepares each
 * statement itself. It then calls setInsertParameters or setUpdateParameters to bind values in the
 * placeholder order of the matching SQL string, and makeObject to turn query results into
 * Activation objects. Rows are keyed by a timestamp ID and tied to a profile through PROFILE_REF.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.model.Activation;
import de.dalsavik.jtrak.model.BaseModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ActivationDBBroker extends BaseModelDBBroker {

	public ActivationDBBroker() {
		super();
	}

	@Override
	protected String getSQLSelectAllString() {
		String sqlString;
		sqlString = "SELECT * FROM TABLE_ACTIVATIONS";
		return sqlString;
	}

	@Override
	protected String getSQLByPrimaryKey() {
		String sqlString;
		sqlString = "SELECT * FROM TABLE_ACTIVATIONS WHERE ACTIVATION_ID= ?";
		return sqlString;
	}

	@Override
	protected String getSQLDeleteString() {
		String sqlString;
		sqlString = "DELETE FROM TABLE_ACTIVATIONS WHERE ACTIVATION_ID= ?";
		return sqlString;
	}

	@Override
	protected String getSQLInsertString() {
		String sqlString;
		sqlString = "INSERT INTO TABLE_ACTIVATIONS (ACTIVATION_ID, ACTIVATION_VALUE, PROFILE_REF) VALUES (?, ?, ?)";
		return sqlString;
	}

	@Override
	protected String getSQLUpdateString() {
		String sqlString;
		sqlString = "UPDATE TABLE_ACTIVATIONS SET ACTIVATION_VALUE= ? WHERE ACTIVATION_ID= ?";
		return sqlString;
	}

	/**
	 * Joins through TABLE_ACTIVATIONDIVE so that one query returns the activations linked to the
	 * dive whose ID is bound to the single placeholder.
	 */
	static String getSQLSelectByDive() {
		String sqlString;
		sqlString = "SELECT * FROM TABLE_ACTIVATIONS, TABLE_ACTIVATIONDIVE "
				+ "WHERE ACTIVATIONDIVE_ACTIVATION_REF=ACTIVATION_ID "
				+ "AND ACTIVATIONDIVE_DIVE_REF= ?";
		return sqlString;
	}

	static String getSQLSelectByProfile() {
		String sqlString;
		sqlString = "SELECT * FROM TABLE_ACTIVATIONS WHERE PROFILE_REF= ?";
		return sqlString;
	}

	/**
	 * Reads every remaining row into a new Activation with status 1, the already-saved state, so
	 * storing it unchanged writes nothing. On an SQLException the rows read so far are returned.
	 * PROFILE_REF is not read back here.
	 */
	@Override
	protected Vector<Activation> makeObject(ResultSet rs) {
		Vector<Activation> activities;
		Activation action;
		activities = new Vector<Activation>();
		try {
			while (rs.next()) {
				action = new Activation();
				action.setID(rs.getTimestamp("ACTIVATION_ID"));
				action.setValue(rs.getString("ACTIVATION_VALUE"));
				action.setStorageStatus((byte) 1);
				activities.add(action);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return activities;
	}

	@Override
	protected void beforeDelete(BaseModel obj) {

	}

	@Override
	protected void setInsertParameters(PreparedStatement stmt, BaseModel obj) throws SQLException {
		Activation act;
		act = (Activation) obj;
		// Indexes follow the column list of getSQLInsertString, and the third binds the parent's
		// ID, so the activation needs a parent before it is inserted.
		stmt.setTimestamp(1, act.getID());
		stmt.setString(2, act.getValue());
		stmt.setTimestamp(3, act.getParent().getID());
	}

	@Override
	protected void setUpdateParameters(PreparedStatement stmt, BaseModel obj) throws SQLException {
		Activation act;
		act = (Activation) obj;
		// The value comes first and the ID second because the UPDATE sets ACTIVATION_VALUE before
		// its WHERE clause.
		stmt.setString(1, act.getValue());
		stmt.setTimestamp(2, act.getID());
	}

	@Override
	protected void beforeSaving(BaseModel obj) {
	}

	@Override
	protected void afterSaving(BaseModel obj) {
	}

}

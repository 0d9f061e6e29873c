/*
 * Maps rows of TABLE_TYPES to Type objects for the BaseModelDBBroker template. Each type is keyed
 * by a timestamp and holds a string value and a PROFILE_REF to its owning profile. Two
 * package-level static queries select types by dive, through the TABLE_TYPEDIVE link rows, or by
 * profile. Callers such as ProfileDBBroker bind the key and pass the result set to makeObject.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.Type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class TypeDBBroker extends BaseModelDBBroker {

	@Override
	protected String getSQLSelectAllString() {
		String sqlString = "SELECT * FROM TABLE_TYPES";

		return sqlString;
	}

	@Override
	protected String getSQLByPrimaryKey() {
		String sqlString = "SELECT * FROM TABLE_TYPES WHERE TYPE_ID= ?";

		return sqlString;

	}

	@Override
	protected String getSQLDeleteString() {
		String sqlString = "DELETE FROM TABLE_TYPES WHERE TYPE_ID= ?";

		return sqlString;
	}

	@Override
	protected String getSQLInsertString() {
		String sqlString = "INSERT INTO TABLE_TYPES (TYPE_ID, TYPE_VALUE, PROFILE_REF) VALUES (?, ?, ?)";

		return sqlString;
	}

	@Override
	protected String getSQLUpdateString() {
		String sqlString = "UPDATE TABLE_TYPES SET TYPE_VALUE= ? WHERE TYPE_ID= ?";

		return sqlString;
	}

	/**
	 * Joins each link row whose dive reference matches the parameter to its type row, so a dive
	 * gets one Type per matching link row.
	 */
	static String getSQLSelectByDive() {
		String sqlString = "SELECT * FROM TABLE_TYPES, TABLE_TYPEDIVE WHERE TYPEDIVE_TYPE_REF=TYPE_ID AND TYPEDIVE_DIVE_REF= ?";

		return sqlString;
	}
	
	static String getSelectByProfile() {
		String sqlString = "SELECT * FROM TABLE_TYPES WHERE PROFILE_REF= ?";

		return sqlString;
	}

	@Override
	protected Vector<Type> makeObject(ResultSet rs) {
		Vector<Type> types = new Vector<Type>();
		try {
			while (rs.next()) {
				Type type = new Type();
				type.setID(rs.getTimestamp("TYPE_ID"));
				type.setValue(rs.getString("TYPE_VALUE"));
				type.setStorageStatus((byte) 1);
				types.add(type);
			}
		} catch (SQLException e) {
			throw new RuntimeException("Could not read types from the result set", e);
		}
		return types;
	}

	@Override
	protected void beforeDelete(BaseModel obj) {
	}

	@Override
	protected void setInsertParameters(PreparedStatement stmt, BaseModel obj)
			throws SQLException {
		Type type = (Type) obj;

		stmt.setTimestamp(1, type.getID());
		stmt.setString(2, type.getValue());
		// getParent() must not be null here, or the dereference throws a NullPointerException
		// before the insert runs.
		stmt.setTimestamp(3, type.getParent().getID());
	}

	@Override
	protected void setUpdateParameters(PreparedStatement stmt, BaseModel obj)
			throws SQLException {
		Type type = (Type) obj;

		// Only TYPE_VALUE changes, and the profile reference stays as it was inserted.
		stmt.setString(1, type.getValue());
		stmt.setTimestamp(2, type.getID());
	}

	@Override
	protected void beforeSaving(BaseModel obj) {

	}

	@Override
	protected void afterSaving(BaseModel obj) {

	}

}

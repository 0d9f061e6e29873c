/*
 * Stores the application settings as key/value rows in TABLE_JTRAK_SETTINGS and reads them back.
 * afterSaving deletes every row and inserts seven keyed rows, each value written as text.
 * makeObject walks the result set and parses each known key back into a single JTrakSettings. The
 * key strings in the two methods must stay identical for a value to survive the round trip.
 */
package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.JTrakSettings;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

public class JTrakSettingsDBBroker extends BaseModelDBBroker{

	/**
	 * Example: a current-profile Timestamp is written as its epoch milliseconds via getTime, and
	 * makeObject rebuilds it with Long.parseLong and new Timestamp.
	 */
	protected void afterSaving(BaseModel obj) {

		DBBrokerConnection conn = DBBrokerConnection.getInstance();
		PreparedStatement ivPS_delete = null;
		PreparedStatement ivPS_insert = null;
		JTrakSettings iv_jtSettings =  (JTrakSettings) obj;

		
		try {
			// Emptying the table first leaves one row per key. An SQLException after the delete
			// skips the remaining inserts and is only printed, so the table is left holding the
			// keys written so far.
			ivPS_delete = conn.prepareStatement(getSQLDeleteString());
			ivPS_delete.executeUpdate();
			ivPS_insert = conn.prepareStatement(getSQLInsertString());
			ivPS_insert.setString(1, "CURRENT_PROFILE");
			ivPS_insert.setString(2, Long.toString(iv_jtSettings.getCurrentProfileID().getTime()));
			ivPS_insert.executeUpdate(); 
			
			// Each insert statement is closed before the variable is reassigned, because the
			// finally block can close only the last one.
			ivPS_insert.close();
			ivPS_insert = conn.prepareStatement(getSQLInsertString());
			ivPS_insert.setString(1, "DOWNLOAD_OPTION");
			ivPS_insert.setString(2, Boolean.toString(iv_jtSettings.getDownloadOption()));
			ivPS_insert.executeUpdate(); 
			
			ivPS_insert.close();
			ivPS_insert = conn.prepareStatement(getSQLInsertString());
			ivPS_insert.setString(1, "UNIT_LENGTH");
			ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitLength()));
			ivPS_insert.executeUpdate(); 
			
			ivPS_insert.close();
			ivPS_insert = conn.prepareStatement(getSQLInsertString());
			ivPS_insert.setString(1, "UNIT_PRESSURE");
			ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitPressure()));
			ivPS_insert.executeUpdate(); 
			
			ivPS_insert.close();
			ivPS_insert = conn.prepareStatement(getSQLInsertString());
			ivPS_insert.setString(1, "UNIT_TEMPERATURE");
			ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitTemperature()));
			ivPS_insert.executeUpdate();
			
			ivPS_insert.close();
			ivPS_insert = conn.prepareStatement(getSQLInsertString());
			ivPS_insert.setString(1, "UNIT_VOLUME");
			ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitVolume()));
			ivPS_insert.executeUpdate(); 

			ivPS_insert.close();
			ivPS_insert = conn.prepareStatement(getSQLInsertString());
			ivPS_insert.setString(1, "UNIT_WEIGHT");
			ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitWeight()));
			ivPS_insert.executeUpdate(); 
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the delete statement and the last insert statement.
				if (ivPS_delete != null) ivPS_delete.close();
				if (ivPS_insert != null) ivPS_insert.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		
	}

	protected void beforeDelete(BaseModel obj) throws IOException {



	}

	protected void beforeSaving(BaseModel obj) {

	}

	@Override
	protected String getSQLByPrimaryKey() {
		return null;
	}

	@Override
	protected String getSQLDeleteString() {
		String sqlString = "DELETE FROM TABLE_JTRAK_SETTINGS";
		return sqlString;

	}

	@Override
	protected String getSQLInsertString() {
		String sqlString = "INSERT INTO TABLE_JTRAK_SETTINGS (KEY, VALUE) VALUES (?, ?)";
		return sqlString;
	}

	@Override
	protected String getSQLSelectAllString() {
		String sqlString = "SELECT * FROM TABLE_JTRAK_SETTINGS";
		return sqlString;
	}

	@Override
	protected String getSQLUpdateString() {
		return null;
	}

	/**
	 * Columns are read by position: 1 is the key and 2 is the value. Rows with unknown keys are
	 * ignored.
	 */
	@Override
	protected Vector<JTrakSettings> makeObject(ResultSet rs) {
		
		Vector<JTrakSettings> settings = new Vector<JTrakSettings>();
		JTrakSettings jtSettings = new JTrakSettings();
		// A NumberFormatException or SQLException stops the loop, but the values parsed before it
		// are kept.
		try {
			while (rs.next()) {
				
				String lv_key = rs.getString(1);
				String lv_value = rs.getString(2);
				
				if (lv_key.equals("CURRENT_PROFILE")){
					jtSettings.setCurrentProfileID(new Timestamp(Long.parseLong(lv_value)));
				}
				else if (lv_key.equals("DOWNLOAD_OPTION")){
					jtSettings.setDownloadOption(Boolean.parseBoolean(lv_value));
				}
				else if (lv_key.equals("UNIT_LENGTH")){
					jtSettings.setUnitLength(Byte.parseByte(lv_value));
				}
				else if (lv_key.equals("UNIT_PRESSURE")){
					jtSettings.setUnitPressure(Byte.parseByte(lv_value));
				}
				else if (lv_key.equals("UNIT_TEMPERATURE")){
					jtSettings.setUnitTemperature(Byte.parseByte(lv_value));
				}
				else if (lv_key.equals("UNIT_VOLUME")){
					jtSettings.setUnitVolume(Byte.parseByte(lv_value));
				}
				else if (lv_key.equals("UNIT_WEIGHT")){
					jtSettings.setUnitWeight(Byte.parseByte(lv_value));
				}
			}
	
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Always returns a one-element vector; an empty table yields a freshly constructed
		// JTrakSettings.
		settings.add(jtSettings);
		return settings;

	}

	protected void setInsertParameters(PreparedStatement stmt, BaseModel obj) throws SQLException {

	}

	protected void setUpdateParameters(PreparedStatement stmt, BaseModel obj) throws SQLException {

	}

}

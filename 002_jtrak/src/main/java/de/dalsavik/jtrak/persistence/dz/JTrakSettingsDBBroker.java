/*
 * Stores the application settings object as key/value rows in the settings table and rebuilds it
 * from those rows. Saving happens in afterSaving: it deletes every row, then inserts one row each
 * for the current profile, the download option and the five unit settings, with each value
 * converted to text. makeObject reads every row and sets the matching field on a single
 * JTrakSettings, so the returned Vector holds exactly one element. The by-key and update SQL
 * methods return null, and the parameter and delete hooks have empty bodies.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.JTrakSettings;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

public class JTrakSettingsDBBroker extends BaseModelDBBroker {
    
    @Override
    protected String getSQLSelectAllString() {
        // Row order does not matter to makeObject, since each key sets its own field; if a key
        // appears twice, the value of the last row read wins.
        String sqlString = "SELECT * FROM " 
            + DBConstants.TABLE_JTRAK_SETTINGS;
        return sqlString;
    }
    
    @Override
    protected String getSQLByPrimaryKey() {
        return null;
    }
    
    @Override
    protected String getSQLDeleteString() {
        // No WHERE clause, so every settings row is removed; afterSaving relies on this to rewrite
        // the whole set without duplicate keys.
        String sqlString = "DELETE FROM " + DBConstants.TABLE_JTRAK_SETTINGS;
        return sqlString;
    }
    
    @Override
    protected String getSQLInsertString() {
        // Inserts one key/value pair per execution; the key goes in the first placeholder and the
        // text value in the second.
        String sqlString = "INSERT INTO " + DBConstants.TABLE_JTRAK_SETTINGS 
            + " (" + DBConstants.KEY_JTRAK_SETTINGS + ", " 
            + DBConstants.VALUE_JTRAK_SETTINGS
            + ") VALUES (?, ?)";
        return sqlString;
    }
    
    @Override
    protected String getSQLUpdateString() {
        return null;
    }
    
    @Override
    protected Vector<JTrakSettings> makeObject(ResultSet rs) {
        Vector<JTrakSettings> settings = new Vector<JTrakSettings>();
        // One object collects all rows; a field whose key has no row keeps whatever value the
        // JTrakSettings constructor gave it.
        JTrakSettings jtSettings = new JTrakSettings();
        
        try {
            while (rs.next()) {
                // Columns are read by position, so the table's first column must be KEY and its
                // second VALUE.
                String lv_key = rs.getString(1);
                String lv_value = rs.getString(2);    
                if (lv_key.equals(DBConstants.KEY_JTRAK_SETTINGS_CURRENT_PROFILE)) {
                    // The profile ID is stored as milliseconds in decimal text; for example "1000"
                    // is parsed to 1000L and wrapped as Timestamp(1000), which reverses the
                    // getTime() conversion in afterSaving.
                    jtSettings.setCurrentProfileID(new Timestamp(Long.parseLong(lv_value)));
                } else if (lv_key.equals(DBConstants.KEY_JTRAK_SETTINGS_DOWNLOAD_OPTION)) {
                    // The stored value is "true" or "false", as written in afterSaving, and is
                    // read back with Boolean.parseBoolean.
                    jtSettings.setDownloadOption(Boolean.parseBoolean(lv_value));
                } else if (lv_key.equals(DBConstants.KEY_JTRAK_SETTINGS_UNIT_LENGTH)) {
                    // Unit values are stored as decimal byte text, e.g. "2" becomes (byte) 2; text
                    // outside -128..127 or non-numeric text throws NumberFormatException.
                    jtSettings.setUnitLength(Byte.parseByte(lv_value));
                } else if (lv_key.equals(DBConstants.KEY_JTRAK_SETTINGS_UNIT_PRESSURE)) {
                    jtSettings.setUnitPressure(Byte.parseByte(lv_value));
                } else if (lv_key.equals(DBConstants.KEY_JTRAK_SETTINGS_UNIT_TEMPERATURE)) {
                    jtSettings.setUnitTemperature(Byte.parseByte(lv_value));
                } else if (lv_key.equals(DBConstants.KEY_JTRAK_SETTINGS_UNIT_VOLUME)) {
                    jtSettings.setUnitVolume(Byte.parseByte(lv_value));
                } else if (lv_key.equals(DBConstants.KEY_JTRAK_SETTINGS_UNIT_WEIGHT)) {
                    jtSettings.setUnitWeight(Byte.parseByte(lv_value));
                } 
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Added even when the table is empty or reading failed, so callers always get one element.
        settings.add(jtSettings);
        return settings;
    }
    
    @Override
    protected void beforeSaving(BaseModel obj) {
    }
    
    @Override
    protected void afterSaving(BaseModel obj) {
        DBBrokerConnection conn = DBBrokerConnection.getInstance();
        JTrakSettings iv_jtSettings = (JTrakSettings) obj;
        
        PreparedStatement ivPS_delete = null;
        PreparedStatement ivPS_insert = null;
        try {
            // DELETE ALL THE EXISTING ENTRIES
            ivPS_delete = conn.prepareStatement(getSQLDeleteString());
            ivPS_delete.executeUpdate();
            
            // INSERT CURRENT PROFILE ENTRY
            ivPS_insert = conn.prepareStatement(getSQLInsertString());
            ivPS_insert.setString(1, DBConstants.KEY_JTRAK_SETTINGS_CURRENT_PROFILE);
            // Needs a non-null current profile ID, since getTime() is called on it; that
            // NullPointerException would not be caught by the SQLException handler.
            ivPS_insert.setString(2, Long.toString(iv_jtSettings.getCurrentProfileID()
                .getTime()));
            ivPS_insert.executeUpdate();
            
            // INSERT DOWNLOAD_OPTION ENTRY
            ivPS_insert.close();
            ivPS_insert = conn.prepareStatement(getSQLInsertString());
            ivPS_insert.setString(1, DBConstants.KEY_JTRAK_SETTINGS_DOWNLOAD_OPTION);
            ivPS_insert.setString(2, 
                Boolean.toString(iv_jtSettings.getDownloadOption()));
            ivPS_insert.executeUpdate();
            
            // INSERT UNIT_LENGTH ENTRY
            ivPS_insert.close();
            ivPS_insert = conn.prepareStatement(getSQLInsertString());
            ivPS_insert.setString(1, DBConstants.KEY_JTRAK_SETTINGS_UNIT_LENGTH);
            // Byte.toString writes, for example, 2 as "2", the form that Byte.parseByte reads back
            // in makeObject.
            ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitLength()));
            ivPS_insert.executeUpdate();
            
            // INSERT UNIT_PRESSURE ENTRY
            ivPS_insert.close();
            ivPS_insert = conn.prepareStatement(getSQLInsertString());
            ivPS_insert.setString(1, DBConstants.KEY_JTRAK_SETTINGS_UNIT_PRESSURE);
            ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitPressure()));
            ivPS_insert.executeUpdate();
            
            // INSERT UNIT_TEMPERATURE ENTRY
            ivPS_insert.close();
            ivPS_insert = conn.prepareStatement(getSQLInsertString());
            ivPS_insert.setString(1, DBConstants.KEY_JTRAK_SETTINGS_UNIT_TEMPERATURE);
            ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitTemperature()));
            ivPS_insert.executeUpdate();
            
            // INSERT UNIT_VOLUME ENTRY
            ivPS_insert.close();
            ivPS_insert = conn.prepareStatement(getSQLInsertString());
            ivPS_insert.setString(1, DBConstants.KEY_JTRAK_SETTINGS_UNIT_VOLUME);
            ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitVolume()));
            ivPS_insert.executeUpdate();
            
            // INSERT UNIT_WEIGHT ENTRY
            ivPS_insert.close();
            ivPS_insert = conn.prepareStatement(getSQLInsertString());
            ivPS_insert.setString(1, DBConstants.KEY_JTRAK_SETTINGS_UNIT_WEIGHT);
            ivPS_insert.setString(2, Byte.toString(iv_jtSettings.getUnitWeight()));
            ivPS_insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // ivPS_insert holds only the last statement prepared; the earlier ones were already
            // closed inline, and both variables may still be null if preparing failed.
            closeStatement(ivPS_delete);
            closeStatement(ivPS_insert);
        }
    }

    /**
     * Accepts null and only prints a failed close, so cleanup in the finally block never throws.
     */
    private static void closeStatement(PreparedStatement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void setInsertParameters(PreparedStatement stmt, BaseModel obj)
        throws SQLException {
        
    }
    
    @Override
    protected void beforeDelete(BaseModel obj) throws IOException {
        
    }
    
    @Override
    protected void setUpdateParameters(PreparedStatement stmt, BaseModel obj)
        throws SQLException {
        
    }
    
}

/*
 * Builds the SQL for the partner table and maps between Partner objects and its rows. Insert binds
 * the partner ID, its name and its parent's ID as the profile reference, while update changes only
 * the name, found by ID. makeObject turns each row into a Partner with ID, name and storage status
 * 1. Two package-level queries select partners linked to a dive through the partner/dive link
 * table or belonging to a profile, and a count query counts a partner's dive links.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.Partner;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PartnerDBBroker extends BaseModelDBBroker {
    
    protected String getSQLSelectAllString() {
        String sqlString = "SELECT * FROM " + DBConstants.TABLE_PARTNER;
        return sqlString;
    }
    
    protected String getSQLByPrimaryKey() {
        String sqlString = "SELECT * FROM " + DBConstants.TABLE_PARTNER
        + " WHERE " + DBConstants.KEY_PARTNER_ID + "= ?";
        return sqlString;
    }
    
    protected String getSQLDeleteString() {
        String sqlString = "DELETE FROM " + DBConstants.TABLE_PARTNER + " WHERE "
        		+ DBConstants.KEY_PARTNER_ID + "= ?";
        return sqlString;
    }
    
    protected String getSQLInsertString() {
        String sqlString = "INSERT INTO " + DBConstants.TABLE_PARTNER
            + " (" + DBConstants.KEY_PARTNER_ID + ", "
            + DBConstants.KEY_PARTNER_NAME + ", "
            + DBConstants.KEY_PARTNER_PROFILE_REF
            + ") VALUES (?, ?, ?)";
        return sqlString;
    }
    
    protected String getSQLUpdateString() {
        String sqlString = "UPDATE " + DBConstants.TABLE_PARTNER + " SET "
				+ DBConstants.KEY_PARTNER_NAME + "= ? WHERE "
				+ DBConstants.KEY_PARTNER_ID + "= ?";
        return sqlString;
    }

    static String getSQLSelectByDive() {
        String sqlString = "SELECT * FROM " + DBConstants.TABLE_PARTNER + ", "
            + DBConstants.TABLE_PARTNERTAUCHGANG + " WHERE " 
			// SQL JOIN
            + DBConstants.KEY_PARTNERTAUCHGANG_PARTNER_REF + "=" + DBConstants.KEY_PARTNER_ID
            + " AND " 
            + DBConstants.KEY_PARTNERTAUCHGANG_TAUCHGANG_REF + "= ?";
        return sqlString;
    }
    
    static String getSQLSelectByProfile() {
        String sqlString = "SELECT * FROM " + DBConstants.TABLE_PARTNER 
			+ " WHERE " 
			+ DBConstants.KEY_PARTNER_PROFILE_REF + "= ?";
        return sqlString;
    }
    
    protected String getSQLSelectCountFromPartnerDive() {
        // Counts the link rows for one partner ID; a result of 0 means the partner is attached to
        // no dive.
        String sqlString = "SELECT count(*) FROM "
            + DBConstants.TABLE_PARTNERTAUCHGANG + " WHERE "
            + DBConstants.KEY_PARTNERTAUCHGANG_PARTNER_REF + "= ?";
        return sqlString;
    }
    
    protected Vector<Partner> makeObject(ResultSet rs) {
        Vector<Partner> partners = new Vector<Partner>();
        
        try {
            while (rs.next()) {
                Partner partner = new Partner();
                partner.setID(rs.getTimestamp(DBConstants.KEY_PARTNER_ID));
                partner.setName(rs.getString(DBConstants.KEY_PARTNER_NAME));
                // Every loaded partner gets storage status 1. The profile reference column is not
                // read, so no parent is set here.
                partner.setStorageStatus((byte) 1);
                partners.add(partner);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return partners;
    }
    
    protected void setInsertParameters(PreparedStatement stmt, BaseModel obj)
        throws SQLException {
        Partner partner = (Partner)obj;
        
        stmt.setTimestamp(1, partner.getID());
        stmt.setString(2, partner.getName());
        // Requires the partner's parent to be set, since its ID fills PARTNER_PROFILE_REF; the
        // three bindings follow the column order in getSQLInsertString.
        stmt.setTimestamp(3, partner.getParent().getID());
    }
    
    protected void setUpdateParameters(PreparedStatement stmt, BaseModel obj)
        throws SQLException {
        Partner partner = (Partner)obj;
        
        // Bound in the order of getSQLUpdateString: the new name first, then the ID in the WHERE
        // clause.
        stmt.setString(1, partner.getName());
        stmt.setTimestamp(2, partner.getID());
    }
    
    protected void beforeSaving(BaseModel obj) {
    }
    
    protected void afterSaving(BaseModel obj) {
    }
    
    protected void beforeDelete(BaseModel obj) throws IOException {
        
    }
}

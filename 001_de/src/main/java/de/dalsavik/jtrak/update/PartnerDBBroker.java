package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.persistence.entities.Partner;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class is used to get objects of type <CODE>Partner</CODE> from a
 * Database.
 */
public class PartnerDBBroker extends BaseModelDBBroker {

    /**
     * Returns a string that can be used to find all <CODE>Partner</CODE> objects.
     * @return A SQL Statement.
     */
    protected String getSQLSelectAllString() {

    	String sqlString = "SELECT * " +
    			"FROM PARTNER";

    	return sqlString;

    }


    /**
     * Returns a string that can be used to find a <CODE>Partner</CODE> by its
     * primary key.
     * @return A SQL Statement
     */
    protected String getSQLByPrimaryKey() {

    	String sqlString = "SELECT * " +
    			"FROM PARTNER " +
    			"WHERE PARTNER_ID= ?";

    	return sqlString;

    }


    /**
     * Returns a string that can be used to delete a <CODE>Partner</CODE>.
     * @return A SQL Statement.
     */
    protected String getSQLDeleteString() {

    	String sqlString = "DELETE " +
    			"FROM PARTNER " +
    			"WHERE PARTNER_ID= ?";

    	return sqlString;

    }


    /**
     * Returns a string that can be used to add a new <CODE>Partner</CODE>.
     * @return A SQL Statement.
     */
    protected String getSQLInsertString() {

    	// Parameters are bound in order: id, name, profile reference.
    	String sqlString = "INSERT INTO PARTNER (PARTNER_ID, PARTNER_NAME, PARTNER_PROFILE_REF) "	+
    	"VALUES (?, ?, ?)";

    	return sqlString;

    }



    /**
     * Returns a string that can be used to update a <CODE>Partner</CODE> in the
     * database.
     * @return A SQL Statement.
     */
    protected String getSQLUpdateString() {

    	// The name is bound first, then the id.
    	String sqlString = "UPDATE PARTNER " +
    			"SET PARTNER_NAME= ? " +
    			"WHERE PARTNER_ID= ?";

    	return sqlString;

    }
    
    /**
     * Returns a string that can be used to find all <CODE>Partner</CODE> objects
     * associated with a <Code>Dive</Code>.
     * 
     * @return A SQL Statement.
     */
    static String getSQLSelectByDive() {
        // Joins partners through PARTNER_TAUCHGANG. The one parameter is the dive reference, and
        // the column names as written must match the stored schema.
        String sqlString = "SELECT * " +
                           "FROM PARTNER, PARTNER_TAUCHGANG " +
                           "WHERE PARTNER_REF=PARTNER_ID AND TAUHGANG_REF= ?";
        
        return sqlString;
	}
    
    /**
     * Returns a string that can be used to find all <CODE>Partner</CODE> objects
     * associated with a <Code>Profile</Code>.
     * 
     * @return A SQL Statement.
     */
    static String getSQLSelectByProfile() {
    	// The one parameter is the profile reference.
    	String sqlString = "SELECT * " +
          "FROM PARTNER " +
          "WHERE PARTNER_PROFILE_REF= ?";
    	
    	return sqlString;
	}
    
    /**
     * Returns a string that can be used to count the dives associated with a
     * <Code>Partner</Code>.
     * 
     * @return A SQL Statement.
     */
    protected String getSQLSelectCountFromPartnerDive() {
    	// Counts link rows for one partner. The parameter is the partner id.
    	String sqlString = "SELECT count(*) " +
          "FROM PARTNER_TAUCHGANG " +
          "WHERE PARTNER_REF= ?";
    	
    	return sqlString;
	}


    
    /**
     * Creates a vector of <CODE>Partner</CODE>s using the provide result
     * set. The order of the fields in the ResultSet should be the same as the
     * order of those returned in getSQLSelectAllString.
     * 
     * @return A vector of <CODE>Partner</CODE>s.
     */
    protected Vector<Partner> makeObject(ResultSet rs) {
        // create a vector of Partners for the ResultSet    
        Vector<Partner> partners = new Vector<Partner>();
        
        try {
            while (rs.next()) {
            	// Only PARTNER_NAME is read. The id and profile reference are not carried over to
            	// the Partner.
            	Partner partner = new Partner();
            	partner.setName(rs.getString("PARTNER_NAME"));
            	partners.add(partner);
            }
        } catch (SQLException e) {
	    //tbd: handle this
	    e.printStackTrace();
	}
        
        // After an SQLException, the partners read up to that row are returned.
        return partners;
        
    }

}

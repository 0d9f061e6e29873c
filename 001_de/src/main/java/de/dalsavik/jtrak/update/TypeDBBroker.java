package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.persistence.entities.Type;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class is used to get objects of type <CODE>Type</CODE> from a
 * Database.
 */
public class TypeDBBroker extends BaseModelDBBroker {

    /**
     * Returns a string that can be used to find all <CODE>Type</CODE> objects.
     * @return A SQL Statement.
     */
    protected String getSQLSelectAllString() {

    	String sqlString = "SELECT * " +
    			"FROM TABLE_TYPES";

    	return sqlString;

    }


    /**
     * Returns a string that can be used to find a <CODE>Type</CODE> by its
     * primary key.
     * @return A SQL Statement
     */
    protected String getSQLByPrimaryKey() {

    	String sqlString = "SELECT * " +
    			"FROM TABLE_TYPES " +
    			"WHERE TYPE_ID= ?";

    	return sqlString;

    }


    /**
     * Returns a string that can be used to delete a <CODE>Type</CODE>.
     * @return A SQL Statement.
     */
    protected String getSQLDeleteString() {

    	String sqlString = "DELETE " +
    			"FROM TABLE_TYPES " +
    			"WHERE TYPE_ID= ?";

    	return sqlString;

    }


    /**
     * Returns a string that can be used to add a new <CODE>Type</CODE>.
     * @return A SQL Statement.
     */
    protected String getSQLInsertString() {

    	// Parameters are bound in order: id, value, profile reference.
    	String sqlString = "INSERT INTO TABLE_TYPES (TYPE_ID, TYPE_VALUE, PROFILE_REF) "	+
    	"VALUES (?, ?, ?)";

    	return sqlString;

    }



    /**
     * Returns a string that can be used to update a <CODE>Type</CODE> in the
     * database.
     * @return A SQL Statement.
     */
    protected String getSQLUpdateString() {

    	// The value is bound first, then the id.
    	String sqlString = "UPDATE TABLE_TYPES " +
    			"SET TYPE_VALUE= ? " +
    			"WHERE TYPE_ID= ?";

    	return sqlString;

    }
    
    /**
     * Returns a string that can be used to find all <CODE>Type</CODE> objects
     * associated with a <Code>Dive</Code>.
     * 
     * @return A SQL Statement.
     */
    static String getSQLSelectByDive() {
        // Joins types through TABLE_TYPEDIVE. The one parameter is the dive reference.
        String sqlString = "SELECT * " +
                           "FROM TABLE_TYPES, TABLE_TYPEDIVE " +
                           "WHERE TYPEDIVE_TYPE_REF=TYPE_ID AND TYPEDIVE_DIVE_REF= ?";
        
        return sqlString;
	}
    /**
     * Returns a string that can be used to find all <CODE>Type</CODE> objects
     * associated with a <Code>Profile</Code>.
     * 
     * @return A SQL Statement.
     */
    static String getSelectByProfile() {
    	// The one parameter is the profile reference. Note that this method is named
    	// getSelectByProfile, unlike the other brokers.
    	String sqlString = "SELECT * " +
          "FROM TABLE_TYPES " +
          "WHERE PROFILE_REF= ?";
    	
    	return sqlString;
	}


    
    /**
     * Creates a vector of <CODE>Type</CODE>s using the provide result
     * set. The order of the fields in the ResultSet should be the same as the
     * order of those returned in getSQLSelectAllString.
     * 
     * @return A vector of <CODE>Type</CODE>s.
     */
    protected Vector<Type> makeObject(ResultSet rs) {
        // create a vector of Types for the ResultSet
        Vector<Type> types = new Vector<Type>();

        try {
            while (rs.next()) {
                // Only TYPE_VALUE is read and stored as the name.
                Type type = new Type();
                type.setName(rs.getString("TYPE_VALUE"));
                types.add(type);
            }
        } catch (SQLException e) {
            throw new RuntimeException("Could not read types from the result set", e);
        }

        return types;

    }

}

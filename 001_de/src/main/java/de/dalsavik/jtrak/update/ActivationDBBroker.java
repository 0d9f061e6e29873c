/*
 * Supplies the SQL for TABLE_ACTIVATIONS to the generic broker and turns query rows into objects
 * that carry only the ACTIVATION_VALUE text. BaseModelDBBroker prepares and runs these strings,
 * passes the ResultSet to makeObject and closes it afterwards.
 */
package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.persistence.entities.Activity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ActivationDBBroker extends BaseModelDBBroker
{

	@Override
	protected String getSQLSelectAllString()
	{
		String sqlString = "SELECT * FROM TABLE_ACTIVATIONS";
		return sqlString;
	}

	@Override
	protected String getSQLByPrimaryKey()
	{
		String sqlString = "SELECT * FROM TABLE_ACTIVATIONS WHERE ACTIVATION_ID= ?";
		return sqlString;
	}

	@Override
	protected String getSQLDeleteString()
	{
		String sqlString = "DELETE FROM TABLE_ACTIVATIONS WHERE ACTIVATION_ID= ?";
		return sqlString;
	}

	@Override
	protected String getSQLInsertString()
	{
		String sqlString = "INSERT INTO TABLE_ACTIVATIONS (ACTIVATION_ID, ACTIVATION_VALUE, PROFILE_REF) VALUES (?, ?, ?)";
		return sqlString;
	}

	@Override
	protected String getSQLUpdateString()
	{
		// Parameter order is the reverse of the insert: the value is bound first, the ID second.
		String sqlString = "UPDATE TABLE_ACTIVATIONS SET ACTIVATION_VALUE= ? WHERE ACTIVATION_ID= ?";
		return sqlString;
	}


	static String getSQLSelectByDive()
	{
		// The single parameter is a dive ID; activations are found through the
		// TABLE_ACTIVATIONDIVE link rows that point to that dive.
		String sqlString = "SELECT * FROM TABLE_ACTIVATIONS, TABLE_ACTIVATIONDIVE WHERE ACTIVATIONDIVE_ACTIVATION_REF=ACTIVATION_ID AND ACTIVATIONDIVE_DIVE_REF= ?";
		return sqlString;
	}

	static String getSQLSelectByProfile()
	{
		String sqlString = "SELECT * FROM TABLE_ACTIVATIONS WHERE PROFILE_REF= ?";
		return sqlString;
	}

	@Override
	protected Vector<Activity> makeObject(ResultSet rs)
	{
		Vector<Activity> lvActivities = new Vector<Activity>();
		try
		{
			// Reads every remaining row; an SQLException stops the loop, but the rows read so far
			// are still returned.
			while (rs.next())
			{
				Activity action = new Activity();
				action.setName(rs.getString("ACTIVATION_VALUE"));
				lvActivities.add(action);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return lvActivities;
	}

}

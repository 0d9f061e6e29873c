package de.dalsavik.jtrak.update;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Connection of the DB
 * <p>
 */
public class DBBrokerConnection
{
	private static Logger logger = Logger.getLogger(DBBrokerConnection.class);

	/**
	 * The instance is created on the first getInstance call and never reset, so a failed connect
	 * is not retried through getInstance.
	 */
	private static DBBrokerConnection instance = null;

	/**
	 * Singleton instance of this class
	 * 
	 * @return the instance of this class
	 */
	public static DBBrokerConnection getInstance()
	{
		if (instance == null)
		{
			instance = new DBBrokerConnection();
		}
		return instance;
	}

	/**
	 * Static, so one connection is shared. The constructor only opens it when it is null or
	 * closed.
	 */
	private static Connection ivConnection = null;

	private boolean establishedConnection = false;

	/**
	 * Establish a connection, if this is not yet been done
	 */
	private DBBrokerConnection()
	{
		try
		{
			if (ivConnection == null || ivConnection.isClosed())
			{
				Class.forName("org.hsqldb.jdbcDriver");
				// With shutdown=true, HSQLDB shuts the database down when the last connection
				// closes. The database files are named jtrak inside the old DB folder.
				ivConnection = DriverManager.getConnection("jdbc:hsqldb:file:" + DBConstants.getOldDBFolder() + "jtrak" + ";shutdown=true", "SA", ""); //$NON-NLS-1$
				establishedConnection = true;
			}
		}
		catch (Exception e)
		{
			// Afterwards hasEstablished() reports false, and prepareStatement throws SQLException
			// while ivConnection is null.
			establishedConnection = false;
			logger.error(e.getMessage());
			try 
			{
				if (ivConnection != null)
					ivConnection.close();
			} 
			catch (SQLException e3) 
			{
				logger.error(e3.getMessage());
			}
		}
	}

	/**
	 * @return boolean
	 */
	public boolean hasEstablished()
	{
		return establishedConnection;
	}

	/**
	 * @return DatabaseMetaData
	 * @throws SQLException
	 */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		if (ivConnection == null)
			throw new SQLException();
		return ivConnection.getMetaData();
	}

	/**
	 * Creates an preparedStatement of this string
	 * 
	 * @param pvSQL
	 *            sql string
	 * @return PreparedStatement
	 */
	public final PreparedStatement prepareStatement(String pvSQL) throws SQLException
	{
		Connection lvConn = ivConnection;
		if (lvConn == null)
			throw new SQLException();
		else
			return lvConn.prepareStatement(pvSQL);
	}

	/**
	 * Close DB connection
	 * <p>
	 */
	public final void close()
	{
		try
		{
			if (ivConnection != null)
				ivConnection.close();
		}
		catch (SQLException e)
		{
			logger.error(e.getMessage());
		}
	}
}

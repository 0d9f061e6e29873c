/*
 * Holds one process-wide JDBC connection to an HSQLDB file database in the folder given by
 * DBConstants, opened when the singleton is first requested. Callers get the broker from
 * getInstance, check hasEstablished, then ask it for prepared statements or metadata. close shuts
 * the shared connection but keeps the singleton, so later getInstance calls return the same broker
 * with a closed connection.
 */
package de.dalsavik.jtrak.persistence.dz;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DBBrokerConnection {

    private static Logger logger = Logger.getLogger(DBBrokerConnection.class);

    
    private static DBBrokerConnection instance = null;

    /**
     * Builds the broker only on the first call, so a failed connection attempt is not retried by
     * later calls.
     */
    public static DBBrokerConnection getInstance() {
        if (instance == null) {
            instance = new DBBrokerConnection();
            return instance;
        }
        return instance;
    }

    private static Connection ivConnection = null;

    private boolean establishedConnection = false;

    /**
     * Opens a connection only when the static one is absent or closed, and establishedConnection
     * turns true only when this constructor opened it. On failure it logs the message and closes
     * any connection, leaving hasEstablished false. With shutdown=true, HSQLDB shuts the database
     * down when the last connection closes.
     */
    private DBBrokerConnection() {
        try {
            // check if connection is open
            if (ivConnection == null || ivConnection.isClosed()) {
                // load the JDBC Driver for HSQL
                Class.forName("org.hsqldb.jdbcDriver");
                // connect to the Database
                ivConnection = DriverManager.getConnection("jdbc:hsqldb:file:"+DBConstants.getDBFolder()+"jtrak"+";shutdown=true", // filenames
                        "SA", // username
                        ""); // password
                establishedConnection = true;
                System.out.println(DBConstants.getDBFolder()+"jtrak");
            }
        } catch (Exception e) {
            establishedConnection = false;
            logger.error(e.getMessage());
            try {
				if (ivConnection != null){
					ivConnection.close();
				}
			} catch (SQLException ex) {
				logger.error(ex.getMessage());
			}
        }
    }
    
    public boolean hasEstablished(){
    	return establishedConnection;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        if (ivConnection == null) {
            throw new SQLException();
        }
        return ivConnection.getMetaData();
    }

    /**
     * Reads the static connection once into a local and throws a message-less SQLException when
     * none was ever opened.
     */
    public final PreparedStatement prepareStatement(String pvSQL) throws SQLException {
        Connection lvConn = ivConnection;

        if (lvConn != null) {
            return lvConn.prepareStatement(pvSQL);
        }

        throw new SQLException();
    }

    public final void close() {
        try {
            if (ivConnection != null) {
                ivConnection.close();
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
        }
    }



}

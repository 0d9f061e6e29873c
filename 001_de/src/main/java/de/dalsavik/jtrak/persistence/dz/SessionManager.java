package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.update.DBConstants;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the one session factory of the program. It is built from hibernate.cfg.xml; the database
 * is the file database in the DB folder of update.DBConstants. Every getSession call opens a new
 * session, which the caller closes.
 */
public class SessionManager
{
	private static Logger logger = Logger.getLogger(SessionManager.class);

	private static SessionManager sessionManager = null;

	private SessionFactory factory;

	private SessionManager() throws MappingException, IOException
	{
		Configuration cfg = new Configuration().configure("hibernate.cfg.xml");
		cfg.setProperty("hibernate.connection.url", "jdbc:hsqldb:file:" + DBConstants.getDBFolder()
				+ DBConstants.DB_NAME + ";shutdown=true");
		cfg.setProperty("hibernate.connection.username", DBConstants.DB_USER);
		cfg.setProperty("hibernate.connection.password", DBConstants.DB_PASS);
		factory = cfg.buildSessionFactory();
		logger.debug("session factory built: " + DBConstants.getDBFolder());
	}

	public static synchronized SessionManager getSessionManager() throws MappingException, IOException
	{
		if (sessionManager == null) {
			sessionManager = new SessionManager();
		}
		return sessionManager;
	}

	public Session getSession()
	{
		return factory.openSession();
	}

	/**
	 * Closes the factory and with it the database; a later getSessionManager builds a new one.
	 */
	public void closeFactory()
	{
		synchronized (SessionManager.class) {
			if (sessionManager == this) {
				sessionManager = null;
			}
		}
		factory.close();
	}
}

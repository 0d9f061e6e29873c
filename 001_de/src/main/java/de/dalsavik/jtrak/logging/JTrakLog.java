/*
 * Sets up log4j to write to a size-capped rolling file in the main folder, then logs a startup
 * banner with the time, OS, Java runtime, locale and program version. initLog configures the
 * appender first, so the banner goes to the new file.
 */
package de.dalsavik.jtrak.logging;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.update.DBConstants;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Sets up the application logging into a rolling log file.
 *
 */
public class JTrakLog {

    /**
     * Joined to DBConstants.getMainFolder() with "/" to form the full log path.
     */
    private static final String LOG_FILE = "logtrak.log";

    /**
     * When the file passes this size, log4j rolls it over to a backup file.
     */
    private static final String MAX_FILE_SIZE = "20000KB";

    /**
     * Hours, minutes and seconds, level in brackets, last logger-name segment, method name, then
     * the message.
     */
    private static final String PATTERN_1 = "%d{HH:mm:ss} [%p] | %c{1} -> %M : %m%n";

    private static Logger logger = Logger.getLogger(JTrakLog.class);

    /**
     * Initialise the Loggner
     */
    public static void initLog() throws IOException {
        initRollingFileAppender();

        logger.info(new StringBuilder()
                .append("Logger started at ").append(new Date()).append("\n")
                .append("OS: ").append(System.getProperty("os.name")).append(" ")
                .                 append(System.getProperty("os.version")).append("\n")
                .append("Java version: ").append(System.getProperty("java.runtime.version")).append("\n")
                .append("Locale: ").append(Resources.getLocale()).append("\n")
                .append("LogTRAK version: ").append(JTrakConstants.VERSION)
                .toString());
    }

    /**
     * Configures log4j with a size limited rolling file appender in the main folder.
     */
    private static void initRollingFileAppender() throws IOException {
        // Creating the appender opens the file, so an IOException here reaches initLog's caller.
        RollingFileAppender app = new RollingFileAppender(new PatternLayout(PATTERN_1), DBConstants.getMainFolder() + "/" + LOG_FILE);

        app.setMaxFileSize(MAX_FILE_SIZE);

        // Adds the appender to the root logger, so every logger writes to this file.
        BasicConfigurator.configure(app);

    }
}

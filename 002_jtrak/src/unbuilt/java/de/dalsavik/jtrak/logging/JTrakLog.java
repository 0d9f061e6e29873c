package de.dalsavik.jtrak.logging;

import de.dalsavik.jtrak.JTrakConstants;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.dz.DBConstants;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Dieses Objekt initiiert die Logdatei jtrak.log und stellt ein
 * paar Basisinformationen bereit.
 */
public class JTrakLog
{
    private static final String LOG_FILE = "jtrak.log";
    /**
     * The file is rolled over once it grows past this size.
     */
    private static final String MAX_FILE_SIZE = "10000KB";
    /**
     * Shows time of day only, level, last logger name segment, method and message. %M makes log4j
     * look up the calling method for every event.
     */
    private static final String PATTERN_1 = "%d{HH:mm:ss} [%p] | %c{1} -> %M : %m%n";
    private static Logger logger = Logger.getLogger(JTrakLog.class);

    /**
     * Aufruf initiiert die Logdatei und erzeugt eine
     * Startmeldung mit den passenden Produktinformationen.
     * 
     */
    public static void initLog() throws IOException
    {
        // initialisiert logger und rollende logdatei
        initRollingFileAppender();

        // Written after the appender is attached, so this startup block lands in jtrak.log.
        logger.info("Logger started at " + new Date() + "\n" + "OS: " + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + "\n" + "Java version: " + System.getProperty("java.runtime.version")
                + "\n" + "Locale: " + Resources.getLocale() + "\n" + "JTrak version: " + JTrakConstants.VERSION);
    }

    @SuppressWarnings("static-access")
    private static void initRollingFileAppender() throws IOException
    {
        // definiere rollende Logdatei
        final RollingFileAppender app = new RollingFileAppender(new PatternLayout(PATTERN_1), DBConstants.getMainFolder()
                + "/" + LOG_FILE);
        app.setMaxFileSize(MAX_FILE_SIZE);

        // konfiguriere log4j mit der rollenden Logdatei
        BasicConfigurator.configure(app);
    }
}

package de.dalsavik.jtrak.messages;

/**
 * The LogbookManagerMessage provides a Message-Context for Logbookmanager
 * related message classes.
 */
public class LogbookManagerMessage implements MessageBody {
    /** New logbooks message */
    public static final int NEW_LOGBOOKS = 0;

    /** set some startup settings message */
    public static final int STARTUP_SETTINGS = 1;

    /** New logbook message */
    public static final int NEW_LOGBOOK = 2;

    /** New dives message */
    public static final int NEW_DIVES = 3;

    /** Read settings message */
    public static final int READ_SETTINGS = 4;

    /** Delegate any action to the related Logbook model */
    public static final int DELEGATE_ACTION = 5;

    /** Import dives. */
    public static final int IMPORT_DIVES = 6;

    /** Print dive */
    public static final int PRINT_DIVE = 7;

    /** Actual message */
    private Object message;

    /**
     * Constructor
     * @param pv_message Message
     */
    public LogbookManagerMessage(Object pv_message) {
        // The payload is kept as given. Its codes 0 to 7 overlap GuiMessage's, so a code is only
        // meaningful together with the message class.
        message = pv_message;
    }

    /* (non-Javadoc)
     * @see de.dalsavik.jtrak.messages.MessageBody#getMessage()
     */
    @Override
    public Object getMessage() {
        // Returns exactly the object passed to the constructor, including null.
        return message;
    }

}

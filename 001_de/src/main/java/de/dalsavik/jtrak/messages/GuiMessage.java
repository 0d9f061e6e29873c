package de.dalsavik.jtrak.messages;

/**
 * Carries an arbitrary payload; the int constants are distinct codes numbered 0 to 7 and must stay
 * unique.
 */
public class GuiMessage implements MessageBody {

    /** Selected dive change message */
    public static final int CURRENT_DIVE_CHANGED = 0;

    /** Options changed command message */
    public static final int CURRENT_OPTIONS_CHANGED = 1;

    public static final int CURRENT_BOTTLE_CHANGED = 2;

    /** Selected logbook rename message */
    public static final int CURRENT_LOGBOOK_RENAMED = 3;

    /** Selected logbook delete message */
    public static final int CURRENT_LOGBOOK_DELETED = 4;
    
    /** Selected logbook settings command message */
    public static final int CURRENT_SETTINGS_CHANGED = 5;

    public static final int CURRENT_DIVE_DELETED = 6;

    /** Change the view of the bottle */
    public static final int CURRENT_BOTTLE_VIEW_CHANGED = 7;
    
    private Object message;

    /**
     * Constructs new message
     */
    public GuiMessage(Object pv_message) {
        // Stored as given, so it may be null.
        message = pv_message;
    }

    @Override
    public Object getMessage() {
        return message;
    }
}

package gnu.io;

import java.util.EventObject;

/**
 * Stands in for RXTX's gnu.io.SerialPortEvent. Only data-available events (type 1) are sent.
 */
public class SerialPortEvent extends EventObject {

    public static final int DATA_AVAILABLE = 1;

    private final int eventType;

    public SerialPortEvent(SerialPort source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}

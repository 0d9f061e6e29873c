package gnu.io;

import java.util.EventListener;

/**
 * Stands in for RXTX's gnu.io.SerialPortEventListener: receives the events of one serial port.
 */
public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent event);
}

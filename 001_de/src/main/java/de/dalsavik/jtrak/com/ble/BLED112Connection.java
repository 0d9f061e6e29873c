package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.persistence.entities.Options;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOError;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;
import org.thingml.bglib.BGAPI;
import org.thingml.bglib.BGAPITransport;
import org.thingml.bglib.BGAPITransport.Packet;

/**
 * The serial port of the USB BLE dongle and the BGAPI on it.
 */
public class BLED112Connection {

    private static Logger logger = Logger.getLogger(BLED112Connection.class);

    private static final int BAUDRATE = 115200;
    /** How long a port may take to answer hello while the dongle is looked for (ms). */
    private static final int PROBE_TIMEOUT = 300;

    private static Options options = null;

    private String commportName = null;
    private CommPortIdentifier portID = null;
    private SerialPort serialPort = null;
    private BGAPI bgapi = null;

    /**
     * Looks for the dongle: first on the port it was found on before (bgbleport of the options),
     * then on every serial port; the first port whose device answers the BGAPI hello command is
     * opened. getSerialPort() stays null when no dongle answers.
     *
     * @throws PortInUseException
     *           if the port the dongle was found on before is held by another program
     */
    public BLED112Connection() throws PortInUseException {
        List<String> names = new ArrayList<String>();
        String lastPort = options == null ? null : options.getBgbleport();
        if (lastPort != null) {
            names.add(lastPort);
        }
        Enumeration ids = CommPortIdentifier.getPortIdentifiers();
        while (ids.hasMoreElements()) {
            String name = ((CommPortIdentifier) ids.nextElement()).getName();
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        for (String name : names) {
            try {
                if (answersHello(name)) {
                    open(name);
                    break;
                }
            } catch (PortInUseException e) {
                if (name.equals(lastPort)) {
                    throw e;
                }
                logger.debug(name + " in use");
            }
        }
        logger.debug("dongle port: " + commportName);
    }

    /**
     * Opens the named port as the dongle's port, without asking the device.
     */
    public BLED112Connection(String portName) {
        try {
            open(portName);
        } catch (PortInUseException e) {
            logger.debug(portName + " in use", e);
        }
    }

    private void open(String name) throws PortInUseException {
        commportName = name;
        try {
            portID = CommPortIdentifier.getPortIdentifier(name);
            serialPort = portID.open("BLED112", 2000);
            serialPort.setSerialPortParams(BAUDRATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (NoSuchPortException e) {
            logger.debug("no port " + name);
        } catch (UnsupportedCommOperationException e) {
            logger.debug(name, e);
        }
    }

    /**
     * Sends hello on the port and waits shortly for its response; the port is closed again.
     */
    private boolean answersHello(String name) throws PortInUseException {
        SerialPort port = null;
        try {
            port = CommPortIdentifier.getPortIdentifier(name).open("BLED112", 2000);
            port.setSerialPortParams(BAUDRATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            port.enableReceiveTimeout(PROBE_TIMEOUT);
            BGAPITransport transport = new BGAPITransport(port.getInputStream(), port.getOutputStream());
            transport.send(new Packet(false, 0, 1, new byte[0]));
            for (int i = 0; i < 10; i++) {
                Packet p = transport.read();
                if (!p.event && p.cls == 0 && p.number == 1) {
                    return true;
                }
            }
        } catch (NoSuchPortException e) {
            logger.debug("no port " + name);
        } catch (UnsupportedCommOperationException e) {
            logger.debug(name, e);
        } catch (IOException e) {
            logger.debug(name + " does not answer");
        } finally {
            if (port != null) {
                port.close();
            }
        }
        return false;
    }

    public SerialPort getSerialPort() {
        return serialPort;
    }

    public String getCommportName() {
        return commportName;
    }

    public boolean hasPortID() {
        return portID != null;
    }

    /**
     * The BGAPI on the dongle's port, the same one on every call until reset(). Opens the port
     * again if it was closed.
     *
     * @throws IOError
     *           if the port cannot be opened
     */
    public BGAPI getBgApi() {
        if (bgapi == null) {
            try {
                if (serialPort == null) {
                    open(commportName);
                }
                if (serialPort == null) {
                    throw new IOException("no port " + commportName);
                }
                bgapi = new BGAPI(new BGAPITransport(serialPort.getInputStream(), serialPort.getOutputStream()));
            } catch (PortInUseException e) {
                throw new IOError(e);
            } catch (IOException e) {
                throw new IOError(e);
            }
        }
        return bgapi;
    }

    public void close() throws IOException {
        if (serialPort != null) {
            serialPort.close();
        }
    }

    /**
     * Forgets the port and the BGAPI, so that the next getBgApi() opens the port anew.
     */
    public void reset() {
        serialPort = null;
        bgapi = null;
    }

    /**
     * sets option relevant to this connection class
     *
     * @param options
     */
    public static void setOptions(Options options) {
        BLED112Connection.options = options;
    }
}

package de.dalsavik.jtrak.com.onewire;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.JTrakConstants;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import org.apache.log4j.Logger;

/**
 * 
 * The connection class initializes the serial port and prepares it for
 * communication. It contains also the entry point for triggered receiving of
 * data.
 * 
 */
public final class OneWireConnection implements SerialPortEventListener {
  private static Logger logger = Logger.getLogger(OneWireConnection.class);
  /**
   * The port identifier, the port and the configured port name are static, so all instances share
   * them. A second connect() replaces the port that the first one opened.
   */
  protected static CommPortIdentifier portID;
  protected boolean terminated = false;
  protected InputStream is = null;
  protected OutputStream os = null;
  private static String commPortStr = null;
  private static byte download;
  private long dataLoadSize = 0;
  protected static SerialPort serss;
  private OneWireDiveReader owReader;
  private OneWireSettingsReader owSetReader;

  /**
   * getter for size of dataload, which is split in frames of 128 byte
   * 
   * @return dataLoadSize
   */
  public long getDataLoadSize() {
    return dataLoadSize;
  }

  /**
   * setter for size of dataload, which is split in frames of 128 byte
   * 
   * @param dataLoadSize
   */
  public void setDataLoadSize(long dataLoadSize) {
    this.dataLoadSize = dataLoadSize;
  }

  /**
   * Opens the serial port connection.
   * 
   * @throws Exception
   */
  public void connect() throws Exception {
    createSocketConnection();
  }

  /**
   * Closes the serial port for communication with the DC.
   * 
   * @throws IOException
   */
  public void close() throws IOException {
    if (serss != null) {
      logger.debug("SerialPort.FLOWCONTROL_RTSCTS_OUT | SerialPort.FLOWCONTROL_RTSCTS_OUT");
      serss.close();
    }
  }

  /**
   * Checks via OS whether the serial port is connected and ready.
   * 
   * @return true when cradle is connected
   */
  public boolean hasPortID() {
    try {
      // When getOS() returns 3, a fixed device path is used and the configured port name is
      // ignored. portID is cleared on NoSuchPortException, so an identifier found by an
      // earlier call does not make this return true.
      if (JTrakConstants.getOS() == 3) {
        portID = CommPortIdentifier.getPortIdentifier("/dev/tty.SLAB_USBtoUART");
      } else {
        logger.debug("Port " + commPortStr);
        portID = CommPortIdentifier.getPortIdentifier(commPortStr);
      }
    } catch (NoSuchPortException e) {
      logger.debug(e);
      portID = null;
    }
    return portID != null;
  }

  private void setSerialPortRTS(boolean value) {
    try {
      if (value) {
        serss.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      } else {
        serss.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
      }
    } catch (UnsupportedCommOperationException e1) {
      e1.printStackTrace();
    }
  }

  private void connectToCP210xDLL() {
    CP210xRuntime cp210xRuntime = (CP210xRuntime) Native.loadLibrary("CP210xManufacturing", CP210xRuntime.class);
    IntByReference numDevice = new IntByReference();

    int answer = cp210xRuntime.CP210x_GetNumDevices(numDevice);
    System.out.println("answer : " + answer);
    System.out.println("numDevice : " + numDevice.getValue());

    PointerByReference handle = new PointerByReference();

    answer = cp210xRuntime.CP210x_Open(numDevice.getValue() - 1, handle);
    System.out.println("answer : " + answer);
    System.out.println("handle : " + handle);

    short newPid = 12;

    answer = cp210xRuntime.CP210x_SetPid(handle, newPid);
    System.out.println("answer : " + answer);

    IntByReference pid = new IntByReference();

    answer = cp210xRuntime.CP210x_GetDevicePid(handle, pid);
    System.out.println("answer : " + answer);
    System.out.println("pid : " + pid.getValue());
  }

  /**
   * Opens (rxtx) the serial port and registers this object as its listener.
   * 
   * @throws IOException
   */
  private void createSocketConnection() throws IOException {
    logger.debug("createSocketConnection");
    try {
      if (JTrakConstants.getOS() == 3) {
        portID = CommPortIdentifier.getPortIdentifier("/dev/tty.SLAB_USBtoUART");
      } else {
        logger.debug("Port " + commPortStr);
        portID = CommPortIdentifier.getPortIdentifier(commPortStr);
      }
      terminated = false;

      // Waits up to 2000 ms for the port, then sets 57600 baud, 8 data bits, 1 stop bit, no parity
      // and no flow control.
      serss = (SerialPort) portID.open("OneWire", 2000);
      serss.setSerialPortParams(57600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
      serss.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

      // Reads block for at most 1000 ms. Data-available events stay off here. execute() switches
      // them on only for the bulk dive transfer and off again afterwards, so serialEvent only sees
      // that phase.
      serss.enableReceiveTimeout(1000);
      serss.notifyOnDataAvailable(false);
    } catch (NoSuchPortException e) {
      e.printStackTrace();
      throw new IOException(e.toString());
    } catch (PortInUseException e) {
      e.printStackTrace();
      logger.debug("cradle in use - please wait or close blocking OS!");
      throw new IOException(e.toString());
    } catch (UnsupportedCommOperationException e) {
      e.printStackTrace();
      logger.debug("UnsupportedCommOperationException");
    }
    try {
      is = serss.getInputStream();
      os = serss.getOutputStream();
    } catch (IOException e) {

      logger.debug("IOException");
      e.printStackTrace();
    }
    try {
      serss.addEventListener(this);
    } catch (TooManyListenersException e) {

      logger.debug("TooManyListenersException");
      e.printStackTrace();
    }

  }

  /**
   * sets option relevant to this connection class
   * 
   * @param options
   */
  public static void setOptions(Options options) {
    // Must run before connect() where getOS() is not 3, since the port name comes only from here.
    commPortStr = options.getCommport();
    download = options.getDownload();
  }

  /**
   * Is component marked as terminated?
   * 
   * @return true if terminated
   */
  public boolean isTerminated() {
    return terminated;
  }

  /**
   * Returns the InputStream.
   * 
   * @return InputStream
   */
  public InputStream getIs() {
    return is;
  }

  /**
   * Returns the OutputStream.
   * 
   * @return OutputStream
   */
  public OutputStream getOs() {
    return os;
  }

  /**
   * Returns the SerialPort port.
   * 
   * @return SerialPort
   */
  public SerialPort getSerialPort() {
    return serss;
  }

  /**
   * Marks this connection as terminated.
   */
  public void terminate() {
    terminated = true;
  }

  /**
   * Sets the reader which receives the incoming dive data.
   * 
   * @param red
   */
  public void setReader(OneWireDiveReader red) {
    owReader = red;
  }

  /**
   * Sets the settings reader of this connection.
   * 
   * @param red
   */
  public void setSettingsReader(OneWireSettingsReader red) {
    owSetReader = red;
  }

  @Override
  public void serialEvent(SerialPortEvent event) {

    // RXTX event type 1 means data available. Every other listed type is only logged and then
    // falls through into the data branch, so any event drains the pending bytes.
    switch (event.getEventType()) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        logger.debug("Other EVENT gotten...");
      case 1:
        final int cSTARTFRAME = 22; // SYN
        final int cSIZECOMMAND = 6;
        // 6 + 128 = 134 bytes is one full frame as receiveDiveData parses it: 5 header bytes, 128
        // data bytes and 1 CRC byte.
        final int cDATAFRAME = cSIZECOMMAND + 128; // command plus one 128 byte frame

        try {
          logger.debug("Before is.available: " + is.available());
          // Keeps reading while not terminated and bytes are waiting. Before any payload is
          // stored, it reads only once more than 22 bytes are buffered.
          while (isTerminated() == false && (is.available() > 0)
            // if SYN received or data load actual data sended
            && ((is.available() > cSTARTFRAME) || (owReader.getSumPayLoad() > cSTARTFRAME))) {
            if (is.available() >= cDATAFRAME) {
              logger.debug("more than one frame arrived " + is.available());
              owReader.receiveDiveData();
            } else if ((owReader.getSumPayLoad() + is.available() - cSIZECOMMAND) >= dataLoadSize) {
              logger.debug("last frame arrived " + is.available());
              owReader.receiveDiveData();
            } else {
              logger.debug("DATAFRAME is.available(): " + is.available());
              break;
            }
          }
        } catch (IOException e) {
          logger.debug("IOException");
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * This does not run on its own thread. execute() calls it directly as a 100 ms pause between
   * progress polls.
   */
  public void run() {
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

}

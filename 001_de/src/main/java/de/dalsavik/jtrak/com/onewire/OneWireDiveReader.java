/*
 * Downloads dive records from a dive computer over the serial connection and turns them into Dive
 * entities. readDivesFrom1WireDC opens a OneWireConnection, registers this singleton as its reader
 * and runs execute, which sends a fixed sequence of command frames (key checks, time counter, ID,
 * device type, feature set, data size) and then enables data-available events. The connection's
 * serialEvent calls receiveDiveData, which strips frame headers and CRC bytes into readData and
 * raises sumPayLoad, while execute polls sumPayLoad until the expected size is reached or the
 * transfer stalls. The collected bytes are then split by DiveParser at marker sequences and passed
 * to DiveFactory.
 */
package de.dalsavik.jtrak.com.onewire;

import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class decorates the connection class by methods to read data from the DC
 * device.
 */
public final class OneWireDiveReader extends OneWireService {
  private static Logger logger = Logger.getLogger(OneWireDiveReader.class);

  /**
   * Payload bytes accumulated across receiveDiveData calls; execute clears it at its start and
   * after use, and its final size must equal the expected data size.
   */
  private Vector<Byte> readData = new Vector<Byte>();;
  boolean CRChecked = false;
  /**
   * Payload bytes stored so far, written by receiveDiveData from the serial event path and polled
   * by execute's wait loop; OneWireConnection also reads it to decide whether a short final frame
   * is enough, and receiveDiveData uses zero to mean the SYN prefix is still expected.
   */
  private long sumPayLoad = 0;
  /**
   * Passed as the time argument of both the size request (-58) and the data request (-60), so the
   * same value governs both.
   */
  private long timeFirstRequiredDive = 0;
  private Object VKeyOk;

  public long getSumPayLoad() {
    return sumPayLoad;
  }

  private static OneWireDiveReader reader = null;

  private OneWireDiveReader() {
  }

  /**
   * Returns the instance of this class. There is only one instance
   * possible.
   * 
   * @return the instance
   */
  public static synchronized OneWireDiveReader getInstance() {
    // getInstance is synchronized, so concurrent first calls still create a single instance.
    if (reader == null) {
      reader = new OneWireDiveReader();
    }
    return reader;
  }

  /**
   * Reads the dive entities from the cradle's memory.
   * 
   * @return a Vector containing the entities or null on errors
   * @throws Exception
   *           on low level errors
   */
  public Vector<Dive> readDivesFrom1WireDC() throws Exception {
    Vector<Dive> dives = null;

    try {
      sendMessage(Message.createMessage(
        100,
        new IrdaStatusMessage(new Integer(100))
        ));
      // The connection is created lazily and reused by later downloads.
      if (connectionCradle == null) {
        connectionCradle = new OneWireConnection();
      }
      // The reader is registered right after connecting; serialEvent calls owReader, but events
      // are only enabled later in execute, so no event reaches a missing reader.
      connectionCradle.connect();
      connectionCradle.setReader(this);

      dives = execute();
      connectionCradle.getSerialPort().close();

      cancelConnection();
    } catch (UserTerminationException e) {
      sendMessage(Message.createMessage(
        7,
        new IrdaStatusMessage(new Integer(-1))
        ));
      connectionCradle.getSerialPort().close();
      throw e;
    } catch (Exception ex) {
      sendMessage(Message.createMessage(
        7,
        new IrdaStatusMessage(new Integer(-1))
        ));
      throw ex;
    } finally {
      // Runs on success and failure alike, so status 101 is always sent and the connection is
      // always closed.
      sendMessage(Message.createMessage(
        101,
        new IrdaStatusMessage(new Integer(100))
        ));
      logger.debug("connection.close() ");

      cancelConnection();

      connectionCradle.close();
    }

    return dives;
  }

  /**
   * Handles the whole read dive procedure.
   * 
   * @return dives read from the device or null when some error occured
   * @throws Exception
   *           on low level errors
   */
  protected Vector<Dive> execute() throws Exception {
    byte lv_device_type = 0;
    long lv_ID = 0;
    long lv_timecounter = 0;
    long lv_timeoffset = 0;
    int lv_featureDef = 0;
    long lv_datasize;
    byte[] lv_data_array = new byte[4];
    Vector<Byte> inData = null;
    Vector<Dive> lv_res = null;

    // Resetting here keeps payload left from an aborted earlier run out of this download's count.
    sumPayLoad = 0;
    readData.removeAllElements();
    // connect here...
    send(generateFrame(new byte[] { 27 }));
    inData = receive();
    logger.debug("inData.size(): " + inData.size());
    boolean CKeyOk = false;
    boolean VKeyOk = false;
    boolean SosOk = false;
    // An empty reply to the first command skips every later step and reports status 7.
    if (inData.size() > 0) {
      lv_data_array[0] = inData.firstElement();
      inData.removeAllElements();

      CKeyOk = (lv_data_array[0] == 0x01);
      logger.debug("CKeyOk: " + CKeyOk);

      // terminate() only sets a flag, so the flag is checked between commands and the download
      // stops at the next check.
      if (connectionCradle.isTerminated()) {
        throw new UserTerminationException();
      }
      byte[] phase2com =
        TCUtils.getFullCommandU32((byte) 28, 10000);
      send(generateFrame(phase2com));
      inData = receive();

      lv_data_array[0] = inData.firstElement();
      inData.removeAllElements();

      VKeyOk = (lv_data_array[0] == 0x01);
      logger.debug("VKeyOk: " + VKeyOk);

      if (connectionCradle.isTerminated()) {
        throw new UserTerminationException();
      }

      // The SOS command is sent only when at least one key check failed; its reply alone can still
      // allow the download.
      if (!connectionCradle.isTerminated() & !(CKeyOk & VKeyOk)) {
        send(generateFrame(new byte[] { -12 }));
        inData = receive();
        lv_data_array[0] = inData.firstElement();
        inData.removeAllElements();
        SosOk = (lv_data_array[0] == 0x01);
      }
      logger.debug("SosOk: " + SosOk);
      // Proceeds when both keys are accepted or the SOS reply was 0x01; otherwise status 8 is
      // reported and null returned.
      if ((CKeyOk & VKeyOk) | SosOk) {
        // get time counter...

        send(generateFrame(new byte[] { 26 }));
        inData = receive();
        lv_data_array[0] = inData.firstElement();
        lv_data_array[1] = inData.get(1);
        lv_data_array[2] = inData.get(2);
        lv_data_array[3] = inData.get(3);
        inData.removeAllElements();
        // The four reply bytes are read as an unsigned 32-bit counter; the offset between the
        // host-derived value and this counter is later passed to the parser for each dive.
        lv_timecounter = ByteUtils.ByteToU32(lv_data_array);
        lv_timeoffset =
          (TCUtils.getTimeToImmersion(System.currentTimeMillis()) - lv_timecounter);

        logger.debug("read time counter");

        if (connectionCradle.isTerminated()) {
          throw new UserTerminationException();
        }

        // read id number...

        send(generateFrame(new byte[] { 20 }));
        inData = receive();
        lv_data_array[0] = inData.firstElement();
        lv_data_array[1] = inData.get(1);
        lv_data_array[2] = inData.get(2);
        lv_data_array[3] = inData.get(3);
        inData.removeAllElements();

        lv_ID = ByteUtils.ByteToU32(lv_data_array);

        logger.debug("id number");

        if (connectionCradle.isTerminated()) {
          throw new UserTerminationException();
        }

        // read device type

        send(generateFrame(new byte[] { 16 }));
        // The device type is the first byte of a fresh reply; the following removeAllElements
        // clears the earlier ID reply vector.
        lv_device_type = receive().firstElement();
        inData.removeAllElements();

        if (connectionCradle.isTerminated()) {
          throw new UserTerminationException();
        }

        logger.debug("device type");

        // read feature definition

        send(generateFrame(TCUtils.GET_FEATURE_SET));
        inData = receive();
        lv_data_array[0] = inData.firstElement();
        lv_data_array[1] = inData.get(1);
        lv_data_array[2] = inData.get(2);
        lv_data_array[3] = inData.get(3);
        inData.removeAllElements();

        // The feature set is read with ByteToInt rather than ByteToU32, so it is kept as an int.
        lv_featureDef = ByteUtils.ByteToInt(lv_data_array);

        sendMessage(Message.createMessage(
          4,
          new IrdaStatusMessage(
            TCUtils.getFeaturedDeviceNumber(
              lv_device_type,
              lv_featureDef),
            lv_ID, new Integer(-1))
          ));

        // read number of bytes to transfer

        long lv_time = getTimeFirstRequiredDive();
        logger.debug("TimeOfLastDive() " + lv_time);

        byte[] dataSizeCom = TCUtils.getFullCommand(
          (byte) -58,
          lv_time, 10000);

        send(generateFrame(dataSizeCom));
        inData = receive();

        lv_data_array[0] = inData.firstElement();
        lv_data_array[1] = inData.get(1);
        lv_data_array[2] = inData.get(2);
        lv_data_array[3] = inData.get(3);
        inData.removeAllElements();

        lv_datasize = ByteUtils.ByteToU32(lv_data_array);

        logger.debug("datasize " + lv_datasize);

        // Four bytes are added to the reported size; e.g. a reported 1000 gives an expected load
        // of 1004, and the connection uses this value to accept a final frame smaller than 128
        // bytes.
        lv_datasize += 4;
        logger.debug("data to load: " + lv_datasize);
        connectionCradle.setDataLoadSize(lv_datasize);
        if (connectionCradle.isTerminated()) {
          throw new UserTerminationException();
        }

        // read dives

        connectionCradle.getSerialPort().notifyOnDataAvailable(true);
        byte[] dataGetCom = TCUtils.getFullCommand(
          (byte) -60,
          lv_time, 10000);

        send(generateFrame(dataGetCom));

        // Progress is split in two halves: the receive phase reaches about 50 and the copy loop
        // below adds x per byte to reach about 100; e.g. 1004 bytes give x of about 0.0498.
        float x = 100.0f / (lv_datasize * 2);
        float progress = 0;
        long dummySum = 0;
        // Each pass in which sumPayLoad has not changed since the previous pass costs one retry;
        // with run() sleeping 100 ms, about 20 stalled passes end the loop.
        int iRetry = 20;
        while (sumPayLoad < lv_datasize & iRetry > 0) {
          if (connectionCradle.isTerminated()) {
            logger.debug("UserTerminationException");
            throw new UserTerminationException();
          }
          connectionCradle.run();
          logger.debug("...Waiting EVENT..." + sumPayLoad + " < " + lv_datasize);
          progress = sumPayLoad * x;
          sendMessage(Message.createMessage(
            5,
            new IrdaStatusMessage(new Integer((int) progress))
            ));
          if (dummySum != sumPayLoad) {
            dummySum = sumPayLoad;
          } else {
            iRetry--;
          }
          logger.debug("...iRetry..." + iRetry);
          logger.debug("dummySum: " + dummySum);
        }

        // break when data load is reached

        inData = readData;
        connectionCradle.getSerialPort().notifyOnDataAvailable(false);
        logger.debug("inData: " + inData.size());
        logger.debug("lv_data: " + lv_datasize);
        // Only an exact size match is parsed; otherwise status 7 carries the number of payload
        // bytes actually received.
        if (inData.size() == lv_datasize) {
          logger.debug("All data IN :-)");
          connectionCradle.getSerialPort().notifyOnDataAvailable(false);
          byte[] lv_data = new byte[(int) lv_datasize];
          int i = 0;
          // inData is non-empty here, so the iterator term is false and the loop runs exactly
          // lv_datasize times.
          for (i = 0; (i < lv_datasize) | !inData.iterator().hasNext(); i++) {
            if (connectionCradle.isTerminated()) {
              throw new UserTerminationException();
            }

            lv_data[i] = inData.get(i);
            String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(lv_data[i]));

            logger.debug("1Wire IN-frame[" + i + "] : 0x" + lnachricht);

            sendMessage(Message.createMessage(
              5,
              new IrdaStatusMessage(new Integer((int) (progress += x)))
              ));

          }
          DiveParser parser = new DiveParser(lv_data);

          lv_res = parser.parseDives(
            lv_device_type,
            lv_ID, lv_timeoffset);

          if (lv_res == null) {
            lv_res = new Vector<Dive>();
          }
          // Status 6 delivers the parsed list, which is empty rather than null when no dive was
          // recognised.
          sendMessage(Message.createMessage(
            6,
            new IrdaStatusMessage(lv_res)
            ));

        } else {
          logger.debug("NOT all data :-(");
          sendMessage(Message.createMessage(
            7,
            new IrdaStatusMessage(new Long(sumPayLoad))
            ));
          lv_res = null;
        }
        if (inData != null) inData.removeAllElements();
      } // only if device key true
      else {
        sendMessage(Message.createMessage(
          8,
          new IrdaStatusMessage(new Integer(-1))
          ));
        lv_res = null;
      }
    } // if veryfykey...
    else {
      sendMessage(Message.createMessage(
        7,
        new IrdaStatusMessage(new Integer(-1))
        ));
      lv_res = null;
    }

    // This reset is reached only when execute() returns normally. After an exception the next
    // execute() clears sumPayLoad and readData at its start.
    sumPayLoad = 0;
    connectionCradle.setDataLoadSize(0);
    return lv_res;
  }

  /**
   * Extends ByteArrayInputStream so the parser can inspect buf and move pos directly while
   * scanning for record markers.
   */
  private class DiveParser extends ByteArrayInputStream {

    public DiveParser(byte[] buf) {
      super(buf);
    }

    /**
     * Returns the dive entities stored in this parser.
     * 
     * @param device
     * @param deviceId
     * @param timeOffset
     * @return a Vector of Dive entities
     */
    public Vector<Dive> parseDives(byte device, long deviceId,
      long timeOffset) {
      // Scans byte by byte for the marker A5 A5 5A 5A; a record's size is the U32 after the marker
      // and counts the marker itself, e.g. a marker at 10 with size 200 copies bytes 10 to 209 and
      // checks the next marker at 210.
      Vector<Dive> diveList = new Vector<Dive>();
      byte[] diveBinary = null;
      Dive rdDive;
      byte[] bytes = new byte[4];
      long size;

      try {
        while (available() > 0) {
          while (next()) { // jump to next DIVE
            int start = pos;
            skip(4);
            read(bytes);
            size = ByteUtils.ByteToU32(bytes);
            // Rewinding to the marker makes diveBinary include the marker and size field.
            pos = start; // start of frame
            // A zero size or one larger than the remaining bytes ends the inner loop, and the
            // outer skip(1) resumes the scan one byte later.
            if (size <= 0 || size > available()) {
              logger.debug("IN-frame size exceeds buffer :" + size);
              break;
            }
            diveBinary = new byte[(int) size];
            logger.debug("IN-frame size :" + size);
            for (int i = 0; i < (int) size; i++) {
              diveBinary[i] = (byte) read();
            }

            rdDive = DiveFactory.createDive(device, deviceId, diveBinary);

            if (rdDive != null) {
              diveList.add(rdDive);
            }
          }
          skip(1); // skip first or actual byte..
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      return diveList;
    }

    /**
     * Only inspects the next four bytes and does not advance pos; fewer than four remaining bytes
     * mean no marker.
     */
    private boolean next() {
      if (available() < 4) {
        return false;
      }
      return ((buf[pos] == (byte) 0xA5) & (buf[pos + 1] == (byte) 0xA5) & (buf[pos + 2] == (byte) 0x5A) & (buf[pos + 3] == (byte) 0x5A));
    }
  } // DiveParser

  /**
   * Reads and stores dive data from the cradle. The data is stored in the
   * readData Vector.
   * 
   * @throws IOException
   *           on io errors
   */
  public void receiveDiveData() throws IOException {
    // Each frame is a 4-byte size field, one further byte, the payload and one CRC byte; the size
    // counts payload plus CRC, and the first read after the command starts with 22 SYN bytes.
    final int cSTARTFRAME = 22; // SYN
    final int cSTARTDATA = 5; // at first data frame
    final int cCRC = 1;
    byte[] divestore = null;

    InputStream is = connectionCradle.getIs();
    try {
      // All currently available bytes are taken in one read, so one call may handle several
      // frames.
      byte[] readBuffer = new byte[is.available()];
      is.read(readBuffer);

      byte[] sizeBuffer = new byte[4];
      long dataSize;
      // idx of the first data byte; the first frame starts after the SYN
      int readIdx = cSTARTFRAME + cSTARTDATA;

      // Once any payload bytes are stored, a read is taken to start directly at a frame
      // header.
      if (sumPayLoad > 0) {
        // later frames carry no SYN any more
        readIdx = cSTARTDATA;
        logger.debug("m = cSTARTDATA");
      }
      // Counts bytes from the first frame header to the buffer end; e.g. one 128-byte frame gives
      // a 156-byte first read, readIdx 27 and dataRemained 134, and after the frame 134 - 129 - 5
      // leaves 0.
      long dataRemained = ((readBuffer.length) - readIdx + cSTARTDATA);
      while (dataRemained > 0) {
        logger.debug("read frame(s) - dataRemaining: " + dataRemained);
        // Stops when the size field of the next header is not inside the buffer.
        if (readIdx - cSTARTDATA < 0 || readIdx - cSTARTDATA + sizeBuffer.length > readBuffer.length) {
          logger.debug("incomplete frame header at readIdx = " + readIdx);
          break;
        }
        for (int i = 0; i < sizeBuffer.length; i++) {
          sizeBuffer[i] = readBuffer[readIdx - cSTARTDATA + i];
        }
        dataSize = ByteUtils.ByteToU32(sizeBuffer);
        logger.debug("dataSize : " + dataSize);
        // Stops when the declared payload does not fit in the bytes read; bytes already stored
        // from earlier frames stay counted.
        if (dataSize < cCRC || dataSize - cCRC > readBuffer.length - readIdx) {
          logger.debug("frame size exceeds received data: " + dataSize);
          break;
        }
        divestore = new byte[(int) dataSize - cCRC];

        logger.debug("first data idx readBuffer[readIdx]: readIdx = " + readIdx);

        for (int n = 0; n < (dataSize - cCRC); n++) {
          divestore[n] = readBuffer[readIdx];
          readIdx++;
        }
        logger.debug("readIdx = " + readIdx);
        // prepare for receiving the next data frame
        readIdx = readIdx + cCRC + cSTARTDATA;
        dataRemained = dataRemained - dataSize - cSTARTDATA;

        storeDiveData(divestore);
        // Only payload bytes are counted, so sumPayLoad grows in step with readData.
        sumPayLoad = sumPayLoad + dataSize - cCRC;
        logger.debug("sumDataLoad : " + sumPayLoad);

      }
    } // try
    catch (IOException e) {
      logger.debug("IOException" + sumPayLoad);
    } finally {
      if (is != null) {
        is.close();
        logger.debug("finally is.close()");
      }
    }
  }

  /**
   * stores the incoming data in a Vector
   */
  private void storeDiveData(byte[] divestore)
    throws IOException {
    // Bytes are appended in arrival order, which DiveParser relies on when it scans for markers.
    for (int i = 0; i < divestore.length; i++) {
      readData.add(divestore[i]);
    }

  }

  /**
   * Logs every stored byte as hex at debug level without changing readData.
   */
  public void showAllBytes() throws IOException {
    for (int j = 0; j < readData.size(); j++) {
      String lnachricht = Integer.toHexString(ByteUtils.ByteToU8(readData.elementAt(j)));

      logger.debug("IN-frame[" + j + "] : 0x" + lnachricht);
    }
  }

  // Gets the time of the first required dive
  public long getTimeFirstRequiredDive() {
    return timeFirstRequiredDive;
  }

  /**
   * Must be set before readDivesFrom1WireDC to affect the size and data requests of that download.
   */
  public void setTimeFirstRequiredDive(long timeOfLastDive) {
    timeFirstRequiredDive = timeOfLastDive;
  }

}

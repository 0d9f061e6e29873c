/*
 * Downloads dive logs from a dive computer over a Bluetooth Low Energy link and turns them into
 * Dive objects. readDives wraps execute with start, end and error status messages to observers,
 * then disconnects. execute sends a fixed sequence of commands and reads each reply through the
 * byte queue of BleService: payload size, time counter, ID, device type and, for some devices, the
 * feature set. It then requests the dive data. receiveDiveData strips the packet headers into
 * receivedDiveData, and getValueDives hands those bytes to DiveParser. The instance is a lazily
 * created singleton, so the received-data buffer and the start time are shared by every caller.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.DiveParser;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public final class BleDiveReader extends BleService {

    // ==========================================================================
    // Logger
    // ==========================================================================
    private static Logger logger = Logger.getLogger(BleDiveReader.class);

    /**
     * Accumulates the unframed dive bytes, starting with the 4 log-size bytes. It is cleared when
     * receiveDiveData starts and again after getValueDives has copied it.
     */
    private List<Byte> receivedDiveData = new ArrayList<Byte>();

    boolean CRChecked = false;

    /**
     * Sent as the first argument of both the size request and the dive-data request.
     */
    private long timeFirstRequiredDive = 0;

    private static BleDiveReader reader = null;

    private BleDiveReader() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized BleDiveReader getInstance() {
        if (reader == null) {
            reader = new BleDiveReader();
        }
        return reader;
    }

    /**
     * Returns null when no BLE instance is set or execute reports failure. Status 101 is sent in
     * every path where an instance exists, including after an error has been rethrown.
     */
    public List<Dive> readDives() throws Exception {
        List<Dive> dives = null;

        logger.debug(bleServiceInstance == null ? "bleService service NULL" : "bleService valid");
        if (bleServiceInstance != null) {

            try {

                sendMessage(Message.createMessage(100,
                        new IrdaStatusMessage(new Integer(100))));

                dives = execute();

                // Disconnects only after a successful execute; on an exception the connection is
                // left open.
                bleServiceInstance.getBgapi().send_connection_disconnect(bleServiceInstance.getConnection());

            } catch (UserTerminationException e) {
                sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(
                        -1))));
                throw e;
            } catch (NullPointerException e) {
                sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(
                        -1))));
                throw e;
            } catch (Exception e) {
                sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(
                        -1))));
                throw e;
            } finally {
                sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(
                        100))));
            }
        } else {
            sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(
                    100))));
        }

        return dives;
    }

    /**
     * Builds a 10-byte frame: a leading 0x09 giving the count of following bytes, the command,
     * then two 4-byte values from ByteUtils.U32toByte.
     */
    public static byte[] getFullCommand(byte command, long arg1_U32, long arg2_U32) {
        byte[] res = new byte[10];
        byte[] args = ByteUtils.U32toByte(new long[]{arg1_U32, arg2_U32});
        res[0] = 0x09;
        res[1] = command;
        System.arraycopy(args, 0, res, 2, 8);
        return res;
    }

    /**
     * The order matters because every reply is read from one shared queue. Each write must be
     * followed by its matching read before the next command is sent.
     */
    protected List<Dive> execute() throws Exception {

        byte lv_device_type = 0;
        long lv_ID = 0;
        long lv_timecounter = 0;
        long lv_timeoffset = 0;
        int lv_featureDef = 0;
        List<Dive> lv_res = null;

        setBleServiceInstance(bleServiceInstance);

        // Removes this listener first so that a repeated download does not register it twice and
        // queue every notification twice.
        if (bleServiceInstance.listeners.size() > 0) {
            bleServiceInstance.removeBLEServiceValueListener(this);
        }

        // add listener for callback functions
        bleServiceInstance.addBLEServiceValueListener(this);

        logger.debug("bleServiceInstance.getWrite_handle() " + Integer.toHexString(bleServiceInstance.getWrite_handle()));

        // ==================
        // read Number of Dives and size
        long lv_time = getTimeFirstRequiredDive();

        write(getFullCommand((byte) -58, lv_time, 10000));

        // getValueLong yields -1 when fewer than five bytes arrive within its timeout, which is
        // treated as no answer.
        long lv_payloadSize = getValueLong();
        if (lv_payloadSize < 0) {
            throw new IOException("No answer to size request");
        }
        // The expected byte count on the wire includes the framing bytes, which receiveDiveData
        // uses as its wait target and updateProgress as its 100% mark.
        setDataSize(calcDiveDataSize(lv_payloadSize));

        logger.debug("payload: " + lv_payloadSize);
        logger.debug("datasize: " + getDataSize());

        // A size of zero means there are no dives to fetch, so an empty list is reported as a
        // success with status 6.
        if (lv_payloadSize <= 0) {
            lv_res = new Vector<Dive>();
            sendMessage(Message.createMessage(6, new IrdaStatusMessage(lv_res)));
        } else {

            // read timecounter
            write(getCommand((byte) 26));

            lv_timecounter = getValueLong();

            // This offset converts the device's time counter into the host's time base for
            // DiveParser. It is taken as the current host time from TCUtils minus the counter the
            // device just reported.
            lv_timeoffset = TCUtils.getTimeToImmersion(System.currentTimeMillis()) - lv_timecounter;

            // read ID
            write(getCommand((byte) 20));

            lv_ID = getValueLong();
            logger.debug("lv_ID: " + lv_ID);

            // read device type
            write(getCommand((byte) 16));
            lv_device_type = (byte) getValueU8();

            // read feature set for all other device types
            if (lv_device_type != 65
                    && lv_device_type != 66) {
                write(getCommand(TCUtils.GET_FEATURE_SET));
                lv_featureDef = getValueInt();
                logger.debug("lv_featureDef: " + lv_featureDef);
            }

            logger.debug("send_attclient_attribute_write READ_DIVE_DATA ");
            write(getFullCommand((byte) -60, lv_time, 10000));

            sendMessage(Message.createMessage(4,
                    new IrdaStatusMessage(TCUtils.getFeaturedDeviceNumber(lv_device_type, lv_featureDef), lv_ID, new Integer(-1))));

            // receiveDiveData returns the live receivedDiveData list. getValueDives copies it into
            // an array before clearing it.
            lv_res = this.getValueDives(lv_payloadSize, lv_device_type, lv_ID, lv_timeoffset, receiveDiveData(this.getDataSize()));

            if (lv_res != null && lv_res.size() > 0) {
                sendMessage(Message.createMessage(6,
                        new IrdaStatusMessage(lv_res)));
            } else {
                logger.debug("lv_res = " + lv_res);

                // Show error message
                sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
                // An empty or null parse result becomes null after the error status is sent, so
                // readDives returns null rather than an empty list.
                lv_res = null;

            }

        }

        // Resets the running payload sum; updateProgress also sends a progress message if the data
        // size is above 5.
        updateProgress(0);

        return lv_res;

    }

    /**
     * Adds one header byte for every started 19-byte packet, plus 5 bytes for the first header and
     * the 4 log-size bytes. Example: payload 100 gives 100/19 = 5 full packets; the remainder 5
     * adds a sixth, so the result is 100 + 6 + 5 = 111.
     */
    private long calcDiveDataSize(long payloadSize) {
        int cPAYLOAD = 0x13;
        int cSIZE = 5;
        int packets = (int) payloadSize / cPAYLOAD;
        packets = payloadSize % 19 >= 1 ? packets + 1 : packets;

        return payloadSize + packets + cSIZE;
    }

    /**
     * Returns null when dataQueue is null or a packet header is negative. Polling an empty queue
     * unboxes null and throws a NullPointerException, which is turned into an IOException.
     */
    public List<Byte> receiveDiveData(long totalSize) throws IOException {
        // size of a single package
        int cPAYLOAD = 0x13;

        List<Byte> result = null;
        clearReceivedData();

        if (dataQueue != null) {

            try {
                // wait for data
                int retry = 0;
                int currentSize = 0;

                // Waits in 500 ms steps until the full size has arrived or ten consecutive checks
                // show no growth. That is about 5 seconds of silence, and any new byte resets the
                // counter.
                while (dataQueue.size() < totalSize && retry < 10) {
                    try {
                        if (currentSize == dataQueue.size()) {
                            retry++;
                        } else {
                            currentSize = dataQueue.size();
                            retry = 0;
                        }
                        Thread.sleep(500);
                        logger.debug("...dataQueue:" + dataQueue.size() + " totalSize:" + totalSize);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                logger.debug("dataQueue " + dataQueue.size());
                // read first byte (packet header: packetsize)
                int packetSize = dataQueue.poll();

                // read size data (first 4 bytes)
                byte[] logSize = new byte[4];
                for (int i = 0; i < logSize.length; i++) {
                    logSize[i] = dataQueue.poll();
                }

                int readBytes = logSize.length;

                // store log size
                storeDiveData(logSize);
                logger.debug("Start bytes to read " + readBytes + " queue " + dataQueue.size());

                long dataSize = ByteUtils.ByteToU32(logSize);
                logger.debug("log size " + dataSize);
                // read all packets
                byte[] inBuffer = new byte[cPAYLOAD];

                int storedSize = 0;
                // Each packet starts with a header byte holding its payload length. A header byte
                // above 127 unboxes to a negative int and ends the read with a null result.
                while (dataQueue.size() > 0) {
                    // new packet
                    // read package size (always header of each package)
                    packetSize = dataQueue.poll();

                    if (packetSize < 0) {
                        return result;
                    }

                    // setup data buffer
                    if (packetSize < inBuffer.length) {
                        inBuffer = new byte[packetSize];
                    }

                    // read package
                    for (int i = 0; i < inBuffer.length; i++) {
                        inBuffer[i] = dataQueue.poll();
                    }
                    // store data
                    storedSize += storeDiveData(inBuffer);
                    readBytes = inBuffer.length;

                    // is last package?
                    if (dataQueue.size() <= 0) {
                        logger.debug("last packet: " + dataQueue.size());
                    }

                    // read remaining package data
                    int dataRemaining = packetSize - storedSize;

                    while (dataRemaining > 0) {
                        // read header
                        dataQueue.poll().byteValue();

                        if (dataRemaining < inBuffer.length) {
                            // remaining data < package payload
                            byte[] bufferRemaining = new byte[dataRemaining];
                            for (int i = 0; i < bufferRemaining.length; i++) {
                                bufferRemaining[i] = dataQueue.poll();
                            }
                            storedSize += storeDiveData(bufferRemaining);

                        } else {
                            // read all packages with payload size.
                            for (int i = 0; i < inBuffer.length; i++) {
                                inBuffer[i] = dataQueue.poll();
                            }
                            storedSize += storeDiveData(inBuffer);
                            readBytes = inBuffer.length;
                        }
                        logger.debug("readBytes " + readBytes + " " + dataQueue.size());
                        logger.debug("storedSize " + storedSize);
                        // is last package?
                        if (dataQueue.size() <= 0) {
                            logger.debug("last packet: " + dataQueue.size());
                        }

                        // update data, because header was read from queue
                        dataRemaining = packetSize - storedSize;
                    }

                }

                logger.debug("storedSize " + storedSize);
                result = getReceivedData();
            } catch (NullPointerException ex) {
                logger.debug("NullPointerException");
                throw new IOException("Dive data ended early", ex);
            }

        }
        return result;
    }

    /**
     * The 4 added bytes are the log-size prefix stored by receiveDiveData. A list of any other
     * length yields null, which execute reports as an error.
     */
    public List<Dive> getValueDives(long payloadSize, byte devicetype, long id, long timeoffset, List<Byte> inData) {
        List<Dive> lv_res = null;
        payloadSize = payloadSize + 4;
        if (inData.size() == payloadSize) {
            byte[] lv_diveBinary = new byte[(int) (payloadSize)];

            int i=0;
            for (i = 0; i < payloadSize || !inData.iterator().hasNext(); i++) {
                lv_diveBinary[i] = inData.get(i);
            }

            DiveParser parser = new DiveParser(lv_diveBinary);

            lv_res = parser.parseDives(devicetype, id, timeoffset);

            try {
                parser.close();
            } catch (IOException e) {
                logger.debug("Error while closing Diveparser", e);
                throw new RuntimeException(e);
            }
            // A null parse is turned into an empty list, so a length match never returns null.
            if (lv_res == null) {
                lv_res = new ArrayList<Dive>();
            }
        } else {
            lv_res = null;
        }

        // Clears the buffer in both outcomes, which also empties the list object receiveDiveData
        // returned.
        clearReceivedData();
        return lv_res;
    }

    /**
     * Returns the byte count so callers can add it to their running stored size.
     */
    private int storeDiveData(byte[] dataBuffer) {
        for (int i = 0; i < dataBuffer.length; i++) {
            receivedDiveData.add(dataBuffer[i]);
        }
        return dataBuffer.length;
    }

    public List<Byte> getReceivedData() {
        return receivedDiveData;
    }

    public void clearReceivedData() {
        receivedDiveData.clear();
    }

    public long getTimeFirstRequiredDive() {
        return timeFirstRequiredDive;
    }

    public void setTimeFirstRequiredDive(long timeOfLastDive) {
        this.timeFirstRequiredDive = timeOfLastDive;
    }

}

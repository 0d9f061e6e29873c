/*
 * Base for BLE command exchanges. It frames outgoing commands, writes them to a device's write
 * handle through BGAPI, and collects incoming notification bytes into dataQueue via the listener
 * callback. Typed readers such as getValueLong wait for enough bytes, then drain the whole queue
 * and decode the bytes after the leading length byte. Progress and status updates go to registered
 * Observers as Message objects. Callers must consume each reply before sending the next command,
 * since all replies share one queue.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.ble.lib.BLEServiceInstance;
import de.dalsavik.jtrak.com.ble.lib.BLEServiceValueListener;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.thingml.bglib.BGAPI;

public abstract class BleService extends Observable implements BLEServiceValueListener {

    // ==========================================================================
    // Logger
    // ==========================================================================
    private static Logger logger = Logger.getLogger(BleService.class);

    /**
     * Filled by receivedValue on the BLE callback side and drained by receiveData and subclasses.
     * The blocking queue type lets the two sides add and poll concurrently.
     */
    public Queue<Byte> dataQueue = new LinkedBlockingQueue<Byte>();

    /**
     * Running count of received notification bytes, used as the progress numerator.
     */
    private long sumPayLoad = 0;

    protected BLEServiceInstance bleServiceInstance = null;

    /**
     * Expected total byte count for the current transfer, used as the progress denominator.
     */
    private long dataSize = 0;

    public BLEServiceInstance getBleServiceInstance() {
        return bleServiceInstance;
    }

    public void setBleServiceInstance(BLEServiceInstance bleServiceInstance) {
        this.bleServiceInstance = bleServiceInstance;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public long getSumPayLoad() {
        return sumPayLoad;
    }

    public void setSumPayLoad(long sum) {
        this.sumPayLoad = sum;
    }

    public void cancelConnection() {
    }

    /**
     * Progress is the byte count times 100 divided by dataSize, capped at 100 and truncated to an
     * int. Example: dataSize 111 and size 55 give 49.5, sent as 49. No message is sent while
     * dataSize is 5 or less.
     */
    public void updateProgress(long size) {
        setSumPayLoad(size);

        if (getDataSize() > 5) {
            float step = (float) 100 / (float) getDataSize();
            float progress = size * step;

            if (progress > 100) {
                progress = 100;
            }

            sendMessage(Message.createMessage(5,
                    new IrdaStatusMessage(new Integer((int) progress))));
        }
    }

    protected void write(byte[] cmd) {
        logger.debug("send cmd: " + ByteUtils.bytesToString(cmd));
        BGAPI bgapi = bleServiceInstance.getBgapi();
        bgapi.send_attclient_attribute_write(bleServiceInstance.getConnection(),
                bleServiceInstance.getWrite_handle(),
                cmd);
    }

    /**
     * Splits the command into an 18-byte prepared write at offset 0 and the remainder at offset
     * 18, then commits both with an execute write. The command must hold at least 18 bytes;
     * exactly 18 sends an empty second part.
     */
    protected void writeMoreThan18Bytes(byte[] cmd) {

        int MAX_SIZE_SINGLE = 18;
        BGAPI bgapi = bleServiceInstance.getBgapi();

        int size = cmd.length;
        byte[] data18Bytes = new byte[MAX_SIZE_SINGLE];

        // put data
        System.arraycopy(cmd, 0, data18Bytes, 0, data18Bytes.length);

        // Send to prepare write
        bgapi.send_attclient_prepare_write(bleServiceInstance.getConnection(),
                bleServiceInstance.getWrite_handle(),
                0,
                data18Bytes);

        // A fixed 100 ms pause; no response is inspected before the second part is sent.
        waitForClientResponse();

        // put remaining data
        data18Bytes = null;
        data18Bytes = new byte[cmd.length - MAX_SIZE_SINGLE];
        System.arraycopy(cmd, MAX_SIZE_SINGLE, data18Bytes, 0, data18Bytes.length);

        // Send to prepare write
        bgapi.send_attclient_prepare_write(bleServiceInstance.getConnection(),
                bleServiceInstance.getWrite_handle(),
                MAX_SIZE_SINGLE,
                data18Bytes);

        // Execute data
        int commit = 1;
        bgapi.send_attclient_execute_write(bleServiceInstance.getConnection(), commit);

    }

    /**
     * Returns -1 when fewer than 2 bytes arrive. Otherwise it skips the length byte and returns
     * the next byte read as unsigned (0 to 255).
     */
    public short getValueU8() {
        short lv_Short = -1;
        List<Byte> lv_inData = null;

        lv_inData = receiveData(2);

        if (lv_inData.size() > 1) {
            lv_inData.get(0).byteValue();
            byte lv_byte = lv_inData.get(1).byteValue();
            lv_Short = ByteUtils.ByteToU8(lv_byte);
        }
        return lv_Short;
    }

    public int getValueS16() {
        int lv_Int = -1;
        List<Byte> lv_inData = null;
        byte[] lv_data_array = new byte[2];
        // Waits for a length byte plus two data bytes, and decodes the two data bytes as a signed
        // 16-bit value.
        lv_inData = receiveData(3);

        if (lv_inData.size() > 2) {
            lv_inData.get(0).byteValue();
            lv_data_array[0] = lv_inData.get(1).byteValue();
            lv_data_array[1] = lv_inData.get(2).byteValue();
            lv_Int = ByteUtils.ByteToS16(lv_data_array);
        }
        return lv_Int;
    }

    public int getValueU16() {
        int lv_Int = -1;
        List<Byte> lv_inData = null;
        byte[] lv_data_array = new byte[2];
        lv_inData = receiveData(3);

        if (lv_inData.size() > 2) {
            lv_inData.get(0).byteValue();
            lv_data_array[0] = lv_inData.get(1).byteValue();
            lv_data_array[1] = lv_inData.get(2).byteValue();
            lv_Int = ByteUtils.ByteToU16(lv_data_array);
        }
        return lv_Int;
    }

    /**
     * Like getValueLong, it skips index 0 and decodes bytes 1 to 4, but as an int through
     * ByteUtils.ByteToInt.
     */
    public int getValueInt() {
        int lv_Int = -1;
        List<Byte> lv_inData = null;
        byte[] lv_data_array = new byte[4];
        lv_inData = receiveData(5);

        if (lv_inData.size() > 4) {
            lv_data_array[0] = lv_inData.get(1).byteValue();
            lv_data_array[1] = lv_inData.get(2).byteValue();
            lv_data_array[2] = lv_inData.get(3).byteValue();
            lv_data_array[3] = lv_inData.get(4).byteValue();
            lv_Int = ByteUtils.ByteToInt(lv_data_array);
        }
        return lv_Int;
    }

    public long getValueLong() {

        long lv_Long = -1;
        List<Byte> lv_inData = null;
        byte[] lv_data_array = new byte[4];
        lv_inData = receiveData(5);

        if (lv_inData.size() > 4) {
            lv_inData.get(0).byteValue();
            lv_data_array[0] = lv_inData.get(1).byteValue();
            lv_data_array[1] = lv_inData.get(2).byteValue();
            lv_data_array[2] = lv_inData.get(3).byteValue();
            lv_data_array[3] = lv_inData.get(4).byteValue();
            lv_Long = ByteUtils.ByteToU32(lv_data_array);
        }

        return lv_Long;
    }

    /**
     * Returns a 33-byte array filled from index 1 of the reply onward; any unused positions stay
     * 0.
     */
    public byte[] getValueText() {
        List<Byte> lv_inData = null;
        byte[] lv_data_array = new byte[33];
        lv_inData = receiveData(30);

        // first byte payload = size
        if (lv_inData.size() > 4) {
            lv_inData.get(0).byteValue();
            for (int i = 1; i < lv_inData.size(); i++) {
                lv_data_array[i - 1] = lv_inData.get(i).byteValue();
            }
        }
        return lv_data_array;
    }

    /**
     * Polls every 100 ms for up to 10 seconds until the queue holds at least size bytes. It then
     * drains the whole queue, so the result can be shorter than size after a timeout or longer if
     * extra bytes arrived.
     */
    private List<Byte> receiveData(int size) {
        List<Byte> dataStore = new ArrayList<Byte>();
        if (dataQueue == null) {
            logger.debug("receiveData:getQueue()==null");
            return dataStore;
        }

        long timeout = System.currentTimeMillis() + 10000;
        while (timeout > System.currentTimeMillis()) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (dataQueue.size() >= size) {
                break;
            }
        }

        while (dataQueue.size() > 0) {
            byte result = dataQueue.poll();
            dataStore.add(result);
            logger.debug(ByteUtils.byteToString(result));
        }

        return dataStore;
    }

    // send one single command
    public static byte[] getCommand(byte command) {
        byte[] res = new byte[2];
        res[0] = 0x01;
        res[1] = command;
        return res;
    }

    // send two byte command
    public static byte[] getCommand(byte[] command) {
        byte[] res = new byte[3];
        res[0] = 0x02;
        res[1] = command[0];
        res[2] = command[1];
        return res;
    }

    /**
     * Layout: length byte 5, the command, then the 4 bytes from U32toByte.
     */
    protected static byte[] getFullCommandU32(byte command, long arg_U32) {
        byte[] res = new byte[6];
        byte[] args = ByteUtils.U32toByte(new long[]{arg_U32});

        // Set length on first position
        res[0] = (byte) (res.length - 1);
        res[1] = command;
        System.arraycopy(args, 0, res, 2, 4);
        return res;
    }

    public static byte[] getFull2BytesCommandU32(byte[] command, long arg_U32) {
        byte[] res = new byte[7];
        byte[] args = ByteUtils.U32toByte(new long[]{arg_U32});

        // Set length on first position
        res[0] = (byte) (res.length - 1);
        System.arraycopy(command, 0, res, 1, 2);
        System.arraycopy(args, 0, res, 3, 4);
        return res;
    }

    /**
     * Produces a 20-byte frame with length byte 19 and two command bytes. Only the first 17 bytes
     * of arg_160 are copied, so it must hold at least 17.
     */
    public static byte[] getFull2BytesCommand20xU8(byte command[], byte[] arg_160) {
        byte[] res = new byte[20];
        byte[] args = arg_160;

        // Set length on first position
        res[0] = (byte) (res.length - 1);
        System.arraycopy(command, 0, res, 1, 2);
        System.arraycopy(args, 0, res, 3, res.length - 3);
        return res;
    }

    /**
     * Produces a 34-byte frame with length byte 33 and two command bytes, followed by the first 31
     * bytes of arg_256.
     */
    public static byte[] getFull2BytesCommand32xU8(byte command[], byte[] arg_256) {
        byte[] res = new byte[34];
        byte[] args = arg_256;

        // Set length on first position
        res[0] = (byte) (res.length - 1);
        System.arraycopy(command, 0, res, 1, 2);
        System.arraycopy(args, 0, res, 3, res.length - 3);
        return res;
    }

    /**
     * Observable only notifies observers after setChanged, so every message needs this three-step
     * sequence.
     */
    protected void sendMessage(Message msg) {
        setChanged();
        notifyObservers(msg);
        clearChanged();
    }

    @Override
    public void receivedValue(BLEServiceInstance srv, byte[] value) {
        logger.debug("BLETALK_DATA_READ: " + ByteUtils.bytesToString(value));

        // The first byte of each notification is expected to be its own length minus one. A
        // mismatch is only logged, and the bytes are still queued.
        if (value[0] != (value.length - 1)) {
            logger.debug("size != value.length " + value[0] + " / " + value.length);
        }
        logger.debug("sum payload: " + getSumPayLoad());
        // Progress is updated before the bytes are queued, counting every notification byte,
        // headers included.
        updateProgress(getSumPayLoad() + value.length);

        for (int i = 0; i < value.length; i++) {
            dataQueue.add(value[i]);
        }
    }

    @Override
    public void receivedInterval(BLEServiceInstance srv, int value) {
        logger.debug("value handle att " + srv.getValue_handle() + " : " + value);
    }

    /**
     * Sleeps a fixed 100 ms instead of waiting for an actual response event.
     */
    public void waitForClientResponse() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

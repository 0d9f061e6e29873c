package de.dalsavik.jtrak.messages;

/**
 * The IrdaStatusMessage provides a Message-Context for JTrak sup/util classes.
 */
public class IrdaStatusMessage implements MessageBody {
    /** Actual message */
    private Object message;

    /**
     * Device and ID stay 0 when the single-argument constructor is used.
     */
    private int device;

    private long deviceID;

    /**
     * The codes are not contiguous (0, 1 and 3 are unused, connection events start at 100); new
     * codes must not reuse any existing value.
     */
    public static final int SETTINGS_FINISHED = 2;

    public static final int DOWNLOAD_STARTED = 4;

    public static final int DOWNLOADED_BYTES = 5;

    public static final int DOWNLOAD_FINISHED = 6;

    public static final int DOWNLOAD_CANCELED = 7;

    /** Key are missing */
    public static final int KEYS_MISSING = 8;

    public static final int DEVICE_NOT_CONNECTED = 9;

    /** send actual timstamp */
    public static final int CONNECTION_OPEN = 100;

    /** send timstamp of close event */
    public static final int CONNECTION_CLOSED = 101;

    /**
     * Constructs new message
     * @param pv_message Message
     */
    public IrdaStatusMessage(Object pv_message) {
        message = pv_message;
    }

    /**
     * Status tied to a specific device and device ID.
     */
    public IrdaStatusMessage(int pv_device, long pv_deviceID, Object pv_msg) {
        device = pv_device;
        deviceID = pv_deviceID;
        message = pv_msg;
    }

    @Override
    public Object getMessage() {
        return message;
    }

    public int getDevice() {
        return device;
    }

    /**
     * The setters let device data change after construction, so instances are mutable.
     */
    public void setDevice(int pv_device) {
        device = pv_device;
    }

    /**
     * @return the deviceID
     */
    public long getDeviceID() {
        return deviceID;
    }

    /**
     * @param pv_deviceID the deviceID to set
     */
    public void setDeviceID(long pv_deviceID) {
        deviceID = pv_deviceID;
    }
}

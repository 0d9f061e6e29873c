package de.dalsavik.jtrak.com.ble.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.thingml.bglib.BGAPI;
import org.thingml.bglib.BGAPIListener;

/**
 * The data service of a connected BLE device, as reached through the dongle: the connection
 * handle, the handle whose notifications carry the replies (value), the handle commands are
 * written to, the handle of an interval value (0 if none) and the client characteristic
 * configuration handle that turns the notifications on. Values arriving on the value handle go
 * to every BLEServiceValueListener.
 */
public class BLEServiceInstance implements BGAPIListener {

	private static Logger logger = Logger.getLogger(BLEServiceInstance.class);

	public List<BLEServiceValueListener> listeners = new CopyOnWriteArrayList<BLEServiceValueListener>();

	private BGAPI bgapi;
	private int connection;
	private int value_handle;
	private int write_handle;
	private int interval_handle;
	private int config_handle;

	public BLEServiceInstance(BGAPI bgapi, int connection, int valueHandle, int writeHandle,
			int intervalHandle, int configHandle) {
		this.bgapi = bgapi;
		this.connection = connection;
		this.value_handle = valueHandle;
		this.write_handle = writeHandle;
		this.interval_handle = intervalHandle;
		this.config_handle = configHandle;
		bgapi.addListener(this);
	}

	public void addBLEServiceValueListener(BLEServiceValueListener l) {
		listeners.add(l);
	}

	public void removeBLEServiceValueListener(BLEServiceValueListener l) {
		listeners.remove(l);
	}

	public BGAPI getBgapi() {
		return bgapi;
	}

	public int getConnection() {
		return connection;
	}

	public int getWrite_handle() {
		return write_handle;
	}

	public int getValue_handle() {
		return value_handle;
	}

	/**
	 * Turns the notifications of the value handle on.
	 */
	public void subscribeNotifications() {
		bgapi.send_attclient_attribute_write(connection, config_handle, new byte[] { 0x01, 0x00 });
	}

	/**
	 * Drops the connection and stops listening to the dongle.
	 */
	public void disconnect() {
		bgapi.removeListener(this);
		bgapi.send_connection_disconnect(connection);
	}

	@Override
	public void receive_attclient_attribute_value(int connection, int atthandle, int type, byte[] value) {
		if (connection != this.connection) {
			return;
		}
		if (atthandle == value_handle) {
			for (BLEServiceValueListener l : listeners) {
				l.receivedValue(this, value);
			}
		} else if (atthandle == interval_handle && value.length >= 2) {
			for (BLEServiceValueListener l : listeners) {
				l.receivedInterval(this, (value[0] & 0xFF) | ((value[1] & 0xFF) << 8));
			}
		} else {
			logger.debug("value of handle 0x" + Integer.toHexString(atthandle));
		}
	}
}

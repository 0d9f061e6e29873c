package de.dalsavik.jtrak.com.ble.lib;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The devices seen in a scan, in the order first seen, as the model of a device list.
 */
public class BLEDeviceList extends AbstractListModel {

	private static final long serialVersionUID = 1L;

	private List<BLEDevice> devices = new ArrayList<BLEDevice>();

	public synchronized int getSize() {
		return devices.size();
	}

	public synchronized Object getElementAt(int index) {
		return devices.get(index);
	}

	public synchronized void clear() {
		int size = devices.size();
		devices.clear();
		if (size > 0) {
			fireIntervalRemoved(this, 0, size - 1);
		}
	}

	public synchronized void add(BLEDevice device) {
		devices.add(device);
		fireIntervalAdded(this, devices.size() - 1, devices.size() - 1);
	}

	/**
	 * Tells the list views that the device's name or signal strength has changed.
	 */
	public synchronized void changed(BLEDevice device) {
		int index = devices.indexOf(device);
		if (index >= 0) {
			fireContentsChanged(this, index, index);
		}
	}

	public synchronized BLEDevice getFromAddress(String address) {
		for (BLEDevice d : devices) {
			if (d.getAddress().equals(address)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The device with the strongest signal among those whose name contains namePart (ignoring
	 * case), or null if none does.
	 */
	public synchronized BLEDevice getDeviceNearby(String namePart) {
		BLEDevice nearest = null;
		for (BLEDevice d : devices) {
			if (d.getName().toUpperCase().contains(namePart.toUpperCase())
					&& (nearest == null || d.getRssi() > nearest.getRssi())) {
				nearest = d;
			}
		}
		return nearest;
	}
}

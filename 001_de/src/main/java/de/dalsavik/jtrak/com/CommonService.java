package de.dalsavik.jtrak.com;

import de.dalsavik.jtrak.local.Resources;

import javax.swing.JOptionPane;

/**
 * Notices shared by the transports.
 */
public class CommonService {

	/**
	 * Informs the user about the availability of a new g2 firmware update.
	 * 
	 * @param wristModel <code>true</code> for the wrist model, <code>false</code> for the hose model
	 */
	public static void notifyNewG2FirmwareAvailable(boolean wristModel) {
		// The dialog is modal with no parent, so it blocks the calling thread until the user
		// closes it.
		JOptionPane.showMessageDialog(null, Resources.getString("messages.g2_update_firmware"),
				Resources.getString("messages.jtrak.info"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Informs the user about the availability of a new HUD firmware update.
	 */
	public static void notifyNewHudFirmwareAvailable() {
		JOptionPane.showMessageDialog(null, Resources.getString("messages.g2_update_firmware"),
				Resources.getString("messages.jtrak.info"), JOptionPane.INFORMATION_MESSAGE);
	}
}

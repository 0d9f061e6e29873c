package de.dalsavik.jtrak.irda;

import de.dalsavik.jtrak.messages.Message;

import java.util.Observable;

public abstract class IrdaService extends Observable {

	// JTrak phases
	public final int SETTINGS_STARTED = 0;
	public final int SETTINGS_BYTES = 1;
	public final int SETTINGS_FINISHED = 2;
	public final int SETTINGS_CANCELED = 3;
	public static final int DOWNLOAD_STARTED = 4;
	public static final int DOWNLOADED_BYTES = 5;
	public static final int DOWNLOAD_FINISHED = 6;
	public static final int DOWNLOAD_CANCELED = 7;

	/**
	 * Object which encapulates the IrDA connection.
	 */
	protected IrDAConnection connection = null;

	/**
	 * Stop of download.
	 */
	public void cancelConnection() {
		if (this.connection != null)
			this.connection.terminate();
	}

	/**
	 * Methode sends a message to all observers. Function is used to transport information about the proress activities
	 * of JTrak.
	 * 
	 * @see de.dalsavik.jtrak.messages.Message
	 * @param msg
	 *            Message which will be send to the observers.
	 */
	protected void sendMessage(Message msg) {
		this.setChanged();
		this.notifyObservers(msg);
		this.clearChanged();
	}

}

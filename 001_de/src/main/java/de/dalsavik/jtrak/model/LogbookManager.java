/*
 * Central singleton that holds the open logbooks, the current options, logbook and profile panel,
 * and the dive-computer settings last read or queued for writing, and passes every event on to GUI
 * observers as a numbered Message. startup loads logbooks and options from Persistor and should
 * run before anything that walks the logbooks list. Downloads and settings transfers pick one
 * transport in a fixed order: a recognised HID device, then BLE (native on Windows 8 or later,
 * else the BLED112 dongle), then 1-Wire, else IrDA. Each transfer runs on its own one-shot Timer
 * thread through runOnce, while this manager observes the reader or writer and relays its messages
 * through update. The BLE paths call setCursor on the current profile panel, so
 * setCurrentProfilePanel must be called first.
 */
package de.dalsavik.jtrak.model;

import de.dalsavik.hidapi.HIDDeviceInfo;
import de.dalsavik.hidapi.HIDManager;
import de.dalsavik.jtrak.com.ble.BLED112Connection;
import de.dalsavik.jtrak.com.ble.BleDiveReader;
import de.dalsavik.jtrak.com.ble.BleSettingsReader;
import de.dalsavik.jtrak.com.ble.BleSettingsWriter;
import de.dalsavik.jtrak.com.ble.BleWin8Connection;
import de.dalsavik.jtrak.com.ble.BleWin8DiveReader;
import de.dalsavik.jtrak.com.ble.BleWin8FirmwareWriter;
import de.dalsavik.jtrak.com.ble.BleWin8SettingsReader;
import de.dalsavik.jtrak.com.ble.BleWin8SettingsWriter;
import de.dalsavik.jtrak.com.ble.lib.BLEServiceInstance;
import de.dalsavik.jtrak.com.hid.HIDDiveReader;
import de.dalsavik.jtrak.com.hid.HIDFirmwareWriter;
import de.dalsavik.jtrak.com.hid.HIDSettingsReader;
import de.dalsavik.jtrak.com.hid.HIDSettingsWriter;
import de.dalsavik.jtrak.com.irda.IrdaDiveReader;
import de.dalsavik.jtrak.com.irda.IrdaSettingsReader;
import de.dalsavik.jtrak.com.irda.IrdaSettingsWriter;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.com.onewire.OneWireConnection;
import de.dalsavik.jtrak.com.onewire.OneWireDiveReader;
import de.dalsavik.jtrak.com.onewire.OneWireSettingsReader;
import de.dalsavik.jtrak.com.onewire.OneWireSettingsWriter;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.BleDialog;
import de.dalsavik.jtrak.gui2.GraphicsPanel;
import de.dalsavik.jtrak.gui2.ImgCollection;
import de.dalsavik.jtrak.gui2.controllers.HelperAction;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.GuiMessage;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.LogbookManagerMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.dz.SessionManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Location;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEImporter;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEWriter;
import de.dalsavik.jtrak.persistence.ie.xml.XMLExporter;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.TCUtils;

import gnu.io.PortInUseException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

/**
 * Extends Observable so it can broadcast to GUI observers. Implements Observer so it can subscribe
 * to the readers, writers and importers it starts. The private constructor means getInstance is
 * the only way to get an instance.
 */
public class LogbookManager extends Observable implements Observer {

	/**
	 * Created on the first getInstance call and kept for the life of the class. The timer tasks
	 * and dialog helpers below reach the manager through this field.
	 */
	private static LogbookManager logbookManager = null;

	/**
	 * Filled by createDemoLogbook from the importer and by the deprecated setters;
	 * getReceivedDives hands out this same list.
	 */
	private List<Dive> receivedDives = null;
	/**
	 * Result of the most recent settings read on any transport. It is stored by setLoadedSettings
	 * on the Timer thread and may be null if a reader returned null.
	 */
	private GalileoSettings loadedSettings = null;
	/**
	 * Settings queued for the next write. Every writer task calls getWrittenSettings when it runs
	 * rather than when it is scheduled, so changing this field in between changes what gets
	 * written.
	 */
	private GalileoSettings writtenSettings = null;

	/**
	 * Null until setCurrentLog is called; setLogbookInitialnumber and getLogbookInitialnumber
	 * dereference it.
	 */
	private Logbook currentLog = null;

	/**
	 * Starts as a fresh Options so that commport checks have an object to work on before startup.
	 * It is replaced only when stored options exist or a caller sets new ones.
	 */
	private Options currentOptions = new Options();

	private GraphicsPanel currentProfilePanel = null;

	/**
	 * Null until startup. The list is sorted by name at load, but createNewLogbook later appends
	 * to the end without re-sorting.
	 */
	List<Logbook> logbooks = null;

	private boolean guiEdited = false;

	/**
	 * Passed to every dive reader as the first required dive time when alwaysNewest is on; in
	 * every other case the readers get 0.
	 */
	private long timeOfLastDive = 0;

	/**
	 * Only setComBusy changes this flag. Downloads and settings reads check it, while settings
	 * writes and firmware updates do not.
	 */
	private boolean comBusy;

	/**
	 * Stays 0 until getLatestG2FirmwareVersion runs. The HID dive and settings readers receive it
	 * each time they are started.
	 */
	private static int firmwareVersionG2W = 0;

	 /**
	  * Created lazily by getBle112Connection and set back to null when no serial port is found, so
	  * a later call tries again.
	  */
	 BLED112Connection ble112Connection = null;

	 /**
	  * Created lazily by getBleWin8Connection and cleared when a reconnect fails, so the next call
	  * builds a new one.
	  */
	 private BleWin8Connection bleWinConnection = null;

	public static Logger logger = Logger.getLogger(LogbookManager.class);

	private LogbookManager() {
	}

	/**
	 * Lazy creation: the first caller creates the instance and every later caller gets that same
	 * object.
	 */
	public static LogbookManager getInstance() {
		if (logbookManager == null) {
			logbookManager = new LogbookManager();
		}
		return logbookManager;
	}

	/**
	 * Loads the logbooks and options from the database and announces them. On an empty database it
	 * instead creates the demo logbook: this sends message 2 now and message 6 later from a Timer
	 * thread, and skips message 0. A MappingException or IOException is logged and startup
	 * returns, which can leave logbooks null.
	 */
	public void startup() {

		Persistor p = Persistor.getInstance();
		try {
			logbooks = p.getLogbooks();
			// Sorts in place by natural String order, which is case-sensitive, so "Wreck" comes
			// before "beach". A logbook with a null name makes the comparator throw
			// NullPointerException.
			logbooks.sort(Comparator.comparing(Logbook::getName));

			Options o = p.getOptions();
			// With no stored options row, the default Options created with the field stay current.
			if (o != null) {
				setCurrentOptions(o);
			}else{
				logger.error("no option table");
			}

			logger.debug("logbooks size: " + logbooks.size());
			// First run: there are no logbooks, so a demo logbook is created in memory and demo
			// dives are imported asynchronously.
			if (logbooks.size() == 0) {
				String newLogbook = Resources.getString("default.logbook.demo");
				createNewLogbook(newLogbook);
				createDemoLogbook();
				// The 1-Wire layer receives the options only on this first-run path.
				OneWireConnection.setOptions(currentOptions);
			} else {
				// ID 0 also goes out with a GuiMessage from currentDiveChanged, so observers must
				// check the body type as well as the ID.
				sendMessage(Message.createMessage(0, new LogbookManagerMessage(logbooks)));
			}
		} catch (MappingException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		}

	}

	/**
	 * Shows a modal dialog with the app QR code unless the user has already opted out. A ticked
	 * checkbox sets notAgain on the options, which become current in memory only; nothing is
	 * persisted here.
	 */
	public void showQrInfo() {

		if(currentOptions.getNotAgain() == true) {
			return;
		}
		else {

			try {
				Persistor p = Persistor.getInstance();
				// The flag is set on the stored Options object, which then replaces
				// currentOptions. The existing comment covers the case where nothing is stored.
				Options o = p.getOptions();
				// nothing stored yet on a first run
				if (o == null) {
					o = currentOptions;
				}

				BufferedImage pictureQR = null;
				pictureQR = ImageIO.read(ImgCollection.APP_QR_CODE);
				ImageIcon icon = new ImageIcon(pictureQR);
				JLabel labelQR = new JLabel(icon);
				// Width in pixels written into the HTML div so long resource texts wrap. For
				// example, the text becomes <html><div style="width:200px;">…</div></html>.
				int wraplength = 200;
				String stringAd = String.format("<html><div style=\"width:%dpx;\">%s</div></html>", wraplength, Resources.getString("dialog.mobile.info"));
				String stringMoreInfo = String.format("<html><div style=\"width:%dpx;\">%s</div></html>", wraplength, Resources.getString("dialog.mobile.moreInfo"));
				JLabel labelString = new JLabel(stringAd);
				JLabel moreInfoString = new JLabel(stringMoreInfo);
				JCheckBox dontShow = new JCheckBox(Resources.getString("dialog.mobile.notAgain"));

				// Custom panel for QRCode and CheckBox
				Dimension minSizeTop = new Dimension(5, 15);
				Dimension prefSizeTop = new Dimension(5, 15);
				Dimension maxSizeTop = new Dimension(Short.MAX_VALUE, 15);
				Dimension minSizeBot = new Dimension(5, 15);
				Dimension prefSizeBot = new Dimension(5, 15);
				Dimension maxSizeBot = new Dimension(Short.MAX_VALUE, 15);

				JPanel textPanel = new JPanel();
				textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));

				JPanel leftPanel = new JPanel();
				leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

				JButton linkToGuide = new JButton();
				linkToGuide.setText(Resources.getString("dialog.mobile.button"));

				linkToGuide.addActionListener(e -> new HelperAction(Resources.getString("mf.menu.help.contents"), logbookManager));

				Action machMal = new HelperAction(Resources.getString("mf.menu.help.contents"), getInstance());
				linkToGuide.addActionListener(new ActionListener() {
					@Override public void actionPerformed(ActionEvent e) {
						machMal.actionPerformed(e);
					}
				});

				// The fillers add 15-pixel vertical gaps above and below the first text label and
				// may stretch horizontally.
				textPanel.add(new Box.Filler(minSizeTop, prefSizeTop, maxSizeTop));
				textPanel.add(labelString);
				textPanel.add(new Box.Filler(minSizeBot, prefSizeBot, maxSizeBot));
				textPanel.add(moreInfoString);
				textPanel.add(linkToGuide);

				leftPanel.add(labelQR);
				leftPanel.add(dontShow);

				// QR code and checkbox go in the WEST region, the texts and guide button in the
				// EAST region.
				JPanel mobileAdPanel = new JPanel(new BorderLayout());
				mobileAdPanel.setLayout(new BorderLayout());
				mobileAdPanel.add(leftPanel, BorderLayout.WEST);
				mobileAdPanel.add(textPanel, BorderLayout.EAST);

				// The dialog is modal, so the checkbox state is read only after the user closes
				// it.
				JOptionPane.showMessageDialog(null, mobileAdPanel, Resources.getString("dialog.mobile.title"), JOptionPane.PLAIN_MESSAGE);

				// This step only ever sets the flag to true; leaving the box unticked does not
				// clear an earlier opt-out.
				if(dontShow.isSelected()) {
					o.setNotAgain(true);
					setCurrentOptions(o);
				}

			} catch (MappingException e) {
				e.printStackTrace();
			} catch (HeadlessException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Relays each notification from an observed reader, writer or importer unchanged. arg must be
	 * a Message, otherwise the cast throws ClassCastException. This runs on the notifying thread,
	 * often a Timer thread.
	 */
	public void update(Observable o, Object arg) {
		sendMessage((Message) arg);
	}

	/**
	 * ID 3 is shared with newReceivedDive, which sends a LogbookManagerMessage; here the body is a
	 * GuiMessage with null content.
	 */
	public void currentLogbookRenamed() {
		sendMessage(Message.createMessage(3, new GuiMessage(null)));
	}

	/**
	 * ID 8 is shared with removedDives, which carries the removed dives; here the body is empty.
	 */
	public void currentLogbookRenumbered() {
		sendMessage(Message.createMessage(8, new GuiMessage(null)));
	}

	public void createNewDive() {
	}

	public void newReceivedDive(List<Dive> importedDive) {
		sendMessage(Message.createMessage(3,
				new LogbookManagerMessage(importedDive)));
	}

	public void removedDives(List<Dive> dives) {
		sendMessage(Message.createMessage(8, new LogbookManagerMessage(dives)));
	}

	public void importReceivedDive(List<Dive> importedDives) {
		sendMessage(Message.createMessage(6,
				new LogbookManagerMessage(importedDives)));
	}

	public void currentDiveChanged() {
		sendMessage(Message.createMessage(0, new GuiMessage(null)));
	}

	public void refreshDiveList() {
		sendMessage(Message.createMessage(10, new GuiMessage(null)));
	}

	/**
	 * Replaces the options before broadcasting, so observers reading getCurrentOptions already see
	 * the new object.
	 */
	public void currentOptionsChanged(Options newOptions) {
		setCurrentOptions(newOptions);
		sendMessage(Message.createMessage(1, new GuiMessage(newOptions)));
	}

	public void currentBottleChanged() {
		sendMessage(Message.createMessage(2, new GuiMessage(null)));
	}

	public void currentBottleViewChanged() {
		sendMessage(Message.createMessage(7, new GuiMessage(null)));
	}

	public void currentBottleVolumeChanged() {
		sendMessage(Message.createMessage(9, new GuiMessage(null)));
	}

	public void currentSettingsChanged(GalileoSettings dcSettings) {
		sendMessage(Message.createMessage(5, new GuiMessage(dcSettings)));
	}

	/**
	 * setChanged is required because Observable.notifyObservers does nothing unless the changed
	 * flag is set. Observers run synchronously on the calling thread before the debug lines are
	 * logged.
	 */
	private void sendMessage(Message message) {
		setChanged();
		notifyObservers(message);
		logger.debug("sendMessage ID " + message.getMessageID());
		logger.debug(message.getMessageBody());
		clearChanged();
	}

	/**
	 * Deletes from the database and then broadcasts ID 4 with an empty GuiMessage. ID 4 is also
	 * used by setLoadedSettings, with a settings body.
	 */
	public void deleteObject(Object obj) throws MappingException, IOException {
		if (obj instanceof Logbook && logbooks != null) // DBCleaner deletes before startup
			logbooks.remove(obj); // its name is free again for a new logbook
		Persistor p = Persistor.getInstance();
		p.deleteObject(obj);
		sendMessage(Message.createMessage(4, new GuiMessage(null)));
	}

	/**
	 * Persists without sending any message, unlike deleteObject.
	 */
	public void saveObject(Object obj) throws MappingException, IOException {
		Persistor p = Persistor.getInstance();
		p.persistObject(obj);
	}

	/**
	 * Starts a dive download on the first matching transport. With a recognised HID device
	 * attached, HID is used whatever the commport says. It returns false when the link is busy,
	 * when the BLE path could not start, or when an exception is thrown while choosing (a null
	 * commport throws in contains). Otherwise it returns true as soon as a task is scheduled, and
	 * results arrive later as messages.
	 */
	public boolean connectForDiveDownload() {
		boolean success = true;
		try {
			if(!isComBusy())
			{
				if (hidDeviceConnected() != 0) {		// always first check DC connected
					hidReadDive();
				}
				else if(currentOptions.getCommport().contains(Resources.getString("set.txt.ble")) ||
						currentOptions.getCommport().contains(Resources.getString("set.txt.bluegiga")))
				{
					success = bleReadDive();
				}
				else if (getOneWireConnection().hasPortID() && !(Resources.getString("set.txt.irda").equals(currentOptions.getCommport())))
				{
					oneWireReadDive();
				}
				else 										// default connection to irda
				{
					irdaReadDive();
				}
			}
			else
			{
				logger.debug("Communication BUSY :-(");
				JOptionPane.showMessageDialog(logbookManager.getCurrentProfilePanel(),
					Resources.getString("messages.portinuse")+"\n"+
					Resources.getString("messages.restartdownload"),
					Resources.getString("messages.jtrak.info"),
					JOptionPane.INFORMATION_MESSAGE);
				success = false;
			}

			logger.debug("One should delete BLE connecitons");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(logbookManager.getCurrentProfilePanel(),
				Resources.getString("messages.connection_config"),
				Resources.getString("messages.jtrak.info"),
				JOptionPane.INFORMATION_MESSAGE);
			success = false;
		}
		return success;
	}

	/**
	 * Registers this manager as observer, passes the firmware version and the start time, then
	 * runs the download on a Timer thread.
	 */
	private void hidReadDive() {
		Observer mgr = this;

		final HIDDiveReader hidReader = HIDDiveReader.getInstance();
		hidReader.addObserver(mgr);
		hidReader.setFirmwareVersionG2(LogbookManager.firmwareVersionG2W);

		// Same start-time rule as every dive reader here: timeOfLastDive when alwaysNewest is set,
		// otherwise 0.
		if(currentOptions.alwaysNewest())
		{
			hidReader.setTimeFirstRequiredDive(timeOfLastDive);
		}
		else
		{
			hidReader.setTimeFirstRequiredDive(0);
		}

		TimerTask tt = new TimerTask() {

			public void run() {
				try {
					// Checked again on the Timer thread because the flag can change between
					// scheduling and running; in that case the busy dialog is shown from this
					// thread.
					if(!isComBusy())
					{
						LogbookManager.logger.debug("Communication NOT busy :-)");
						hidReader.readDivesFromHIDDC();
					}
					else
					{
						LogbookManager.logger.debug("Communication BUSY :-(");
						JPanel parentPanel = LogbookManager.logbookManager.getCurrentProfilePanel();
						JOptionPane.showMessageDialog(parentPanel,
								Resources.getString("messages.portinuse")+"\n"+
								Resources.getString("messages.restartdownload"),
								Resources.getString("messages.jtrak.info"),
								JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (UserTerminationException e) {
					LogbookManager.logger.debug(e);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!",e);
				}

			}

		};

		runOnce(tt);
	}

	/**
	 * Runs the task once, right away, on its own Timer thread, and cancels that Timer when the
	 * task ends so the thread does not linger.
	 */
	private static void runOnce(final TimerTask task) {
		// A new Timer, and so a new thread, for each call. Two transfers started close together
		// therefore run in parallel.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override public void run() {
				try {
					task.run();
				} finally {
					// Runs even when the task throws, so the Timer thread is ended in both cases.
					timer.cancel();
				}
			}
		}, 0);
	}

	/**
	 * Unlike the HID path, the observer is registered on the Timer thread just before reading
	 * starts. Observable.addObserver ignores an observer that is already registered, so repeated
	 * downloads do not duplicate messages.
	 */
	private void oneWireReadDive() {
		final Observer mgr = this;
		final OneWireDiveReader oneWireReader = OneWireDiveReader.getInstance();

		if(currentOptions.alwaysNewest())
		{
			oneWireReader.setTimeFirstRequiredDive(timeOfLastDive);
		}
		else
		{
			oneWireReader.setTimeFirstRequiredDive(0);
		}

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					oneWireReader.addObserver(mgr);
					oneWireReader.readDivesFrom1WireDC();

				} catch (UserTerminationException e) {
					logger.debug(e);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};

		runOnce(utilTask);
	}

	/**
	 * The native Windows path needs the commport to contain the BLE text and Windows 8 or later. A
	 * commport matching only the Bluegiga text takes the dongle path even on newer Windows. If no
	 * dongle connection is available, it returns false. The cursor is reset afterwards because
	 * both branches may have set the wait cursor.
	 */
	private boolean bleReadDive() {
		boolean success = false;
		JPanel parentPanel = logbookManager.getCurrentProfilePanel();

		if (currentOptions.getCommport().contains(Resources.getString("set.txt.ble")) && JTrakConstants.isWinVersion8Plus()) {
			JOptionPane.showMessageDialog(parentPanel,
				Resources.getString("set.txt.ble.ready") + "\n\n" + Resources.getString("set.txt.ble.paired.windows8"),
				Resources.getString("messages.jtrak.info"),
				JOptionPane.INFORMATION_MESSAGE);

			success = bleWin8ReadDive(parentPanel);

		} else if(getBle112Connection()!=null)
		{
			JOptionPane.showMessageDialog(parentPanel,
				Resources.getString("set.txt.ble.ready"),
				Resources.getString("messages.jtrak.info"),
				JOptionPane.INFORMATION_MESSAGE);

			success = ble112ReadDive(parentPanel);
		}
		parentPanel.setCursor(Cursor.getDefaultCursor());
		return success;
	}

	/**
	 * The user picks a device in the dialog. Cancelling returns false and starts nothing.
	 * Otherwise it returns true at once and reports the download only through observer messages.
	 */
	private boolean ble112ReadDive(JPanel parentPanel) {
		boolean success = false;
		BLEServiceInstance bleService = (new BleDialog(ble112Connection, parentPanel)).showSelectBleDeviceDlg();
		logger.debug((bleService == null) ? "bleService service NULL" : "bleService valid");
		if (bleService != null)
		{
			success = true;
			final Observer mgr = this;

			final BleDiveReader reader = BleDiveReader.getInstance();
			if(currentOptions.alwaysNewest()) {
				reader.setTimeFirstRequiredDive(timeOfLastDive);
			} else {
				reader.setTimeFirstRequiredDive(0);
			}

			TimerTask utilTask = new TimerTask() {
				@Override public void run() {
					try {
						reader.addObserver(mgr);
						reader.setBleServiceInstance(bleService);
						reader.readDives();

					} catch (UserTerminationException e) {
						logger.debug(e);
						logger.error("UserTermination!", e);
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("failed!", e);
					} finally {
						if (bleService != null) {
							bleService.disconnect();
						}
					}
				}
			};

			runOnce(utilTask);
		}
		return success;
	}

	/**
	 * success is true only when getBleWin8Connection returned a connection. The wait cursor set
	 * here is reset by bleReadDive right after scheduling, before the download ends.
	 */
	private boolean bleWin8ReadDive(JPanel parentPanel) {
		final BleWin8DiveReader bleReader = BleWin8DiveReader.getInstance();
		bleReader.addObserver(this);
		parentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if(currentOptions.alwaysNewest())
		{
			bleReader.setTimeFirstRequiredDive(timeOfLastDive);
		}
		else
		{
			bleReader.setTimeFirstRequiredDive(0);
		}

		boolean success=false;
		final BleWin8Connection bleWinConnection = getBleWin8Connection();
		if (bleWinConnection != null) {
			success = true;
		}

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					// Uses the connection captured on the caller thread, which is null if the
					// connect failed.
					bleReader.readDives(bleWinConnection);

				} catch (UserTerminationException e) {
					logger.debug(e);
					logger.error("UserTermination!", e);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				} finally {
					if (bleReader != null) {
					}
				}
			}
		};

		runOnce(utilTask);
		return success;
	}

	/**
	 * Every failure, including unexpected exceptions, is logged only at debug level on this path.
	 */
	private void irdaReadDive() {
		final Observer mgr = this;
		final IrdaDiveReader irdaReader = IrdaDiveReader.getInstance();
		irdaReader.addObserver(mgr);

		if(currentOptions.alwaysNewest())
		{
			irdaReader.setTimeFirstRequiredDive(timeOfLastDive);
		}
		else
		{
			irdaReader.setTimeFirstRequiredDive(0);
		}

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					irdaReader.readDivesFromDC();
				} catch (UserTerminationException e) {
					logger.debug(e);
				} catch (Exception e) {
					logger.debug(e);
				}
			}
		};
		runOnce(utilTask);
	}

	/**
	 * Same transport order and busy check as connectForDiveDownload. The settings themselves
	 * arrive later through setLoadedSettings as message 4.
	 */
	public boolean connectForReadSettings() {
		boolean success = true;
		try {
			if(!isComBusy()) {
				if (hidDeviceConnected() != 0) {
					hidReadSettings();
				} else if(currentOptions.getCommport().contains(Resources.getString("set.txt.ble")) ||
				   currentOptions.getCommport().contains(Resources.getString("set.txt.bluegiga"))) {
					success = bleReadSettings();
				} else if (getOneWireConnection().hasPortID() && !(Resources.getString("set.txt.irda").equals(currentOptions.getCommport()))) {
					oneWireReadSettings();
				} else {
					readSettingsFromIrDADC(); // default connection to IRDA
				}
			} else {
				logger.debug("Communication BUSY :-(");
				JOptionPane.showMessageDialog(logbookManager.getCurrentProfilePanel(),
						Resources.getString("messages.portinuse")+"\n"+
								Resources.getString("messages.restartdownload"),
						Resources.getString("messages.jtrak.info"),
						JOptionPane.INFORMATION_MESSAGE);
				success = false;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(logbookManager.getCurrentProfilePanel(),
					Resources.getString("messages.connection_config"),
					Resources.getString("messages.jtrak.info"),
					JOptionPane.INFORMATION_MESSAGE);
			success = false;
		}
		return success;
	}

	private void oneWireReadSettings() {
		final OneWireSettingsReader onewireReader = OneWireSettingsReader.getInstance();
		onewireReader.addObserver(this);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					// Whatever the reader returns, including null, is stored and broadcast; if the
					// reader throws, the previous settings stay.
					setLoadedSettings(onewireReader.readSettingsFrom1WireDC());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);//no initial delay, no repetition, non-daemon
	}

	private void hidReadSettings() {
		final HIDSettingsReader hidReader = HIDSettingsReader.getInstance();
		hidReader.addObserver(this);
		hidReader.setFirmwareVersionG2(firmwareVersionG2W);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					setLoadedSettings(hidReader.readSettingsFromHIDDC());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);//no initial delay, no repetition, non-daemon
	}

	/**
	 * Same branch rules as bleReadDive, applied to settings reading.
	 */
	private boolean bleReadSettings() {
		boolean success = false;
		JPanel parentPanel = logbookManager.getCurrentProfilePanel();

		if (currentOptions.getCommport().contains(Resources.getString("set.txt.ble")) && JTrakConstants.isWinVersion8Plus()) {
			JOptionPane.showMessageDialog(parentPanel,
				Resources.getString("set.txt.ble.ready") + "\n\n" + Resources.getString("set.txt.ble.paired.windows8"),
				Resources.getString("messages.jtrak.info"),
				JOptionPane.INFORMATION_MESSAGE);

			success = bleWin8ReadSettings(parentPanel);

		} else if(getBle112Connection() != null) {
			JOptionPane.showMessageDialog(parentPanel,
				Resources.getString("set.txt.ble.ready"),
				Resources.getString("messages.jtrak.info"),
				JOptionPane.INFORMATION_MESSAGE);

			success = ble112ReadSettings(parentPanel);
		}
		parentPanel.setCursor(Cursor.getDefaultCursor());
		return success;
	}

	/**
	 * Returns false when no device is picked. The service is disconnected after the read in every
	 * outcome.
	 */
	private boolean ble112ReadSettings(JPanel parentPanel) {
		boolean success = false;
		BLEServiceInstance bleService = (new BleDialog(ble112Connection, parentPanel)).showSelectBleDeviceDlg();
		logger.debug((bleService == null) ? "bleService service NULL" : "bleService valid");
		if (bleService != null) {
			success = true;
			final Observer mgr = this;
			final BleSettingsReader reader = BleSettingsReader.getInstance();

			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					try {
						reader.addObserver(mgr);
						reader.setBleServiceInstance(bleService);
						setLoadedSettings(reader.readSettingsFromBleDC());
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("failed!",e);
					} finally {
						if(bleService != null) {
							bleService.disconnect();
						}
					}
				}

			};

			runOnce(tt);
		}
		return success;
	}

	/**
	 * On failure the Timer thread also shows the bonding-failed dialog, which none of the dive
	 * download paths do.
	 */
	private boolean bleWin8ReadSettings(JPanel parentPanel) {
		boolean success = false;
		final BleWin8SettingsReader reader = BleWin8SettingsReader.getInstance();
		reader.addObserver(this);
		parentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		final BleWin8Connection bleWinConnection = getBleWin8Connection();
		if (bleWinConnection != null) {
			success = true;
		}

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					setLoadedSettings(reader.readSettingsFromBleDC(bleWinConnection));
				} catch(Exception e) {
					e.printStackTrace();
					logger.error("failed! -> RELEASE", e);
					messageBondingFailed();
				}
			}
		};
		runOnce(utilTask);

		return success;
	}

	/**
	 * Reuses an existing dongle connection or tries to open one, showing the wait cursor
	 * meanwhile. If no serial port is found, it warns the user and keeps the field null. The
	 * configured port name is added to the warning only when it contains "COM", for example
	 * "COM7". On success the detected port name is stored in the in-memory options.
	 */
	private BLED112Connection getBle112Connection() {
		JPanel parentPanel = logbookManager.getCurrentProfilePanel();
		parentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if(ble112Connection == null)
		{
			try
			{
				ble112Connection = new BLED112Connection();
				if (ble112Connection.getSerialPort() == null) {
					String portNotFound = "";
					/*only show info if com port is set in settings*/
					if(currentOptions.getBgbleport().contains("COM")){
						portNotFound = "\n" + Resources.getString("set.txt.ble.bluegiga.port_missing") + " (" + currentOptions.getBgbleport() +") .\n" +
								" - " + Resources.getString("set.txt.ble.unplug") +"\n" +
								" - " + Resources.getString("set.txt.ble.change_port") +"\n" +
								" - " + Resources.getString("set.txt.ble.bluegiga.port_reinstall");
					}
					JOptionPane.showMessageDialog(parentPanel,
							Resources.getString("set.txt.ble.no_bluegiga") + "\n" +	portNotFound,
							Resources.getString("messages.jtrak.info"),
							JOptionPane.WARNING_MESSAGE);
					ble112Connection = null;
				} else {
					currentOptions.setBgbleport(ble112Connection.getCommportName());
				}
			} catch (PortInUseException e) {
				JOptionPane.showMessageDialog(parentPanel,
						Resources.getString("set.txt.ble.in_use"),
						Resources.getString("messages.jtrak.info"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
		parentPanel.setCursor(Cursor.getDefaultCursor());
		return ble112Connection;
	}

	/**
	 * Reconnects if needed; shows a message and returns null if the connection fails.
	 */
	private BleWin8Connection getBleWin8Connection() {
		// If construction throws IOException, the user is told and null is returned without
		// keeping an object.
		if(bleWinConnection == null)
		{
			try {
				bleWinConnection = new BleWin8Connection();
			} catch (IOException e) {
				e.printStackTrace();
				messageBondingFailed();
				return null;
			}
		}

		// An existing but disconnected object gets one re-init. A second failure clears the field,
		// shows the bonding dialog and sends ID 9 with a status body; ID 9 is also used by
		// currentBottleVolumeChanged.
		if (!bleWinConnection.isConnected()) {
			logger.debug("FAILED bleWinConnection.isConnected() -> reconnect");
			bleWinConnection.init();
			if(!bleWinConnection.isConnected())
			{
				logger.debug("FAILED bleWinConnection.isConnected()");
				bleWinConnection = null;
				messageBondingFailed();
				sendMessage(Message.createMessage(9, new IrdaStatusMessage(new Integer(100))));
			}
		}
		return bleWinConnection;
	}

	/**
	 * May be called from a Timer thread as well as from the caller.
	 */
	private void messageBondingFailed() {
		JPanel parentPanel = logbookManager.getCurrentProfilePanel();
		JOptionPane.showMessageDialog(parentPanel,
			Resources.getString("set.txt.ble.bonding.failed"),
			Resources.getString("messages.jtrak.info"),
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Not cached; each call returns a fresh object whose hasPortID reflects the state at that
	 * moment.
	 */
	private OneWireConnection getOneWireConnection() {
		OneWireConnection testConnection = null;
		testConnection = new OneWireConnection();
		return testConnection;
	}

	/**
	 * Lists the HID devices and returns the product id of the first one that TCUtils accepts, or
	 * 0. For example, with a keyboard at index 0 and an accepted device at index 1, the loop logs
	 * both and returns the second device's id. IOException and NullPointerException also give 0.
	 */
	private int hidDeviceConnected()
	{
		int res = 0;
		try {
			HIDManager hid = HIDManager.getInstance();

			logger.debug("Devices:\n\n");
			try {
				HIDDeviceInfo[] devs = hid.listDevices();
				for (int i=0; i < devs.length; i++) {
					logger.debug("" + i + ".\t" + devs[i]);
					logger.debug("---------------------------------------------\n");
					if(TCUtils.isUwatecHidProductID(devs[i].getProduct_id()))
					{
						res = devs[i].getProduct_id();
						logger.debug(devs[i].getProduct_id()+" connected");
						break;
					}
				}
			} finally {
				// The manager is released only when getOS returns 1, and a garbage collection is
				// requested on every call.
				if( JTrakConstants.getOS() == 1)
					hid.release();
				System.gc();
			}
		}
		catch (IOException e) {
			logger.debug(e.getMessage());
		}
		catch (NullPointerException e) {
			logger.debug(e.getMessage());
		}
		return res;
	}

	/**
	 * Has no busy check and always returns true. The 1-Wire route is taken only when settings are
	 * queued. Otherwise, with no HID or BLE match, it falls to IrDA, which stores the same,
	 * possibly null, writtenSettings again.
	 */
	public boolean connectForWriteSettings() {
		boolean success = true;
		if(hidDeviceConnected() != 0) {  // always first check DC connected
			hidWriteSettings();
		} else if(currentOptions.getCommport().contains(Resources.getString("set.txt.ble")) ||
				  currentOptions.getCommport().contains(Resources.getString("set.txt.bluegiga"))) {
			bleWriteSettings();
		} else if(getOneWireConnection().hasPortID() && getWrittenSettings() != null) {
			oneWireSettingsWrite();
		} else { 														 // default connection to IRDA
			logger.debug("nothing else found - connect via IrDA");
			writeSettingsToIrdaDC(this.getWrittenSettings());
		}
		return success;
	}

	/**
	 * The settings are read when the task runs, not when it is scheduled.
	 */
	private void oneWireSettingsWrite() {
		final OneWireSettingsWriter onewireWriter = OneWireSettingsWriter.getInstance();
		onewireWriter.addObserver(this);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					onewireWriter.writeSettingsTo1WireDC(getWrittenSettings());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);
	}

	private void hidWriteSettings() {
		final HIDSettingsWriter hidWriter = HIDSettingsWriter.getInstance();
		hidWriter.addObserver(this);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					hidWriter.writeSettingsToHidDC(getWrittenSettings());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);
	}

	/**
	 * HID first; otherwise BLE when the commport contains the BLE text; otherwise an information
	 * dialog is shown. It returns true in every case.
	 */
	public boolean connectForWriteUpdate(final File file) {
		boolean success = true;
		JPanel parentPanel = logbookManager.getCurrentProfilePanel();

		if (hidDeviceConnected() != 0) {
			hidWriteFirmwareFile(file);
		} else if(currentOptions.getCommport().contains(Resources.getString("set.txt.ble"))) {
			bleWriteFirmwareFile(file);
		} else {
			JOptionPane.showMessageDialog(parentPanel,
				Resources.getString("set.txt.ble.in_use"),
				Resources.getString("messages.jtrak.info"),
				JOptionPane.INFORMATION_MESSAGE);
		}
		return success;
	}

	/**
	 * Like the other writers, the manager observes the writer and hands its messages on. Failures
	 * are only printed.
	 */
	public void hidWriteFirmwareFile(final File file) {
		// The file is written on its own Timer thread, and progress reaches the GUI through
		// update.
		final HIDFirmwareWriter hidWriter = HIDFirmwareWriter.getInstance();
		hidWriter.addObserver(this);
		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					hidWriter.writeFileHid(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		runOnce(utilTask);
	}

	/**
	 * Same branch rules as bleReadDive, but it returns no result and does not report a cancelled
	 * device choice.
	 */
	private void bleWriteSettings() {
		JPanel parentPanel = logbookManager.getCurrentProfilePanel();

		if (currentOptions.getCommport().contains(Resources.getString("set.txt.ble")) && JTrakConstants.isWinVersion8Plus()) {
			bleWin8WriteSettings();
		} else if(getBle112Connection() != null) {
			ble112WriteSettings(parentPanel);
		}
		parentPanel.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * If the user cancels the device choice, the method returns without writing. Unlike the read
	 * paths, the service is not disconnected afterwards.
	 */
	private void ble112WriteSettings(JPanel parentPanel) {
		final BLEServiceInstance bleService = (new BleDialog(ble112Connection, parentPanel)).showSelectBleDeviceDlg();
		logger.debug((bleService == null) ? "bleService service NULL" : "bleService valid");
		if (bleService == null) {
			return;
		}
		final Observer mgr = this;
		final BleSettingsWriter writer = BleSettingsWriter.getInstance();

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					writer.addObserver(mgr);
					writer.setBleServiceInstance(bleService);
					writer.writeSettingsToBleDC(getWrittenSettings());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);
	}

	/**
	 * Unlike the read paths, the connection is obtained on the Timer thread, so its dialogs come
	 * from there. A failed connect passes null to the writer.
	 */
	private void bleWin8WriteSettings() {
		final BleWin8SettingsWriter writer = BleWin8SettingsWriter.getInstance();
		writer.addObserver(this);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					final BleWin8Connection bleWinConnection = getBleWin8Connection();
					writer.writeSettingsToBleDC(getWrittenSettings(),bleWinConnection);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}

			}
		};
		runOnce(utilTask);
	}

	public void bleWriteFirmwareFile(final File file) {
		JPanel parentPanel = logbookManager.getCurrentProfilePanel();

		// Starts a firmware write only on the native Windows 8 or later path.
		if (currentOptions.getCommport().contains(Resources.getString("set.txt.ble")) && JTrakConstants.isWinVersion8Plus()) {
			bleWin8WriteFirmware(file);
		} else if (getBle112Connection() != null) {

		}
		parentPanel.setCursor(Cursor.getDefaultCursor());
	}

	private void bleWin8WriteFirmware(final File file) {
		final BleWin8FirmwareWriter bleWriter = BleWin8FirmwareWriter.getInstance();
		bleWriter.addObserver(this);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					bleWriter.writeFileBle(file,getBleWin8Connection());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);
		// The path is stored in the in-memory options right after scheduling, before the write has
		// finished.
		getCurrentOptions().setCurrentPath(file.getAbsolutePath());
	}

	/**
	 * Public IrDA download that sets no first-required-dive time, unlike irdaReadDive.
	 */
	public void readDivesFromIrdaDC() {
		final IrdaDiveReader irdaReader = IrdaDiveReader.getInstance();
		irdaReader.addObserver(this);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					irdaReader.readDivesFromDC();
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);
	}

	public void readSettingsFromIrDADC() {
		final IrdaSettingsReader irdaSettings = IrdaSettingsReader.getInstance();
		irdaSettings.addObserver(this);

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					setLoadedSettings(irdaSettings.readSettingsFromDC());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				} catch (UnsatisfiedLinkError e1){
					e1.printStackTrace();
					logger.error("failed!", e1);
				}
			}
		};
		runOnce(utilTask);
	}

	public void writeSettingsToIrdaDC(GalileoSettings writtenSettings) {
		final IrdaSettingsWriter irdaWriter = IrdaSettingsWriter.getInstance();
		irdaWriter.addObserver(this);
		// Stores the argument first, so the task's getWrittenSettings returns it unless another
		// set happens before the task runs.
		this.writtenSettings = writtenSettings;

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					irdaWriter.writeSettingsToDC(getWrittenSettings());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("failed!", e);
				}
			}
		};
		runOnce(utilTask);
	}

	/**
	 * The importer receives this manager as observer and reports through it; this method sends no
	 * message of its own.
	 */
	public void importFromFiles(final File[] files) {
		final Observer mgr = this;
		final TTCEImporter importer = TTCEImporter.getInstance();

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					importer.importFiles(files,mgr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		runOnce(utilTask);
	}

	/**
	 * Runs synchronously on the calling thread, unlike the file import.
	 */
	public void exportToFile(File file) {
		XMLExporter writer = XMLExporter.getInstance();
		writer.addObserver(this);
		try {
			writer.exportFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous, and nothing here catches what the writer throws.
	 */
	public void exportToTTCEFile(File file) {
		TTCEWriter writer = new TTCEWriter();
		writer.addObserver(this);
		writer.writeTTCEFile(file);
	}

	public Logbook getCurrentLog() {
		return currentLog;
	}

	/**
	 * Also records the logbook id as the last open logbook in the in-memory options. A null
	 * argument throws after the field has already been set.
	 */
	public void setCurrentLog(Logbook currentLog) {
		this.currentLog = currentLog;
		currentOptions.setLastOpenLogbook(currentLog.getId());
	}

	public Options getCurrentOptions() {
		return currentOptions;
	}

	public void setCurrentOptions(Options currentOptions) {
		this.currentOptions = currentOptions;
	}

	/**
	 * Compares all 11 values with the current options and returns true when any of them differs.
	 * For example, if only the pressure byte differs, res is false and the method returns true.
	 * The doubles are compared with exact equality.
	 */
	public boolean haveGraphOptionsChanged(byte temp, byte pres, byte len, byte vol, byte weig, byte bck, long age, double bodyH, double bodyW, boolean male, boolean notAgain)
	{
		boolean res = false;
		res = (currentOptions.getTemperature() == temp &&
			   currentOptions.getPressure() == pres &&
			   currentOptions.getLength()== len &&
			   currentOptions.getVolume() == vol &&
			   currentOptions.getWeight() == weig &&
			   currentOptions.getBackground() == bck &&
			   currentOptions.getAge() == age &&
			   currentOptions.getBodyHeight() == bodyH &&
			   currentOptions.getBodyWeight() == bodyW &&
			   currentOptions.getIsMale() == male) &&
				currentOptions.getNotAgain() == notAgain;

		return !res;
	}

	public void closeJTrakSession() throws MappingException, IOException {
		SessionManager sessionMgr =  SessionManager.getSessionManager();
		sessionMgr.closeFactory();
	}

	/**
	 * Logs every read, including the many made from writer tasks.
	 */
	public GalileoSettings getWrittenSettings() {
		logger.debug("writtenSettings: " + writtenSettings);
		return writtenSettings;
	}

	public void setWrittenSettings(GalileoSettings settings) {
		this.writtenSettings = settings;
	}

	@Deprecated
	private void setReceivedDives(List<Dive> rdives){
		receivedDives = rdives;
	}

	/**
	 * Stores the list and broadcasts ID 6 only when it is non-null.
	 */
	@Deprecated
	private void setImportedDives(List<Dive> rdives){
		if(rdives != null){
			receivedDives = rdives;
			sendMessage(Message.createMessage(6, new LogbookManagerMessage(rdives)));
		}
		else
		{
			logger.debug("Neither a Galileo- nor a Meridian- dive");
		}

	}

	public List<Dive> getReceivedDives(){
		return receivedDives;
	}
	public GalileoSettings getLoadedSettings() {
		return loadedSettings;
	}

	/**
	 * Called on Timer threads, so observers of message 4 run there as well.
	 */
	private void setLoadedSettings(GalileoSettings settings) {
		this.loadedSettings = settings;
		sendMessage(Message.createMessage(4, new LogbookManagerMessage(loadedSettings)));
	}

	public void setGuiEdited(boolean guiEdited) {
		this.guiEdited = guiEdited;
	}

	public boolean isGuiEdited() {
		return guiEdited;
	}

	/**
	 * Adds the logbook in memory only and does not persist it. It does not check for duplicate
	 * names (isLogbookNameDuplicated does that) and needs logbooks to be loaded.
	 */
	public void createNewLogbook(String logbookName) {
		Logbook newLb = new Logbook();
		newLb.setName(logbookName);
		logbooks.add(newLb);

		sendMessage(Message.createMessage(2,
				new LogbookManagerMessage(newLb)));
	}

	/**
	 * Sends ID 7 with a new, empty Logbook.
	 */
	public void createNewPrint() {
		Logbook newPrnt = new Logbook();
		sendMessage(Message.createMessage(7,
				new LogbookManagerMessage(newPrnt)));
	}

	private void createDemoLogbook() {
		// Resolved against the working directory; for example, started in /opt/app it reads
		// /opt/app/./lib/demo.asd.
		String path = "lib/demo.asd";
		File demoLb = new File("./" + path);
		logger.debug(demoLb.getAbsolutePath());
		final File file = new File(demoLb.getAbsolutePath());

		final Observer mgr = this;
		final TTCEImporter importer = TTCEImporter.getInstance();

		TimerTask utilTask = new TimerTask() {
			@Override public void run() {
				try {
					// The dives are imported on the Timer thread, then stored and broadcast as ID
					// 6.
					receivedDives = importer.getDivesFromFile(file, mgr);
					importReceivedDive(receivedDives);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		runOnce(utilTask);
	}

	/**
	 * Case-insensitive: "Red Sea" matches an existing "red sea". Each logbook must have a non-null
	 * name.
	 */
	public boolean isLogbookNameDuplicated(String name) {
		boolean res = false;
		for (int i = 0; i < logbooks.size(); i++) {
			if (logbooks.get(i).getName().equalsIgnoreCase(name)) {
				res = true;
				break ;
			}
		}
		return res;
	}

	public void setLogbookInitialnumber(int intValue) {
		currentLog.setInitialNumber(intValue);
	}

	public int getLogbookInitialnumber() {
		return currentLog.getInitialNumber();
	}

	public GraphicsPanel getCurrentProfilePanel() {
		return currentProfilePanel;
	}

	public void setCurrentProfilePanel(GraphicsPanel currentProfilePanel) {
		this.currentProfilePanel = currentProfilePanel;
	}

	public void setTimeOfLastDive(long timeOfLastDive) {
		this.timeOfLastDive = timeOfLastDive;
	}

	public boolean isComBusy() {
		return comBusy;
	}

	/**
	 * The manager itself never changes this flag; callers must set it around their transfers.
	 */
	public void setComBusy(boolean comBusy) {
		this.comBusy = comBusy;
	}

	/**
	 * ID 5 is shared with currentSettingsChanged, which sends a GuiMessage carrying settings.
	 */
	public void delegateAction(Action action){
		sendMessage(Message.createMessage(5, new LogbookManagerMessage(action)));
	}

	/**
	 * Both arguments are ignored; each call sends ID 7 with a status body of -1.
	 */
	public void progressCallback(Object o1, Object o2) {
		disconnectIrDAConnection();
	}

	private void disconnectIrDAConnection() {
		sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
	}

	/**
	 * Changes dives in memory only. Every dive needs a site, and name must be non-null. Resets to
	 * TCUtils.NONE with zoom 12. deleteSiteInAllDives uses "-" and leaves the zoom, so the two
	 * leave different markers. Only sites of the named location match.
	 */
	public void clearSiteInAllDives(String name, String location) {
		// Walks every dive of every loaded logbook; a dive without a site, or a site without a
		// location, throws NullPointerException.
		for (int  i = 0; i < logbooks.size(); i++) {
			List<Dive> di = logbooks.get(i).getDives();
			for (int j = 0; j < di.size(); j++) {
				if (name.equals(di.get(j).getSite().getName())
						&& location.equals(di.get(j).getSite().getLocation().getName())) {
					logger.debug("Site set NONE: " + name);
					di.get(j).getSite().setName(TCUtils.NONE);
					di.get(j).getSite().setGpsX(0);
					di.get(j).getSite().setGpsY(0);
					di.get(j).getSite().setMapBlob(null);
					di.get(j).getSite().setZoom((short) 12);
				}
			}
		}
	}

	/**
	 * Changes only the location name to TCUtils.NONE, in memory, for every dive whose location
	 * matches by name.
	 */
	public void clearLocationInAllDives(String name) {
		for (int  i = 0; i < logbooks.size(); i++) {
			List<Dive> di = logbooks.get(i).getDives();
			for (int j = 0; j < di.size(); j++) {
				if (name.equals(di.get(j).getSite().getLocation().getName())) {
					logger.debug("Location set to NONE: " + name);
					di.get(j).getSite().getLocation().setName(TCUtils.NONE);
				}
			}
		}
	}

	/**
	 * Each database location with this exact name is deleted through deleteObject, so two matches
	 * send message 4 twice. The first failure stops the loop.
	 */
	public void deleteLocationInDB(String name) {
		try {
			List<Location> loc = Persistor.getInstance().getLocations();
			for (int i = 0; i < loc.size(); i++) {
				if (name.equals(loc.get(i).getName())) {
					logger.debug("Delete: " + loc.get(i).getName());
					deleteObject(loc.get(i));
				}
			}
		} catch (MappingException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		}
	}

	/**
	 * Matches by site name alone, so same-named sites in different locations are all deleted.
	 */
	public void deleteSiteInDB(String name) {
		try {
			// delete in data base
			List<Site> si = Persistor.getInstance().getSites();
			for (int i = 0; i < si.size(); i++) {
				if (name.equals(si.get(i).getName())) {
					logger.debug("Delete: " + si.get(i).getName());
					deleteObject(si.get(i));
				}
			}
		} catch (MappingException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("failed!",e);
		}
	}

	/**
	 * Unlike clearSiteInAllDives, this matches any location, sets "-" and leaves the zoom
	 * untouched; toString on the String name returns the same text.
	 */
	public void deleteSiteInAllDives(String name) {
		for(int i = 0; i < logbooks.size(); i++) {
			List<Dive> di = logbooks.get(i).getDives();
			// reset the site in each matching dive
			for(int j = 0; j < di.size(); j++) {
				if(name.equals(di.get(j).getSite().getName().toString())) {
					di.get(j).getSite().setName("-");
					di.get(j).getSite().setGpsX(0);
					di.get(j).getSite().setGpsY(0);
					di.get(j).getSite().setMapBlob(null);
				}
			}
		}
	}

	/**
	 * Sets "-" for matching locations in memory, where clearLocationInAllDives uses TCUtils.NONE.
	 */
	public void deleteLocationInAllDives(String name) {
		for(int i = 0; i < logbooks.size(); i++) {
			List<Dive> di = logbooks.get(i).getDives();
			// reset the location in each matching dive
			for(int j = 0; j < di.size(); j++) {
				if(name
						.equals(di.get(j).getSite().getLocation().getName().toString())) {
					di.get(j).getSite().getLocation().setName("-");
				}
			}
		}
	}

	/**
	 * Sets the static version that the HID dive and settings readers receive. Until this runs they
	 * are passed 0.
	 */
	public void getLatestG2FirmwareVersion()
	{
		try
		{
			// fixed firmware version
			firmwareVersionG2W = 0x20;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			firmwareVersionG2W = 0x20;
		}
    }

}

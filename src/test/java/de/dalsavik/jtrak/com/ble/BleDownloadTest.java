package de.dalsavik.jtrak.com.ble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.GraphicsPanel;
import de.dalsavik.jtrak.gui2.framework.IntegerField;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.testutil.Dialogs;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.thingml.bglib.DongleStandIn;

/**
 * Dive download through LogbookManager with the port option set to Bluetooth: the dongle is found
 * on its port, the device is chosen and paired with its PIN in the dialogs (answered as a user
 * would, under Xvfb), and the dives come in. The dongle stand-in runs as its own program on a
 * socat port pair, holding the dive computer the test JVM must not see as a USB device.
 */
class BleDownloadTest {

	private static final String DIVES = "2025-06-01T10:00/45/18.5/24/29;2025-06-02T09:15/30/12/22.5/27";

	private static Process dongle;
	private static String port;

	@BeforeAll
	static void plugIn() throws Exception {
		String dir = Files.createTempDirectory("ble-test").toString();
		System.setProperty("user.home", dir);
		port = dir + "/COM8";
		dongle = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djtrak.standin.dc=0x32", "-Djtrak.standin.dives=" + DIVES, DongleStandIn.class.getName(), port)
				.redirectErrorStream(true).start();
		String started = new BufferedReader(new InputStreamReader(dongle.getInputStream())).readLine();
		assertTrue(started != null && started.startsWith("Dongle stand-in on"), started);
	}

	@AfterAll
	static void unplug() throws Exception {
		dongle.destroy();
		dongle.waitFor();
	}

	@SuppressWarnings("unchecked")
	@Test
	void downloadPairsWithThePinAndBringsTheComputersDives() throws Exception {
		LogbookManager manager = LogbookManager.getInstance();
		Options options = new Options();
		options.setCommport(Resources.getString("set.txt.ble"));
		options.setBgbleport(port); // where the dongle was found before
		options.setDownload((byte) 1); // all dives
		manager.setCurrentOptions(options);
		BLED112Connection.setOptions(options);
		manager.setCurrentProfilePanel(new GraphicsPanel());
		BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
		manager.addObserver((o, arg) -> messages.add((Message) arg));
		Thread user = new Thread(() -> {
			try {
				Dialogs.click(JOptionPane.class, "OK"); // switch Bluetooth on
				JList devices = Dialogs.await(JList.class);
				for (int i = 0; devices.getModel().getSize() == 0 && i < 100; i++)
					Thread.sleep(50);
				Dialogs.onEdt(() -> { // double click on the device found
					devices.setSelectedIndex(0);
					devices.dispatchEvent(new MouseEvent(devices, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
				});
				Dialogs.answer(IntegerField.class, pin -> pin.setText("123456"));
				Dialogs.click(IntegerField.class, "Ready");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		user.start();

		assertTrue(manager.connectForDiveDownload());

		Message done;
		do {
			done = messages.poll(30, TimeUnit.SECONDS);
			assertNotNull(done, "no dives");
		} while (done.getMessageID() != IrdaStatusMessage.DOWNLOAD_FINISHED || !(done.getMessageBody() instanceof IrdaStatusMessage));
		List<Dive> dives = (List<Dive>) done.getMessageBody().getMessage();
		assertEquals(2, dives.size());
		assertEquals(45, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, dives.get(0)).intValue());
		assertEquals(1200, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dives.get(1)).intValue());
	}
}

package de.dalsavik.jtrak.com.onewire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.dcstandin.CradleStandIn;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.LogbookManagerMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.update.DBUpdater;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dive download and settings over the one-wire cradle, through LogbookManager, against the cradle
 * stand-in of stubs/ on a socat port pair.
 */
class OneWireCradleTest {

	/**
	 * Two dives separated by a semicolon. The download test reads 45 back as the first dive's time
	 * and 18.5 as a max depth of 1850, and 30 as the second dive's time.
	 */
	private static final String DIVES = "2025-06-01T10:00/45/18.5/24/29;2025-06-02T09:15/30/12/22.5/27";

	private static String dir;
	private static String port;
	private static CradleStandIn cradle;
	/**
	 * One instance shared by all tests, so options set by one test carry over unless the next test
	 * sets its own.
	 */
	private final LogbookManager manager = LogbookManager.getInstance();

	@BeforeAll
	static void plugIn() throws Exception {
		dir = Files.createTempDirectory("cradle-test").toString();
		port = dir + "/COM5";
		// 32 is the device type that the read settings report, as the settings test asserts.
		cradle = CradleStandIn.start(port, 32, DIVES);
	}

	@AfterAll
	static void unplug() {
		cradle.close();
	}

	private BlockingQueue<Message> observe() {
		BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
		// Every message the manager sends after this call is queued; messages sent earlier are not
		// seen.
		manager.addObserver((o, arg) -> messages.add((Message) arg));
		return messages;
	}

	/** The next message with this id and a body of this type; fails after 20 s. */
	private static Message await(BlockingQueue<Message> messages, int id, Class<?> body) throws InterruptedException {
		Message m;
		// Messages with another id, or with this id but another body type, are dropped.
		do {
			// The 20 s limit restarts for each skipped message, so a stream of other messages can
			// stretch the wait.
			m = messages.poll(20, TimeUnit.SECONDS);
			assertNotNull(m, "no message " + id);
		} while (m.getMessageID() != id || !body.isInstance(m.getMessageBody()));
		return m;
	}

	/** Message 101; the reader or writer closes its port just after sending it. (The manager's
	 * message 4 with the settings read comes after that close.) */
	private static void awaitClosed(BlockingQueue<Message> messages) throws InterruptedException {
		await(messages, IrdaStatusMessage.CONNECTION_CLOSED, IrdaStatusMessage.class);
		// The pause gives the close time to finish before the next connect or test opens the port
		// again.
		Thread.sleep(300);
	}

	private void usePort(String name) {
		Options options = new Options();
		options.setCommport(name);
		manager.setCurrentOptions(options);
		// The connection class keeps its own options, so both must get the same port.
		OneWireConnection.setOptions(options);
	}

	@SuppressWarnings("unchecked")
	@Test
	void firstStartWithStoredPortDownloadsTheCradlesDives() throws Exception {
		// a first start on a database holding only the options: no port handed on yet
		System.setProperty("user.home", dir);
		OneWireConnection.setOptions(new Options());
		DBUpdater.updateToVersion();
		Options stored = new Options();
		stored.setCommport(port);
		stored.setDownload((byte) 1); // all dives, whatever the last dive known
		Persistor.getInstance().persistObject(stored);
		BlockingQueue<Message> messages = observe();
		manager.startup();
		await(messages, LogbookManagerMessage.IMPORT_DIVES, LogbookManagerMessage.class); // the demo logbook's dives are in

		assertTrue(manager.connectForDiveDownload());

		Message done = await(messages, IrdaStatusMessage.DOWNLOAD_FINISHED, IrdaStatusMessage.class);
		// The finished message carries the downloaded dives as its body.
		List<Dive> dives = (List<Dive>) done.getMessageBody().getMessage();
		assertEquals(2, dives.size());
		assertEquals(1850, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dives.get(0)).intValue());
		assertEquals(45, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, dives.get(0)).intValue());
		assertEquals(30, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, dives.get(1)).intValue());
		// Waits for the close so that a later test can open the same port.
		awaitClosed(messages);
	}

	@Test
	void settingsWrittenAreReadBack() throws Exception {
		usePort(port);
		BlockingQueue<Message> messages = observe();
		assertTrue(manager.connectForReadSettings());
		GalileoSettings settings = (GalileoSettings) await(messages, LogbookManagerMessage.READ_SETTINGS, LogbookManagerMessage.class)
				.getMessageBody().getMessage();
		assertEquals(32, settings.getDeviceType());
		// XOR flips bit 0x200 whatever its state, so the written value always differs from the one
		// read: 0x205 becomes 0x005, and 0x005 becomes 0x205.
		long changed = settings.getDive_settings_2() ^ 0x200L;
		settings.setDive_settings_2(changed);
		manager.setWrittenSettings(settings);

		manager.connectForWriteSettings();
		// The write must close the port before the read-back can open it.
		awaitClosed(messages);
		manager.connectForReadSettings();
		await(messages, LogbookManagerMessage.READ_SETTINGS, LogbookManagerMessage.class);

		// The manager keeps the settings of the last read, which here is the read-back after the
		// write.
		assertEquals(changed, manager.getLoadedSettings().getDive_settings_2());
	}

	@Test
	void cradleGoneGivesTheConnectionError() throws Exception {
		String gone = dir + "/COM6";
		CradleStandIn other = CradleStandIn.start(gone, 32, DIVES);
		usePort(gone);
		assertTrue(new OneWireConnection().hasPortID());
		other.close();
		BlockingQueue<Message> messages = observe();

		assertTrue(manager.connectForDiveDownload());

		await(messages, IrdaStatusMessage.DOWNLOAD_CANCELED, IrdaStatusMessage.class);
		awaitClosed(messages);
		// Only messages still queued after the close message are checked, because await removed
		// the ones it polled.
		assertFalse(messages.stream().anyMatch(m -> m.getMessageID() == 6));
	}
}

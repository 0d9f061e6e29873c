/*
 * Checks dive download, a wrong PIN, a dropped link and a settings write read back between the
 * program's BGAPI and a DongleStandIn, joined by two in-memory pipes. plugIn builds a fresh pipe
 * pair and BGAPI for each test. Its listener turns connection-status, passkey-request and
 * bonding-fail events into strings in events, and pair() polls them in order. The jtrak.standin.*
 * system properties are set before the dongle is built, and unplug clears them so one test's setup
 * does not reach the next.
 */
package de.dalsavik.jtrak.com.ble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.com.ble.lib.BLEServiceInstance;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.List;
import java.util.Observable;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.thingml.bglib.BDAddr;
import org.thingml.bglib.BGAPI;
import org.thingml.bglib.BGAPIListener;
import org.thingml.bglib.BGAPITransport;
import org.thingml.bglib.DongleStandIn;

/**
 * Dive download and settings over the BLE dongle, against the dongle stand-in of stubs/ with the
 * stand-in dive computer in reach. The dongle's line is an in-memory pipe; pairing is done the way
 * BleDialog does it.
 */
class BleDongleTest {

	/**
	 * Two dives separated by ';', each with five '/' fields; the second, third, fourth and fifth
	 * come back as TIME 45, MAX_DEPTH 1850, and so on.
	 */
	private static final String DIVES = "2025-06-01T10:00/45/18.5/24/29;2025-06-02T09:15/30/12/22.5/27";

	private DongleStandIn dongle;
	private BGAPI bgapi;
	/**
	 * Filled from the BGAPI listener and drained by pair() with timed polls, so a missing event
	 * fails the assertion instead of blocking.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@BeforeEach
	void plugIn() throws Exception {
		System.setProperty("jtrak.standin.dc", "0x32");
		System.setProperty("jtrak.standin.dives", DIVES);
		Pipe toDongle = Pipe.open();
		Pipe toProgram = Pipe.open();
		dongle = new DongleStandIn(Channels.newInputStream(toDongle.source()), Channels.newOutputStream(toProgram.sink()));
		bgapi = new BGAPI(new BGAPITransport(Channels.newInputStream(toProgram.source()), Channels.newOutputStream(toDongle.sink())));
		bgapi.addListener(new BGAPIListener() {
			@Override
			public void receive_connection_status(int conn, int flags, BDAddr address, int address_type, int conn_interval, int timeout, int latency, int bonding) {
				events.add("status " + flags);
			}

			@Override
			public void receive_sm_passkey_request(int handle) {
				events.add("passkey");
			}

			@Override
			public void receive_sm_bonding_fail(int handle, int result) {
				events.add("bonding failed");
			}
		});
	}

	@AfterEach
	void unplug() {
		// The BGAPI side is disconnected before the dongle is closed. unplugAfter is cleared here
		// too, although only one test sets it.
		bgapi.disconnect();
		dongle.close();
		System.clearProperty("jtrak.standin.dc");
		System.clearProperty("jtrak.standin.dives");
		System.clearProperty("jtrak.standin.unplugAfter");
	}

	/** Connects, pairs with the PIN and subscribes, as BleDialog does; returns how pairing ended. */
	private BLEServiceInstance pair(int pin, String expectedOutcome) throws Exception {
		bgapi.send_gap_connect_direct(BDAddr.fromString(DongleStandIn.DC_ADDRESS), 0, 6, 16, 100, 0);
		// poll returns null after 5 seconds with no event, so a silent dongle fails here rather
		// than hanging the test.
		assertEquals("status 5", events.poll(5, TimeUnit.SECONDS));
		bgapi.send_sm_encrypt_start(0, 0xFF);
		assertEquals("passkey", events.poll(5, TimeUnit.SECONDS));
		bgapi.send_sm_passkey_entry(0, pin);
		// The outcome is asserted, but the service is built and returned even after "bonding
		// failed". The wrong-PIN test therefore fails later, in readDives.
		assertEquals(expectedOutcome, events.poll(5, TimeUnit.SECONDS));
		// Connection 0 matches the connection used in the send_sm calls above; the handles come
		// from DongleStandIn's constants.
		BLEServiceInstance service = new BLEServiceInstance(bgapi, 0, DongleStandIn.READ_HANDLE, DongleStandIn.WRITE_HANDLE, 0, DongleStandIn.CONFIG_HANDLE);
		service.subscribeNotifications();
		return service;
	}

	private static List<Integer> observe(Observable reader) {
		// Vector's synchronized methods let the list be filled from whatever thread notifies the
		// observers.
		List<Integer> ids = new Vector<Integer>();
		reader.addObserver((o, arg) -> ids.add(((Message) arg).getMessageID()));
		return ids;
	}

	@Test
	void downloadGivesTheDivesTheComputerHolds() throws Exception {
		BleDiveReader reader = BleDiveReader.getInstance();
		reader.setBleServiceInstance(pair(123456, "status 3"));
		// 0 here, so both dives in DIVES are expected back.
		reader.setTimeFirstRequiredDive(0);
		List<Integer> ids = observe(reader);

		List<Dive> dives = reader.readDives();

		assertEquals(2, dives.size());
		assertEquals(45, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, dives.get(0)).intValue());
		// The depth field is scaled by 100: 18.5 gives 1850, and 12 in the second dive gives 1200.
		assertEquals(1850, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dives.get(0)).intValue());
		assertEquals(1200, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dives.get(1)).intValue());
		assertTrue(ids.contains(IrdaStatusMessage.DOWNLOAD_FINISHED));
		// The reader comes from getInstance, so its observers are removed to keep them out of the
		// next test.
		reader.deleteObservers();
	}

	@Test
	void wrongPinFailsPairingAndTheComputerAnswersNothing() throws Exception {
		BleDiveReader reader = BleDiveReader.getInstance();
		reader.setBleServiceInstance(pair(654321, "bonding failed"));
		reader.setTimeFirstRequiredDive(0);

		// A wrong PIN makes readDives throw IOException.
		assertThrows(IOException.class, reader::readDives);
	}

	@Test
	void connectionLostDuringTheDiveDataEndsInAnError() throws Exception {
		System.setProperty("jtrak.standin.unplugAfter", "300");
		BleDiveReader reader = BleDiveReader.getInstance();
		reader.setBleServiceInstance(pair(123456, "status 3"));
		reader.setTimeFirstRequiredDive(0);
		List<Integer> ids = observe(reader);

		// A lost link does not throw: readDives returns null and posts DOWNLOAD_CANCELED.
		assertNull(reader.readDives());

		assertTrue(ids.contains(IrdaStatusMessage.DOWNLOAD_CANCELED));
		assertFalse(ids.contains(IrdaStatusMessage.DOWNLOAD_FINISHED));
		reader.deleteObservers();
	}

	@Test
	void settingsAndClockWrittenAreReadBack() throws Exception {
		BleSettingsReader reader = BleSettingsReader.getInstance();
		reader.setBleServiceInstance(pair(123456, "status 3"));
		GalileoSettings settings = reader.readSettingsFromBleDC();
		assertEquals(50, settings.getDeviceType());
		// XOR with 0x200 flips bit 9, so the value always differs from what was read: 0x000
		// becomes 0x200, and 0x3FF becomes 0x1FF.
		long changed = settings.getDive_settings_2() ^ 0x200L;
		settings.setDive_settings_2(changed);
		settings.setOwnerInfo("A. Diver\r\n+49 123");
		settings.set_time_counter(1);

		BleSettingsWriter writer = BleSettingsWriter.getInstance();
		writer.setBleServiceInstance(reader.getBleServiceInstance());
		writer.writeSettingsToBleDC(settings);
		// A second pair() on the same bgapi, which again expects "status 5", then the passkey
		// request and "status 3".
		reader.setBleServiceInstance(pair(123456, "status 3"));
		GalileoSettings again = reader.readSettingsFromBleDC();

		assertEquals(changed, again.getDive_settings_2());
		// The "\r\n" written comes back as "\n", followed by further line ends.
		assertTrue(again.getOwnerInfo().startsWith("A. Diver\n+49 123\n\n"));
		// The expected device time is TCUtils.getDate() plus getPCsUTC(), minus the device's UTC
		// offset times 120. For example, an offset of 4 subtracts 480.
		long pcClock = TCUtils.getDate() + TCUtils.getPCsUTC() - again.getUtc_offset() * 120L;
		assertTrue(Math.abs(again.get_time_counter() - pcClock) < 60, "device clock set to the PC's");
	}
}

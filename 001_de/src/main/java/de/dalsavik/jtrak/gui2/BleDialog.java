/*
 * Runs a Swing dialog that scans for Bluetooth LE devices through a BLED112 dongle, lets the user
 * pick and pair a dive computer with a six-digit PIN, then walks its GATT services to find the
 * read and write characteristic handles. showSelectBleDeviceDlg opens a modal dialog and starts a
 * background thread. That thread makes this object the only BGAPI listener and starts the scan,
 * and scan responses fill the device list. Connecting, encryption, the PIN prompt and service
 * discovery then move forward one BGAPI callback at a time, sharing the connection, bleDevice,
 * discovery_state and handle fields. When discovery ends the Close button is clicked from code,
 * the dialog returns, and the caller gets the BLEServiceInstance or null.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.com.ble.BLED112Connection;
import de.dalsavik.jtrak.com.ble.GattAttributes;
import de.dalsavik.jtrak.com.ble.lib.BLEAttribute;
import de.dalsavik.jtrak.com.ble.lib.BLEDevice;
import de.dalsavik.jtrak.com.ble.lib.BLEDeviceList;
import de.dalsavik.jtrak.com.ble.lib.BLEService;
import de.dalsavik.jtrak.com.ble.lib.BLEServiceInstance;
import de.dalsavik.jtrak.gui2.framework.IntegerField;
import de.dalsavik.jtrak.gui2.framework.RequestFocusListener;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOError;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.thingml.bglib.BDAddr;
import org.thingml.bglib.BGAPI;
import org.thingml.bglib.BGAPIListener;

/**
 * Most receive_ callbacks are empty, and only the scan, connection status, passkey and GATT
 * discovery callbacks move the pairing state.
 */
public class BleDialog implements BGAPIListener {
	private JPanel panelFrame;
	private JButton buttonDiscover;
	private JButton buttonConnect;
	private JList listBleDevices;
	private JTextField txtStatus;
	private JButton buttonClose;

	/**
	 * Null until connectToDongle runs, and every send_ call in this class needs it, so the dongle
	 * setup must come before connecting or pairing.
	 */
	protected BGAPI bgapi;
	/**
	 * Serves as the JList model; discoverDevices clears it and receive_gap_scan_response adds to
	 * it.
	 */
	protected BLEDeviceList devList;
	private BLED112Connection connectionDongle;
	private JPanel parentPanel;
	/**
	 * Zero means no usable PIN was entered (cancelled, empty or all zeros).
	 */
	private int pinCode = 0;
	/**
	 * GATT handles of the write and read characteristics; 0 means not found yet, and
	 * isHandleInfoOK needs both above 0.
	 */
	private int wrdHandle = 0;
	private int rdHandle = 0;
	/**
	 * Makes only the first passkey request per connection show the PIN dialog; set back to true
	 * when a link is dropped from this dialog.
	 */
	private boolean askPinCode = true;
	private String comPort = null;

	/**
	 * connectionDongle and parentPanel stay null with this constructor, and showSelectBleDeviceDlg
	 * reads the dongle's serial port, so that path needs the two-argument constructor.
	 */
	public BleDialog() {
		init();
	}

	/**
	 * The dongle must be non-null here because its port name is logged at once.
	 */
	public BleDialog(BLED112Connection bleConnection, JPanel parentPanel) {
		init();
		this.connectionDongle = bleConnection;
		this.parentPanel = parentPanel;
		logger.debug("choosen com port: "+ connectionDongle.getSerialPort().getName());
	}

	private static Logger logger = Logger.getLogger(BleDialog.class);

	// Discovery states
	private static final int IDLE = 0;
	/**
	 * SERVICES means the primary-service read is outstanding; ATTRIBUTES means services are being
	 * walked one find_information request at a time.
	 */
	private static final int SERVICES = 1;
	private static final int ATTRIBUTES = 2;

	/**
	 * Builds the panel that the option dialog later shows; Connect starts disabled and a list
	 * click enables it.
	 */
	private void init() {
		panelFrame = new JPanel();
		panelFrame.setLayout(new BoxLayout(panelFrame, BoxLayout.Y_AXIS));
		JPanel panelBle = new JPanel(new FlowLayout());
		panelBle.setBorder(BorderFactory.createTitledBorder("Bluetooth"));
		buttonDiscover = new JButton("Discover");
		buttonConnect = new JButton("Connect");
		txtStatus = new JTextField();
		txtStatus.setEditable(false);

		listBleDevices = new JList();
		listBleDevices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listBleDevices.setBorder(BorderFactory.createTitledBorder("Devices"));
		JScrollPane scrollDevices = new JScrollPane();
		scrollDevices.add(listBleDevices);
		// The viewport view set here is what actually displays the list inside the scroll pane.
		scrollDevices.setViewportView(listBleDevices);
		scrollDevices.setBackground(panelFrame.getBackground());

		panelBle.add(buttonDiscover);
		panelBle.add(buttonConnect);
		panelFrame.add(panelBle);
		panelFrame.add(scrollDevices);
		panelFrame.add(txtStatus);

		// One list object is reused for every scan, so the model given to the JList stays the same
		// instance.
		devList = new BLEDeviceList();

		buttonDiscover.addActionListener(onDiscoverClick());
		buttonConnect.addActionListener(onConnectClick());
		listBleDevices.addMouseListener(onListMouseClick());

		buttonConnect.setEnabled(false);
	}

	/**
	 * Blocks on a modal option dialog while scanning runs on another thread, and returns the
	 * instance built in receive_attclient_find_information_found, or null if discovery never
	 * completed.
	 */
	public BLEServiceInstance showSelectBleDeviceDlg() {

		// A new Close button is made on each call and is the dialog's only option; setting it as
		// the pane's value closes the dialog, and receive_attclient_procedure_completed also
		// clicks it from code.
		buttonClose = new JButton("Close");
		buttonClose.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JOptionPane pane = getOptionPane((JComponent)e.getSource());
				pane.setValue(buttonClose);
			}
		});
		
		// Scanning starts on its own thread so the showOptionDialog call below can block until the
		// dialog closes.
		new Thread(new Runnable() {
			public void run() {
				connectAndDiscoverDevices();
			}
		}).start();

		Object [] options = {buttonClose};
		txtStatus.setText(this.connectionDongle.getSerialPort().getName());
		// The result is the index of the chosen option, so 0 for Close, or
		// JOptionPane.CLOSED_OPTION (-1) if the window was closed.
		int result =  JOptionPane.showOptionDialog(parentPanel, panelFrame, "Pairing Device", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

		logger.debug("result "  + result);
		// With no service instance, any open link is disconnected so a later call starts fresh,
		// and the PIN prompt is re-armed.
		if (bleServiceInstance == null) {
			if (connection > -1) {
				bgapi.send_connection_disconnect(connection);
				buttonConnect.setEnabled(true);
				askPinCode = true;
			}
		}
		return bleServiceInstance;
	}

	/**
	 * Recurses up the parent chain from the clicked button until it reaches the enclosing
	 * JOptionPane.
	 */
	protected JOptionPane getOptionPane(JComponent parent) {
		JOptionPane pane = null;
		if (!(parent instanceof JOptionPane)) {
			pane = getOptionPane((JComponent)parent.getParent());
		} else {
			pane = (JOptionPane) parent;
		}
		return pane;
	}

	private ActionListener onConnectClick() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				connectToDevice();
			}
		};
	}

	@SuppressWarnings("unused")
	private ActionListener onDisconnectClick() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				devList.clear();
				bleDevice = null;
				if (connection > -1) {
					bgapi.send_connection_disconnect(connection);
					buttonConnect.setEnabled(true);
					askPinCode = true;
				}
				discovery_state = IDLE;
			}
		};
	}
	
	/**
	 * Runs the same dongle setup and scan as the background thread, but on the Swing event thread.
	 */
	private ActionListener onDiscoverClick() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				connectAndDiscoverDevices();
			}
		};
	}

	@SuppressWarnings("unused")
	private ActionListener onTestClick() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				bgapi.send_attclient_attribute_write( connection, wrdHandle, new byte[] {0x09, (byte) 0xc6, 0x00,0x00,0x00,0x00,0x10,0x27,0x00,0x00});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				bgapi.send_attclient_attribute_write( connection, wrdHandle, new byte[] {0x01, (byte) 0xe0});
			}
		};
	}

	/**
	 * A single click on an entry enables Connect and resets the status text; a double click also
	 * connects at once.
	 */
	private MouseListener onListMouseClick() {
		return new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				BLEDevice d = (BLEDevice)listBleDevices.getSelectedValue();
				if (d != null) {	
					buttonConnect.setEnabled(true);
					txtStatus.setText(connectionDongle.getSerialPort().getName());
					if (evt.getClickCount() == 2) {
						connectToDevice();
					}
				} 
			}
		};
	}

	/* Helper methods */
	private void connectToDongle(){
		// Clearing the listeners before adding this object means only this dialog receives BGAPI
		// events from now on.
		bgapi = connectionDongle.getBgApi();
		bgapi.listeners.clear();	
		bgapi.addListener(this);
		buttonDiscover.setEnabled(true);
		// The reply arrives in receive_system_get_info and is only logged.
		bgapi.send_system_get_info();
		bgapi.send_sm_delete_bonding(0xFF); //BLE_GAP_BONDING_INVALID
		// Setting both handles to 0 makes isHandleInfoOK false, so the next encrypted connection
		// status starts service discovery again.
		setWrdHandle(0);
		setRdHandle(0);
		
	}
	/**
	 * Clears old results and starts a new scan; every response arrives in
	 * receive_gap_scan_response.
	 */
	private void discoverDevices() {
		devList.clear();
		listBleDevices.setModel(devList);
		logger.debug("discover");
		bgapi.send_gap_set_scan_parameters(10, 250, 1);
		bgapi.send_gap_discover(1);	
		txtStatus.setText(connectionDongle.getSerialPort().getName());
	}

	/**
	 * Only an entry whose name contains "UWATEC", "ALADIN", "G2" or "SCUBAPRO", ignoring case, is
	 * connected. For example "Aladin Square" passes through "ALADIN", while "Phone" gets the
	 * failure text. On success the wait cursor stays on until discovery finishes.
	 */
	private void connectToDevice() {
		panelFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		BLEDevice d = (BLEDevice)listBleDevices.getSelectedValue();
		// Bluegiga min interval=6 max_intreval=16 , timeout=100
		if (d == null || (!(d.getName().toUpperCase().contains("Uwatec".toUpperCase())) &&   ( ! d.getName().toUpperCase().contains("Aladin".toUpperCase())) && ( ! d.getName().toUpperCase().contains("G2".toUpperCase())) && ( ! d.getName().toUpperCase().contains("Scubapro".toUpperCase())))) {
			logger.debug("Ble Device NULL");
			txtStatus.setText(Resources.getString("set.txt.ble.connection.failed"));
			panelFrame.setCursor(Cursor.getDefaultCursor());
		} else {
			// Bonding is allowed and security parameters are set before the direct connect, so
			// pairing can proceed when the device asks for a passkey.
			bgapi.send_sm_set_bondable_mode(1); // yes
			bgapi.send_sm_set_parameters(1,16,4);
			logger.debug( "Create device: " + d.toString());
			logger.debug("Get Address: " + d.getAddress());
			logger.debug("Get Name: " + d.getName());	
			// The outcome arrives in receive_connection_status rather than as a return value.
			bgapi.send_gap_connect_direct(BDAddr.fromString(d.getAddress()),0,0x6,0x10,100,0);
		}
	}
	
	private boolean seekUwatecDevice() {
		boolean result = false;
		panelFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		bleDevice= devList.getDeviceNearby("Aladin");
		if (bleDevice != null){
			result = true;
		} else {
			bleDevice= devList.getDeviceNearby("Uwatec");
			if (bleDevice != null){
				result = true;
			}  
		}
		panelFrame.setCursor(Cursor.getDefaultCursor());
		return result;
	}

	/**
	 * An IOError from the dongle shows a warning. The finally block restores the cursor on both
	 * paths, including after the return in the catch.
	 */
	private void connectAndDiscoverDevices() {
		panelFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			connectToDongle();
			discoverDevices();		
		} catch (IOError ex){
			JOptionPane.showMessageDialog(parentPanel, Resources.getString("set.txt.ble.no_bluegiga"), Resources.getString("messages.jtrak.info"), JOptionPane.WARNING_MESSAGE);
			return;
		} finally {
			panelFrame.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Sends the PIN for the current connection only when a list entry is selected and a link
	 * exists. It then sleeps five seconds on the calling thread, so the caller's next step runs
	 * after that pause.
	 */
	private void bondBleDevice() {
		logger.debug( "Bond");
		BLEDevice d = (BLEDevice)listBleDevices.getSelectedValue();
		if(d != null){		
			logger.debug("Get Address: " + d.getAddress());
			logger.debug("Get Rssi: " +d.getRssi());
			if (connection > -1) {
				logger.debug("send_sm_passkey_entry");
				bgapi.send_sm_passkey_entry(connection,getPinCode());
			} else {
				logger.debug( "no connection, handle invalid");
			}
		} else{
			logger.debug( "Ble Device NULL");
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads primary service declarations over the whole handle range 0x0001 to 0xFFFF. Each
	 * service found arrives in receive_attclient_group_found, and the end of the read arrives in
	 * receive_attclient_procedure_completed.
	 */
	private void discoverServices() {
		// discover services here - and fill handles
		discovery_state = SERVICES;
		bgapi.send_attclient_read_by_group_type( connection, 0x0001, 0xFFFF,GattAttributes.GATT_PRIMARY_SERVICE_DECLARATION_BYTES);
	}
	
	/**
	 * Returns the entered PIN, or 0 on Cancel or empty input. Leading zeros drop in parsing:
	 * "012345" gives 12345, and the preset "000000" gives 0, which the caller treats as no PIN. On
	 * Ready, Discover and Close are disabled until discovery re-enables Close.
	 */
	private int showPairingDialog() {
		JPanel panel = new JPanel();
		panel.add(new JLabel("Enter 6 Digit Pin Code"));
		IntegerField intField = new IntegerField(6);
		Font font = intField.getFont();
		intField.setFont(font.deriveFont(Font.BOLD));
		intField.setHorizontalAlignment(SwingConstants.CENTER);
		intField.setText("000000");
		intField.setVisible(true);
		intField.addAncestorListener(new RequestFocusListener());
		// The preset zeros are selected, so typed digits replace them.
		intField.selectAll();

		panel.add(intField);

		Object [] options = {"Ready", "Cancel"};		
		int msgType = JOptionPane.INFORMATION_MESSAGE;
		// For one OS value the dialog uses the warning message type instead of the information
		// type.
		if(JTrakConstants.getOS() == 3) {
			msgType = JOptionPane.WARNING_MESSAGE;
		}
		int result =  JOptionPane.showOptionDialog(parentPanel, panel, "Pairing Device", JOptionPane.YES_NO_OPTION, msgType, null, options, options[0]);
		// Option index 0 is "Ready".
		if ( result == 0 && intField.getText().length() > 0){
			buttonDiscover.setEnabled(false);
			buttonClose.setEnabled(false);
			return Integer.parseInt(intField.getText());
		} else {
			panelFrame.setCursor(Cursor.getDefaultCursor());
			return 0;
		}
	}
	
	public String getComPort() {
		return comPort;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}
	
	public int getPinCode() {
		return pinCode;
	}

	private void setPinCode(int pinCode) {
		this.pinCode = pinCode;
	}

	public int getWrdHandle() {
		return wrdHandle;
	}

	private void setWrdHandle(int wrdHandle) {
		this.wrdHandle = wrdHandle;
	}

	public int getRdHandle() {
		return rdHandle;
	}

	private void setRdHandle(int rdHandle) {
		this.rdHandle = rdHandle;
	}

	/**
	 * True only once both the read and the write characteristic have been found during attribute
	 * discovery.
	 */
	public boolean isHandleInfoOK() {
		return this.getRdHandle() > 0 && this.getWrdHandle() > 0;
	}

	/* Discovery temp values
	 * DO NOT USE outside discovery methods
	 *  */
	private Iterator<BLEService> discovery_it = null;
	private BLEService discovery_srv = null;
	private int discovery_state = IDLE;
	private boolean isBleConnceted;

	/* Overrides */

	@Override
	public void receive_system_reset() {
	}

	@Override
	public void receive_system_hello() {
		logger.debug( "Hello...");
		isBleConnceted = true;
	}

	@Override
	public void receive_system_address_get(BDAddr address) {
	}

	@Override
	public void receive_system_reg_write(int result) {
	}

	@Override
	public void receive_system_reg_read(int address, int value) {
	}

	@Override
	public void receive_system_get_counters(int txok, int txretry, int rxok,
			int rxfail) {
	}

	@Override
	public void receive_system_get_connections(int maxconn) {
	}

	@Override
	public void receive_system_read_memory(int address, byte[] data) {
	}

	/**
	 * Answers the send_system_get_info sent in connectToDongle; only logged.
	 */
	@Override
	public void receive_system_get_info(int major, int minor, int patch,
			int build, int ll_version, int protocol_version, int hw) {
		logger.debug( "Connected. BLED112:" + major
				+ "." + minor
				+ "." + patch
				+ " (" + build + ") "
				+ "ll=" + ll_version
				+ " hw=" + hw);
	}

	@Override
	public void receive_system_endpoint_tx() {
	}

	@Override
	public void receive_system_whitelist_append(int result) {
	}

	@Override
	public void receive_system_whitelist_remove(int result) {
	}

	@Override
	public void receive_system_whitelist_clear() {
	}

	@Override
	public void receive_system_boot(int major, int minor, int patch, int build,
			int ll_version, int protocol_version, int hw) {		
		
	}

	@Override
	public void receive_system_debug(byte[] data) {
	}

	@Override
	public void receive_system_endpoint_rx(int endpoint, byte[] data) {
	}

	@Override
	public void receive_flash_ps_defrag() {
	}

	@Override
	public void receive_flash_ps_dump() {
	}

	@Override
	public void receive_flash_ps_erase_all() {
	}

	@Override
	public void receive_flash_ps_save(int result) {
	}

	@Override
	public void receive_flash_ps_load(int result, byte[] value) {
	}

	@Override
	public void receive_flash_ps_erase() {
	}

	@Override
	public void receive_flash_erase_page(int result) {
	}

	@Override
	public void receive_flash_write_words() {
	}

	@Override
	public void receive_flash_ps_key(int key, byte[] value) {
	}

	@Override
	public void receive_attributes_write(int result) {
	}

	@Override
	public void receive_attributes_read(int handle, int offset, int result,
			byte[] value) {
	}

	@Override
	public void receive_attributes_read_type(int handle, int result,
			byte[] value) {
	}

	@Override
	public void receive_attributes_user_response() {
	}

	@Override
	public void receive_attributes_value(int connection, int reason,
			int handle, int offset, byte[] value) {
		logger.debug("Attribute Value att=" + Integer.toHexString(handle) + " val = " + bytesToString(value));
	}

	@Override
	public void receive_attributes_user_request(int connection, int handle,
			int offset) {
	}

	@Override
	public void receive_connection_disconnect(int connection, int result) {
	}

	@Override
	public void receive_connection_get_rssi(int connection, int rssi) {
	}

	@Override
	public void receive_connection_update(int connection, int result) {
	}

	@Override
	public void receive_connection_version_update(int connection, int result) {
	}

	@Override
	public void receive_connection_channel_map_get(int connection, byte[] map) {
	}

	@Override
	public void receive_connection_channel_map_set(int connection, int result) {
	}

	@Override
	public void receive_connection_features_get(int connection, int result) {
	}

	@Override
	public void receive_connection_get_status(int connection) {
	}

	@Override
	public void receive_connection_raw_tx(int connection) {
	}

	/**
	 * -1 means no link. Set when a connected, unencrypted status arrives, and set back to -1 when
	 * a status lacks the connected bit; disconnects and passkey entry check it first.
	 */
	protected int connection = -1;
	/**
	 * Found by address when the link comes up; the GATT discovery callbacks ignore events while it
	 * is null.
	 */
	protected BLEDevice bleDevice = null;
	/**
	 * Created once both handles are known, and returned by showSelectBleDeviceDlg.
	 */
	protected BLEServiceInstance bleServiceInstance = null;

	/**
	 * These values match bit 0 and bit 1, which receive_connection_status tests as the literals
	 * 0x01 and 2.
	 */
	public static final int connection_connected = 0x01;	// This status flag tells if the connection exists to a remote peer.	
	public static final int connection_encrypted = 0x02;	// This status flag tells if the connection is encrypted.	

	
	/**
	 * Picks one of four cases from the flags: connected and encrypted starts discovery; connected,
	 * unencrypted and unbonded starts encryption; connected, unencrypted and bonded reports
	 * bonding failure; not connected clears the link. For example, flags 0x05 with bonding 0xFF
	 * starts encryption, 0x03 starts discovery if the handles are unset, and 0x00 means the link
	 * was lost.
	 */
	@Override
	public void receive_connection_status(int conn, int flags, BDAddr address,
			int address_type, int conn_interval, int timeout, int latency,
			int bonding) {
		/*
		 * The new connection parameters will be passed to this event.
		 * For bonded devices, the previous bonding status will also be passed to this event.
		 * 
		 * * conn Connection handle
		 * * flags Bit mask that indicates what fields in this event are valid
		 *  0: connection_connected - This status flag tells if the connection exists to a remote peer.
		 *  1: connection_encrypted - This status flag tells if the connection is encrypted.
		 *  2: connection_completed - This status flag is set when a new connection has been established.
		 *  3: connection_parameters_change - This status flag is set when connection parameters change.
		 * 
		 * * address Remote device address
		 * * address_type Remote device address type
		 * * conn_interval Current connection interval
		 * * timeout Current supervision timeout (resolution of 10ms)
		 * * latency Current slave latency. This parameter defines how many connection intervals the slave can skip if it has no data to send. 
		 * * bonding Bonding handle (0xff if not bonded)
		 */
		if ((flags & 0x01) != 0) {
			logger.debug("Bonding " + bonding + "  flags " + flags);
			// The encrypted branch uses the connection field stored by the earlier unencrypted
			// status event, and skips discovery if both handles are already known.
			if ((flags & 2) != 0 ) {
				if ( !isHandleInfoOK()) {
					discoverServices();
				}
			} else {
				// 0xFF means the device has no bond yet. The connection is then stored and
				// encryption is started, and the passkey prompt that follows is handled in
				// receive_sm_passkey_request.
				if ( bonding == 0xFF ) {
					logger.debug( "Connection established, connection: " + conn);
					bleDevice= devList.getFromAddress(address.toString());
					connection = conn;
					bgapi.send_sm_encrypt_start(connection,bonding);
					buttonConnect.setEnabled(false);
				} else {
					txtStatus.setText(Resources.getString("set.txt.ble.bonding.failed"));
				}
			}
		} else {
			// Clearing the connection and device makes the discovery callbacks and passkey entry
			// ignore this link from now on.
			logger.debug( "Connection lost!");
			connection = -1;
			bleDevice= null;
			buttonConnect.setEnabled(true);
		}
	}

	@Override
	public void receive_connection_version_ind(int connection, int vers_nr,
			int comp_id, int sub_vers_nr) {
	}

	@Override
	public void receive_connection_feature_ind(int connection, byte[] features) {
	}

	@Override
	public void receive_connection_raw_rx(int connection, byte[] data) {
	}

	@Override
	public void receive_connection_disconnected(int connection, int reason) {
	}

	@Override
	public void receive_attclient_find_by_type_value(int connection, int result) {
	}

	@Override
	public void receive_attclient_read_by_group_type(int connection, int result) {
	}

	@Override
	public void receive_attclient_read_by_type(int connection, int result) {
	}

	@Override
	public void receive_attclient_find_information(int connection, int result) {
	}

	@Override
	public void receive_attclient_read_by_handle(int connection, int result) {
		
	}

	@Override
	public void receive_attclient_attribute_write(int connection, int result) {
		
	}

	@Override
	public void receive_attclient_write_command(int connection, int result) {		
	}

	@Override
	public void receive_attclient_reserved() {		
	}

	@Override
	public void receive_attclient_read_long(int connection, int result) {		
	}

	@Override
	public void receive_attclient_prepare_write(int connection, int result) {
		
	}

	@Override
	public void receive_attclient_execute_write(int connection, int result) {
		
	}

	@Override
	public void receive_attclient_read_multiple(int connection, int result) {		
	}

	@Override
	public void receive_attclient_indicated(int connection, int attrhandle) {		
	}

	/**
	 * Drives the service walk. The first completion after the service read takes an iterator over
	 * the found services, switches to ATTRIBUTES, and in the same call asks for the first
	 * service's attributes. Each later completion asks for the next one, so three services take
	 * four completions. After the last, the state goes back to IDLE and Close is clicked as
	 * "Ready", which ends the modal dialog.
	 */
	@Override
	public void receive_attclient_procedure_completed(int connection,
			int result, int chrhandle) {	
		if (discovery_state != IDLE && bleDevice != null) {

			if (discovery_state == SERVICES) {
				discovery_it = bleDevice.getServices().values().iterator();
				discovery_state = ATTRIBUTES;
			}

			if (discovery_state == ATTRIBUTES) {
				if (discovery_it.hasNext()) {
					discovery_srv = discovery_it.next();
					bgapi.send_attclient_find_information( connection, discovery_srv.getStart(), discovery_srv.getEnd());
				} else { 
					// done
					logger.debug( "Discovery completed:");
					logger.debug( bleDevice.getGATTDescription());
					discovery_state = IDLE;
					panelFrame.setCursor(Cursor.getDefaultCursor());
					buttonClose.setEnabled(true);
					buttonClose.setText("Ready");
					// ###  Close window after btn discovery
					buttonClose.doClick();				
				}
			}
		}
		// A nonzero result is only logged and does not stop or reset the walk.
		if (result != 0) {
			logger.error( "Attribute Procedure Completed with error code 0x" + Integer.toHexString(result));
		}
	}

	/**
	 * Each primary service is stored in the device's service map keyed by its UUID string, so a
	 * repeated UUID replaces the earlier entry; events while no device is set are dropped.
	 */
	@Override
	public void receive_attclient_group_found(int connection, int start,
			int end, byte[] uuid) {
		if (bleDevice != null) {
			BLEService srv = new BLEService(uuid, start, end);
			bleDevice.getServices().put(srv.getUuidString(), srv);
			if (Arrays.equals(uuid, GattAttributes.UWATEC_SERVICE_BYTES)) {
				logger.debug( "UWATEC_SERVICE_BYTES found");
			}
		}
	}

	@Override
	public void receive_attclient_attribute_found(int connection, int chrdecl,
			int value, int properties, byte[] uuid) {
	}

	/**
	 * Adds each found attribute to the service being walked and records the read and write handles
	 * by UUID. The instance is built only the first time both handles are known; later calls see
	 * it non-null and skip. The config handle is the read handle plus one, so a read handle of
	 * 0x10 gives 0x11. The instance waits one second, then subscribes to notifications.
	 */
	@Override
	public void receive_attclient_find_information_found(int connection,
			int chrhandle, byte[] uuid) {
		if (discovery_state == ATTRIBUTES && discovery_srv != null) {
			logger.debug( "discovery_state ATTRIBUTES");
			BLEAttribute att = new BLEAttribute(uuid, chrhandle);
			discovery_srv.getAttributes().add(att);
			if (Arrays.equals(uuid, GattAttributes.BLETALK_DATA_WRITE_BYTES)) {
				logger.debug( "BLETALK WRITE found  handle => " + Integer.toHexString(chrhandle));
				this.setWrdHandle(chrhandle) ; 
			}
			if (Arrays.equals(uuid, GattAttributes.BLETALK_DATA_READ_BYTES)) {
				logger.debug( "BLETALK READ found  handle => " + Integer.toHexString(chrhandle));
				this.setRdHandle(chrhandle);
			}
			if (this.isHandleInfoOK()) {
				int interval_handle = 0;
				int config_handle = getRdHandle()+1;
				
				if(bleServiceInstance == null){
					logger.debug("config_handle: " + Integer.toHexString(config_handle));
					bleServiceInstance =
							new BLEServiceInstance(bgapi, connection, getRdHandle(),getWrdHandle(),interval_handle, config_handle);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}			
					bleServiceInstance.subscribeNotifications();
					logger.debug("Set option bleServiceInstance: " + Integer.toHexString(getRdHandle()) + " " + Integer.toHexString(getWrdHandle()));
				}
			}
		}
	}

	/**
	 * The log label reads READ only for the handle recorded as the read characteristic.
	 */
	@Override
	public void receive_attclient_attribute_value(int connection, int atthandle,
			int type, byte[] value) {
		if(atthandle == rdHandle)
			logger.debug("Attclient READ att=" + Integer.toHexString(atthandle) + " val = " + bytesToString(value));
			else
			logger.debug("Attclient Value att=" + Integer.toHexString(atthandle) + " val = " + bytesToString(value));		
	}

	@Override
	public void receive_attclient_read_multiple_response(int connection,
			byte[] handles) {
	}

	@Override
	public void receive_sm_encrypt_start(int handle, int result) {
	}

	@Override
	public void receive_sm_set_bondable_mode() {
	}

	@Override
	public void receive_sm_delete_bonding(int result) {
	}

	@Override
	public void receive_sm_set_parameters() {
	}

	@Override
	public void receive_sm_passkey_entry(int result) {
	}

	@Override
	public void receive_sm_get_bonds(int bonds) {
	}

	@Override
	public void receive_sm_set_oob_data() {
	}

	@Override
	public void receive_sm_smp_data(int handle, int packet, byte[] data) {
	}

	@Override
	public void receive_sm_bonding_fail(int handle, int result) {
	}

	@Override
	public void receive_sm_passkey_display(int handle, int passkey) {
	}

	/**
	 * Prompts only while askPinCode is true. A PIN of 0 sends nothing and leaves askPinCode true,
	 * so the next request prompts again. Otherwise discovery is started before the passkey is
	 * sent, and the "pairing done" status appears only after bondBleDevice's five-second pause.
	 */
	@Override
	public void receive_sm_passkey_request(int handle) {
		logger.debug("receive_sm_passkey_request");
		if (askPinCode) {
			setPinCode(showPairingDialog());
			if (getPinCode() > 0) {
				txtStatus.setText(Resources.getString("set.txt.ble.pairing"));
				askPinCode = false;
				discoverServices();
				bondBleDevice();
				txtStatus.setText(Resources.getString("set.txt.ble.pairing.done"));
			} 
		} 
	}

	@Override
	public void receive_sm_bond_status(int bond, int keysize, int mitm, int keys) {
	}

	@Override
	public void receive_gap_set_privacy_flags() {
	}

	@Override
	public void receive_gap_set_mode(int result) {
	}

	@Override
	public void receive_gap_discover(int result) {
	}

	@Override
	public void receive_gap_connect_direct(int result, int connection_handle) {
	}

	@Override
	public void receive_gap_end_procedure(int result) {
	}

	@Override
	public void receive_gap_connect_selective(int result, int connection_handle) {
	}

	@Override
	public void receive_gap_set_filtering(int result) {
	}

	@Override
	public void receive_gap_set_scan_parameters(int result) {
	}

	@Override
	public void receive_gap_set_adv_parameters(int result) {
	}

	@Override
	public void receive_gap_set_adv_data(int result) {
	}

	@Override
	public void receive_gap_set_directed_connectable_mode(int result) {
	}

	/**
	 * Devices are matched by address, so repeated responses from one sender update a single entry,
	 * and a new address adds an entry. The name comes from the raw response bytes, trimmed, and
	 * replaces the stored one only when longer and not containing the upper-case "UWATEC". The
	 * RSSI is updated and changed is called on every response, even when the name stays the same.
	 */
	@Override
	public void receive_gap_scan_response(int rssi, int packet_type,
			BDAddr sender, int address_type, int bond, byte[] data) {
		BLEDevice d = devList.getFromAddress(sender.toString());
		if (d == null) {
			d = new BLEDevice(sender.toString());
			devList.add(d);				
		}
		String name = new String(data).trim();
		if (d.getName().length() < name.length() && !name.contains("Uwatec".toUpperCase())) {
			d.setName(name);
			logger.debug("name: "+d.getName());				
		}
		d.setRssi(rssi);
		devList.changed(d);
	}

	@Override
	public void receive_gap_mode_changed(int discover, int connect) {
	}

	@Override
	public void receive_hardware_io_port_config_irq(int result) {
	}

	@Override
	public void receive_hardware_set_soft_timer(int result) {
	}

	@Override
	public void receive_hardware_adc_read(int result) {
	}

	@Override
	public void receive_hardware_io_port_config_direction(int result) {
	}

	@Override
	public void receive_hardware_io_port_config_function(int result) {
	}

	@Override
	public void receive_hardware_io_port_config_pull(int result) {
	}

	@Override
	public void receive_hardware_io_port_write(int result) {
	}

	@Override
	public void receive_hardware_io_port_read(int result, int port, int data) {
	}

	@Override
	public void receive_hardware_spi_config(int result) {
	}

	@Override
	public void receive_hardware_spi_transfer(int result, int channel,
			byte[] data) {
	}

	@Override
	public void receive_hardware_i2c_read(int result, byte[] data) {
	}

	@Override
	public void receive_hardware_i2c_write(int written) {
	}

	@Override
	public void receive_hardware_set_txpower() {
	}

	@Override
	public void receive_hardware_io_port_status(int timestamp, int port,
			int irq, int state) {
	}

	@Override
	public void receive_hardware_soft_timer(int handle) {
	}

	@Override
	public void receive_hardware_adc_result(int input, int value) {
	}

	@Override
	public void receive_test_phy_tx() {
	}

	@Override
	public void receive_test_phy_rx() {
	}

	@Override
	public void receive_test_phy_end(int counter) {
	}

	@Override
	public void receive_test_phy_reset() {
	}

	@Override
	public void receive_test_get_channel_map(byte[] channel_map) {
	}


	/**
	 * Masks each byte to 0..255 and writes it in hex without zero padding, so {0x0A, (byte) 0xFF}
	 * becomes "[ a ff ]" and an empty array becomes "[ ]".
	 */
	public String bytesToString(byte[] bytes){
		StringBuffer result = new StringBuffer();
		result.append("[ ");
		for(byte b : bytes){
			result.append( Integer.toHexString(b&0xFF) + " ");
		} 
		result.append("]");
		return result.toString();
	}
}

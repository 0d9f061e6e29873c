/*
 * Builds the options dialog and, beside it, a hand-driven Bluetooth Low Energy session through a
 * serial BGAPI dongle. setOptions copies the Options object from LogbookManager into radio
 * buttons, combos and value panels. getData writes them back into that same object as 0/1 codes, a
 * port name, age, height and weight. seekConnectDevice fills the device area with a matching HID
 * device or, failing that, a rebuilt list of serial ports. The Bluetooth buttons send BGAPI
 * commands, and this dialog, registered as listener, receives the scan, connection and GATT
 * discovery callbacks that fill devList, the connection handle and the read and write handles.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.hidapi.HIDDeviceInfo;
import de.dalsavik.hidapi.HIDManager;
import de.dalsavik.jtrak.com.ble.BLED112Connection;
import de.dalsavik.jtrak.com.ble.GattAttributes;
import de.dalsavik.jtrak.com.ble.lib.BLEAttribute;
import de.dalsavik.jtrak.com.ble.lib.BLEDevice;
import de.dalsavik.jtrak.com.ble.lib.BLEDeviceList;
import de.dalsavik.jtrak.com.ble.lib.BLEService;
import de.dalsavik.jtrak.com.ble.lib.BLEServiceInstance;
import de.dalsavik.jtrak.gui2.framework.DialogFrame;
import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.gui2.framework.IntegerField;
import de.dalsavik.jtrak.gui2.framework.RequestFocusListener;
import de.dalsavik.jtrak.gui2.framework.ValuePanel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.KgToLbs;
import de.dalsavik.jtrak.util.MeterToFeet;
import de.dalsavik.jtrak.util.Transformator;
import de.dalsavik.jtrak.util.UnitUtils;
import de.dalsavik.jtrak.util.WinRegistry;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;
import org.thingml.bglib.BDAddr;
import org.thingml.bglib.BGAPI;
import org.thingml.bglib.BGAPIListener;

/**
 * Implements BGAPIListener itself, so setBleListener adds this dialog to bgapi and the callbacks
 * further down run here. Most callback bodies are empty; only scan responses, connection status,
 * GATT discovery, system info and attribute values change state or log.
 */
public class OptionsDialog extends DialogFrame implements BGAPIListener {
     private static Logger logger = Logger.getLogger(OptionsDialog.class);

     private static final long serialVersionUID = -1682266118064370430L;
     private static final String sq = "ALADIN Square";
     private static final String cu = "CURIE dive computer";
     private static final String cdl = "SCUBAPRO Cradle";

     /**
      * Scan results keyed by device address. receive_gap_scan_response adds and updates entries;
      * discoverDevices, the Discover handler and the Disconnect handler clear it; the found-device
      * poll installs it as the model of listBleDevices.
      */
     protected BLEDeviceList devList = new BLEDeviceList();

     /**
      * Created on demand from the text of the selected comboPort entry by the dongle connect and
      * Write handlers, then kept. The dongle disconnect handler closes its serial port and resets
      * it, but leaves the object for the next connect.
      */
     protected BLED112Connection connectionDongle;
     /**
      * Null until the dongle connection has handed out its BGAPI object, and set back to null by
      * the dongle disconnect handler. Handlers that call it inside a try show the "No BLE
      * connection available" message when it is missing.
      */
     protected BGAPI bgapi;
     /**
      * Device picked from the scan by the found-device poll and used by Connect and Bond. It is a
      * separate field from bledevice, which receive_connection_status fills from the connected
      * address and which the discovery callbacks read.
      */
     protected BLEDevice bleDevice;

     /**
      * Owner window, used as the parent of the pairing dialog.
      */
     private JFrame frame;

     private JPanel panelPort;
     private JPanel panelHID;

     /**
      * Holds the year strings built by getYearSelection. getData parses the selected one back to
      * an int, so the entries must stay plain digits.
      */
     private JComboBox comboBirthday = new JComboBox();
     /**
      * Unit index 0 shows meters and 1 shows feet, converted by MeterToFeet. adaptHeight and
      * setOptions choose the index, and getData treats getValue as meters.
      */
     private ValuePanel valueHeight = new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m",
          "ft" }, new Dimension(50, 22), true, 2);
     /**
      * Unit index 0 shows kilograms and 1 pounds, converted by KgToLbs. getData stores the value
      * it reads as a whole number, cutting off the fraction.
      */
     private ValuePanel valueWeight = new ValuePanel(new Transformator[] { new KgToLbs() }, new String[] {
          UnitUtils.WEIGHT_PREFIX_KG, "lbs" }, new Dimension(50, 22), true, 0);

     /**
      * Each radio button is paired with its neighbour in a ButtonGroup in init. getData and
      * setOptions code the first button of each unit and theme pair as 0 and the other as 1. For
      * the download pair, "all" is 1 and "new" is 0.
      */
     private JRadioButton radioMeter = new JRadioButton("m");
     private JRadioButton radioFeet = new JRadioButton("ft");
     private JRadioButton radioBar = new JRadioButton("bar");
     private JRadioButton radioPsi = new JRadioButton("psi");
     private JRadioButton radioCelcius = new JRadioButton("°C");
     private JRadioButton radioFahrenheit = new JRadioButton("°F");
     private JRadioButton radioLiter = new JRadioButton(UnitUtils.VOLUME_PREFIX_LITER);
     private JRadioButton radioCft = new JRadioButton("Cft");
     private JRadioButton radioKg = new JRadioButton(UnitUtils.WEIGHT_PREFIX_KG);
     private JRadioButton radioLbs = new JRadioButton("lbs");
     private JRadioButton radioFemale = new JRadioButton("Female");
     private JRadioButton radioMale = new JRadioButton("Male");
     private JRadioButton radioDark = new JRadioButton(Resources.getString("set.txt.background.dark"));
     private JRadioButton radioLight = new JRadioButton(Resources.getString("set.txt.background.light"));
     private JRadioButton radioDownloadAll = new JRadioButton(Resources.getString("set.txt.download.all"));
     private JRadioButton radioDownloadNew = new JRadioButton(Resources.getString("set.txt.download.new"));

     /**
      * After seekConnectDevice it holds a placeholder at index 0, then the IrDA and BLE entries,
      * then the serial port names. The dongle entry is added last when isWinVersion8Plus returns
      * true. getData stores the selected text only for an index above 0.
      */
     private JComboBox comboPort = new JComboBox();
     /**
      * Filled by seekHID with at most one matching device, or with "-" when the HID scan throws.
      */
     private JComboBox comboHID = new JComboBox();
     private JButton buttonRefresh = new JButton();
     /**
      * Hidden in init. Its list shows devList once the found-device poll has seen scan entries.
      */
     private JScrollPane scrollDevices = new JScrollPane();
     private JList listBleDevices = new JList();
     private JButton buttonBleConnect = new JButton();

     /**
      * Labelled "Discover". It opens the dongle and starts a scan, and is paired with
      * buttonBlueGigaDisconnect, which tears the dongle down again.
      */
     private JButton buttonBlueGigaConnect;
     private JButton buttonBlueGigaDisconnect;

     /**
      * Runs the same scan steps as discoverDevices. The dongle connect handler enables it once
      * bgapi exists, and the dongle disconnect handler disables it.
      */
     private JButton buttonDiscover;
     private JButton buttonConnect;
     private JButton buttonBond;
     private JButton buttonDisconnect;
     private JButton buttonDeleteBond;
     private JButton buttonSubscribe;
     private JButton buttonWrite;
     private JButton buttonDiscoverAttn;

     /**
      * Starting text only. The comboPort listener replaces it with the computer names that match
      * the chosen connection type.
      */
     private JLabel labelPort = new JLabel(Resources.getString("mf.txt.computer.meridian") + " / "
          + Resources.getString("mf.txt.computer.chromis") + " / " + Resources.getString("mf.txt.computer.mantis"));
     private JLabel labelHID = new JLabel(Resources.getString("set.txt.hiddevice"));
     /**
      * Static, so it is shared by all dialogs. seekCOM leaves it at the last identifier enumerated
      * or at the fixed device path, and choosing the IrDA entry clears it.
      */
     static CommPortIdentifier portID;
     /**
      * Enumeration obtained by the last seekCOM call, walked there on the non-3 OS branch.
      */
     static Enumeration portList;

     // Create a list variable to hold com port lists
     ArrayList<String> portListe = new ArrayList<String>();

     private LogbookManager mFacade = LogbookManager.getInstance();

     /**
      * getData writes the widget values into this object and returns it; setOptions reads from it
      * and may write defaults into it.
      */
     private Options currentOptions = mFacade.getCurrentOptions();

     /**
      * Captured once at construction. getData and setOptions both convert between age and birth
      * year against this year.
      */
     final Calendar date = Calendar.getInstance();
     /**
      * Set from the pairing dialog. 0 stands for no PIN, and Connect starts bonding and service
      * discovery only when the value is above 0.
      */
     private int pinCode = 0;
     /**
      * Handle of the attribute whose UUID equals BLETALK_DATA_WRITE_BYTES, set during attribute
      * discovery. It is 0 until found, and the Write handler sends its values to it.
      */
     private int wrdHandle = 0;
     /**
      * Handle of the BLETALK_DATA_READ_BYTES attribute, 0 until found. Subscribe and
      * BLEServiceInstance use the handle right after it as the configuration handle.
      */
     private int rdHandle = 0;
     private boolean askPinCode = true;
     /**
      * Set by Subscribe and cleared by the dongle disconnect handler. While true,
      * receive_attributes_value logs incoming values.
      */
     protected boolean buttonWritePressed = false;

     /**
      * States of the GATT discovery walk in receive_attclient_procedure_completed. IDLE ignores
      * completions, SERVICES waits for the primary service list, and ATTRIBUTES searches the
      * services one by one. The Discovery button and bondBleDeviceDiscoverServices set SERVICES
      * through the literal 1.
      */
     private static final int IDLE = 0;
     private static final int SERVICES = 1;
     private static final int ATTRIBUTES = 2;

     /**
      * Builds all widgets and runs a first device scan in init, then sizes the window with pack.
      * The fields get their values from currentOptions only when setOptions is called.
      */
     public OptionsDialog(JFrame owner, String title, boolean modal) {
          super(owner, title, modal);
          this.frame = owner;
          setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
          init();
          pack();
     }

     /**
      * Lays out the download, personal and user info tabs, wires every button, radio and combo
      * listener, and ends with a first device scan through seekConnectDevice.
      */
     private void init() {
          JTabbedPane tabPane = new JTabbedPane();
          // Sizes derive from this width: WIDTH - 305 gives 100 for labels, WIDTH - 325 gives 80
          // per radio button, WIDTH - 245 gives 160 per unit pair, and WIDTH - 225 gives 180 for
          // the theme pair.
          final int WIDTH = 405;
          EditPanel unitPanel = new EditPanel(1);
          // The empty titled border is added only when JTrakConstants.getOS returns 1.
          if (JTrakConstants.getOS() == 1) {
               unitPanel.setBorder(BorderFactory.createTitledBorder(""));
          }
          unitPanel.setLabelSize(new Dimension(WIDTH - 305, 25));
          EditPanel panelBackground = new EditPanel(2);
          panelBackground.addProperty("", radioDark, new Dimension(WIDTH - 325, 25));
          panelBackground.addProperty("", radioLight, new Dimension(WIDTH - 325, 25));
          unitPanel.addProperty(Resources.getString("mf.txt.theme") + ":", panelBackground, new Dimension(WIDTH - 225,
               25));

          // The ButtonGroup makes the two theme buttons exclusive, and each unit pair below is
          // grouped the same way. getData still maps a pair with nothing selected to the second
          // code.
          ButtonGroup groupBackground = new ButtonGroup();
          groupBackground.add(radioDark);
          groupBackground.add(radioLight);

          // A 1-pixel-high gray panel as wide as the tab separates the theme row from the unit
          // rows.
          JPanel line = new JPanel();
          line.setBackground(Color.LIGHT_GRAY);
          unitPanel.addProperty("", line, new Dimension(WIDTH, 1));

          EditPanel panelDistance = new EditPanel(2);
          panelDistance.addProperty("", radioMeter, new Dimension(WIDTH - 325, 25));
          panelDistance.addProperty("", radioFeet, new Dimension(WIDTH - 325, 25));
          unitPanel.addProperty(Resources.getString("set.txt.length") + ":", panelDistance, new Dimension(WIDTH - 245,
               25));

          ButtonGroup groupDistance = new ButtonGroup();
          groupDistance.add(radioMeter);
          groupDistance.add(radioFeet);

          EditPanel panelPressure = new EditPanel(2);
          panelPressure.addProperty("", radioBar, new Dimension(WIDTH - 325, 25));
          panelPressure.addProperty("", radioPsi, new Dimension(WIDTH - 325, 25));
          unitPanel.addProperty(Resources.getString("set.txt.pressure") + ":", panelPressure, new Dimension(WIDTH - 245,
               25));

          ButtonGroup groupPressure = new ButtonGroup();
          groupPressure.add(radioBar);
          groupPressure.add(radioPsi);

          EditPanel panelTemp = new EditPanel(2);
          panelTemp.addProperty("", radioCelcius, new Dimension(WIDTH - 325, 25));
          panelTemp.addProperty("", radioFahrenheit, new Dimension(WIDTH - 325, 25));
          unitPanel.addProperty(Resources.getString("set.txt.temperature") + ":", panelTemp, new Dimension(WIDTH - 245,
               25));

          ButtonGroup groupTemp = new ButtonGroup();
          groupTemp.add(radioCelcius);
          groupTemp.add(radioFahrenheit);

          EditPanel panelVolume = new EditPanel(2);
          panelVolume.addProperty("", radioLiter, new Dimension(WIDTH - 325, 25));
          panelVolume.addProperty("", radioCft, new Dimension(WIDTH - 325, 25));
          unitPanel.addProperty(Resources.getString("set.txt.volume") + ":", panelVolume, new Dimension(WIDTH - 245, 25));

          ButtonGroup groupVolume = new ButtonGroup();
          groupVolume.add(radioLiter);
          groupVolume.add(radioCft);

          EditPanel panelWeight = new EditPanel(2);
          panelWeight.addProperty("", radioKg, new Dimension(WIDTH - 325, 25));
          panelWeight.addProperty("", radioLbs, new Dimension(WIDTH - 325, 25));
          unitPanel.addProperty(Resources.getString("set.txt.weight") + ":", panelWeight, new Dimension(WIDTH - 245, 25));

          ButtonGroup groupWeight = new ButtonGroup();
          groupWeight.add(radioKg);
          groupWeight.add(radioLbs);

          EditPanel comPanel = new EditPanel(1);

          // Vertical box holding the serial port panel, the HID panel and the Rescan button.
          // seekConnectDevice makes one of the two panels visible and hides the other.
          JPanel panelDevice = new JPanel();
          panelDevice.setLayout(new BoxLayout(panelDevice, BoxLayout.Y_AXIS));
          panelDevice.setBorder(BorderFactory.createTitledBorder(""));

          // Stacks the port label, the port combo and the hidden BLE device list inside panelPort.
          Container pane = new Container();
          pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
          panelPort = new JPanel();

          panelPort.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
          panelDevice.add(panelPort);

          pane.add(labelPort);
          pane.add(comboPort);
          pane.add(scrollDevices);

          panelPort.add(pane);
          comboPort.setAlignmentX(Component.LEFT_ALIGNMENT);
          labelPort.setHorizontalAlignment(SwingConstants.CENTER);
          scrollDevices.setAlignmentX(Component.LEFT_ALIGNMENT);

          // Same stacking for the HID label and combo, inside panelHID.
          Container hidpane = new Container();
          hidpane.setLayout(new BoxLayout(hidpane, BoxLayout.Y_AXIS));
          panelHID = new JPanel();
          panelHID.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
          panelDevice.add(panelHID);

          // The device box takes 110 pixels of height in the download tab; the download mode radio
          // panel is added after it.
          comPanel.addProperty("", panelDevice, new Dimension(WIDTH, 110));
          hidpane.add(labelHID);
          hidpane.add(comboHID);
          panelHID.add(hidpane);
          comboHID.setAlignmentX(Component.LEFT_ALIGNMENT);
          labelHID.setHorizontalAlignment(SwingConstants.CENTER);
          buttonRefresh.setAlignmentX(Component.CENTER_ALIGNMENT);
          buttonRefresh.setHorizontalAlignment(SwingConstants.CENTER);
          buttonRefresh.setText(Resources.getString("set.txt.rescan"));

          panelDevice.add(buttonRefresh);
          // Kept hidden at start. Single selection lets the list hold one chosen device at a time.
          scrollDevices.setVisible(false);
          listBleDevices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          listBleDevices.setSize(405, 50);
          scrollDevices.setSize(405, 50);
          scrollDevices.setViewportView(listBleDevices);
          // A click only enables Connect. The clicked row does not change bleDevice, which keeps
          // the device picked by the found-device poll.
          listBleDevices.addMouseListener(new MouseAdapter() {
               @Override
               public void mouseClicked(MouseEvent evt) {
                    listDevicesMouseClicked(evt);
               }
          });

          // Bluetooth controls in flow panels. panelBle2 holds the bond, clear, disconnect and
          // attribute discovery buttons and is nested inside panelBle.
          JPanel panelBle = new JPanel(new FlowLayout());
          panelBle.setBorder(BorderFactory.createTitledBorder("Bluetooth"));

          buttonBlueGigaConnect = new JButton("Discover");
          panelBle.add(buttonBlueGigaConnect);

          buttonDiscover = new JButton("Discover");

          buttonConnect = new JButton("Connect");
          panelBle.add(buttonConnect);

          JPanel panelBle2 = new JPanel(new FlowLayout());

          buttonBond = new JButton("Bond");
          panelBle2.add(buttonBond);

          buttonDeleteBond = new JButton("Clear");
          panelBle2.add(buttonDeleteBond);

          buttonDisconnect = new JButton("Disconn");
          panelBle2.add(buttonDisconnect);

          buttonDiscoverAttn = new JButton("4 Discovery");
          panelBle2.add(buttonDiscoverAttn);

          buttonSubscribe = new JButton("*5 Subscribe");

          buttonWrite = new JButton("Write Cmd");

          buttonBlueGigaDisconnect = new JButton("BG Disconn");

          panelBle.add(panelBle2);

          panelBle.add(buttonSubscribe);
          panelBle.add(buttonWrite);
          panelBle.add(buttonBlueGigaDisconnect);

          // Tab order is download settings, then the units under the personal title, then user
          // info.
          tabPane.add(Resources.getString("set.tabs.download"), comPanel);

          tabPane.add(Resources.getString("ss.txt.Personal"), unitPanel);
          // Download mode choice, added to the download tab below the device box.
          EditPanel panelDownload = new EditPanel(1);
          panelDownload.addProperty("", radioDownloadNew, new Dimension(200, 22));
          panelDownload.addProperty("", radioDownloadAll, new Dimension(200, 22));
          comPanel.addProperty("", panelDownload, new Dimension(340, 50));

          ButtonGroup groupDownload = new ButtonGroup();
          groupDownload.add(radioDownloadNew);
          groupDownload.add(radioDownloadAll);

          // User info tab: a 10-pixel spacer, then a lowered panel 140 pixels high holding sex,
          // birth year, weight and height.
          EditPanel panelBackgroundPers = new EditPanel(1);
          Container pane2 = new Container();
          pane2.setLayout(new BoxLayout(pane2, BoxLayout.Y_AXIS));
          JPanel panelLower = new JPanel();

          panelLower.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
          panelBackgroundPers.addProperty("", new JPanel(), new Dimension(WIDTH, 10));
          panelBackgroundPers.addProperty("", panelLower, new Dimension(WIDTH, 140));

          EditPanel panelSex = new EditPanel(2);
          panelSex.setLabelSize(new Dimension(100, 22));
          panelSex.addProperty("", radioFemale, new Dimension(80, 22));
          panelSex.addProperty("", radioMale, new Dimension(80, 22));

          ButtonGroup groupSex = new ButtonGroup();
          groupSex.add(radioFemale);
          groupSex.add(radioMale);

          EditPanel persPanel = new EditPanel(1);

          persPanel.setLabelSize(new Dimension(100, 22));
          persPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
          // Year list from getYearSelection, oldest year first.
          comboBirthday.setModel(getYearSelection());
          persPanel.addProperty("", panelSex, new Dimension(200, 22));
          persPanel.addProperty("Year of Birth:", comboBirthday, new Dimension(100, 22));
          persPanel.addProperty("Body Weight:", valueWeight, new Dimension(100, 22));
          persPanel.addProperty("Body Height:", valueHeight, new Dimension(100, 22));

          JPanel dummy = new JPanel();
          dummy.setPreferredSize(new Dimension(100, 10));
          pane2.add(dummy);
          pane2.add(persPanel);
          panelLower.add(pane2);
          tabPane.add(Resources.getString("set.tabs.user_info"), panelBackgroundPers);
          add(tabPane);
          setDefaultOkButton();
          setDefaultCancelButton();
          // Switching the length or weight unit converts the displayed height or weight at once,
          // so the value panel follows the chosen radio button.
          radioMeter.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    adaptHeight();
               }
          });

          radioFeet.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    adaptHeight();
               }
          });

          radioKg.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    adaptWeight();
               }
          });

          radioLbs.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    adaptWeight();
               }
          });

          // Rescan reruns seekConnectDevice, which clears and refills comboHID or comboPort.
          buttonRefresh.addActionListener(new ActionListener() {
               @SuppressWarnings("synthetic-access")
               @Override
               public void actionPerformed(ActionEvent e) {
                    seekConnectDevice();
               }
          });

          // Sets labelPort to the computers served by the chosen entry. The IrDA entry lists two
          // names and clears portID, and the BLE and dongle entries list three. Anything else, a
          // serial port or the placeholder, lists four. The selection is compared with the same
          // resource strings that seekConnectDevice added.
          comboPort.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    if (((String) cb.getSelectedItem()) == Resources.getString("set.txt.irda")) {
                         labelPort.setText(Resources.getString("mf.txt.computer.galileo") + " / "
                              + Resources.getString("mf.txt.computer.aladin"));
                         portID = null;
                    } else if (((String) cb.getSelectedItem()) == Resources.getString("set.txt.ble")
                         || ((String) cb.getSelectedItem()) == Resources.getString("set.txt.bluegiga")) {
                         labelPort.setText(Resources.getString("mf.txt.computer.g2") + " / "
                              + Resources.getString("mf.txt.computer.sport") + " / "
                              + Resources.getString("mf.txt.computer.h"));

                    } else {
                         labelPort.setText(Resources.getString("mf.txt.computer.meridian") + " / "
                              + Resources.getString("mf.txt.computer.chromis") + " / "
                              + Resources.getString("mf.txt.computer.mantis") + " / "
                              + Resources.getString("mf.txt.computer.mantis_2"));
                    }
               }
          });

          // Of the Bluetooth buttons set here, dongle connect, dongle disconnect and Write start
          // enabled. Connect waits for a found device, and the connection buttons wait for
          // Connect.
          buttonBlueGigaConnect.setEnabled(true);
          buttonBlueGigaDisconnect.setEnabled(true);
          buttonConnect.setEnabled(false);
          buttonBond.setEnabled(false);
          buttonDeleteBond.setEnabled(false);
          buttonDisconnect.setEnabled(false);
          buttonWrite.setEnabled(true);
          buttonSubscribe.setEnabled(false);
          buttonDiscoverAttn.setEnabled(false);

          // Opens the selected port as dongle, and on first use registers the listener and
          // requests system info. It then clears bonding and scans while no device is connected.
          // Any exception, for example bgapi still being null because the port had no id, ends in
          // the "No BLE connection available" message. The finally block restores the cursor on
          // both paths.
          buttonBlueGigaConnect.addActionListener(new ActionListener() {
               @SuppressWarnings({ "synthetic-access", "unused" })
               @Override
               public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                         // Only open the port if it is not opened yet
                         if (connectionDongle == null) {
                              // The combo text itself, a port name or one of the fixed entries, is
                              // handed to the connection object as the port.
                              connectionDongle = new BLED112Connection(comboPort.getItemAt(
                                   comboPort.getSelectedIndex()).toString());
                         }
                         // bgapi is fetched only while it is null, so later clicks reuse it and do
                         // not register the dialog on the same bgapi again.
                         if (connectionDongle.hasPortID() && (bgapi == null)) {
                              bgapi = connectionDongle.getBgApi();
                              setBleListener(bgapi);
                              bgapi.send_system_get_info();
                              buttonDiscover.setEnabled(true);
                              buttonBlueGigaDisconnect.setEnabled(true);
                         }

                         logger.debug("bluegiga connect");
                         // Waits about 2 seconds in the found-device poll for scan results from
                         // earlier scans, and enables Connect when a wanted device shows up.
                         buttonConnect.setEnabled(checkUwatecBleDeviceFound());

                         logger.debug("send_sm_delete_bonding");
                         // Clears bonding with 0xFF, the same value the Clear button sends.
                         bgapi.send_sm_delete_bonding(0xFF);
                         // The test is on bledevice, the connected device, not on bleDevice. While
                         // no connection exists, a fresh scan runs through discoverDevices.
                         if (bledevice == null) {
                              discoverDevices();
                         }

                    } catch (Exception ex) {
                         JOptionPane.showMessageDialog(null,
                              "No BLE connection available - choose correct COM Port and re-open Options.");
                         return;
                    } finally {
                         setCursor(Cursor.getDefaultCursor());
                    }
               }
          });

          // Empties the scan list and bleDevice, sets the scan parameters, starts discovery, and
          // enables Connect if a wanted device appears within the 2-second poll. The null test
          // comes right after clearing bleDevice, so the scan runs on every click.
          buttonDiscover.addActionListener(new ActionListener() {
               @SuppressWarnings({ "unused", "synthetic-access" })
               @Override
               public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                         devList.clear();
                         bleDevice = null;
                         logger.debug("discover");
                         if (bleDevice == null) {
                              bgapi.send_gap_set_scan_parameters(10, 250, 1);
                              bgapi.send_gap_discover(1);
                              buttonConnect.setEnabled(checkUwatecBleDeviceFound());
                         }
                    } catch (Exception ex) {
                         JOptionPane.showMessageDialog(null,
                              "No BLE connection available - choose correct COM Port and re-open Options.");
                         return;
                    } finally {
                         setCursor(Cursor.getDefaultCursor());
                    }
               }
          });

          // Needs bleDevice from a scan. It turns on bondable mode, sets the security parameters,
          // connects directly to the stored address, enables the follow-up buttons and asks for
          // the PIN. A PIN above 0 leads into bonding and service discovery.
          buttonConnect.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                         if (bleDevice != null) {
                              bgapi.send_sm_set_bondable_mode(1);
                              bgapi.send_sm_set_parameters(1, 16, 4);

                              logger.debug("Create device: " + bleDevice.toString());
                              logger.debug("Get Address: " + bleDevice.getAddress());
                              logger.debug("Get Name: " + bleDevice.getName());

                              // BDAddr.fromString parses the address text that
                              // receive_gap_scan_response stored from sender.toString(). The
                              // numeric connection arguments pass straight to the dongle.
                              bgapi.send_gap_connect_direct(BDAddr.fromString(bleDevice.getAddress()), 0, 0x06, 0x10,
                                   0x64, 0);

                              buttonDisconnect.setEnabled(true);
                              buttonBond.setEnabled(true);
                              buttonDeleteBond.setEnabled(true);
                              buttonWrite.setEnabled(true);
                              buttonDiscoverAttn.setEnabled(true);
                              buttonSubscribe.setEnabled(true);

                              // The modal pairing dialog holds this handler while the connection
                              // status callback may set connection. bondBleDeviceDiscoverServices
                              // sends the passkey only if connection is above -1 by then.
                              setPinCode(showPairingDialog());
                              if (getPinCode() > 0) {
                                   bondBleDeviceDiscoverServices();
                              }
                         } else {
                              logger.debug("bleDevice NULL");
                         }
                    } catch (Exception ex) {
                         JOptionPane.showMessageDialog(null,
                              "No BLE connection available - choose correct COM Port and re-open Options.");
                         return;
                    } finally {
                         setCursor(Cursor.getDefaultCursor());

                    }
               }
          });

          // Sends the stored PIN as passkey for the current connection, then waits 5 seconds under
          // the wait cursor. This is the same first half as bondBleDeviceDiscoverServices, without
          // the service read.
          buttonBond.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                         if (bleDevice != null) {

                              logger.debug("Get Address: " + bleDevice.getAddress());
                              logger.debug("Get Rssi: " + bleDevice.getRssi());

                              // connection stays -1 until receive_connection_status reports
                              // nonzero flags.
                              if (connection > -1) {
                                   logger.debug("send_sm_passkey_entry");
                                   try {
                                        bgapi.send_sm_passkey_entry(connection, getPinCode());
                                   } catch (NumberFormatException e1) {
                                        JOptionPane.showMessageDialog(null, "Enter valid 6 digit key please!");
                                   }
                              } else {
                                   logger.debug("no connection, handle invalid");
                              }
                         } else {
                              logger.debug("bleDevice NULL");
                         }
                         try {
                              // The sleep runs on the Swing event thread that handles the click,
                              // so the dialog does not repaint for these 5 seconds.
                              Thread.sleep(5000);
                         } catch (InterruptedException e1) {
                              e1.printStackTrace();
                         }
                    } catch (Exception ex) {
                         JOptionPane.showMessageDialog(null,
                              "No BLE connection available - choose correct COM Port and re-open Options.");
                         return;
                    } finally {
                         setCursor(Cursor.getDefaultCursor());
                    }
               }
          });

          // With a live connection, it clears bonding and sends two zero bytes as write commands
          // to handles 0x3A and 0x41 (58 and 65). Without a connection it only logs.
          buttonDeleteBond.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    if (connection > -1) {
                         logger.debug("send_sm_delete_bonding");
                         bgapi.send_sm_delete_bonding(0xFF);
                         bgapi.send_attclient_write_command(connection, Integer.parseInt("3A", 16), new byte[] { 0x00,
                              0x00 });
                         bgapi.send_attclient_write_command(connection, Integer.parseInt("41", 16), new byte[] { 0x00,
                              0x00 });

                    } else {
                         logger.debug("no connection, handle invalid");
                    }
               }
          });

          // devList and bledevice are cleared whether or not a connection exists. The disconnect
          // command and the button changes follow only for a connection of 0 or more. connection
          // keeps its value here; receive_connection_status sets it to -1 when a status with flags
          // 0 arrives.
          buttonDisconnect.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    devList.clear();
                    bledevice = null;
                    if (connection >= 0) {
                         bgapi.send_connection_disconnect(connection);
                         buttonConnect.setEnabled(true);
                         buttonWrite.setEnabled(false);
                         buttonDiscoverAttn.setEnabled(false);
                         buttonSubscribe.setEnabled(false);
                         buttonBond.setEnabled(false);

                    }
               }
          });

          // Sets the state to SERVICES and requests all primary service declarations over handles
          // 1 to 0xffff. receive_attclient_group_found then records the services, and
          // receive_attclient_procedure_completed walks them. The one-second sleep holds the click
          // handler.
          buttonDiscoverAttn.addActionListener(new ActionListener() {

               @Override
               public void actionPerformed(ActionEvent e) {
                    discovery_state = 1; // SERVICES
                    bgapi.send_attclient_read_by_group_type(connection, 1, 0xffff,
                         GattAttributes.GATT_PRIMARY_SERVICE_DECLARATION_BYTES);
                    try {
                         Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                         e1.printStackTrace();
                    }

               }
          });

          // Turns on value logging and writes two bytes to the handle right after rdHandle, the
          // same configuration handle that BLEServiceInstance receives.
          buttonSubscribe.addActionListener(new ActionListener() {

               @Override
               public void actionPerformed(ActionEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                         // Set before the write so that values sent in answer are already logged.
                         buttonWritePressed = true;

                         bgapi.send_attclient_attribute_write(connection, getRdHandle() + 1, new byte[] { 0x01, 0x00 });

                         try {
                              Thread.sleep(1000);
                         } catch (InterruptedException e1) {
                              e1.printStackTrace();
                         }
                    } catch (Exception ex) {
                         JOptionPane.showMessageDialog(null,
                              "No BLE connection available - choose correct COM Port and re-open Options.");
                         return;
                    } finally {
                         setCursor(Cursor.getDefaultCursor());
                    }
               }
          });

          // Opens the dongle and bgapi when needed, without the system info request that the
          // dongle connect handler makes. It then sends a 10-byte value to wrdHandle over the
          // current connection and, one second later, a 2-byte value.
          buttonWrite.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    if (bgapi == null) {
                         if (connectionDongle == null) {
                              connectionDongle = new BLED112Connection(comboPort.getItemAt(
                                   comboPort.getSelectedIndex()).toString());
                         }
                         bgapi = connectionDongle.getBgApi();
                         setBleListener(bgapi);
                    }
                    bgapi.send_attclient_attribute_write(connection, getWrdHandle(), new byte[] { 0x09, (byte) 0xc6,
                         0x00, 0x00, 0x00, 0x00, 0x10, 0x27, 0x00, 0x00 });

                    try {
                         Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                         e1.printStackTrace();
                    }
                    bgapi.send_attclient_attribute_write(connection, getWrdHandle(), new byte[] { 0x01, (byte) 0xe0, });
               }
          });

          // Resets the dongle and drops its BGAPI link, closes its serial port if one is open, and
          // forgets bgapi and the connection handle. It then resets the connection object and
          // disables the buttons that need a dongle. The connect button is disabled while this
          // runs and enabled again at the end; dispose reuses this handler through doClick.
          buttonBlueGigaDisconnect.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                    buttonWritePressed = false;
                    buttonBlueGigaConnect.setEnabled(false);
                    if (bgapi != null) {
                         // The reset is sent before bgapi.disconnect, while the link to the dongle
                         // is still in place.
                         bgapi.send_system_reset(0);
                         bgapi.disconnect();
                    }
                    if ((connectionDongle != null) && (connectionDongle.getSerialPort() != null)) {
                         try {
                              connectionDongle.close();
                         } catch (IOException e1) {
                              e1.printStackTrace();
                         }
                    }
                    // connectionDongle itself is kept, so the next connect reuses it, fetches a
                    // new bgapi and registers the listener on that one.
                    bgapi = null;
                    connection = -1;

                    if (connectionDongle != null) {
                         connectionDongle.reset();
                    }

                    buttonBlueGigaConnect.setEnabled(true);
                    buttonDisconnect.setEnabled(false);
                    buttonConnect.setEnabled(false);
                    buttonDiscover.setEnabled(false);
               }
          });

          // First scan, so the device combo is filled when the dialog opens.
          seekConnectDevice();
     }

     /**
      * Enables Connect only; the click does not change bleDevice.
      */
     protected void listDevicesMouseClicked(MouseEvent evt) {
          buttonConnect.setEnabled(true);
     }

     /**
      * Switches the displayed height; the options take the unit only in getData. 0 means meters
      * and 1 means feet, the same encoding getData writes.
      */
     protected void adaptHeight() {
          valueHeight.switchUnit(radioMeter.isSelected() ? 0 : 1);
     }

     /**
      * Works like adaptHeight for weight: 0 for kilograms and 1 for pounds, the codes getData
      * stores.
      */
     protected void adaptWeight() {
          valueWeight.switchUnit(radioKg.isSelected() ? 0 : 1);
     }

     /**
      * Birth years from 100 years ago up to 5 years ago. The loop stops before currentYear - 4, so
      * for a current year Y the entries run from Y-100 to Y-5: 96 strings, oldest first, allowing
      * ages 5 to 100.
      */
     private ComboBoxModel getYearSelection() {
          final int MIN_AGE = 4;
          final int MAX_AGE = 100;
          Calendar date = Calendar.getInstance();
          logger.debug("Year " + date.get(Calendar.YEAR));
          int currentYear = date.get(Calendar.YEAR);
          List<String> listYear = new ArrayList<String>();

          for (int i = currentYear - MAX_AGE; i < currentYear - MIN_AGE; i++) {
               listYear.add(i + "");
          }

          String[] strYears = new String[listYear.size()];
          listYear.toArray(strYears);
          logger.debug("listyear " + listYear.toString());
          return (new DefaultComboBoxModel(strYears));
     }

     // ===============Methoden============================
     private void seekConnectDevice() {
          // HID comes first: when seekHID finds a matching device, the HID panel is shown and
          // comboPort is left as it was. Otherwise serial ports are scanned and comboPort is
          // rebuilt in a fixed order: placeholder, IrDA, BLE, the ports from seekCOM, then the
          // dongle entry. The stored commport is reselected by its text, and a red foreground
          // marks that none is stored.
          if (seekHID()) {
               panelHID.setVisible(true);
               panelPort.setVisible(false);
          } else {
               seekCOM();
               panelPort.setVisible(true);
               panelHID.setVisible(false);
               comboPort.removeAllItems();
               comboPort.addItem("- " + Resources.getString("set.txt.commport") + " -");
               comboPort.addItem(Resources.getString("set.txt.irda"));
               comboPort.addItem(Resources.getString("set.txt.ble"));
               for (String portName : portListe) {
                    comboPort.addItem(portName);
               }
               if (JTrakConstants.isWinVersion8Plus()) {
                    comboPort.addItem(Resources.getString("set.txt.bluegiga"));
               }

               if (currentOptions.getCommport() == null) {
                    comboPort.setSelectedItem(0);
                    comboPort.setForeground(new Color(255, 0, 0));
               } else {
                    comboPort.setSelectedItem(currentOptions.getCommport());
                    comboPort.setForeground(new Color(0, 0, 0));
               }
          }
     }

     /**
      * Collects port names into portListe. When getOS returns 3 and the enumeration is not null,
      * it takes one fixed device path as portID and lists it under a fixed display name. On any
      * other OS it lists each enumerated port whose name starts with "COM" and logs the COM number
      * read from one registry entry. A NoSuchPortException from the fixed path is logged and
      * leaves portListe empty.
      */
     private void seekCOM() {
          portList = CommPortIdentifier.getPortIdentifiers();
          portListe.clear();
          try {
               if (JTrakConstants.getOS() == 3) {
                    if (portList != null) {
                         portID = CommPortIdentifier.getPortIdentifier("/dev/tty.SLAB_USBtoUART");
                         portListe.add("SCUBAPRO Cradle");
                    }
               } else {
                    while (portList.hasMoreElements()) {
                         portID = (CommPortIdentifier) portList.nextElement();
                         if (portID.getName().toString().startsWith("COM")) {
                              portListe.add(portID.getName());
                         }
                    }

                    String keyPath = "SYSTEM\\CurrentControlSet\\Enum\\USB\\VID_10C4&PID_EA60\\";
                    String device1 = "6600001114";
                    logger.debug("First SilLabs device: " + getComNumber(keyPath + device1));
               }
          } catch (NoSuchPortException e) {
               logger.debug("no COM device found - please connect");
          }
     }

     /**
      * Asks HIDManager for all HID devices and takes the first one whose product id is 0x2006,
      * 0x3201 or 0x2007; the loop breaks there, so comboHID gets at most one entry. Id 0x2006 gets
      * the prefix "ALADIN ", and a null product string shows as "Device not accessible". With no
      * match the combo stays empty and false is returned. An IOException or NullPointerException
      * puts "-" into an empty combo, and hidFound keeps whatever value it had.
      */
     private boolean seekHID() {
          boolean hidFound = false;

          comboHID.removeAllItems();
          String property = System.getProperty("java.library.path");
          logger.debug("java.library.path " + property);

          @SuppressWarnings("resource")
          HIDManager hid_connection = null;
          try {
               logger.debug("Start listDevices ");
               hid_connection = HIDManager.getInstance();
               HIDDeviceInfo[] devs = hid_connection.listDevices();
               for (int i = 0; i < devs.length; i++) {
                    logger.debug("" + i + ".\t" + devs[i]);
                    logger.debug("---------------------------------------------\n");
                    if ((devs[i].getProduct_id() == 0x2006) || (devs[i].getProduct_id() == 0x3201)
                         || (devs[i].getProduct_id() == 0x2007)) {
                         String prefix = "";
                         if (devs[i].getProduct_id() == 0x2006) {
                              prefix = "ALADIN ";
                         }
                         String device = devs[i].getProduct_string() == null ? "Device not accessible" : devs[i]
                              .getProduct_string();
                         comboHID.addItem(prefix + device);
                         hidFound = true;
                         break;
                    }
               }
               logger.debug("hid_connection.release()");
               // The manager is released after listing and a garbage collection is requested.
               // Neither happens when an exception jumps to the catch blocks.
               hid_connection.release();
               System.gc();
          } catch (IOException e) {
               if (comboHID.getItemCount() == 0) {
                    comboHID.addItem("-");
               }
               logger.debug(e.getMessage());
          } catch (NullPointerException e) {
               if (comboHID.getItemCount() == 0) {
                    comboHID.addItem("-");
               }
               logger.debug(e.getMessage());
          }
          return hidFound;
     }

     @SuppressWarnings("unused")
     private boolean seekBLE() {
          return false;
     }

     /**
      * Returns the entered PIN, or 0 for Cancel or for closing the dialog. The field starts as
      * "000000", which parses to 0, so confirming without typing also means no PIN. Leading zeros
      * are lost: "012345" gives 12345. An empty field also means no PIN.
      */
     protected int showPairingDialog() {
          // Builds a small panel with a label and a six-column integer field. The field starts
          // filled and selected, so typed digits replace the zeros.
          JPanel panel = new JPanel();
          panel.add(new JLabel("Enter 6 Digit Pin Code"));

          IntegerField intField = new IntegerField(6);
          Font font = intField.getFont();
          intField.setFont(font.deriveFont(Font.BOLD));
          intField.setHorizontalAlignment(SwingConstants.CENTER);
          intField.setText("000000");
          intField.setVisible(true);
          intField.addAncestorListener(new RequestFocusListener());
          intField.selectAll();
          panel.add(intField);

          Object[] options = { "Ready", "Cancel" };
          int msgType = JOptionPane.INFORMATION_MESSAGE;
          // A warning icon replaces the information icon when getOS returns 3.
          if (JTrakConstants.getOS() == 3) {
               msgType = JOptionPane.WARNING_MESSAGE;
          }
          int result = JOptionPane.showOptionDialog(frame, panel, "Pairing Device", JOptionPane.YES_NO_OPTION, msgType,
               null, options, options[0]);

          // Option 0, "Ready", comes back as YES_OPTION, so only that button can yield a PIN.
          if (result == JOptionPane.YES_OPTION && intField.getText().length() > 0) {
               return Integer.parseInt(intField.getText());
          }
          return 0; // Invalid Pin
     }

     /**
      * Polls devList 20 times at 100 ms, about 2 seconds, with no early exit. On each pass that
      * has entries, it installs devList as the list model and picks a device through
      * getDeviceNearby, trying the first name and falling back to the second. result turns true on
      * the first hit and stays true, while bleDevice ends as the pick of the last pass that had
      * entries.
      */
     protected boolean checkUwatecBleDeviceFound() {
          boolean result = false;
          for (int i = 0; i < 20; i++) {
               try {

                    Thread.sleep(100);
               } catch (InterruptedException e1) {
                    e1.printStackTrace();
               }
               if (devList.getSize() > 0) {
                    listBleDevices.setModel(devList);

                    bleDevice = devList.getDeviceNearby("Aladin");
                    if (bleDevice != null) {

                         result = true;
                    }

                    else {
                         bleDevice = devList.getDeviceNearby("Uwatec");
                         if (bleDevice != null) {

                              result = true;
                         }
                    }
               }
          }
          return result;
     }

     /**
      * Registers this dialog on the bgapi field. Both callers pass that same field, so the
      * parameter and the field refer to one object.
      */
     protected void setBleListener(BGAPI bg) {
          bgapi.addListener(this);
     }

     /**
      * Bonding and discovery in one call: it sends the PIN as passkey when a connection exists,
      * waits 5 seconds, then starts the primary service read in the SERVICES state, as the
      * Discovery button does. The service read is sent even when the passkey step was skipped.
      * Exceptions, such as a null bgapi, end in the message dialog.
      */
     public void bondBleDeviceDiscoverServices() {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          logger.debug("Bond");
          try {
               if (bleDevice != null) {

                    logger.debug("Get Address: " + bleDevice.getAddress());
                    logger.debug("Get Rssi: " + bleDevice.getRssi());

                    if (connection > -1) {
                         logger.debug("send_sm_passkey_entry");
                         try {
                              bgapi.send_sm_passkey_entry(connection, getPinCode());
                         } catch (NumberFormatException e1) {
                              JOptionPane.showMessageDialog(null, "Enter valid 6 digit key please!");
                         }
                    } else {
                         logger.debug("no connection, handle invalid");
                    }
               } else {
                    logger.debug("bleDevice NULL");
               }
               try {
                    Thread.sleep(5000);
               } catch (InterruptedException e1) {
                    e1.printStackTrace();
               }
               discovery_state = 1; // SERVICES
               bgapi.send_attclient_read_by_group_type(connection, 1, 0xffff,
                    GattAttributes.GATT_PRIMARY_SERVICE_DECLARATION_BYTES);

          } catch (Exception ex) {
               JOptionPane.showMessageDialog(null,
                    "No BLE connection available - choose correct COM Port and re-open Options.");
               return;
          } finally {
               setCursor(Cursor.getDefaultCursor());
          }
     }

     /**
      * Same steps as the Discover handler: it clears the results and bleDevice, sets the scan
      * parameters, starts discovery, and enables Connect depending on the 2-second poll. The
      * dongle connect handler calls it while no device is connected.
      */
     public void discoverDevices() {
          devList.clear();
          bleDevice = null;
          logger.debug("discover");
          if (bleDevice == null) {
               bgapi.send_gap_set_scan_parameters(10, 250, 1);
               bgapi.send_gap_discover(1);
               buttonConnect.setEnabled(checkUwatecBleDeviceFound());
          }

     }

     // ======================================================

     /**
     * Gets the data from the fields.
     */
     @Override
     public Options getData() {
          // Each unit pair maps its first button to 0 and anything else, including no selection,
          // to 1. setOptions applies the reverse mapping.
          if (radioMeter.isSelected()) {
               currentOptions.setLength((byte) 0);
          } else {
               currentOptions.setLength((byte) 1);
          }

          if (radioBar.isSelected()) {
               currentOptions.setPressure((byte) 0);
          } else {
               currentOptions.setPressure((byte) 1);
          }

          if (radioCelcius.isSelected()) {
               currentOptions.setTemperature((byte) 0);
          } else {
               currentOptions.setTemperature((byte) 1);
          }

          if (radioLiter.isSelected()) {
               currentOptions.setVolume((byte) 0);
          } else {
               currentOptions.setVolume((byte) 1);
          }
          if (radioKg.isSelected()) {
               currentOptions.setWeight((byte) 0);
          } else {
               currentOptions.setWeight((byte) 1);
          }
          if (radioDark.isSelected()) {
               currentOptions.setBackground((byte) 0);
          } else {
               currentOptions.setBackground((byte) 1);
          }

          // Download is coded the other way round: "all" gives 1, and "new" or no selection gives
          // 0.
          if (radioDownloadAll.isSelected()) {
               currentOptions.setDownload((byte) 1);
          } else {
               currentOptions.setDownload((byte) 0);
          }

          logger.debug("cradle connected: " + comboPort.getSelectedIndex());
          // Index 0 is the placeholder and keeps the stored port. Any other entry, the IrDA and
          // BLE entries included, is saved as its display text, which seekConnectDevice later
          // reselects by that text.
          if (comboPort.getSelectedIndex() > 0) {
               Object item = comboPort.getItemAt(comboPort.getSelectedIndex());
               String str = item.toString();
               currentOptions.setCommport(str);
               logger.debug("Save COM set " + str);
          } else {
               logger.debug("Do not store invalid COM set 0. Expected " + currentOptions.getCommport());
          }

          // Age is the year captured at construction minus the chosen birth year. The combo holds
          // only digit strings, so parseInt succeeds while an item is selected. Height is meters ×
          // 100 rounded to whole centimeters: 1.8 gives 180, 1.859 gives 186. Weight is cut to an
          // int: 75.9 gives 75.
          currentOptions.setAge(date.get(Calendar.YEAR) - Integer.parseInt((String) comboBirthday.getSelectedItem()));
          logger.debug("valueHeight.getValue() " + valueHeight.getValue());
          currentOptions.setBodyHeight((int) Math.round(valueHeight.getValue() * 100.0));
          currentOptions.setBodyWeight((int) valueWeight.getValue());
          // No sex selected counts as male.
          currentOptions.setIsMale(!radioFemale.isSelected());

          return currentOptions;
     }

     /**
     * Sets the data in the fields.
     */
     public void setOptions() {
          // Any nonzero code selects the second button of a pair, mirroring getData.
          if (currentOptions.getLength() == 0) {
               radioMeter.setSelected(true);
          } else {
               radioFeet.setSelected(true);
          }
          if (currentOptions.getPressure() == 0) {
               radioBar.setSelected(true);
          } else {
               radioPsi.setSelected(true);
          }
          if (currentOptions.getTemperature() == 0) {
               radioCelcius.setSelected(true);
          } else {
               radioFahrenheit.setSelected(true);
          }
          if (currentOptions.getVolume() == 0) {
               radioLiter.setSelected(true);
          } else {
               radioCft.setSelected(true);
          }
          if (currentOptions.getWeight() == 0) {
               radioKg.setSelected(true);
          } else {
               radioLbs.setSelected(true);
          }
          if (currentOptions.getBackground() == 0) {
               radioDark.setSelected(true);
          } else {
               radioLight.setSelected(true);
          }
          // Download uses 1 for "all", unlike the unit pairs, where 1 selects the second button.
          if (currentOptions.getDownload() == 1) {
               radioDownloadAll.setSelected(true);
          } else {
               radioDownloadNew.setSelected(true);
          }
          // Same reselection and colour rule as seekConnectDevice: red text when no port is
          // stored, black otherwise.
          if (currentOptions.getCommport() == null) {
               comboPort.setSelectedItem(0);
               comboPort.setForeground(new Color(255, 0, 0));
          } else {
               comboPort.setSelectedItem(currentOptions.getCommport());

               logger.debug("COM port from DB: " + currentOptions.getCommport());

               comboPort.setForeground(new Color(0, 0, 0));
               if (comboPort.getSelectedIndex() != 0) {
               }
          }

          // Age 0 counts as never set. Defaults of 180 cm height, 75 weight, a fixed birth year
          // and male are written into currentOptions itself before being shown.
          if (currentOptions.getAge() == 0) {
               currentOptions.setBodyHeight(180);
               currentOptions.setBodyWeight(75);
               comboBirthday.setSelectedItem("1970");
               currentOptions.setAge(date.get(Calendar.YEAR) - 1970);
               currentOptions.setIsMale(true);
          }

          logger.debug("getBodyHeight() " + currentOptions.getBodyHeight());
          // Stored centimeters become meters for the panel, so 180 gives 1.8. The unit switch
          // comes after the value, so the stored length unit decides how it is displayed.
          valueHeight.setValue((double) (((double) currentOptions.getBodyHeight()) / 100.0));
          valueHeight.switchUnit(currentOptions.getLength());
          // Weight is set as stored and shown in the stored weight unit.
          valueWeight.setValue(currentOptions.getBodyWeight());
          valueWeight.switchUnit(currentOptions.getWeight());

          // The birth year shown is the construction year minus the stored age, so age 40 selects
          // the year 40 before it.
          comboBirthday.setSelectedItem("" + (date.get(Calendar.YEAR) - currentOptions.getAge()));
          radioMale.setSelected(currentOptions.isMale());
          radioFemale.setSelected(!currentOptions.isMale());
     }

     private String getSerialPort() {
          return null;
     }

     // ======================================================

     /*
     * (non-Javadoc)
     * 
     * @see
     * de.dalsavik.jtrak.gui2.framework.DialogFrame#performedAction(java.awt
     * .event.ActionEvent)
     */
     @Override
     protected void performedAction(ActionEvent e) {

     }

     /*
     * (non-Javadoc)
     * 
     * @see
     * de.dalsavik.jtrak.gui2.framework.DialogFrame#performedCancel(java.awt
     * .event.ActionEvent)
     */
     @Override
     protected void performedCancel(ActionEvent e) {
          // Cancel closes without calling getData, so currentOptions keeps its values. dispose
          // also releases an opened dongle.
          setVisible(false);
          dispose();
     }

     /*
     * (non-Javadoc)
     * 
     * @see
     * de.dalsavik.jtrak.gui2.framework.DialogFrame#performedOk(java.awt.event
     * .ActionEvent)
     */
     @Override
     protected void performedOk(ActionEvent e) {
          // Sets optionPressed, inherited from DialogFrame, to 0 and closes; getData is not called
          // here.
          optionPressed = 0;
          setVisible(false);
          dispose();
     }

     /**
      * A dongle opened with BG connect is let go as BG disconnect does, so its port is free again.
      */
     @Override
     public void dispose() {
          if (connectionDongle != null) {
               // doClick(0) runs the dongle disconnect handler right away on this thread, with no
               // visible press time.
               buttonBlueGigaDisconnect.doClick(0);
          }
          super.dispose();
     }

     /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
     @Override
     public void update(Observable o, Object arg) {

     }

     // ====================================================================================
     public static int getComPortNumber(String registryKey) {
          // Reads FriendlyName under the given HKEY_LOCAL_MACHINE key and takes only the one
          // character after the first "COM". "(COM3)" gives 3, but "(COM12)" gives 1. A failed
          // read, a name without "COM" or a non-digit there returns -1. getComNumber reads the
          // whole number instead.
          String friendlyName = null;
          try {
               int hkey = 0x80000002; // HKEY_LOCAL_MACHINE
               friendlyName = WinRegistry.readString(hkey, registryKey, "FriendlyName");
               logger.debug("friendly name: " + friendlyName);
          } catch (Exception ex) {
               logger.debug("Failed to read FriendlyName from " + registryKey + ": " + ex.toString());
          }
          if ((friendlyName != null) && (friendlyName.indexOf("COM") >= 0)) {
               // Only this single character is examined, so a two-digit port number yields its
               // first digit.
               char result = friendlyName.charAt(friendlyName.indexOf("COM") + 3);
               if (Character.isDigit(result)) {
                    logger.debug("COM number: " + Integer.parseInt(Character.toString(result)));
                    return Integer.parseInt(Character.toString(result));
               }
          }
          logger.debug("No COM found");
          return -1;
     }

     // ====================================================================================

     public static void getListCradlesInstalled(String registryKey) {
          // Lists the subkeys of a fixed USB key in HKEY_LOCAL_MACHINE. For each subkey whose
          // FriendlyName contains myDriverName and "COM", it parses the text between "COM" and the
          // first ")", so a name ending in "(COM7)" gives 7. The numbers collect in the local
          // comPorts list and go to the debug log; registryKey appears only in the failure
          // message.
          String friendlyName = null;
          List<String> subKeys = null;
          String keyPath = "SYSTEM\\CurrentControlSet\\Enum\\USB\\VID_10C4&PID_EA60\\";
          String myDriverName = "Silicon Labs CP210x USB to UART Bridge";
          String device1 = "6600001114";

          try {
               subKeys = WinRegistry.readStringSubKeys(0x80000002, keyPath); // HKEY_LOCAL_MACHINE
          } catch (Exception ex) {
               logger.debug("Failed to read FriendlyName from " + registryKey + ": " + ex.toString());
          }
          ArrayList<Integer> comPorts = new ArrayList<Integer>();

          int beginIndex;
          int endIndex;
          for (String subKey : subKeys) {
               friendlyName = getFriendlyName(keyPath + subKey);

               logger.debug("friendlyName: " + friendlyName);
               if ((friendlyName != null) && friendlyName.contains(myDriverName) && friendlyName.contains("COM")) {
                    beginIndex = friendlyName.indexOf("COM") + 3;
                    endIndex = friendlyName.indexOf(")");
                    comPorts.add(Integer.parseInt(friendlyName.substring(beginIndex, endIndex)));
                    logger.debug("COM number: " + Integer.parseInt(friendlyName.substring(beginIndex, endIndex)));
               }

          }
     }

     public static String getFriendlyName(String registryKey) {
          // Reads the FriendlyName value of an HKEY_LOCAL_MACHINE key. A null or empty key is
          // rejected with IllegalArgumentException, while read failures are logged and give null.
          if ((registryKey == null) || registryKey.isEmpty()) {
               throw new IllegalArgumentException("'registryKey' null or empty");
          }

          try {
               int hkey = 0x80000002; // HKEY_LOCAL_MACHINE
               return WinRegistry.readString(hkey, registryKey, "FriendlyName");
          } catch (Exception ex) {
               logger.error(ex.getMessage());
          }

          return null;
     }

     public static int getComNumber(String registryKey) {
          // Takes the text from the first "COM" onward and parses its first run of digits, so
          // "(COM12)" gives 12. A null friendly name, no "COM" or no digits returns -1.
          String friendlyName = getFriendlyName(registryKey);
          if ((friendlyName != null) && (friendlyName.indexOf("COM") >= 0)) {
               String substr = friendlyName.substring(friendlyName.indexOf("COM"));
               Matcher matchInt = Pattern.compile("\\d+").matcher(substr);
               if (matchInt.find()) {
                    return Integer.parseInt(matchInt.group());
               }
          }

          return -1;
     }

     // ========================== Bluegiga.BGAPIListener methods
     // ========================================

     public int getPinCode() {
          return pinCode;
     }

     public int getWrdHandle() {
          return wrdHandle;
     }

     public void setWrdHandle(int wrdHandle) {
          this.wrdHandle = wrdHandle;
     }

     public int getRdHandle() {
          return rdHandle;
     }

     public void setRdHandle(int rdHandle) {
          this.rdHandle = rdHandle;
     }

     public void setPinCode(int pinCode) {
          this.pinCode = pinCode;
     }

     //
     // Private discovery service and attributes
     //
     private Iterator<BLEService> discovery_it = null;
     /**
      * Service whose attributes are being searched; receive_attclient_find_information_found adds
      * each found attribute to it.
      */
     private BLEService discovery_srv = null;
     /**
      * Starts IDLE, so procedure completions are ignored until a service read sets SERVICES.
      */
     private int discovery_state = IDLE;

     // Bluegiga BGAPIListener implementation
     @Override
     public void receive_system_reset() {

     }

     @Override
     public void receive_system_hello() {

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
     public void receive_system_get_counters(int txok, int txretry, int rxok, int rxfail) {

     }

     @Override
     public void receive_system_get_connections(int maxconn) {

     }

     @Override
     public void receive_system_read_memory(int address, byte[] data) {

     }

     /**
      * Answer to send_system_get_info from the dongle connect handler; it only logs the dongle
      * version numbers.
      */
     @Override
     public void receive_system_get_info(int major, int minor, int patch, int build, int ll_version,
          int protocol_version, int hw) {
          logger.debug("Connected. BLED112:" + major + "." + minor + "." + patch + " (" + build + ") " + "ll="
               + ll_version + " hw=" + hw);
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
     public void receive_system_boot(int major, int minor, int patch, int build, int ll_version, int protocol_version,
          int hw) {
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
     public void receive_attributes_read(int handle, int offset, int result, byte[] value) {

     }

     @Override
     public void receive_attributes_read_type(int handle, int result, byte[] value) {

     }

     @Override
     public void receive_attributes_user_response() {

     }

     /**
      * Values pushed by the device are logged only while buttonWritePressed is true.
      */
     @Override
     public void receive_attributes_value(int connection, int reason, int handle, int offset, byte[] value) {
          if (buttonWritePressed)
               logger.debug("Attribute Value att=" + Integer.toHexString(handle) + " val = " + bytesToString(value));
     }

     @Override
     public void receive_attributes_user_request(int connection, int handle, int offset) {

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
      * Connection handle from the dongle, where -1 means none. receive_connection_status sets and
      * clears it, and the dongle disconnect handler also sets it to -1. The button handlers read
      * it before sending anything that needs a connection.
      */
     protected int connection = -1;
     /**
      * Device of the current connection, found in devList by address. group_found and
      * procedure_completed work only while it is set; the Disconnect handler and a lost connection
      * clear it.
      */
     protected BLEDevice bledevice = null;
     /**
      * Created once, when discovery has found both handles. Nothing in this class sets it back to
      * null, so later discoveries keep the first instance.
      */
     protected BLEServiceInstance bleServiceInstance = null;

     /**
      * Nonzero flags mean a connection: the handle is stored, the device is looked up by address,
      * and encryption starts with the bonding value from the status. Zero flags mean the link is
      * gone: the handle and device are cleared, and Connect is offered again.
      */
     @Override
     public void receive_connection_status(int conn, int flags, BDAddr address, int address_type, int conn_interval,
          int timeout, int latency, int bonding) {
          if (flags != 0) {
               // connection created
               connection = conn;
               bledevice = devList.getFromAddress(address.toString());
               bgapi.send_sm_encrypt_start(conn, bonding);
               buttonConnect.setEnabled(false);
               buttonDisconnect.setEnabled(true);
          } else {
               logger.debug("Connection lost!");
               connection = -1;
               bledevice = null;

               buttonConnect.setEnabled(true);
               buttonDisconnect.setEnabled(false);

          }

     }

     @Override
     public void receive_connection_version_ind(int connection, int vers_nr, int comp_id, int sub_vers_nr) {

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
      * On the first completion after the service read, the services gathered by group_found become
      * an iterator, and the state moves on in the same call, which also starts the first attribute
      * search. With services A and B: the service read completes and A is searched; A completes
      * and B is searched; B completes, the GATT description is logged and the state returns to
      * IDLE.
      */
     @Override
     public void receive_attclient_procedure_completed(int connection, int result, int chrhandle) {
          // Steps the service discovery: after the services, the attributes of each service are queried in turn
          if (discovery_state != IDLE) {
               // Without bledevice the state stays where it is, so the walk resumes only on a
               // later completion once a device is set.
               if (bledevice != null) {
                    if (discovery_state == SERVICES) {
                         discovery_it = bledevice.getServices().values().iterator();
                         discovery_state = ATTRIBUTES;
                    }

                    if (discovery_state == ATTRIBUTES) {
                         if (discovery_it.hasNext()) {
                              discovery_srv = discovery_it.next();
                              bgapi.send_attclient_find_information(connection, discovery_srv.getStart(),
                                   discovery_srv.getEnd());
                         } else {
                              logger.debug("Discovery completed:");
                              logger.debug(bledevice.getGATTDescription());
                              discovery_state = IDLE;
                         }
                    }
               }
          }
          // A nonzero result is logged as an error in every state, after the state step has
          // already run.
          if (result != 0) {
               logger.error("Attribute Procedure Completed with error code 0x" + Integer.toHexString(result));
          }
     }

     /**
      * Each primary service found becomes a BLEService stored under its UUID string, so a second
      * service with the same UUID replaces the first. A match with the service constant checked
      * below is only logged, and nothing is stored while bledevice is null.
      */
     @Override
     public void receive_attclient_group_found(int connection, int start, int end, byte[] uuid) {

          if (bledevice != null) {
               BLEService srv = new BLEService(uuid, start, end);
               bledevice.getServices().put(srv.getUuidString(), srv);
               if (Arrays.equals(uuid, GattAttributes.UWATEC_SERVICE_BYTES)) {
                    logger.debug("UWATEC_SERVICE_BYTES found");
               }
          }

     }

     @Override
     public void receive_attclient_attribute_found(int connection, int chrdecl, int value, int properties, byte[] uuid) {

     }

     /**
      * Runs only in the ATTRIBUTES state and adds each attribute to the service being searched.
      * Matching UUIDs set the write and read handles. Once both are nonzero and no service
      * instance exists yet, one is created with configuration handle rdHandle + 1 (read handle
      * 0x20 gives 0x21) and interval handle 0. After a one-second pause, its
      * subscribeNotifications is called.
      */
     @Override
     public void receive_attclient_find_information_found(int connection, int chrhandle, byte[] uuid) {
          if (discovery_state == ATTRIBUTES) {
               if (discovery_srv != null) {
                    BLEAttribute att = new BLEAttribute(uuid, chrhandle);
                    discovery_srv.getAttributes().add(att);
                    if (Arrays.equals(uuid, GattAttributes.BLETALK_DATA_WRITE_BYTES)) {
                         logger.debug("BLETALK WRITE found  handle => " + Integer.toHexString(chrhandle));
                         setWrdHandle(chrhandle);
                    }
                    if (Arrays.equals(uuid, GattAttributes.BLETALK_DATA_READ_BYTES)) {
                         logger.debug("BLETALK READ found  handle => " + Integer.toHexString(chrhandle));
                         setRdHandle(chrhandle);
                    }
                    if ((getRdHandle() > 0) && (getWrdHandle() > 0)) {
                         int interval_handle = 0;
                         int config_handle = getRdHandle() + 1;
                         if (bleServiceInstance == null) {
                              logger.debug("config_handle: " + Integer.toHexString(config_handle));
                              bleServiceInstance = new BLEServiceInstance(bgapi, connection, getRdHandle(),
                                   getWrdHandle(), interval_handle, config_handle);
                              try {
                                   Thread.sleep(1000);
                              } catch (InterruptedException e1) {
                                   e1.printStackTrace();
                              }
                              bleServiceInstance.subscribeNotifications();
                              logger.debug("Set option bleServiceInstance: " + Integer.toHexString(getRdHandle()) + " "
                                   + Integer.toHexString(getWrdHandle()));
                         }

                    }
               }
          }
     }

     /**
      * Handles 0x39 and 0x40 are logged as READ and all others as Value; the value itself is not
      * stored.
      */
     @Override
     public void receive_attclient_attribute_value(int connection, int atthandle, int type, byte[] value) {
          if ((atthandle == 0x39) || (atthandle == 0x40)) {
               logger.debug("Attclient READ att=" + Integer.toHexString(atthandle) + " val = "
                    + bytesToString(value));
          } else
               logger.debug("Attclient Value att=" + Integer.toHexString(atthandle) + " val = " + bytesToString(value));
     }

     @Override
     public void receive_attclient_read_multiple_response(int connection, byte[] handles) {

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
      * Only logged. The passkey is sent from Bond or bondBleDeviceDiscoverServices.
      */
     @Override
     public void receive_sm_passkey_request(int handle) {
          logger.debug("receive_sm_passkey_request");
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
      * Devices are keyed by the sender address text, and an unknown address creates and adds a new
      * entry. The whole data payload, turned into a String with the platform charset and trimmed,
      * replaces the stored name only when it is longer: a 5-character name gives way to a
      * 12-character one but not to a 3-character one. The RSSI is updated on every response, and
      * devList.changed is called for the entry.
      */
     @Override
     public void receive_gap_scan_response(int rssi, int packet_type, BDAddr sender, int address_type, int bond,
          byte[] data) {
          BLEDevice d = devList.getFromAddress(sender.toString());
          if (d == null) {
               d = new BLEDevice(sender.toString());
               devList.add(d);
               logger.debug("Create device: " + d.toString());
          }
          String name = new String(data).trim();
          if (d.getName().length() < name.length())
               d.setName(name);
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
     public void receive_hardware_spi_transfer(int result, int channel, byte[] data) {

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
     public void receive_hardware_io_port_status(int timestamp, int port, int irq, int state) {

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
      * Each byte is masked with 0xFF so negative bytes print as two hex digits instead of a
      * sign-extended int: (byte) 0xc6 gives "c6", not "ffffffc6". Digits are not zero-padded, so
      * {0x01, (byte) 0xe0} prints as "[ 1 e0 ]".
      */
     public String bytesToString(byte[] bytes) {
          StringBuffer result = new StringBuffer();
          result.append("[ ");
          for (byte b : bytes) {
               result.append(Integer.toHexString(b & 0x00FF) + " ");
          }
          result.append("]");
          return result.toString();
     }
}

/*
 * Builds the main window of a dive logbook. On the left is a table of the current logbook's dives;
 * on the right are tabbed forms that show and edit the dive selected there, with menus and toolbar
 * actions for logbooks, downloads, import, export and settings. The window observes the
 * LogbuchManager: the update method receives plain string messages and refreshes the table, the
 * form or the device display. Data flows into the form through updateProfileView, updateDiveView
 * and updateDetailsEquipment, and back into the Dive through setData, which accept and
 * validateMask call. Key and action listeners raise the ivGuiEdited flag, validateMask offers to
 * save before the form is refilled, and updateDiveView lowers the flag after each fill. The init
 * methods must run in their set order, because later panes place components that earlier ones
 * create.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.JTrakConstants;
import de.dalsavik.jtrak.dc.aladin_13.AladinDisplay_13;
import de.dalsavik.jtrak.dc.aladin_20.AladinDisplay_20;
import de.dalsavik.jtrak.dc.base.ApneaDisplay;
import de.dalsavik.jtrak.dc.base.CustomDive;
import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.LoggedDive;
import de.dalsavik.jtrak.dc.galileo_sol.GalileoDisplay;
import de.dalsavik.jtrak.dc.smartZ.SmartZDisplay;
import de.dalsavik.jtrak.dc.smartcom.SmartComDisplay;
import de.dalsavik.jtrak.dc.smartcom.SmartComDive;
import de.dalsavik.jtrak.dc.smartpro.SmartProDisplay;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDisplay;
import de.dalsavik.jtrak.gui.format.NumberDocument;
import de.dalsavik.jtrak.gui.format.TimeDocument;
import de.dalsavik.jtrak.gui.swing.FixedTextField;
import de.dalsavik.jtrak.local.LocalizedString;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.Activation;
import de.dalsavik.jtrak.model.DefaultProfile;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.model.Partner;
import de.dalsavik.jtrak.model.Profile;
import de.dalsavik.jtrak.persistence.ie.AbstractFileFilter;
import de.dalsavik.jtrak.persistence.ie.excel.ExcelFilter;
import de.dalsavik.jtrak.persistence.ie.excel.ExcelWriter;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEFilter;
import de.dalsavik.jtrak.util.GUIUtils;
import de.dalsavik.jtrak.util.UnitUtils;
import de.dalsavik.textfield.swing.JCalendarEntryLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Registered as an Observer of the manager in the constructor, so model changes reach the window
 * through update, which branches on the message string.
 */
public class MainFrame extends JFrame implements Observer {
    // Dialoge
    private IrDAProgressDialog iv_progress_dialog = null;
    
    /**
     * showComputerSettings replaces this with a fresh dialog on every call, so it holds only the
     * most recently opened settings dialog.
     */
    private SmartSettingsDialog iv_smart_settings_dialog = null;
    
    // ToolBarButtons
    private JButton iv_bt_dive_new;
    private JButton iv_bt_dive_del;
    private JButton iv_bt_ok;
    private JButton iv_bt_cancel;
    private JButton iv_bt_trash;
    private JButton iv_bt_auswertung;
    private JButton iv_bt_tabs;
    private JButton iv_bt_search;
    private JButton iv_bt_irda;
    private JButton iv_bt_settings;
    private JButton iv_bt_timezone;
    private JButton iv_bt_smart_settings;
    
    // Menu & Tabs, Toolbar, Panel
    private JTabbedPane iv_tabs;
    
    private JMenuBar iv_menuBar;
    
    private JMenu iv_menu_logbook;
    private JMenu iv_menu_dive;
    private JMenu iv_menu_extras;
    private JMenu iv_menu_help;
    private JMenu iv_menu_logbook_open;
    
    private JMenuItem iv_mi_dive_new;
    private JMenuItem iv_mi_dive_delete;
    private JMenuItem iv_mi_computer_settings;
    private JMenuItem iv_mi_extras_options;
    private JMenuItem iv_mi_extras_timezone;
    private JMenuItem iv_mi_help_contents;
    private JMenuItem iv_mi_logbook_import;
    private JMenuItem iv_mi_logbook_export;
    private JMenuItem iv_mi_logbook_new;
    private JMenuItem iv_mi_logbook_delete;
    private JMenuItem iv_mi_logbook_rename;
    private JToolBar iv_toolBar;
    private JPanel iv_pn_left;
    private JPanel iv_pn_right;
    private JPanel iv_pn_buddy_comments;
    private JPanel iv_pn_eq_location;
    private JPanel iv_pn_type_act;
    
    /**
     * Content of the first tab: the options strip sits at the top, the profile chart in the centre
     * and the column of device displays on the right.
     */
    private JPanel iv_pn_newpane;
    private JSplitPane iv_split;
    /**
     * Row indexes are treated as dive indexes of the current profile: tableValueChanged and
     * updateDiveView compare the selected row directly with getCurrentDiveIndex, so the table must
     * list dives in the profile's order.
     */
    private LogbookTable iv_table;
    
    // allgemeine Anzeige
    private JLabel iv_txt_location;
    
    // DiveData Pane
    private JLabel dd_txt_altitude;
    private JLabel dd_txt_level;
    private JLabel dd_txt_interval;
    private JLabel dd_txt_saturation;
    private JLabel dd_txt_start;
    private JLabel dd_txt_duration;
    private JLabel dd_txt_max_depth;
    private JLabel dd_txt_max_depth_unit;
    private JLabel dd_txt_end;
    
    /**
     * Level, interval and saturation are created in initOptionsPane but laid out on the
     * equipment/location tab by initEquipmentLocationPane; start, duration, max depth and end stay
     * in the options strip of the dive-data tab.
     */
    private FixedTextField dd_tf_level;
    private FixedTextField dd_tf_interval;
    private FixedTextField dd_tf_saturation;
    private FixedTextField dd_tf_start;
    private FixedTextField dd_tf_duration;
    private FixedTextField dd_tf_max_depth;
    private FixedTextField dd_tf_end;
    
    private JPanel dd_pn_profile;
    private JPanel dd_pn_options;
    /**
     * Holds the vertical display toolbar at its top; a container listener set in addListeners
     * resets the toolbar to vertical whenever a component is added here again.
     */
    private JPanel dd_pn_bp;
    /**
     * Contains all nine device displays; updateSmartDisplay hides all of them and then shows the
     * one that matches the current dive's device type, plus the apnea display for apnea dives.
     */
    private JToolBar dd_toolbar;
    
    private ProfileMainChart dd_profileMainChart;
    
    /**
     * Its model is replaced on each fill with the feet or metre label array, and the selected
     * index is stored as the dive's altitude class.
     */
    private JComboBox dd_cb_altitude;
    /**
     * Its items are the six star icons in voting, so the selected index, from 0 to 5, is written
     * to the dive as its vote.
     */
    private JComboBox dd_cb_vote;
    
    /**
     * Each display is built with the manager; updateSmartDisplay picks one of them through
     * currentSmartDisplay according to the dive's device type.
     */
    private SmartComDisplay dd_smartComDisplay;
    private SmartProDisplay dd_smartProDisplay;
    private SmartZDisplay dd_smartZDisplay;
    private SmartTecDisplay dd_smartTecDisplay;
    private AladinDisplay_13 dd_aladinDisplay_13;
    private AladinDisplay_20 dd_aladinDisplay_20;
    private GalileoDisplay dd_galileoDisplay;
    private ApneaDisplay dd_apneaDisplay;
    private OtherDisplay dd_otherDisplay;
    
    // Buddy Pane
    private JButton bc_bt_add;
    private JButton bc_bt_del;
    private JButton bc_bt_new;
    private JButton bc_bt_remove;
    private JLabel bc_txt_buddy_all;
    private JLabel bc_txt_buddy_select;
    private JLabel bc_txt_comments;
    
    /**
     * Left list: partners of the profile that are not on the current dive. The right list holds
     * the dive's own partners. updateDiveView gives both lists DynamicListModel models, and the
     * button handlers cast to that type.
     */
    private JList bc_l_buddy_all;
    private JList bc_l_buddy_select;
    /**
     * Carries only the change listener and not the Enter-accept listener, so Enter inserts a line
     * break here instead of saving the dive.
     */
    private JTextArea bc_ta_comments;
    
    // Equipment Pane
    private JLabel el_txt_equipment;
    private JLabel el_txt_location;
    private JLabel el_txt_computer;
    private JLabel el_txt_tank_data;
    private JLabel el_txt_volume;
    private JLabel el_txt_tank_start;
    private JLabel el_txt_tank_end;
    private JLabel el_txt_consumption;
    private JLabel el_txt_place;
    private JLabel el_txt_country;
    private JLabel el_txt_weather;
    private JLabel el_txt_suite;
    private JLabel el_txt_air_temp;
    private JLabel el_txt_weight;
    private JLabel el_txt_visibility;
    private JLabel el_txt_water_max_temp;
    private JLabel el_txt_water_min_temp;
    private JLabel el_txt_bottle;
    private JLabel el_txt_water;
    private JLabel el_txt_o2;
    private JLabel el_txt_date;
    
    private JLabel el_txt_volume_unit;
    private JLabel el_txt_tank_start_unit;
    private JLabel el_txt_tank_end_unit;
    private JLabel el_txt_consumption_unit;
    private JLabel el_txt_air_temp_unit;
    private JLabel el_txt_weight_unit;
    private JLabel el_txt_visibility_unit;
    private JLabel el_txt_water_max_temp_unit;
    private JLabel el_txt_water_min_temp_unit;
    private JLabel el_txt_o2_unit;
    private JLabel el_txt_timezone;
    private JLabel el_txt_AMV;
    private JLabel el_txt_AMV_unit;
    private JLabel el_txt_cns;
    private JLabel el_txt_cns_unit;
    
    private FixedTextField el_tf_volume;
    private FixedTextField el_tf_tank_start;
    private FixedTextField el_tf_tank_end;
    private FixedTextField el_tf_consumption;
    private FixedTextField el_tf_air_temp;
    private FixedTextField el_tf_weight;
    private FixedTextField el_tf_visibility;
    private FixedTextField el_tf_water_max_temp;
    private FixedTextField el_tf_water_min_temp;
    private FixedTextField el_tf_o2;
    private FixedTextField el_tf_cns;
    private FixedTextField el_tf_AMV;
    
    /**
     * The order of these entries is the index order that getSelectedDevice and the device switch
     * in updateDetailsEquipment translate to and from device type codes.
     */
    private JComboBox el_cb_computer;
    /**
     * Place and country are editable combos whose models are rebuilt from the profile's known
     * locations and countries on each fill.
     */
    private JComboBox el_cb_place;
    private JComboBox el_cb_country;
    private JComboBox el_cb_suite;
    private JComboBox el_cb_weather;
    /**
     * Filled from iv_Bottles on each fill; setData casts its selected item to LocalizedString and
     * stores the key.
     */
    private JComboBox el_cb_bottle;
    
    private JPanel el_pn_tank;
    private JPanel el_pn_location;
    private JPanel el_pn_equipment;
    private JPanel el_pn_water;
    private JPanel el_pn_oxigen;
    /**
     * Opens EquipmentExtraDialog through openBottleExtra; it is disabled for apnea and gauge dives
     * by updateOnApnea.
     */
    private JButton el_bt_erweitert;
    
    /**
     * Shows the dive's date in the dive's time zone; setData takes the date part of the start time
     * from this label when the start field is editable.
     */
    private JCalendarEntryLabel el_cef_date;
    
    // Types + Activations
    private JLabel ta_txt_type_all;
    private JLabel ta_txt_type_selected;
    
    private JLabel ta_txt_act_all;
    private JLabel ta_txt_act_selected;
    
    /**
     * Type and activation lists follow the same available/selected scheme as the buddy lists, with
     * DynamicListModel models installed by updateDiveView.
     */
    private JList ta_l_type_all;
    private JList ta_l_type_selected;
    private JList ta_l_act_all;
    private JList ta_l_act_selected;
    
    private JButton ta_bt_type_add;
    private JButton ta_bt_type_del;
    private JButton ta_bt_type_new;
    private JButton ta_bt_type_remove;
    private JButton ta_bt_act_add;
    private JButton ta_bt_act_del;
    private JButton ta_bt_act_new;
    private JButton ta_bt_act_remove;
    
    /**
     * Display currently shown for the dive; it stays null until updateSmartDisplay runs with at
     * least one dive, which is why repaintSmartDisplay checks it.
     */
    private SmartDisplay currentSmartDisplay;
    
    /**
     * Source of the current profile, the settings and the logbook list. The constructor registers
     * this window as its observer.
     */
    private LogbuchManager iv_manager;
    
    /**
     * These vectors hold LocalizedString entries whose keys are what the dive stores;
     * updateDetailsEquipment wraps them in new combo models on every fill.
     */
    private Vector<LocalizedString> iv_Suits = new Vector<LocalizedString>();
    private Vector<LocalizedString> iv_Weathers = new Vector<LocalizedString>();
    private Vector<LocalizedString> iv_Bottles = new Vector<LocalizedString>();
    
    /**
     * Dirty flag for the form. Key presses other than Enter and combo actions set it,
     * updateDiveView and accept clear it, and validateMask reads it to decide whether to offer
     * saving.
     */
    private boolean ivGuiEdited = false;
    /**
     * Dive the form currently shows. It keeps pointing at the previous dive until updateDiveView
     * runs again, which lets validateMask save pending edits into that dive after the model has
     * already switched.
     */
    private Dive ivCurrentDive = null;
    
    static Logger logger = Logger.getLogger(MainFrame.class);
    
    private static final URL TRASH24_PICTURE_FILENAME = MainFrame.class.getResource("/images/TRASH24.png");
    
    private static final URL TRASH16_PICTURE_FILENAME = MainFrame.class.getResource("/images/TRASH16.png");
    
    private static final URL IRDA_PICTURE_FILENAME = MainFrame.class.getResource("/images/IRDA_2.png");
    
    private static final URL SETTINGS_PICTURE_FILENAME = MainFrame.class.getResource("/images/SETTINGS.png");
    
    private static final URL LOCATION_PICTURE_FILENAME = MainFrame.class.getResource("/images/GLOBUS.png");
    
    private static final URL TIMEZONE_PICTURE_FILENAME = MainFrame.class.getResource("/images/TIMEZONE.png");
    
    private static final URL SMARTSETTINGS_PICTURE_FILENAME = MainFrame.class.getResource("/images/SMART_SETTINGS.png");
    
    private static final URL DIVECOMPUTER_PICTURE_FILENAME = MainFrame.class.getResource("/images/DiveComputer.png");
    
    private static final URL TANKDATA_PICTURE_FILENAME = MainFrame.class.getResource("/images/TankData.png");
    
    private static final URL WEATHER_PICTURE_FILENAME = MainFrame.class.getResource("/images/Weather.png");
    
    private static final URL EQUIPMENT_PICTURE_FILENAME = MainFrame.class.getResource("/images/Equipment.png");
    
    private static final URL DIVESITE_PICTURE_FILENAME = MainFrame.class.getResource("/images/DiveSite.png");
    
    private static final URL BUDDY_PICTURE_FILENAME = MainFrame.class.getResource("/images/Buddy.png");
    
    private static final URL REMARKS_PICTURE_FILENAME = MainFrame.class.getResource("/images/Remarks.png");
    
    /**
     * Five altitude-class labels in feet; the array index is the altitude class, and
     * updateDiveView uses these labels when the length unit setting is 1.
     */
    private static final String[] cvAltitudeFT = { "0..2800ft", "2800...5400ft", "5400..8700ft", "8700..13100ft", ">13100ft" };
    
    /**
     * The metre labels for the same five altitude classes, used for every other length unit
     * setting.
     */
    private static final String[] cvAltitudeM = { "0...850m", "850...1650m", "1650...2650m", "2650...4000m", ">4000m" };
    
    private static final URL STARS0 = MainFrame.class.getResource("/images/0Sterne.png");
    
    private static final URL STARS1 = MainFrame.class.getResource("/images/1Sterne.png");
    
    private static final URL STARS2 = MainFrame.class.getResource("/images/2Sterne.png");
    
    private static final URL STARS3 = MainFrame.class.getResource("/images/3Sterne.png");
    
    private static final URL STARS4 = MainFrame.class.getResource("/images/4Sterne.png");
    
    private static final URL STARS5 = MainFrame.class.getResource("/images/5Sterne.png");
    
    /**
     * Index n holds the icon for n stars, from 0 to 5, which ties the vote combo's selected index
     * directly to the stored vote value.
     */
    private static final ImageIcon[] voting = new ImageIcon[]{new ImageIcon(STARS0), new ImageIcon(STARS1), new ImageIcon(STARS2), new ImageIcon(STARS3), new ImageIcon(STARS4), new ImageIcon(STARS5)};
    
    public MainFrame(LogbuchManager pv_manager) {
        logger.debug("start");
        this.iv_manager = pv_manager;
        // The suit, weather and bottle vectors are filled first because updateDetailsEquipment
        // builds combo models from them during the first fill below.
        this.initSuitsList();
        this.initWeathersList();
        this.initBottleList();
        // Components must exist before addListeners dereferences them and before the menu and view
        // updates fill them.
        this.initComponents();
        // Listeners are attached before the first fill; combo selections made while filling
        // therefore mark the form as edited, and updateDiveView clears that flag again at its end.
        this.addListeners();
        // Fills the logbook Open submenu created in initJMenuBar with one entry per profile of the
        // manager.
        this.updateLogbookMenu();
        // Registered before the first fill, so messages from later model changes reach update.
        iv_manager.addObserver(this);
        // First fill: title, table contents and the form for the profile's current dive.
        this.updateProfileView();
        // Starts at 1024 by 768 pixels and centres the window on the screen, since
        // setLocationRelativeTo(null) centres, before showing it.
        this.setSize(1024, 768);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
        logger.debug("end");
    }
    
    /**
     * Assembles the window in dependency order: menus and toolbar, then the left panel with the
     * table and the right panel with the tabs, then the progress dialog, and finally the split
     * pane that joins both panels.
     */
    private void initComponents() {
        Container lv_cp = this.getContentPane();
        iv_split = new JSplitPane();
        GridBagConstraints gbc;
        
        this.initJMenuBar();
        
        this.initToolBar();
        
        // The left and right panels must exist before the split pane adds them below.
        this.initLeftPanel();
        
        // initRightPanel builds all four tabs, including the dive-data pane whose fields the
        // equipment tab reuses.
        this.initRightPanel();
        
        // Needs iv_manager, which the constructor set before calling this method.
        this.initProgressDialog();
        
        this.setJMenuBar(iv_menuBar);
        
        iv_split.add(iv_pn_left, JSplitPane.LEFT);
        iv_split.add(iv_pn_right, JSplitPane.RIGHT);
        
        // Places the divider 220 pixels from the left edge, which gives the table its initial
        // width.
        iv_split.setDividerLocation(220);
        
        // Two rows: the toolbar in row 0 with weight_y 0 fills only horizontally, while the split
        // pane in row 1 with both weights 1 takes all extra space when the window is resized.
        lv_cp.setLayout(new GridBagLayout());
        
        gbc = new GridBagConstraints(0, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     new Insets(0, 0, 0, 0), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        lv_cp.add(iv_toolBar, gbc);
        gbc = new GridBagConstraints(0, // x
                                     1, // y
                                     2, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     new Insets(0, 0, 0, 0), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        lv_cp.add(iv_split, gbc);
    }
    
    /**
     * Builds the four top menus with labels from Resources; entries that open a dialog get "..."
     * appended. The Open submenu stays empty here and updateLogbookMenu fills it.
     */
    private void initJMenuBar() {
        iv_menuBar = new JMenuBar();
        
        iv_menu_logbook = new JMenu(Resources.getString("mf.menu.logbook"));
        iv_menu_dive = new JMenu(Resources.getString("mf.menu.dive"));
        iv_menu_extras = new JMenu(Resources.getString("mf.menu.extras"));
        iv_menu_help = new JMenu(Resources.getString("mf.menu.help"));
        
        iv_mi_dive_new = new JMenuItem(Resources.getString("mf.menu.dive.new"));
        iv_mi_dive_delete = new JMenuItem(Resources.getString("mf.menu.dive.delete"));
        iv_mi_computer_settings = new JMenuItem(Resources.getString("mf.menu.computer.settings") + "...");
        iv_mi_extras_options = new JMenuItem(Resources.getString("mf.menu.extras.options") + "...");
        // This timezone item receives a listener in addListeners but is not added to any menu
        // here, so in this window the timezone dialog is reached through iv_bt_timezone.
        iv_mi_extras_timezone = new JMenuItem(Resources.getString("mf.menu.extras.timezone") + "...");
        iv_mi_help_contents = new JMenuItem(Resources.getString("mf.menu.help.contents"));
        
        iv_mi_logbook_import = new JMenuItem(Resources.getString("mf.menu.logbook.import") + "...");
        iv_mi_logbook_export = new JMenuItem(Resources.getString("mf.menu.logbook.export") + "...");
        iv_mi_logbook_new = new JMenuItem(Resources.getString("mf.menu.logbook.new") + "...");
        iv_mi_logbook_delete = new JMenuItem(Resources.getString("mf.menu.logbook.remove"));
        // Submenu of logbooks; updateLogbookMenu empties and rebuilds it after profile changes.
        iv_menu_logbook_open = new JMenu(Resources.getString("mf.menu.logbook.open"));
        iv_mi_logbook_rename = new JMenuItem(Resources.getString("mf.menu.logbook.rename") + "...");
        
        // Menu order as shown to the user: the logbook menu holds new, open, remove and rename,
        // then a separator, then import and export.
        iv_menu_dive.add(iv_mi_dive_new);
        iv_menu_dive.add(iv_mi_dive_delete);
        
        iv_menu_extras.add(iv_mi_computer_settings);
        iv_menu_extras.add(new JSeparator());
        iv_menu_extras.add(iv_mi_extras_options);
        
        iv_menu_help.add(iv_mi_help_contents);
        
        iv_menu_logbook.add(iv_mi_logbook_new);
        iv_menu_logbook.add(iv_menu_logbook_open);
        iv_menu_logbook.add(iv_mi_logbook_delete);
        iv_menu_logbook.add(iv_mi_logbook_rename);
        iv_menu_logbook.add(new JSeparator());
        iv_menu_logbook.add(iv_mi_logbook_import);
        iv_menu_logbook.add(iv_mi_logbook_export);
        
        iv_menuBar.add(iv_menu_logbook);
        iv_menuBar.add(iv_menu_dive);
        iv_menuBar.add(iv_menu_extras);
        iv_menuBar.add(iv_menu_help);
    }
    
    /**
     * Builds the primary toolbar of four icon buttons without painted borders and with tooltips
     * from Resources; their actions are wired in addListeners.
     */
    private void initToolBar() {
        iv_toolBar = new JToolBar();
        //Anfang primäre ToolBar
        iv_bt_trash = new JButton(new ImageIcon(MainFrame.TRASH24_PICTURE_FILENAME));
        iv_bt_irda = new JButton(new ImageIcon(MainFrame.IRDA_PICTURE_FILENAME));
        iv_bt_settings = new JButton(new ImageIcon(MainFrame.SETTINGS_PICTURE_FILENAME));
        iv_bt_smart_settings = new JButton(new ImageIcon(MainFrame.SMARTSETTINGS_PICTURE_FILENAME));
        
        iv_bt_irda.setBorderPainted(false);
        iv_bt_trash.setBorderPainted(false);
        iv_bt_settings.setBorderPainted(false);
        iv_bt_smart_settings.setBorderPainted(false);
        
        iv_bt_irda.setToolTipText(Resources.getString("mf.download"));
        iv_bt_trash.setToolTipText(Resources.getString("mf.delete_dive"));
        iv_bt_settings.setToolTipText(Resources.getString("mf.menu.extras.options"));
        iv_bt_smart_settings.setToolTipText(Resources.getString("mf.menu.computer.settings"));
        
        // Left-to-right order: download, computer settings, program options, delete dive. The bar
        // is fixed in place because it cannot float.
        iv_toolBar.add(iv_bt_irda);
        iv_toolBar.add(iv_bt_smart_settings);
        iv_toolBar.add(iv_bt_settings);
        iv_toolBar.add(iv_bt_trash);
        iv_toolBar.setFloatable(false);
    }
    
    /**
     * Builds the dive table in a scroll pane, with the new and delete buttons in a row beneath it.
     */
    private void initLeftPanel() {
        JScrollPane lv_scroll = new JScrollPane();
        
        iv_pn_left = new JPanel(new GridBagLayout());
        iv_bt_dive_new = new JButton(Resources.getString("mf.buttons.new"));
        iv_bt_dive_del = new JButton(Resources.getString("mf.buttons.delete"));
        iv_table = new LogbookTable();
        GridBagConstraints gbc;
        
        // With auto-resize off, columns keep their own widths, and the horizontal scroll bar set
        // below lets a wide table scroll instead of squeezing its columns.
        iv_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Preferred size of 300 by 500 pixels; the split pane's divider location decides the shown
        // width.
        lv_scroll.setPreferredSize(new Dimension(300, 500));
        lv_scroll.setViewportView(iv_table);
        lv_scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        lv_scroll.getViewport().setBackground(Color.WHITE);
        
        // The scroll pane spans 2 columns and 10 rows with both weights 1, so it takes all spare
        // space, while the buttons in row 11 keep their natural height.
        gbc = new GridBagConstraints(0, // x
                                     0, // y
                                     2, // columnspan
                                     10, // rowspan
                                     1.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     new Insets(0, 0, 0, 0), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_left.add(lv_scroll, gbc);
        
        // The two buttons share row 11 with equal weight_x 1, so they split the panel width
        // evenly, with a 10 pixel margin on each side.
        gbc = new GridBagConstraints(0, // x
                                     11, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     new Insets(10, 10, 10, 10), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_left.add(iv_bt_dive_new, gbc);
        gbc = new GridBagConstraints(1, // x
                                     11, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     new Insets(10, 10, 10, 10), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_left.add(iv_bt_dive_del, gbc);
    }
    
    /**
     * Lays out the right side in three rows: a header with the star vote, the location text and
     * the date; the tab set; then the save and cancel buttons at the bottom right.
     */
    private void initRightPanel() {
        JPanel lv_panel = new JPanel(new BorderLayout());
        iv_pn_right = new JPanel(new GridBagLayout());
        iv_txt_location = new JLabel("location");
        // A combo built from an ImageIcon array renders each item as its icon, so the user picks a
        // vote by the number of stars.
        dd_cb_vote = new JComboBox(MainFrame.voting);
        // Date label using the application locale from Resources; updateDetailsEquipment sets it
        // to the dive's date and time zone.
        el_cef_date = new JCalendarEntryLabel(Resources.getLocale());
        iv_bt_ok = new JButton(Resources.getString("mf.buttons.save"));
        iv_bt_cancel = new JButton(Resources.getString("mf.buttons.cancel"));
        iv_tabs = new JTabbedPane();
        
        GridBagConstraints gbc;
        
        gbc = new GridBagConstraints(0, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(5, 5, 5, 5), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_right.add(dd_cb_vote, gbc);
        
        // The location label spans columns 1 to 3 and carries the row's only horizontal weight, so
        // it stays centred while the vote and date keep their natural size at the edges.
        gbc = new GridBagConstraints(1, // x
                                     0, // y
                                     3, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(5, 5, 5, 5), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_right.add(iv_txt_location, gbc);
        gbc = new GridBagConstraints(4, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.EAST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(5, 5, 5, 5), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_right.add(el_cef_date, gbc);
        
        // Save sits in column 3 and cancel in column 4, both anchored to the south-east, below the
        // tabs row.
        gbc = new GridBagConstraints(3, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHEAST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(5, 5, 5, 5), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_right.add(iv_bt_ok, gbc);
        gbc = new GridBagConstraints(4, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHEAST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(5, 5, 5, 5), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_right.add(iv_bt_cancel, gbc);
        
        // The dive-data pane must be built first: initOptionsPane inside it creates the
        // saturation, level, interval and altitude fields that initEquipmentLocationPane lays out.
        initDiveDataPane();
        
        initBuddyPane();
        
        initEquipmentLocationPane();
        
        initTypeActivationPane();
        
        // Tab order: dive data, equipment/location, buddies/comments, types/activations.
        // updateDiveView hides the whole tab set when the profile has no current dive.
        iv_tabs.add(iv_pn_newpane, Resources.getString("mf.tabs.dive_data"));
        iv_tabs.add(iv_pn_eq_location, Resources.getString("mf.tabs.equipment_location"));
        iv_tabs.add(iv_pn_buddy_comments, Resources.getString("mf.tabs.buddy_comments"));
        iv_tabs.add(iv_pn_type_act, Resources.getString("mf.tabs.type_activations"));
        
        // The tab set is wrapped in a BorderLayout panel, which is then placed in row 1 across all
        // five columns with both weights 1, so the tabs take the remaining space.
        lv_panel.add(iv_tabs, BorderLayout.CENTER);
        
        gbc = new GridBagConstraints(0, // x
                                     1, // y
                                     5, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     new Insets(5, 5, 5, 5), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_right.add(lv_panel, gbc);
    }
    
    /**
     * Builds the buddy tab: an available-buddies list in column 0, move and manage buttons in
     * column 1, the dive's buddies in column 2, and a comment area across the bottom.
     */
    private void initBuddyPane() {
        JScrollPane lv_scroll1 = new JScrollPane();
        JScrollPane lv_scroll2 = new JScrollPane();
        JScrollPane lv_scroll3 = new JScrollPane();
        JLabel lbl;
        GridBagConstraints gbc;
        
        iv_pn_buddy_comments = new JPanel(new GridBagLayout());
        bc_bt_add = new JButton(Resources.getString("mf.buttons.add") + " ->");
        bc_bt_del = new JButton(Resources.getString("mf.buttons.delete") + " <-");
        bc_bt_new = new JButton(Resources.getString("mf.buttons.new"));
        bc_bt_remove = new JButton(Resources.getString("mf.buttons.remove"));
        bc_txt_buddy_all = new JLabel(Resources.getString("mf.txt.buddy") + ":");
        bc_txt_buddy_select = new JLabel(Resources.getString("mf.txt.selected") + ":");
        bc_txt_comments = new JLabel(Resources.getString("mf.txt.comments") + ":");
        
        // These string arrays are placeholders only; updateDiveView replaces both models with
        // DynamicListModel instances before the tab can be used, because the tabs are shown only
        // when a dive is current.
        bc_l_buddy_all = new JList(new String[]{"buddy 1", "buddy 2"});
        bc_l_buddy_select = new JList(new String[]{"buddy 3", "buddy 4"});
        bc_ta_comments = new JTextArea("comments");
        
        Insets insets1 = new Insets(5, 5, 5, 5);
        
        // A fixed cell width of 200 pixels keeps each list's width independent of the longest
        // buddy name.
        bc_l_buddy_all.setFixedCellWidth(200);
        bc_l_buddy_select.setFixedCellWidth(200);
        lv_scroll1.setViewportView(bc_l_buddy_all);
        lv_scroll2.setViewportView(bc_l_buddy_select);
        lv_scroll3.setViewportView(bc_ta_comments);
        
        bc_bt_remove.setIcon(new ImageIcon(MainFrame.TRASH16_PICTURE_FILENAME));
        // The remove button gets the small trash icon and a font derived at 13 points so its label
        // fits beside the icon.
        bc_bt_remove.setFont(bc_bt_remove.getFont().deriveFont((float)13));
        
        lbl = new JLabel(new ImageIcon(MainFrame.BUDDY_PICTURE_FILENAME));
        gbc = new GridBagConstraints(0, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(lbl, gbc);
        
        gbc = new GridBagConstraints(2, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(bc_txt_buddy_select, gbc);
        // Both lists span rows 1 to 4 with both weights 1, so they grow together while the button
        // column between them keeps its width.
        gbc = new GridBagConstraints(0, // x
                                     1, // y
                                     1, // columnspan
                                     4, // rowspan
                                     1.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(lv_scroll1, gbc);
        gbc = new GridBagConstraints(2, // x
                                     1, // y
                                     1, // columnspan
                                     4, // rowspan
                                     1.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(lv_scroll2, gbc);
        
        // The comment area spans all three columns in row 6 with weight_y 0.5, so it takes part of
        // the extra height below the lists.
        gbc = new GridBagConstraints(0, // x
                                     6, // y
                                     3, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.5, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(lv_scroll3, gbc);
        
        // Add, delete and new stack in rows 1 to 3 of the middle column; remove sits in row 4,
        // anchored to the bottom of that column.
        gbc = new GridBagConstraints(1, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(bc_bt_add, gbc);
        gbc = new GridBagConstraints(1, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(bc_bt_del, gbc);
        gbc = new GridBagConstraints(1, // x
                                     3, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(bc_bt_new, gbc);
        gbc = new GridBagConstraints(1, // x
                                     4, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTH, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(bc_bt_remove, gbc);
        
        // Remarks icon in row 5 marks the start of the comment section, just above the text area.
        lbl = new JLabel(new ImageIcon(MainFrame.REMARKS_PICTURE_FILENAME));
        gbc = new GridBagConstraints(0, // x
                                     5, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_buddy_comments.add(lbl, gbc);
    }
    
    /**
     * Builds the equipment/location tab on a nine-column grid: a label in column 0, a value in
     * columns 1 and 2, then label, field and unit in columns 3 to 5, and label, field and unit in
     * columns 6 to 8. Each section starts with an icon and a separator line.
     */
    private void initEquipmentLocationPane() {
        JLabel lbl;
        JLabel lv_txt_2;
        JLabel lv_txt_3;
        JPanel lv_help1 = new JPanel();
        JPanel lv_help2 = new JPanel();
        JPanel lv_help3 = new JPanel();
        GridBagConstraints gbc;
        
        iv_pn_eq_location = new JPanel(new GridBagLayout());
        el_txt_date = new JLabel(Resources.getString("mf.txt.date") + ":");
        el_txt_equipment = new JLabel(Resources.getString("mf.txt.equipment"));
        el_txt_location = new JLabel(Resources.getString("mf.txt.location"));
        el_tf_visibility = new FixedTextField();
        el_txt_place = new JLabel(Resources.getString("mf.txt.place") + ":");
        el_txt_country = new JLabel(Resources.getString("mf.txt.country") + ":");
        el_cb_place = new JComboBox(new String[]{"place"});
        el_cb_country = new JComboBox(new String[]{"country"});
        el_txt_weather = new JLabel(Resources.getString("mf.txt.weather") + ":");
        el_txt_air_temp = new JLabel(Resources.getString("mf.txt.air_temp") + ":");
        el_tf_air_temp = new FixedTextField();
        // The unit texts set here are placeholders; updateDetailsEquipment overwrites them with
        // the prefixes for the units chosen in the settings.
        el_txt_air_temp_unit = new JLabel("C'");
        el_cb_weather = new JComboBox(new String[]{"w"});
        
        el_txt_visibility = new JLabel(Resources.getString("mf.txt.visibility") + ":");
        el_txt_water_min_temp = new JLabel(Resources.getString("mf.txt.min_temp") + ":");
        el_txt_water_max_temp = new JLabel(Resources.getString("mf.txt.max_temp") + ":");
        el_tf_visibility = new FixedTextField();
        el_txt_visibility_unit = new JLabel("m");
        el_tf_water_min_temp = new FixedTextField();
        el_txt_water_min_temp_unit = new JLabel("C'");
        el_tf_water_max_temp = new FixedTextField();
        el_txt_water_max_temp_unit = new JLabel("C'");
        el_txt_water = new JLabel(Resources.getString("mf.txt.water"));
        el_txt_o2 = new JLabel(Resources.getString("mf.txt.o2") + ":");
        el_tf_o2 = new FixedTextField();
        el_txt_o2_unit = new JLabel("%");
        
        el_txt_volume = new JLabel(Resources.getString("mf.txt.tank_volume") + ":");
        el_txt_tank_start = new JLabel(Resources.getString("mf.txt.start_pressure") + ":");
        el_txt_tank_end = new JLabel(Resources.getString("mf.txt.end_pressure") + ":");
        el_txt_consumption = new JLabel(Resources.getString("mf.txt.consumption") + ":");
        el_txt_bottle = new JLabel(Resources.getString("mf.txt.bottle") + " (1):");
        el_tf_volume = new FixedTextField();
        el_txt_volume_unit = new JLabel("Liter");
        el_tf_tank_start = new FixedTextField();
        el_txt_tank_start_unit = new JLabel("bar");
        el_tf_tank_end = new FixedTextField();
        el_txt_tank_end_unit = new JLabel("bar");
        el_tf_consumption = new FixedTextField();
        el_txt_consumption_unit = new JLabel("bar");
        // These entries are replaced by a model over iv_Bottles on the first fill.
        el_cb_bottle = new JComboBox(new String[]{"Steel", "Alu"});
        
        el_txt_suite = new JLabel(Resources.getString("mf.txt.suit") + ":");
        el_cb_suite = new JComboBox(new String[]{"shorty"});
        // The index of each entry matters: getSelectedDevice turns the index into a device code,
        // and updateDetailsEquipment selects the index from the dive's code.
        el_cb_computer = new JComboBox(new String[]{"SmartPRO", "SmartCOM", "SmartZ", "SmartTEC", "Aladin Prime/Tec V1.3", "Aladin Prime/Tec V2.0", "Galileo Sol", Resources.getString("mf.cb.computer.other")});
        el_txt_computer = new JLabel(Resources.getString("mf.txt.computer") + ":");
        el_tf_weight = new FixedTextField();
        el_txt_weight_unit = new JLabel("Kg");
        el_txt_weight = new JLabel(Resources.getString("mf.txt.weight") + ":");
        el_bt_erweitert = new JButton(Resources.getString("mf.txt.advanced") + "...");
        el_txt_AMV = new JLabel(Resources.getString("mf.txt.amv") + ":");
        el_tf_AMV = new FixedTextField();
        el_txt_AMV_unit = new JLabel("l/min");
        el_txt_cns = new JLabel(Resources.getString("mf.txt.cns") + ":");
        el_tf_cns = new FixedTextField();
        el_txt_cns_unit = new JLabel("%");
        // Placeholder text; updateDetailsEquipment shows the current dive's time zone display name
        // here.
        el_txt_timezone = new JLabel("Berlin/Europe");
        iv_bt_timezone = new JButton(new ImageIcon(MainFrame.TIMEZONE_PICTURE_FILENAME));
        iv_bt_timezone.setToolTipText(Resources.getString("mf.menu.extras.timezone"));
        
        Insets insets1 = new Insets(8, 5, 5, 5);
        Insets insets0 = new Insets(8, 5, 0, 5);
        Insets insetsUnit = new Insets(8, 0, 5, 5);
        
        // Consumption, CNS and AMV are derived or read from the dive and only shown, so the user
        // cannot type into them.
        el_tf_consumption.setEditable(false);
        el_tf_cns.setEditable(false);
        el_tf_AMV.setEditable(false);
        
        // Editable place and country combos let the user type a new value; setData stores the
        // typed text through unnamedToKey.
        el_cb_place.setEditable(true);
        el_cb_country.setEditable(true);
        
        // Each field gets its own NumberDocument instance, because a Swing Document holds the text
        // of the single field that uses it and cannot be shared.
        el_tf_weight.setDocument(new NumberDocument());
        el_tf_consumption.setDocument(new NumberDocument());
        el_tf_tank_start.setDocument(new NumberDocument());
        el_tf_tank_end.setDocument(new NumberDocument());
        el_tf_volume.setDocument(new NumberDocument());
        el_tf_o2.setDocument(new NumberDocument());
        el_tf_cns.setDocument(new NumberDocument());
        el_tf_AMV.setDocument(new NumberDocument());
        // The three temperature fields use the NumberDocument(true) variant, unlike the other
        // numeric fields.
        el_tf_water_min_temp.setDocument(new NumberDocument(true));
        el_tf_water_max_temp.setDocument(new NumberDocument(true));
        el_tf_air_temp.setDocument(new NumberDocument(true));
        el_tf_visibility.setDocument(new NumberDocument());
        
        // Spacer size of 40 by 1 pixels; the three spacer panels in row 20 use it to give the
        // field columns 1, 4 and 7 a minimum width.
        Dimension d = new Dimension(40, 1);
        lv_txt_2 = new JLabel(Resources.getString("units.hour"));
        lv_txt_3 = new JLabel(Resources.getString("units.hour"));
        
        lv_help1.setPreferredSize(d);
        lv_help2.setPreferredSize(d);
        lv_help3.setPreferredSize(d);
        
        // Each section icon in column 0 has weight_y 1, so extra height is shared out between the
        // sections instead of gathering at the bottom.
        lbl = new JLabel(new ImageIcon(MainFrame.DIVECOMPUTER_PICTURE_FILENAME));
        gbc = new GridBagConstraints(0, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lbl, gbc);
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the separator runs from column 1 to
        // the end of its row.
        gbc = new GridBagConstraints(1, // x
                                     0, // y
                                     0, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
        
        gbc = new GridBagConstraints(0, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_computer, gbc);
        // Combos use insets0, with no bottom inset, so they line up with the labels' baseline
        // while keeping the 8 pixel top gap.
        gbc = new GridBagConstraints(1, // x
                                     1, // y
                                     2, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_cb_computer, gbc);
        
        // The saturation label and field come from initOptionsPane, which is why initRightPanel
        // must build the dive-data pane first.
        gbc = new GridBagConstraints(3, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_txt_saturation, gbc);
        gbc = new GridBagConstraints(4, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_tf_saturation, gbc);
        // The unit label in column 5 uses insetsUnit, with no left inset, so it sits right next to
        // its field; its weight_x 1 gives spare width to this column.
        gbc = new GridBagConstraints(5, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lv_txt_2, gbc);
        
        gbc = new GridBagConstraints(6, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_txt_level, gbc);
        
        gbc = new GridBagConstraints(7, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_tf_level, gbc);
        
        // The altitude combo, also created in initOptionsPane, takes columns 1 and 2 of row 2.
        gbc = new GridBagConstraints(0, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_txt_altitude, gbc);
        gbc = new GridBagConstraints(1, // x
                                     2, // y
                                     2, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_cb_altitude, gbc);
        
        gbc = new GridBagConstraints(3, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_txt_interval, gbc);
        gbc = new GridBagConstraints(4, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(dd_tf_interval, gbc);
        gbc = new GridBagConstraints(5, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lv_txt_3, gbc);
        
        // CNS is shown in the third group of row 2 and is read-only; setData does not write it
        // back.
        gbc = new GridBagConstraints(6, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_cns, gbc);
        gbc = new GridBagConstraints(7, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_cns, gbc);
        gbc = new GridBagConstraints(8, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_cns_unit, gbc);
        
        // The tank section starts at row 4, with its rows 6 to 8 holding bottle, pressures,
        // volume, O2, consumption and AMV.
        lbl = new JLabel(new ImageIcon(MainFrame.TANKDATA_PICTURE_FILENAME));
        gbc = new GridBagConstraints(0, // x
                                     4, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lbl, gbc);
        gbc = new GridBagConstraints(1, // x
                                     4, // y
                                     0, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
        
        gbc = new GridBagConstraints(0, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_bottle, gbc);
        // The advanced button sits under the bottle combo in row 7 and opens the extra equipment
        // dialog for the current dive.
        gbc = new GridBagConstraints(0, // x
                                     7, // y
                                     2, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_bt_erweitert, gbc);
        gbc = new GridBagConstraints(1, // x
                                     6, // y
                                     2, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_cb_bottle, gbc);
        gbc = new GridBagConstraints(3, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_tank_start, gbc);
        gbc = new GridBagConstraints(4, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_tank_start, gbc);
        gbc = new GridBagConstraints(5, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_tank_start_unit, gbc);
        gbc = new GridBagConstraints(6, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_volume, gbc);
        gbc = new GridBagConstraints(7, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_volume, gbc);
        gbc = new GridBagConstraints(8, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_volume_unit, gbc);
        gbc = new GridBagConstraints(3, // x
                                     7, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_tank_end, gbc);
        gbc = new GridBagConstraints(4, // x
                                     7, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_tank_end, gbc);
        gbc = new GridBagConstraints(5, // x
                                     7, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_tank_end_unit, gbc);
        gbc = new GridBagConstraints(6, // x
                                     7, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_o2, gbc);
        gbc = new GridBagConstraints(7, // x
                                     7, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_o2, gbc);
        gbc = new GridBagConstraints(8, // x
                                     7, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_o2_unit, gbc);
        gbc = new GridBagConstraints(3, // x
                                     8, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_consumption, gbc);
        gbc = new GridBagConstraints(4, // x
                                     8, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_consumption, gbc);
        gbc = new GridBagConstraints(5, // x
                                     8, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_consumption_unit, gbc);
        gbc = new GridBagConstraints(6, // x
                                     8, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_AMV, gbc);
        gbc = new GridBagConstraints(7, // x
                                     8, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_AMV, gbc);
        gbc = new GridBagConstraints(8, // x
                                     8, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_AMV_unit, gbc);
        
        // The equipment section in rows 10 and 11 holds the suit combo and the weight field.
        lbl = new JLabel(new ImageIcon(MainFrame.EQUIPMENT_PICTURE_FILENAME));
        gbc = new GridBagConstraints(0, // x
                                     10, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lbl, gbc);
        gbc = new GridBagConstraints(1, // x
                                     10, // y
                                     0, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
        
        gbc = new GridBagConstraints(0, // x
                                     11, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_suite, gbc);
        gbc = new GridBagConstraints(1, // x
                                     11, // y
                                     2, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_cb_suite, gbc);
        gbc = new GridBagConstraints(3, // x
                                     11, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_weight, gbc);
        gbc = new GridBagConstraints(4, // x
                                     11, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_weight, gbc);
        gbc = new GridBagConstraints(5, // x
                                     11, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_weight_unit, gbc);
        
        // The dive site section in rows 13 to 15 holds country, place and, on the right of row 14,
        // the time zone label and its button.
        lbl = new JLabel(new ImageIcon(MainFrame.DIVESITE_PICTURE_FILENAME));
        gbc = new GridBagConstraints(0, // x
                                     13, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lbl, gbc);
        gbc = new GridBagConstraints(1, // x
                                     13, // y
                                     0, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
        gbc = new GridBagConstraints(0, // x
                                     14, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_country, gbc);
        gbc = new GridBagConstraints(1, // x
                                     14, // y
                                     2, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_cb_country, gbc);
        gbc = new GridBagConstraints(0, // x
                                     15, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_place, gbc);
        // The place combo spans five columns, more than the other combos, to leave room for long
        // site names.
        gbc = new GridBagConstraints(1, // x
                                     15, // y
                                     5, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_cb_place, gbc);
        gbc = new GridBagConstraints(7, // x
                                     14, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(iv_bt_timezone, gbc);
        // The time zone label is anchored to the east in column 6 so that it sits directly against
        // the time zone button in column 7.
        gbc = new GridBagConstraints(6, // x
                                     14, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.EAST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_timezone, gbc);
        
        lbl = new JLabel(new ImageIcon(MainFrame.WEATHER_PICTURE_FILENAME));
        // Logs the resolved path of the weather icon at debug level.
        logger.debug("weather_picture: " + MainFrame.WEATHER_PICTURE_FILENAME.getPath());
        // The weather section in rows 17 to 19 holds weather, air temperature, the two water
        // temperatures and visibility.
        gbc = new GridBagConstraints(0, // x
                                     17, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lbl, gbc);
        gbc = new GridBagConstraints(1, // x
                                     17, // y
                                     0, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
        
        gbc = new GridBagConstraints(0, // x
                                     18, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_weather, gbc);
        gbc = new GridBagConstraints(1, // x
                                     18, // y
                                     2, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets0, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_cb_weather, gbc);
        gbc = new GridBagConstraints(3, // x
                                     18, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_air_temp, gbc);
        gbc = new GridBagConstraints(4, // x
                                     18, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_air_temp, gbc);
        gbc = new GridBagConstraints(5, // x
                                     18, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_air_temp_unit, gbc);
        
        gbc = new GridBagConstraints(0, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_water_max_temp, gbc);
        gbc = new GridBagConstraints(1, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_water_max_temp, gbc);
        gbc = new GridBagConstraints(2, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_water_max_temp_unit, gbc);
        gbc = new GridBagConstraints(3, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_water_min_temp, gbc);
        gbc = new GridBagConstraints(4, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_water_min_temp, gbc);
        gbc = new GridBagConstraints(5, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_water_min_temp_unit, gbc);
        gbc = new GridBagConstraints(6, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_visibility, gbc);
        gbc = new GridBagConstraints(7, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_tf_visibility, gbc);
        gbc = new GridBagConstraints(8, // x
                                     19, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(el_txt_visibility_unit, gbc);
        
        // Invisible 40 by 1 pixel spacers in row 20; lv_help3 also carries weight_y 1, so it takes
        // up the leftover height at the bottom.
        gbc = new GridBagConstraints(1, // x
                                     20, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(0, 0, 0, 0), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lv_help1, gbc);
        gbc = new GridBagConstraints(4, // x
                                     20, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(0, 0, 0, 0), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lv_help2, gbc);
        gbc = new GridBagConstraints(7, // x
                                     20, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     new Insets(0, 0, 0, 0), // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_eq_location.add(lv_help3, gbc);
    }
    
    /**
     * Builds the types/activations tab as two stacked blocks with the same pattern: all items in
     * column 0, buttons in column 1, the dive's items in column 2. Types take rows 0 to 4 and
     * activations rows 5 to 9.
     */
    private void initTypeActivationPane() {
        JScrollPane lv_scroll1 = new JScrollPane();
        JScrollPane lv_scroll2 = new JScrollPane();
        JScrollPane lv_scroll3 = new JScrollPane();
        JScrollPane lv_scroll4 = new JScrollPane();
        GridBagConstraints gbc;
        
        iv_pn_type_act = new JPanel(new GridBagLayout());
        ta_txt_type_all = new JLabel(Resources.getString("mf.txt.type") + ":");
        ta_txt_type_selected = new JLabel(Resources.getString("mf.txt.selected") + ":");
        ta_txt_act_all = new JLabel(Resources.getString("mf.txt.activation") + ":");
        // The selected-activations header has empty text; the heading from ta_txt_type_selected
        // above serves both blocks.
        ta_txt_act_selected = new JLabel("");
        
        // Placeholder contents; updateDiveView installs DynamicListModel models, which the add,
        // delete, new and remove handlers depend on.
        ta_l_type_all = new JList(new String[]{"type 1"});
        ta_l_type_selected = new JList(new String[]{"type 2"});
        ta_l_act_all = new JList(new String[]{"activation 1"});
        ta_l_act_selected = new JList(new String[]{"activation 2"});
        
        ta_bt_type_add = new JButton(Resources.getString("mf.buttons.add") + " ->");
        ta_bt_type_del = new JButton(Resources.getString("mf.buttons.delete") + " <-");
        ta_bt_type_new = new JButton(Resources.getString("mf.buttons.new"));
        ta_bt_type_remove = new JButton(Resources.getString("mf.buttons.remove"));
        ta_bt_act_add = new JButton(Resources.getString("mf.buttons.add") + " ->");
        ta_bt_act_del = new JButton(Resources.getString("mf.buttons.delete") + " <-");
        ta_bt_act_new = new JButton(Resources.getString("mf.buttons.new"));
        ta_bt_act_remove = new JButton(Resources.getString("mf.buttons.remove"));
        
        Insets insets1 = new Insets(5, 5, 5, 5);
        ta_l_type_all.setFixedCellWidth(200);
        ta_l_type_selected.setFixedCellWidth(200);
        ta_l_act_all.setFixedCellWidth(200);
        ta_l_act_selected.setFixedCellWidth(200);
        lv_scroll1.setViewportView(ta_l_type_all);
        lv_scroll2.setViewportView(ta_l_type_selected);
        lv_scroll3.setViewportView(ta_l_act_all);
        lv_scroll4.setViewportView(ta_l_act_selected);
        ta_bt_type_remove.setIcon(new ImageIcon(MainFrame.TRASH16_PICTURE_FILENAME));
        ta_bt_act_remove.setIcon(new ImageIcon(MainFrame.TRASH16_PICTURE_FILENAME));
        ta_bt_type_remove.setFont(ta_bt_type_remove.getFont().deriveFont((float)13));
        ta_bt_act_remove.setFont(ta_bt_act_remove.getFont().deriveFont((float)13));
        // TypesAktivities
        gbc = new GridBagConstraints(0, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_txt_type_all, gbc);
        gbc = new GridBagConstraints(2, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_txt_type_selected, gbc);
        gbc = new GridBagConstraints(0, // x
                                     5, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_txt_act_all, gbc);
        gbc = new GridBagConstraints(2, // x
                                     5, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHEAST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_txt_act_selected, gbc);
        gbc = new GridBagConstraints(1, // x
                                     1, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_type_add, gbc);
        gbc = new GridBagConstraints(1, // x
                                     2, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_type_del, gbc);
        gbc = new GridBagConstraints(1, // x
                                     3, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_type_new, gbc);
        // With weight_y 1 and a south anchor, the remove button is pushed to the bottom of the
        // type block, apart from the add, delete and new buttons.
        gbc = new GridBagConstraints(1, // x
                                     4, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.SOUTH, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_type_remove, gbc);
        
        gbc = new GridBagConstraints(1, // x
                                     6, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_act_add, gbc);
        gbc = new GridBagConstraints(1, // x
                                     7, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_act_del, gbc);
        gbc = new GridBagConstraints(1, // x
                                     8, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.CENTER, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_act_new, gbc);
        gbc = new GridBagConstraints(1, // x
                                     9, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     1.0, // weight_y
                                     GridBagConstraints.SOUTH, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(ta_bt_act_remove, gbc);
        
        gbc = new GridBagConstraints(0, // x
                                     1, // y
                                     1, // columnspan
                                     4, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(lv_scroll1, gbc);
        gbc = new GridBagConstraints(2, // x
                                     1, // y
                                     1, // columnspan
                                     4, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHEAST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(lv_scroll2, gbc);
        
        // Only the activation scroll panes carry weight_x 1, so extra width goes to the list
        // columns through this lower block.
        gbc = new GridBagConstraints(0, // x
                                     6, // y
                                     1, // columnspan
                                     4, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHWEST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(lv_scroll3, gbc);
        gbc = new GridBagConstraints(2, // x
                                     6, // y
                                     1, // columnspan
                                     4, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.NORTHEAST, // anchor
                                     GridBagConstraints.BOTH, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        iv_pn_type_act.add(lv_scroll4, gbc);
    }
    
    /**
     * Builds the dive-data tab: the nine device displays are created and hidden in a vertical
     * toolbar, and the profile chart and the options strip are added around them.
     */
    private void initDiveDataPane() {
        iv_pn_newpane = new JPanel(new BorderLayout());
        dd_smartComDisplay = new SmartComDisplay(iv_manager);
        dd_smartProDisplay = new SmartProDisplay(iv_manager);
        dd_smartZDisplay = new SmartZDisplay(iv_manager);
        dd_smartTecDisplay = new SmartTecDisplay(iv_manager);
        dd_otherDisplay = new OtherDisplay(iv_manager);
        dd_pn_bp = new JPanel(new BorderLayout());
        // The string "Display" is the toolbar's name, which Swing shows as the title of its window
        // when the toolbar is floated.
        dd_toolbar = new JToolBar("Display", JToolBar.VERTICAL);
        dd_aladinDisplay_20 = new AladinDisplay_20(iv_manager);
        dd_aladinDisplay_13 = new AladinDisplay_13(iv_manager);
        dd_galileoDisplay = new GalileoDisplay(iv_manager);
        dd_apneaDisplay = new ApneaDisplay(iv_manager);
        
        dd_toolbar.add(dd_smartProDisplay);
        dd_toolbar.add(dd_smartComDisplay);
        dd_toolbar.add(dd_smartZDisplay);
        dd_toolbar.add(dd_smartTecDisplay);
        dd_toolbar.add(dd_aladinDisplay_13);
        dd_toolbar.add(dd_aladinDisplay_20);
        dd_toolbar.add(dd_galileoDisplay);
        dd_toolbar.add(dd_otherDisplay);
        dd_toolbar.add(dd_apneaDisplay);
        
        // All displays start hidden; updateSmartDisplay makes exactly one device display visible
        // for the current dive, and additionally the apnea display for apnea dives.
        dd_smartProDisplay.setVisible(false);
        dd_smartComDisplay.setVisible(false);
        dd_smartTecDisplay.setVisible(false);
        dd_smartZDisplay.setVisible(false);
        dd_aladinDisplay_13.setVisible(false);
        dd_aladinDisplay_20.setVisible(false);
        dd_galileoDisplay.setVisible(false);
        dd_otherDisplay.setVisible(false);
        dd_apneaDisplay.setVisible(false);
        
        // initOptionsPane also creates the saturation, level, interval and altitude components
        // that initEquipmentLocationPane lays out later.
        this.initProfileGroupPane();
        this.initOptionsPane();
        iv_pn_newpane.add(dd_pn_profile, BorderLayout.CENTER);
        iv_pn_newpane.add(dd_pn_options, BorderLayout.NORTH);
        iv_pn_newpane.add(dd_pn_bp, BorderLayout.EAST);
        
        dd_pn_bp.add(dd_toolbar, BorderLayout.PAGE_START);
    }
    
    /**
     * Wraps the profile chart, built with the manager, in a titled BorderLayout panel so that it
     * fills the centre of the dive-data tab.
     */
    private void initProfileGroupPane() {
        dd_pn_profile = new JPanel(new BorderLayout());
        dd_profileMainChart = new ProfileMainChart(iv_manager);
        
        dd_pn_profile.add(dd_profileMainChart, BorderLayout.CENTER);
        
        dd_pn_profile.setBorder(BorderFactory.createTitledBorder(Resources.getString("mf.txt.profile")));
    }
    
    /**
     * Creates the time, depth and surface-data fields and lays start, end, duration and max depth
     * out in a single row of the options strip.
     */
    private void initOptionsPane() {
        Dimension fix = new Dimension(50, 20);
        Dimension fix2 = new Dimension(30, 20);
        
        dd_pn_options = new JPanel(new GridBagLayout());
        dd_txt_altitude = new JLabel(Resources.getString("mf.txt.altitude") + ":");
        dd_txt_level = new JLabel(Resources.getString("mf.txt.level") + ":");
        dd_txt_interval = new JLabel(Resources.getString("mf.txt.interval") + ":");
        dd_txt_saturation = new JLabel(Resources.getString("mf.txt.saturation") + ":");
        dd_tf_level = new FixedTextField();
        dd_tf_interval = new FixedTextField();
        dd_tf_saturation = new FixedTextField();
        dd_cb_altitude = new JComboBox();
        
        dd_txt_start = new JLabel(Resources.getString("mf.txt.start_time") + ":");
        dd_txt_duration = new JLabel(Resources.getString("mf.txt.duration") + ":");
        dd_txt_max_depth = new JLabel(Resources.getString("mf.txt.max_depth") + ":");
        dd_txt_end = new JLabel(Resources.getString("mf.txt.end_time") + ":");
        dd_tf_start = new FixedTextField();
        dd_tf_duration = new FixedTextField();
        dd_tf_max_depth = new FixedTextField();
        // Placeholder unit; updateDiveView replaces it with the length prefix for the configured
        // unit.
        dd_txt_max_depth_unit = new JLabel("m");
        dd_tf_end = new FixedTextField();
        
        JLabel lv_txt_1 = new JLabel(Resources.getString("units.hour"));
        JLabel lv_txt_2 = new JLabel(Resources.getString("units.hour"));
        JLabel lv_txt_3 = new JLabel(Resources.getString("units.hour"));
        GridBagConstraints gbc;
        
        // Duration is read-only by default; enableComponents makes it editable for CustomDive, and
        // setData writes it back only in that case.
        dd_tf_duration.setEditable(false);
        // Each time field gets its own TimeDocument; the saturation, level and interval fields
        // made here are placed on the equipment tab.
        dd_tf_end.setDocument(new TimeDocument());
        dd_tf_interval.setDocument(new TimeDocument());
        dd_tf_max_depth.setDocument(new NumberDocument());
        dd_tf_duration.setDocument(new TimeDocument());
        dd_tf_start.setDocument(new TimeDocument());
        dd_tf_saturation.setDocument(new TimeDocument());
        dd_tf_interval.setDocument(new TimeDocument());
        dd_tf_level.setDocument(new NumberDocument());
        
        Insets insets1 = new Insets(8, 5, 5, 5);
        Insets insetsUnit = new Insets(8, 0, 5, 5);
        Insets insets2 = new Insets(8, 5, 0, 5);
        
        gbc = new GridBagConstraints(0, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_txt_start, gbc);
        
        // The start field spans two columns and has weight_x 1, like the end field, so spare width
        // goes to the two time fields and the unit labels.
        gbc = new GridBagConstraints(1, // x
                                     0, // y
                                     2, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_tf_start, gbc);
        
        gbc = new GridBagConstraints(3, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_txt_end, gbc);
        
        gbc = new GridBagConstraints(4, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_tf_end, gbc);
        
        gbc = new GridBagConstraints(5, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_txt_duration, gbc);
        
        gbc = new GridBagConstraints(6, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_tf_duration, gbc);
        
        gbc = new GridBagConstraints(7, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(lv_txt_1, gbc);
        
        gbc = new GridBagConstraints(8, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.NONE, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_txt_max_depth, gbc);
        
        gbc = new GridBagConstraints(9, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     0.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.SOUTHWEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insets1, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_tf_max_depth, gbc);
        
        gbc = new GridBagConstraints(10, // x
                                     0, // y
                                     1, // columnspan
                                     1, // rowspan
                                     1.0, // weight_x
                                     0.0, // weight_y
                                     GridBagConstraints.WEST, // anchor
                                     GridBagConstraints.HORIZONTAL, // fill
                                     insetsUnit, // insets
                                     0, // i pad_x
                                     0); // i pad_y
        dd_pn_options.add(dd_txt_max_depth_unit, gbc);
        
        // Titled border around the strip, with its title taken from Resources.
        dd_pn_options.setBorder(BorderFactory.createTitledBorder(Resources.getString("mf.txt.options")));
    }
    
    /**
     * Created once and reused for every download started by reciveIrda.
     */
    private void initProgressDialog() {
        iv_progress_dialog = new IrDAProgressDialog(this, Resources.getString("id.title"), iv_manager);
    }
    
    /**
     * Wires every button, menu item, list and field to its handler. Shared listener instances mark
     * the form as edited or accept it: any key except Enter marks it edited, Enter saves, and a
     * combo action marks it edited.
     */
    private void addListeners() {
        ActionListener lv_action_listener = new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("comboBoxEdited")) MainFrame.this.accept();
            }
        };
        // Enter in a field saves the whole form through accept; the other key events are ignored.
        KeyListener lv_keyAcceptListener = new KeyListener() {
            
            public void keyTyped(KeyEvent arg0) {
            }
            
            public void keyPressed(KeyEvent arg0) {
                if (arg0.getKeyCode() == KeyEvent.VK_ENTER) MainFrame.this.accept();
            }
            
            public void keyReleased(KeyEvent arg0) {
            }
        };
        // keyPressed fires for every key, including navigation keys, so any key press other than
        // Enter in a watched field marks the form as edited.
        KeyListener lv_keyChangeListener = new KeyListener() {
            
            public void keyTyped(KeyEvent arg0) {
            }
            
            public void keyPressed(KeyEvent arg0) {
                if (arg0.getKeyCode() != KeyEvent.VK_ENTER) MainFrame.this.setGuiEdited(true);
            }
            
            public void keyReleased(KeyEvent arg0) {
            }
        };
        // Combo boxes fire action events on programmatic selection as well, so filling the form
        // raises the flag, and updateDiveView resets it afterwards.
        ActionListener lv_actionChangeListener = new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.setGuiEdited(true);
            }
        };
        // Closing the window goes through appExit, which offers to save and shuts the manager down
        // before the process exits.
        addWindowListener(new WindowAdapter() {
            
            public void windowClosing(WindowEvent e) {
                MainFrame.this.appExit(e);
            }
        });
        iv_bt_ok.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.accept();
            }
        });
        iv_bt_irda.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.reciveIrda();
            }
        });
        iv_bt_trash.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.deleteDives();
            }
        });
        // Row selection in the table drives the model's current dive; tableValueChanged filters
        // adjusting and redundant events.
        iv_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                MainFrame.this.tableValueChanged(e);
            }
        });
        iv_bt_dive_new.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.addNewDive(e);
            }
        });
        iv_bt_dive_del.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.deleteDives();
            }
        });
        bc_bt_add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.addBuddy();
            }
        });
        bc_bt_del.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.deleteBuddy();
            }
        });
        bc_bt_new.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.newBuddy();
            }
        });
        bc_bt_remove.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.killBuddy();
            }
        });
        ta_bt_act_add.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.addActivation();
            }
        });
        ta_bt_act_del.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.deleteActivation();
            }
        });
        ta_bt_act_new.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.newActivation();
            }
        });
        ta_bt_act_remove.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.killActivation();
            }
        });
        ta_bt_type_add.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.addType();
            }
        });
        ta_bt_type_del.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.deleteType();
            }
        });
        ta_bt_type_new.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.newType();
            }
        });
        ta_bt_type_remove.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.killType();
            }
        });
        iv_mi_dive_new.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.addNewDive(e);
            }
        });
        iv_mi_dive_delete.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.deleteDives();
            }
        });
        iv_mi_extras_options.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.showOptionsDialog();
            }
        });
        iv_bt_settings.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.showOptionsDialog();
            }
        });
        iv_mi_extras_timezone.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                MainFrame.this.changeTimeZone();
            }
        });
        iv_bt_timezone.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.changeTimeZone();
            }
        });
        iv_mi_help_contents.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.openHelp();
            }
        });
        iv_bt_cancel.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.cancel();
            }
        });
        iv_mi_computer_settings.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.showComputerSettings();
            }
        });
        iv_bt_smart_settings.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.showComputerSettings();
            }
        });
        iv_mi_logbook_import.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.startImport();
            }
        });
        iv_mi_logbook_new.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.newLogbook();
            }
        });
        iv_mi_logbook_rename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.renameCurrentLogbook();
            }
        });
        iv_mi_logbook_delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.removeCurrentLogbook();
            }
        });
        iv_mi_logbook_export.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.startExport();
            }
        });
        el_bt_erweitert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                MainFrame.this.openBottleExtra();
            }
        });
        // A double click on either buddy list opens the rename dialog for the partner that was
        // clicked.
        bc_l_buddy_all.addMouseListener(new MouseAdapter() {
            
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) MainFrame.this.buddyDoubleClick((JList)e.getSource());
            }
        });
        bc_l_buddy_select.addMouseListener(new MouseAdapter() {
            
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) MainFrame.this.buddyDoubleClick((JList)e.getSource());
            }
        });
        // Attach the change listener to each editable field and combo; the comment area gets only
        // this listener.
        dd_tf_level.addKeyListener(lv_keyChangeListener);
        dd_tf_level.addKeyListener(lv_keyChangeListener);
        dd_tf_interval.addKeyListener(lv_keyChangeListener);
        dd_tf_saturation.addKeyListener(lv_keyChangeListener);
        dd_tf_start.addKeyListener(lv_keyChangeListener);
        dd_tf_duration.addKeyListener(lv_keyChangeListener);
        dd_tf_max_depth.addKeyListener(lv_keyChangeListener);
        dd_tf_end.addKeyListener(lv_keyChangeListener);
        el_tf_o2.addKeyListener(lv_keyChangeListener);
        el_tf_volume.addKeyListener(lv_keyChangeListener);
        el_tf_tank_start.addKeyListener(lv_keyChangeListener);
        el_tf_tank_end.addKeyListener(lv_keyChangeListener);
        el_tf_air_temp.addKeyListener(lv_keyChangeListener);
        el_tf_weight.addKeyListener(lv_keyChangeListener);
        el_tf_water_max_temp.addKeyListener(lv_keyChangeListener);
        el_tf_water_min_temp.addKeyListener(lv_keyChangeListener);
        el_tf_visibility.addKeyListener(lv_keyChangeListener);
        bc_ta_comments.addKeyListener(lv_keyChangeListener);
        dd_cb_altitude.addActionListener(lv_actionChangeListener);
        dd_cb_vote.addActionListener(lv_actionChangeListener);
        el_cb_computer.addActionListener(lv_actionChangeListener);
        el_cb_place.addActionListener(lv_actionChangeListener);
        el_cb_country.addActionListener(lv_actionChangeListener);
        el_cb_suite.addActionListener(lv_actionChangeListener);
        el_cb_weather.addActionListener(lv_actionChangeListener);
        el_cb_bottle.addActionListener(lv_actionChangeListener);
        // The date label gets the change listener for its actions and the Enter-accept listener
        // for its field keys.
        el_cef_date.setActionListener(lv_actionChangeListener);
        el_cef_date.addFieldKeyListener(lv_keyAcceptListener);
        // Fields with the change listener also get the accept listener, so in those fields Enter
        // saves and all other keys mark the form as edited.
        dd_tf_level.addKeyListener(lv_keyAcceptListener);
        dd_tf_interval.addKeyListener(lv_keyAcceptListener);
        dd_tf_saturation.addKeyListener(lv_keyAcceptListener);
        dd_tf_start.addKeyListener(lv_keyAcceptListener);
        dd_tf_duration.addKeyListener(lv_keyAcceptListener);
        dd_tf_max_depth.addKeyListener(lv_keyAcceptListener);
        dd_tf_end.addKeyListener(lv_keyAcceptListener);
        el_tf_o2.addKeyListener(lv_keyAcceptListener);
        dd_cb_altitude.addKeyListener(lv_keyAcceptListener);
        dd_cb_vote.addKeyListener(lv_keyAcceptListener);
        el_tf_volume.addKeyListener(lv_keyAcceptListener);
        el_tf_tank_start.addKeyListener(lv_keyAcceptListener);
        el_tf_tank_end.addKeyListener(lv_keyAcceptListener);
        el_tf_air_temp.addKeyListener(lv_keyAcceptListener);
        el_tf_weight.addKeyListener(lv_keyAcceptListener);
        el_cb_computer.addKeyListener(lv_keyAcceptListener);
        el_cb_suite.addKeyListener(lv_keyAcceptListener);
        el_cb_weather.addKeyListener(lv_keyAcceptListener);
        el_tf_water_max_temp.addKeyListener(lv_keyAcceptListener);
        el_tf_water_min_temp.addKeyListener(lv_keyAcceptListener);
        el_tf_visibility.addKeyListener(lv_keyAcceptListener);
        el_cb_bottle.addKeyListener(lv_keyAcceptListener);
        
        // When the floating display toolbar is docked back into dd_pn_bp, its orientation is reset
        // to vertical to fit the right-hand column.
        dd_pn_bp.addContainerListener(new ContainerAdapter() {
            public void componentAdded(ContainerEvent e) {
                dd_toolbar.setOrientation(JToolBar.VERTICAL);
            }
        });
    }
    
    /**
     * Makes the table's first selected row the model's current dive. Events fired while a
     * selection is still being dragged are skipped, an empty selection changes nothing, and a row
     * equal to the current index is skipped, so the programmatic selection in updateDiveView does
     * not start a second update.
     */
    private void tableValueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (iv_table.getSelectedRows().length != 0) {
                if (iv_table.getSelectedRow() != iv_manager.getCurrentProfile().getCurrentDiveIndex()) {
                    // JTable.getSelectedRow returns the lowest selected index; with several rows
                    // selected, the topmost becomes the current dive.
                    iv_manager.getCurrentProfile().setCurrentDive(iv_table.getSelectedRow(), true);
                }
            }
        }
    }
    
    /**
     * Asks the profile to add a dive; the form refresh follows in update's DiveAdded branch, which
     * first offers to save pending edits.
     */
    private void addNewDive(ActionEvent evt) {
        logger.debug("");
        iv_manager.getCurrentProfile().addNewTauchgang();
    }
    
    /**
     * Deletes the dives selected in the table after a yes/no confirmation whose message depends on
     * whether one or several dives are selected; an empty selection does nothing.
     */
    private void deleteDives() {
        Vector<Dive> lv_v = iv_table.getSelectedDives();
        
        if (lv_v.size() > 0) {
            if (lv_v.size() == 1) {
                if (JOptionPane.showConfirmDialog(this, Resources.getString("messages.dive.delete"), Resources.getString("messages.jtrak.warning"), JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                    iv_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    iv_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    // Removes the current dive, which tableValueChanged has set to the selected
                    // row.
                    iv_manager.getCurrentProfile().removeCurrentdive();
                }
            } else {
                if (JOptionPane.showConfirmDialog(this, Resources.getString("messages.dives.delete"), Resources.getString("messages.jtrak.warning"), JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                    iv_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    iv_manager.getCurrentProfile().removeCurrentdive();
                    iv_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    // In the multi-dive case the current dive is removed first, then the whole
                    // selected list is passed to removeDives.
                    iv_manager.getCurrentProfile().removeDives(lv_v);
                }
            }
        }
    }
    
    /**
     * Offers to save pending form edits, closes the manager and its database connection, then ends
     * the JVM with status 0; without a manager it exits directly.
     */
    private void appExit(WindowEvent e) {
        if (iv_manager != null) {
            validateMask();
            iv_manager.close();
            iv_manager.closeDBConnection();
        }
        System.exit(0);
    }
    
    /**
     * Saves in two steps. If the profile reports changes, it notifies its observers and is stored.
     * If the form shows a dive, setData copies the form into it, observers receive DIVE_UPDATED,
     * which refills the form, and the dive is stored. The finally block clears the edited flag
     * even when storing throws.
     */
    protected void accept() {
        logger.debug("start");
        Profile profile = iv_manager.getCurrentProfile();
        if (profile != null && profile.hasChanged()) {
            profile.notifyObservers("DIVE_UPDATED");
            profile.store();
        }
        if (ivCurrentDive != null) {
            setData();
            try {
                // profile.getCurrentDive() is expected to be the same dive as ivCurrentDive, which
                // updateDiveView fetched from this profile.
                profile.getCurrentDive().notifyObservers("DIVE_UPDATED");
                profile.getCurrentDive().store();
            } finally {
                setGuiEdited(false);
            }
        }
        logger.debug("end");
    }
    
    /**
     * Discards unsaved edits by refilling the form from the unchanged dive; updateDiveView also
     * clears the edited flag.
     */
    private void cancel() {
        this.updateDiveView();
    }
    
    /**
     * Opens the JavaHelp set named "JTrak_" plus the locale string from Resources, centred on the
     * screen. If the help set cannot be found or loaded, the error is logged and nothing is shown.
     */
    private void openHelp() {
        logger.debug("start");
        String local_string = Resources.getString("jtrak.locale");
        String helpSetName  = "JTrak_" + local_string;
        String helpSetURL   = "JTrak_" + local_string + ".hs";
        HelpSet hs;
        ClassLoader loader = this.getClass().getClassLoader();
        try {
            URL url = HelpSet.findHelpSet(loader, helpSetName);
            hs = new HelpSet(loader, url);
        } catch (Exception ee) {
            logger.error(ee);
            return;
        }
        // Create a HelpBroker object 
        Dimension dm = this.getToolkit().getScreenSize();
        HelpBroker hb = hs.createHelpBroker();
        // Centres the help window: for example a 1280 by 1024 screen and an 800 by 600 broker give
        // the point (240, 212).
        hb.setLocation(new Point((dm.width - hb.getSize().width) / 2, (dm.height - hb.getSize().height) / 2));
        // Display it 
        hb.setDisplayed(true);
        logger.debug("leaved");
    }
    
    /**
     * After the user confirms the hardware is connected, runs the download on a java.util.Timer
     * background thread so the Swing event thread stays free; results come back through update's
     * download messages.
     */
    private void reciveIrda() {
        logger.debug("start");
        if (JOptionPane.showConfirmDialog(this, Resources.getString("messages.dives.hardware_plugged"), Resources.getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION,
                                          JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {
            final Timer utilTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                
                public void run() {
                    try {
                        iv_manager.reciveNewDives(iv_progress_dialog);
                    } finally {
                        // Cancelling in finally ends the timer's thread once the single run is
                        // over, even if the download throws.
                        utilTimer.cancel();
                    }
                }
            };
            // A delay of 0 runs the task once, as soon as the timer thread starts.
            utilTimer.schedule(timerTask, 0);
        }
    }
    
    /**
     * Moves the selected available buddy to the dive's list. This changes only the list models;
     * the dive gets the new list when setData runs on save.
     */
    private void addBuddy() {
        Object sel = bc_l_buddy_all.getSelectedValue();
        if (sel != null) {
            ((DynamicListModel)bc_l_buddy_all.getModel()).removeElement(sel);
            ((DynamicListModel)bc_l_buddy_select.getModel()).addElement(sel);
            setGuiEdited(true);
        }
    }
    
    private void deleteBuddy() {
        Object sel = bc_l_buddy_select.getSelectedValue();
        if (sel != null) {
            ((DynamicListModel)bc_l_buddy_select.getModel()).removeElement(sel);
            ((DynamicListModel)bc_l_buddy_all.getModel()).addElement(sel);
            setGuiEdited(true);
        }
    }
    
    /**
     * The dialog receives the selected-buddies model; the form is marked edited whatever the
     * dialog's outcome.
     */
    private void newBuddy() {
        new NewBuddyDialog(this, (DynamicListModel)bc_l_buddy_select.getModel());
        setGuiEdited(true);
    }
    
    /**
     * Deletes a buddy from the profile, working only on the available list, so a buddy on the
     * current dive must be moved back first. Pending edits are saved first. If removePartner
     * throws IOException the in-use message is shown and the entry stays; otherwise it leaves the
     * list.
     */
    private void killBuddy() {
        Object sel = bc_l_buddy_all.getSelectedValue();
        Vector<Partner> lvAll = iv_manager.getCurrentProfile().getPartnerList();
        
        if (sel != null) {
            // Saving first writes the list models into the profile through setBuddyData, so
            // entries created in the dialog exist there before removal.
            this.accept();
            Partner lv_partner = (Partner)sel;
            if (lvAll.contains(sel)) {
                try {
                    iv_manager.getCurrentProfile().removePartner(lv_partner);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, Resources.getString("messages.buddy_in_use"));
                    return;
                }
            }
            ((DynamicListModel)bc_l_buddy_all.getModel()).removeElement(sel);
        }
    }
    
    /**
     * Same move as addBuddy, for dive types; setTypesData writes the result on save.
     */
    private void addType() {
        Object sel = ta_l_type_all.getSelectedValue();
        if (sel != null) {
            ((DynamicListModel)ta_l_type_all.getModel()).removeElement(sel);
            ((DynamicListModel)ta_l_type_selected.getModel()).addElement(sel);
            setGuiEdited(true);
        }
    }
    
    private void deleteType() {
        Object sel = ta_l_type_selected.getSelectedValue();
        if (sel != null) {
            ((DynamicListModel)ta_l_type_selected.getModel()).removeElement(sel);
            ((DynamicListModel)ta_l_type_all.getModel()).addElement(sel);
            setGuiEdited(true);
        }
    }
    
    private void newType() {
        new TypeDialog(this, (DynamicListModel)ta_l_type_selected.getModel());
        setGuiEdited(true);
    }
    
    /**
     * Mirrors killBuddy for dive types: the form is saved, the type is removed from the profile,
     * and an IOException means the type is still in use, so the list entry is kept.
     */
    private void killType() {
        Object sel = ta_l_type_all.getSelectedValue();
        Vector<de.dalsavik.jtrak.model.Type> lvAll = iv_manager.getCurrentProfile().getDiveTypes();
        
        if (sel != null) {
            this.accept();
            de.dalsavik.jtrak.model.Type lv_type = (de.dalsavik.jtrak.model.Type)sel;
            if (lvAll.contains(sel)) {
                try {
                    iv_manager.getCurrentProfile().removeType(lv_type);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, Resources.getString("messages.type_in_use"));
                    return;
                }
            }
            ((DynamicListModel)ta_l_type_all.getModel()).removeElement(sel);
        }
    }
    
    /**
     * Same move as addBuddy, for activations; setActivitiesData writes the result on save.
     */
    private void addActivation() {
        Object sel = ta_l_act_all.getSelectedValue();
        if (sel != null) {
            ((DynamicListModel)ta_l_act_all.getModel()).removeElement(sel);
            ((DynamicListModel)ta_l_act_selected.getModel()).addElement(sel);
            setGuiEdited(true);
        }
    }
    
    private void deleteActivation() {
        Object sel = ta_l_act_selected.getSelectedValue();
        if (sel != null) {
            ((DynamicListModel)ta_l_act_selected.getModel()).removeElement(sel);
            ((DynamicListModel)ta_l_act_all.getModel()).addElement(sel);
            setGuiEdited(true);
        }
    }
    
    private void newActivation() {
        new ActivationDialog(this, (DynamicListModel)ta_l_act_selected.getModel());
        setGuiEdited(true);
    }
    
    /**
     * Mirrors killBuddy for activations, with the activation-in-use message when removal throws
     * IOException.
     */
    private void killActivation() {
        Object sel = ta_l_act_all.getSelectedValue();
        Vector<Activation> lvAll = iv_manager.getCurrentProfile().getActivations();
        
        if (sel != null) {
            this.accept();
            Activation lv_activation = (Activation)sel;
            if (lvAll.contains(sel)) {
                try {
                    iv_manager.getCurrentProfile().removeActivation(lv_activation);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, Resources.getString("messages.activation_in_use"));
                    return;
                }
            }
            ((DynamicListModel)ta_l_act_all.getModel()).removeElement(sel);
        }
    }
    
    /**
     * The settings dialog edits the manager's JTrakSettings; update's SETTINGS_STORED branch
     * refills the form so unit-dependent values match.
     */
    private void showOptionsDialog() {
        new SettingsDialog(this, iv_manager.getJTrakSettings());
    }
    
    private void showSynchronizationDialog() {
        new SynchronizationDialog(this);
    }
    
    /**
     * Creates a new computer settings dialog each time. If it is not visible right after
     * construction, the user is asked to connect the hardware, and on OK the settings are read
     * from the device.
     */
    private void showComputerSettings() {
        iv_smart_settings_dialog = new SmartSettingsDialog(this);
        if (!iv_smart_settings_dialog.isVisible()) {
            if (JOptionPane.showConfirmDialog(this, Resources.getString("messages.dives.hardware_plugged"), Resources.getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {
                iv_smart_settings_dialog.loadSettings();
            }
        }
    }
    
    /**
     * Refreshes everything that depends on the current profile: the title, the table's data and
     * the form for its current dive.
     */
    private void updateProfileView() {
        this.updateTitle();
        iv_table.setProfile(iv_manager.getCurrentProfile());
        iv_table.validate();
        this.updateDiveView();
    }
    
    /**
     * Fills every tab from the profile's current dive, or hides the tabs when there is none.
     * Editability comes from enableComponents, values are converted to the units in JTrakSettings,
     * and the available lists are the profile's lists minus the dive's. It ends by clearing the
     * edited flag, because filling combos raises it.
     */
    private void updateDiveView() {
        logger.debug("start");
        Vector<Partner> lv_partners = null;
        Vector<Activation> lv_activations = null;
        Vector<de.dalsavik.jtrak.model.Type> lv_types = null;
        
        String lv_string = null;
        
        Profile lv_p = iv_manager.getCurrentProfile();
        // ivCurrentDive is reassigned only here and in updateDetailsEquipment, so until this line
        // it still names the dive that was shown before.
        ivCurrentDive = lv_p.getCurrentDive();
        JTrakSettings lv_ps = iv_manager.getJTrakSettings();
        
        if (ivCurrentDive != null) {
            if (!iv_tabs.isVisible()) {
                iv_tabs.setVisible(true);
                el_cef_date.setVisible(true);
                el_txt_timezone.setVisible(true);
            }
            // Editability is decided before values are filled, by dive class and import option.
            this.enableComponents(ivCurrentDive);
            
            // Aligns the table with the model; the resulting selection event reaches
            // tableValueChanged, finds the same index there and changes nothing.
            if (iv_table.getSelectedRows().length == 0 || iv_table.getSelectedRow() != iv_manager.getCurrentProfile().getCurrentDiveIndex()) {
                iv_table.getSelectionModel().setSelectionInterval(iv_manager.getCurrentProfile().getCurrentDiveIndex(), iv_manager.getCurrentProfile().getCurrentDiveIndex());
            }

            lv_string = ivCurrentDive.getLocation();
            // "db.unnamed" is a resource key stored for dives without a location; it is shown in
            // its localized form.
            if (lv_string.equals("db.unnamed")) {
                lv_string = Resources.getString("db.unnamed");
            }
            iv_txt_location.setText(lv_string);
            
            // A new model is installed on every fill so the altitude labels follow the current
            // length unit setting.
            if (lv_ps.getUnitLength() == 1) {
                dd_cb_altitude.setModel(new javax.swing.DefaultComboBoxModel(MainFrame.cvAltitudeFT));
            } else {
                dd_cb_altitude.setModel(new javax.swing.DefaultComboBoxModel(MainFrame.cvAltitudeM));
            }
            // Max depth is converted to the configured length unit and shown with 0 decimal
            // places.
            dd_tf_max_depth.setText(UnitUtils.formatDouble(UnitUtils.formatLength(lv_ps.getUnitLength(), ivCurrentDive.getMaxDepth()), 0));
            dd_txt_max_depth_unit.setText(UnitUtils.getLengthPrefix(lv_ps.getUnitLength()));
            dd_tf_interval.setText(UnitUtils.formatMinutes(ivCurrentDive.getInterval()));
            dd_tf_saturation.setText(UnitUtils.formatMinutes(ivCurrentDive.getDesatBefore()));
            dd_tf_duration.setText(UnitUtils.formatMinutes(ivCurrentDive.getDiveTime()));
            dd_tf_level.setText(ivCurrentDive.getMBLevel() + "");
            dd_tf_start.setText(UnitUtils.formatTimeShort(ivCurrentDive.getDate(), ivCurrentDive.getTimeZone()));
            dd_tf_end.setText(UnitUtils.formatTimeShort(ivCurrentDive.getEndTime(), ivCurrentDive.getTimeZone()));
            // The stored altitude class and vote are used directly as combo indexes, matching the
            // five altitude labels and the six star icons.
            dd_cb_altitude.setSelectedIndex(ivCurrentDive.getAltiuideClass());
            dd_cb_vote.setSelectedIndex(ivCurrentDive.getVote());
            bc_ta_comments.setText(ivCurrentDive.getComments());
            
            // Copies the profile's partner list and removes the dive's partners from the copy, so
            // editing the list models cannot change the profile's own vector; removeAll compares
            // entries with equals.
            lv_partners = new Vector<Partner>(iv_manager.getCurrentProfile().getPartnerList());
            lv_partners.removeAll(iv_manager.getCurrentProfile().getCurrentDive().getPartners());
            
            bc_l_buddy_all.setModel(new DynamicListModel<Partner>(lv_partners));
            bc_l_buddy_select.setModel(new DynamicListModel<Partner>(new Vector<Partner>(iv_manager.getCurrentProfile().getCurrentDive().getPartners())));
            
            // Equipment, tank and location fields are filled by updateDetailsEquipment, which also
            // re-reads the current dive.
            this.updateDetailsEquipment();
            
            lv_activations = new Vector<Activation>(lv_p.getActivations());
            lv_activations.removeAll(lv_p.getCurrentDive().getActivities());
            ta_l_act_all.setModel(new DynamicListModel<Activation>(lv_activations));
            ta_l_act_selected.setModel(new DynamicListModel<Activation>(new Vector<Activation>(lv_p.getCurrentDive().getActivities())));
            
            lv_types = new Vector<de.dalsavik.jtrak.model.Type>(lv_p.getDiveTypes());
            lv_types.removeAll(iv_manager.getCurrentProfile().getCurrentDive().getTypes());
            ta_l_type_all.setModel(new DynamicListModel<de.dalsavik.jtrak.model.Type>(lv_types));
            ta_l_type_selected.setModel(new DynamicListModel<de.dalsavik.jtrak.model.Type>(new Vector<de.dalsavik.jtrak.model.Type>(iv_manager.getCurrentProfile().getCurrentDive().getTypes())));

            // Switches the visible device display to the one that matches this dive's device type.
            updateSmartDisplay();
            
        } else {
            // With no current dive, the location header shows the no-dives text and the tabs, date
            // and time zone are hidden, so the list buttons cannot act on placeholder models.
            iv_txt_location.setText(Resources.getString("mf.txt.no_dives"));
            
            iv_tabs.setVisible(false);
            el_cef_date.setVisible(false);
            el_txt_timezone.setVisible(false);
        }
        setGuiEdited(false);
        logger.debug("end");
    }

    /**
     * Fills the equipment/location tab from the current dive, converting each value with the unit
     * chosen in the settings; apnea and gauge dives then have their tank fields disabled and
     * zeroed by updateOnApnea.
     */
    private void updateDetailsEquipment() {
        int amv;

        logger.debug("start");
        Profile lv_p = iv_manager.getCurrentProfile();
        ivCurrentDive = lv_p.getCurrentDive();
        JTrakSettings lv_ps = iv_manager.getJTrakSettings();
        String lv_string = null;
        
        // Inverse of getSelectedDevice: each device code selects the combo index that
        // getSelectedDevice turns back into the same code. Other codes leave the previous
        // selection unchanged.
        switch(ivCurrentDive.getDeviceType()){
        
        case  0x10: el_cb_computer.setSelectedIndex(0);
                    break;
        case  0x11: el_cb_computer.setSelectedIndex(6);
                    break;
        case  0x12: el_cb_computer.setSelectedIndex(4);
                    break;
        case  0x13: el_cb_computer.setSelectedIndex(5);
                    break;
        case  0x14: el_cb_computer.setSelectedIndex(1);
                    break;
        case  0x18: el_cb_computer.setSelectedIndex(3);
                    break;
        case  0x1C: el_cb_computer.setSelectedIndex(2);
                    break;
        case  0x1E: el_cb_computer.setSelectedIndex(7);
                    break;
        }
        
        el_tf_tank_start.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), ivCurrentDive.getTankStartPressure()));
        el_txt_tank_start_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
        el_tf_tank_end.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), ivCurrentDive.getTankEndPressure()));
        el_txt_tank_end_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
        // Consumption is start pressure minus end pressure, both in the dive's stored unit,
        // converted and rounded for display; for example 200 and 50 give 150 before conversion.
        el_tf_consumption.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), ivCurrentDive.getTankStartPressure() - ivCurrentDive.getTankEndPressure()));
        el_txt_consumption_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
        el_tf_volume.setText(UnitUtils.formatStringVolume(lv_ps.getUnitVolume(), ivCurrentDive.getTankVolume()));
        el_txt_volume_unit.setText(UnitUtils.getVolumePrefix(lv_ps.getUnitVolume()));
        el_tf_weight.setText(UnitUtils.formatStringWeight(lv_ps.getUnitWeight(), ivCurrentDive.getSuitWeight()));
        el_txt_weight_unit.setText(UnitUtils.getWeightPrefix(lv_ps.getUnitWeight()));
        el_tf_air_temp.setText(UnitUtils.formatStringTemp(lv_ps.getUnitTemperature(), ivCurrentDive.getAirTemp()));
        el_txt_air_temp_unit.setText(UnitUtils.getTempPrefix(lv_ps.getUnitTemperature()));
        // O2 and CNS are shown as raw numbers with a percent unit and are not unit-converted.
        el_tf_o2.setText(ivCurrentDive.getO2mixture() + "");
        el_txt_o2_unit.setText(" %");
        el_tf_cns.setText(ivCurrentDive.getCNS() + "");
        el_txt_cns_unit.setText(" %");  
        // The AMV value is computed only when the dive has a positive average depth and is neither
        // an apnea nor a gauge dive; otherwise the field shows 0. A non-positive result also shows
        // 0.
        if(ivCurrentDive.getAverageDepth() > 0 && ivCurrentDive.isApneaOn() == false && ivCurrentDive.isGaugeDive() == false) {
        	el_tf_AMV.setEnabled(true);
        	el_txt_AMV_unit.setEnabled(true);
        	amv = ivCurrentDive.getAverageAirConsumption();
        	if (amv > 0) {
        		el_tf_AMV.setText(UnitUtils.formatStringVolume(lv_ps.getUnitVolume(), amv));
                el_txt_AMV_unit.setText(UnitUtils.getAMVPrefix(lv_ps.getUnitVolume()));
            } else {
            	el_tf_AMV.setText("0");
            }
        } else {
        	el_tf_AMV.setEnabled(false);
	    	el_txt_AMV_unit.setEnabled(false);
	    	el_tf_AMV.setText("0");
        }
        // Runs after the AMV block, so for dives that are neither apnea nor gauge its enabled
        // state for the AMV field and unit is the one that remains.
        updateOnApnea(ivCurrentDive.isApneaOn() || ivCurrentDive.isGaugeDive());
        
        // Standort, Land
        lv_string = ivCurrentDive.getLocation();
        // A new model over all locations known to the profile; keyToUnnamed turns the stored key
        // into the text the combo lists.
        el_cb_place.setModel(new DefaultComboBoxModel(lv_p.getAllLocations()));
        el_cb_place.setSelectedItem(Resources.keyToUnnamed(lv_string));
        lv_string = ivCurrentDive.getCountry();
        el_cb_country.setModel(new DefaultComboBoxModel(lv_p.getAllCountrys()));
        el_cb_country.setSelectedItem(Resources.keyToUnnamed(lv_string));
        
        // Anzug Wetter
        lv_string = ivCurrentDive.getSuit();
        // A non-editable JComboBox selects the model entry that equals the new LocalizedString; if
        // none equals it, the selection stays unchanged.
        el_cb_suite.setModel(new DefaultComboBoxModel(iv_Suits));
        el_cb_suite.setSelectedItem(new LocalizedString(lv_string));
        lv_string = ivCurrentDive.getWeather();
        el_cb_weather.setModel(new DefaultComboBoxModel(iv_Weathers));
        el_cb_weather.setSelectedItem(new LocalizedString(lv_string));
        lv_string = ivCurrentDive.getBottle();
        el_cb_bottle.setModel(new DefaultComboBoxModel(iv_Bottles));
        el_cb_bottle.setSelectedItem(new LocalizedString(lv_string));

        el_tf_water_min_temp.setText(UnitUtils.formatStringTemp(lv_ps.getUnitTemperature(), ivCurrentDive.getMinTemp()));
        el_txt_water_min_temp_unit.setText(UnitUtils.getTempPrefix(lv_ps.getUnitTemperature()));
        el_tf_water_max_temp.setText(UnitUtils.formatStringTemp(lv_ps.getUnitTemperature(), ivCurrentDive.getMaxTemp()));
        el_txt_water_max_temp_unit.setText(UnitUtils.getTempPrefix(lv_ps.getUnitTemperature()));
        el_tf_visibility.setText(UnitUtils.formatStringLength(lv_ps.getUnitLength(), ivCurrentDive.getVisibility()));
        el_txt_visibility_unit.setText(UnitUtils.getLengthPrefix(lv_ps.getUnitLength()));

        // The date label shows the dive's start in the dive's own time zone, and the label below
        // shows that zone's name in the application locale.
        el_cef_date.setDate(ivCurrentDive.getDate(), ivCurrentDive.getTimeZone());
        el_txt_timezone.setText(ivCurrentDive.getTimeZone().getDisplayName(Resources.getLocale()));
        
        logger.debug("end");
    }
    
    /**
     * For apnea or gauge dives, disables the tank, O2, CNS, AMV and bottle controls and sets their
     * fields, and the weight field, to "0". The weight field stays enabled.
     */
    private void updateOnApnea(boolean isApnea) {
        boolean isVisible = !isApnea;
        
        el_tf_tank_start.setEnabled(isVisible);
        el_txt_tank_start_unit.setEnabled(isVisible);
        el_tf_tank_end.setEnabled(isVisible);
        el_txt_tank_end_unit.setEnabled(isVisible);
        el_tf_consumption.setEnabled(isVisible);
        el_txt_consumption_unit.setEnabled(isVisible);
        el_tf_volume.setEnabled(isVisible);
        el_txt_volume_unit.setEnabled(isVisible);
        el_tf_o2.setEnabled(isVisible);
        el_txt_o2_unit.setEnabled(isVisible);
        el_tf_cns.setEnabled(isVisible);
        el_txt_cns_unit.setEnabled(isVisible);
        el_tf_AMV.setEnabled(isVisible);
        el_txt_AMV_unit.setEnabled(isVisible);
        el_cb_bottle.setEnabled(isVisible);
        el_bt_erweitert.setEnabled(isVisible);
        
        // The zeros stay in the fields, so saving such a dive writes zero pressures, volume,
        // weight and O2 back through setData.
        if (isApnea) {
            el_tf_tank_start.setText("0");
            el_tf_tank_end.setText("0");
            el_tf_consumption.setText("0");
            el_tf_volume.setText("0");
            el_tf_weight.setText("0");
            el_tf_o2.setText("0");
            el_tf_cns.setText("0");
            el_tf_AMV.setText("0");
        }
    }
    
    /**
     * Copies the form into ivCurrentDive, parsing each text with the unit from the settings. Time
     * fields that fail to parse are logged and leave the old value. The start time is written only
     * if the start field is editable, and the device type only for CustomDive.
     */
    private void setData() {
        long lv_long1 = 0, lv_long2 = 0;
        boolean lv_bool1 = true, lv_bool2 = true;

        JTrakSettings lv_ps = iv_manager.getJTrakSettings();

        if (ivCurrentDive != null) {
            ivCurrentDive.setStorageStatus((byte) 2);

            // Allgemeine Daten
            ivCurrentDive.setMinTemp(UnitUtils.parseTemp_01C(lv_ps.getUnitTemperature(), el_tf_water_min_temp.getText()));
            // Each parse helper takes the user's configured unit, so the dive always receives
            // values in its own stored scale regardless of display units.
            ivCurrentDive.setMaxTemp(UnitUtils.parseTemp_01C(lv_ps.getUnitTemperature(), el_tf_water_max_temp.getText()));
            ivCurrentDive.setMaxDepth(UnitUtils.parseStringLength_1cm(lv_ps.getUnitLength(), dd_tf_max_depth.getText()));
            ivCurrentDive.setVisibility(UnitUtils.parseStringLength_1cm(lv_ps.getUnitLength(), el_tf_visibility.getText()));
            // The level text is parsed as a double and rounded, so for example "3.6" is stored as
            // 4.
            ivCurrentDive.setMBLevel((int)Math.round(UnitUtils.parseDouble(dd_tf_level.getText())));
            ivCurrentDive.setO2mixture(UnitUtils.parseStringPrecents(el_tf_o2.getText()));
            // Combo indexes are stored directly: the altitude class ranges from 0 to 4 and the
            // vote from 0 to 5.
            ivCurrentDive.setAltiuideClass(dd_cb_altitude.getSelectedIndex());
            ivCurrentDive.setVote(dd_cb_vote.getSelectedIndex());
            // Zeiten
            try {
                // Each time field sits in its own try, so an unparsable interval does not stop the
                // saturation or later fields from being saved.
                ivCurrentDive.setInterval(UnitUtils.parseMinutes(dd_tf_interval.getText()));
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            try {
                ivCurrentDive.setDesatBefore(UnitUtils.parseMinutes(dd_tf_saturation.getText()));
            } catch (Exception e) {
                logger.error(e.getMessage());
            }


            // Only an editable start field, as for CustomDive, rebuilds the start: the date part
            // from the calendar label plus the time part from the field. If either fails, the
            // dive's current date or time part is kept.
            if (dd_tf_start.isEditable()) {
                try {
                    lv_long1 = UnitUtils.cutDate(el_cef_date.getDate(), ivCurrentDive.getTimeZone());
                } catch (Exception e) {
                    lv_long1 = UnitUtils.cutDate(ivCurrentDive.getDate(), ivCurrentDive.getTimeZone());
                }
                try {
                    lv_long2 = UnitUtils.parseTimeShort(dd_tf_start.getText(), ivCurrentDive.getTimeZone()).getTime();
                } catch (Exception e) {
                    lv_long2 = UnitUtils.cutTime(ivCurrentDive.getDate(), ivCurrentDive.getTimeZone());
                }
                // The two millisecond values are added; for example a time part of 37,800,000 ms
                // places the start 10.5 hours after the date part.
                ivCurrentDive.setDate(new Date(lv_long1 + lv_long2));
            }
            // Duration is stored only when editable, which enableComponents allows for CustomDive
            // only.
            if (dd_tf_duration.isEditable()){
                try {
                    ivCurrentDive.setDiveTime(UnitUtils.parseMinutes(dd_tf_duration.getText()));
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            // Freitext
            ivCurrentDive.setComments(bc_ta_comments.getText());

            // The partner lists are written before the equipment fields; this also stores each
            // partner shown in either list.
            setBuddyData();

            // Equipment
            ivCurrentDive.setLocation(Resources.unnamedToKey(el_cb_place.getSelectedItem().toString()));
            // unnamedToKey reverses the keyToUnnamed mapping used when filling, so the unnamed
            // placeholder is stored as its key again.
            ivCurrentDive.setCountry(Resources.unnamedToKey(el_cb_country.getSelectedItem().toString()));
            ivCurrentDive.setSuit(((LocalizedString)el_cb_suite.getSelectedItem()).getKey());
            ivCurrentDive.setWeather(((LocalizedString)el_cb_weather.getSelectedItem()).getKey());
            ivCurrentDive.setBottle(((LocalizedString)el_cb_bottle.getSelectedItem()).getKey());
            ivCurrentDive.setAirTemp(UnitUtils.parseTemp_01C(lv_ps.getUnitTemperature(), el_tf_air_temp.getText()));
            ivCurrentDive.setTankStartPressure((int)UnitUtils.parsePressure_1mbar(lv_ps.getUnitPressure(), el_tf_tank_start.getText()));
            ivCurrentDive.setTankEndPressure((int)UnitUtils.parsePressure_1mbar(lv_ps.getUnitPressure(), el_tf_tank_end.getText()));
            ivCurrentDive.setSuitWeight(UnitUtils.parseWeight_g(lv_ps.getUnitWeight(), el_tf_weight.getText()));
            ivCurrentDive.setTankVolume(UnitUtils.parseVolume_mliter(lv_ps.getUnitVolume(), el_tf_volume.getText()));

            // Only a CustomDive takes its device type from the combo; for other dives the combo is
            // disabled and the logged code is kept.
            if (ivCurrentDive instanceof CustomDive)
                ivCurrentDive.setDeviceType(this.getSelectedDevice());


            // Type + Activities
            setTypesData();

            // Types are written just before activations; both follow the same pattern as
            // setBuddyData.
            setActivitiesData();
        }
    }
    
    /**
     * Adds every partner from both lists to the profile and stores it, so partners created in the
     * dialog become part of the profile, then gives the dive a copy of the selected list as its
     * partners.
     */
    private void setBuddyData() {
        ListModel lvModelAll = bc_l_buddy_all.getModel();
        ListModel lvModelSel = bc_l_buddy_select.getModel();

        Profile lvP = iv_manager.getCurrentProfile();

        for (int i = 0; i < lvModelAll.getSize(); i++) {
            lvP.addPartner(((Partner)lvModelAll.getElementAt(i)));
            ((Partner)lvModelAll.getElementAt(i)).store();
        }
        for (int i = 0; i < lvModelSel.getSize(); i++) {
            lvP.addPartner(((Partner)lvModelSel.getElementAt(i)));
            ((Partner)lvModelSel.getElementAt(i)).store();
        }
        // The copy decouples the dive's partner vector from the list model, which is replaced on
        // the next fill.
        DynamicListModel<Partner> dynModel = (DynamicListModel)lvModelSel;
        ivCurrentDive.setPartners(new Vector<Partner>(dynModel.getElements()));
    }
    
    /**
     * Same pattern as setBuddyData for activations: all activations shown are added to the profile
     * and stored, and the dive receives a copy of the selected ones.
     */
    private void setActivitiesData() {
        ListModel lvModelAll = ta_l_act_all.getModel();
        ListModel lvModelSel = ta_l_act_selected.getModel();
        
        Profile lvP = iv_manager.getCurrentProfile();
        
        for (int i = 0; i < lvModelAll.getSize(); i++) {
            lvP.addActivation(((Activation)lvModelAll.getElementAt(i)));
            ((Activation)lvModelAll.getElementAt(i)).store();
        }
        for (int i = 0; i < lvModelSel.getSize(); i++) {
            lvP.addActivation(((Activation)lvModelSel.getElementAt(i)));
            ((Activation)lvModelSel.getElementAt(i)).store();
        }
        DynamicListModel<Activation> dynModel = (DynamicListModel)lvModelSel;
        ivCurrentDive.setActivities(new Vector<Activation>(dynModel.getElements()));
    }
    
    /**
     * Same pattern as setBuddyData for dive types: all shown types are added to the profile and
     * stored, and the dive receives a copy of the selected ones.
     */
    private void setTypesData() {
        ListModel lvModelAll = ta_l_type_all.getModel();
        ListModel lvModelSel = ta_l_type_selected.getModel();
        
        Profile lvP = iv_manager.getCurrentProfile();
        
        for (int i = 0; i < lvModelAll.getSize(); i++) {
            lvP.addDiveType(((de.dalsavik.jtrak.model.Type)lvModelAll.getElementAt(i)));
            ((de.dalsavik.jtrak.model.Type)lvModelAll.getElementAt(i)).store();
        }
        for (int i = 0; i < lvModelSel.getSize(); i++) {
            lvP.addDiveType(((de.dalsavik.jtrak.model.Type)lvModelSel.getElementAt(i)));
            ((de.dalsavik.jtrak.model.Type)lvModelSel.getElementAt(i)).store();
        }
        DynamicListModel<de.dalsavik.jtrak.model.Type> dynModel = (DynamicListModel)lvModelSel;
        ivCurrentDive.setTypes(new Vector<de.dalsavik.jtrak.model.Type>(dynModel.getElements()));
    }

    /**
     * Locks the data-bearing fields, then unlocks them by dive class. A CustomDive unlocks all of
     * them except the end time. A SmartComDive unlocks tank pressures and O2 when isTankOn is
     * false, a SmartProDive unlocks tank pressures, and a LoggedDive with import option 1 also
     * unlocks saturation, level, interval, altitude and O2.
     */
    public void enableComponents(Dive pv_tg) {
        byte lvImportOption = pv_tg.getImportOption();
        el_tf_o2.setEditable(false);
        dd_tf_start.setEditable(false);
        dd_tf_duration.setEditable(false);
        dd_tf_end.setEditable(false);
        el_cb_computer.setEnabled(false);
        el_cef_date.setEditable(false);
        dd_tf_max_depth.setEditable(false);
        dd_tf_saturation.setEditable(false);
        dd_tf_level.setEditable(false);
        dd_tf_interval.setEditable(false);
        dd_cb_altitude.setEnabled(false);
        el_tf_tank_start.setEditable(false);
        el_tf_tank_end.setEditable(false);
        el_tf_water_max_temp.setEditable(false);
        el_tf_water_min_temp.setEditable(false);
        
        if (pv_tg instanceof CustomDive) {
            el_tf_o2.setEditable(true);
            dd_tf_start.setEditable(true);
            dd_tf_duration.setEditable(true);
            el_cb_computer.setEnabled(true);
            el_cef_date.setEditable(true);
            dd_tf_max_depth.setEditable(true);
            dd_tf_saturation.setEditable(true);
            dd_tf_level.setEditable(true);
            dd_tf_interval.setEditable(true);
            dd_cb_altitude.setEnabled(true);
            el_tf_tank_start.setEditable(true);
            el_tf_tank_end.setEditable(true);
            el_tf_water_max_temp.setEditable(true);
            el_tf_water_min_temp.setEditable(true);
        } else if (pv_tg instanceof LoggedDive) {
            if (pv_tg instanceof SmartComDive) {
                if (!((SmartComDive)pv_tg).isTankOn()) {
                    el_tf_tank_start.setEditable(true);
                    el_tf_tank_end.setEditable(true);
                    el_tf_o2.setEditable(true);
                }
            } else if (pv_tg instanceof SmartProDive) {
                el_tf_tank_start.setEditable(true);
                el_tf_tank_end.setEditable(true);
            }
            switch (lvImportOption) {
                case 1:
                    dd_tf_saturation.setEditable(true);
                    dd_tf_level.setEditable(true);
                    dd_tf_interval.setEditable(true);
                    dd_cb_altitude.setEnabled(true);
                    el_tf_o2.setEditable(true);
                break;
            }

        }
    }
    
    // maps the computer combo box index to the device type code
    private byte getSelectedDevice() {
        // Index 7, and any other index such as -1 with nothing selected, yields 30, which
        // updateSmartDisplay maps to the generic display.
        switch (el_cb_computer.getSelectedIndex()) {
            case 0:
                return 16;
            case 1:
                return 20;
            case 2:
                return 28;
            case 3:
                return 24;
            case 4:
                return 18;
            case 5:
                return 19;
            case 6:
                return 17;
            case 7:
                return 30;
            default:
                return 30;
        }
    }
    
    /**
     * Dispatches on the message string from the observed manager or profile; the argument must be
     * a String, otherwise the cast throws ClassCastException. Branches that replace the shown dive
     * or profile first call validateMask.
     */
    public void update(Observable arg0, Object obj) {
        logger.debug("start");
        String message = (String)obj;
        logger.debug(message);
        
        if (message == "currentDiveChanged") {
            // validateMask runs before updateDiveView so pending edits are saved into the dive the
            // form still shows, since ivCurrentDive has not been reassigned yet.
            validateMask();
            this.updateDiveView();
            this.repaint();
        } else if (message == "divesRecived") {
            // The download finished with dives: the progress dialog is hidden and the user picks
            // which dives to import.
            iv_progress_dialog.setVisible(false);
            this.openDiveChooser();
        } else if (message == "DIVE_UPDATED") {
            // Refill after a save; there is no prompt here because the edits have just been
            // stored.
            this.updateDiveView();
            this.repaint();
        } else if (message == "DiveAdded") {
            // A new dive is current: pending edits of the previous dive are offered for saving
            // before the form switches.
            validateMask();
            this.updateDiveView();
            this.repaint();
        } else if (message == "NoDivesRecived") {
            // Both download failure messages hide the progress dialog and report the outcome with
            // a localized message.
            iv_progress_dialog.setVisible(false);
            JOptionPane.showMessageDialog(this, Resources.getString("messages.no_dives_recived"));
        } else if (message == "IrDAError") {
            iv_progress_dialog.setVisible(false);
            JOptionPane.showMessageDialog(this, Resources.getString("messages.connection_error"));
        } else if (message == "DIVE_REMOVED") {
            // The removed dive is gone, so the form is refilled without offering to save its
            // edits.
            this.updateDiveView();
        } else if (message == "SETTINGS_STORED") {
            // Refill so unit-dependent values and labels follow the newly stored settings.
            this.updateDiveView();
            this.repaint();
        } else if (message == "BUDDY_REMOVED" || message == "TYPE_REMOVED" || message == "ACTIVATION_REMOVED") {
            // A removed buddy, type or activation must disappear from the list models, which are
            // rebuilt by refilling.
            this.updateDiveView();
        } else if (message == "DIVE_POSITION_CHANGED") {
            // Only the device display and the profile chart are redrawn; the form fields stay
            // untouched.
            repaintSmartDisplay();
            dd_profileMainChart.repaint();
        } else if (message == "SET_PROFILE") {
            // A different logbook is active: edits are offered for saving, then the title, table,
            // form and logbook menu are rebuilt.
            validateMask();
            this.updateProfileView();
            updateLogbookMenu();
            this.repaint();
        } else if (message == "PROFILE_REMOVED") {
            // After a logbook removal only the edited flag is cleared, so no save prompt refers to
            // a dive of the removed logbook.
            setGuiEdited(false);
        } else if (message == "PROFILE_NAME_CHANGED") {
            // The new name is shown in the title and the logbook menu, and the profile is stored.
            this.updateTitle();
            updateLogbookMenu();
            iv_manager.getCurrentProfile().store();
        } else if (message == "TIMEZONE_CHANGED") {
            // Both refreshes run so the form and the table show times in the changed zones.
            this.updateDiveView();
            this.updateProfileView();
        }
        logger.debug("end");
    }
    
    /**
     * Hides every device display, then, if the profile has dives, shows the one matching the
     * current dive's device code, using the same codes that getSelectedDevice produces, with
     * unknown codes going to the generic display. Apnea dives also show the apnea display.
     */
    private void updateSmartDisplay() {
        dd_smartProDisplay.setVisible(false);
        dd_smartComDisplay.setVisible(false);
        dd_smartTecDisplay.setVisible(false);
        dd_smartZDisplay.setVisible(false);
        dd_aladinDisplay_13.setVisible(false);
        dd_aladinDisplay_20.setVisible(false);
        dd_galileoDisplay.setVisible(false);
        dd_otherDisplay.setVisible(false);
        dd_apneaDisplay.setVisible(false);
        Dive dive;
        
        if (iv_manager.getCurrentProfile().getDivesCount() > 0) {
            dive = iv_manager.getCurrentProfile().getCurrentDive();
            
            switch(dive.getDeviceType()){
            case  16: currentSmartDisplay = dd_smartProDisplay;
                        break;
            case  17: currentSmartDisplay = dd_galileoDisplay;
                        break;
            case  18: currentSmartDisplay = dd_aladinDisplay_13;
                        break;
            case  19: currentSmartDisplay = dd_aladinDisplay_20;
                        break;
            case  20: currentSmartDisplay = dd_smartComDisplay;
                        break;
            case  24: currentSmartDisplay = dd_smartTecDisplay;
                        break;
            case  28: currentSmartDisplay = dd_smartZDisplay;
                    break;
            case  30: currentSmartDisplay = dd_otherDisplay;
                        break;

            default: currentSmartDisplay = dd_otherDisplay;
            }
            
            currentSmartDisplay.setVisible(true);
            currentSmartDisplay.redraw();
            if (dive.isApneaOn()) {
                dd_apneaDisplay.setVisible(true);
                dd_apneaDisplay.redraw();
            }
            // Repaints whatever container currently holds the toolbar, which is dd_pn_bp while
            // docked, so the swapped display appears at once.
            if (dd_toolbar.getParent() != iv_pn_newpane) {
                dd_toolbar.getParent().repaint();
            }
        }
    }
    
    private void repaintSmartDisplay() {
        Dive dive;
        
        // Redraws the displays chosen by the last updateSmartDisplay without changing which one is
        // visible; it does nothing before a display has been chosen or when the profile has no
        // dives.
        if (iv_manager.getCurrentProfile().getDivesCount() > 0 && currentSmartDisplay != null) {
            
            dive = iv_manager.getCurrentProfile().getCurrentDive();
            
            currentSmartDisplay.redraw();
            if (dive.isApneaOn()) {
                dd_apneaDisplay.redraw();
            }
            if (dd_toolbar.getParent() != iv_pn_newpane) {
                dd_toolbar.getParent().repaint();
            }
        }
    }
    
    /**
     * Lets the user pick a file with only the TTCE filter offered; the chosen file is imported
     * only when its extension is "asd", and any other approved file is silently ignored.
     */
    private void startImport() {
        new IrDAProgressDialog(this,"Title");
        JFileChooser chooser = new JFileChooser();
        // Removing the current filter drops the chooser's default all-files filter, leaving only
        // the one set next.
        chooser.removeChoosableFileFilter(chooser.getFileFilter());
        chooser.setFileFilter(new TTCEFilter());

        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (GUIUtils.getExtension(chooser.getSelectedFile()).equals("asd")) {
                iv_manager.importTTCEFile(chooser.getSelectedFile());
            }
        }
    }
    
    /**
     * Exports the dives selected in the table to a spreadsheet file chosen in a save dialog,
     * adding the filter's default extension when the chosen name has none.
     */
    private void startExport() {
        JFileChooser chooser = new JFileChooser();
        
        // addChoosableFileFilter also makes the Excel filter current, so the cast to
        // AbstractFileFilter and the instanceof test below normally see it.
        chooser.removeChoosableFileFilter(chooser.getFileFilter());
        chooser.addChoosableFileFilter(new ExcelFilter());
        
        int returnVal = chooser.showSaveDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            
            File lv_file = chooser.getSelectedFile();
            String lv_string = lv_file.toString();
            
            //exportiert aber nicht mit der Endung
            if(lv_string.lastIndexOf('.') == -1){
                // For example a chosen name "dives" becomes "dives." followed by the filter's
                // default extension.
                lv_string += "." + ((AbstractFileFilter)chooser.getFileFilter()).getDefaultExt();
            }
            try {

                if(chooser.getFileFilter() instanceof ExcelFilter){
                    // Only the dives selected in the table are written. An IOException is printed
                    // to the console and reported to the user.
                    ExcelWriter lv_excel = new ExcelWriter(iv_table.getSelectedDives().toArray(),new File(lv_string),LogbuchManager.getCurrent().getJTrakSettings());
                    lv_excel.write();
                }


            } catch (IOException e) {
                // The stack trace goes to the console, and the exception text is shown in an error
                // dialog.
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, e.toString(), Resources.getString("messages.jtrak.warning"), JOptionPane.ERROR_MESSAGE);
                }
        }
        
    }
    
    /**
     * The order here is the order of the suit combo. Each LocalizedString wraps the resource key
     * that setData stores in the dive.
     */
    private void initSuitsList() {
        iv_Suits.removeAllElements();
        iv_Suits.add(new LocalizedString("db.suite.dry"));
        iv_Suits.add(new LocalizedString("db.suite.semidry"));
        iv_Suits.add(new LocalizedString("db.suite.shorty"));
        iv_Suits.add(new LocalizedString("db.suite.wet"));
    }
    
    private void initWeathersList() {
        iv_Weathers.removeAllElements();
        iv_Weathers.add(new LocalizedString("db.weather.cloudy"));
        iv_Weathers.add(new LocalizedString("db.weather.rain"));
        iv_Weathers.add(new LocalizedString("db.weather.snow"));
        iv_Weathers.add(new LocalizedString("db.weather.sun"));
    }
    
    /**
     * Only two bottle entries; a dive whose stored bottle key matches neither leaves the combo's
     * selection unchanged when filling.
     */
    private void initBottleList() {
        iv_Bottles.removeAllElements();
        iv_Bottles.add(new LocalizedString("db.bottle.steel"));
        iv_Bottles.add(new LocalizedString("db.bottle.alu"));
    }
    
    /**
     * Rebuilds the Open submenu as one radio item per profile, with all items in a new
     * ButtonGroup. The current profile is checked by identity. The submenu is emptied first, so
     * repeated calls do not duplicate entries.
     */
    private void updateLogbookMenu() {
        
        Vector<Profile> lv_vector = iv_manager.getProfiles();
        Profile lv_prof = iv_manager.getCurrentProfile();
        ButtonGroup lv_group = new ButtonGroup();
        
        iv_menu_logbook_open.removeAll();
        
        for (int i = 0; i < lv_vector.size(); i++) {
            LogbookMenuItem lv_mi = new LogbookMenuItem(lv_vector.get(i).toString(), lv_prof == lv_vector.get(i), lv_vector.get(i));
            lv_group.add(lv_mi);
            iv_menu_logbook_open.add(lv_mi);
            lv_mi.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    MainFrame.this.openLogbook(e);
                }
            });
        }
    }
    
    /**
     * Switches the manager to the chosen logbook; update's SET_PROFILE branch refreshes the
     * window.
     */
    private void openLogbook(ActionEvent e) {
        logger.debug("start");
        iv_manager.setCurrentProfile(((LogbookMenuItem)e.getSource()).getProfile());
        logger.debug("leaved");
    }
    
    /**
     * Creates a DefaultProfile with the name entered in the dialog, whose default comes from
     * Resources, and adds it to the manager only when the dialog ends with OK; the menu is rebuilt
     * to list it.
     */
    private void newLogbook() {
        Profile lv_profile;
        logger.debug("start");
        LogbookDialog lv_ld = new LogbookDialog(this, Resources.getString("default.logbook.new"));
        // Wenn nicht abgebrochen
        if (lv_ld.result == JOptionPane.OK_OPTION) {
            lv_profile = new DefaultProfile();
            lv_profile.setName(lv_ld.getFieldValue());
            iv_manager.addProfile(lv_profile);
            // hinzufuegen in die Menüliste
            this.updateLogbookMenu();
        }
        logger.debug("leaved");
    }
    
    /**
     * Renames the current profile on OK; the title and menu refresh, and the storing, happen in
     * update's PROFILE_NAME_CHANGED branch.
     */
    private void renameCurrentLogbook() {
        logger.debug("start");
        LogbookDialog lv_ld = new LogbookDialog(this, iv_manager.getCurrentProfile().getName());
        Profile profile = iv_manager.getCurrentProfile();
        // Wenn nicht abgebrochen
        if (lv_ld.result == JOptionPane.OK_OPTION) {
            profile.setName(lv_ld.getFieldValue());
        }
        logger.debug("leaved");
    }
    
    /**
     * Removes the current logbook after a yes/no warning; the manager performs the removal.
     */
    private void removeCurrentLogbook() {
        logger.debug("start");
        if (JOptionPane.showConfirmDialog(this, Resources.getString("messages.logbook.delete"), Resources.getString("messages.jtrak.warning"), JOptionPane.YES_NO_OPTION,
                                          JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            iv_manager.removeCurrentProfile();
        }
        logger.debug("leaved");
    }
    
    /**
     * The title is the current profile's toString followed by " - JTrak " and the version
     * constant; for a profile that prints as "Reef" the title starts with "Reef - JTrak ".
     */
    private void updateTitle() {
        setTitle(iv_manager.getCurrentProfile() + " - " + "JTrak " + JTrakConstants.VERSION);
    }
    
    private void openDiveChooser() {
        new DiveChooserDialog2(this, iv_manager);
    }
    
    /**
     * Saves the form first so the extra-equipment dialog edits the dive with the user's latest
     * changes.
     */
    private void openBottleExtra() {
        this.accept();
        new EquipmentExtraDialog(this, iv_manager.getCurrentProfile().getCurrentDive());
    }
    
    /**
     * Opens the time zone dialog for all dives selected in the table after saving pending edits;
     * with no selection nothing happens.
     */
    private void changeTimeZone() {
        Vector<Dive> lv_v = iv_table.getSelectedDives();
        if (lv_v.size() > 0) {
            this.accept();
            new TimeZoneDialog(this, lv_v);
        }
    }
    
    /**
     * Used by both buddy lists; an empty selection is ignored, and any other entry is cast to
     * Partner for the rename dialog.
     */
    private void buddyDoubleClick(JList pvList) {
        if (pvList.getSelectedValue() == null) { return; }
        
        Partner lvP = (Partner)pvList.getSelectedValue();
        
        new RenameBuddyDialog(this, lvP);
    }
    
    /**
     * Public read access to the dirty flag that validateMask checks.
     */
    public boolean isGuiEdited() {
        return ivGuiEdited;
    }
    
    /**
     * Public, so the flag can also be set from outside this class, not only by the listeners and
     * refresh methods here.
     */
    public void setGuiEdited(boolean pvB) {
        ivGuiEdited = pvB;
    }
    
    /**
     * If the form was edited and a dive is shown, asks whether to save. On yes, the form is copied
     * into ivCurrentDive and stored with storeNoNotify, so no DIVE_UPDATED message triggers a
     * refill while the caller is already switching views.
     */
    private void validateMask() {
        if (isGuiEdited() && ivCurrentDive != null) {
            if (JOptionPane.showConfirmDialog(this, Resources.getString("messages.save_confirm"), Resources.getString("messages.jtrak.info"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
                this.setData();
                ivCurrentDive.storeNoNotify();
            }
        }
    }
}

/*
 * Builds and runs the main window of a dive logbook program: a split view with profile, details
 * and location tabs above a dive table, plus a menu and a toolbar whose actions all get the shared
 * LogbookManager. The window observes that manager, and update() switches on each message's body
 * type and numeric id to load logbooks, merge downloaded or imported dives, print, apply options
 * and toggle connection buttons. The current logbook, the selected dive and the options are kept
 * here and pushed to the panels by fillWindow(). Before an action runs, doActionPerformed() puts
 * the values it reads (sender, options, selected dives) into it. The list of logbooks and the
 * items of the "open logbook" submenu are kept at matching indexes.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.com.ble.BLED112Connection;
import de.dalsavik.jtrak.com.onewire.OneWireConnection;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.controllers.AboutMessage;
import de.dalsavik.jtrak.gui2.controllers.ChangeLogbookAction;
import de.dalsavik.jtrak.gui2.controllers.CloseWindowsSessionAction;
import de.dalsavik.jtrak.gui2.controllers.DelegateDeleteDiveAction;
import de.dalsavik.jtrak.gui2.controllers.DeleteDiveAction;
import de.dalsavik.jtrak.gui2.controllers.DeleteLogbookAction;
import de.dalsavik.jtrak.gui2.controllers.DiveReceiveAction;
import de.dalsavik.jtrak.gui2.controllers.EditImmersionAction;
import de.dalsavik.jtrak.gui2.controllers.EditWaterTypeAction;
import de.dalsavik.jtrak.gui2.controllers.ExportAction;
import de.dalsavik.jtrak.gui2.controllers.HelperAction;
import de.dalsavik.jtrak.gui2.controllers.ImportAction;
import de.dalsavik.jtrak.gui2.controllers.IrdaReceiveAction;
import de.dalsavik.jtrak.gui2.controllers.IrdaSettingsAction;
import de.dalsavik.jtrak.gui2.controllers.MacQuitHandler;
import de.dalsavik.jtrak.gui2.controllers.NewLogbookAction;
import de.dalsavik.jtrak.gui2.controllers.OptionsAction;
import de.dalsavik.jtrak.gui2.controllers.PrintDiveAction;
import de.dalsavik.jtrak.gui2.controllers.RenameLogbookAction;
import de.dalsavik.jtrak.gui2.controllers.RenumberLogbookAction;
import de.dalsavik.jtrak.gui2.controllers.SessionCloseAction;
import de.dalsavik.jtrak.gui2.controllers.SettingsReceiveAction;
import de.dalsavik.jtrak.gui2.controllers.SettingsWriteAction;
import de.dalsavik.jtrak.gui2.controllers.StatisticsAction;
import de.dalsavik.jtrak.gui2.controllers.UpdateFirmwareAction;
import de.dalsavik.jtrak.gui2.framework.FrameApplication;
import de.dalsavik.jtrak.gui2.framework.VerticalLabelUI;
import de.dalsavik.jtrak.gui2.tablemodels.DiveTableModel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.GuiMessage;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.LogbookManagerMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.messages.MessageBody;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.Printer;
import de.dalsavik.textfield.swing.JCalendarEntryLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

public class JTrakFrame extends FrameApplication
{
  private static Logger logger = Logger.getLogger(JTrakFrame.class);
  
  /**
   * The "open logbook" submenu, filled by addLogbook(); item i always stands for mLogbooks.get(i),
   * so both must be changed together.
   */
  private static final long serialVersionUID = 4900815630741884771L;
  private JMenu iv_menu_logbook_open;
  private JCalendarEntryLabel el_cef_date;
  /**
   * Every logbook shown in the menu, in menu order; handed to SessionCloseAction under "logbooks"
   * when the program closes.
   */
  private List<Logbook> mLogbooks = new ArrayList<>();
  private Logbook currentLogbook = null;
  /**
   * Groups the logbook check items so that only one is selected; the ChangeLogbookAction branch
   * relies on this to find the chosen logbook.
   */
  private ButtonGroup groupLogbookItems = new ButtonGroup();
  /**
   * The dive shown in the panels; reassigned only by fillWindow() from the table's selection, and
   * read by flushWindow() and the bottle updates.
   */
  private Dive currentDive = null;
  /**
   * Holds the settings last delivered by a LogbookManagerMessage with id 4.
   */
  private GalileoSettings currentDCSettings = null;
  private ActionEvent delegateAction = null;

  private DiveTable diveTable = new DiveTable(new DiveTableModel());
  private GraphicsPanel profilePanel = new GraphicsPanel();
  private DetailsPanel detailsPanel = new DetailsPanel();
  private LocationPanel locationPanel = new LocationPanel();
  private PerformancePanel performancePanel = new PerformancePanel();
  private TitleLabel diveTitle = new TitleLabel();
  private PageFormat printPageFormat;
  JSplitPane printPane;
  JTabbedPane tabbedPane;
  
  private JButton receiveDivesButton = new JButton();
  private JButton dcSettingsButton = new JButton();
  private JButton optionButton = new JButton();
  private JButton deleteButton = new JButton();
  private JButton statisticsButton = new JButton();
  private JButton receiveHIDDivesButton = new JButton();
  /**
   * Shared singleton that every action is given and that this window observes; currentOptions
   * starts from its options at construction.
   */
  private LogbookManager mFacade = LogbookManager.getInstance();
  private Options currentOptions = this.mFacade.getCurrentOptions();
  /**
   * Every change of the current logbook goes through this notifier so the facade gets the same
   * logbook.
   */
  private changeNotifier notifier = new changeNotifier();
  /**
   * Dive count of the current logbook, set by displayCurrentLogbook() and used by fillWindow() to
   * number the title.
   */
  private int diveCount;

  /**
   * Default constructor
   */
  public JTrakFrame() {
	  
    // The size is set before init() because init() places the divider from getHeight(): with a
    // height of 768 the divider sits at 768 - 256 = 512. init() runs before initMenu() and
    // initMenu() before any logbook is added, since addLogbook() needs the submenu.
    super();

    logger.info("*************** Program started at " + new Date());
    setTitle(Resources.getString("mf.title"));
    setSize(1046, 768);

    // The icon is set only when getOS() returns 1.
    if (JTrakConstants.getOS() == 1) {
      Image icon = Toolkit.getDefaultToolkit().getImage(ImgCollection.LOGO);
      setIconImage(icon);
    }
    init();
    initMenu();
    initToolbar();
    // The facade is given the profile panel after the panels are built.
    this.mFacade.setCurrentProfilePanel(this.profilePanel);

    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

  }

  /**
   * called when the user wants to close the program
   */
  @Override
  public void windowClosing(WindowEvent e) {
    // Unsaved edits are offered for saving before the window is hidden, since flushWindow() shows
    // its dialog over the location panel.
    flushWindow();
    super.windowClosing(e);
    setVisible(false);
    // The close action gets every logbook under the key "logbooks" before it runs.
    SessionCloseAction closeAction = new SessionCloseAction(this.mFacade);
    closeAction.putValue("logbooks", this.mLogbooks);
    closeAction.performAction();
    logger.info("*************** Program ended at " + new Date());
  }

  /**
   * quits the program
   */
  public void quit() {
    // Same shutdown path as windowClosing(), but also ends the process with exit code 0.
    flushWindow();
    setVisible(false);
    SessionCloseAction closeAction = new SessionCloseAction(this.mFacade);
    closeAction.putValue("logbooks", this.mLogbooks);
    closeAction.performAction();
    logger.info("*************** Program ended at " + new Date());
    System.exit(0);
  }

  /**
   * initializes the toolbar
   */
  private void initToolbar() {

    // Toolbar buttons are built from actions with empty names so that only icons show; their
    // labels come from the tooltips below.
    this.receiveDivesButton = addActionButton(new DiveReceiveAction(
        "", new ImageIcon(ImgCollection.TRANSFER_PICTURE_DATA), this.mFacade));
    this.dcSettingsButton = addActionButton(new SettingsReceiveAction(
        "", new ImageIcon(ImgCollection.SETTINGS_PICTURE_DATA), this.mFacade));
    
    this.optionButton = addActionButton(new OptionsAction(
        "", new ImageIcon(ImgCollection.SETTINGS_PICTURE_FILENAME), this.mFacade));
    this.statisticsButton = addActionButton(new StatisticsAction("", 
    		new ImageIcon(ImgCollection.SHOW_STATISTICS), this.mFacade));
    this.deleteButton = addActionButton(new DeleteDiveAction("", 
    		new ImageIcon(ImgCollection.TRASH24_PICTURE_FILENAME), this.mFacade));


    this.receiveDivesButton.setEnabled(true);
    this.receiveDivesButton.setToolTipText(Resources.getString("mf.download"));
    this.dcSettingsButton.setEnabled(true);
    this.dcSettingsButton.setToolTipText(Resources
        .getString("mf.menu.computer.settings"));

    this.optionButton.setEnabled(true);
    this.optionButton.setToolTipText(
    		Resources.getString("mf.menu.extras.options"));

    this.deleteButton.setEnabled(true);
    this.deleteButton.setToolTipText(Resources.getString("mf.delete_dive"));

    this.statisticsButton.setEnabled(true);
    this.statisticsButton.setToolTipText(Resources.getString("sta.title"));
    
    // This button is not added to the toolbar; it is enabled here and toggled again by the
    // connection status messages.
    this.receiveHIDDivesButton.setEnabled(true);
    
    // The dive title is placed next to the toolbar.
    addTitle(this.diveTitle.text);
  }

  /**
   * initiates the window
   */
  private void init() {

	    // The split pane holds the tabs on top and the dive table below.
	    JSplitPane splitPane =  new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	  	getContentPane().add(splitPane);
	  	splitPane.setDividerLocation(this.getHeight()-(this.getHeight()/3));
	    // Local pane; the tabbedPane field is not touched here and is only set by
	    // initPrintContent().
	    JTabbedPane tabbedPane = new JTabbedPane();
	    tabbedPane.setForeground(Color.black);
	    tabbedPane.setTabPlacement(JTabbedPane.LEFT);
	  	splitPane.add(tabbedPane);
	  	splitPane.add(this.diveTable);

	    // When getOS() returns 1, each tab gets a null title and a vertical label component
	    // instead; the indexes 0, 1 and 2 given to setTabComponentAt must match the order of
	    // addTab calls.
	    tabbedPane.addTab(JTrakConstants.getOS() == 1 ? null
	        : Resources.getString("mf.tabs.profile"), this.profilePanel);

	    if (JTrakConstants.getOS() == 1) {
	      JLabel labTab = new JLabel(
	          "  " + Resources.getString("mf.tabs.profile") + "  ");
	      labTab.setUI(new VerticalLabelUI(false));
	      tabbedPane.setTabComponentAt(0, labTab);
	    }

	    tabbedPane.addTab(JTrakConstants.getOS() == 1 ? null
	        : Resources.getString("mf.tabs.details"), this.detailsPanel);
	    if (JTrakConstants.getOS() == 1) {
	      JLabel labTab = new JLabel(
	          "  " + Resources.getString("mf.tabs.details") + "  ");
	      labTab.setUI(new VerticalLabelUI(false));
	      tabbedPane.setTabComponentAt(1, labTab);
	    }
	    tabbedPane.addTab(JTrakConstants.getOS() == 1 ? null
	        : Resources.getString("mf.tabs.location"), this.locationPanel);
	    if (JTrakConstants.getOS() == 1) {
	      JLabel labTab = new JLabel(
	          "  " + Resources.getString("mf.tabs.location") + "  ");
	      labTab.setUI(new VerticalLabelUI(false));
	      tabbedPane.setTabComponentAt(2, labTab);
	    }
	    // Filling the panels can mark the GUI as edited, so the flag is cleared at the end of
	    // building.
	    this.mFacade.setGuiEdited(false);
	  }
		    
  
  /**
   * Prints the frame on a white background; the finally block puts back the original color even
   * when printing throws.
   */
  @Override
  public void print(Graphics g)
  {
	  Color orig=this.getBackground();
	  this.setBackground(Color.WHITE);
	  try
	  {
	    super.print(g);
	  }
	  finally
	  {
	    this.setBackground(orig);
	  }
  }


  /**
   * inits the menu
   */
  private void initMenu() {

    // The quit handler is registered only when getOS() returns 3; a failure there is printed and
    // the menu is still built.
    if (JTrakConstants.getOS() == 3) {
      try {
        new MacQuitHandler(this);
      } catch (Exception e) {
        System.out.println(e);
      }
    }
    JMenu menu = addMenu(Resources.getString("mf.menu.logbook"));
    JMenuItem item = addMenuItem(menu, new NewLogbookAction(Resources.getString("mf.menu.logbook.new") + "...", this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
        InputEvent.CTRL_MASK));

    // The item added by name is cast to JMenu and kept as the submenu that addLogbook() fills.
    item = addMenuItem(menu, Resources.getString("mf.menu.logbook.open"));
    this.iv_menu_logbook_open = (JMenu) item;
    item = addMenuItem(menu, new DeleteLogbookAction(
        Resources.getString("mf.menu.logbook.remove"), this.mFacade));
    
    item = addMenuItem(menu, new RenameLogbookAction(Resources.getString("mf.menu.logbook.rename")+"...", this.mFacade));
    menu.add(new JSeparator());
    item = addMenuItem(menu, new ImportAction(Resources.getString("mf.menu.logbook.import")+"...", this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
        InputEvent.CTRL_MASK));
    item = addMenuItem(menu, new ExportAction(Resources.getString("mf.menu.logbook.export")+"...", this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
        InputEvent.CTRL_MASK));
    item = addMenuItem(menu, new RenumberLogbookAction(Resources.getString("mf.menu.logbook.renumber")+"...", this.mFacade));

    // The exit item is added to the logbook menu only when getOS() returns 1.
    if (JTrakConstants.getOS() == 1) {
      menu.add(new JSeparator());
      item = addMenuItem(menu, new CloseWindowsSessionAction(Resources
          .getString("mf.menu.file.exit"),this, this.mFacade));
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
          InputEvent.CTRL_MASK));
    }
    
    menu = addMenu(Resources.getString("mf.menu.dive"));
    item = addMenuItem(menu, new DiveReceiveAction(
        Resources.getString("mf.download"), this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
        InputEvent.CTRL_MASK));
    menu.add(new JSeparator());
    item = addMenuItem(menu, new DeleteDiveAction(
        Resources.getString("mf.menu.dive.delete"), this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
        InputEvent.CTRL_MASK));
    
    menu.add(new JSeparator());

    item = addMenuItem(menu, new EditImmersionAction(Resources
        .getString("mf.menu.edit.time"), this.mFacade));
    item = addMenuItem(menu, new EditWaterTypeAction(Resources
        .getString("mf.menu.edit.water"), this.mFacade));
    
    menu.add(new JSeparator());
    // Both print items use PrintDiveAction; they differ in label and in the Shift modifier of
    // Ctrl+P.
    item = addMenuItem(menu, new PrintDiveAction(Resources
        .getString("mf.menu.print.profile"), this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
        InputEvent.CTRL_MASK));
    
    item = addMenuItem(menu, new PrintDiveAction(Resources
        .getString("mf.menu.print.setup"), this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
        InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
    
    menu = addMenu(Resources.getString("mf.menu.extras"));
    menu.add(new JSeparator());
    item = addMenuItem(menu, new SettingsReceiveAction(Resources
        .getString("mf.menu.computer.settings") + "...", this.mFacade));
    item = addMenuItem(menu, new UpdateFirmwareAction(Resources
        .getString("mf.menu.extras.update") + "...", this.mFacade));
    menu.add(new JSeparator());
    item = addMenuItem(menu, new OptionsAction(Resources
        .getString("mf.menu.extras.options") + "...", this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
        InputEvent.CTRL_MASK));

    menu = addMenu(Resources.getString("mf.menu.help"));
    item = addMenuItem(menu, new HelperAction(Resources.getString("mf.menu.help.contents")
        , this.mFacade));
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    
    item = addMenuItem(menu, new AboutMessage(Resources.getString("mf.menu.about.contens"), this.mFacade));
  }

  /**
   * implementation of Observer. Calls from Facade are led here.
   */
  @Override
  public void update(Observable o, Object arg) {

    // Each message carries a numeric id whose meaning depends on the class of its body, so the
    // same id (for example 7) leads to different work in each branch below.
    int msgType = ((Message) arg).getMessageID();
    MessageBody msgBody = ((Message) arg).getMessageBody();
    if (msgBody instanceof LogbookManagerMessage) {
      switch (msgType) {
        // Id 0 delivers the whole list of logbooks. Each is added to the menu, then the last
        // opened one is shown if the options hold a nonzero id that matches; otherwise the first
        // is shown. Example: ids 5, 7, 9 with last open 7 show logbook 7; last open 8 falls back
        // to 5. The loop does not stop on a match, so with repeated ids the last match is shown.
        case 0: {
          @SuppressWarnings("unchecked")
          List<Logbook> logbooks = (List<Logbook>) msgBody
              .getMessage();

          if (logbooks.size() > 0) {
            boolean idExists = false;
            
            for (int i = 0; i < logbooks.size(); i++) {
              addLogbook((Logbook) logbooks.get(i));
            }

            // If reading the options throws MappingException, the error is logged and the first
            // logbook is shown.
            try {
              if (this.mFacade.getCurrentOptions().getLastOpenLogbook()  != 0){
                long id = this.mFacade.getCurrentOptions().getLastOpenLogbook();

                for (int i = 0; i < logbooks.size(); i++) {
                  if(logbooks.get(i).getId() == id){
                    displayCurrentLogbook((Logbook)logbooks.get(i));
                    idExists = true;
                  }
                }
                
                if(idExists == false){
                  displayCurrentLogbook((Logbook) logbooks.get(0));
                }
              } else{
                displayCurrentLogbook((Logbook) logbooks.get(0));
              }
            } catch (MappingException e) {    
              e.printStackTrace();
              JTrakFrame.logger.error("failed!", e);
              displayCurrentLogbook((Logbook) logbooks.get(0));
            }
                        
            this.diveTable.setSelectedRow(0);
            this.currentOptions.getTemperature();
            fillWindow();
          }
          // Connection classes get the options even when the list of logbooks is empty.
          disableWindow();
          OneWireConnection.setOptions(this.mFacade.getCurrentOptions());
          BLED112Connection.setOptions(this.mFacade.getCurrentOptions());
          JTrakFrame.logger.info("NEW_LOGBOOKS");
          break;          
        }
        
    
        // Id 2 adds one new logbook and makes it current.
        case 2: {
          Logbook logbook = (Logbook) msgBody.getMessage();
          addLogbook(logbook);
          displayCurrentLogbook(logbook);
          this.diveTable.setSelectedRow(0);
          fillWindow();
          JTrakFrame.logger.info("NEW_LOGBOOK");
          break;
        }
        // Id 3 merges downloaded dives: DiveDictionary builds a list from the logbook's dives and
        // the new ones, which replaces the logbook's dive list. displayCurrentLogbook() then
        // refreshes the table, count and title before the first row is selected.
        case 3: {
          @SuppressWarnings("unchecked")
          List<Dive> newDives=DiveDictionary.getNonDuplicatedDiveList(currentLogbook.getDives(),
              (List<Dive>) msgBody.getMessage());
          currentLogbook.setDives(newDives);
          displayCurrentLogbook(currentLogbook);  
          this.locationPanel.addImportedLocations(newDives);
          this.diveTable.setSelectedRow(0);
          fillWindow();
          JTrakFrame.logger.info("NEW_DIVES"+" "+newDives.size());
          break;
        }
        // Id 4 only stores the settings; nothing is shown.
        case 4: {
          this.currentDCSettings = (GalileoSettings) msgBody.getMessage();
          JTrakFrame.logger.info("READ_SETTINGS");
          break;
        }
        // Id 5 delegates an action; a delete request clicks the toolbar delete button so it takes
        // the same path as a click, confirmation dialog included.
        case 5:
          this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          Object checkAction = msgBody.getMessage();
          if (checkAction instanceof DelegateDeleteDiveAction) {
            this.deleteButton.doClick();
          }
          JTrakFrame.logger.info("DELEGATE_ACTION");
          this.setCursor(Cursor.getDefaultCursor());
          break;
        // Id 6 merges imported dives the same way as id 3 but with DiveDictionary's import
        // variant, under a wait cursor.
        case 6: {
          this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          @SuppressWarnings("unchecked")
          List<Dive> importDives=DiveDictionary.getNonDuplicatedImportDiveList(currentLogbook.getDives(),(List<Dive>) msgBody.getMessage());
          JTrakFrame.logger.info("total number "+importDives.size());
          JTrakFrame.logger.info(importDives.size());
          
          currentLogbook.setDives(importDives);
          displayCurrentLogbook(currentLogbook);
          
          this.locationPanel.addImportedLocations(importDives);
          
          this.diveTable.setSelectedRow(0);
          fillWindow();
          this.setCursor(Cursor.getDefaultCursor());
          JTrakFrame.logger.info("IMPORT_DIVES");
          break;
        }
        // Id 7 prints the profile panel in landscape on the printer's default page, in a job named
        // after the current logbook. Printing starts only when the user confirms the print dialog;
        // a PrinterException is shown in an error dialog.
        case 7:  
          initPrintContent();
          JComponent toPrint = this.profilePanel;
          JFrame frame = new JFrame();
          frame.setLayout(new GridBagLayout());
          JPanel panel = new JPanel();
          panel.paint(getGraphics());
          PrinterJob pjob = PrinterJob.getPrinterJob();
          this.printPageFormat = pjob.defaultPage();
          this.printPageFormat.setOrientation(PageFormat.LANDSCAPE);
          pjob.setPrintable(new Printer(toPrint), this.printPageFormat);
          pjob.setJobName(currentLogbook.getName());
          if (pjob.printDialog()) {
            try {
              pjob.print();
            } catch (PrinterException e) {                
              e.printStackTrace();
              JOptionPane.showMessageDialog(this, e.getLocalizedMessage(),
                  Resources.getString("messages.jtrak.warning"), JOptionPane.ERROR_MESSAGE);
            }
          } 
        break;
        // Id 8 follows removal of dives: the current logbook is shown again so the table and count
        // match its dive list.
        case 8:
          JTrakFrame.logger.info("DIVES_REMOVED"+" current log size."+" "+currentLogbook.getDives().size());
          displayCurrentLogbook(currentLogbook);
          this.diveTable.setSelectedRow(0);
          fillWindow();
          break;
        default:
          JTrakFrame.logger.info("LogbookManagerMessage case " + msgType
              + " not supported");
          break;
      }
    } else if (msgBody instanceof GuiMessage) {
      switch (msgType) {
        // Id 0 means another dive was selected. flushWindow() runs first because currentDive still
        // holds the previous dive until fillWindow() reads the new selection.
        case 0:
        	flushWindow();
          fillWindow();
          this.mFacade.setGuiEdited(false);
          JTrakFrame.logger.debug("CURRENT_DIVE_CHANGED");
          break;
        // Id 1 delivers new options, passed to every panel, the title and both connection classes
        // before the window is filled again.
        case 1:
          this.currentOptions = (Options) msgBody.getMessage();
        
          this.profilePanel.setOptions(currentOptions);
          this.diveTable.setOptions(currentOptions);
          this.detailsPanel.setOptions(currentOptions);
          this.locationPanel.setOptions(currentOptions);
          this.diveTitle.setOptions(currentOptions);
       
        	OneWireConnection.setOptions(currentOptions);
        	BLED112Connection.setOptions(currentOptions);
          fillWindow();
          JTrakFrame.logger.info("CURRENT_OPTIONS_CHANGED");
          break;
        case 5:
          JTrakFrame.logger.info("CURRENT_SETTINGS_CHANGED");
          break;
        case 2:
          this.detailsPanel.flushCurrentBottleData(this.currentDive);
          break;
        // Id 3 follows a rename: the menu text and window title are updated.
        case 3:
          refreshNameCurrentLogbook();
          break;
        case 4:
          this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          this.diveTable.setSelectedRow(0);
          fillWindow();
          this.setCursor(Cursor.getDefaultCursor());
          break;
        case 7:
          this.detailsPanel.updateBottleView(this.currentDive);
          break;
        // Id 8 follows renumbering: the new initial number goes to the table and title, and the
        // first row is selected.
        case 8:
          renumberCurrentLogbook();            
          this.diveTable.setSelectedRow(0);
          break;
        case 10:
          // The table is refreshed from the logbook's dives, then the panels and the title.
          this.diveTable.refreshDiveList(this.currentLogbook.getDives());
          fillWindow();
          this.mFacade.setGuiEdited(false);
          JTrakFrame.logger.debug("CURRENT_DIVE_REFRESH");
          break;
        case 9:
          this.detailsPanel.updateBottleConsumption(this.currentDive);
          break;
        default:
          JTrakFrame.logger.info("GuiMessage case " + msgType
              + " not supported");
          break;
      }
    } else if (msgBody instanceof IrdaStatusMessage) {
      switch (msgType) {
        // Id 100 marks the connection as open: the receive and settings buttons are disabled and
        // the facade is told the connection is busy.
        case 100:

          this.receiveDivesButton.setEnabled(false);
          this.dcSettingsButton.setEnabled(false);
          this.receiveHIDDivesButton.setEnabled(false);
          this.mFacade.setComBusy(true);
          JTrakFrame.logger.info("CONNECTION_OPEN");
          break;
        // Id 101 (closed) and id 7 (download canceled) undo what id 100 did.
        case 101:
          this.receiveDivesButton.setEnabled(true);
          this.dcSettingsButton.setEnabled(true);
          this.receiveHIDDivesButton.setEnabled(true);
          this.mFacade.setComBusy(false);
          JTrakFrame.logger.info("CONNECTION_CLOSED");
          break;
        case 7:
        	
          this.receiveDivesButton.setEnabled(true);
          this.dcSettingsButton.setEnabled(true);
          this.receiveHIDDivesButton.setEnabled(true);
          this.mFacade.setComBusy(false);
          JTrakFrame.logger.info("DOWNLOAD_CANCELED");
          break;
        default:
          JTrakFrame.logger.debug("IrdaStatusMessage case " + msgType
              + " not supported");
          break;
      }
    }
  }

  /**
   * currently does nothing
   */
  private void disableWindow() {
  }

  /**
   * Takes the dive selected in the table and shows it in every panel with the facade's current
   * options, or clears every panel when no dive is selected. The title number counts from the end
   * of the list: with 10 dives and row 0 selected it is 9 - 0 = 9, and row 3 gives 6.
   */
  public void fillWindow()
  {
	  this.currentDive = this.diveTable.getCurrentDive();
	  
	  if (this.currentDive != null){
	    this.currentOptions = this.mFacade.getCurrentOptions();
	    this.profilePanel.setOptions(currentOptions);
	    this.diveTable.setOptions(currentOptions);
	    this.detailsPanel.setOptions(currentOptions);
	    this.locationPanel.setOptions(currentOptions);
	    this.detailsPanel.fillContent(this.currentDive);

	    this.profilePanel.fillContent(this.currentDive);
	    this.locationPanel.fillContent(this.currentDive);
	    int indexCount=diveCount - 1;
	    
	    // The logbook's statistics are recomputed before the title is filled.
	    this.currentLogbook.updateStatistics();
	    this.diveTitle.fillContent(this.currentDive,
	    		indexCount - this.diveTable.getSelectedDiveIdx());
	  } 
	  else {
	    this.profilePanel.clear();
	    this.detailsPanel.clear();
	    this.locationPanel.clear();
	    this.diveTitle.clear();
	  }
  }
  

  /**
   * flushes the window content (if edited) to the model
   */
  public void flushWindow()
  {
    // Edits are written to the dive only when there is a dive, the facade marks the GUI as edited
    // and the user answers Yes; the dialog is shown only when the first two hold.
    if ((this.currentDive != null) && (this.mFacade.isGuiEdited())
        && (JOptionPane.showConfirmDialog(this.locationPanel,
        Resources.getString("messages.save_confirm"),
        Resources.getString("messages.jtrak.info"),
        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION)){
            this.detailsPanel.flushContent(this.currentDive);
            this.locationPanel.flushContent(this.currentDive);
    }  
    else if (this.currentDive != null){
      this.locationPanel.revertGpsChanges();
    }
  }

  /**
   * add a logbook to the menu
   * 
   * @param logbook
   */
  public void addLogbook(Logbook logbook) {

    // Appends to the list and the submenu together, keeping their indexes matched; the item's
    // label is the name with the dive count, such as "Reef (12)".
    this.mLogbooks.add(logbook);
    JCheckBoxMenuItem item = addCheckButtonMenuItem(this.iv_menu_logbook_open,
        new ChangeLogbookAction(logbook.getName()
            + " (" + logbook.getNumberOfDives()
            + ")" , this.mFacade));
    this.groupLogbookItems.add(item);
  }

  /**
   * changes the name of the current logbook in the menu
   */
  public void refreshNameCurrentLogbook() {
    
    // The index comes from the list and picks the matching submenu item; the text is rebuilt with
    // the current dive count.
    if (this.currentLogbook != null) {
      int index = this.mLogbooks.indexOf(this.currentLogbook);
      JTrakFrame.logger.info("Logbook Name: "+this.currentLogbook.getName());
      iv_menu_logbook_open.getItem(index).setText(this.currentLogbook.getName()
          + " (" + this.currentLogbook.getNumberOfDives()
          + ")");
      this.notifier.setCurrentLog(currentLogbook);
    }
    // The name is looked up in Resources and joined to the program title for the window title.
    if (this.currentLogbook.getName() != null)
      setTitle(Resources.getString(this.currentLogbook.getName())
          + " - " + Resources.getString("mf.title"));
    
  }
  
  /**
   * changes the name of the current logbook in the menu
   */
  public void updateCurrentLogbook() {
    
    // Same as refreshNameCurrentLogbook() but the menu text is the name alone, without the dive
    // count.
    if (this.currentLogbook != null) {
      int index = this.mLogbooks.indexOf(this.currentLogbook);
      JTrakFrame.logger.info("Logbook Name: "+this.currentLogbook.getName());
      iv_menu_logbook_open.getItem(index)
          .setText(this.currentLogbook.getName());
      this.notifier.setCurrentLog(currentLogbook);
    }
    if (this.currentLogbook.getName() != null)
      setTitle(Resources.getString(this.currentLogbook.getName())
          + " - " + Resources.getString("mf.title"));
    
  }
  
  /**
   * renumber the current logbook
   */
  public void renumberCurrentLogbook() {
    
    // Passes the logbook's initial number to both the table and the title so that their dive
    // numbers agree.
    if ((this.currentLogbook != null)&&(this.diveTable != null)) {
    	this.diveTable.setInitialDiveNumber(
    			this.currentLogbook.getInitialNumber());
    	this.diveTitle.setInitialDiveNumber(
    			this.currentLogbook.getInitialNumber());
    }
  }

  /**
   * check if the name of the logbook is valid (unique) or not
   * 
   * @param name
   * @return true if a logbook with this name already exists
   */
  public boolean isNameDuplicated(String name) {
    
    // Compares names without regard to case, so "Reef" and "reef" count as duplicates.
    boolean isDuplicated = false;
    for (int i = 0; i < this.mLogbooks.size(); i++) {
      if ((this.mLogbooks.get(i).getName()).equalsIgnoreCase(name)) {
        isDuplicated = true;
        break;
      }
    }
    return isDuplicated;
  }

  /**
   * displays current logbook in the title bar and menu
   * 
   * @param logbook
   */
  public void displayCurrentLogbook(Logbook logbook) {
    
    // Makes the logbook current and pushes it everywhere: selects its menu item, gives its initial
    // number and dives to the title and table, stores its dive count for fillWindow(), and passes
    // its time of last dive to the facade. The logbook must already be in mLogbooks, since its
    // index selects the menu item.
    this.currentLogbook = logbook;
    int index = this.mLogbooks.indexOf(logbook);
    
    this.iv_menu_logbook_open.getItem(index).setSelected(true);
    this.diveTitle.setInitialDiveNumber(this.currentLogbook.getInitialNumber());
    this.diveTable.setInitialDiveNumber(this.currentLogbook.getInitialNumber());
    this.diveTable.setDiveList(this.currentLogbook.getDives());
    this.diveCount=this.currentLogbook.getNumberOfDives();
    this.mFacade.setTimeOfLastDive(this.currentLogbook.getTimeOfLastDive());
    if (this.currentLogbook.getName() != null) {
    	String labelTestVersion = "";
        labelTestVersion ="";
      setTitle(Resources.getString(labelTestVersion + 
    		  this.currentLogbook.getName())+" - "
              + Resources.getString("mf.title"));
    }
    // Refreshes the menu text so the count in parentheses matches the dives now shown.
    refreshNameCurrentLogbook();
    this.notifier.setCurrentLog(currentLogbook);
  }
  
  /**
   * removes current logbook from the title bar and menu
   */
  public void removeCurrentLogbook() {
    
    // Removes the current logbook from list and menu at the same index and shows its neighbor.
    // Example: with three logbooks and the third current, index 2 is removed, 2 is no longer below
    // the size 2, so index 1 is shown. When only one logbook exists nothing is removed.
    int index = this.mLogbooks.indexOf(this.currentLogbook);

    if ((index == 0) && (this.mLogbooks.size() == 1)) {
      JTrakFrame.logger.info("Delete one and only logbook not allowed");
    } else {
      this.mLogbooks.remove(index);
      this.iv_menu_logbook_open.remove(index);
      if (index >= this.mLogbooks.size())
        --index;
   
      displayCurrentLogbook(this.mLogbooks.get(index));
      this.notifier.setCurrentLog(currentLogbook);
    }
  }

  /**
   * Relocate Site comment to Dive comment
   * @param di
   */
  public void relocateComments(List<Dive> di){
    

    // For each dive without a comment (null or empty), a non-empty site comment is copied to the
    // dive. Then any non-empty site comment is set to "", so when the dive already had its own
    // comment the site comment is dropped without being copied.
    for(int j=0; j<di.size();j++){
    if (di == null)
      return;
    
    
    if (di.get(j).getComment() == null || di.get(j).getComment().length() == 0) {
      if ((di.get(j).getSite() != null) && (di.get(j).getSite().getComment() != null) && (di.get(j).getSite().getComment().length() > 0)) {
        di.get(j).setComment(di.get(j).getSite().getComment());
        logger.info("site NULL: " + di.get(j).getSite().getName() + ":\t" + di.get(j).getSite().getComment());
        logger.info("dive: \t\t\t" + di.get(j).getComment());
      }
    }
    else{
      logger.debug("NO comments to relocate :-)");
    }
    
    if ((di.get(j).getSite() != null)) {
      if (di.get(j).getSite().getComment() != null && di.get(j).getSite().getComment().length() > 0) {
       logger.info("Delete Site comment: " + di.get(j).getSite().getName() + ":\t" + di.get(j).getSite().getComment());
        di.get(j).getSite().setComment("");
      }
    }
   }
  }
  
  
  
  /**
   * Single-dive form: returns at once for a null dive or a dive without site. A null or empty dive
   * comment takes the site comment as it is, which may itself be null or empty; a non-empty site
   * comment is then set to "".
   */
  public void relocateComment(Dive di){
	    
	if (di == null || di.getSite() == null)
	  return;
	if (di.getComment() == null) {
	    di.setComment(di.getSite().getComment());
	    logger.info("site NULL: \t\t" + di.getSite().getName() + ' ' + di.getSite().getComment());
	    logger.info("dive: " + di.getComment());
	  } else if (di.getComment().length() == 0) {
	    di.setComment(di.getSite().getComment());
	    logger.info("site length()==0: " + di.getSite().getName() + ' ' + di.getSite().getComment());
	    logger.info("dive: " + di.getComment());
	  }
	
	if (di.getSite().getComment() != null && di.getSite().getComment().length() > 0){
	  di.getSite().setComment("");
	  logger.info("Delete Site comment");
	}
  }
  
  
  @Override
  protected void doActionPerformed(ActionEvent e) {
    
    // The event source must be a button carrying an Action; each branch puts into the action the
    // values it reads under its own keys, mostly "SENDER" and "OPTIONS".
    AbstractButton btn = (AbstractButton)e.getSource();
    Action action = btn.getAction();
    
    
    if (action instanceof OptionsAction){
      action.putValue("SENDER", this);
      action.putValue("OPTIONS", this.currentOptions);
    }
    else if (action instanceof IrdaReceiveAction){
      action.putValue("SENDER", this);
      action.putValue("OPTIONS", this.currentOptions);
    }
    else if  (action instanceof IrdaSettingsAction){
      action.putValue("SENDER", this);
      action.putValue("OPTIONS", this.currentOptions);
    }
    else if (action instanceof DiveReceiveAction){
      action.putValue("SENDER", this);
      action.putValue("OPTIONS", this.currentOptions);
    }
    else if (action instanceof SettingsReceiveAction){
      action.putValue("SENDER", this);
      action.putValue("OPTIONS", this.currentOptions);
    }
    else if (action instanceof SettingsWriteAction){
      action.putValue("SENDER", this);
      action.putValue("OPTIONS", this.currentOptions);
    }
    else if (action instanceof UpdateFirmwareAction){
      action.putValue("SENDER", this);
    }
   
    else if (action instanceof ChangeLogbookAction){
    	// Pending edits of the old dive are offered for saving first. The selected check item's
    	// index picks the logbook from mLogbooks, relying on the matched indexes; fillWindow()
    	// then shows the first row.
    	flushWindow();
        for (int i = 0; i < this.iv_menu_logbook_open.getItemCount(); i++){
          JCheckBoxMenuItem item = (JCheckBoxMenuItem) this.iv_menu_logbook_open.getItem(i);
          if (item.isSelected()){
            displayCurrentLogbook(this.mLogbooks.get(i));
            this.mFacade.setGuiEdited(false);
            this.diveTable.setSelectedRow(0);
            
            break;
          }
        }
        fillWindow();
    } else if (action instanceof NewLogbookAction){
      action.putValue("SENDER", this);
    } else if (action instanceof RenameLogbookAction){
      action.putValue("SENDER", this);
      action.putValue("currentLogbook", this.currentLogbook);
    } else if (action instanceof RenumberLogbookAction){
      action.putValue("SENDER", this);
      action.putValue("currentLogbook", this.currentLogbook);
    } else if (action instanceof DeleteLogbookAction){
        action.putValue("SENDER", this);
        // The current logbook is kept before removal because removeCurrentLogbook() makes another
        // one current. When it is the only logbook, it stays in the list, so "deleteLogbook" stays
        // null.
        Logbook toDelete = this.currentLogbook;
        action.putValue("deleteLogbook", null);
        // The logbook is only removed from the menu after the user confirms. The action, which
        // runs after this method, gets it under "deleteLogbook" only when it was removed here.
        if (JOptionPane.showConfirmDialog(this,
      	        Resources.getString("messages.logbook.delete"),
      	        Resources.getString("messages.jtrak.warning"),
      	        JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) 
      	            == JOptionPane.OK_OPTION) {
        	removeCurrentLogbook();
        	if (!this.mLogbooks.contains(toDelete)) {
        		action.putValue("deleteLogbook", toDelete);
        	}
        }
        
    } else if(action instanceof AboutMessage) {
    	List<Dive> lv_v = this.diveTable.getSelectedDives();
    	action.putValue("diveAbout", lv_v);     	
    } else if (action instanceof DeleteDiveAction){
      // One selected dive and several selected dives use different confirmation messages; only on
      // OK are the dives passed under "divesDeleted" and removed from the table. Nothing happens
      // for an empty selection.
      List<Dive> lv_v = this.diveTable.getSelectedDives();
      
      if (lv_v.size()>0){
    	  if (lv_v.size()== 1) {
    		  if (JOptionPane.showConfirmDialog(this,
    	        Resources.getString("messages.dive.delete"),
    	        Resources.getString("messages.jtrak.warning"),
    	        JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) 
    	            == JOptionPane.OK_OPTION) {
    			  action.putValue("divesDeleted", lv_v);
    			  this.diveTable.removeSeletedDives();
    		  }
    	  } else{
    		  if (JOptionPane.showConfirmDialog(this,
			        Resources.getString("messages.dives.delete"),
			        Resources.getString("messages.jtrak.warning"),
			        JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE) 
			            == JOptionPane.OK_OPTION) {
    			  action.putValue("divesDeleted", lv_v);
    			  this.diveTable.removeSeletedDives();
    		  }  
    	  }
      }
      // The facade's time of last dive is updated from the logbook whether or not dives were
      // deleted.
      this.mFacade.setTimeOfLastDive(this.currentLogbook.getTimeOfLastDive());
    } else if (action instanceof ExportAction){
      action.putValue("SENDER", this);
      List<Dive> lv_v = this.diveTable.getSelectedDives();
      action.putValue("exportFile", lv_v);
    } else if (action instanceof ImportAction){
      action.putValue("SENDER", this);
    } else if (action instanceof EditImmersionAction){
        action.putValue("SENDER", this);
        List<Dive> lv_v = this.diveTable.getSelectedDives();
        action.putValue("editDive", lv_v);
    } else if (action instanceof EditWaterTypeAction){
        action.putValue("SENDER", this);
        List<Dive> lv_v = this.diveTable.getSelectedDives();
        action.putValue("editDive", lv_v);
    } 
   
    // A separate check, not part of the chain above; the options go under the key "STATISTICS".
    if (action instanceof StatisticsAction){
    	  action.putValue("SENDER", this);
    	  action.putValue("STATISTICS", this.currentOptions);
    }
  }
  
  /**
   * Keeps the current logbook and passes it on to the facade.
   */
  private class changeNotifier{
    /**
     * Last logbook set as current; setCurrentLog() also hands it to the facade so both keep the
     * same logbook.
     */
    Logbook currentLog;
    
    /**
     * @return the currentLog
     */
    public Logbook getCurrentLog() {
      return this.currentLog;
    }
    /**
     * @param currentLog the currentLog to set
     */
    public void setCurrentLog(Logbook currentLog) {
      this.currentLog = currentLog;
      JTrakFrame.this.mFacade.setCurrentLog(currentLog);
    }
    
  }
  
  /**
   * Builds a split pane with a left-placed tab pane and a labelled panel, with the divider two
   * thirds down the frame's height; it stores them in printPane and tabbedPane but adds none of
   * them to the window, and the print code of update() prints the profile panel itself.
   */
  private void initPrintContent(){
      
    this.printPane =  new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      printPane.setDividerLocation(this.getHeight()-(this.getHeight()/3));
      tabbedPane = new JTabbedPane();
      tabbedPane.setForeground(Color.black);
      tabbedPane.setTabPlacement(JTabbedPane.LEFT);
      printPane.add(tabbedPane);

      JPanel panel = new JPanel();
      JLabel jlabel = new JLabel("This is a label");
      panel.add(jlabel);

      
    }
  

}

/*
 * Builds the application's main window: a vertical split pane with a tabbed dive area and icon
 * toolbar on top, and a dive table with its own button toolbar below, plus a menu bar. All visible
 * labels come from Resources.getString when the fields are initialised, so they are fixed once the
 * frame is constructed. The constructor sizes the frame, lays out the components in init, then
 * builds the menu in initMenu, and shows the window only after both have run. Any ContentPanel
 * created during layout is kept in contentPanels.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.tablemodels.DiveModel;
import de.dalsavik.jtrak.local.Resources;

import java.awt.BorderLayout;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class Mainframe extends JFrame implements Observer {

	private static final long serialVersionUID = 4900815630741884771L;

	/**
	 * Holds the ContentPanels created in init; only the table panel is added there.
	 */
	private Vector<ContentPanel> contentPanels = new Vector<ContentPanel>();

	// Menus
	private JMenuBar iv_menu = new JMenuBar();
	/**
	 * Each label is resolved once, at construction; the "..." on some items is appended to the
	 * resolved text, not read from the resource key.
	 */
	private JMenu iv_menu_logbook = new JMenu(Resources.getString("mf.menu.logbook"));
	private JMenu iv_menu_dive = new JMenu(Resources.getString("mf.menu.dive"));
	private JMenu iv_menu_extras = new JMenu(Resources.getString("mf.menu.extras"));
	private JMenu iv_menu_help = new JMenu(Resources.getString("mf.menu.help"));
	private JMenu iv_menu_logbook_open = new JMenu(Resources.getString("mf.menu.logbook.open"));
	private JMenuItem iv_mi_dive_new = new JMenuItem(Resources.getString("mf.menu.dive.new"));
	private JMenuItem iv_mi_dive_delete = new JMenuItem(Resources.getString("mf.menu.dive.delete"));
	private JMenuItem iv_mi_computer_settings = new JMenuItem(Resources.getString("mf.menu.computer.settings") + "...");
	private JMenuItem iv_mi_extras_options = new JMenuItem(Resources.getString("mf.menu.extras.options") + "...");
	private JMenuItem iv_mi_help_contents = new JMenuItem(Resources.getString("mf.menu.help.contents"));
	private JMenuItem iv_mi_logbook_import = new JMenuItem(Resources.getString("mf.menu.logbook.import") + "...");
	private JMenuItem iv_mi_logbook_export = new JMenuItem(Resources.getString("mf.menu.logbook.export") + "...");
	private JMenuItem iv_mi_logbook_new = new JMenuItem(Resources.getString("mf.menu.logbook.new") + "...");
	private JMenuItem iv_mi_logbook_delete = new JMenuItem(Resources.getString("mf.menu.logbook.remove"));
	private JMenuItem iv_mi_logbook_rename = new JMenuItem(Resources.getString("mf.menu.logbook.rename") + "...");

	private JToolBar tableToolbar = new JToolBar();
	private JToolBar jtrakToolbar = new JToolBar();

	// TableToolbar
	private JButton buttonDelete = new JButton("+");
	private JButton buttonAdd = new JButton("-");

	// JTrakToolbar
	private JButton buttonReceiveIrda = new JButton(new ImageIcon(ImgCollection.IRDA_PICTURE_FILENAME));
	private JButton buttonSettingIrda = new JButton(new ImageIcon(ImgCollection.SMARTSETTINGS_PICTURE_FILENAME));
	private JButton buttonOptions = new JButton(new ImageIcon(ImgCollection.SETTINGS_PICTURE_FILENAME));

	/**
	 * Order matters: the layout and menu are fully built before setVisible, so the frame appears
	 * already populated.
	 */
	public Mainframe() {
		super("JTrak");
		setSize(1024, 768);
		init();
		initMenu();

		// Closing this window ends the whole JVM, not just the frame.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		setVisible(true);

	}

	private void init() {
		// A JSplitPane places the first added component in the top slot and the second in the
		// bottom slot, so the add order below decides which part is on top.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		getContentPane().add(splitPane);

		// Divider sits 535 pixels from the top of the 768-pixel frame, leaving the table roughly
		// the bottom 233 pixels minus window decorations.
		splitPane.setDividerLocation(535);

		// Dive Part
		JPanel panelDive = new JPanel(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		// Added with no constraint, the tabbed pane takes the BorderLayout centre, and the toolbar
		// is pinned above it.
		panelDive.add(tabbedPane);
		panelDive.add(jtrakToolbar, BorderLayout.NORTH);
		// First component of the split, so the dive part becomes the top pane.
		splitPane.add(panelDive);

		// Toolbar
		jtrakToolbar.add(buttonReceiveIrda);
		// Border painting is switched off so the icon buttons show as flat icons.
		buttonReceiveIrda.setBorderPainted(false);
		jtrakToolbar.add(buttonSettingIrda);
		buttonSettingIrda.setBorderPainted(false);
		jtrakToolbar.add(buttonOptions);
		buttonOptions.setBorderPainted(false);
		// A non-floatable toolbar cannot be dragged out of the panel.
		jtrakToolbar.setFloatable(false);

		// Tabs
		JPanel profilePanel = new JPanel();
		// Each tab is a plain JPanel under a localized title.
		tabbedPane.addTab(Resources.getString("mf.tabs.dive_data"), profilePanel);

		JPanel detailsPanel = new JPanel();
		tabbedPane.addTab(Resources.getString("mf.tabs.equipment_location"), detailsPanel);

		JPanel buddyPanel = new JPanel();
		tabbedPane.addTab(Resources.getString("mf.tabs.buddy_comments"), buddyPanel);

		JPanel typeActPanel = new JPanel();
		tabbedPane.addTab(Resources.getString("mf.tabs.type_activations"), typeActPanel);

		// Logbooks Part
		JPanel panelTable = new JPanel(new BorderLayout());

		// The DiveModel starts with no dives, so the table first shows only its eight column
		// headers.
		TablePanel table = new TablePanel(new DiveModel());
		panelTable.add(table);
		panelTable.add(tableToolbar, BorderLayout.SOUTH);

		tableToolbar.setFloatable(false);
		tableToolbar.add(buttonDelete);
		tableToolbar.add(buttonAdd);
		contentPanels.add(table);

		// Second component of the split, so the table part becomes the bottom pane.
		splitPane.add(panelTable);

	}

	private void initMenu() {
		// The menu bar is attached before it is filled; Swing shows menus added afterwards.
		setJMenuBar(iv_menu);

		iv_menu_dive.add(iv_mi_dive_new);
		iv_menu_dive.add(iv_mi_dive_delete);

		iv_menu_extras.add(iv_mi_computer_settings);
		// Separators split the menu into groups without adding selectable entries.
		iv_menu_extras.add(new JSeparator());
		iv_menu_extras.add(iv_mi_extras_options);

		iv_menu_help.add(iv_mi_help_contents);

		iv_menu_logbook.add(iv_mi_logbook_new);
		// This entry is a JMenu, so it appears as a submenu rather than a clickable item.
		iv_menu_logbook.add(iv_menu_logbook_open);
		iv_menu_logbook.add(iv_mi_logbook_delete);
		iv_menu_logbook.add(iv_mi_logbook_rename);
		iv_menu_logbook.add(new JSeparator());
		iv_menu_logbook.add(iv_mi_logbook_import);
		iv_menu_logbook.add(iv_mi_logbook_export);

		// Menus appear left to right in the order they are added here.
		iv_menu.add(iv_menu_logbook);
		iv_menu.add(iv_menu_dive);
		iv_menu.add(iv_menu_extras);
		iv_menu.add(iv_menu_help);
	}

	@Override
	public void update(Observable o, Object arg) {

	}

	public void fillWindow() {

	}

	public void flushWindow() {

	}
}

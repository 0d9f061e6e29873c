/*
 * Shows and edits where and in what conditions one dive took place: location and site, GPS
 * position with a fetched map image, weather, water type, water temperatures and visibility.
 * Construction loads all locations and sites from the Persistor into the lists locationObjects and
 * siteObjects, which feed the two combo boxes. Popup menus and selection listeners on those combos
 * record pending inserts, renames and deletions in fields that flushLocation and flushSite later
 * turn into object changes and database deletions. fillContent loads a dive into the widgets and
 * flushContent writes them back. The map buttons move or zoom the current Site and fetch a new
 * image, which is kept in the Site as a JPEG Blob. LogbookManager.setGuiEdited flags unsaved
 * changes.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.gui2.framework.TitledEditPanel;
import de.dalsavik.jtrak.gui2.framework.ValuePanel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.persistence.entities.Location;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.update.DBCleaner;
import de.dalsavik.jtrak.util.CelsiusToFahrenheit;
import de.dalsavik.jtrak.util.MeterToFeet;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.Transformator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

public class LocationPanel extends JPanel {

	private static final long serialVersionUID = 7094858895249573369L;
	private JComboBox textLocation = new JComboBox();
	private JComboBox textSite = new JComboBox();
	private DefaultComboBoxModel locationModel;
	private DefaultComboBoxModel siteModel;
	private JTextField textWeather = new JTextField();
	private JComboBox comboVisibility = new JComboBox();
	private JComboBox comboWater = new JComboBox();
	/**
	 * The bounds 90 and -90 are the latitude range; SkipNorth and SkipSouth change GpsX, so X
	 * holds latitude here.
	 */
	private ValuePanel valueGpsx = new ValuePanel(new Transformator[] { }, new String[] { "" }, 
			new Dimension(100,22), true,4,90.0, -90.0);
	/**
	 * The bounds 180 and -180 are the longitude range; SkipWest and SkipEast change GpsY.
	 */
	private ValuePanel valueGpsy = new ValuePanel(new Transformator[] { }, new String[] { "" }, 
			new Dimension(100,22), true,4,180.0, -180.0);
	private ValuePanel valueAirtemp = new ValuePanel(new Transformator[] { new CelsiusToFahrenheit() }, 
			new String[] { "°C", "°F" }, new Dimension(100,22), true,0);
	private ValuePanel valueMaxTemp = new ValuePanel(new Transformator[] { new CelsiusToFahrenheit() }, 
			new String[] { "°C", "°F" }, new Dimension(100,22), true,1);
	private ValuePanel valueMinTemp = new ValuePanel(new Transformator[] { new CelsiusToFahrenheit() }, 
			new String[] { "°C", "°F" }, new Dimension(100,22), true,1);
	private ValuePanel valueVisibility = new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, 
			new Dimension(100,22), true,0);

	/**
	 * The order matters: fillContent selects entry dive.getVisibility() by index, and flushContent
	 * stores the selected index back, so reordering these strings changes the meaning of stored
	 * values.
	 */
	private final String[] cvVisibility = new String[] { 
		Resources.getString("db.visibility.super"), 
		Resources.getString("db.visibility.good"),
			Resources.getString("db.visibility.moderate"), 
		Resources.getString("db.visibility.bad") };

	/**
	 * Backs the model of comboWater, which is set at the end of init.
	 */
	private final String[] cvWater = new String[] { 
		Resources.getString("no waves"), 
		Resources.getString("small waves") };

	private ValuePanel valueSalt = new ValuePanel(new Transformator[] { }, new String[] { "" }, 
			new Dimension(100,22), true,0);
	private LogbookManager mFacade = LogbookManager.getInstance();
	/**
	 * The combo models are built on these Vectors. A DefaultComboBoxModel built on a Vector uses
	 * that Vector as its storage, so clearing and refilling them also changes the contents of any
	 * model built from them earlier.
	 */
	private Vector<String> locations = new Vector<String>();
	private Vector<String> sites = new Vector<String>();
	/**
	 * Shared in-memory lists read from the Persistor in init. Inserts and renames change them in
	 * place. Deletions go through listDeletedLoc instead.
	 */
	private List<Location> locationObjects;
	private List<Site> siteObjects;
	/**
	 * A Site created by insertSite and not yet stored. flushSite adds it to siteObjects, gives it
	 * to the dive, and then resets this field to null.
	 */
	private Site siteInserted;
	/**
	 * A Location created when an unknown name is typed into the location combo. flushLocation
	 * appends it to locationObjects when the selected name has no id.
	 */
	private Location locationInserted;
	/**
	 * Holds Locations and Sites queued by the Delete popups. flushLocation hands each one to
	 * Persistor.deleteObject and then empties the list.
	 */
	private List<Object> listDeletedLoc = new ArrayList<Object>();
	/**
	 * Set by the Edit popups. While true, the selection listeners do not treat a typed name as an
	 * insert, and flush renames the matching objects instead. Both flush methods reset these to
	 * false.
	 */
	private boolean isSiteEdited = false;
	private boolean isLocationEdited = false;
	/**
	 * Name of the location or site before an edit. flush renames every object that still carries
	 * this name.
	 */
	private String locationEdited = TCUtils.EMPTY;
	private String siteEdited = TCUtils.EMPTY;
	private Site currentSite = null;
	private Dive currentDive = null;
	private GoogleMapPanel map = null;
	/**
	 * Ids of the shown dive's location and site, taken in fillContent and only exposed through the
	 * getters.
	 */
	private long idLocation = 0;
	private long idSite = 0 ;
	/** GPS values of the site as fillContent showed them, restored by revertGpsChanges */
	private Site gpsSite = null;
	/**
	 * Snapshot is taken at the end of fillContent after drawMap. Any zoom or blob set by drawMap
	 * is therefore part of what revertGpsChanges restores.
	 */
	private float gpsXShown;
	private float gpsYShown;
	private short zoomShown;
	private Blob mapBlobShown;
	/**
	 * Size reserved for the map inside globalPanel.
	 */
	static final int MAP_WIDTH = 670;
	static final int MAP_HEIGHT = 450;


	public static Logger logger = Logger.getLogger(LocationPanel.class);

	/**
	 * All building happens in init.
	 */
	public LocationPanel() {
		init();
	}

	/**
	 * Order matters here. The lists must be loaded before generateListSetModels builds the models,
	 * and the models must exist before setModel is called on the combos. The listeners are
	 * attached last, so filling the widgets during construction does not mark the logbook as
	 * edited.
	 */
	private void init() 
	{
		try {
			// Runs DBCleaner.ExportAllDeleteAll before the lists are read. A failure is only
			// printed, and construction continues.
			DBCleaner.ExportAllDeleteAll(Persistor.getInstance(), mFacade);
		} catch (MappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			// setLocationObjects drops locations whose name is null before storing the list.
			setLocationObjects(Persistor.getInstance().getLocations());
			setSiteObjects(Persistor.getInstance().getSites());
		} catch (MappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		generateListSetModels();

		setLayout(new BorderLayout());
		
		JPanel locationPanel = new JPanel();
		JScrollPane scrollLocation = new JScrollPane(locationPanel);
		
		EditPanel globalPanel = new EditPanel(2);
		EditPanel dummyPanel = new EditPanel(1);
		locationPanel.add(globalPanel);
		
		TitledEditPanel panelLocation = new TitledEditPanel(1, Resources
				.getString("mf.txt.site"), new ImageIcon(ImgCollection.LOCATION_PICTURE_FILENAME));

		panelLocation.setLabelSize(new Dimension(80,22));
		panelLocation.addProperty(Resources.getString("mf.txt.location") + ":", textLocation,
				new Dimension(165,22));
		panelLocation.addProperty(Resources.getString("mf.txt.site_short") + ":", textSite,
				new Dimension(165,22));
		panelLocation.addProperty(Resources.getString("mf.txt.gpsx") + ":", valueGpsx,
				new Dimension(100,22));
		panelLocation.addProperty(Resources.getString("mf.txt.gpsy") + ":", valueGpsy,
				new Dimension(100,22));
		
		// The combos are not editable by default. Only the Insert and Edit popups switch them to
		// editable, and the selection listeners switch them back after one entry.
		textLocation.setModel(locationModel);
		textLocation.setEditable(false);
		textLocation.setToolTipText(Resources.getString("messages.edit"));
		textSite.setModel(siteModel);
		textSite.setEditable(false);
		textSite.setToolTipText(Resources.getString("messages.edit"));
		
		TitledEditPanel panelWeather = new TitledEditPanel(1, Resources
				.getString("mf.txt.weather"), new ImageIcon(ImgCollection.WEATHER_PICTURE_FILENAME));
		panelWeather.setLabelSize(new Dimension(80,22));
		textWeather = panelWeather.addProperty(Resources.getString("mf.txt.weather_short") + ":", 
				new Dimension(165,26));
		
		TitledEditPanel panelWater = new TitledEditPanel(1, 
				Resources.getString("mf.txt.water"), 
				new ImageIcon(ImgCollection.WAVES));
		panelWater.setLabelSize(new Dimension(80,22));
		
		panelWater.addProperty(Resources.getString("mf.txt.water_type") + ":", valueSalt, 
				new Dimension(120,22));
		panelWater.addProperty(Resources.getString("mf.txt.max_temp") + ":", valueMaxTemp, 
				new Dimension(120,22));
		panelWater.addProperty(Resources.getString("mf.txt.min_temp") + ":", valueMinTemp, 
				new Dimension(120,22));
		panelWater.addProperty(Resources.getString("mf.txt.visibility"), comboVisibility,
				new Dimension(120,22));
		
		dummyPanel.addProperty("", panelLocation, new Dimension(270, 178));
		dummyPanel.addProperty("", panelWeather, new Dimension(270, 100));
		dummyPanel.addProperty("", panelWater, new Dimension(270, 178));

		globalPanel.addProperty("", dummyPanel, new Dimension(270, 453));

		JButton apply = new JButton(Resources.getString("mf.buttons.apply"));
		apply.setToolTipText(Resources.getString("mf.download.google"));
		
		JButton zoomIn = new JButton("+");
		JButton zoomOut = new JButton(TCUtils.NONE);
		// Unicode arrow characters U+2190 to U+2193 (left, right, up, down) label the four skip
		// buttons.
		char chr = 0x2190;
		JButton skipWest = new JButton(Character.toString(chr));
		chr = 0x2192;
		JButton skipEast = new JButton(Character.toString(chr));
		chr = 0x2191;
		JButton skipNorth = new JButton(Character.toString(chr));
		chr = 0x2193;
		JButton skipSouth = new JButton(Character.toString(chr));
		
		zoomIn.addActionListener(new ZoomInListener());
		zoomOut.addActionListener(new ZoomOutListener());
		apply.addActionListener(new ApplyListener());
		skipWest.addActionListener(new SkipWestListener());
		skipEast.addActionListener(new SkipEastListener());
		skipNorth.addActionListener(new SkipNorthListener());
		skipSouth.addActionListener(new SkipSouthListener());
			
	    // The bar's background is filled by hand with its own colour before normal painting. With
	    // an alpha of 0 the fill leaves the map behind the buttons visible.
	    JPanel navigationPanel = new JPanel(new FlowLayout())
	    {
			private static final long serialVersionUID = -88961660662899995L;
			@Override
	        protected void paintComponent(Graphics g)
	        {
	            g.setColor(getBackground());
	            g.fillRect(0,0,getWidth(),getHeight());
	            super.paintComponent(g);
	        }
	    };
	    navigationPanel.setBackground(new Color(255,0,0,0));
		navigationPanel.add(apply);
		navigationPanel.add(zoomOut);
		navigationPanel.add(zoomIn);
		navigationPanel.add(skipWest);
		navigationPanel.add(skipEast);
		navigationPanel.add(skipNorth);
		navigationPanel.add(skipSouth);
	    
	    map = new GoogleMapPanel();
	    map.setLayout(new BorderLayout());
	   	// BorderLayout places the navigation bar along the top edge of the map.
	   	map.add("North", navigationPanel);
		
		globalPanel.addProperty("", map, new Dimension(MAP_WIDTH, MAP_HEIGHT));
		
		add(scrollLocation);

		comboVisibility.setModel(new DefaultComboBoxModel<String>(cvVisibility));
		comboWater.setModel(new DefaultComboBoxModel<String>(cvWater));
		
		// addChangeListeners ends by resetting the edited flag, so it must run after the widgets
		// are filled.
		addChangeListeners();
		addSitesSetupListeners();
		addPopupListeners();
	}

	/**
	 * Any combo selection, and any key except Enter in the weather or GPS fields, marks the
	 * logbook as edited. Programmatic selections count too, which is why fillContent clears the
	 * flag at its end.
	 */
	private void addChangeListeners()
	{
		ActionListener actionGuiEditedListener = new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				mFacade.setGuiEdited(true);

				}
		};
		comboVisibility.addActionListener(actionGuiEditedListener);
		textSite.addActionListener(actionGuiEditedListener);
		textLocation.addActionListener(actionGuiEditedListener);

		KeyListener keyChangeListener = new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				
			}
			
			@Override
			public void keyReleased(KeyEvent e) {

				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() != KeyEvent.VK_ENTER)
				{
					mFacade.setGuiEdited(true);
					logger.info("key pressed");
				}
			}
		};
		textWeather.addKeyListener(keyChangeListener);
		valueGpsx.addKeyListener(keyChangeListener);
		valueGpsy.addKeyListener(keyChangeListener);
		// Discards any edited state caused by building the panel.
		mFacade.setGuiEdited(false);
		
	}

	/**
	 * Builds one Insert/Edit/Delete popup for each combo. Each popup shares a single listener that
	 * picks its branch from the menu item's action command, which for a JMenuItem defaults to the
	 * item's label.
	 */
	private void addPopupListeners() 
	{
		
		ActionListener actionListenerSiteEdit = new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) {
				mFacade.setGuiEdited(true);
				logger.debug("Popup menu item [" + event.getActionCommand() + "] was pressed. "
						+ "textSite.getSelectedItem(): " + textSite.getSelectedItem());
				
				// Insert, Edit and Delete share this listener. Delete needs a real site selected.
				// It removes the name from the combo and clears it in every dive at once; its
				// database rows go on the next flush.
				if(event.getActionCommand() == Resources.getString("mf.buttons.delete") && 
						!textSite.getSelectedItem().equals(TCUtils.NONE))
				{
					logger.debug("DELETE SITE");
					// The model is changed directly, so the deleted name disappears from the combo
					// at once, before any flush.
					DefaultComboBoxModel model = (DefaultComboBoxModel) getTextSite().getModel();
					JOptionPane pane = new JOptionPane();
			    	// Only a YES answer deletes. NO or closing the dialog leaves everything
			    	// unchanged.
			    	int answer = pane.showConfirmDialog(textSite, ""+Resources.getString("messages.delete")+" "+textSite.getSelectedItem().toString()
			    			+"?", Resources.getString("messages.jtrak.warning"), JOptionPane.YES_NO_OPTION,
			    				JOptionPane.WARNING_MESSAGE);
			    	if (answer == JOptionPane.YES_OPTION)
			    	{
			    		String name = textSite.getSelectedItem().toString();
			    		model.removeElementAt(textSite.getSelectedIndex());
			    		// its rows go on the next flushLocation; taken before clearing renames them
			    		for (Site s : siteObjects)
			    			if (name.equals(s.getName())
			    					&& s.getLocation().getName().equals(textLocation.getSelectedItem()))
			    				listDeletedLoc.add(s);
			    		// clear this site in every dive
			    		LogbookManager.getInstance().clearSiteInAllDives(name, textLocation.getSelectedItem().toString());
			    		// The default image ImgCollection.FIJI is shown whenever no site map
			    		// applies.
			    		map.setMap(new ImageIcon(ImgCollection.FIJI).getImage());
			    		textSite.setSelectedItem(TCUtils.NONE);
			    	}

				}
				else if(event.getActionCommand() == Resources.getString("mf.buttons.insert") && 
						!TCUtils.NONE.equals(textLocation.getSelectedItem()))
				{
					// Insert is accepted only when a real location is selected. The editor is
					// prefilled with NONE and selected, so typing replaces it. Confirming the text
					// fires the site selection listener, which calls insertSite.
					logger.debug("INSERT SITE");
					textSite.setEditable(true);
					textSite.getEditor().setItem(TCUtils.NONE);
					textSite.getEditor().selectAll();
					resetSiteView();
					
				}
				else if(!(TCUtils.NONE).equals(textSite.getSelectedItem()))
				{
					logger.debug("EDIT SITE");
					textSite.setEditable(true);
					textSite.getEditor().selectAll();
					// The old name is recorded here, because flushSite renames every site that
					// still carries it.
					setSiteEdited(textSite.getSelectedItem().toString());
					isSiteEdited = true;
				}
			}
		};
		JPopupMenu popup = new JPopupMenu();
		JMenuItem item;
		popup.add(item = new JMenuItem(Resources.getString("mf.buttons.insert")));
		item.addActionListener(actionListenerSiteEdit);
		
		popup.add(item = new JMenuItem(Resources.getString("mf.buttons.edit")));
		item.addActionListener(actionListenerSiteEdit);
		
		popup.add(item = new JMenuItem(Resources.getString("mf.buttons.delete")));
		item.addActionListener(actionListenerSiteEdit);
		textSite.setComponentPopupMenu(popup);
		
		
		
		ActionListener actionListenerLocationEdit	= new ActionListener()
		{
			public void actionPerformed(ActionEvent event) {
				mFacade.setGuiEdited(true);
				logger.debug("Popup menu item [" + event.getActionCommand() + "] was pressed.");
				
				if(event.getActionCommand() == Resources.getString("mf.buttons.delete") && 
						!textLocation.getSelectedItem().equals(TCUtils.NONE))
				{
					logger.debug("DELETE LOCATION");
					DefaultComboBoxModel model = (DefaultComboBoxModel) getTextLocation().getModel();
					JOptionPane pane = new JOptionPane();
			    	int answer = pane.showConfirmDialog(textLocation, Resources.getString("messages.delete")+" "
			    			+textLocation.getSelectedItem().toString()+"?", 
			    				Resources.getString("messages.jtrak.warning"), JOptionPane.YES_NO_OPTION,
			    				JOptionPane.WARNING_MESSAGE);
			    	if (answer == JOptionPane.YES_OPTION)
			    	{
			    		// Reading the name must happen before removeElementAt, because removing
			    		// the entry changes the selection.
			    		String name = textLocation.getSelectedItem().toString();
			    		model.removeElementAt(textLocation.getSelectedIndex());
			    		// add to array deleted locations, with its sites, before clearing renames them
			    		listDeletedLoc.add(findAccordingLoc(name));
			    		for (Site s : siteObjects)
			    			if (name.equals(s.getLocation().getName()))
			    				listDeletedLoc.add(s);
			    		// clearLocation changes every dive at once. Only the object deletions wait
			    		// for the next flushLocation.
			    		clearLocation(name);
			    	}

				}
				else if(event.getActionCommand() == Resources.getString("mf.buttons.insert")	)
				{
					logger.debug("INSERT LOCATION");
					textLocation.setEditable(true);
					textLocation.getEditor().setItem(TCUtils.NONE);
					textSite.setSelectedItem(TCUtils.NONE);
					textLocation.getEditor().selectAll();
				}
				else if(!(TCUtils.NONE).equals(textLocation.getSelectedItem()))
				{
					logger.debug("EDIT LOCATION: "+textLocation.getSelectedItem());
					textLocation.setEditable(true);
					textLocation.getEditor().selectAll();
					// The old name is kept so flushLocation can rename every Location object that
					// has it.
					setLocationEdited(textLocation.getSelectedItem().toString());
					isLocationEdited = true;
				}
				
			}
			
			// Clears each site of the location in all dives first, and then the location itself,
			// through LogbookManager. The map and both combos are then reset to NONE, which fires
			// their listeners.
			private void clearLocation( String loc ){
				for(int i = 0; i < siteObjects.size(); i++)
	    		{
	    			if(loc.equals(siteObjects.get(i).getLocation().getName()))
	    			{
	    				logger.debug("siteObjects.remove("+siteObjects.get(i).getName()+")");
	    				// clear this site in every dive
	    				LogbookManager.getInstance().clearSiteInAllDives(siteObjects.get(i).getName(), loc);
					}
	    		}
				map.setMap(new ImageIcon(ImgCollection.FIJI).getImage());
	    		textSite.setSelectedItem(TCUtils.NONE);
				LogbookManager.getInstance().clearLocationInAllDives(loc);
	    		textLocation.setSelectedItem(TCUtils.NONE);
			}
			
		};
		
		popup = new JPopupMenu();
		
		popup.add(item = new JMenuItem(Resources.getString("mf.buttons.insert")));
		item.addActionListener(actionListenerLocationEdit);
		
		popup.add(item = new JMenuItem(Resources.getString("mf.buttons.edit")));
		item.addActionListener(actionListenerLocationEdit);
		
		popup.add(item = new JMenuItem(Resources.getString("mf.buttons.delete")));
		item.addActionListener(actionListenerLocationEdit);
		
		textLocation.setComponentPopupMenu(popup);
	
		
	}
	
	/**
	 * The listeners act only while their combo is enabled. clear() disables both combos before
	 * resetting them, so that reset skips all of this logic.
	 */
	private void addSitesSetupListeners()
	{
		textLocation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
			    if( cb.isEnabled()){
				    String newSelection = (String) cb.getSelectedItem();
				    // getCurrentSite() is dereferenced here, so a current site must be set before
				    // any location selection event.
				    logger.debug("Site begin: "+getCurrentSite().getName());
				    DefaultComboBoxModel model = (DefaultComboBoxModel) textLocation.getModel();
				    // When not renaming, the site combo gets a fresh model with only the sites of
				    // the new location. During a rename, the old site list stays in place.
				    if( !isLocationEdited )
				    {
				    	setSiteModel(new DefaultComboBoxModel(findAllSitesInLocation(newSelection)));
				     	textSite.setModel(getSiteModel());
				    }
				    
				    // An empty or NIL entry is replaced by NONE, which fires this listener again
				    // with NONE.
				    if(newSelection.equals(TCUtils.EMPTY) | newSelection.equals(TCUtils.NIL))
				    {
				    	textLocation.setSelectedItem(TCUtils.NONE);
				    	logger.debug("newSelection TCUtils.EMPTY|TCUtils.NIL: "+newSelection);
				    }
				    else if( !isLocationEdited && !checkIfContains(model, newSelection)
				    		&& (getLocationInserted() == null || !newSelection.equalsIgnoreCase(getLocationInserted().getName())))
				    {
				    		model.insertElementAt(newSelection, 0);
				    		Location loc = new Location();
				    		loc.setName(newSelection);
				    		setLocationInserted(loc);
				    		insertSite(TCUtils.NONE);
				    }
				    if( newSelection.equals(TCUtils.NONE) )
				    {
				    	resetSiteView();
			    	}
				    // After a plain selection the site always falls back to NONE, so the user must
				    // pick a site of the new location.
				    if(!isLocationEdited)
				    {
				    	textSite.setSelectedItem(TCUtils.NONE);
				    }
				    textLocation.setEditable(false);
			    }
			}
		});
		
		// Picks the Site object behind the selected name within the selected location, shows its
		// GPS values and map, and treats an unknown typed name as a new site.
		textSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				if( cb.isEnabled()){
					logger.debug("Site begin: "+getCurrentSite().getName());
					String newSelection = (String) cb.getSelectedItem();
					DefaultComboBoxModel model = (DefaultComboBoxModel) textSite.getModel();
					logger.debug("newSelection Site : "+newSelection);
					// GPS fields and map navigation are only enabled for a real site. NONE locks
					// them.
					valueGpsx.setEditable(!(newSelection.equals(TCUtils.NONE)));
					valueGpsy.setEditable(!(newSelection.equals(TCUtils.NONE)));
					map.setEnabled(!(newSelection.equals(TCUtils.NONE)));
					if(newSelection.equals(TCUtils.EMPTY) | newSelection.equals(TCUtils.NIL))
					{
						textSite.setSelectedItem(TCUtils.NONE);
						logger.debug("newSelection TCUtils.EMPTY|TCUtils.NIL: "+newSelection);
					}
					else if( !isSiteEdited && !checkIfContains(model, newSelection)
							&& (getSiteInserted() == null ||  !newSelection.equalsIgnoreCase(getSiteInserted().getName())))
					{
						// check for double so no second insert
						insertSite(newSelection);
					}
					if( newSelection.equals(TCUtils.NONE) )
					{
						resetSiteView();
					}
					else
					{
						// look in objectArray if there is a site of this name in this location: select it
						Vector<Site> lv_AllValidSameSites = getAllValidSameSites((String) textLocation.getSelectedItem(), newSelection);
						if(lv_AllValidSameSites.size() > 0 )
						{
							setCurrentSite(lv_AllValidSameSites.get(0));
							logger.debug("siteSelect.get(0).getGpsX(): "+lv_AllValidSameSites.get(0).getGpsX()
									+" "+lv_AllValidSameSites.get(0).getName()
									+" -> taken "+0);
							valueGpsy.setValue(lv_AllValidSameSites.get(0).getGpsY());
							valueGpsx.setValue(lv_AllValidSameSites.get(0).getGpsX());
							map.setCurrentLocation(getCurrentSite());
							drawMap(lv_AllValidSameSites.get(0));
						}
						else
						{
							logger.debug("newSelection "+ newSelection+" not found in getSiteObjects().");
							// When no stored Site matches, the pending inserted Site becomes
							// current. Failing that, a rename changes the current Site's name
							// directly.
							if(getSiteInserted() != null )
							{
								// was inserted instead of edited in site
								setCurrentSite(getSiteInserted());
							}
							else if( isSiteEdited )
							{
								// was edited instead of inserted in site
								getCurrentSite().setName(newSelection);
							}
						}
					}
						
					logger.debug("Site end: "+getCurrentSite().getName());
				    	textSite.setEditable(false);

				}
			}
			
		    // Returns the index of the first site named selection whose GpsX is 0. Failing that,
		    // it returns the last such site with a nonzero GpsX, or -1 when none matches. The
		    // location is not checked. Example: a site with GpsX 5 at index 2 and one with GpsX 0
		    // at index 5 gives 5.
		    private int getIdxOfSelectedSiteObj(String selection)
		    {
		    	int lv_idx = -1;
		    	int lv_validGPS = -1;
		    	for(int i = 0 ; i < siteObjects.size(); i++)
		    	{
					if(selection.equals(siteObjects.get(i).getName()))
					{
						if( siteObjects.get(i).getGpsX() == 0 )
						{
							lv_idx = i;
							break;
						}
						lv_validGPS = i;
					}
		    	}
		    	if( lv_validGPS > lv_idx )	lv_idx = lv_validGPS;
		    	return lv_idx;
		    }
		    
		    // Narrows siteObjects to location loc and then to name site. Sites with nonzero GpsX
		    // are collected in list order. A site named NONE with GpsX 0 is taken alone, and the
		    // search stops there. If nothing qualifies, the first same-named site is returned
		    // regardless of GPS. The result is empty when the location has no such site.
		    private Vector<Site> getAllValidSameSites( String loc, String site)
		    {
		    	Vector<Site> lv_totalList = new Vector<Site>();
		    	Vector<Site> lv_validList = new Vector<Site>();
		    	logger.debug("Search Site '"+site+"' in Location '"+loc+"'");
		    	for( int i = 0 ; i < siteObjects.size(); i++)
		    	{
		    		if( loc.equals(siteObjects.get(i).getLocation().getName()))
		    		{
		    			lv_totalList .add(siteObjects.get(i));
		    			logger.debug("Site: "+siteObjects.get(i).getName()+" / "+siteObjects.get(i).getGpsX());
		    		}
		    	}
		    	if(lv_totalList.size() > 0)
		    	{
		    		for( int i = 0 ; i < lv_totalList.size(); i++)
			    	{
			    		if( lv_totalList.get(i).getName().equals(site) )
			    		{
			    			if( lv_totalList.get(i).getGpsX() == 0 && lv_totalList.get(i).getName().equals(TCUtils.NONE))
			    			{
			    				lv_validList.add(lv_totalList.get(i));
				    			logger.debug("Meaningful Site: "+lv_totalList.get(i).getGpsX()+" "+ lv_totalList.get(i).getName());
					    		break;			    				
			    			}
			    			else if( lv_totalList.get(i).getGpsX() != 0)
			    			{
				    			lv_validList .add(lv_totalList.get(i));
				    			logger.debug("Meaningful Site: "+lv_totalList.get(i).getName()+" "+ lv_totalList.get(i).getGpsX()
				    					+" "+lv_totalList.get(i).getGpsY());
				    			
			    			}
			    		}
			    	}
		    		if( lv_validList.size() == 0 )
		    		{
		    			for( int i = 0 ; i < lv_totalList.size(); i++)
				    	{
				    		if( lv_totalList.get(i).getName().equals(site) )
				    		{
			    				lv_validList.add(lv_totalList.get(i));
				    			logger.debug("lv_okList: "+lv_totalList.get(i).getGpsX()+" "+ lv_totalList.get(i).getName());
								return lv_validList;
				    		}
				    	}
		    			return lv_validList;
					}
		    		return lv_validList;
		    	}
		    	return lv_validList;
		    }	    		
		});
		
	}
	/**
	 * Creates an unsaved Site under the selected location and stores it as siteInserted. The site
	 * is placed under the pending inserted location when the lookup yields one named NONE. GPS 0/0
	 * means no map yet. The zoom starts at the map's default.
	 */
	private void insertSite( String newSelection )
	{
		Site site = new Site();
		site.setName(newSelection);
		// if the selected location is not known yet, take the last inserted location
		if(findAccordingLoc((String) textLocation.getSelectedItem()).getName().equals(TCUtils.NONE))
		{
			if(getLocationInserted() != null)
			{
				site.setLocation(getLocationInserted());
			}
		}
		else
		{
			// set the loc for the site
			site.setLocation(findAccordingLoc((String) textLocation.getSelectedItem()));
		}
		site.setGpsX(0);
		site.setGpsY(0);
		site.setZoom(map.getDefaultZoom());
		logger.debug("Zoom set to "+site.getZoom());
		setSiteInserted(site);
	}
	
	/**
	 * Hides the combo and shows it again.
	 */
	private void deselectComboBox(JComboBox cb)
	{     
        cb.setVisible(false);
        cb.setVisible(true);
        logger.debug("deselectComboBox");
    }
	
	/**
	 * Zeroes both GPS fields and shows the default image. It is used whenever no real site is
	 * selected.
	 */
	private void resetSiteView()
	{
		valueGpsx.setValue(0);
		valueGpsy.setValue(0);
		map.setMap(new ImageIcon(ImgCollection.FIJI).getImage());
	}
	
	/**
	 * currentSite must be set before any combo selection, because both selection listeners
	 * dereference it. Selecting the location rebuilds the site model and resets the site to NONE.
	 * Selecting the site afterwards makes the site listener pick the Site object and draw its map.
	 */
	public void fillContent(Dive dive) {
		setCurrentDive(dive);
		setCurrentSite(getCurrentDive().getSite());

		setSiteModel( new DefaultComboBoxModel(findAllSitesInLocation(getCurrentSite().getLocation().getName())) );
		textSite.setModel(getSiteModel());
		map.setCurrentLocation(getCurrentSite());
		textLocation.setSelectedItem(getCurrentSite().getLocation().getName());
		textSite.setSelectedItem(getCurrentSite().getName());
		setIdLocation(dive.getSite().getLocation().getId());
		setIdSite(dive.getSite().getId());
		
		// Dives of type DiveDC activate all widgets but make the temperature and water fields
		// read-only.
		if( dive instanceof DiveDC )
		{
			setAllActive(true);
			setEditable(false);
		}

		try {
			// Dictionary values are divided by 10, so a stored 235 shows as 23.5. A maximum of 0
			// or below shows NONE, while the minimum is shown as it is. When a lookup throws, the
			// field shows NONE.
			double lv_temp = DiveDictionary.getPropertyFromDive(11, dive).doubleValue() /10;
			logger.debug("lv_temp: "+lv_temp);
			if(lv_temp > 0)
			{
				valueMaxTemp.setValue(DiveDictionary.getPropertyFromDive(11, dive)
						.doubleValue() / 10);
			}
			else
			{
				valueMaxTemp.setText(TCUtils.NONE);
			}
		} catch (DictionaryException de1) {
			valueMaxTemp.setText(TCUtils.NONE);
		}
		// Unlike the maximum, the minimum is shown even when it is 0 or negative.
		try {
			valueMinTemp.setValue(DiveDictionary.getPropertyFromDive(10, dive)
					.doubleValue() / 10);
		} catch (DictionaryException de1) {
			valueMinTemp.setText(TCUtils.NONE);
		}
		try {
			valueSalt.setText(DiveDictionary.isSaltWater(dive) ? Resources.getString("default.type.saltwater") : Resources
					.getString("default.type.sweetwater"));
		} catch (DictionaryException de1) {
			valueSalt.setText(TCUtils.NONE);
		}
		// The stored visibility must be -1 or a valid index into cvVisibility. JComboBox rejects
		// other values with IllegalArgumentException.
		comboVisibility.setSelectedIndex(dive.getVisibility());
		textWeather.setText(dive.getWeather());
		
		// drawMap can fetch a map and set zoom and blob on the site. The snapshot below is taken
		// afterwards, so revertGpsChanges keeps the fetched map.
		drawMap(getCurrentSite());
		gpsSite = getCurrentSite();
		gpsXShown = gpsSite.getGpsX();
		gpsYShown = gpsSite.getGpsY();
		zoomShown = gpsSite.getZoom();
		mapBlobShown = gpsSite.getMapBlob();

		// The selections above fired the change listeners. Clearing the flag keeps merely viewing
		// a dive from counting as an edit.
		mFacade.setGuiEdited(false);
	}

	/**
	 * Undoes the map navigation (position, zoom and map) on the site shown by the last
	 * fillContent, when its changes are not to be saved.
	 */
	public void revertGpsChanges() {
		if (gpsSite != null) {
			gpsSite.setGpsX(gpsXShown);
			gpsSite.setGpsY(gpsYShown);
			gpsSite.setZoom(zoomShown);
			gpsSite.setMapBlob(mapBlobShown);
			// The GPS fields are reset as well, because flushSite copies their values into the
			// site.
			valueGpsx.setValue(gpsXShown);
			valueGpsy.setValue(gpsYShown);
		}
	}

	/**
	 * flushLocation runs first: it may add the pending Location and perform queued deletions.
	 * flushSite then resolves site ids against the location selection.
	 */
	public void flushContent(Dive dive) {
		dive.setVisibility(comboVisibility.getSelectedIndex());
		dive.setWeather(textWeather.getText());
		flushLocation(dive);
		flushSite(dive);
	}
	/**
	 * The handling depends on the selected name. If it is unknown, it is either a new location
	 * (added when it has no id) or the target of a rename. If it is already in locationObjects,
	 * only the dive's site id and the site's location id are taken from the selected names.
	 * getIdSelected* returns 0 when a name has no match.
	 */
	private void flushLocation(Dive dive)
	{
		String loc = textLocation.getSelectedItem().toString();
		if(!isLocObjectDuplicate(loc))
		{
			logger.debug("start flush");
			if ( !isLocationEdited && !dive.getSite().getLocation().getName().equalsIgnoreCase(
				textLocation.getSelectedItem().toString()))
			{
				if(getIdSelectedLoc(textLocation.getSelectedItem().toString()) == 0)
				{
					locationObjects.add(getLocationInserted());
					logger.debug("Insert: "+getLocationInserted().getName());
				setLocationInserted(null);
				}
				
			}
			else
			{
				logger.debug("getSelectedItem: "+textLocation.getSelectedItem().toString());
				logger.debug("getLocationEdited(): "+getLocationEdited());
				
				// Rename example: with locationEdited "Red Sea" and the combo now showing "Coral
				// Coast", every Location named "Red Sea" is renamed. The model is then rebuilt
				// from the renamed list.
				for(int i = 0; i < locationObjects.size(); i++)
				{
					if(locationObjects.get(i).getName().equals(getLocationEdited()))
					{
						logger.debug("Rename: "+locationObjects.get(i).getName());
						locationObjects.get(i).setName(textLocation.getSelectedItem().toString());
					}
					
				}
				dive.setSiteId(getIdSelectedSite(textSite.getSelectedItem().toString()));
				dive.getSite().setLocationId(getIdSelectedLoc(textLocation.getSelectedItem().toString()));
				generateLocationModel();
				setLocationEdited(TCUtils.EMPTY);
				isLocationEdited = false;
			}
		}
		else
		{
			if( !isSiteEdited )
			{
				dive.setSiteId(getIdSelectedSite(textSite.getSelectedItem().toString()));
				dive.getSite().setLocationId(getIdSelectedLoc(textLocation.getSelectedItem().toString()));		
			}
			logger.debug("setLocationId Site ID after: "+dive.getSite().getId());
			logger.debug("Location ID after: "+dive.getSite().getLocation().getId());
		}
		// Queued deletions run on every flush, after the location step. A failure is only printed,
		// and the queue is still emptied.
		try {
			for(int i = 0; i < listDeletedLoc.size(); i++)
				Persistor.getInstance().deleteObject(listDeletedLoc.get(i));
		} catch (MappingException | IOException e) {
			e.printStackTrace();
		}
		listDeletedLoc.clear();
	}
	
	/**
	 * Three cases, tried in order. First, an existing site of the selected location only sets the
	 * dive's site id. Second, a pending insert takes the GPS fields, joins siteObjects and becomes
	 * the dive's site. Third, an edit, or the dive's site already having the selected name,
	 * renames and writes GPS and map. GPS moves from the map buttons were already written into the
	 * current Site.
	 */
	private void flushSite( Dive dive )
	{
		// if site of the loc was selected, not inserted or edited
		if( !TCUtils.NONE.equals(textSite.getSelectedItem().toString()) && isSiteObjectDuplicate(
			    				textSite.getSelectedItem().toString(), textLocation.getSelectedItem().toString()))
		{
			// also assign id
			dive.setSiteId(getIdSelectedSite(textSite.getSelectedItem().toString()));
		}
	    else if( getSiteInserted() != null )
		{
			getSiteInserted().setGpsX((float) valueGpsx.getValue());
			getSiteInserted().setGpsY((float) valueGpsy.getValue());
			siteObjects.add(getSiteInserted());
			dive.setSite(getSiteInserted());
			logger.debug("Insert: "+dive.getSite().getName());
		    setSiteInserted(null);
		}
	    else if( isSiteEdited  || dive.getSite().getName().equalsIgnoreCase(textSite.getSelectedItem().toString()))
		{
			// All sites named siteEdited are renamed, in any location.
			for(int i = 0; i < siteObjects.size(); i++)
			{
				if(siteObjects.get(i).getName().equals(getSiteEdited()))
				{
					logger.debug("Rename: "+siteObjects.get(i).getName());
					siteObjects.get(i).setName(textSite.getSelectedItem().toString());
				}
				
			}
			long lv_siID = getIdSelectedSite(textSite.getSelectedItem().toString()); 
			// An id of 0 means no site of that name exists in the selected location, so the dive
			// keeps its site id.
			if( lv_siID > 0 )	dive.setSiteId(lv_siID);
			dive.getSite().setGpsX((float) valueGpsx.getValue());
			dive.getSite().setGpsY((float) valueGpsy.getValue());
			dive.getSite().setMapBlob(ImageToBlob(map.getMap()));
			logger.debug("selected item of text location is: "+textLocation.getSelectedItem().toString());
			logger.debug("selected item of text site is: "+textSite.getSelectedItem().toString());
			logger.debug(".getSite().getId() "+dive.getSite().getId());
			setSiteEdited(TCUtils.EMPTY);
			isSiteEdited = false;
		}
	    // update map
	    updateMap(dive);
	}

	/**
	 * Returns the id of the first site with this name in the selected location, or 0 when there is
	 * none.
	 */
	private long getIdSelectedSite( String name )
	{
		long id = 0;
		for(int i = 0; i < siteObjects.size(); i++)
		{
			if(siteObjects.get(i).getName().equals(name))
			{
				String loc = siteObjects.get(i).getLocation().getName();
				if( loc.equals(textLocation.getSelectedItem().toString()))
				{
					id = siteObjects.get(i).getId();
					logger.debug("ID: "+id);
					break;
				}
				else
					logger.debug("found "+name+" of "+loc);
			}
		}
		return id;
	}
	/**
	 * Returns the id of the first location with this name, or 0 when it is unknown or has no id
	 * yet.
	 */
	private long getIdSelectedLoc( String name )
	{
		long id = 0;
		for(int i = 0; i < locationObjects.size(); i++)
		{
			if(locationObjects.get(i).getName().equals(name))
			{
				id = locationObjects.get(i).getId();
				logger.debug("ID: "+id);
				break;
			}
		}
		return id;
	}
	
	/**
	 * Java evaluates & before |. The map is therefore kept when both coordinates are nonzero, or
	 * when the site name is not the TCUtils.NONE reference and the location name is not NONE.
	 * Otherwise the site's blob is cleared and the default image is shown.
	 */
	private void updateMap( Dive dive )
	{
	    if( dive.getSite().getGpsX() != 0 & dive.getSite().getGpsY() != 0 | 
	    		dive.getSite().getName() != TCUtils.NONE & !(dive.getSite().getLocation().getName().equals(TCUtils.NONE)))
	    {
	    	logger.info("Store map in dive.");
	    	dive.getSite().setMapBlob(ImageToBlob(map.getMap()));
	    }
	    else
	    {
	    	dive.getSite().setMapBlob(null);
	    	map.setMap(new ImageIcon(ImgCollection.FIJI).getImage());
	    }
	}

	/**
	 * A stored blob is always reused without contacting the map service. Without a blob, a map is
	 * fetched only for valid GPS on an enabled map, and the result is stored in the site. When the
	 * map is disabled, the previous image stays.
	 */
	private void drawMap(Site site)
	{
		// no BLOB
		if(site.getMapBlob() == null)
		{
			// GPS valid
			if( site.isGpsValid())
			{
				if( map.isEnabled() )
				{
					// A fresh fetch always starts at the default zoom, whatever zoom the site
					// held.
					site.setZoom(map.getDefaultZoom());
					requestMap(map);
					site.setMapBlob(ImageToBlob(map.getMap()));
					logger.info("ApplyListener");
				}					
			}
			// GPS invalid and no previous map
			else
			{
				map.setMap(new ImageIcon(ImgCollection.FIJI).getImage());
			}
		}
		// reuse BLOB
		else
		{
			try {
				// A failing blob read is logged, and the previous image stays.
				map.setMap(BlobToImage(site.getMapBlob()));
			} catch (SQLException e) {
				e.printStackTrace();
				
				logger.error("failed!", e);	
			}
			
		}		
		
	}
	
	/**
	 * Covers only the value fields. setAllActive also covers combos, weather, GPS and map.
	 */
	private void setEditable(boolean arg) {
		valueMaxTemp.setEditable(arg);
		valueMinTemp.setEditable(arg);
		valueAirtemp.setEditable(arg);
		valueSalt.setEditable(arg);
	}

	/**
	 * Switches the shown unit of each converting field to the option's length or temperature unit.
	 */
	public void setOptions(Options options) {
		valueVisibility.switchUnit(options.getLength());
		valueMaxTemp.switchUnit(options.getTemperature());
		valueMinTemp.switchUnit(options.getTemperature());
		valueAirtemp.switchUnit(options.getTemperature());
		
	}

	/**
	 * The combos are disabled before their selection is cleared. The selection listeners act only
	 * on enabled combos, so clearing does not insert, reset or redraw anything.
	 */
	public void clear() {

		setEditable(true);
		valueMaxTemp.setText(TCUtils.NONE);
		valueMinTemp.setText(TCUtils.NONE);
		valueSalt.setText(TCUtils.NONE);
		valueAirtemp.setText(TCUtils.NONE);
		valueGpsx.setText(TCUtils.NONE);
		valueGpsy.setText(TCUtils.NONE);
		// Index -1 leaves the visibility combo without a selection.
		comboVisibility.setSelectedIndex(-1);
		
		map.setMap(new ImageIcon(ImgCollection.FIJI).getImage());
		textLocation.setEnabled(false);
		textSite.setEnabled(false);
		textLocation.setSelectedIndex(-1);
		textSite.setSelectedIndex(-1);
		
		textLocation.setEnabled(false);
		textWeather.setText(TCUtils.NONE);
		
		setAllActive(false);
		textSite.setEnabled(false);
		
	}

	private void setAllActive(boolean arg) {
		valueMaxTemp.setEditable(arg);
		valueMinTemp.setEditable(arg);
		valueAirtemp.setEditable(arg);
		valueSalt.setEditable(arg);
		// GPS fields and map navigation need both an active panel and a real site.
		boolean siteValid = arg & !TCUtils.NONE.equals(textSite.getSelectedItem()); 
		valueGpsx.setEditable(siteValid);
		valueGpsy.setEditable(siteValid);
		map.setEnabled(siteValid);
		valueVisibility.setEditable(arg);
		textWeather.setEnabled(arg);
		textLocation.setEnabled(arg);
		textSite.setEnabled(arg);
		comboVisibility.setEnabled(arg);
	}


	/**
	 * The last location with this name wins. When none matches, a fresh Location is returned
	 * rather than null.
	 */
	private Location findAccordingLoc(String locName)
	{
		Location res = new Location();
		for(int i = 0; i < locationObjects.size(); i++)
		{
			if( locName.equals(locationObjects.get(i).getName()))
				res = locationObjects.get(i);
		}
		return res;
	}	
	
	/**
	 * Collects the distinct site names of location loc, leaving out NONE, NIL and empty names,
	 * then adds NONE once. The list is sorted in reverse String order, so "Reef" comes before
	 * "Arch". An unset loc yields only NONE.
	 */
	private Vector<String> findAllSitesInLocation(String loc)
	{
		Vector<String> res = new Vector<String>();
		logger.debug("loc: "+loc);
		if(!(TCUtils.NONE.equals(loc)|TCUtils.NIL.equals(loc)|TCUtils.EMPTY.equals(loc)))
		{
			for(int i = 0; i < siteObjects.size(); i++)
			{
				if( loc.equals(siteObjects.get(i).getLocation().getName())&&
						!isDuplicate(res, siteObjects.get(i).getName()) &&
						!(TCUtils.NONE.equals(siteObjects.get(i).getName())|TCUtils.NIL.equals(siteObjects.get(i).getName())|
						TCUtils.EMPTY.equals(siteObjects.get(i).getName())))
					res.add(siteObjects.get(i).getName());
			}
		}
		if(!res.contains(TCUtils.NONE))
			res.add(TCUtils.NONE);
		Collections.sort(res, Collections.reverseOrder());
		return res;
	}
	
	/**
	 * Compares case-insensitively on toString(), so "bali" matches "Bali". It is used to decide
	 * whether a typed name is new.
	 */
	private boolean checkIfContains( DefaultComboBoxModel model, String name)
	{
		boolean res = false;
		for( int i = 0; i < model.getSize(); i++)
		{
			if( model.getElementAt(i).toString().equalsIgnoreCase(name) )
			{
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Exact, case-sensitive match.
	 */
	private boolean isDuplicate(Vector<String> list , String name)
	{
		boolean res = false;
		for( int i = 0; i < list.size(); i++ )
		{
			if( name.equals(list.get(i)))
			{
				res = true;
			}
		}
		return res;
	}

	/**
	 * Exact name match over all locations. flushLocation and addImportedLocations use it to tell
	 * new names from known ones.
	 */
	private boolean isLocObjectDuplicate(String name)
	{
		boolean res = false;
		List<Location> list = locationObjects;
		for( int i = 0; i < list.size(); i++ )
		{
			if( name.equals(list.get(i).getName()))
			{
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * True only when a site has both this name and a location of this name.
	 */
	private boolean isSiteObjectDuplicate(String si, String lo)
	{
		boolean res = false;
		List<Site> list = siteObjects;
		for( int i = 0; i < list.size(); i++ )
		{
			if( si.equals(list.get(i).getName()) &&
					lo.equals(list.get(i).getLocation().getName()))
			{
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Rebuilds the location list from locationObjects after a rename. NONE, NIL, empty and null
	 * names are skipped, and each name is taken once. NONE is then appended and everything is
	 * sorted in reverse order. A model built on this Vector sees the new contents too.
	 */
	private void generateLocationModel()
	{
		locations.clear();
		logger.debug("locations size: "+locations.capacity());
		for( int i = 0; i < locationObjects.size(); i++ )
		{
			String curString = locationObjects.get(i).getName();
			if ((curString != null)	& !(TCUtils.NONE.equals(curString)|TCUtils.NIL.equals(curString)|TCUtils.EMPTY.equals(curString)))
				if( !isDuplicate(locations, locationObjects.get(i).getName()))
				{
					locations.add(locationObjects.get(i).getName());
					logger.debug("Location added: "+curString);
				}
		}
		// NONE is added unconditionally, because the combos use it as the "no selection" entry.
		locations.add(locations.size(), TCUtils.NONE);
		logger.debug("locations size after filling: "+locations.size()+" and capacity "+locations.capacity());
		Collections.sort(locations, Collections.reverseOrder());
    	setLocationModel(new DefaultComboBoxModel(locations));
    	
	}
	
	/**
	 * Builds both start models. The site list holds every distinct site name across all locations.
	 * The location listener narrows it to one location on the first selection.
	 */
	private void generateListSetModels()
	{
		
		locations.clear();
		logger.debug("locations size: "+locations.capacity());
		for( int i = 0; i < locationObjects.size(); i++ )
		{
			String curString = locationObjects.get(i).getName();
			if ((curString != null)	& !(TCUtils.NONE.equals(curString)|TCUtils.NIL.equals(curString)|TCUtils.EMPTY.equals(curString)))
				if( !isDuplicate(locations, locationObjects.get(i).getName()))
				{
					locations.add(locationObjects.get(i).getName());
					logger.debug("Location added: "+curString);
				}
		}
		locations.add(locations.size(), TCUtils.NONE);

		sites.clear();
		for( int i = 0; i < siteObjects.size(); i++ )
		{
			String curString = siteObjects.get(i).getName();
			if ((curString != null)	& !(TCUtils.NONE.equals(curString)|TCUtils.NIL.equals(curString)|TCUtils.EMPTY.equals(curString)))
				if( !isDuplicate(sites, siteObjects.get(i).getName()))
				{
					sites.add(siteObjects.get(i).getName());
					logger.debug("Site added: "+curString);
				}
		}
		sites.add(sites.size(), TCUtils.NONE);
		
		logger.debug("locations size after filling: "+locations.size()+" and capacity "+locations.capacity());
		logger.debug("sites size after filling: "+sites.size()+" and capacity "+sites.capacity());
		Collections.sort(locations, Collections.reverseOrder());
    	setLocationModel(new DefaultComboBoxModel(locations));
		Collections.sort(sites, Collections.reverseOrder());
		setSiteModel(new DefaultComboBoxModel(sites));
    	
	}	
	
	/**
	 * Merges the locations and sites of imported dives into the lists. An unknown location brings
	 * its site along. For a known location, the site is added only if that name is not yet present
	 * there. Example: two dives at "Reef" in new location "Bali" add "Bali" and "Reef" once.
	 */
	public void addImportedLocations(List<Dive> importDives) 
	{
		for( int i = 0; i < importDives.size(); i++)
		{
			String loc = importDives.get(i).getSite().getLocation().getName();
			if(!isLocObjectDuplicate(loc))
			{
				locationObjects.add(importDives.get(i).getSite().getLocation());
				siteObjects.add(importDives.get(i).getSite());
			}
			else
			{
				String si = importDives.get(i).getSite().getName();
				if(!isSiteObjectDuplicate(si, loc))
					siteObjects.add(importDives.get(i).getSite());
			}
		}
		
		generateListSetModels();
        
	}

	/**
	 * Site.setGpsX and setGpsY return a boolean. A map is requested only on a true result. When
	 * setting X returns false, setting Y is tried next. Without a blob and with valid GPS, both
	 * field values are copied and a map is fetched directly.
	 */
	class ApplyListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent event) 
		{
			if (map.isEnabled()) 
			{
				if(getCurrentSite().getMapBlob() == null && getCurrentSite().isGpsValid())
				{
					getCurrentSite().setGpsX((float) valueGpsx.getValue());
					getCurrentSite().setGpsY((float) valueGpsy.getValue());
					requestMap(map);
				}
				else if (getCurrentSite().setGpsX((float) valueGpsx.getValue()))
				{
					getCurrentSite().setGpsY((float) valueGpsy.getValue());
					requestMap(map);
				}
				else if (getCurrentSite().setGpsY((float) valueGpsy.getValue()))
				{
					getCurrentSite().setGpsX((float) valueGpsx.getValue());
					requestMap(map);
					logger.info("ApplyListener");
				}
			}
		}
	}
	
	/**
	 * Moves west by lowering GpsY by step(zoom). The field and map are updated only when the
	 * setter returns true.
	 */
	class SkipWestListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent event) 
		{
			if (map.isEnabled()) 
			{
				if(getCurrentSite().setGpsY(getCurrentSite().getGpsY()-step(getCurrentSite().getZoom())))
				{
					valueGpsy.setValue(getCurrentSite().getGpsY());
					requestMap(map);
					logger.info("SkipWestListener");
				}
			}
		}
	}
	
	/**
	 * Moves east by raising GpsY by step(zoom).
	 */
	class SkipEastListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent event) 
		{
			if (map.isEnabled()) 
			{
				if(getCurrentSite().setGpsY(getCurrentSite().getGpsY()+step(getCurrentSite().getZoom())))
				{
					valueGpsy.setValue(getCurrentSite().getGpsY());
					requestMap(map);
					logger.info("SkipEastListener");
				}
			}
		}
	}
	
	/**
	 * Moves north by raising GpsX (latitude) by step(zoom).
	 */
	class SkipNorthListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent event) 
		{
			if (map.isEnabled()) 
			{
				if(getCurrentSite().setGpsX(getCurrentSite().getGpsX()+step(getCurrentSite().getZoom())))
				{
					valueGpsx.setValue(getCurrentSite().getGpsX());
					requestMap(map);
					logger.info("SkipNorthListener");
				}
			}
		}
	}
	/**
	 * Moves south by lowering GpsX by step(zoom).
	 */
	class SkipSouthListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent event) 
		{
			if (map.isEnabled()) 
			{
				if(getCurrentSite().setGpsX(getCurrentSite().getGpsX()-step(getCurrentSite().getZoom())))
				{
					valueGpsx.setValue(getCurrentSite().getGpsX());
					requestMap(map);
					logger.info("SkipSouthListener");
				}
			}
		}
	}
	/**
	 * A new map is fetched only when setZoom accepts the raised zoom.
	 */
	class ZoomInListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent event) 
		{
			if (map.isEnabled()) 
			{
				if(getCurrentSite().setZoom((short)(getCurrentSite().getZoom()+1)))
				{
					logger.debug("getCurrentSite().getZoom(): "+getCurrentSite().getZoom());
					requestMap(map);
					logger.info("ZoomInListener");
				}
			}
		}
	}
	
	/**
	 * Same as ZoomInListener, but lowers the zoom by one.
	 */
	class ZoomOutListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent event) 
		{
			if (map.isEnabled()) 
			{
				if(getCurrentSite().setZoom((short)(getCurrentSite().getZoom()-1)))
				{
					logger.debug("getCurrentSite().getZoom(): "+getCurrentSite().getZoom());
					requestMap(map);
					logger.info("ZoomOutListener");
				}
			}
		}
	}


    /**
     * converts an image to a blob
     * @param image the image, f.e. map 
     */

    public Blob ImageToBlob(Image image)
    {
    	// No blob is made for a missing image or for the default image, so the default is never
    	// stored as a site map.
    	if( image != null && !(image.equals(new ImageIcon(ImgCollection.FIJI).getImage())) )
    	{
            ByteArrayOutputStream baos    = new ByteArrayOutputStream();
            try
            {
            	// Get image dimensions
            	int width  = image.getWidth(null);
            	int height = image.getHeight(null);
            	// The image is redrawn into an RGB BufferedImage, because the JPEG writer needs
            	// one without alpha. Width and height must be known, which is what the
            	// MediaTracker wait in BlobToImage provides.
            	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); 
            	bi.getGraphics().drawImage(image,0,0,null);
            	ImageIO.write(bi, "JPEG", baos);
            }
            catch (IOException ex)
            {
            	logger.debug("Error while making Bytearray: "+ex.getMessage());
            }
            // After a failed write, the blob holds whatever bytes were written before the failure.
            byte [] res = baos.toByteArray();
            Blob blob = null;
			try {
				blob = new SerialBlob(res);
			} catch (SerialException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
            return blob;
    	}
    	else
    	return null;		
 	}

    /**
     * Points the map at the current site, fetches the image, repaints and marks the logbook as
     * edited. The new position, zoom or map will then be saved.
     */
    private void requestMap(GoogleMapPanel use)
	{

	    use.setCurrentLocation(getCurrentSite());
		use.getImageFromGoogle();
		use.repaint();
		// set possibility to store logBook
		mFacade.setGuiEdited(true);
	}
    /**
     * Step in degrees: 22 at zoom 2 or below, halved for every level above 2. Example: zoom 5
     * loops 3 times, giving 22/8 = 2.75.
     */
    private float step(short zoom)
    {
    	float step = 22;
    	for( int i = 0 ; i < zoom-2; i++)
    			step = step/2;
    	logger.debug(step);
    	return step;
    }


    /**
     * converts a blob to an image
     * @param blob the stored image, f.e. map 
     */
	public Image BlobToImage( Blob blob ) throws SQLException
	{
    	Image image = null;
    	// A null blob gives a null image.
    	if(blob != null){
    		byte [] bytearray = toByteArray( blob );
    		image = Toolkit.getDefaultToolkit().createImage(bytearray);
    		JFrame frm = new JFrame();
    		// The JFrame only serves as the component the MediaTracker needs. Waiting makes sure
    		// the image is fully decoded and its size is known.
    		MediaTracker mt = new MediaTracker(frm);
    		mt.addImage(image, 0);
    		try {
    
    			// Wait for image to load
    			mt.waitForAll();
    		}
    		catch (InterruptedException ex)
    		{
    			// After an interrupt, the image is returned possibly not fully loaded.
    			logger.debug("Error while making Image: "+ex.getMessage());
    		}
    	}
        return image;
    }


    /**
     * Any failure while reading the blob gives null instead of an exception.
     */
    private byte[] toByteArray(Blob fromImageBlob) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            return toByteArrayImpl(fromImageBlob, baos);
        } catch (Exception e) {
        }
        return null;
    }

    private byte[] toByteArrayImpl(Blob fromImageBlob,
            ByteArrayOutputStream baos) throws SQLException, IOException {
        // Copies the blob's stream in 4000-byte chunks until read returns -1. The stream is closed
        // even when reading fails.
        byte[] buf = new byte[4000];
        InputStream is = fromImageBlob.getBinaryStream();
        try {
            for (;;) {
                int dataSize = is.read(buf);
                if (dataSize == -1)
                    break;
                baos.write(buf, 0, dataSize);
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return baos.toByteArray();
    }
    /**
     * applies zoom value
     * @param current zoom, direction (in/out)
     * @return new calculated zoom value
     */
    public short applyZoom(short zoom, String inOut)
    {
    	// Compared with ==, so only the identical String object, such as the literal "in", zooms
    	// in. Any other value zooms out.
    	if( inOut == "in")
    		zoom++;
    	else
    		zoom--;
    	return zoom;
    }
    public Site getCurrentSite() {
		return currentSite;
	}

	/**
	 * Both selection listeners and the map buttons dereference the current site, so it must be
	 * non-null before they fire.
	 */
	public void setCurrentSite(Site currentSite) {
		this.currentSite = currentSite;
	}

	public JComboBox getTextLocation() {
		return textLocation;
	}

	public void setTextLocation(JComboBox textLocation) {
		this.textLocation = textLocation;
	}

	public JComboBox getTextSite() {
		return textSite;
	}

	public void setTextPlace(JComboBox textPlace) {
		this.textSite = textPlace;
	}

	public Dive getCurrentDive() {
		return currentDive;
	}

	public void setCurrentDive(Dive currentDive) {
		this.currentDive = currentDive;
	}

	public DefaultComboBoxModel getLocationModel() {
		return locationModel;
	}

	public void setLocationModel(DefaultComboBoxModel locationModel) {
		this.locationModel = locationModel;
	}

	public DefaultComboBoxModel getSiteModel() {
		return siteModel;
	}

	public void setSiteModel(DefaultComboBoxModel siteModel) {
		this.siteModel = siteModel;
	}

	/**
	 * Removes locations with a null name in place. The index steps back after each removal so the
	 * next entry is not skipped. Example: [null, "A"] removes index 0, and i returns to 0 to check
	 * "A".
	 */
	public void setLocationObjects(List<Location> locationObjects) { 
		for( int i = 0; i < locationObjects.size(); i++ )
		{
			String curString = locationObjects.get(i).getName();
			if (curString == null)	
			{
				locationObjects.remove(i);
				i--;
				logger.debug("Location removed: ["+i+"] "+curString);
			}
			else
				logger.debug("Location added: "+curString);
		}
		this.locationObjects = locationObjects;
	}

	/**
	 * The list is stored as given and shared. Inserts later append to it directly.
	 */
	public void setSiteObjects(List<Site> siteObjects) {
		this.siteObjects = siteObjects;
	}

	public Site getSiteInserted() {
		return siteInserted;
	}

	public void setSiteInserted(Site siteInsert) {
		this.siteInserted = siteInsert;
	}

	public Location getLocationInserted() {
		return locationInserted;
	}

	public void setLocationInserted(Location locationInserted) {
		this.locationInserted = locationInserted;
	}

	public  String getLocationEdited() {
		return locationEdited;
	}

	public  void setLocationEdited(String locationEdited) {
		this.locationEdited = locationEdited;
	}

	private String getSiteEdited() {
		return siteEdited;
	}

	private void setSiteEdited(String siteEdited) {
		this.siteEdited = siteEdited;
	}
	public long getIdLocation() {
		return idLocation;
	}
	
	public void setIdLocation(long idLocation) {
		this.idLocation = idLocation;
	}
	
	public long getIdSite() {
		return idSite;
	}
	
	public void setIdSite(long idSite) {
		this.idSite = idSite;
	}
}

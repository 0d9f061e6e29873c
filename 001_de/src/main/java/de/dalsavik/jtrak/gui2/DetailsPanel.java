/*
 * Builds and drives a Swing panel that shows the details of one dive and lets the user edit part
 * of them. The constructor lays out the widgets and applies the current unit options. fillContent
 * reads each value through DiveDictionary, formats it into ValuePanels and combo boxes, and picks
 * which one of the tank, apnea, swim or sport panels is visible. flushContent writes the editable
 * values back into the same Dive, and clear blanks and locks every field. Listeners set
 * LogbookManager's GUI-edited flag whenever an editable field changes, and fillContent clears that
 * flag again once a dive has been loaded.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.framework.EditPanel;
import de.dalsavik.jtrak.gui2.framework.TitledEditPanel;
import de.dalsavik.jtrak.gui2.framework.ValuePanel;
import de.dalsavik.jtrak.gui2.tablemodels.BottleTableModel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Apnea;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.BarToPsi;
import de.dalsavik.jtrak.util.KgToLbs;
import de.dalsavik.jtrak.util.MeterToFeet;
import de.dalsavik.jtrak.util.MeterToMiles;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.Transformator;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * A scrollable panel of titled groups. Its widgets are created once as fields and refilled for
 * every dive shown, so no widget is rebuilt when the selection changes.
 */
public class DetailsPanel extends JPanel
{
	/**
	 * Shared by all instances; it logs change events and bottle details at info and debug level.
	 */
	private static Logger logger						= Logger.getLogger(DetailsPanel.class);

	private static final long			serialVersionUID		= 3511555269805802029L;
	/**
	 * Like most ValuePanels below, this field is given a Transformator array and one unit label
	 * per unit. Panels with an empty Transformator array show a single unit and are not touched by
	 * setOptions.
	 */
	private ValuePanel					valueDate				= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueTime				= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueDuration			= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.minutes") }, new Dimension(100, 22),
																		true, 0);
	private ValuePanel					valueSaturation			= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.hour") }, new Dimension(100, 22), true,
																		0);
	private ValuePanel					valueInterval			= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.hour") }, new Dimension(100, 22), true,
																		0);
	private ValuePanel					valueCNS				= new ValuePanel(new Transformator[0], new String[] { "%" }, new Dimension(100, 22), true, 0);
	/**
	 * Depth, distance, altitude, weight and pressure panels carry one converter and two labels, so
	 * setOptions can switch them between metric and imperial display with switchUnit.
	 */
	private ValuePanel					valueMaxDepth			= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), true, 1);
	private ValuePanel					valueAvgDepth			= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), true, 1);
	private JComboBox					comboRating				= new JComboBox();
	private JComboBox					comboDive				= new JComboBox();
	private JComboBox					comboComputers			= new JComboBox();
	private JComboBox					comboAltitude			= new JComboBox();
	private JComboBox					comboTanks				= new JComboBox();
	private ValuePanel					valueMBLevel			= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), true, 0);
	private JComboBox					comboSuite				= new JComboBox();
	private ValuePanel					valueWeight				= new ValuePanel(new Transformator[] { new KgToLbs() }, new String[] { UnitUtils.WEIGHT_PREFIX_KG, "lbs" }, new Dimension(100, 22), true, 2);
	private ValuePanel					valueStartPress			= new ValuePanel(new Transformator[] { new BarToPsi() }, new String[] { "bar", "psi" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueEndPress			= new ValuePanel(new Transformator[] { new BarToPsi() }, new String[] { "bar", "psi" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueO2Mix				= new ValuePanel(new Transformator[0], new String[] { "%" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valuePPO2				= new ValuePanel(new Transformator[0], new String[] { "bar", "bar" }, new Dimension(100, 22), true, 2);
	private BottleTable					bottleTable				= new BottleTable(new BottleTableModel());
	private ValuePanel					valueApnCount			= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueApnLongest			= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.second") }, new Dimension(100, 22), true,
																		0);
	private ValuePanel					valueAvgHR				= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.heart") }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueMinHR				= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.heart") }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueMaxHR				= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.heart") }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueCalorie			= new ValuePanel(new Transformator[0], new String[] { "kcal" }, new Dimension(100, 22), false, 0);
	private ValuePanel					valueStrokes			= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueDistance			= new ValuePanel(new Transformator[] { new MeterToMiles() }, new String[] { "m", "miles" }, new Dimension(100, 22),
																		true, 2);
	private ValuePanel					valueSwimDuration		= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.minutes") }, new Dimension(100, 22),
																		true, 0);
	private ValuePanel					valueSportDuration		= new ValuePanel(new Transformator[0], new String[] { Resources.getString("units.minutes") }, new Dimension(100, 22),
																		true, 0);
	private ValuePanel					valueSteps				= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueStepsPerMinutes	= new ValuePanel(new Transformator[0], new String[] { "" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueAscent				= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueDescent			= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueMaxAltitude		= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), true, 0);
	private ValuePanel					valueMinAltitude		= new ValuePanel(new Transformator[] { new MeterToFeet() }, new String[] { "m", "ft" }, new Dimension(100, 22), true, 0);
	/**
	 * The four titled panels below share one slot in variousPanel, and fillVariousPanel shows
	 * exactly one of them per dive, so they are kept as fields rather than as locals of init.
	 */
	private TitledEditPanel	apneaPanel				= new TitledEditPanel(1, Resources.getString("mf.txt.apnea"), new ImageIcon(ImgCollection.APNEA));
	private TitledEditPanel	tankPanel				= new TitledEditPanel(1, Resources.getString("mf.txt.tank"), new ImageIcon(ImgCollection.TANKDATA_PICTURE_FILENAME));
	private TitledEditPanel	swimPanel				= new TitledEditPanel(1, Resources.getString("mf.txt.swim"), new ImageIcon(ImgCollection.SWIM));
	private TitledEditPanel	sportPanel				= new TitledEditPanel(1, Resources.getString("mf.txt.sport"), new ImageIcon(ImgCollection.WALK));
	private JTextArea		textComment				= new JTextArea();
	/**
	 * Created on demand by fillApnea the first time an apnea dive with immersions is shown, then
	 * reused for later dives; it stays null until then.
	 */
	private ApneaTable		apneaTable;

	/**
	 * The two altitude arrays have the same five bands in the same order, so a stored altitude
	 * index selects the same band whichever unit array is the current combo model.
	 */
	private final String[]	cvAltitudeFT			= { "0..2800 ft", "2800...5400 ft", "5400..8700 ft", "8700..13100 ft", ">13100 ft" };
	private final String[]	cvAltitudeM				= { "0...850 m", "850...1650 m", "1650...2650 m", "2650...4000 m", ">4000 m" };
	/**
	 * Height of a full column; the apnea table height is derived from it (312 - 140 = 172 pixels).
	 */
	private static int		heightPanels			= 312;
	/**
	 * Field initializers run before the constructor body, so mFacade and currentOptions are
	 * already set when init and setOptions run.
	 */
	private LogbookManager	mFacade					= LogbookManager.getInstance();
	/**
	 * Replaced by every setOptions call; updateCalories and fillApnea read whichever Options were
	 * set last.
	 */
	private Options			currentOptions			= mFacade.getCurrentOptions();

	/**
	 * fillDiveComputer finds the dive's device name in this array and falls back to its last
	 * entry, the "other" text, when no entry matches, so that entry has to stay last.
	 */
	private final String[]	cvComputers				= { TCUtils.getDeviceName(32), TCUtils.getDeviceName(34),
			TCUtils.getDeviceName(17), TCUtils.getDeviceName(38), TCUtils.getDeviceName(1036746750),
			TCUtils.getDeviceName(36), TCUtils.getDeviceName(25), TCUtils.getDeviceName(18),
			TCUtils.getDeviceName(19), TCUtils.getDeviceName(28), TCUtils.getDeviceName(24),
			TCUtils.getDeviceName(16), TCUtils.getDeviceName(20), TCUtils.getDeviceName(21),
			TCUtils.getDeviceName(23), TCUtils.getDeviceName(-1107329034),
			TCUtils.getDeviceName(610237238), TCUtils.getDeviceName(1040154614), TCUtils.getDeviceName(50),
			TCUtils.getDeviceName(65), TCUtils.getDeviceName(67),
			TCUtils.getDeviceName(66), Resources.getString("mf.cb.computer.other") };

	/**
	 * The order must match setDiveKind, which returns 0 for scuba, 1 for gauge, 2 for apnea, 3 for
	 * swim and 4 for sport as the combo index.
	 */
	private final String[]	cvDive					= { Resources.getString("mf.txt.scuba"), Resources.getString("mf.txt.gauge"), Resources.getString("mf.txt.apnea"),
			Resources.getString("mf.txt.swim"), Resources.getString("mf.txt.sport") };

	/**
	 * Six icons for ratings 0 to 5; fillContent uses the dive's vote directly as the combo index,
	 * and flushContent stores the selected index back as the vote.
	 */
	private final static ImageIcon	cvStars[]				= { new ImageIcon(ImgCollection.STARS0), new ImageIcon(ImgCollection.STARS1), new ImageIcon(ImgCollection.STARS2), new ImageIcon(ImgCollection.STARS3),
			new ImageIcon(ImgCollection.STARS4), new ImageIcon(ImgCollection.STARS5) };
	/**
	 * flushContent saves the selected text itself, not its index, so a stored suit matches an
	 * entry only when it equals one of these resource strings.
	 */
	private final String[]	cvSuit					= { Resources.getString("db.suite.wet"), Resources.getString("db.suite.dry"), Resources.getString("db.suite.semidry"),
			Resources.getString("db.suite.shorty"), Resources.getString("db.suite.none") };

	/**
	 * init must run before setOptions, because setOptions replaces the altitude combo model that
	 * init installs and switches units on panels init has laid out.
	 */
	public DetailsPanel()
	{
		super();
		init();
		setOptions(currentOptions);
	}

	/**
	 * Builds three 300-pixel columns (statistics and fitness, computer and suit, then the stacked
	 * activity panels) plus a full-width comment box, all inside one scroll pane. It then installs
	 * the combo models and listeners.
	 */
	private void init()
	{
		setLayout(new BorderLayout());
		JPanel detailsPanel = new JPanel();
		JScrollPane scrollDetails = new JScrollPane(detailsPanel);
		// EditPanel is created with 3 here; the three column panels and the comment panel are all
		// added to this one panel.
		EditPanel dummyPanel = new EditPanel(3);
		detailsPanel.add(dummyPanel);
		EditPanel leftPanel = new EditPanel(1);
		TitledEditPanel statisticsPanel = new TitledEditPanel(1, Resources.getString("mf.tabs.details"), new ImageIcon(ImgCollection.ANALYSIS));
		statisticsPanel.setLabelSize(new Dimension(120, 22));
		statisticsPanel.addProperty(Resources.getString("mf.txt.rating") + ":", comboRating, new Dimension(135, 22));
		statisticsPanel.addProperty(Resources.getString("mf.txt.interval") + ":", valueInterval, new Dimension(130, 22));
		statisticsPanel.addProperty(Resources.getString("mf.txt.max_depth") + ":", valueMaxDepth, new Dimension(120, 22));
		statisticsPanel.addProperty(Resources.getString("mf.txt.avg_depth") + ":", valueAvgDepth, new Dimension(120, 22));
		TitledEditPanel fitnessPanel = new TitledEditPanel(1, "Fitness", new ImageIcon(ImgCollection.EFFORT));
		fitnessPanel.setLabelSize(new Dimension(120, 22));
		fitnessPanel.addProperty(Resources.getString("mf.txt.avg_heart") + ":", valueAvgHR, new Dimension(135, 22));
		fitnessPanel.addProperty(Resources.getString("mf.txt.min_heart") + ":", valueMinHR, new Dimension(135, 22));
		fitnessPanel.addProperty("Effort:", valueCalorie, new Dimension(135, 22));
		leftPanel.addProperty(Resources.getString(""), statisticsPanel, new Dimension(300, 167));
		leftPanel.addProperty(Resources.getString(""), fitnessPanel, new Dimension(300, 167));
		dummyPanel.addProperty("", leftPanel, new Dimension(300, heightPanels));
		EditPanel middlePanel = new EditPanel(1);
		TitledEditPanel computerPanel = new TitledEditPanel(1, Resources.getString("mf.txt.computer"), new ImageIcon(ImgCollection.DIVECOMPUTER_PICTURE_FILENAME));
		computerPanel.setLabelSize(new Dimension(80, 22));
		computerPanel.addProperty(Resources.getString("mf.txt.computer") + ":", comboComputers, new Dimension(180, 22));
		computerPanel.addProperty(Resources.getString("mf.txt.divemode") + ":", comboDive, new Dimension(180, 22));
		computerPanel.addProperty(Resources.getString("mf.txt.altitude") + ":", comboAltitude, new Dimension(180, 22));
		computerPanel.addProperty(Resources.getString("mf.txt.level") + ":", valueMBLevel, new Dimension(100, 22));
		// Called while the combos are still empty; the renderers set here keep working after the
		// models are installed further down.
		initComboboxLabelColor();
		TitledEditPanel suitePanel = new TitledEditPanel(1, Resources.getString("mf.txt.suit"), new ImageIcon(ImgCollection.EQUIPMENT_PICTURE_FILENAME));
		suitePanel.setLabelSize(new Dimension(80, 22));
		suitePanel.addProperty(Resources.getString("mf.txt.suit"), comboSuite, new Dimension(130, 22));
		suitePanel.addProperty(Resources.getString("mf.txt.weight"), valueWeight, new Dimension(130, 26));
		middlePanel.addProperty(Resources.getString(""), computerPanel, new Dimension(300, 167));
		middlePanel.addProperty(Resources.getString(""), suitePanel, new Dimension(300, 155));
		dummyPanel.addProperty("", middlePanel, new Dimension(300, heightPanels));
		// Unlike the other columns this one uses stackProperty, so the tank, apnea, swim and sport
		// panels occupy the same place and only the one made visible shows.
		EditPanel variousPanel = new EditPanel(-1);
		tankPanel.setLabelSize(new Dimension(120, 22));
		tankPanel.addProperty(Resources.getString("mf.txt.o2") + ":", valueO2Mix, new Dimension(120, 22));
		tankPanel.addProperty(Resources.getString("mf.txt.start_pressure") + ":", valueStartPress, new Dimension(130, 22));
		tankPanel.addProperty(Resources.getString("mf.txt.end_pressure") + ":", valueEndPress, new Dimension(130, 22));
		tankPanel.addProperty(Resources.getString("mf.txt.tank_no") + ":", comboTanks, new Dimension(120, 22));
		apneaPanel.setLabelSize(new Dimension(120, 22));
		apneaPanel.addProperty(Resources.getString("mf.txt.longest_immersion") + ":", valueApnLongest, new Dimension(130, 22));
		apneaPanel.addProperty(Resources.getString("mf.txt.number_of_immersions") + ":", valueApnCount, new Dimension(100, 22));
		apneaPanel.addProperty(Resources.getString("mf.txt.immersions") + ":");
		swimPanel.setLabelSize(new Dimension(120, 22));
		swimPanel.addProperty(Resources.getString("mf.txt.duration") + ":", valueSwimDuration, new Dimension(130, 22));
		swimPanel.addProperty(Resources.getString("mf.txt.distance") + ":", valueDistance, new Dimension(135, 22));
		swimPanel.addProperty(Resources.getString("mf.txt.swim.stroke") + ":", valueStrokes, new Dimension(100, 22));
		sportPanel.setLabelSize(new Dimension(120, 22));
		sportPanel.addProperty(Resources.getString("mf.txt.duration") + ":", valueSportDuration, new Dimension(130, 22));
		sportPanel.addProperty(Resources.getString("mf.txt.sport.step") + ":", valueSteps, new Dimension(130, 22));
		sportPanel.addProperty(Resources.getString("mf.txt.sport.step.perhour") + ":", valueStepsPerMinutes, new Dimension(130, 22));
		sportPanel.addProperty(Resources.getString("mf.txt.sport.ascent") + ":", valueAscent, new Dimension(130, 22));
		sportPanel.addProperty(Resources.getString("mf.txt.sport.maxaltitude") + ":", valueMaxAltitude, new Dimension(130, 22));
		variousPanel.stackProperty(Resources.getString(""), tankPanel, new Dimension(300, heightPanels));
		variousPanel.stackProperty(Resources.getString(""), apneaPanel, new Dimension(300, heightPanels));
		variousPanel.stackProperty(Resources.getString(""), swimPanel, new Dimension(300, 145));
		variousPanel.stackProperty(Resources.getString(""), sportPanel, new Dimension(300, heightPanels));
		dummyPanel.addProperty("", variousPanel, new Dimension(300, heightPanels));
		TitledEditPanel commentPanel = new TitledEditPanel(1, Resources.getString("mf.txt.comments"), new ImageIcon(ImgCollection.REMARKS_PICTURE_FILENAME));
		textComment.setLineWrap(true);
		commentPanel.setLabelSize(new Dimension(80, 22));
		JScrollPane scrollComment = new JScrollPane(textComment);
		scrollComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		commentPanel.addProperty("", scrollComment, new Dimension(900, 90));
		dummyPanel.addProperty("", commentPanel, new Dimension(920, 155));
		add(scrollDetails);
		// Metric labels are the initial model; the constructor's setOptions call swaps in the feet
		// labels if the length unit is not 0.
		comboAltitude.setModel(new DefaultComboBoxModel<String>(cvAltitudeM));
		comboRating.setModel(new DefaultComboBoxModel<ImageIcon>(cvStars));
		comboComputers.setModel(new DefaultComboBoxModel<String>(cvComputers));
		comboDive.setModel(new DefaultComboBoxModel<String>(cvDive));
		comboSuite.setModel(new DefaultComboBoxModel<String>(cvSuit));
		// Choosing a tank in the combo selects the matching row in the bottle table, and
		// updateBottleView later reads the bottle from that selected row.
		comboTanks.addActionListener(new ComboTankListener());
		bottleTable.getContentTable().getSelectionModel().addListSelectionListener(new TankTableSelectionListener());
		// Listeners are attached after the models are set, so installing the initial models does
		// not mark the GUI as edited.
		addChangeListeners();
	}

	/**
	 * Each renderer sets the same dark foreground just before painting, so the selected text of
	 * these combos keeps that colour even while they are disabled by setEditable or setAllActive.
	 */
	private void initComboboxLabelColor()
	{
		// One colour instance is captured by all four anonymous renderers below.
		final Color black = new Color(60, 40, 40);
		comboAltitude.setRenderer(new DefaultListCellRenderer()
		{
			private static final long	serialVersionUID	= 3190362922714528050L;

			@Override
			public void paint(Graphics g)
			{
				setForeground(black);
				super.paint(g);
			}
		});
		comboDive.setRenderer(new DefaultListCellRenderer()
		{
			private static final long	serialVersionUID	= 5098837200594206231L;

			@Override
			public void paint(Graphics g)
			{
				setForeground(black);
				super.paint(g);
			}
		});
		comboComputers.setRenderer(new DefaultListCellRenderer()
		{
			private static final long	serialVersionUID	= 8049597206492526575L;

			@Override
			public void paint(Graphics g)
			{
				setForeground(black);
				super.paint(g);
			}
		});
		comboTanks.setRenderer(new DefaultListCellRenderer()
		{
			private static final long	serialVersionUID	= 8049597206493526575L;

			@Override
			public void paint(Graphics g)
			{
				setForeground(black);
				super.paint(g);
			}
		});
	}

	/**
	 * Only the widgets whose values flushContent writes back get listeners: rating and suit
	 * through actions, and comment, pressures, weight and O2 through key presses.
	 */
	private void addChangeListeners()
	{
		ActionListener actionChangeListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Programmatic setSelectedIndex calls also fire this listener, which is why
				// fillContent resets the flag at its end.
				mFacade.setGuiEdited(true);
				logger.info("combobox changed");
			}
		};

		comboRating.addActionListener(actionChangeListener);
		comboSuite.addActionListener(actionChangeListener);

		KeyListener keyChangeListener = new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			}

			public void keyPressed(KeyEvent e)
			{
				// Enter is ignored, so confirming a field with Enter alone does not count as an
				// edit; any other key, including arrows, does.
				if (e.getKeyCode() != KeyEvent.VK_ENTER)
				{
					mFacade.setGuiEdited(true);
					logger.info("key pressed");
				}
			}

			public void keyReleased(KeyEvent e)
			{
			}
		};

		textComment.addKeyListener(keyChangeListener);
		valueStartPress.addKeyListener(keyChangeListener);
		valueEndPress.addKeyListener(keyChangeListener);
		valueWeight.addKeyListener(keyChangeListener);
		valueO2Mix.addKeyListener(keyChangeListener);
	}

	/**
	 * Expects a dive whose getEquipment() is non-null. Each value read through DiveDictionary sits
	 * in its own try block, so a missing property shows TCUtils.NONE for that field only and the
	 * others still fill. The final setGuiEdited(false) makes a freshly loaded dive count as
	 * unedited.
	 */
	public void fillContent(Dive dive)
	{
		// Unlocks every field first, so a plain Dive shown after a computer-imported one does not
		// keep the previous lock state.
		setAllActive(true);
		if (dive instanceof DiveDC)
		{
			// Computer-imported dives first unlock every field and then lock the ones the computer
			// supplied. Start and end pressure stay editable, and O2 stays editable only in gauge
			// mode. Other dive types keep every field unlocked.
			setEditable(false, true, DiveDictionary.isGaugeMode(dive));
		}

		// lv_duration and lv_AvgHR keep 0 when their reads fail, and updateCalories then gets 0
		// for them.
		int lv_HR = 0;
		int lv_AvgHR = 0;
		long lv_immersion = 0;
		int lv_duration = 0;
		Date lv_startdate = null;

		try
		{
			// Adds property 0 to property 20 multiplied by 15 * 60 * 2 = 1800. For example, 1000
			// and 3 give 1000 + 5400 = 6400. If either read fails, lv_immersion stays 0 and is
			// still passed on to TCUtils.getImmersionToTime.
			lv_immersion = DiveDictionary.getPropertyFromDive(0, dive).longValue() + DiveDictionary.getPropertyFromDive(20, dive).longValue()
					* 15L * 60L * 2L;
		}
		catch (DictionaryException de1)
		{
		}

		try
		{
			lv_duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();
			valueDuration.setText(Integer.toString(lv_duration));
		}
		catch (DictionaryException de1)
		{
			valueDuration.setText(TCUtils.NONE);
		}
		try
		{
			// When this conversion throws, lv_startdate stays null and the date and time lines
			// below format that null value in the dive's time zone.
			lv_startdate = new Date(TCUtils.getImmersionToTime(lv_immersion));
		}
		catch (DictionaryException de1)
		{
		}
		try
		{
			valueDate.setText(UnitUtils.formatDate(lv_startdate, TimeZone.getTimeZone(dive.getTimezone())));
		}
		catch (DictionaryException de1)
		{
			valueDate.setText(TCUtils.NONE);
		}
		try
		{
			valueTime.setText(UnitUtils.formatTimeShort(lv_startdate, TimeZone.getTimeZone(dive.getTimezone())));
		}
		catch (DictionaryException de1)
		{
			valueTime.setText(TCUtils.NONE);
		}
		try
		{
			valueInterval.setText(UnitUtils.formatMinutes(DiveDictionary.getPropertyFromDive(3, dive).intValue()));
		}
		catch (DictionaryException de1)
		{
			valueInterval.setText(TCUtils.NONE);
		}
		try
		{
			valueSaturation.setText(UnitUtils.formatMinutes(DiveDictionary.getPropertyFromDive(4, dive).intValue()));
		}
		catch (DictionaryException de1)
		{
			valueSaturation.setText(TCUtils.NONE);
		}
		try
		{
			valueCNS.setText(DiveDictionary.getPropertyFromDive(29, dive).toString());
		}
		catch (DictionaryException de1)
		{
			valueCNS.setText(TCUtils.NONE);
		}
		try
		{
			// The adjusted depth is divided by 100, so 2350 becomes 23.5 for display. Zero or
			// negative results show NONE instead of 0.
			double lv_Max = DiveDictionary.getDepth_SaltDensityAdjusted(dive, 2) / 100d;
			if (lv_Max > 0)
				valueMaxDepth.setValue(lv_Max);
			else
				valueMaxDepth.setText(TCUtils.NONE);
		}
		catch (DictionaryException de1)
		{
			valueMaxDepth.setText(TCUtils.NONE);
		}
		try
		{
			double lv_Avg = DiveDictionary.getDepth_SaltDensityAdjusted(dive, 6) / 100d;
			if (lv_Avg > 0)
				valueAvgDepth.setValue(lv_Avg);
			else
				valueAvgDepth.setText(TCUtils.NONE);
		}
		catch (DictionaryException de1)
		{
			valueAvgDepth.setText(TCUtils.NONE);
		}
		try
		{
			// On a failed read the altitude combo keeps its previous selection, since only a
			// successful read changes it.
			comboAltitude.setSelectedIndex(DiveDictionary.getPropertyFromDive(7, dive).intValue());
		}
		catch (DictionaryException de1)
		{
		}
		try
		{
			// Both levels are read before anything is shown, so a failure in either read makes the
			// whole field NONE.
			short mbLevel = DiveDictionary.getPropertyFromDive(8, dive).shortValue();
			short mbFinal = DiveDictionary.getPropertyFromDive(28, dive).shortValue();
			// A level is shown only for scuba-mode dives with a non-negative level; every other
			// mode shows NONE.
			if (mbLevel >= 0 && DiveDictionary.isScubaMode(dive))
			{
				// A final level below the starting one is shown as a transition, for example level
				// 3 and final 1 give "L3 → L1"; otherwise only the starting level, such as "L2",
				// is shown.
				if (mbFinal < mbLevel)
					valueMBLevel.setText(new StringBuilder().append("L").append(mbLevel).append(" \u2192 ").append("L").append(mbFinal).toString());
				else
					valueMBLevel.setText("L" + mbLevel);
			}

			else
				valueMBLevel.setText(TCUtils.NONE);
		}
		catch (DictionaryException de1)
		{
			valueMBLevel.setText(TCUtils.NONE);
		}
		try
		{
			// The average kept here, or 0 when missing, feeds updateCalories below, which may
			// replace a missing value with an estimate.
			lv_AvgHR = DiveDictionary.getPropertyFromDive(25, dive).intValue();
			if (lv_AvgHR > 0)
				valueAvgHR.setValue(lv_AvgHR);
			else
				valueAvgHR.setText(TCUtils.NONE);
		}
		catch (DictionaryException de1)
		{
			valueAvgHR.setText(TCUtils.NONE);
		}
		try
		{
			lv_HR = DiveDictionary.getPropertyFromDive(27, dive).intValue();
			if (lv_HR > 0)
				valueMinHR.setValue(lv_HR);
			else
				valueMinHR.setText(TCUtils.NONE);
		}
		catch (DictionaryException de1)
		{
			valueMinHR.setText(TCUtils.NONE);
		}
		try
		{
			lv_HR = DiveDictionary.getPropertyFromDive(26, dive).intValue();
			if (lv_HR > 0)
				valueMaxHR.setValue(lv_HR);
			else
				valueMaxHR.setText(TCUtils.NONE);
		}
		catch (DictionaryException de1)
		{
			valueMaxHR.setText(TCUtils.NONE);
		}

		// Must run after the average heart rate is filled, because for 0 it overwrites valueAvgHR
		// with the age-based estimate.
		updateCalories(lv_duration, lv_AvgHR);

		try
		{
			// The stroke count decides both swim fields: with no strokes the distance is also
			// shown as NONE, even if a distance is stored.
			int lv_strokes = DiveDictionary.getPropertyFromDive(60, dive).intValue();
			if (lv_strokes > 0)
			{
				// The raw distance is divided by 100, so 150000 becomes 1500.0 before any unit
				// conversion.
				valueDistance.setValue(DiveDictionary.getPropertyFromDive(61, dive).floatValue() / 100d);
				valueStrokes.setValue(lv_strokes);
			}
			else
			{
				valueDistance.setText(TCUtils.NONE);
				valueStrokes.setText(TCUtils.NONE);
			}
		}
		catch (DictionaryException de1)
		{
			valueDistance.setText(TCUtils.NONE);
			valueStrokes.setText(TCUtils.NONE);
		}

		try
		{
			valueSwimDuration.setText(UnitUtils.formatMinutes(DiveDictionary.getPropertyFromDive(62, dive).intValue()));
		}
		catch (DictionaryException de1)
		{
			valueSwimDuration.setText(TCUtils.NONE);
		}

		try
		{
			valueSteps.setValue(DiveDictionary.getPropertyFromDive(63, dive).intValue());
		}
		catch (DictionaryException de1)
		{
			valueSteps.setText(TCUtils.NONE);
		}

		try
		{
			// Integer division by 60 drops the remainder, for example 7200 gives 120 and any value
			// below 60 gives 0.
			valueStepsPerMinutes.setValue(DiveDictionary.getPropertyFromDive(64, dive).shortValue() / 60);
		}
		catch (DictionaryException de1)
		{
			valueStepsPerMinutes.setText(TCUtils.NONE);
		}

		try
		{
			valueAscent.setValue(DiveDictionary.getPropertyFromDive(66, dive).intValue());
		}
		catch (DictionaryException de1)
		{
			valueAscent.setText(TCUtils.NONE);
		}

		try
		{
			valueDescent.setValue(DiveDictionary.getPropertyFromDive(67, dive).intValue());
		}
		catch (DictionaryException de1)
		{
			valueDescent.setText(TCUtils.NONE);
		}

		try
		{
			valueSportDuration.setText(UnitUtils.formatMinutes(DiveDictionary.getPropertyFromDive(65, dive).intValue()));
		}
		catch (DictionaryException de1)
		{
			valueSportDuration.setText(TCUtils.NONE);
		}
		
		try
		{
			valueMaxAltitude.setValue(DiveDictionary.getPropertyFromDive(68, dive).intValue());
		}
		catch (DictionaryException de1)
		{
			valueMaxAltitude.setText(TCUtils.NONE);
		}

		try
		{
			valueMinAltitude.setValue(DiveDictionary.getPropertyFromDive(69, dive).intValue());
		}
		catch (DictionaryException de1)
		{
			valueMinAltitude.setText(TCUtils.NONE);
		}

		// The vote is used as an index into the six star icons, so it has to lie between 0 and 5.
		comboRating.setSelectedIndex(dive.getVote());
		// A dive without a suit is given the wet suit text here, which changes the Dive object
		// itself and not only the display.
		if (dive.getEquipment().getSuit() == null)
			dive.getEquipment().setSuit(Resources.getString("db.suite.wet"));
		// Clearing first matters because setSelectedItem leaves the old selection in place when
		// the item is not in the list.
		comboSuite.setSelectedIndex(-1);
		comboSuite.setSelectedItem(dive.getEquipment().getSuit());
		// A stored suit text that matches none of the cvSuit entries, for example one saved under
		// another language, is rejected by the combo and leaves the selection at -1 (cleared
		// above, not the previous dive's suit). Forcing index 0 keeps flushContent from reading a
		// null item.
		checkRangeComboItemSelected(comboSuite);
		// Weight is set after the suit so both equipment fields come from the same getEquipment()
		// result.
		valueWeight.setValue(dive.getEquipment().getWeight());
		// The computer, bottles, dive kind and activity panel are filled after the per-field
		// reads, and each reads the dive again through DiveDictionary.
		fillDiveComputer(dive);
		fillBottles(dive);
		// The index from setDiveKind maps straight onto the cvDive entries.
		comboDive.setSelectedIndex(setDiveKind(dive));
		fillVariousPanel(dive);
		// setText here does not fire the key listener, so only the combo actions above have set
		// the edited flag, and the next line clears it.
		textComment.setText(dive.getComment());
		mFacade.setGuiEdited(false);
	}

	/**
	 * All four panels are hidden first so exactly one is visible afterwards. The checks run in the
	 * same order as setDiveKind, and scuba and gauge dives both fall through to the tank panel.
	 */
	private void fillVariousPanel(Dive dive)
	{
		tankPanel.setVisible(false);
		swimPanel.setVisible(false);
		sportPanel.setVisible(false);
		apneaPanel.setVisible(false);

		if (DiveDictionary.isSwimMode(dive))
		{
			swimPanel.setVisible(true);
		}
		else if (DiveDictionary.isSportMode(dive))
		{
			sportPanel.setVisible(true);
		}
		else if (DiveDictionary.isApneaMode(dive))
		{
			apneaPanel.setVisible(true);
			fillApnea(dive);
		}
		else
		{
			tankPanel.setVisible(true);
		}
	}

	/**
	 * The table is shown only when the count and the immersion list are both positive. Otherwise a
	 * table left over from an earlier dive is hidden, not removed.
	 */
	private void fillApnea(Dive dive)
	{
		Apnea apnea = DiveDictionary.getApnea(dive);

		// A null apnea shows NONE for longest and count and hides the table.
		if (apnea != null)
		{
			if (apnea.getLongest() > 0)
				valueApnLongest.setValue(apnea.getLongest());
			else
				valueApnLongest.setText(TCUtils.NONE);

			if (apnea.getCounts() > 0)
				valueApnCount.setValue(apnea.getCounts());
			else
				valueApnCount.setText(TCUtils.NONE);

			if (apnea.getCounts() > 0 && apnea.getImmersions().size() > 0)
			{
				// The first qualifying dive creates the table and adds it to apneaPanel. Later
				// dives reuse it with the current options and new data, so it is never added
				// twice.
				if (apneaTable == null)
				{
					apneaTable = new ApneaTable(apnea, currentOptions);
					apneaPanel.addProperty("", apneaTable, new Dimension(270, heightPanels - 140));
				}
				else
				{
					apneaTable.setOptions(currentOptions);
					apneaTable.update(apnea);
				}

				apneaTable.setVisible(true);
			}
			else if (apneaTable != null)
			{
				apneaTable.setVisible(false);
			}
		}
		else
		{
			valueApnLongest.setText(TCUtils.NONE);
			valueApnCount.setText(TCUtils.NONE);
			if (apneaTable != null)
				apneaTable.setVisible(false);
		}
	}

	/**
	 * Falls back to the first entry whenever nothing is selected, so getSelectedItem returns a
	 * value afterwards as long as the model is not empty.
	 */
	private void checkRangeComboItemSelected(JComboBox comboBox)
	{
		if (comboBox.getSelectedIndex() < 0)
			comboBox.setSelectedIndex(0);
	}

	/**
	 * Swim is tested before sport, apnea and gauge, so a dive that meets more than one test gets
	 * the first match; a dive that meets none is 0, scuba.
	 */
	private int setDiveKind(Dive dive)
	{
		int iKind = 0;

		if (DiveDictionary.isSwimMode(dive))
			iKind = 3;
		else if (DiveDictionary.isSportMode(dive))
			iKind = 4;
		else if (DiveDictionary.isApneaMode(dive))
			iKind = 2;
		else if (DiveDictionary.isGaugeMode(dive))
			iKind = 1;

		return iKind;
	}

	/**
	 * The tank combo can be used only when the dive has more than one bottle or is in gauge mode;
	 * otherwise it stays disabled after setAllActive enabled it.
	 */
	private void fillBottles(Dive dive)
	{
		comboTanks.setEnabled(isMultiGasGalileo(dive) || DiveDictionary.isGaugeMode(dive));

		setTanksUsed(dive);
		// The first row is selected before updateBottleView, so the O2 and pressure fields show
		// the first bottle of a newly loaded dive.
		bottleTable.setSelectedRow(0);
		updateBottleView();
	}

	/**
	 * True for more than one bottle, for example two bottles give true and one gives false.
	 */
	private boolean isMultiGasGalileo(Dive dive)
	{
		return dive.getEquipment().getBottles().size() > 1;
	}

	/**
	 * First fills the table and a default combo model built from the bottle count; trimix and
	 * 16-tissue dives then replace that model with per-bottle names.
	 */
	private void setTanksUsed(Dive dive)
	{
		bottleTable.setBottleList(dive.getEquipment().getBottles(), DiveDictionary.isTrimix(dive) || DiveDictionary.is16Tissue(dive), DiveDictionary.isGaugeMode(dive));

		int nbrTanks = dive.getEquipment().getBottles().size();
		// getTankString turns the bottle count into labels, for example 2 bottles give "1" and
		// "D".
		comboTanks.setModel(new DefaultComboBoxModel<String>(getTankString(nbrTanks)));

		if (DiveDictionary.isTrimix(dive) || DiveDictionary.is16Tissue(dive))
		{
			String cvTankTmx[] = new String[nbrTanks];

			// Slot i always belongs to bottle i, so combo indices stay aligned with table rows.
			// Outside gauge mode an inactive bottle leaves its slot null instead of shifting later
			// names up.
			for (int i = 0; i < dive.getEquipment().getBottles().size(); i++)
			{
				Bottle bottle = dive.getEquipment().getBottles().get(i);
				if (bottle.isBottleActive() || DiveDictionary.isGaugeMode(dive))
					cvTankTmx[i] = Resources.getString("mf.txt.bottle") + " " + bottle.getTankNo();
			}
			comboTanks.setModel(new DefaultComboBoxModel<String>(cvTankTmx));
		}
	}

	/**
	 * Counts of 1, 2 and 3 have fixed label sets; 0, negative or larger counts fall to the default
	 * single label.
	 */
	private String[] getTankString(int count)
	{
		String tanks[] = { Resources.getString("mf.txt.bottle") + " 1" };

		switch (count)
		{
			case 1:
			default:
				tanks = new String[] { Resources.getString("mf.txt.bottle") + " 1" };
				break;
			case 2:
				tanks = new String[] { Resources.getString("mf.txt.bottle") + " 1", Resources.getString("mf.txt.bottle") + " D" };
				break;
			case 3:
				tanks = new String[] { Resources.getString("mf.txt.bottle") + " 1", Resources.getString("mf.txt.bottle") + " 2", Resources.getString("mf.txt.bottle") + " 3" };
				break;
		}

		return tanks;
	}

	/**
	 * Writes back only what the user can change here: rating, suit, weight, comment and the O2 and
	 * pressures of the current bottle. It relies on fillContent having loaded this dive, because
	 * the bottle table and combos hold its state.
	 */
	public void flushContent(Dive dive)
	{
		dive.setVote(comboRating.getSelectedIndex());
		// The suit combo always has a selection after fillContent because of
		// checkRangeComboItemSelected, so getSelectedItem is non-null then. After clear() the
		// combo is at -1.
		dive.getEquipment().setSuit(comboSuite.getSelectedItem().toString());
		dive.getEquipment().setWeight((float) valueWeight.getValue());
		dive.setComment(textComment.getText());
		flushCurrentBottleData(dive);
	}

	/**
	 * The device number and feature set are combined into one device code through TCUtils, and the
	 * name for that code is looked up among the combo entries.
	 */
	private void fillDiveComputer(Dive dive)
	{
		byte device = DiveDictionary.getDeviceNumber(dive);
		int feature = DiveDictionary.getFeatureSet(dive);
		final int index = TCUtils.findStringInArray(TCUtils.getDeviceName(TCUtils.getFeaturedDeviceNumber(device, feature)), cvComputers);

		if (index >= 0)
		{
			comboComputers.setSelectedIndex(index);
		}
		else
		{
			// Any device name not in cvComputers selects the last entry, which is the "other"
			// text.
			comboComputers.setSelectedIndex(cvComputers.length - 1);
		}
	}

	/**
	 * arg sets most fields, isAir unlocks only start and end pressure, and isGauge additionally
	 * unlocks O2. Weight, comment, rating, suit and tanks are not touched here, so they keep the
	 * state setAllActive gave them.
	 */
	private void setEditable(boolean arg, boolean isAir, boolean isGauge)
	{
		valueStartPress.setEditable(isAir);
		valueEndPress.setEditable(isAir);
		valueO2Mix.setEditable(arg || isGauge);
		valuePPO2.setEditable(arg);
		valueDate.setEditable(arg);
		valueTime.setEditable(arg);
		valueDuration.setEditable(arg);
		valueSaturation.setEditable(arg);
		valueInterval.setEditable(arg);
		valueCNS.setEditable(arg);
		valueMaxDepth.setEditable(arg);
		valueAvgDepth.setEditable(arg);
		valueMBLevel.setEditable(arg);
		valueAvgHR.setEditable(arg);
		valueMinHR.setEditable(arg);
		valueMaxHR.setEditable(arg);
		valueApnLongest.setEditable(arg);
		valueApnCount.setEditable(arg);
		valueCalorie.setEditable(arg);
		valueStrokes.setEditable(arg);
		valueDistance.setEditable(arg);
		valueSwimDuration.setEditable(arg);
		valueSteps.setEditable(arg);
		valueStepsPerMinutes.setEditable(arg);
		valueAscent.setEditable(arg);
		valueDescent.setEditable(arg);
		valueSportDuration.setEditable(arg);
		valueMaxAltitude.setEditable(arg);
		valueMinAltitude.setEditable(arg);
		comboAltitude.setEnabled(arg);
		comboComputers.setEnabled(arg);
		comboDive.setEnabled(arg);
	}

	/**
	 * Sets every field and combo in the panel to the same state, including those setEditable
	 * leaves alone; fillContent calls it with true and clear calls it with false.
	 */
	private void setAllActive(boolean arg)
	{
		valueDate.setEditable(arg);
		valueTime.setEditable(arg);
		valueDuration.setEditable(arg);
		valueSaturation.setEditable(arg);
		valueInterval.setEditable(arg);
		valueCNS.setEditable(arg);
		valueMaxDepth.setEditable(arg);
		valueAvgDepth.setEditable(arg);
		valueMBLevel.setEditable(arg);
		valueAvgHR.setEditable(arg);
		valueMinHR.setEditable(arg);
		valueMaxHR.setEditable(arg);
		valueO2Mix.setEditable(arg);
		valuePPO2.setEditable(arg);
		valueApnLongest.setEditable(arg);
		valueApnCount.setEditable(arg);
		valueCalorie.setEditable(arg);
		valueStrokes.setEditable(arg);
		valueDistance.setEditable(arg);
		valueSwimDuration.setEditable(arg);
		valueSteps.setEditable(arg);
		valueStepsPerMinutes.setEditable(arg);
		valueAscent.setEditable(arg);
		valueDescent.setEditable(arg);
		valueMaxAltitude.setEditable(arg);
		valueMinAltitude.setEditable(arg);
		valueSportDuration.setEditable(arg);
		valueStartPress.setEditable(arg);
		valueEndPress.setEditable(arg);
		valueWeight.setEditable(arg);
		textComment.setEnabled(arg);
		comboRating.setEnabled(arg);
		comboSuite.setEnabled(arg);
		comboAltitude.setEnabled(arg);
		comboComputers.setEnabled(arg);
		comboDive.setEnabled(arg);
		comboTanks.setEnabled(arg);
	}

	/**
	 * Length options move the depth, distance and altitude panels together, the weight option
	 * moves weight, and the pressure option moves both pressures and ppO2.
	 */
	public void setOptions(Options options)
	{
		valueMaxDepth.switchUnit(options.getLength());
		valueAvgDepth.switchUnit(options.getLength());
		valueDistance.switchUnit(options.getLength());
		valueAscent.switchUnit(options.getLength());
		valueDescent.switchUnit(options.getLength());
		valueMaxAltitude.switchUnit(options.getLength());
		valueMinAltitude.switchUnit(options.getLength());
		// length unit 0 is metric
		if (options.getLength() == 0)
			comboAltitude.setModel(new DefaultComboBoxModel<String>(cvAltitudeM));
		else
			comboAltitude.setModel(new DefaultComboBoxModel<String>(cvAltitudeFT));
		// Replacing the altitude model resets its selection to the first band until fillContent
		// selects the dive's band again.
		valueWeight.switchUnit(options.getWeight());
		valueStartPress.switchUnit(options.getPressure());
		valueEndPress.switchUnit(options.getPressure());
		valuePPO2.switchUnit(options.getPressure());

		// Stored last, so a later fillContent computes calories and apnea data with these options.
		currentOptions = options;
	}

	/**
	 * Blanks every field for a state with no dive, shows the empty tank panel, and ends with every
	 * widget locked.
	 */
	public void clear()
	{
		// The editable states set here are overridden by setAllActive(false) at the end, which
		// disables everything.
		setEditable(true, false, false);
		valueDate.setText(TCUtils.NONE);
		valueTime.setText(TCUtils.NONE);
		valueDuration.setText(TCUtils.NONE);
		valueInterval.setText(TCUtils.NONE);
		valueSaturation.setText(TCUtils.NONE);
		valueCNS.setText(TCUtils.NONE);
		valueMaxDepth.setText(TCUtils.NONE);
		valueAvgDepth.setText(TCUtils.NONE);
		valueAvgHR.setText(TCUtils.NONE);
		valueMinHR.setText(TCUtils.NONE);
		valueMaxHR.setText(TCUtils.NONE);
		valueStartPress.setText(TCUtils.NONE);
		valueEndPress.setText(TCUtils.NONE);
		valueO2Mix.setText(TCUtils.NONE);
		valueCalorie.setText(TCUtils.NONE);
		valueDistance.setText(TCUtils.NONE);
		valueStrokes.setText(TCUtils.NONE);
		valueSwimDuration.setText(TCUtils.NONE);
		valueSteps.setText(TCUtils.NONE);
		valueStepsPerMinutes.setText(TCUtils.NONE);
		valueAscent.setText(TCUtils.NONE);
		valueDescent.setText(TCUtils.NONE);
		valueMaxAltitude.setText(TCUtils.NONE);
		valueMinAltitude.setText(TCUtils.NONE);
		valueSportDuration.setText(TCUtils.NONE);
		valuePPO2.setText(TCUtils.NONE);
		// Index -1 leaves the combos empty; flushContent should not run until fillContent has
		// selected items again.
		comboAltitude.setSelectedIndex(-1);
		comboRating.setSelectedIndex(-1);
		comboSuite.setSelectedIndex(-1);
		comboTanks.setSelectedIndex(-1);
		comboComputers.setSelectedIndex(-1);
		comboDive.setSelectedIndex(-1);
		valueMBLevel.setText(TCUtils.NONE);
		valueWeight.setText(TCUtils.NONE);
		textComment.setText(TCUtils.NONE);
		tankPanel.setVisible(true);
		swimPanel.setVisible(false);
		sportPanel.setVisible(false);
		apneaPanel.setVisible(false);
		// The apnea table is emptied but kept, so fillApnea can reuse it for the next apnea dive.
		clearApneaTable();
		setAllActive(false);
	}

	private void clearApneaTable()
	{
		if (apneaTable != null)
			apneaTable.clear();
	}

	/**
	 * Apnea dives skip the update. For other dives the bottle selected in the table gets the O2
	 * and pressure fields as ints and is stored back at the same list index.
	 */
	public void flushCurrentBottleData(Dive dive)
	{
		if (!DiveDictionary.isApneaMode(dive))
		{
			Bottle bottle = bottleTable.getCurrentBottle();
			if (bottle != null)
			{
				bottle.setO2mixture((int) valueO2Mix.getValue());
				bottle.setStartPressure((int) valueStartPress.getValue());
				bottle.setEndPressure((int) valueEndPress.getValue());
				// Putting the bottle back at its own index keeps the dive's bottle list in step
				// with the table row.
				dive.getEquipment().getBottles().set(bottleTable.getCurrentBottleIdx(), bottle);
			}
		}

	}

	/**
	 * Copies the selected bottle's ppO2 limit, O2 and pressures into the tank panel fields; with
	 * no bottle selected those fields are blanked.
	 */
	public void updateBottleView()
	{
		Bottle bottle = bottleTable.getCurrentBottle();

		if (bottle != null)
		{
			// The stored limit is divided by 1000, for example 1400 is shown as 1.40.
			valuePPO2.setValue(bottle.getPpo2Limit() / 1000d);
			valueO2Mix.setValue(bottle.getO2mixture());
			valueStartPress.setValue(bottle.getStartPressure());
			valueEndPress.setValue(bottle.getEndPressure());
			logger.debug("bottle.getEndPressure() " + bottle.getEndPressure());
			logger.debug("bottle.getHeMixture() " + bottle.getHeMixture());
		}
		else
		{
			valuePPO2.setText("");
			valueO2Mix.setText("");
			valueStartPress.setText("");
			valueEndPress.setText("");
		}
	}

	/**
	 * Shows the values of the bottle now selected in the table; the dive is the one displayed.
	 */
	public void updateBottleView(Dive dive)
	{
		updateBottleView();
	}

	/**
	 * No field shows the consumption itself, so the bottle values it is computed from are shown
	 * again.
	 */
	public void updateBottleConsumption(Dive dive)
	{
		updateBottleView(dive);
	}

	/**
	 * Selects the table row for the chosen combo index; index -1, which happens when the combo is
	 * cleared, is ignored.
	 */
	class ComboTankListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			JComboBox cb = (JComboBox) e.getSource();

			if (cb.getSelectedIndex() > -1)
			{
				bottleTable.onClick(0, cb.getSelectedIndex());
			}
		}
	}

	/**
	 * Only logs the newly selected row; it does not refresh the tank fields.
	 */
	class TankTableSelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			int row = bottleTable.getContentTable().getSelectedRow();
			logger.debug("row " + row + " selected");
		}
	}

	/**
	 * Uses the duration in minutes and the average heart rate with the person data from
	 * currentOptions. The heart-rate estimate and a reduced basal rate estimate are computed for
	 * the same duration, and the larger one is shown.
	 */
	public void updateCalories(int duration, int avgHR)
	{
		// A missing body height only shows a message; the calculation below still runs with the
		// stored values.
		isPersonValid();

		// formatWeight is called with a zero first argument and the body weight, and its result is
		// scaled by 1000 for the heart-rate formula, while the basal formulas use getBodyWeight
		// directly.
		double lv_weight = UnitUtils.formatWeight((byte) 0, currentOptions.getBodyWeight()) * 1000f;
		double lv_age = currentOptions.getAge();

		// without a measured heart rate, estimate it from the age
		if (avgHR <= 0)
		{
			// For age 40 this gives (220 - 40) / 2 = 90. The estimate is also shown in the average
			// heart rate field, replacing the NONE set earlier.
			avgHR = (int) ((220 - currentOptions.getAge()) / 2);
			valueAvgHR.setValue(avgHR);
		}

		// heart-rate based energy estimate versus a reduced basal metabolic rate; the larger one is shown
		double lv_CalHr = 0;
		double lv_Bmr = 0;
		double lv_CalBmr = 0;

		if (currentOptions.isMale())
		{
			// The bracket is divided by 4.184 and multiplied by the duration, so a zero duration
			// gives 0 for this estimate.
			lv_CalHr = (-55.0969d + 0.6309d * avgHR + 0.1988d * lv_weight + 0.2017d * lv_age) / 4.184 * duration;
			// For example, a male of 80 body weight, 180 height and 40 years gives 66 + 1096 + 900
			// - 272 = 1790.
			lv_Bmr = 66d + 13.7d * currentOptions.getBodyWeight() + 5d * currentOptions.getBodyHeight() - 6.8d * currentOptions.getAge();
		}
		else
		{
			lv_CalHr = (-20.4022d + 0.4472d * avgHR - 0.1263d * lv_weight + 0.074d * lv_age) / 4.184 * duration;
			lv_Bmr = 655d + 9.6d * currentOptions.getBodyWeight() + 1.8d * currentOptions.getBodyHeight() - 4.7d * currentOptions.getAge();
		}
		// Spreads the daily rate over the duration, for example 1800 / 60 * 60 minutes gives 1800.
		lv_CalBmr = (lv_Bmr / 60) * duration;
		// Takes away 0.8 of a third and divides by 16, so 1800 becomes (1800 - 480) / 16 = 82.5.
		lv_CalBmr = (lv_CalBmr - (lv_CalBmr / 3) * 0.8) / 16;
		// With both values at or below 0, for example for a zero duration, the next lines show
		// NONE.
		double lv_cal = (lv_CalBmr > lv_CalHr ? lv_CalBmr : lv_CalHr);
		if (lv_cal > 0)
			valueCalorie.setValue(lv_cal);
		else
			valueCalorie.setText(TCUtils.NONE);
	}

	/**
	 * Only warns through a dialog with no parent window; nothing is returned and updateCalories
	 * goes on regardless.
	 */
	public void isPersonValid()
	{
		if (currentOptions.getPerson().getBodyHeight() <= 0)
		{
			JOptionPane.showMessageDialog(null, Resources.getString("messages.person_new"));
		}
	}
}

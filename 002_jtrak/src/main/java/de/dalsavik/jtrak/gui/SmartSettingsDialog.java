/*
 * Shows and edits the settings of a dive computer read over an IrDA link. The dialog starts with a
 * no-data placeholder and switches to a layout chosen by the device type code. Loading and saving
 * each run once on a java.util.Timer thread, and the mode field acts as a busy flag while they do.
 * Each task stores the returned SmartSettings through loadSettingsCallback, and its finally block
 * calls updateView, which fills the form and picks the panel. Before a save, setData copies the
 * form back into the settings object; rollView rescales the shown values when the metric/imperial
 * radio buttons change.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.JTrakConstants;
import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinSettings_13;
import de.dalsavik.jtrak.dc.aladin_13.NitroxSettings_13;
import de.dalsavik.jtrak.dc.divereaders.aladin20.AladinSettings_20;
import de.dalsavik.jtrak.dc.aladin_20.NitroxSettings_20;
import de.dalsavik.jtrak.dc.divereaders.smartcom.SmartComSettings;
import de.dalsavik.jtrak.dc.smarttec.NitroxSettings_STec;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecSettings;
import de.dalsavik.jtrak.gui2.IrDAProgressCallback;
import de.dalsavik.jtrak.gui.swing.DoubleRadix;
import de.dalsavik.jtrak.gui.swing.IntRadix;
import de.dalsavik.jtrak.com.irda.IrDAConnection;
import de.dalsavik.jtrak.com.irda.ReadSettingsIrdaDZ;
import de.dalsavik.jtrak.com.irda.SaveSettingsIrdaDZ;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.SmartSettings;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JToolBar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Starts non-modal; showDialog switches it to modal before each display. It implements
 * IrDAProgressCallback so the shared progress dialog can report back through progressCallback.
 */
public class SmartSettingsDialog
	extends JDialog
	implements IrDAProgressCallback
{
	/**
	 * Threshold in the ppO2 field's own unit; saveSettings multiplies it by 1000 to compare with
	 * the stored integer limits, so 1.61 becomes 1610. It is public and not final, so the warning
	 * limit can change at run time, while updateView passes the literal 1.61 to the field's
	 * critical marker.
	 */
	public static double ppO2Mix_Critical = 1.61;
	/**
	 * Combo entries at indices 0 to 15; setComboReset maps hour values onto these indices, and the
	 * last entry, index 15, stands for any value not in the list and is read back by getComboReset
	 * as 0.
	 */
	private static String[] str_reset = { "1  h", "2  h", "3  h", "4  h", "5  h", "6  h", "8  h", "10 h", "12 h", "14 h",
			"16 h", "18 h", "24 h", "36 h", "48 h", "** h" };
	/**
	 * Backlight choices from 2 to 12 seconds in one-second steps, so an index always equals the
	 * duration minus 2; setData adds the 2 back when saving.
	 */
	private static String[] str_lduration = { "2 s", "3 s", "4 s", "5 s", "6 s", "7 s", "8 s", "9 s", "10 s", "11 s",
			"12 s" };
	/**
	 * Values for units_mode and old_units_mode; rollView turns each into code 0 or 1, used for
	 * both pressure and length.
	 */
	private static final byte UNITS_MODE_METRIK = 0;
	private static final byte UNITS_MODE_IMPERIAL = 1;
	/**
	 * Unit system currently shown in the form, set from the settings in updateView and by the unit
	 * radio buttons.
	 */
	private byte units_mode;
	/**
	 * Unit system shown before the last radio click; rollView converts field values from this
	 * system into units_mode.
	 */
	private byte old_units_mode = UNITS_MODE_METRIK;
	JToolBar iv_toolBar;
	JButton iv_bt_load;
	JButton iv_bt_save;
	JButton iv_bt_gas;
	JPanel iv_pn_main;
	JPanel iv_pn_data;
	JPanel iv_pn_info;
	JPanel iv_pn_units;
	JPanel iv_pn_buzzer;
	JPanel iv_pn_modus;
	JPanel iv_pn_depth_limit;
	JPanel iv_pn_display_duration;
	JPanel iv_pn_nitrox;
	JPanel iv_pn_accu;
	JPanel iv_pn_no_oxygen;
	JPanel iv_pn_oxygen;
	JPanel iv_pn_nodata;
	JLabel iv_txt_computer;
	JLabel iv_txt_computer_name;
	JLabel iv_txt_id;
	JLabel iv_txt_hw;
	JLabel iv_txt_sw;
	JLabel iv_txt_dives_count;
	JLabel iv_txt_dives_time;
	JLabel iv_txt_pressure;
	JLabel iv_txt_hw_value;
	JLabel iv_txt_sw_value;
	JLabel iv_txt_dives_count_value;
	JLabel iv_txt_dives_time_value;
	JLabel iv_txt_pressure_value;
	JLabel iv_txt_id_value;
	JLabel iv_txt_ppo_max;
	JLabel iv_txt_rueckstellung;
	JLabel iv_txt_tank_reserve;
	JLabel iv_txt_tank_warning;
	JLabel iv_txt_rbt_alarm_off;
	JLabel iv_txt_sens;
	JLabel iv_txt_tank_reserve_unit;
	JLabel iv_txt_tank_warning_unit;
	JLabel iv_txt_rbt_alarm_off_field;
	JLabel iv_txt_depth_limit_unit;
	JLabel iv_txt_ppo_max_unit;
	JRadioButton iv_rb_metrik;
	JRadioButton iv_rb_imper;
	JRadioButton iv_rb_buzzer_on;
	JRadioButton iv_rb_buzzer_off;
	JRadioButton iv_rb_depth_modus_on;
	JRadioButton iv_rb_depth_modus_off;
	JRadioButton iv_rb_temp_c;
	JRadioButton iv_rb_temp_f;
	JComboBox iv_cb_display;
	JComboBox iv_cb_reset;
	IntRadix iv_ir_depth_limit;
	IntRadix iv_ir_tank_reserve;
	IntRadix iv_ir_tank_warning;
	DoubleRadix iv_dr_ppo_max;
	JSlider iv_sl_sens;
	AccuDisplay iv_ad;
	/**
	 * Settings last returned by a read or write; while null, updateView keeps the no-data panel
	 * and the hidden save button.
	 */
	private SmartSettings iv_settings = null;
	/**
	 * Connection of the running transfer, kept so disconnect can terminate it when the progress
	 * dialog calls back.
	 */
	private IrDAConnection iv_con;
	/**
	 * Busy flag for the IrDA link: only MODE_DEFAULT lets loadSettings or saveSettings start; any
	 * other value makes them show the in-use message instead.
	 */
	private int mode = MODE_DEFAULT;
	/**
	 * One progress dialog shared by every load and save; it is handed to each connection and
	 * closed when the transfer ends.
	 */
	private IrDAProgressDialog iv_pd = null;
	private static Logger logger = Logger.getLogger(SmartSettingsDialog.class);

	/**
	 * Toolbar icons, resolved from the classpath once when the class loads.
	 */
	private static final URL IRDA_LOAD_PICTURE = SmartSettingsDialog.class.getResource("/images/SMART_LOAD.png");
	private static final URL IRDA_SAVE_PICTURE = SmartSettingsDialog.class.getResource("/images/SMART_SAVE.png");
	private static final int MODE_DEFAULT = 0;
	private static final int MODE_LOAD = 1;
	private static final int MODE_SAVE = 2;

	/**
	 * Builds every panel first, because addListeners attaches to buttons that initComponents
	 * creates. With no settings yet, updateView shows the no-data panel and hides the save button,
	 * so only loading is possible at first.
	 */
	public SmartSettingsDialog(
		JFrame owner)
	{
		super(owner, Resources.getString("ss.title"), false);
		initComponents();
		addListeners();
		setSize(700, 400);
		setResizable(false);
		updateView();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	} // end constructor

	/**
	 * Puts the toolbar in row 0 and the bordered main panel in row 1, which takes all extra space;
	 * the progress dialog gets this dialog as its callback. The oxygen, device and no-data panels
	 * are only built here and are placed into iv_pn_main later by the show methods.
	 */
	private void initComponents()
	{
		iv_pn_main = new JPanel(new BorderLayout());
		Container lv_c = getContentPane();
		lv_c.setLayout(new GridBagLayout());
		iv_pn_main.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		initToolBar();
		iv_pd = new IrDAProgressDialog(this, Resources.getString("id.title"), this);
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
		lv_c.add(iv_toolBar, gbc);
		gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		lv_c.add(iv_pn_main, gbc);
		initOxygenPane();
		initNoOxygenPane();
		initNoDataPanel();
	} // end method initComponents

	/**
	 * Two icon-only buttons with load first in the bar; their actions are attached in
	 * addListeners.
	 */
	private void initToolBar()
	{
		iv_toolBar = new JToolBar();
		iv_bt_save = new JButton(new ImageIcon(IRDA_SAVE_PICTURE));
		iv_bt_load = new JButton(new ImageIcon(IRDA_LOAD_PICTURE));
		iv_bt_save.setBorderPainted(false);
		iv_bt_load.setBorderPainted(false);
		iv_toolBar.setFloatable(false); // nicht loesbar von der container
		iv_toolBar.add(iv_bt_load);
		iv_toolBar.add(iv_bt_save);
	} // end method initToolbar

	/**
	 * Builds the tank pressure, buzzer-off and sensitivity controls in two rows of label, field
	 * and unit columns. The init methods for the SmartCom, SmartZ and SmartTec layouts add it, and
	 * only SmartCom settings fill its values in updateView and setData.
	 */
	private void initOxygenPane()
	{
		iv_pn_oxygen = new JPanel(new GridBagLayout());
		iv_txt_tank_reserve = new JLabel(Resources.getString("ss.txt.tank_reserve") + ":");
		iv_txt_tank_warning = new JLabel(Resources.getString("ss.txt.tank_warning") + ":");
		iv_txt_rbt_alarm_off = new JLabel(Resources.getString("ss.txt.rbt_buzzer_off") + ":");
		iv_txt_sens = new JLabel(Resources.getString("ss.txt.work_sensitivity") + ":");
		// Starts with the metric parameters 20, 120, 5; updateView and rollView switch them to
		// 300, 1750, 50 for imperial units.
		iv_ir_tank_reserve = new IntRadix(20, 120, 5);
		iv_txt_tank_reserve_unit = new JLabel("bar");
		iv_ir_tank_warning = new IntRadix(50, 200, 5);
		iv_txt_tank_warning_unit = new JLabel("bar");
		// Initial text only; updateView and rollView overwrite it from the SmartCom buzzer-off
		// value.
		iv_txt_rbt_alarm_off_field = new JLabel("6,5 m");
		// Range -12 to 12, converted to and from the device value by TCUtils.getWorkSensStep and
		// getWorkSensValue.
		iv_sl_sens = new JSlider(-12, 12);
		iv_pn_oxygen.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.txt.oxygen_title")));
		// Standard labels at a spacing of 12 fall on -12, 0 and 12, so the three puts replace
		// exactly those entries with text.
		Hashtable tb = iv_sl_sens.createStandardLabels(12);
		tb.put(new Integer(-12), new JLabel(Resources.getString("ss.txt.minimum")));
		tb.put(new Integer(0), new JLabel(Resources.getString("ss.txt.normal")));
		tb.put(new Integer(12), new JLabel(Resources.getString("ss.txt.maximum")));
		iv_sl_sens.setLabelTable(tb);
		iv_sl_sens.setPaintTicks(true);
		iv_sl_sens.setPaintLabels(true);

		iv_ir_tank_reserve.setMinimumSize(new Dimension(70, 22));
		iv_ir_tank_reserve.setPreferredSize(new Dimension(70, 22));
		iv_ir_tank_warning.setMinimumSize(new Dimension(70, 22));
		iv_ir_tank_warning.setPreferredSize(new Dimension(70, 22));
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_oxygen.add(iv_txt_tank_reserve, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0);
		iv_pn_oxygen.add(iv_ir_tank_reserve, gbc);
		gbc = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 2, 5, 5), 0, 0);
		iv_pn_oxygen.add(iv_txt_tank_reserve_unit, gbc);
		gbc = new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_oxygen.add(iv_txt_tank_warning, gbc);
		gbc = new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0);
		iv_pn_oxygen.add(iv_ir_tank_warning, gbc);
		gbc = new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 2, 5, 5), 0, 0);
		iv_pn_oxygen.add(iv_txt_tank_warning_unit, gbc);

		gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_oxygen.add(iv_txt_rbt_alarm_off, gbc);
		gbc = new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0);
		iv_pn_oxygen.add(iv_txt_rbt_alarm_off_field, gbc);
		gbc = new GridBagConstraints(3, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_oxygen.add(iv_txt_sens, gbc);
		// The slider spans the warning field and unit columns and is the only item here with
		// horizontal weight, so it takes the extra width.
		gbc = new GridBagConstraints(4, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_oxygen.add(iv_sl_sens, gbc);
	} // end method initOxygenPane

	/**
	 * Builds the panel shared by every device layout: info across the top, then units, buzzer and
	 * depth mode in row 1, with depth limit and backlight stacked in column 0 while nitrox and
	 * battery each span rows 2 and 3. The sub-panels must exist before these add calls, which is
	 * why the init calls come first.
	 */
	private void initNoOxygenPane()
	{
		iv_pn_no_oxygen = new JPanel(new GridBagLayout());
		initInfoPane();
		initUnitsPane();
		initBuzzerPane();
		initModusPane();
		initDepthLimitPane();
		initLightPane();
		initNitroxPane();
		initAccuPane();

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_info, gbc);
		gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_units, gbc);
		gbc = new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_buzzer, gbc);
		gbc = new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_modus, gbc);
		gbc = new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_depth_limit, gbc);
		gbc = new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_display_duration, gbc);
		gbc = new GridBagConstraints(1, 2, 1, 2, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_nitrox, gbc);
		gbc = new GridBagConstraints(2, 2, 1, 2, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_no_oxygen.add(iv_pn_accu, gbc);
	} // end method initNoOxygenPane

	/**
	 * A six-column grid of label and value pairs in which only the value columns get horizontal
	 * weight. The "Test" texts are replaced by updateView once settings exist.
	 */
	private void initInfoPane()
	{
		iv_pn_info = new JPanel();
		iv_txt_hw = new JLabel(Resources.getString("ss.txt.hardware") + ":");
		iv_txt_sw = new JLabel(Resources.getString("ss.txt.software") + ":");
		iv_txt_dives_count = new JLabel(Resources.getString("ss.txt.dives_count") + ":");
		iv_txt_dives_time = new JLabel(Resources.getString("ss.txt.total_time") + ":");
		iv_txt_pressure = new JLabel(Resources.getString("ss.txt.pressure") + ":");
		iv_txt_id = new JLabel(Resources.getString("ss.txt.smart_id") + ":");
		iv_txt_hw_value = new JLabel("Test");
		iv_txt_sw_value = new JLabel("Test");
		iv_txt_dives_count_value = new JLabel("Test");
		iv_txt_dives_time_value = new JLabel("Test");
		iv_txt_pressure_value = new JLabel("Test");
		iv_txt_id_value = new JLabel("Test");
		iv_pn_info.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.txt.info_title")));
		iv_pn_info.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_id, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 1, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
				5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_id_value, gbc);
		gbc = new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_hw, gbc);
		gbc = new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_hw_value, gbc);
		gbc = new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_sw, gbc);
		gbc = new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_sw_value, gbc);
		gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_dives_count, gbc);
		gbc = new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_dives_count_value, gbc);
		gbc = new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_dives_time, gbc);
		gbc = new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_dives_time_value, gbc);
		gbc = new GridBagConstraints(4, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_pressure, gbc);
		gbc = new GridBagConstraints(5, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_info.add(iv_txt_pressure_value, gbc);
	} // end method initInfoPane

	/**
	 * Two button groups keep the unit system and temperature choices independent. The 2 by 2 grid
	 * fills row by row, so metric and °C share the top row and imperial and °F the bottom.
	 */
	private void initUnitsPane()
	{
		ButtonGroup bg = new ButtonGroup();
		ButtonGroup bg2 = new ButtonGroup();
		iv_pn_units = new JPanel(new GridLayout(2, 2));
		iv_rb_imper = new JRadioButton(Resources.getString("ss.txt.imperial"));
		iv_rb_metrik = new JRadioButton(Resources.getString("ss.txt.metric"));
		iv_rb_temp_c = new JRadioButton("\u00B0C");
		iv_rb_temp_f = new JRadioButton("\u00B0F");
		iv_pn_units.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.panel.measuring_units")));
		bg.add(iv_rb_metrik);
		bg.add(iv_rb_imper);
		bg2.add(iv_rb_temp_c);
		bg2.add(iv_rb_temp_f);
		iv_pn_units.add(iv_rb_metrik);
		iv_pn_units.add(iv_rb_temp_c);
		iv_pn_units.add(iv_rb_imper);
		iv_pn_units.add(iv_rb_temp_f);
	} // end method initUnitsPane

	/**
	 * On and off buttons in one group, so at most one is selected; setData reads only the on
	 * button.
	 */
	private void initBuzzerPane()
	{
		ButtonGroup bg = new ButtonGroup();
		iv_pn_buzzer = new JPanel(new GridLayout(2, 1));
		iv_pn_buzzer.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.panel.buzzer")));
		iv_rb_buzzer_on = new JRadioButton(Resources.getString("ss.txt.on"));
		iv_rb_buzzer_off = new JRadioButton(Resources.getString("ss.txt.off"));
		bg.add(iv_rb_buzzer_on);
		bg.add(iv_rb_buzzer_off);
		iv_pn_buzzer.add(iv_rb_buzzer_on);
		iv_pn_buzzer.add(iv_rb_buzzer_off);
	} // end method initBuzzerPane

	/**
	 * Same on/off pattern as the buzzer pane; setData stores the on state through setGaugeModeON.
	 */
	private void initModusPane()
	{
		ButtonGroup bg = new ButtonGroup();
		iv_pn_modus = new JPanel(new GridLayout(2, 1));
		iv_pn_modus.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.panel.depth_measuring")));
		iv_rb_depth_modus_on = new JRadioButton(Resources.getString("ss.txt.on"));
		iv_rb_depth_modus_off = new JRadioButton(Resources.getString("ss.txt.off"));
		bg.add(iv_rb_depth_modus_on);
		bg.add(iv_rb_depth_modus_off);
		iv_pn_modus.add(iv_rb_depth_modus_on);
		iv_pn_modus.add(iv_rb_depth_modus_off);
	} // end method initModusPane

	/**
	 * Starts with the metric parameters 5, 100, 5; imperial settings switch it to 20, 330, 10.
	 */
	private void initDepthLimitPane()
	{
		iv_pn_depth_limit = new JPanel();
		iv_pn_depth_limit.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		iv_ir_depth_limit = new IntRadix(5, 100, 5);
		iv_txt_depth_limit_unit = new JLabel("m");
		iv_ir_depth_limit.setPreferredSize(new Dimension(60, 22));
		iv_ir_depth_limit.setMinimumSize(new Dimension(60, 22));
		iv_pn_depth_limit.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.panel.depth_limit")));
		iv_pn_depth_limit.add(iv_ir_depth_limit);
		iv_pn_depth_limit.add(iv_txt_depth_limit_unit);
	} // end method initDepthLimitPane

	/**
	 * Backlight combo over str_lduration, in a horizontal box inside a titled border.
	 */
	private void initLightPane()
	{
		iv_pn_display_duration = new JPanel();
		iv_cb_display = new JComboBox(str_lduration);
		iv_pn_display_duration.setLayout(new BoxLayout(iv_pn_display_duration, BoxLayout.LINE_AXIS));
		iv_pn_display_duration.setBorder(BorderFactory.createTitledBorder(Resources
				.getString("ss.panel.backlight_duration")));
		iv_cb_display.setPreferredSize(new Dimension(100, 20));
		iv_cb_display.setMaximumSize(new Dimension(80, 20));
		iv_cb_display.setMinimumSize(new Dimension(30, 20));
		iv_pn_display_duration.add(iv_cb_display);
	} // end method initLightPane

	/**
	 * Creates the nitrox controls without adding them; updateNitroxPane places them once the
	 * settings class is known. The gas button must exist here because addListeners attaches to it.
	 */
	private void initNitroxPane()
	{
		iv_pn_nitrox = new JPanel(new GridBagLayout());
		iv_txt_ppo_max = new JLabel(Resources.getString("ss.txt.ppo2_max") + ":");
		iv_txt_rueckstellung = new JLabel(Resources.getString("ss.txt.reset_o2_mix") + ":");
		// Parameters 1.0, 1.95, 0.05 with the resource locale; updateView applies the same
		// parameters again and marks 1.61 as critical.
		iv_dr_ppo_max = new DoubleRadix(1.0, 1.95, 0.05, Resources.getLocale());
		iv_txt_ppo_max_unit = new JLabel("bar");
		iv_cb_reset = new JComboBox(str_reset);
		iv_bt_gas = new JButton(Resources.getString("ns.title") + "...");
		iv_pn_nitrox.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.panel.nitroxsettings")));
	} // end method initNitroxPane

	/**
	 * Rebuilds the nitrox pane for the current settings class; removeAll first keeps repeated
	 * calls from stacking components. SmartTec and both Aladin classes get the gas button, which
	 * opens a separate dialog. Every other class gets the ppO2 field and its unit. The reset combo
	 * goes into row 1 in both cases.
	 */
	private void updateNitroxPane()
	{
		iv_pn_nitrox.removeAll();
		GridBagConstraints gbc;
		if (iv_settings instanceof SmartTecSettings || iv_settings instanceof AladinSettings_20
				|| iv_settings instanceof AladinSettings_13)
		{
			// Row 2 across three columns, leaving row 0 empty for these devices.
			GridBagConstraints gbc1 = new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
			iv_pn_nitrox.add(iv_bt_gas, gbc1);
		} // end if
		else
		{
			gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			iv_pn_nitrox.add(iv_txt_ppo_max, gbc);
			gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 0), 0, 0);
			iv_pn_nitrox.add(iv_dr_ppo_max, gbc);
			gbc = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 2, 5, 5), 0, 0);
			iv_pn_nitrox.add(iv_txt_ppo_max_unit, gbc);
		} // end else
		gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_nitrox.add(iv_txt_rueckstellung, gbc);
		gbc = new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_nitrox.add(iv_cb_reset, gbc);
	} // end method updateNitroxPane

	/**
	 * Battery meter on the left spanning two rows, with the maximum label anchored at the top and
	 * the minimum label at the bottom beside it; updateView sets the meter value.
	 */
	private void initAccuPane()
	{
		JLabel lv_txt_min = new JLabel(Resources.getString("ss.txt.minimum"));
		JLabel lv_txt_max = new JLabel(Resources.getString("ss.txt.maximum"));
		iv_pn_accu = new JPanel(new GridBagLayout());
		iv_pn_accu.setBorder(BorderFactory.createTitledBorder(Resources.getString("ss.txt.battery")));
		iv_ad = new AccuDisplay();

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_accu.add(iv_ad, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_accu.add(lv_txt_max, gbc);
		gbc = new GridBagConstraints(1, 1, 1, 2, 1.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_accu.add(lv_txt_min, gbc);
	} // end method initAccuPane

	/**
	 * Each init*Panel method builds a fresh data panel with the computer name on top and the
	 * shared iv_pn_no_oxygen below. Adding a Swing component to a new container removes it from
	 * its old one, so the shared panes move into the newest layout. This layout has no oxygen
	 * pane.
	 */
	private void initAladinPanelv13()
	{
		iv_pn_data = new JPanel(new GridBagLayout());
		iv_txt_computer = new JLabel(Resources.getString("ss.txt.computer"));
		iv_txt_computer_name = new JLabel("Aladin Prime/Tec/One");
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer_name, gbc);
		gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_no_oxygen, gbc);
		updateNitroxPane();
	} // end method initAladinPanelv13

	/**
	 * Same layout as the v1.3 panel apart from the name shown, again without the oxygen pane.
	 */
	private void initAladinPanelv20()
	{
		iv_pn_data = new JPanel(new GridBagLayout());
		iv_txt_computer = new JLabel(Resources.getString("ss.txt.computer"));
		iv_txt_computer_name = new JLabel("Aladin Prime/Tec/One/Tec2G");
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer_name, gbc);
		gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_no_oxygen, gbc);
		updateNitroxPane();
	} // end method initAladinPanelv20

	/**
	 * SmartPro layout without the oxygen pane, which is why showSmartProPanel uses a smaller
	 * height.
	 */
	private void initSmartProPanel()
	{
		iv_pn_data = new JPanel(new GridBagLayout());
		iv_txt_computer = new JLabel(Resources.getString("ss.txt.computer"));
		iv_txt_computer_name = new JLabel("SmartPro");
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer_name, gbc);
		gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_no_oxygen, gbc);
		updateNitroxPane();
	} // end method initSmartProPanel

	/**
	 * SmartCom layout: the shared device pane plus the oxygen pane in row 2, whose values
	 * updateView fills from SmartComSettings.
	 */
	private void initSmartComPanel()
	{
		iv_pn_data = new JPanel(new GridBagLayout());
		iv_txt_computer = new JLabel(Resources.getString("ss.txt.computer"));
		iv_txt_computer_name = new JLabel("SmartCom");
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer_name, gbc);
		gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_no_oxygen, gbc);
		gbc = new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_oxygen, gbc);
		updateNitroxPane();
	} // end method initSmartComPanel

	/**
	 * SmartZ layout, laid out like SmartCom's; the oxygen pane's fields are filled only when the
	 * settings object is a SmartComSettings.
	 */
	private void initSmartZPanel()
	{
		iv_pn_data = new JPanel(new GridBagLayout());
		iv_txt_computer = new JLabel(Resources.getString("ss.txt.computer"));
		iv_txt_computer_name = new JLabel("SmartZ");
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer_name, gbc);
		gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_no_oxygen, gbc);
		gbc = new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_oxygen, gbc);
		updateNitroxPane();
	} // end method initSmartZPanel

	/**
	 * SmartTec layout with the oxygen pane; its nitrox pane holds the gas button instead of the
	 * ppO2 field.
	 */
	private void initSmartTecPanel()
	{
		iv_pn_data = new JPanel(new GridBagLayout());
		iv_txt_computer = new JLabel(Resources.getString("ss.txt.computer"));
		iv_txt_computer_name = new JLabel("SmartTec");
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer, gbc);
		gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_txt_computer_name, gbc);
		gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_no_oxygen, gbc);
		gbc = new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		iv_pn_data.add(iv_pn_oxygen, gbc);
		updateNitroxPane();
	} // end method initSmartTecPanel

	/**
	 * Shown whenever updateView finds iv_settings null.
	 */
	private void initNoDataPanel()
	{
		iv_pn_nodata = new JPanel();
		iv_pn_nodata.add(new JLabel(Resources.getString("ss.txt.no_data")));
	} // end method initNoDataPanel

	/**
	 * Wires the toolbar, unit and gas buttons. Each unit button copies units_mode into
	 * old_units_mode before overwriting it, so rollView knows which system the shown values are
	 * in; clicking the already selected button makes both equal.
	 */
	private void addListeners()
	{
		iv_bt_save.addActionListener(new ActionListener()
		{
			public void actionPerformed(
				ActionEvent e)
			{
				saveSettings();
			} // end method actionPerformed
		}); // end Anonymous listener

		iv_bt_load.addActionListener(new ActionListener()
		{
			public void actionPerformed(
				ActionEvent e)
			{
				loadSettings();
			} // end method actionPerformed
		}); // end Anonymous listener

		iv_rb_imper.addActionListener(new ActionListener()
		{
			public void actionPerformed(
				ActionEvent e)
			{
				old_units_mode = units_mode;
				units_mode = UNITS_MODE_IMPERIAL;
				rollView();
			} //end method actionperformed
		});

		iv_rb_metrik.addActionListener(new ActionListener()
		{
			public void actionPerformed(
				ActionEvent e)
			{
				old_units_mode = units_mode;
				units_mode = UNITS_MODE_METRIK;
				rollView();
			} //end method actionperformed
		});
		iv_bt_gas.addActionListener(new ActionListener()
		{
			public void actionPerformed(
				ActionEvent e)
			{
				showNitroxSettings();
			} //end method actionperformed
		});
	} // end method addListeners

	/**
	 * Each show method clears the main panel, builds the layout for one device type and resizes
	 * the window to fit; the init call must come before the add because it creates the new
	 * iv_pn_data.
	 */
	private void showSmartTecPanel()
	{
		iv_pn_main.removeAll();
		initSmartTecPanel();
		iv_pn_main.add(iv_pn_data, BorderLayout.CENTER);
		setSize(700, 550);
	} // end method showSmartTecPanel

	private void showSmartZPanel()
	{
		iv_pn_main.removeAll();
		initSmartZPanel();
		iv_pn_main.add(iv_pn_data, BorderLayout.CENTER);
		setSize(700, 550);
	} // end method showSmartZPanel

	private void showSmartComPanel()
	{
		iv_pn_main.removeAll();
		initSmartComPanel();
		iv_pn_main.add(iv_pn_data, BorderLayout.CENTER);
		setSize(700, 550);
	} // end method showSmartComPanel

	/**
	 * Height 450 instead of 550 because this layout has no oxygen pane.
	 */
	private void showSmartProPanel()
	{
		iv_pn_main.removeAll();
		initSmartProPanel();
		iv_pn_main.add(iv_pn_data, BorderLayout.CENTER);
		setSize(700, 450);
	} // end method showSmartProPanel

	private void showAladinPanelv13()
	{
		iv_pn_main.removeAll();
		initAladinPanelv13();
		iv_pn_main.add(iv_pn_data, BorderLayout.CENTER);
		setSize(700, 550);
	} // end method showAladinPanelv13

	private void showAladinPanelv20()
	{
		iv_pn_main.removeAll();
		initAladinPanelv20();
		iv_pn_main.add(iv_pn_data, BorderLayout.CENTER);
		setSize(700, 550);
	} // end method showAladinPanelv20

	/**
	 * Hides save so no write can start without settings; updateView makes it visible again once
	 * settings are loaded.
	 */
	private void showNoDataPanel()
	{
		iv_pn_main.removeAll();
		iv_pn_main.add(iv_pn_nodata, BorderLayout.CENTER);
		iv_bt_save.setVisible(false);
		setSize(700, 400);
	} // end method showNoDataPanel

	/**
	 * Starts a read only while no transfer runs. The read runs on a new java.util.Timer thread
	 * with zero delay, so the caller returns at once while the IrDA exchange and progress dialog
	 * proceed.
	 */
	public void loadSettings()
	{
		if(mode == MODE_DEFAULT)
		{
			mode = MODE_LOAD;
			final Timer utilTimer = new Timer();
			TimerTask timerTask = new TimerTask()
			{
				public void run()
				{
					// Cancelling inside the task lets this run finish and then ends the timer
					// thread, so each load uses its thread once.
					utilTimer.cancel();
					try
					{
						iv_con = new ReadSettingsIrdaDZ(iv_pd);
						// The result replaces iv_settings through a cast to SmartSettings; a null
						// result clears any earlier settings and triggers the not-supported
						// message below.
						loadSettingsCallback(((ReadSettingsIrdaDZ) iv_con).executeReadSettings());
						iv_pd.closeDialog();
						if(iv_settings == null)
							showNotSupportedMessage();
					} // end try
					catch(UserTerminationException e)
					{
						// A user cancel closes the progress dialog without a message; the return
						// still runs the finally block.
						logger.debug(e);
						iv_pd.closeDialog();
						return;
					} // end catch
					catch(Exception e)
					{
						// Any other failure, including a ClassCastException from a result that is
						// not a SmartSettings, logs the trace, closes the progress dialog and
						// reports a connection error.
						logger.error("STEP 1");
						// Level.ERROR.isGreaterOrEqual(effective level) holds when the logger's
						// level is ERROR or finer, so the trace text is only built when it would
						// be logged.
						if(Level.ERROR.isGreaterOrEqual(logger.getEffectiveLevel()))
						{
							ByteArrayOutputStream bs = new ByteArrayOutputStream();
							PrintStream ps = new PrintStream(bs);
							ps.println("Error stack trace:");
							e.printStackTrace(ps);
							logger.error(bs.toString());
						} // end if
						logger.error("STEP 2");
						iv_pd.closeDialog();
						logger.error("STEP 3");
						showDisconnectMessage();
						logger.error("STEP 4");
					} // end catch
					finally
					{
						// Clearing the busy flag before updateView lets a new transfer start even
						// if the refresh fails; a failing updateView is only logged here.
						mode = MODE_DEFAULT;
						try
						{
							updateView();
						} // end try
						catch(Exception e)
						{
							if(Level.ERROR.isGreaterOrEqual(logger.getEffectiveLevel()))
							{
								ByteArrayOutputStream bs = new ByteArrayOutputStream();
								PrintStream ps = new PrintStream(bs);
								ps.println("Error stack trace:");
								e.printStackTrace(ps);
								logger.error(bs.toString());
							} // end if
						} // end catch
					} // end finally
				} // end method run
			}; // end anonymous TimerTask
			utilTimer.schedule(timerTask, 0);
		} // end if
		else
			showIrdaInUseMessage();
	} // end method loadSettings

	/**
	 * Copies the form into the settings with setData, asks for confirmation when a ppO2 limit
	 * reaches the critical value, then writes the settings on a one-shot timer thread. setData
	 * runs before the busy check, so the settings object takes the form's values even when the
	 * save is refused with the in-use message. It expects iv_settings to be loaded, which matches
	 * the save button being hidden whenever updateView finds none.
	 */
	private void saveSettings()
	{
		logger.debug("start");
		setData();
		boolean lvPPOWarn = false;
		// getMaxPPO holds thousandths, as setData stores the field value times 1000; with the
		// default limit of 1610, a field value of 1.65 (1650) warns and 1.60 (1600) does not.
		if(iv_settings.getMaxPPO() >= ppO2Mix_Critical * 1000)
		{
			lvPPOWarn = true;
		}
		else if(iv_settings instanceof SmartTecSettings)
		{
			// SmartTec settings carry two more ppO2 limits, checked only when the main one is
			// below the limit.
			lvPPOWarn = ((SmartTecSettings) iv_settings).getMax_ppo_2() >= ppO2Mix_Critical * 1000
					|| ((SmartTecSettings) iv_settings).getMax_ppo_d() >= ppO2Mix_Critical * 1000;
		} // end else
		if(mode == MODE_DEFAULT)
		{
			if(lvPPOWarn)
			{
				// Cancelling returns before mode changes, so no transfer starts and the link stays
				// free.
				if(JOptionPane.showConfirmDialog(this, Resources.getString("messages.ppo2max"),
						Resources.getString("messages.jtrak.warning"), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
					return;
			} // end if

			mode = MODE_SAVE;
			final Timer utilTimer = new Timer();
			TimerTask timerTask = new TimerTask()
			{
				public void run()
				{
					utilTimer.cancel();
					try
					{
						// The object returned by executeSaveSettings replaces iv_settings, and the
						// finally block redraws the form from it.
						iv_con = new SaveSettingsIrdaDZ(iv_pd, iv_settings);
						loadSettingsCallback(((SaveSettingsIrdaDZ) iv_con).executeSaveSettings());
						iv_pd.closeDialog();
					} // end try
					catch(UserTerminationException e)
					{
						logger.debug(e);
						iv_pd.closeDialog();
						return;
					} // end catch
					catch(Exception e)
					{
						if(Level.ERROR.isGreaterOrEqual(logger.getEffectiveLevel()))
						{
							ByteArrayOutputStream bs = new ByteArrayOutputStream();
							PrintStream ps = new PrintStream(bs);
							ps.println("Error stack trace:");
							e.printStackTrace(ps);
							logger.error(bs.toString());
						} // end if
						iv_pd.closeDialog();
						showDisconnectMessage();
						return;
					} // end catch
					finally
					{
						// Runs on every exit path, including the cancel and error returns: the
						// view is rebuilt from iv_settings first, then the link is marked free.
						updateView();
						mode = MODE_DEFAULT;
					} // end finally
				} // end method run
			}; // end anonymous TimerTask
			utilTimer.schedule(timerTask, 0);
		} // end if
		else
			showIrdaInUseMessage();
		// Logged right after scheduling, so it does not mean the transfer has finished.
		logger.debug("leaved");
	} // end method saveSettings

	/**
	 * Message helpers use this dialog as parent and take their text from Resources by key.
	 */
	private void showDisconnectMessage()
	{
		JOptionPane.showMessageDialog(this, Resources.getString("messages.connection_error"));
	} // end method showDisconnectMessage

	private void showIrdaInUseMessage()
	{
		JOptionPane.showMessageDialog(this, Resources.getString("messages.irda_device_error"));
	} // end method showIrdaInUseMessage

	private void showNotSupportedMessage()
	{
		JOptionPane.showMessageDialog(this, Resources.getString("messages.ttce_dc_mismatch"));
	} // end method showNotSupportedMessage

	private void showConnectTimeoutMessage()
	{
		JOptionPane.showMessageDialog(this, Resources.getString("messages.connection_timeout"));
	} // end method showConnectTimeoutMessage

	/**
	 * Fills every control from iv_settings, then swaps in the layout for the device type and makes
	 * sure the dialog is shown; with no settings it shows the no-data panel instead. Field
	 * parameters are reset to the stored unit system before any value is set into those fields.
	 */
	private void updateView()
	{
		if(iv_settings != null)
		{
			// The stored unit system picks both the radio button and the field parameters: metric
			// uses 5, 100, 5 for depth, 20, 120, 5 for reserve and 50, 200, 5 for warning;
			// imperial uses 20, 330, 10, then 300, 1750, 50 and 750, 2900, 50.
			if(iv_settings.getMetric())
			{
				iv_rb_metrik.setSelected(true);
				units_mode = UNITS_MODE_METRIK;
				iv_ir_depth_limit.setParameters(5, 100, 5);
				iv_ir_tank_reserve.setParameters(20, 120, 5);
				iv_ir_tank_warning.setParameters(50, 200, 5);
			}
			else
			{
				iv_rb_imper.setSelected(true);
				units_mode = UNITS_MODE_IMPERIAL;
				iv_ir_depth_limit.setParameters(20, 330, 10);
				iv_ir_tank_reserve.setParameters(300, 1750, 50);
				iv_ir_tank_warning.setParameters(750, 2900, 50);
			} // end else
			iv_dr_ppo_max.setParameters(1.0, 1.95, 0.05);
			iv_dr_ppo_max.setCritical(1.61);
			iv_bt_save.setVisible(true);
			// The ID label is the device ID followed by the value from TCUtils.getSumDeviceID,
			// padded to two digits: a value of 7 appends "07", a value of 42 appends "42".
			long lv_long = TCUtils.getSumDeviceID(iv_settings.getDeviceID());
			iv_txt_id_value.setText(iv_settings.getDeviceID()
					+ (lv_long < 10 ? "0" : "")
					+ lv_long);
			iv_txt_hw_value.setText(iv_settings.get_hardware_version() + "");
			iv_txt_sw_value.setText(iv_settings.get_software_version() + "");
			iv_txt_dives_count_value.setText(iv_settings.get_total_number_dives() + "");
			iv_txt_dives_time_value.setText(UnitUtils.formatMinutes((int) iv_settings.get_time_counter()));
			// The ambient pressure goes through formatPressure for the stored unit and is
			// multiplied by 0.980666. Unit 1 shows the result formatted with its prefix; any other
			// unit rounds the value times 1000 into mbar, so 1.013 becomes "1013mbar".
			double lv_double = UnitUtils.formatPressure(iv_settings.getUnitPressure(), iv_settings.get_ambient_pressure())
					* 0.980666;
			iv_txt_pressure_value.setText(iv_settings.getUnitPressure() == 1 ? UnitUtils
					.formatDouble(lv_double) + UnitUtils.getPressurePrefix(iv_settings.getUnitPressure()) : Math.round(
					lv_double * 1000)
					+ "mbar");
			// The raw battery value is multiplied by 0.00152587890625 and rounded, so a raw 40000
			// gives 61.035 and sets the meter to 61.
			iv_ad.setValue((int) Math.round(iv_settings.get_battery() * 0.00152587890625));
			if(iv_settings.getCelsius())
				iv_rb_temp_c.setSelected(true);
			else
				iv_rb_temp_f.setSelected(true);
			if(iv_settings.getAllarmsON())
				iv_rb_buzzer_on.setSelected(true);
			else
				iv_rb_buzzer_off.setSelected(true);
			if(iv_settings.getGaugeModeON())
				iv_rb_depth_modus_on.setSelected(true);
			else
				iv_rb_depth_modus_off.setSelected(true);
			// ppO2 always uses pressure unit 0 for both value and unit label, whatever unit system
			// the device uses, while the depth limit follows the device's length unit.
			iv_dr_ppo_max.setValue(UnitUtils.formatPressure((byte) 0, iv_settings.getMaxPPO()));
			iv_ir_depth_limit.setValue(Math.round(UnitUtils.formatLength(iv_settings.getUnitLength(),
					iv_settings.get_max_depth_limit())));
			iv_txt_ppo_max_unit.setText(UnitUtils.getPressurePrefix((byte) 0));
			iv_txt_depth_limit_unit.setText(UnitUtils.getLengthPrefix(iv_settings.getUnitLength()));
			try
			{
				// The list starts at "2 s", so the index is the duration minus 2; a duration of 5
				// selects index 3, "5 s". An index beyond the list makes JComboBox throw. The
				// selection is then cleared so the device's own value is kept on save.
				iv_cb_display.setSelectedIndex(iv_settings.get_backlight_duration() - 2);
			} // end try
			catch(Exception e)
			{
				iv_cb_display.setSelectedIndex(-1);
			} // end catch
			// Hour values without a combo entry select the last item, index 15.
			setComboReset(iv_settings.get_reset_o2_mix());
			// Only SmartComSettings fill the oxygen pane; for other settings classes its fields
			// keep whatever they showed before.
			if(iv_settings instanceof SmartComSettings)
			{
				SmartComSettings lv_com = (SmartComSettings) iv_settings;
				// Raw tank pressures are multiplied by 7.8125 and rounded before unit conversion,
				// so a raw 16 becomes 125, which then goes through formatPressure for the device's
				// pressure unit.
				iv_ir_tank_reserve.setValue((int) UnitUtils.formatPressure(iv_settings.getUnitPressure(), (int)Math.round(lv_com
						.get_tank_reserve_pressure() * 7.8125)));
				iv_ir_tank_warning.setValue((int) UnitUtils.formatPressure(iv_settings.getUnitPressure(), (int)Math.round(lv_com
						.get_tank_warning_pressure() * 7.8125)));
				// The buzzer-off value is multiplied by 0.244140625 and rounded, so a raw 27 gives
				// 6.59 and then 7, before formatStringLength turns it into text for the device's
				// length unit.
				iv_txt_rbt_alarm_off_field.setText(UnitUtils.formatStringLength(
						iv_settings.getUnitLength(),
						(int)Math.round(lv_com.get_buzzer_off() * 0.244140625))
						+ " " + UnitUtils.getLengthPrefix(iv_settings.getUnitLength()));
				iv_txt_tank_reserve_unit.setText(UnitUtils.getPressurePrefix(iv_settings.getUnitPressure()));
				iv_txt_tank_warning_unit.setText(UnitUtils.getPressurePrefix(iv_settings.getUnitPressure()));
				iv_sl_sens.setValue(TCUtils.getWorkSensStep(lv_com.get_work_sensitivity()));
			} // end if
			// device type codes: 16 SmartPro, 18 Aladin v1.3, 19 Aladin v2.0, 20 SmartCom, 24 SmartTec, 28 SmartZ
			switch(iv_settings.getDeviceType())
			{
				case 16:
					showSmartProPanel();
				break;
				case 20:
					showSmartComPanel();
				break;
				case 28:
					showSmartZPanel();
				break;
				case 24:
					showSmartTecPanel();
				break;
				case 18:
					showAladinPanelv13();
				break;
				case 19:
					showAladinPanelv20();
				break;
			} // end switch
			// A hidden dialog is shown modally through showDialog; when it is already visible,
			// showDialog is called again only if JTrakConstants.getOS() returns 2.
			if(!isVisible())
				showDialog();
			else if(JTrakConstants.getOS() == 2)
				showDialog();
		} // end if
		else
			showNoDataPanel();
	} // end method updateView

	/**
	 * Rescales the form when the unit radio buttons change, converting the shown depth limit and,
	 * for SmartCom, the tank pressures from old_units_mode into units_mode. Each value is read and
	 * converted before its field gets the new parameters, so the conversion starts from the number
	 * shown in the old units. The pressure and buzzer-off texts are rebuilt from iv_settings
	 * instead, so settings must be loaded. iv_settings is not changed here; setData stores the
	 * choice later.
	 */
	public void rollView()
	{
		byte lvUnitPressure = 0;
		byte lvUnitLength = 0;
		// Both unit systems use one code for pressure and length alike: metric 0, imperial 1.
		if(units_mode == UNITS_MODE_METRIK)
		{
			lvUnitPressure = 0;
			lvUnitLength = 0;
		} // end if
		else
		{
			lvUnitPressure = 1;
			lvUnitLength = 1;
		} // end else
		byte lvOldUnitPressure = 0;
		byte lvOldUnitLength = 0;
		if(old_units_mode == UNITS_MODE_METRIK)
		{
			lvOldUnitPressure = 0;
			lvOldUnitLength = 0;
		} // end if
		else
		{
			lvOldUnitPressure = 1;
			lvOldUnitLength = 1;
		} // end else

		double lv_double = UnitUtils.formatPressure(lvUnitPressure, iv_settings.get_ambient_pressure())
				* 0.980666;
		iv_txt_pressure_value.setText(lvUnitPressure == 1 ? UnitUtils.formatDouble(lv_double)
				+ UnitUtils.getPressurePrefix(lvUnitPressure) : Math.round(lv_double * 1000) + "mbar");
		iv_txt_depth_limit_unit.setText(UnitUtils.getLengthPrefix(lvUnitLength));
		int lv_int = (int) Math.round(UnitUtils.convertLength(lvOldUnitLength, lvUnitLength, iv_ir_depth_limit.getValue()));
		// Metric depth uses the parameters 5, 100, 5 and imperial 20, 330, 10, the same sets
		// updateView applies.
		if(lvUnitLength == 0)
			iv_ir_depth_limit.setParameters(5, 100, 5);
		else
			iv_ir_depth_limit.setParameters(20, 330, 10);
		iv_ir_depth_limit.setValue(lv_int);
		if(iv_settings instanceof SmartComSettings)
		{
			SmartComSettings lv_com = (SmartComSettings) iv_settings;
			// Tank pressures follow the same read, convert, reset, set order as the depth limit.
			lv_int = (int) Math.round(UnitUtils.convertPressure(lvOldUnitPressure, lvUnitPressure, iv_ir_tank_reserve.getValue()));
			if(lvUnitPressure == 0)
				iv_ir_tank_reserve.setParameters(20, 120, 5);
			else
				iv_ir_tank_reserve.setParameters(300, 1750, 50);
			iv_ir_tank_reserve.setValue(lv_int);
			lv_int = (int) Math.round(UnitUtils.convertPressure(lvOldUnitPressure, lvUnitPressure, iv_ir_tank_warning.getValue()));
			if(lvUnitPressure == 0)
				iv_ir_tank_warning.setParameters(50, 200, 5);
			else
				iv_ir_tank_warning.setParameters(750, 2900, 50);
			iv_ir_tank_warning.setValue(lv_int);
			iv_txt_rbt_alarm_off_field.setText(UnitUtils.formatStringLength(lvUnitLength,
					(int) Math.round(lv_com.get_buzzer_off() * 0.244140625))
					+ " " + UnitUtils.getLengthPrefix(lvUnitLength));
			iv_txt_tank_reserve_unit.setText(UnitUtils.getPressurePrefix(lvUnitPressure));
			iv_txt_tank_warning_unit.setText(UnitUtils.getPressurePrefix(lvUnitPressure));
		} // end if
	}

	/**
	 * Copies the form controls into iv_settings and does nothing when none are loaded. Each
	 * boolean comes from the first button of its group, so a group with nothing selected stores
	 * false.
	 */
	public void setData()
	{
		logger.debug("start");
		if(iv_settings != null)
		{
			if(iv_rb_metrik.isSelected())
				iv_settings.setMetric(true);
			else
				iv_settings.setMetric(false);
			if(iv_rb_temp_c.isSelected())
				iv_settings.setCelsius(true);
			else
				iv_settings.setCelsius(false);
			if(iv_rb_buzzer_on.isSelected())
				iv_settings.setAllarmsON(true);
			else
				iv_settings.setAllarmsON(false);
			if(iv_rb_depth_modus_on.isSelected())
				iv_settings.setGaugeModeON(true);
			else
				iv_settings.setGaugeModeON(false);
			// The depth limit is turned back into the settings' integer form by
			// parseStringLength_1cm, reading the field as text in the settings' length unit.
			int lv_int = UnitUtils.parseStringLength_1cm(iv_settings.getUnitLength(), iv_ir_depth_limit.getValue() + "");
			iv_settings.set_max_depth_limit(lv_int);
			// The index is shifted back by 2, so index 3 is saved as 5; a negative index skips the
			// write.
			if(iv_cb_display.getSelectedIndex() >= 0)
				iv_settings.set_backlight_duration((short) (iv_cb_display.getSelectedIndex() + 2));
			// Types 24, 19 and 18 keep their ppO2 values from the gas dialog, so the field is not
			// written for them.
			if(iv_settings.getDeviceType() != 24 && iv_settings.getDeviceType() != 19
					&& iv_settings.getDeviceType() != 18)
				iv_settings.setMaxPPO((int) (iv_dr_ppo_max.getValue() * 1000));
			// Goes through getComboReset, so the "** h" entry is written as 0.
			iv_settings.set_reset_o2_mix((short) getComboReset());
			if(iv_settings instanceof SmartComSettings)
			{
				SmartComSettings lv_com = (SmartComSettings) iv_settings;
				// Tank pressures are converted from the settings' pressure unit to unit 0,
				// multiplied by 128 and rounded to an integer before being stored.
				lv_com.set_tank_reserve_pressure((int) Math.round(UnitUtils.convertPressure(iv_settings.getUnitPressure(),
						(byte) 0, iv_ir_tank_reserve.getValue()) * 128.0));
				lv_com.set_tank_warning_pressure((int) Math.round(UnitUtils.convertPressure(iv_settings.getUnitPressure(),
						(byte) 0, iv_ir_tank_warning.getValue()) * 128.0));
				// The slider step is turned back into the device's value by
				// TCUtils.getWorkSensValue.
				lv_com.set_work_sensitivity(TCUtils.getWorkSensValue(iv_sl_sens.getValue()));
			} // end if
		} // end if
		logger.debug("end");
	} // end method setData

	/**
	 * Stores the object returned by a transfer; any non-null object that is not a SmartSettings
	 * makes the cast throw ClassCastException, and null clears the loaded settings.
	 */
	public void loadSettingsCallback(
		Object settings)
	{
		iv_settings = (SmartSettings) settings;
	} // end method loadSettingsCallback

	/**
	 * Terminates only while a load or save is running and a connection exists; at any other time a
	 * progress callback has no effect.
	 */
	private void disconnect()
	{
		if((mode == MODE_LOAD || mode == MODE_SAVE) && iv_con != null)
			iv_con.terminate();
	} // end method disconnect

	/**
	 * Reads the hour count from the selected text with the locale number format, which parses the
	 * leading number and stops at the space, so "10 h" gives 10. Index 15, the "** h" entry,
	 * returns 0 without parsing, and a parse failure also returns 0 after printing the trace.
	 */
	private int getComboReset()
	{
		NumberFormat lv_nf = Resources.getNumberFormat();
		int lv_res = 0;
		if(iv_cb_reset.getSelectedIndex() != 15)
		{
			try
			{
				lv_res = lv_nf.parse(iv_cb_reset.getSelectedItem().toString()).intValue();
			} // end try
			catch(ParseException e)
			{
				e.printStackTrace();
			} // end catch
		} // end if
		return lv_res;
	} // end method getComboReset

	/**
	 * Maps hour values to combo indices in list order; any other value, such as 0 or 7, selects
	 * index 15, which getComboReset later saves as 0.
	 */
	private void setComboReset(
		int value)
	{
		switch(value)
		{
			case 1:
				iv_cb_reset.setSelectedIndex(0);
			break;
			case 2:
				iv_cb_reset.setSelectedIndex(1);
			break;
			case 3:
				iv_cb_reset.setSelectedIndex(2);
			break;
			case 4:
				iv_cb_reset.setSelectedIndex(3);
			break;
			case 5:
				iv_cb_reset.setSelectedIndex(4);
			break;
			case 6:
				iv_cb_reset.setSelectedIndex(5);
			break;
			case 8:
				iv_cb_reset.setSelectedIndex(6);
			break;
			case 10:
				iv_cb_reset.setSelectedIndex(7);
			break;
			case 12:
				iv_cb_reset.setSelectedIndex(8);
			break;
			case 14:
				iv_cb_reset.setSelectedIndex(9);
			break;
			case 16:
				iv_cb_reset.setSelectedIndex(10);
			break;
			case 18:
				iv_cb_reset.setSelectedIndex(11);
			break;
			case 24:
				iv_cb_reset.setSelectedIndex(12);
			break;
			case 36:
				iv_cb_reset.setSelectedIndex(13);
			break;
			case 48:
				iv_cb_reset.setSelectedIndex(14);
			break;
			default:
				iv_cb_reset.setSelectedIndex(15);
			break;
		} // end switch
	} // end method setComboReset

	/**
	 * Shows the dialog modally without blocking the caller for the whole modal session. The
	 * blocking setVisible runs on the event thread through a one-shot Swing timer, and the caller
	 * sleeps in 100 ms steps until isVisible turns true. setLocationRelativeTo(null) centres the
	 * window on the screen.
	 */
	public void showDialog()
	{
		setLocationRelativeTo(null);
		setModal(true);
		javax.swing.Timer timer = new javax.swing.Timer(0, new ActionListener()
		{
			public void actionPerformed(
				ActionEvent event)
			{
				setVisible(true);
			} // end actionPerformed
		}); // end anonymous listener
		timer.setRepeats(false);
		timer.start();
		while(!isVisible())
		{
			try
			{
				Thread.sleep(100);
			} // end try
			catch(Exception e)
			{
				e.printStackTrace();
			} // end catch
		} // end while
	} // end method showDialog

	/**
	 * Opens the gas dialog matching type code 24, 19 or 18, casting the settings to that class;
	 * with any other type or no settings nothing opens.
	 */
	private void showNitroxSettings()
	{
		if(iv_settings != null && iv_settings.getDeviceType() == 24)
			new NitroxSettings_STec(this, (SmartTecSettings) iv_settings);
		if(iv_settings != null && iv_settings.getDeviceType() == 19)
			new NitroxSettings_20(this, (AladinSettings_20) iv_settings);
		if(iv_settings != null && iv_settings.getDeviceType() == 18)
			new NitroxSettings_13(this, (AladinSettings_13) iv_settings);
	} // end method showNitroxSettings

	/**
	 * Every progress-dialog callback is treated as a cancel request; sender and data are ignored.
	 */
	public void progressCallback(
		Object sender,
		Object data)
	{
		disconnect();
	} // end method progressCallback

	/**
	 * Builds the dialog, passes it SmartTecSettings with a backlight of 4 and a work sensitivity
	 * of 4992 through loadSettingsCallback, and calls updateView. That selects "4 s" at index 2
	 * and picks the layout from the settings' type code.
	 */
	public static void main(
		String[] args)
	{
		SmartSettingsDialog sd = new SmartSettingsDialog(new JFrame());
		SmartTecSettings set = new SmartTecSettings();
		set.set_backlight_duration((short)4);
		set.set_work_sensitivity(4992);
		sd.loadSettingsCallback(set);
		sd.updateView();
	}
}

/*
 * Shows a modal dialog for two extra tanks of a dive, labelled bottle 2 and bottle 3, and writes
 * the user's edits back into that dive. The constructor builds the grid, wires the buttons, copies
 * the dive's values into the fields through updateView, and then locks some fields, all before
 * pack and setVisible. Values pass through UnitUtils in both directions using the pressure and
 * volume units of the current logbook's settings, so display and parsing use the same units. OK
 * copies the fields into the dive with setData and calls store on it; Cancel closes without
 * touching the dive.
 */
package de.dalsavik.jtrak.gui;

import de.dalsavik.jtrak.dc.base.CustomDive;
import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDive;
import de.dalsavik.jtrak.gui.format.NumberDocument;
import de.dalsavik.jtrak.local.LocalizedString;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.JTrakSettings;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Each control exists twice: the _2 set belongs to the tank labelled bottle 2 and the _d set to
 * the tank labelled bottle 3, with identical handling apart from which Dive getters and setters
 * they use.
 */
public class EquipmentExtraDialog extends JDialog {

  private JLabel         iv_txt_volume_2;
  private JLabel         iv_txt_tank_start_2;
  private JLabel         iv_txt_tank_end_2;
  private JLabel         iv_txt_consumption_2;
  private JLabel         iv_txt_o2_2;
  private JLabel         iv_txt_bottle_2;

  private JLabel         iv_txt_volume_d;
  private JLabel         iv_txt_tank_start_d;
  private JLabel         iv_txt_tank_end_d;
  private JLabel         iv_txt_consumption_d;
  private JLabel         iv_txt_o2_d;
  private JLabel         iv_txt_bottle_d;

  /**
   * Unit labels start empty and get their text in updateView from the settings at the time the
   * dialog opens, so they always match the unit used to format the neighbouring field.
   */
  private JLabel         iv_txt_volume_2_unit;
  private JLabel         iv_txt_tank_start_2_unit;
  private JLabel         iv_txt_tank_end_2_unit;
  private JLabel         iv_txt_consumption_2_unit;
  private JLabel         iv_txt_o2_2_unit;

  private JLabel         iv_txt_volume_d_unit;
  private JLabel         iv_txt_tank_start_d_unit;
  private JLabel         iv_txt_tank_end_d_unit;
  private JLabel         iv_txt_consumption_d_unit;
  private JLabel         iv_txt_o2_d_unit;

  /**
   * These fields hold values in display units, not in the units the dive stores; setData converts
   * them back on OK.
   */
  private JTextField     iv_tf_volume_2;
  private JTextField     iv_tf_tank_start_2;
  private JTextField     iv_tf_tank_end_2;
  private JTextField     iv_tf_consumption_2;
  private JTextField     iv_tf_weight_2;
  private JTextField     iv_tf_o2_2;

  private JTextField     iv_tf_volume_d;
  private JTextField     iv_tf_tank_start_d;
  private JTextField     iv_tf_tank_end_d;
  private JTextField     iv_tf_consumption_d;
  private JTextField     iv_tf_weight_d;
  private JTextField     iv_tf_o2_d;

  /**
   * Both combo boxes hold only LocalizedString items, which setData relies on when it casts the
   * selection.
   */
  private JComboBox      iv_cb_bottle_2;
  private JComboBox      iv_cb_bottle_d;

  private JButton        iv_bt_ok;
  private JButton        iv_bt_cancel;

  /**
   * The dive being edited; it is read once in updateView and written only when OK is pressed.
   */
  private Dive         iv_dive;

 /**
  * Because the dialog is made modal before setVisible(true), this constructor does not return
  * until the dialog is disposed. updateView has to run after initComponents has created the
  * fields, and pack comes last so the window is sized around the filled texts.
  */
 public EquipmentExtraDialog(JFrame pv_owner, Dive pv_dive) {
    super(pv_owner, Resources.getString("bs.title"));
    iv_dive = pv_dive;
    initComponents();
    addListeners();
    updateView();

    disableComponents();

    setModal(true);
    pack();
    setLocationRelativeTo(pv_owner);
    setVisible(true);
  }

  /**
   * Places everything on one GridBagLayout. Columns 0 to 2 hold the bottle label and combo box,
   * columns 3 to 5 hold the pressure label, field and unit, and columns 6 to 8 hold volume or O2.
   * Rows 4 to 6 are the _2 tank, rows 8 to 10 are the _d tank, row 11 holds spacers, and row 13
   * holds the buttons.
   */
  public void initComponents() {
    GridBagConstraints gbc;
    getContentPane().setLayout(new GridBagLayout());
    Container contentPane = getContentPane();

    JPanel lv_help1 = new JPanel();
    JPanel lv_help2 = new JPanel();
    JPanel lv_help3 = new JPanel();
    JPanel lv_help4 = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    iv_txt_volume_2 = new JLabel(Resources.getString("mf.txt.tank_volume") +":");
    iv_txt_tank_start_2 = new JLabel(Resources.getString("mf.txt.start_pressure") +":");
    iv_txt_tank_end_2 = new JLabel(Resources.getString("mf.txt.end_pressure") +":");
    iv_txt_consumption_2 = new JLabel(Resources.getString("mf.txt.consumption") +":");
    iv_txt_o2_2 = new JLabel(Resources.getString("mf.txt.o2") +":");
    iv_txt_bottle_2 = new JLabel(Resources.getString("mf.txt.bottle") +" 2:");

    iv_txt_volume_d = new JLabel(Resources.getString("mf.txt.tank_volume") +":");
    iv_txt_tank_start_d = new JLabel(Resources.getString("mf.txt.start_pressure") +":");
    iv_txt_tank_end_d = new JLabel(Resources.getString("mf.txt.end_pressure") +":");
    iv_txt_consumption_d = new JLabel(Resources.getString("mf.txt.consumption") +":");
    iv_txt_o2_d = new JLabel(Resources.getString("mf.txt.o2") +":");
    iv_txt_bottle_d = new JLabel(Resources.getString("mf.txt.bottle") +" 3:");

    iv_txt_volume_2_unit = new JLabel();
    iv_txt_tank_start_2_unit = new JLabel();
    iv_txt_tank_end_2_unit = new JLabel();
    iv_txt_consumption_2_unit = new JLabel();
    iv_txt_o2_2_unit = new JLabel();

    iv_txt_volume_d_unit = new JLabel();
    iv_txt_tank_start_d_unit = new JLabel();
    iv_txt_tank_end_d_unit = new JLabel();
    iv_txt_consumption_d_unit = new JLabel();
    iv_txt_o2_d_unit = new JLabel();

    iv_tf_volume_2 = new JTextField();
    iv_tf_tank_start_2 = new JTextField();
    iv_tf_tank_end_2 = new JTextField();
    iv_tf_consumption_2 = new JTextField();
    iv_tf_o2_2 = new JTextField();

    iv_tf_volume_d = new JTextField();
    iv_tf_tank_start_d = new JTextField();
    iv_tf_tank_end_d = new JTextField();
    iv_tf_consumption_d = new JTextField();
    iv_tf_weight_d = new JTextField();
    iv_tf_o2_d = new JTextField();

    iv_cb_bottle_2 = new JComboBox(new Object[] {new LocalizedString("db.bottle.steel"), new LocalizedString("db.bottle.alu")});
    iv_cb_bottle_d = new JComboBox(new Object[] {new LocalizedString("db.bottle.steel"), new LocalizedString("db.bottle.alu")});

    iv_bt_ok = new JButton(Resources.getString("mf.buttons.ok"));
    iv_bt_cancel = new JButton(Resources.getString("mf.buttons.cancel"));

    // Only the editable numeric fields get a NumberDocument; the consumption fields are read-only
    // and are only filled by code.
    iv_tf_volume_2.setDocument(new NumberDocument());
    iv_tf_tank_start_2.setDocument(new NumberDocument());
    iv_tf_tank_end_2.setDocument(new NumberDocument());
    iv_tf_o2_2.setDocument(new NumberDocument());
    iv_tf_volume_d.setDocument(new NumberDocument());
    iv_tf_tank_start_d.setDocument(new NumberDocument());
    iv_tf_tank_end_d.setDocument(new NumberDocument());
    iv_tf_o2_d.setDocument(new NumberDocument());

    // Consumption is derived from start and end pressure in updateView and never read back, so the
    // user must not edit it.
    iv_tf_consumption_2.setEditable(false);
    iv_tf_consumption_d.setEditable(false);

    iv_bt_ok.setSelected(true);

    // The three 40 by 1 spacer panels go into row 11 in columns 1, 4 and 7, giving the combo box
    // column and both input field columns a minimum width even when the fields are empty.
    Insets insets = new Insets(5, 5, 5, 5);
    Dimension size = new Dimension(40, 1);
    lv_help1.setPreferredSize(size);
    lv_help2.setPreferredSize(size);
    lv_help3.setPreferredSize(size);

    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so this separator spans from column 0 to
    // the end of the row; the other separators and the button panel use the same value.
    gbc = new GridBagConstraints(0, 0, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
    contentPane.add(new JSeparator(JSeparator.HORIZONTAL), gbc);

    // tank 2

    gbc = new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_bottle_2, gbc);

    gbc = new GridBagConstraints(1, 4, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_cb_bottle_2, gbc);

    gbc = new GridBagConstraints(6, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_volume_2, gbc);

    gbc = new GridBagConstraints(7, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_volume_2, gbc);

    gbc = new GridBagConstraints(8, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_volume_2_unit, gbc);

    gbc = new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_tank_start_2, gbc);

    gbc = new GridBagConstraints(4, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_tank_start_2, gbc);

    gbc = new GridBagConstraints(5, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_tank_start_2_unit, gbc);


    gbc = new GridBagConstraints(6, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_o2_2, gbc);

    gbc = new GridBagConstraints(7, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_o2_2, gbc);

    gbc = new GridBagConstraints(8, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_o2_2_unit, gbc);

    gbc = new GridBagConstraints(3, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_tank_end_2, gbc);

    gbc = new GridBagConstraints(4, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_tank_end_2, gbc);

    gbc = new GridBagConstraints(5, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_tank_end_2_unit, gbc);


    gbc = new GridBagConstraints(3, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_consumption_2, gbc);

    gbc = new GridBagConstraints(4, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_consumption_2, gbc);

    gbc = new GridBagConstraints(5, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_consumption_2_unit, gbc);

    gbc = new GridBagConstraints(0, 7, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
    contentPane.add(new JSeparator(JSeparator.HORIZONTAL), gbc);

    // tank D

    gbc = new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_bottle_d, gbc);

    // This combo box and the _d start-pressure and volume unit labels are the only cells with
    // weightx 1. Any extra dialog width is therefore shared among columns 1, 5 and 8, while the
    // label and field columns keep their preferred widths.
    gbc = new GridBagConstraints(1, 8, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_cb_bottle_d, gbc);

    gbc = new GridBagConstraints(6, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_volume_d, gbc);

    gbc = new GridBagConstraints(7, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_volume_d, gbc);

    gbc = new GridBagConstraints(8, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_volume_d_unit, gbc);

    gbc = new GridBagConstraints(3, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_tank_start_d, gbc);

    gbc = new GridBagConstraints(4, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_tank_start_d, gbc);

    gbc = new GridBagConstraints(5, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_tank_start_d_unit, gbc);


    gbc = new GridBagConstraints(6, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_o2_d, gbc);

    gbc = new GridBagConstraints(7, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_o2_d, gbc);

    gbc = new GridBagConstraints(8, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_o2_d_unit, gbc);

    gbc = new GridBagConstraints(3, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_tank_end_d, gbc);

    gbc = new GridBagConstraints(4, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_tank_end_d, gbc);

    gbc = new GridBagConstraints(5, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_tank_end_d_unit, gbc);


    gbc = new GridBagConstraints(3, 10, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
    contentPane.add(iv_txt_consumption_d, gbc);

    gbc = new GridBagConstraints(4, 10, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0);
    contentPane.add(iv_tf_consumption_d, gbc);

    gbc = new GridBagConstraints(5, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0);
    contentPane.add(iv_txt_consumption_d_unit, gbc);

    gbc = new GridBagConstraints(1, 11, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
    contentPane.add(lv_help1, gbc);

    gbc = new GridBagConstraints(4, 11, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
    contentPane.add(lv_help2, gbc);

    gbc = new GridBagConstraints(7, 11, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
    contentPane.add(lv_help3, gbc);

    // buttons

    gbc = new GridBagConstraints(0, 12, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
    contentPane.add(new JSeparator(JSeparator.HORIZONTAL), gbc);

    lv_help4.add(iv_bt_ok);
    lv_help4.add(iv_bt_cancel);
    // weighty 1 on the last row, together with the SOUTHWEST anchor, sends any extra height to the
    // button row so the inputs stay at the top. The FlowLayout.RIGHT panel keeps OK and Cancel at
    // the right edge.
    gbc = new GridBagConstraints(0, 13, 0, 1, 0, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
    contentPane.add(lv_help4, gbc);
  }

  /**
   * OK must call setData before store so the dive stores the values just parsed from the fields.
   * dispose then ends the modal loop, which lets the constructor return. Cancel only disposes, so
   * nothing the user typed reaches the dive.
   */
  public void addListeners() {
    iv_bt_ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setData();
        iv_dive.store();
        dispose();
      }
    });

    iv_bt_cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
  }

  /**
   * Converts every input field back into the dive's own units using the same settings units that
   * updateView used for display. Read-only fields are parsed and written back as well, so the dive
   * receives exactly what they show.
   */
  public void setData() {
    JTrakSettings lv_ps = LogbuchManager.getCurrent().getJTrakSettings();

    // The cast cannot fail because the combo boxes contain only LocalizedString items, and one
    // item stays selected from construction on. The dive receives the item's key, not its
    // translated text.
    iv_dive.setBottle2(((LocalizedString) iv_cb_bottle_2.getSelectedItem()).getKey());
    // The parsed pressure is cast to int, so any fractional part of the parse result is dropped
    // before it is stored.
    iv_dive.setTank2StartPressure((int) UnitUtils.parsePressure_1mbar(lv_ps.getUnitPressure(), iv_tf_tank_start_2.getText()));
    iv_dive.setTank2EndPressure((int) UnitUtils.parsePressure_1mbar(lv_ps.getUnitPressure(), iv_tf_tank_end_2.getText()));
    iv_dive.setTank2Volume(UnitUtils.parseVolume_mliter(lv_ps.getUnitVolume(), iv_tf_volume_2.getText()));
    iv_dive.setO2mixture2(UnitUtils.parseStringPrecents(iv_tf_o2_2.getText()));

    iv_dive.setBottleD(((LocalizedString) iv_cb_bottle_d.getSelectedItem()).getKey());
    iv_dive.setTankDStartPressure((int) UnitUtils.parsePressure_1mbar(lv_ps.getUnitPressure(), iv_tf_tank_start_d.getText()));
    iv_dive.setTankDEndPressure((int) UnitUtils.parsePressure_1mbar(lv_ps.getUnitPressure(), iv_tf_tank_end_d.getText()));
    iv_dive.setTankDVolume(UnitUtils.parseVolume_mliter(lv_ps.getUnitVolume(), iv_tf_volume_d.getText()));
    iv_dive.setO2mixtureD(UnitUtils.parseStringPrecents(iv_tf_o2_d.getText()));
  }

  /**
   * Fills each field from the dive, formatted in the pressure and volume units from the current
   * settings, and sets the matching unit labels. It runs only once, from the constructor, so
   * nothing here updates while the user is typing.
   */
  public void updateView() {
    JTrakSettings lv_ps = LogbuchManager.getCurrent().getJTrakSettings();

    iv_tf_tank_start_2.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), iv_dive.getTank2StartPressure()));
    iv_txt_tank_start_2_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
    iv_tf_tank_end_2.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), iv_dive.getTank2EndPressure()));
    iv_txt_tank_end_2_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
    // Consumption is the raw stored start pressure minus the raw stored end pressure, formatted
    // like the other pressures. For example, stored values of 200000 and 50000 give 150000 before
    // formatting, and an end value above the start value gives a negative result.
    iv_tf_consumption_2.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), iv_dive.getTank2StartPressure() - iv_dive.getTank2EndPressure()));
    iv_txt_consumption_2_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
    iv_tf_volume_2.setText(UnitUtils.formatStringVolume(lv_ps.getUnitVolume(), iv_dive.getTank2Volume()));
    iv_txt_volume_2_unit.setText(UnitUtils.getVolumePrefix(lv_ps.getUnitVolume()));
    // O2 is shown as the stored number with a fixed " %" label and no unit conversion; setData
    // reads it back through parseStringPrecents.
    iv_tf_o2_2.setText(iv_dive.getO2mixture2() +"");
    iv_txt_o2_2_unit.setText(" %");
    // A new LocalizedString is built from the stored key. For a non-editable JComboBox, Swing only
    // changes the selection if a list item equals the object passed in. The match therefore
    // depends on LocalizedString.equals, and an unmatched key leaves the first item, steel,
    // selected.
    iv_cb_bottle_2.setSelectedItem(new LocalizedString(iv_dive.getBottle2()));

    iv_tf_tank_start_d.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), iv_dive.getTankDStartPressure()));
    iv_txt_tank_start_d_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
    iv_tf_tank_end_d.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), iv_dive.getTankDEndPressure()));
    iv_txt_tank_end_d_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
    iv_tf_consumption_d.setText(UnitUtils.formatStringPressureRound(lv_ps.getUnitPressure(), iv_dive.getTankDStartPressure() - iv_dive.getTankDEndPressure()));
    iv_txt_consumption_d_unit.setText(UnitUtils.getPressurePrefix(lv_ps.getUnitPressure()));
    iv_tf_volume_d.setText(UnitUtils.formatStringVolume(lv_ps.getUnitVolume(), iv_dive.getTankDVolume()));
    iv_txt_volume_d_unit.setText(UnitUtils.getVolumePrefix(lv_ps.getUnitVolume()));
    iv_tf_o2_d.setText(iv_dive.getO2mixtureD() +"");
    iv_txt_o2_d_unit.setText(" %");
    iv_cb_bottle_d.setSelectedItem(new LocalizedString(iv_dive.getBottleD()));

  }

  /**
   * Only SmartTecDive instances are restricted; for every other Dive type all input fields stay
   * editable. For each tank the dive reports as on, start pressure, end pressure and O2 become
   * read-only, while volume and bottle type stay editable. This must run after updateView so the
   * locked fields already show the dive's values.
   */
  private void disableComponents() {
    SmartTecDive lv_tec = iv_dive instanceof SmartTecDive ? (SmartTecDive) iv_dive : null;

    if (lv_tec != null) {
      if (lv_tec.isTank2On()) {
        iv_tf_tank_start_2.setEditable(false);
        iv_tf_tank_end_2.setEditable(false);
        iv_tf_o2_2.setEditable(false);
      }

      if (lv_tec.isTankDOn()) {
        iv_tf_tank_start_d.setEditable(false);
        iv_tf_tank_end_d.setEditable(false);
        iv_tf_o2_d.setEditable(false);
      }
    }
  }

  /**
   * Opens the dialog alone with no owner window and a CustomDive built from the byte 24. Because
   * the constructor blocks until the dialog is disposed, System.exit runs only after the user
   * closes it. LogbuchManager.getCurrent() must still provide settings, since updateView reads
   * them.
   */
  public static void main(String[] args) {
    new EquipmentExtraDialog(null, new CustomDive((byte)24));
    System.exit(0);
  }
}

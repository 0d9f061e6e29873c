/*
 * Shows a modal dialog for editing the nitrox mixes held in a GalileoSettings object. The
 * constructor builds the grid, wires the listeners, loads values through updateView and then
 * blocks in setVisible until OK or Cancel disposes the dialog. Bottle 1 is always active, and
 * bottle D is active only while its checkbox is selected. A stored bottle D mix of 0 means
 * inactive, both when loading and when saving. OK writes the mixes and the ppO2 limit back into
 * the same settings object through setData; Cancel leaves that object unchanged.
 */
package de.dalsavik.jtrak.dc.galileo_sol;

import de.dalsavik.jtrak.gui.TryToSetListener;
import de.dalsavik.jtrak.gui.swing.DoubleRadix;
import de.dalsavik.jtrak.gui.swing.IntRadix;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * This Dialog shows the nitrox settings of the Galileo.
 */
public class GalileoNitroxSettings extends JDialog implements TryToSetListener {

	private JPanel iv_pn_main;
	private JButton iv_bt_ok, iv_bt_cancel;
	private IntRadix iv_ir_bt1, iv_ir_bt2, iv_ir_bt3;
	private DoubleRadix iv_dr_bt1, iv_dr_bt2, iv_dr_bt3;
	private JCheckBox iv_chb_1, iv_chb_2, iv_chb_3, iv_chb_act_1, iv_chb_act_2, iv_chb_act_3;

	/**
	 * Settings object shared with the caller; only setData writes to it, so the caller sees
	 * changes only after OK.
	 */
	private GalileoSettings iv_settings;

	/**
	 * Order matters: initComponents creates the controls that addListeners and updateView use, and
	 * pack must come after them so the size fits the filled grid. Because the dialog is modal,
	 * setVisible(true) does not return until dispose, so the constructor returns only after the
	 * user has closed the dialog.
	 */
	public GalileoNitroxSettings(JDialog owner, GalileoSettings pv_settings) {
		super(owner, Resources.getString("ns.title"));
		iv_settings = pv_settings;
		initComponents();
		addListeners();
		updateView();
		this.setModal(true);
		this.pack();
		this.setLocationRelativeTo(owner);
		this.setVisible(true);

	}

	public void initComponents() {
		iv_pn_main = new JPanel(new GridBagLayout());
		iv_bt_ok = new JButton(Resources.getString("mf.buttons.ok"));
		iv_bt_cancel = new JButton(Resources.getString("mf.buttons.cancel"));

		JPanel lv_pn = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		// Panels zum manipulieren der GBConstraints //

		// row:
		// col0: CheckBox //
		// col1: Title //
		// col2: Text "Mix:" //
		// col3: IntRadix //
		// col4: Text "%" //

		JPanel lv_pn_1 = new JPanel();
		JPanel lv_pn_2 = new JPanel();

		Insets insets = new Insets(5, 5, 5, 5);

		// 40 pixels wide and 1 high: the two empty panels in row 0 only keep columns 3 and 6 open
		// at a minimum width.
		Dimension d = new Dimension(40, 1);
		lv_pn_1.setPreferredSize(d);
		lv_pn_2.setPreferredSize(d);

		// Rahmen einfügen //
		iv_pn_main.setBorder(BorderFactory.createTitledBorder(Resources.getString("ns.nitrox")));

		// Maske zusammenstellen //
		this.getContentPane().setLayout(new BorderLayout());
		lv_pn.add(iv_bt_ok);
		lv_pn.add(iv_bt_cancel);

		// Alles zusammensetzen //
		GridBagConstraints gbc;

		// Row 0 holds only these spacers; the bottle rows use rows 1 and 3, with column 0 for the
		// checkbox, 1 for the name, 2 for "Mix:", 3 for the value and 4 for "%".
		gbc = new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_pn_1, gbc);
		gbc = new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_pn_2, gbc);

		initBottle1();
		initBottleD();

		this.getContentPane().add(iv_pn_main, BorderLayout.CENTER);
		this.getContentPane().add(lv_pn, BorderLayout.SOUTH);

	}

	public void initBottle1() {
		Insets insets = new Insets(5, 5, 5, 5);
		JLabel lv_txt_1 = new JLabel(Resources.getString("mf.txt.bottle") + " 1:");
		// Oxygen percentage from 21 to 100 in steps of 1, so the short cast in setData cannot
		// overflow.
		iv_ir_bt1 = new IntRadix(21, 100, 1);
		// ppO2 limit from 1.0 to 1.95 in steps of 0.05; setData multiplies it by 1000 and
		// truncates to int, so for example 1.40 is stored as about 1400.
		iv_dr_bt1 = new DoubleRadix(1.0, 1.95, 0.05, Resources.getLocale());
		iv_chb_1 = new JCheckBox(Resources.getString("ns.pair"));
		iv_chb_act_1 = new JCheckBox();
		JLabel lv_txt_2 = new JLabel("Mix:");
		JLabel lv_txt_3 = new JLabel("ppO2 max:");
		JLabel lv_txt_4 = new JLabel("%");
		JLabel lv_txt_5 = new JLabel("bar");

		iv_dr_bt1.setCritical(1.61);
		GridBagConstraints gbc;

		gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(iv_chb_act_1, gbc);
		gbc = new GridBagConstraints(4, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_txt_4, gbc);
		gbc = new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_txt_2, gbc);
		gbc = new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_txt_1, gbc);
		gbc = new GridBagConstraints(3, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
		iv_pn_main.add(iv_ir_bt1, gbc);

	}

	public void initBottleD() {
		Insets insets = new Insets(5, 5, 5, 5);
		JLabel lv_txt_1 = new JLabel(Resources.getString("mf.txt.bottle") + " D:");
		// Same range as bottle 1, so copying the bottle 1 value into this field always fits.
		iv_ir_bt3 = new IntRadix(21, 100, 1);
		iv_dr_bt3 = new DoubleRadix(1.0, 1.95, 0.05, Resources.getLocale());
		iv_chb_3 = new JCheckBox(Resources.getString("ns.pair"));
		JLabel lv_txt_2 = new JLabel("Mix:");
		JLabel lv_txt_3 = new JLabel("ppO2 max:");
		JLabel lv_txt_4 = new JLabel("%");
		JLabel lv_txt_5 = new JLabel("bar");
		iv_chb_act_3 = new JCheckBox();

		iv_dr_bt3.setCritical(1.61);
		GridBagConstraints gbc;

		gbc = new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(iv_chb_act_3, gbc);
		gbc = new GridBagConstraints(4, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_txt_4, gbc);
		gbc = new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_txt_2, gbc);
		gbc = new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
		iv_pn_main.add(lv_txt_1, gbc);
		gbc = new GridBagConstraints(3, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
		iv_pn_main.add(iv_ir_bt3, gbc);

	}

	private void addListeners() {
		iv_bt_ok.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setData();
				dispose();
			}
		});
		iv_bt_cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// Both mix fields send attempted edits to tryToSet on this dialog.
		iv_ir_bt1.setTryToSetListener(this);
		iv_ir_bt3.setTryToSetListener(this);

		// Checking bottle D seeds its mix with the current bottle 1 value (for example 32 for
		// both) before the field is released. Unchecking shuts the field down but keeps its value,
		// which setData then replaces with 0.
		iv_chb_act_3.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (iv_chb_act_3.isSelected()) {
					iv_ir_bt3.setValue(iv_ir_bt1.getValue());
				}
				iv_ir_bt3.setShutdown(!iv_chb_act_3.isSelected());
			}
		});

	}

	/**
	 * Called only from the OK button. Bottle D is stored as 0 while its checkbox is off, and
	 * updateView reads a 0 back as inactive.
	 */
	private void setData() {
		iv_settings.setMaxPPO((int) (iv_dr_bt1.getValue() * 1000));

		iv_settings.setO2_mixture_1((short) iv_ir_bt1.getValue());
		if (iv_chb_act_3.isSelected()) {
			iv_settings.setO2_mixture_d((short) iv_ir_bt3.getValue());
		} else {
			iv_settings.setO2_mixture_d((short) 0);
		}

	}

	/**
	 * Loads the dialog from iv_settings. The bottle D checkbox is decided before setShutdown so
	 * that the field's state matches it. The checkbox is only ever set here, never cleared, which
	 * is enough because a new dialog starts with it unchecked.
	 */
	private void updateView() {
		enableComponents();
		//Flasche 1 in jedem Fall aktiv
		iv_chb_act_1.setSelected(true);

		if (iv_settings.getO2_mixture_d() != 0) {
			iv_chb_act_3.setSelected(true);
		}
		iv_ir_bt3.setShutdown(!iv_chb_act_3.isSelected());

		// Converts the stored integer limit with UnitUtils.formatPressure using unit code 0;
		// setData stores the edited value multiplied by 1000.
		iv_dr_bt1.setValue(UnitUtils.formatPressure((byte) 0, iv_settings.getMaxPPO()));

		iv_ir_bt1.setValue(iv_settings.getO2_mixture_1());

		iv_ir_bt3.setValue(iv_settings.getO2_mixture_d());
	}

	
	private void enableComponents(){
		//Flasche 1 kann nicht deaktiviert werden //
		iv_chb_act_1.setEnabled(false);
	}

	/**
	 * Opens the dialog with a blank owner and default settings; the modal dialog blocks until it
	 * is closed, and then the VM exits.
	 */
	public static void main(String[] args) {
		new GalileoNitroxSettings(new JDialog(), new GalileoSettings());
		System.exit(0);
	}

	/**
	 * Returning true lets every attempted change through, whatever its source or value.
	 */
	public boolean tryToSet(Object pvSource, Object pvValue) {
		// Every value is accepted
		boolean lv_res = true;
		int res1 = 0, res2 = 0, res3 = 0;
		return lv_res;

	}

}

/*
 * Shows a modal dialog for editing the first bottle's nitrox values in an AladinSettings_13
 * object: the O2 mix percentage and the maximum ppO2. The constructor builds the grid, wires the
 * buttons, loads the current values from the settings and then shows the dialog. Because the
 * dialog is modal, setVisible blocks until OK or Cancel disposes it. Only OK writes back, through
 * setData, which turns the ppO2 in bar into the integer the settings store. Cancel leaves the
 * settings object untouched.
 */
package de.dalsavik.jtrak.dc.aladin_13;

import de.dalsavik.jtrak.dc.divereaders.aladin13.AladinSettings_13;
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

@SuppressWarnings("serial")
public class NitroxSettings_13 extends JDialog implements TryToSetListener {
	
	private JPanel        iv_pn_main;
	private JButton       iv_bt_ok;
	private JButton       iv_bt_cancel;
	
	private IntRadix      iv_ir_bt1;
	private IntRadix      iv_ir_bt2;
	private IntRadix      iv_ir_bt3;
	private DoubleRadix   iv_dr_bt1;
	private DoubleRadix   iv_dr_bt2;
	private DoubleRadix   iv_dr_bt3;
	
	private JCheckBox     iv_chb_1;
	private JCheckBox     iv_chb_2;
	private JCheckBox     iv_chb_3;
	
	private JCheckBox     iv_chb_act_1;
	private JCheckBox     iv_chb_act_2;
	private JCheckBox     iv_chb_act_3;
	
	/**
	 * Settings object passed in by the caller. updateView reads it and setData writes it in place,
	 * so the caller sees any changes once the constructor returns.
	 */
	private AladinSettings_13 iv_settings;
	
	public NitroxSettings_13(JDialog owner , AladinSettings_13 pv_settings) {
		super(owner, Resources.getString("ns.title")); //$NON-NLS-1$
		this.iv_settings = pv_settings;
		// The order matters. The components must exist before addListeners attaches to them, and
		// updateView fills them afterwards. pack runs after all content is added so the size fits
		// it.
		initComponents();
		addListeners();
		updateView();
		setModal(true);
		pack();
		setLocationRelativeTo(owner);
		// For a modal dialog this call does not return until the dialog is disposed, so the
		// constructor finishes only after the user has closed it.
		setVisible(true);
	}
	
	public void initComponents() {
		iv_pn_main = new JPanel(new GridBagLayout());
		iv_bt_ok = new JButton(Resources.getString("mf.buttons.ok")); //$NON-NLS-1$
		iv_bt_cancel = new JButton(Resources.getString("mf.buttons.cancel")); //$NON-NLS-1$
		
		JPanel lv_pn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JPanel lv_pn_1;
		JPanel lv_pn_2;
		
		GridBagConstraints gbc;
		Insets insets1 = new Insets(5, 5, 5, 5);
		
		lv_pn_1 = new JPanel();
		lv_pn_2 = new JPanel();
		
		Dimension d;
		d = new Dimension(40, 1);
		lv_pn_1.setPreferredSize(d);
		lv_pn_2.setPreferredSize(d);
		
		iv_pn_main.setBorder(BorderFactory.createTitledBorder((Resources.getString("ns.nitrox"))));//$NON-NLS-1$
		
		getContentPane().setLayout(new BorderLayout());
		
		lv_pn.add(iv_bt_ok);
		lv_pn.add(iv_bt_cancel);
		
		// spacer panels in the first row
		
		gbc = new GridBagConstraints(3, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets1, 0, 0);
		// Two spacer panels, 40 pixels wide and 1 pixel high, sit in row 0 at columns 3 and 6 and
		// set the minimum width of the columns that hold the mix and ppO2 fields. Their weightx of
		// 1 also lets those columns take extra width when the dialog grows.
		iv_pn_main.add(lv_pn_1, gbc);
		gbc = new GridBagConstraints(6, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets1, 0, 0);
		iv_pn_main.add(lv_pn_2, gbc);
		initBottle1();
		
		getContentPane().add(iv_pn_main, BorderLayout.CENTER);
		getContentPane().add(lv_pn, BorderLayout.SOUTH);
	}
	
	/**
	 * Fills row 1 with the active checkbox (column 0), the bottle label (1), "Mix:" (2), the O2
	 * percentage field (3), "%" (4), "ppO2 max:" (5), the ppO2 field (6) and "bar" (7). The add
	 * calls are out of column order, but only gridx decides placement. A weighty of 1 on each cell
	 * lets the row take the spare vertical space.
	 */
	public void initBottle1() {
		Insets insets1 = new Insets(5, 5, 5, 5);
		
		JLabel lv_txt_1 = new JLabel(Resources.getString("mf.txt.bottle") + " 1:"); //$NON-NLS-1$ //$NON-NLS-2$
		iv_ir_bt1 = new IntRadix(21, 100, 1);
		iv_dr_bt1 = new DoubleRadix(1.00, 1.95, .05, Resources.getLocale());
		iv_chb_1 = new JCheckBox(Resources.getString("ns.pair")); //$NON-NLS-1$
		iv_chb_act_1 = new JCheckBox();
		JLabel lv_txt_2, lv_txt_3, lv_txt_4, lv_txt_5;
		lv_txt_2 = new JLabel("Mix:"); //$NON-NLS-1$
		lv_txt_3 = new JLabel("ppO2 max:"); //$NON-NLS-1$
		lv_txt_4 = new JLabel("%"); //$NON-NLS-1$
		lv_txt_5 = new JLabel("bar"); //$NON-NLS-1$
		iv_dr_bt1.setCritical(1.61);
		
		GridBagConstraints gbc;
		
		// new line
		
		gbc = new GridBagConstraints(0, 1, 1, 1, 0., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets1, 0, 0);
		iv_pn_main.add(iv_chb_act_1, gbc);
		gbc = new GridBagConstraints(4, 1, 1, 1, 0., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
		iv_pn_main.add(lv_txt_4, gbc);
		gbc = new GridBagConstraints(2, 1, 1, 1, 0., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
		iv_pn_main.add(lv_txt_2, gbc);
		gbc = new GridBagConstraints(1, 1, 1, 1, 0., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
		iv_pn_main.add(lv_txt_1, gbc);
		gbc = new GridBagConstraints(3, 1, 1, 1, 0., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets1, 0, 0);
		iv_pn_main.add(iv_ir_bt1, gbc);
		gbc = new GridBagConstraints(5, 1, 1, 1, 0., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
		iv_pn_main.add(lv_txt_3, gbc);
		gbc = new GridBagConstraints(6, 1, 1, 1, 0., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets1, 0, 0);
		iv_pn_main.add(iv_dr_bt1, gbc);
		gbc = new GridBagConstraints(7, 1, 1, 1, 0., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
		iv_pn_main.add(lv_txt_5, gbc);
		
	}
	
	/**
	 * Both buttons end by disposing the dialog, which releases the blocked constructor. OK first
	 * calls setData, so the settings are written before the dialog closes.
	 */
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
		
		// Hands this dialog to the mix field as its TryToSetListener.
		iv_ir_bt1.setTryToSetListener(this);
		
	}
	
	/**
	 * Converts the ppO2 in bar to thousandths for the settings, so 1.50 bar gives 1000 * 1.50 =
	 * 1500. The int cast truncates toward zero instead of rounding. The mix percentage is stored
	 * as a short.
	 */
	private void setData() {
		iv_settings.setMaxPPO((int) (1000. * iv_dr_bt1.getValue())); // ppO2 bar to device value
		iv_settings.setO2_mixture_1((short) iv_ir_bt1.getValue());
	}
	
	/**
	 * The active checkbox is forced on and disabled, so bottle 1 always shows as active and the
	 * user cannot turn it off. The stored ppO2 goes through UnitUtils.formatPressure with unit
	 * code 0 before the field shows it.
	 */
	private void updateView() {
		enableComponents();
		
		iv_chb_act_1.setSelected(true);
		iv_dr_bt1.setValue(UnitUtils.formatPressure((byte) 0, iv_settings.getMaxPPO()));
		iv_ir_bt1.setValue(iv_settings.getO2_mixture_1());
	}
	
	private void enableComponents() {
		iv_chb_act_1.setEnabled(false);
		
	}
	
	/**
	 * Stand-alone launch with an empty owner dialog and fresh settings. Because the constructor
	 * blocks until the dialog closes, System.exit runs only after that.
	 */
	public static void main(String[] args) {
		new NitroxSettings_13(new JDialog(), new AladinSettings_13());
		System.exit(0);
	}
	
	/**
	 * Returns true for every source and value, so this listener never refuses a proposed change.
	 */
	public boolean tryToSet(Object pvSource, Object pvValue) {
		int res1 = 0;
		int res2 = 0;
		int res3 = 0;
		
		return true;
	}
	
}

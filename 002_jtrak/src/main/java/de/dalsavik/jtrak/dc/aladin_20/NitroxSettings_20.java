/*
 * Shows a modal Swing dialog for editing the O2 percentage and maximum ppO2 of bottle 1 and bottle
 * D, stored in an AladinSettings_20 object. The constructor builds the grid, wires the listeners,
 * copies the stored values into the fields through updateView, then blocks while the dialog is
 * shown. Pressing OK runs setData, which checks bottle D against bottle 1 only when D is active
 * and writes the fields back to the settings object, closing the dialog on success. Activating
 * bottle D copies bottle 1's values into it.
 */
package de.dalsavik.jtrak.dc.aladin_20;

import de.dalsavik.jtrak.dc.divereaders.aladin20.AladinSettings_20;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This Class creates a little GUI to edit some options for the Nitrox Diving.
 */

public class NitroxSettings_20 extends JDialog implements TryToSetListener {
    private JPanel iv_pn_main;

    private JButton iv_bt_ok;

    private JButton iv_bt_cancel;

    private IntRadix iv_ir_bt1;

    private IntRadix iv_ir_bt2;

    private IntRadix iv_ir_bt3;

    private DoubleRadix iv_dr_bt1;

    private DoubleRadix iv_dr_bt2;

    private DoubleRadix iv_dr_bt3;

    private JCheckBox iv_chb_1;

    private JCheckBox iv_chb_2;

    private JCheckBox iv_chb_3;

    private JCheckBox iv_chb_act_1;

    private JCheckBox iv_chb_act_2;

    private JCheckBox iv_chb_act_3;

    /**
     * Settings object read by updateView to fill the fields and written by setData only when OK
     * passes its checks; the reference passed in is kept as is, so changes land in the caller's
     * instance.
     */
    private AladinSettings_20 iv_settings;

    /** Creates a new instance of NitroxSettings */

    public NitroxSettings_20(JDialog owner, AladinSettings_20 pv_settings) {
        super(owner, Resources.getString("ns.title"));
        iv_settings = pv_settings;
        initComponents();
        addListeners();
        updateView();

        setModal(true);

        pack();
        setLocationRelativeTo(owner);
        // Because the dialog is modal, this call blocks until OK or Cancel disposes the dialog, so
        // the constructor returns only after editing ends.
        setVisible(true);
    }

    public void initComponents() {
        iv_pn_main = new JPanel(new GridBagLayout());
        iv_bt_ok = new JButton(Resources.getString("mf.buttons.ok"));
        iv_bt_cancel = new JButton(Resources.getString("mf.buttons.cancel"));

        JPanel lv_pn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel lv_pn_1 = new JPanel();
        JPanel lv_pn_2 = new JPanel();

        Insets insets1 = new Insets(5, 5, 5, 5);

        // The two 40-pixel-wide spacers sit in row 0 of columns 3 and 6, the columns that hold the
        // percentage and ppO2 fields, giving those columns a minimum width; their weightx of 1.0
        // also hands them any extra horizontal space.
        Dimension d = new Dimension(40, 1);
        lv_pn_1.setPreferredSize(d);
        lv_pn_2.setPreferredSize(d);

        iv_pn_main.setBorder(BorderFactory.createTitledBorder(Resources.getString("ns.nitrox")));
        getContentPane().setLayout(new BorderLayout());

        lv_pn.add(iv_bt_ok);
        lv_pn.add(iv_bt_cancel);

        GridBagConstraints gbc = new GridBagConstraints(3, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                insets1, 0, 0);
        iv_pn_main.add(lv_pn_1, gbc);

        gbc = new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets1, 0,
                0);
        iv_pn_main.add(lv_pn_2, gbc);

        // Bottle 1 fills grid row 1 and bottle D row 3, with the same column scheme: 0 active box,
        // 1 name, 2 "Mix:", 3 percentage, 4 "%", 5 "ppO2 max:", 6 ppO2, 7 "bar".
        initBottle1();
        initBottleD();
        getContentPane().add(iv_pn_main, BorderLayout.CENTER);
        getContentPane().add(lv_pn, BorderLayout.SOUTH);
    }

    public void initBottle1() {
        Insets insets1 = new Insets(5, 5, 5, 5);
        JLabel lv_txt_1 = new JLabel(
                Resources.getString("mf.txt.bottle") + " 1:");
        iv_ir_bt1 = new IntRadix(21, 100, 1);
        iv_dr_bt1 = new DoubleRadix(1.0d, 1.95d, 0.05d, Resources.getLocale());
        // This box is forced selected and disabled by updateView and enableComponents, so bottle 1
        // is always in use.
        iv_chb_act_1 = new JCheckBox();
        JLabel lv_txt_2 = new JLabel("Mix:");
        JLabel lv_txt_3 = new JLabel("ppO2 max:");
        JLabel lv_txt_4 = new JLabel("%");
        JLabel lv_txt_5 = new JLabel("bar");
        iv_dr_bt1.setCritical(1.61);

        GridBagConstraints gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets1, 0,
                0);
        iv_pn_main.add(iv_chb_act_1, gbc);

        gbc = new GridBagConstraints(4, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_4, gbc);

        gbc = new GridBagConstraints(7, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_5, gbc);

        gbc = new GridBagConstraints(2, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_2, gbc);

        gbc = new GridBagConstraints(5, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_3, gbc);

        gbc = new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_1, gbc);

        gbc = new GridBagConstraints(3, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                insets1, 0, 0);
        iv_pn_main.add(iv_ir_bt1, gbc);

        gbc = new GridBagConstraints(6, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                insets1, 0, 0);
        iv_pn_main.add(iv_dr_bt1, gbc);

    }

    public void initBottleD() {
        Insets insets1 = new Insets(5, 5, 5, 5);
        JLabel lv_txt_1 = new JLabel(
                Resources.getString("mf.txt.bottle") + " D:");
        iv_ir_bt3 = new IntRadix(21, 100, 1);
        iv_dr_bt3 = new DoubleRadix(1.0d, 1.95d, 0.05d, Resources.getLocale());
        iv_chb_3 = new JCheckBox(Resources.getString("ns.pair"));
        JLabel lv_txt_2 = new JLabel("Mix:");
        JLabel lv_txt_3 = new JLabel("ppO2 max:");
        JLabel lv_txt_4 = new JLabel("%");
        JLabel lv_txt_5 = new JLabel("bar");
        iv_chb_act_3 = new JCheckBox();
        iv_dr_bt3.setCritical(1.61);

        GridBagConstraints gbc = new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets1, 0,
                0);
        iv_pn_main.add(iv_chb_act_3, gbc);

        gbc = new GridBagConstraints(4, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_4, gbc);

        gbc = new GridBagConstraints(7, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_5, gbc);

        gbc = new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_2, gbc);

        gbc = new GridBagConstraints(5, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_3, gbc);

        gbc = new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, insets1, 0, 0);
        iv_pn_main.add(lv_txt_1, gbc);

        gbc = new GridBagConstraints(3, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                insets1, 0, 0);
        iv_pn_main.add(iv_ir_bt3, gbc);

        gbc = new GridBagConstraints(6, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                insets1, 0, 0);
        iv_pn_main.add(iv_dr_bt3, gbc);

    }

    /**
     * Must run after initComponents, since every component it touches is created there.
     */
    private void addListeners() {
        iv_bt_ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // setData returns 0 on success, after which the dialog closes; for 1 or 2 an error
                // message is shown and the dialog stays open so the values can be corrected.
                int retVal = NitroxSettings_20.this.setData();
                if (retVal == 0)
                    NitroxSettings_20.this.dispose();
                else {
                    if (retVal == 1)
                        JOptionPane.showMessageDialog(
                                NitroxSettings_20.this.iv_pn_main,
                                Resources.getString("messages.nitroxerror"),
                                "Fehler", JOptionPane.ERROR_MESSAGE);

                    if (retVal == 2)
                        JOptionPane.showMessageDialog(
                                NitroxSettings_20.this.iv_pn_main,
                                Resources.getString("messages.moderror"),
                                "Fehler", JOptionPane.ERROR_MESSAGE);

                }
            }
        });

        // Cancel closes without calling setData, so the settings object keeps its previous values.
        iv_bt_cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                NitroxSettings_20.this.dispose();
            }
        });

        // Both percentage fields report proposed changes to tryToSet below.
        iv_ir_bt1.setTryToSetListener(this);
        iv_ir_bt3.setTryToSetListener(this);

        iv_chb_act_3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                //Copy the values of Mix 1 to Mix D when Mix D gets activated
                if (iv_chb_act_3.isSelected()) {
                    iv_ir_bt3.setValue(iv_ir_bt1.getValue());
                    iv_dr_bt3.setValue(iv_dr_bt1.getValue());
                }
                //Make Mix D adjustable only while it is active
                iv_ir_bt3.setShutdown(!iv_chb_act_3.isSelected());
            }

        });

    }

    private int setData() {// return 1 if nitrox error and 0 if it's ok, 2 if MOD of D is not at least 3 below MOD of Mix 1
        // Each figure is 1000 times the ppO2 divided by the O2 percentage, minus 1, truncated to
        // int: 1.4 bar at 32% gives 1400/32 − 1 = 42.75, so 42; 1.6 bar at 50% gives 31.
        int mod1 = (int) (1000 * iv_dr_bt1.getValue() / iv_ir_bt1.getValue() - 1);
        int modd = (int) (1000 * iv_dr_bt3.getValue() / iv_ir_bt3.getValue() - 1);

        // Both checks apply only while bottle D is active; an inactive D is never checked.
        if (iv_chb_act_3.isSelected()) {
            // Error 1 when bottle 1 holds more O2 than bottle D, for example 32% against 28%;
            // equal percentages pass.
            if ((short) iv_ir_bt1.getValue() > (short) iv_ir_bt3.getValue()) {
                return 1;
            }

            // Error 2 unless bottle D's figure is at least 3 below bottle 1's: with 42 and 31 the
            // test is 39 < 31, false, so it passes, while a D figure of 40 would fail.
            if ((mod1 - 3) < modd) {
                return 2;
            }

        }

        // ppO2 is stored as thousandths of a bar in an int, so 1.4 becomes 1400.
        iv_settings.setMaxPPO((int) (1000 * iv_dr_bt1.getValue()));

        iv_settings.setO2_mixture_1((short) iv_ir_bt1.getValue());

        // When D is inactive only its percentage is zeroed; its stored ppO2 keeps its previous
        // value.
        if (iv_chb_act_3.isSelected()) {
            iv_settings.setMax_ppo_d((int) (1000 * iv_dr_bt3.getValue()));
            iv_settings.setO2_mixture_d((short) iv_ir_bt3.getValue());
        } else
            iv_settings.setO2_mixture_d((short) 0); // set mixD to 0 to mark as inactive
        return 0;
    }

    /**
     * Called by the constructor after addListeners; selecting the D box here through setSelected
     * fires no action event, so bottle 1's values are not copied over the stored D values.
     */
    private void updateView() {
        enableComponents();
        iv_chb_act_1.setSelected(true); //Always active
        // A stored D percentage of 0 is the inactive marker written by setData, so any nonzero
        // value turns the D box on.
        if (iv_settings.getO2_mixture_d() != 0)
            iv_chb_act_3.setSelected(true);
        iv_ir_bt3.setShutdown(!iv_chb_act_3.isSelected()); //Make adjustable if Mixture active

        // The stored thousandths value passes through UnitUtils.formatPressure with a first
        // argument of 0 before it reaches the ppO2 field.
        iv_dr_bt1.setValue(UnitUtils.formatPressure((byte) 0,
                iv_settings.getMaxPPO()));
        iv_dr_bt3.setValue(UnitUtils.formatPressure((byte) 0,
                iv_settings.getMax_ppo_d()));

        iv_ir_bt1.setValue(iv_settings.getO2_mixture_1());
        iv_ir_bt3.setValue(iv_settings.getO2_mixture_d());
    }

    /**
     * Only the bottle 1 active box is disabled; the D box stays clickable.
     */
    private void enableComponents() {
        iv_chb_act_1.setEnabled(false);
    }

    /**
     * Runs the dialog on its own with an empty owner and default settings; System.exit runs once
     * the modal dialog has closed.
     */
    public static void main(String[] args) {
        new NitroxSettings_20(new JDialog(), new AladinSettings_20());
        System.exit(0);
    }

    /**
     * Accepts every value offered by either percentage field, since it always returns true.
     */
    public boolean tryToSet(Object pvSource, Object pvValue) {
        int res1 = 0;
        int res2 = 0;
        int res3 = 0;

        boolean lv_res = true;
        return lv_res;
    }

}

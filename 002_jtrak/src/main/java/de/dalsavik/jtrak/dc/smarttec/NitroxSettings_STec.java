/*
 * Modal dialog that edits the mixture, maximum ppO2 and pairing values of three bottles (1, 2 and
 * D) held in a SmartTecSettings object passed in by the caller. The constructor builds the grid,
 * wires the listeners, copies the stored values into the widgets via updateView and then shows
 * itself modally. OK runs setData, which writes the widgets back into the same settings object and
 * keeps the dialog open if the mixture order is broken. While the user edits, tryToSet is
 * consulted by the three mixture inputs, and the activation checkboxes of bottles 2 and D switch
 * their inputs on and off.
 */
package de.dalsavik.jtrak.dc.smarttec;

import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecSettings;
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

public class NitroxSettings_STec extends JDialog implements TryToSetListener
{
    // *****************************************************************
    // Variables
    // *****************************************************************
    
    private JPanel         iv_pn_main;
    private JButton        iv_bt_ok;
    private JButton        iv_bt_cancel;

    /**
     * Mixture inputs for bottles 1, 2 and D; tryToSet compares its source argument against these
     * exact instances.
     */
    private IntRadix       iv_ir_bt1;
    private IntRadix       iv_ir_bt2;
    private IntRadix       iv_ir_bt3;

    /**
     * Maximum ppO2 inputs; setData stores their values multiplied by 1000 as ints.
     */
    private DoubleRadix    iv_dr_bt1;
    private DoubleRadix    iv_dr_bt2;
    private DoubleRadix    iv_dr_bt3;
    
    /**
     * Pairing checkboxes, one per bottle, placed in grid column 8.
     */
    private JCheckBox      iv_chb_1;
    private JCheckBox      iv_chb_2;
    private JCheckBox      iv_chb_3;
    
    /**
     * Activation checkboxes in grid column 0; box 1 is always selected and disabled, while boxes 2
     * and D decide whether those bottles are saved and checked for order.
     */
    private JCheckBox      iv_chb_act_1;
    private JCheckBox      iv_chb_act_2;
    private JCheckBox      iv_chb_act_3;
    
    /**
     * Caller-owned settings object, read once by updateView and changed in place by setData; no
     * copy is made.
     */
    private SmartTecSettings   iv_settings;
    
    // *****************************************************************
    // Constructors
    // *****************************************************************
    
    public NitroxSettings_STec
    	(JDialog owner, SmartTecSettings nitrex_settings)
    {
        // Because the dialog is modal and setVisible(true) is the last step, the constructor does
        // not return until the dialog is disposed, so callers can read the settings right after
        // construction.
        super(owner,Resources.getString("ns.title"));        
        iv_settings = nitrex_settings;
        // Components must exist before addListeners and updateView touch them, so this order is
        // required.
        initComponents();
        addListeners();
        updateView();
        setModal(true);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }
    
    public void initComponents()
    {
        // Grid columns: 0 activation box, 1 bottle label, 2 "Mix:", 3 mixture input, 4 "%", 5
        // "ppO2 max:", 6 ppO2 input, 7 "bar", 8 pairing box; rows 1 to 3 hold bottles 1, 2 and D.
        iv_pn_main = new JPanel(new GridBagLayout());
        iv_bt_ok = new JButton(Resources.getString("mf.buttons.ok"));
        iv_bt_cancel = new JButton(Resources.getString("mf.buttons.cancel"));
        JPanel pnButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel jp_space = new JPanel();
        JPanel jp_space2 = new JPanel();
        Insets una_insets = new Insets(5, 5, 5, 5);
        // Forty pixels wide and one pixel high, so the spacers widen columns 3 and 6 without
        // adding visible height.
        Dimension d = new Dimension(40,1);
        jp_space.setPreferredSize(d);
        jp_space2.setPreferredSize(d);
        iv_pn_main.setBorder(BorderFactory.createTitledBorder(Resources.getString("ns.nitrox")));
       
        getContentPane().setLayout(new BorderLayout());
        
        pnButtons.add(iv_bt_ok);
        pnButtons.add(iv_bt_cancel);            
        
        // Row 0 holds only the two spacers, with weightx 1.0 so extra width goes to the input
        // columns.
        GridBagConstraints gbc = new GridBagConstraints
        	(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jp_space, gbc);
        
        gbc = new GridBagConstraints
        	(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jp_space2, gbc);
        
        // Each initBottle method both creates its row's fields and adds them to iv_pn_main, so
        // iv_pn_main must exist first.
        initBottle1();
        initBottle2();
        initBottleD();
        
        getContentPane().add(iv_pn_main, BorderLayout.CENTER);
        getContentPane().add(pnButtons, BorderLayout.SOUTH);
    }
        
    public void initBottle1()
    {
        Insets una_insets = new Insets(5, 5, 5, 5);
        
        JLabel jlbla  = new JLabel(Resources.getString("mf.txt.bottle") + " 1:");
        
        // All three bottles use the same constructor arguments here, so every mixture input shares
        // one range.
        iv_ir_bt1 = new IntRadix(21, 100, 1);
        
        iv_dr_bt1 = new DoubleRadix(1.00, 1.95, 0.05, Resources.getLocale());
        iv_chb_1 = new JCheckBox(Resources.getString("ns.pair"));
        iv_chb_act_1 = new JCheckBox();
        
        JLabel jlbl2 = new JLabel("Mix:");
        JLabel jlbl3 = new JLabel("ppO2 max:");
        
        JLabel jlblc = new JLabel("%");
        JLabel jlblb = new JLabel("bar");
        
        // The same critical value is set on all three ppO2 inputs.
        iv_dr_bt1.setCritical(1.61);
                
        // Rows get weighty 1.0 so the three bottle rows share extra vertical space evenly.
        GridBagConstraints gbc = new GridBagConstraints
        	(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(iv_chb_act_1, gbc);
        
        gbc = new GridBagConstraints
        	(4, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jlblc, gbc);
        
        gbc = new GridBagConstraints
        	(7, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jlblb, gbc);
        
        gbc = new GridBagConstraints
        	(2, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbl2,gbc);
        
        gbc = new GridBagConstraints
        	(5, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbl3,gbc);
        
        gbc = new GridBagConstraints
        	(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jlbla, gbc);
        
        gbc = new GridBagConstraints
        	(3, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                    una_insets, 0, 0);
        iv_pn_main.add(iv_ir_bt1, gbc);
        
        gbc = new GridBagConstraints
        	(6, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                    una_insets, 0, 0);
        iv_pn_main.add(iv_dr_bt1, gbc);
        
        // The pairing box alone has weightx 0.0, so it takes no extra width.
        gbc = new GridBagConstraints
        	(8, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                    una_insets, 0, 0);
        iv_pn_main.add(iv_chb_1, gbc);
    }
    
    public void initBottle2()
    {
        Insets una_insets = new Insets(5, 5, 5, 5);
        JLabel jlbla  = new JLabel(Resources.getString("mf.txt.bottle") + " 2:");
        
        // Built the same way as bottle 1, only on grid row 2.
        iv_ir_bt2 = new IntRadix(21, 100, 1);
        
        iv_dr_bt2 = new DoubleRadix(1.00, 1.95, 0.05, Resources.getLocale());
        
        JLabel jlbl2 = new JLabel("Mix:");
        JLabel jlbl3 = new JLabel("ppO2 max:");
        
        JLabel jlblc = new JLabel("%");
        JLabel jlblb = new JLabel("bar");
        iv_chb_2 = new JCheckBox(Resources.getString("ns.pair"));
        iv_chb_act_2 = new JCheckBox();
        
        iv_dr_bt2.setCritical(1.61);
                
        GridBagConstraints gbc = new GridBagConstraints
        	(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(iv_chb_act_2, gbc);
        
        gbc = new GridBagConstraints
        	(4, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jlblc, gbc);
        
        gbc = new GridBagConstraints
        	(7, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jlblb, gbc);
        
        gbc = new GridBagConstraints
        	(2, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbl2,gbc);
        
        gbc = new GridBagConstraints
        	(5, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbl3,gbc);
        gbc = new GridBagConstraints
        	(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbla,gbc);
        gbc = new GridBagConstraints
        	(3, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    una_insets, 0, 0);
        iv_pn_main.add(iv_ir_bt2, gbc);
        gbc = new GridBagConstraints
        	(6, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    una_insets, 0, 0);
        iv_pn_main.add(iv_dr_bt2,gbc);
        gbc = new GridBagConstraints
        	(8, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                    una_insets, 0, 0);
        iv_pn_main.add(iv_chb_2, gbc);
    }
    
    public void initBottleD()
    {
        Insets una_insets = new Insets(5, 5, 5, 5);
        JLabel jlbla  = new JLabel(Resources.getString("mf.txt.bottle") + " D:");
        
        // Bottle D uses grid row 3 and is the last bottle in the mixture order.
        iv_ir_bt3 = new IntRadix(21, 100, 1);
        
        iv_dr_bt3 = new DoubleRadix(1.00, 1.95, 0.05, Resources.getLocale());
        iv_chb_3 = new JCheckBox(Resources.getString("ns.pair"));
        
        JLabel jlbl2 = new JLabel("Mix:");
        JLabel jlbl3 = new JLabel("ppO2 max:");
        
        JLabel jlblc = new JLabel("%");
        JLabel jlblb = new JLabel("bar");
        iv_chb_act_3 = new JCheckBox();
        
        iv_dr_bt3.setCritical(1.61);
                
        GridBagConstraints gbc = new GridBagConstraints
        	(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(iv_chb_act_3, gbc);
        gbc = new GridBagConstraints
        	(4, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jlblc, gbc);
        
        gbc = new GridBagConstraints
        	(7, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                    una_insets, 0, 0);
        iv_pn_main.add(jlblb, gbc);
        
        gbc = new GridBagConstraints
        	(2, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbl2,gbc);
        
        gbc = new GridBagConstraints
        	(5, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbl3,gbc);
        
        gbc = new GridBagConstraints
        	(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    una_insets, 0, 0);
        iv_pn_main.add(jlbla, gbc);
        
        gbc = new GridBagConstraints
        	(3, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    una_insets, 0, 0);
        iv_pn_main.add(iv_ir_bt3, gbc);
        
        gbc = new GridBagConstraints(6, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, una_insets, 0, 0);
        iv_pn_main.add(iv_dr_bt3,gbc);
        
        gbc = new GridBagConstraints(8, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, una_insets, 0, 0);
        iv_pn_main.add(iv_chb_3, gbc);
    }
    
    private void addListeners()
    {
        iv_bt_ok.addActionListener
        (
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // setData returns false when an active bottle has a lower mixture than
                        // bottle 1; the dialog then stays open behind an error message.
                        if (setData())
                        {
                            NitroxSettings_STec.this.dispose();
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(iv_pn_main, Resources.getString("messages.nitroxerror"), "Fehler",
                                                          JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
        );
        
        iv_bt_cancel.addActionListener
        (
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Cancel only disposes; the settings object is written only in setData,
                        // although earlier edits by OK attempts that failed remain.
                        NitroxSettings_STec.this.dispose();
                    }
                }
        );
        
        // This dialog answers tryToSet for all three mixture inputs, so it holds the order rule
        // across them.
        iv_ir_bt1.setTryToSetListener(this);
        iv_ir_bt2.setTryToSetListener(this);
        iv_ir_bt3.setTryToSetListener(this);
        
        iv_chb_act_2.addActionListener
        (
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if(iv_chb_act_2.isSelected())
                        {
                            // When bottle 2 is switched on it gets bottle 1's mixture, so the rule
                            // bottle 1 <= bottle 2 holds from the start; for example bottle 1 at
                            // 32 gives bottle 2 32.
                            iv_ir_bt2.setValue(iv_ir_bt1.getValue());
                        }
                        // The input is shut down exactly when the checkbox is cleared, following
                        // the box in both directions.
                        iv_ir_bt2.setShutdown(!iv_chb_act_2.isSelected());
                    }
                }
        );
        
        iv_chb_act_3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(iv_chb_act_3.isSelected())
                {
                    // Bottle D copies its nearest active predecessor: bottle 2 if that is active,
                    // otherwise bottle 1, so the newly active bottle is never below the one before
                    // it.
                    if(iv_chb_act_2.isSelected())
                    {
                        iv_ir_bt3.setValue(iv_ir_bt2.getValue());
                    }else
                    {
                        iv_ir_bt3.setValue(iv_ir_bt1.getValue());
                    }
                }
                iv_ir_bt3.setShutdown(!iv_chb_act_3.isSelected());
            }
        });
    }
    
    private boolean setData()
    {
        // The pairing flags and the three ppO2 values are written before the order check, so they
        // reach the settings even when the method returns false.
        iv_settings.setTank1paaring(iv_chb_1.isSelected());
        iv_settings.setTank2paaring(iv_chb_2.isSelected());
        iv_settings.setTankDpaaring(iv_chb_3.isSelected());

        // The int cast truncates the product; a ppO2 of 1.5 is stored as 1500.
        iv_settings.setMaxPPO((int) (1000 * iv_dr_bt1.getValue()));
        iv_settings.setMax_ppo_2((int) (1000 * iv_dr_bt2.getValue()));
        iv_settings.setMax_ppo_d((int) (1000 * iv_dr_bt3.getValue()));
                
        // Each active bottle is compared only with bottle 1 here, not bottle 2 with D; the short
        // casts are fine while mixture values stay within short range.
        if (iv_chb_act_2.isSelected() && (short) iv_ir_bt1.getValue() > (short) iv_ir_bt2.getValue())
        {
            return false; 
        }    
        
        if (iv_chb_act_3.isSelected() && (short) iv_ir_bt1.getValue() > (short) iv_ir_bt3.getValue())
        {
            return false; 
        } 
        
        // Mixtures are written only after both checks pass, so a rejected OK leaves the stored
        // mixtures unchanged.
        iv_settings.setO2_mixture_1((short) iv_ir_bt1.getValue());

        if (iv_chb_act_2.isSelected())
        {
            iv_settings.setO2_mixture_2((short) iv_ir_bt2.getValue());
        }
        else
        {
            // Zero marks an inactive bottle; updateView reads a stored zero back as an unchecked
            // activation box.
            iv_settings.setO2_mixture_2((short) 0);
        }

        if (iv_chb_act_3.isSelected())
        {
            iv_settings.setO2_mixture_d((short) iv_ir_bt3.getValue());
        }
        else
        {
            iv_settings.setO2_mixture_d((short) 0);
        }
        return true;
    }
    
    private void updateView()
    {
        // Called before the selections below, so a pairing box's enabled state comes from the
        // stored pairing flag, not from the user's later choice.
        enableComponents();

        // Boxes 2 and D are only ever set to selected here; they start unselected, so a stored
        // zero mixture leaves them cleared.
        iv_chb_act_1.setSelected(true);
        if (iv_settings.getO2_mixture_2() != 0)
        {
            iv_chb_act_2.setSelected(true);
        }
        if (iv_settings.getO2_mixture_d() != 0)
        {
            iv_chb_act_3.setSelected(true);
        }

        // Uses the same rule as the activation listeners, so inputs of bottles read as inactive
        // start shut down.
        iv_ir_bt3.setShutdown(!iv_chb_act_3.isSelected());
        iv_ir_bt2.setShutdown(!iv_chb_act_2.isSelected());

        iv_dr_bt1.setValue(UnitUtils.formatPressure((byte) 0, iv_settings.getMaxPPO()));
        iv_dr_bt2.setValue(UnitUtils.formatPressure((byte) 0, iv_settings.getMax_ppo_2()));
        iv_dr_bt3.setValue(UnitUtils.formatPressure((byte) 0, iv_settings.getMax_ppo_d()));

        // Inactive bottles receive their stored value of 0 here.
        iv_ir_bt1.setValue(iv_settings.getO2_mixture_1());
        iv_ir_bt2.setValue(iv_settings.getO2_mixture_2());
        iv_ir_bt3.setValue(iv_settings.getO2_mixture_d());

        iv_chb_1.setSelected(iv_settings.isTank1paaring());
        iv_chb_2.setSelected(iv_settings.isTank2paaring());
        iv_chb_3.setSelected(iv_settings.isTankDpaaring());
    }
    
    private void enableComponents()
    {
        // Bottle 1 is always active, so its activation box cannot be changed.
        iv_chb_act_1.setEnabled(false);
        // A pairing box can be edited only if its pairing flag was already set when the dialog
        // opened.
        iv_chb_1.setEnabled(iv_settings.isTank1paaring());
        iv_chb_2.setEnabled(iv_settings.isTank2paaring());
        iv_chb_3.setEnabled(iv_settings.isTankDpaaring());
    }

    public static void main(String args[])
    {
        // The constructor blocks while the modal dialog is shown, so exit runs only after the
        // dialog is closed.
        new NitroxSettings_STec(new JDialog(), new SmartTecSettings());
        System.exit(0);
    }

    // The O2 mixtures of the active bottles must not decrease from bottle 1 to bottle D.
    public boolean tryToSet(Object source, Object value)
    {
        // If source is none of the three inputs, all three values stay 0, every comparison below
        // holds and the result is true.
        int value1 = 0;
        int value2 = 0;
        int value3 = 0;
        
        boolean result = true;
        // The proposed value takes the place of its source's current value, while the other two
        // are read live from their inputs.
        if(source == iv_ir_bt1)
        {
            value1 = ((Integer)value).intValue();
            value2 = iv_ir_bt2.getValue();
            value3 = iv_ir_bt3.getValue();
        }
        else if(source == iv_ir_bt2)
        {
            value2 = ((Integer)value).intValue();
            value1 = iv_ir_bt1.getValue();
            value3 = iv_ir_bt3.getValue();
        }
        else if(source == iv_ir_bt3)
        {
            value3 = ((Integer)value).intValue();
            value1 = iv_ir_bt1.getValue();
            value2 = iv_ir_bt2.getValue();
        }
        // Only active bottles enter the comparison. For example, with bottle 1 at 32 and bottle 2
        // active at 36, proposing 40 for bottle 1 gives 40 <= 36, which is false; with neither 2
        // nor D active the result stays true.
        if (iv_chb_act_2.isSelected() && iv_chb_act_3.isSelected())
        {
            result = (value1 <= value2) && (value2 <= value3);
        }
        else if (iv_chb_act_2.isSelected() && (!iv_chb_act_3.isSelected()))
        {
            result = (value1 <= value2);
        }
        else if ((!iv_chb_act_2.isSelected()) && iv_chb_act_3.isSelected())
        {
            // With bottle 2 inactive, bottle D is compared directly with bottle 1, ignoring bottle
            // 2's leftover value.
            result = (value1 <= value3);
        }
        return result;
    }
}

/*
 * Shows a dive summary as five separate labels in one row: number, date, time, duration and max
 * depth. The constructor lays out the row in init, then takes the depth unit from the facade's
 * current options. fillContent sets every label from the dive, clear blanks them, and setOptions
 * changes only the unit used by the next fillContent. Callers add the public titel panel to their
 * own container.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;

@Deprecated
public class TitlePanel {

    private LogbookManager mFacade = LogbookManager.getInstance();
    private Options currentOptions = mFacade.getCurrentOptions();
    
    public JPanel titel;

    private JLabel lNumber = new JLabel();
    private JLabel lMaxDepth = new JLabel();
    private JLabel lDate = new JLabel();
    private JLabel lTime = new JLabel();
    private JLabel lDuration = new JLabel();
    
    private byte depthUnit = 0;

    public TitlePanel() {
        init();
        setOptions(currentOptions);
    }
    private void init() {
        // Each label sits in its own JPanel in a single GridBag row at columns 0 to 4; with equal
        // weightx 0.5, each cell gets the same share of any extra width.
        titel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        JPanel panel1 = new JPanel();
        panel1.add(lNumber);
        // One constraints object is reused for every cell; GridBagLayout copies it on add, so
        // later changes leave earlier cells alone, and ipadx = 10, set only here, still applies to
        // all five cells.
        c.fill = c.HORIZONTAL;
        c.ipadx = 10;
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        titel.add(panel1, c);

        c.fill = c.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 1;
        c.gridy = 0;
        JPanel panel2 = new JPanel();
        panel2.add(lDate);
        titel.add(panel2, c);

        c.fill = c.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 2;
        c.gridy = 0;
        JPanel panel3 = new JPanel();
        panel3.add(lTime);
        titel.add(panel3, c);

        c.fill = c.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 3;
        c.gridy = 0;
        JPanel panel4 = new JPanel();
        panel4.add(lDuration);
        titel.add(panel4, c);
        
        c.fill = c.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 4;
        c.gridy = 0;
        JPanel panel5 = new JPanel();
        panel5.add(lMaxDepth);
        titel.add(panel5, c);
    }

    public void fillContent(Dive dive, int diveIdx) {
        long immersion = 0;
        int duration = 0;
        String strDate = "";
        String strTime = "";
        String strDuration = "";
        String strMaxDepth = "";
        String diveNo = "";

        // If the dictionary throws, the values not yet read stay empty and all five labels are
        // still set.
        try {
        	strMaxDepth = TCUtils.adjustDepth(DiveDictionary.getPropertyFromDive(2, dive).floatValue(), DiveDictionary.getSaltDensity(dive), depthUnit);
            immersion = DiveDictionary.getPropertyFromDive(0, dive).longValue() + (DiveDictionary.getPropertyFromDive(20, dive).longValue() * 15L * 60L * 2L);
            Date startdate      = new Date(TCUtils.getImmersionToTime(immersion));
            strTime = UnitUtils.formatTimeShort(startdate, TimeZone.getTimeZone( dive.getTimezone()));
            strDate = UnitUtils.formatDate(startdate, TimeZone.getTimeZone( dive.getTimezone()));
            duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();
            strDuration = Integer.toString(duration);
        }
        catch (DictionaryException de1) {
        }
        // Numbering always starts at 1 here. Indices 0 to 8 (numbers 1 to 9) get two leading
        // spaces so they line up with two-digit numbers: index 4 gives "  5", index 9 gives "10".
        diveNo = (diveIdx >= 9) ? ((diveIdx+1) + "") : ("  " + (diveIdx+1));
        lNumber.setText(Resources.getString("mf.table.nr") + ": " + diveNo);
        lDate.setText(Resources.getString("mf.table.date") + ": " + strDate);
        lTime.setText(Resources.getString("mf.table.time") + ": " + strTime);
        // The unit is appended with no space, so a 42-minute dive reads "42min".
        lDuration.setText(Resources.getString("mf.txt.duration") + ": " + strDuration + "min");
        lMaxDepth.setText(Resources.getString("mf.txt.max_depth") + ": " + strMaxDepth);
    }
    
    /**
     * Only the texts are blanked; the layout and the depth unit stay as they are.
     */
    public void clear() {
        lNumber.setText("");
        lDate.setText("");
        lTime.setText("");
        lDuration.setText("");
        lMaxDepth.setText("");
    }

	public void setOptions(Options options) {
		this.depthUnit = options.getLength();
	}
    
}

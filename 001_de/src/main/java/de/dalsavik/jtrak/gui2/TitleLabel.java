/*
 * Keeps one Swing label with a single-line dive summary: number, date, start time, duration in
 * minutes and an upper-case activity mode, all built from localized strings. fillContent reads the
 * dive's values through the dive dictionary and remembers the dive and index it drew. That lets
 * setInitialDiveNumber redraw the same line with new numbering, while clear forgets them. The
 * depth unit comes from setOptions, which the constructor calls with the facade's current options;
 * it is read only when fillContent runs.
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

import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

public class TitleLabel {

    private LogbookManager mFacade = LogbookManager.getInstance();
    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor hands it to setOptions; it holds the facade's options as they were when this
     * label was built.
     */
    private Options currentOptions = mFacade.getCurrentOptions();
    public JLabel text = new JLabel();

    private byte depthUnit = 0;
    /** number of the first dive of the logbook */
    private int initialDiveNumber = 1;
    /** dive and index last shown, so a new initial number can be shown at once */
    private Dive shownDive = null;
    private int shownIdx = 0;
    
    public TitleLabel() {
        init();
        setOptions(currentOptions);
    }

    private void init() {
    }

    /**
     * diveIdx is zero-based; the label shows diveIdx + the initial dive number. If DictionaryException is thrown, fields
     * not yet read stay empty strings and the label is still filled.
     */
    public void fillContent(Dive dive, int diveIdx) {
        // Stored before anything is read, so a later setInitialDiveNumber can redraw this dive
        // even if reading it threw.
        this.shownDive = dive;
        this.shownIdx = diveIdx;
        long immersion = 0;
        int duration = 0;
        String strMaxDepth = "";
        String strDate = "";
        String strTime = "";
        String strDuration = "";
        try {
        	strMaxDepth = TCUtils.adjustDepth(DiveDictionary.getPropertyFromDive(2, dive).floatValue(), DiveDictionary.getSaltDensity(dive), depthUnit);
            // Property 20 is scaled by 15 * 60 * 2 = 1800 and added to property 0. For example, 3
            // and 1000 give 1000 + 5400 = 6400, which getImmersionToTime converts into the value
            // the Date constructor takes as epoch milliseconds.
            immersion = DiveDictionary.getPropertyFromDive(0, dive).longValue() + (DiveDictionary.getPropertyFromDive(20, dive).longValue() * 15L * 60L * 2L);
            Date startdate      = new Date(TCUtils.getImmersionToTime(immersion));
            // Time and date are rendered in the zone named by dive.getTimezone(), not the
            // machine's zone; TimeZone.getTimeZone falls back to GMT for an unknown id.
            strTime = UnitUtils.formatTimeShort(startdate, TimeZone.getTimeZone( dive.getTimezone()));
            strDate = UnitUtils.formatDate(startdate, TimeZone.getTimeZone( dive.getTimezone()));
            duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();
            strDuration = Integer.toString(duration);
        }
        catch (DictionaryException de1) {
        }     	

        
        String strActivityMode = Resources.getString("mf.txt.max_depth") + ": " + strMaxDepth;
		// Every branch assigns, so the line always ends with exactly one upper-case mode name.
		// Modes are tested in this order, and a dive that is none of swim, sport, apnea or gauge
		// is shown as scuba.
		if (DiveDictionary.isSwimMode(dive)) {
			strActivityMode = Resources.getString("mf.txt.swim").toUpperCase();
		} else if (DiveDictionary.isSportMode(dive)) {
			strActivityMode = Resources.getString("mf.txt.sport").toUpperCase();
		} else if (DiveDictionary.isApneaMode(dive)) {
			strActivityMode = Resources.getString("mf.txt.apnea").toUpperCase();
		} else if (DiveDictionary.isGaugeMode(dive)) {
			strActivityMode = Resources.getString("mf.txt.gauge").toUpperCase();
		} else {
			strActivityMode = Resources.getString("mf.txt.scuba").toUpperCase();
		}
		
        // The number shown is diveIdx + initialDiveNumber: index 0 shows 1 with the default start,
        // and 101 when the initial number is 101. The parts are separated by four spaces.
        text.setText(Resources.getString("mf.table.nr") + ": " + (diveIdx + initialDiveNumber) + "    " +
        		     Resources.getString("mf.table.date") + ": " + strDate  + "    " +
        		     Resources.getString("mf.txt.start_time") + ": " + strTime + "    " + 
        		     Resources.getString("mf.txt.duration") + ": " + strDuration + " " + Resources.getString("units.minutes") + "    " + strActivityMode);
    }
    
    public void clear() {
        // Forgetting the dive stops a later setInitialDiveNumber from bringing the cleared text
        // back.
        this.shownDive = null;
        text.setText("");
    }

    /**
     * @param initialNumber number of the first dive; the dive shown is numbered anew
     */
    public void setInitialDiveNumber(int initialNumber) {
        this.initialDiveNumber = initialNumber;
        // Redraws only while a dive is shown; after clear, or before the first fill, the new
        // number waits for the next fillContent.
        if (this.shownDive != null) {
            fillContent(this.shownDive, this.shownIdx);
        }
    }

	public void setOptions(Options options) {
		// Only stored: the dive already on screen keeps its old depth text until fillContent runs
		// again.
		this.depthUnit = options.getLength();
	}
    
}

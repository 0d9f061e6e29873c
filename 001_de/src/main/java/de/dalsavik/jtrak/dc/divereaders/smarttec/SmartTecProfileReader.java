/*
 * Extends the SmartZ profile reader so each sampling step also records two extra tank values,
 * tank2 and tank3. They are kept unscaled in their own lists and handed out as scaled int arrays.
 */
package de.dalsavik.jtrak.dc.divereaders.smarttec;

import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZProfileReader;

import java.util.Vector;

public class SmartTecProfileReader extends SmartZProfileReader {

    /**
     * Filled only in step and read by the getters below. Entries hold the raw per-sample values.
     */
    protected Vector<Integer> tank2Trend = new Vector<>();
    protected Vector<Integer> tank3Trend = new Vector<>();

    public int[] getTank2Trend() {
        final int[] pt = new int[tank2Trend.size()];
        for (int i = 0; i < pt.length; i++) {
            // Each stored value is multiplied by 250 on the way out, so a stored 8 reads as 2000.
            pt[i] = tank2Trend.get(i) * 250;
        }
        return pt;
    }

    public int[] getTank3Trend() {
        final int[] pt = new int[tank3Trend.size()];
        for (int i = 0; i < pt.length; i++) {
            pt[i] = tank3Trend.get(i) * 250;
        }
        return pt;
    }

    @Override
    public void initTrends(boolean hasSkin) throws ProfileReaderException {
        super.initTrends(hasSkin);
    }

    @Override
    protected void step(Trend values, int n) {
        super.step(values, n);
        // Runs after the parent step and appends the same tank values n times, so both lists stay
        // equal in length. An n of zero or less adds nothing.
        for (int i = 0; i < n; i++) {
            tank2Trend.add(Integer.valueOf(values.tank2));
            tank3Trend.add(Integer.valueOf(values.tank3));
        }
    }
}

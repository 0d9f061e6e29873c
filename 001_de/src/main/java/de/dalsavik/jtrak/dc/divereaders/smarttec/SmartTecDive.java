package de.dalsavik.jtrak.dc.divereaders.smarttec;

import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZDive;

import java.util.Vector;

/**
 * The Class SmartTecDive.
 * The lowest two bits of each Z alarm/attention byte hold the active tank.
 */
@Deprecated
public class SmartTecDive extends SmartZDive {

    private int[] ivSwitchPositions  = null;

    private boolean ivSwitchPositionsSolved        = false;

    public SmartTecDive(final byte pvImportOption) {
        super(pvImportOption);
        setDeviceType((byte) 24);
    }

    @Override
    public boolean isTank2On() {
        byte[] lvAT = getAllarmsAttentionsZ();
        for (int i = 0; i < lvAT.length; i++) {
            // A value of 2 in the low two bits marks tank 2 as used at some point in the dive.
            if ((lvAT[i] & 3) == 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTankDOn() {
        byte[] alarms_att_trend_z = getAllarmsAttentionsZ();
        for (int i = 0; i < alarms_att_trend_z.length; i++) {
            if ((alarms_att_trend_z[i] & 3) == 3) {
                return true;
            }
        }
        return false;
    }

    public int getCurrentTank() {
        int lvValue = 0;
        byte[] list = getAllarmsAttentionsZ();
        // A position past the end of the list yields tank 0 instead of an exception.
        if (getPosition() < list.length) {
            lvValue = list[getPosition()];
            return (lvValue & 3);
        }
        return 0;
    }

    @Override
    public int getTankAtPosition(final int posIn) {
        // Unlike getCurrentTank, there is no bounds check, so a posIn outside the array throws.
        int lvValue = getAllarmsAttentionsZ()[posIn];
        return (lvValue & 3);
    }

    /**
     * The stop timer key is flagged by bit 0x40 of the alarm/attention byte.
     */
    public boolean getStopTimerKey(final int pvPos) {
        byte lvAll = getAllarmsAttentions()[pvPos];
        if ((lvAll & 64) == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isRBTReliableAtPos(final int pvPos) {
        return isRBTValid(pvPos);
    }

    /**
     * Solve switch positions.
     */
    private void solveSwitchPositions() {

        Vector<Integer> lvV = new Vector<Integer>();
        int lvCurrentTank = -1;

        /****
         * Make a list with all tank-switch position rasters.
         */

        byte[] lvAT = getAllarmsAttentionsZ();
        for (int i = 0; i < lvAT.length; i++) {

            // lvCurrentTank starts at -1, which no masked value (0 to 3) equals, so index 0 always
            // opens the first entry. Low bits 1,1,2,2,1 give positions 0, 2, 4, and an empty array
            // leaves no entries.
            if ((lvAT[i] & 3) != lvCurrentTank) {
                lvCurrentTank = (lvAT[i] & 3);
                lvV.add(new Integer(i));
            }
        }

        /****
         * Make an int array instead of a vector for best readable access.
         */

        ivSwitchPositions = new int[lvV.size()];
        for (int i = 0; i < lvV.size(); i++) {
            ivSwitchPositions[i] = ((Integer) lvV.get(i)).intValue();
        }

        ivSwitchPositionsSolved = true;
    }

}

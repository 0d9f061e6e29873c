/*
 * Holds SmartTec-specific options on top of the SmartZ settings: two pairing flags, three mixture
 * values and two max_ppo values. Each is a plain field with a getter and setter, and none of the
 * setters checks ranges. Until set, the flags read false and the numbers read 0. The device type
 * is fixed, whatever the fields hold.
 */
package de.dalsavik.jtrak.dc.divereaders.smarttec;

import de.dalsavik.jtrak.dc.divereaders.smartz.SmartZSettings;

public class SmartTecSettings extends SmartZSettings {

    private boolean iv_paaring_2 = false;
    private boolean iv_paaring_d = false;
    /**
     * The mixtures are stored as short, so the setters take exactly what the caller passes, with
     * no conversion.
     */
    private short o2_mixture_1 = 0; // mix gas 1 00%

    private short o2_mixture_2 = 0; // mix gas 2 00%

    private short o2_mixture_d = 0; // mix gas D 00%

    /**
     * These are ints, unlike the short mixtures, and are likewise stored as given.
     */
    private int iv_max_ppo_2 = 0;
    private int iv_max_ppo_d = 0;

    public void setTank2paaring(boolean pv_bool) {
        iv_paaring_2 = pv_bool;
    }

    public boolean isTank2paaring() {
        return iv_paaring_2;
    }

    public void setTankDpaaring(boolean pv_bool) {
        iv_paaring_d = pv_bool;
    }

    public boolean isTankDpaaring() {
        return iv_paaring_d;
    }

    public short getO2_mixture_1() {
        return o2_mixture_1;
    }

    public void setO2_mixture_1(short o2_mixture_1) {
        this.o2_mixture_1 = o2_mixture_1;
    }

    public short getO2_mixture_2() {
        return o2_mixture_2;
    }

    public void setO2_mixture_2(short o2_mixture_2) {
        this.o2_mixture_2 = o2_mixture_2;
    }

    public short getO2_mixture_d() {
        return o2_mixture_d;
    }

    public void setO2_mixture_d(short o2_mixture_d) {
        this.o2_mixture_d = o2_mixture_d;
    }

    public int getMax_ppo_2() {
        return iv_max_ppo_2;
    }

    public void setMax_ppo_2(int iv_max_ppo_2) {
        this.iv_max_ppo_2 = iv_max_ppo_2;
    }

    public int getMax_ppo_d() {
        return iv_max_ppo_d;
    }

    public void setMax_ppo_d(int iv_max_ppo_d) {
        this.iv_max_ppo_d = iv_max_ppo_d;
    }

    /**
     * Overrides the parent's device type with the constant 24. No field of this class affects it.
     */
    @Override
    public byte getDeviceType() {
        return 24;
    }
}

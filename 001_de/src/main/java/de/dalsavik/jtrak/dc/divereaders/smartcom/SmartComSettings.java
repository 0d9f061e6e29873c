/*
 * Holds four Smart Com settings values as plain int fields with getters and setters, and reports
 * device type 20. Each field stays 0 until its setter is called, and no setter checks or limits
 * its value.
 */
package de.dalsavik.jtrak.dc.divereaders.smartcom;

import de.dalsavik.jtrak.model.SmartSettings;

/**
 * The settings of a Smart Com dive computer
 *
 */
public class SmartComSettings extends SmartSettings {

	private int iv_buzzer_off;
	private int iv_tank_reserve_pressure;
	private int iv_tank_warning_pressure;
	private int iv_work_sensitivity;

	@Override
	public byte getDeviceType() {
		return 20;
	}

	public int get_buzzer_off() {
		return iv_buzzer_off;
	}

	public int get_tank_reserve_pressure() {
		return iv_tank_reserve_pressure;
	}

	public int get_tank_warning_pressure() {
		return iv_tank_warning_pressure;
	}

	public int get_work_sensitivity() {
		return iv_work_sensitivity;
	}

	public void set_buzzer_off(int value) {
		this.iv_buzzer_off = value;
	}

	public void set_tank_reserve_pressure(int value) {
		this.iv_tank_reserve_pressure = value;
	}

	public void set_tank_warning_pressure(int value) {
		this.iv_tank_warning_pressure = value;
	}

	public void set_work_sensitivity(int value) {
		this.iv_work_sensitivity = value;
	}

}

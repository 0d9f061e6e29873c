/*
 * Flags which apnea dive measurements get table columns. getCount turns the flags into a column
 * total: heart rate takes three columns (min, max, avg), speed takes two (descent, ascent), and
 * each of the other flags takes one.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

public class ApneaTableColumns {
	
	private boolean speed = false;
	private boolean maxDepth = false;
	private boolean diveTime = false;
	private boolean heartrate = false;
	private boolean skinTemp = false;
	private boolean minTemp = false;

	/**
	 * All flags start false, so a fresh instance counts 0 columns, which is what an empty dive
	 * list yields.
	 */
	public ApneaTableColumns() {
		this.speed = false;
		this.maxDepth = false;
		this.diveTime = false;
		this.heartrate = false;
		this.skinTemp = false;
		this.minTemp = false;
	}
	public boolean isSpeed() {
		return speed;
	}
	public boolean isMaxDepth() {
		return maxDepth;
	}
	public void setMaxDepth(boolean maxDepth) {
		this.maxDepth = maxDepth;
	}
	public boolean isDiveTime() {
		return diveTime;
	}
	public void setDiveTime(boolean diveTime) {
		this.diveTime = diveTime;
	}
	public boolean isHeartrate() {
		return heartrate;
	}
	public void setHeartrate(boolean heartrate) {
		this.heartrate = heartrate;
	}
	public boolean isSkinTemp() {
		return skinTemp;
	}
	public void setSkinTemp(boolean skinTemp) {
		this.skinTemp = skinTemp;
	}
	public void setSpeed(boolean speed) {
		this.speed = speed;
	}
	public boolean isMinTemp() {
		return minTemp;
	}
	public void setMinTemp(boolean minTemp) {
		this.minTemp = minTemp;
	}
	/**
	 * Must match the number of names and cells that ApneaTableModel writes for each flag. Example:
	 * maxDepth, heartrate and speed set gives 1 + 3 + 2 = 6.
	 */
	public int getCount() {
		int result = 0;
		if (this.speed) result += 2;
		if (this.maxDepth) result++;
		if (this.diveTime) result++;
		if (this.heartrate) result += 3;
		if (this.skinTemp) result++;
		if (this.minTemp) result++;
		return result;
	}
	

	
}

package de.dalsavik.jtrak.gui2.framework.chartmodels;

import java.awt.Color;
import java.util.List;

import javax.vecmath.Point3f;

/**
 * Holds one track's points with parallel per-point flag lists and display switches. Lists and
 * arrays are kept by reference and no lengths are checked against points, so callers must keep
 * them in step.
 */
public class ChartModel {

	/**
	 * This list contains all the 3D points for rendering a chart. This is still
	 * in the original coordinate system
	 */
	private List<Point3f> points = null;

	/**
	 * The color of a point
	 */
	private Color colorChart = Color.BLACK;

	/**
	 * The name of a track
	 */
	private String name;

	/**
	 * Is this track visible?
	 */
	private boolean visible = true;
	
	/**
	 * Every category is shown until switched off.
	 */
	private boolean showBookmarks = true;
	private boolean showAlarms = true;
	private boolean showAttentions = true;
	private boolean showWorkload = true;
	
	private boolean showFilter = true;

	/**
	 * Which point if in a bookmark set
	 */
	private List<Boolean> bookmarks = null;
	
	/**
	 * Which point is marked with a attention beep
	 */
	private List<Boolean> attBeeps = null;
	
	/**
	 * Which point is marked with an alarm beep
	 */
	private List<Boolean> alarmBeeps = null;
	
	/**
	 * Where the modifier caused an workload alarm
	 */
	private List<Boolean> workloadAlarm = null;
	
	/**
	 * The compass bearings of the pioint in centidegrees
	 */
	private short[] compassBearing = null;
	
	/**
	 * The comments of an alarm/attention
	 */
	private List<String> modInfo = null;
	
	/**
	 * These are the limits for all track points. This is used for
	 * the rendering to calculate the gl coodinates. The limits are
	 * in the origigal coordinate system
	 */
	private float min0,max0;
	private float min1,max1;
	private float min2,max2;

	/**
	 * Without real data each axis spans -1 to 1, a width of 2, and points stays null until
	 * setPoints is called.
	 */
	public ChartModel() {
		min0 = -1;
		max0 =  1;
		min1 = -1;
		max1 =  1;
		min2 = -1;
		max2 =  1;
	}
	
	/**
	 * Copies the min and max components, so later changes to those Point3f objects do not move the
	 * limits. The points list is stored as given, and a null min or max throws
	 * NullPointerException.
	 */
	public ChartModel(final Point3f min, final Point3f max, final List<Point3f> points) {
		min0 = min.x; min1 = min.y; min2 = min.z;
		max0 = max.x; max1 = max.y; max2 = max.z;
		
		this.points = points;
	}

	public List<Point3f> getPoints() {
		return points;
	}

	/**
	 * The limits are not recomputed here, so new points outside them need matching setMin/setMax
	 * calls.
	 */
	public void setPoints(final List<Point3f> points) {
		this.points = points;
	}

	public Color getColorChart() {
		return colorChart;
	}

	public void setColorChart(final Color colorTrack) {
		this.colorChart = colorTrack;
	}

	public float getMin0() {
		return min0;
	}

	public void setMin0(final float min0) {
		this.min0 = min0;
	}

	public float getMax0() {
		return max0;
	}

	public void setMax0(final float max0) {
		this.max0 = max0;
	}

	public float getMin1() {
		return min1;
	}

	public void setMin1(final float min1) {
		this.min1 = min1;
	}

	public float getMax1() {
		return max1;
	}

	public void setMax1(final float max1) {
		this.max1 = max1;
	}

	public float getMin2() {
		return min2;
	}

	public void setMin2(final float min2) {
		this.min2 = min2;
	}

	public float getMax2() {
		return max2;
	}

	public void setMax2(final float max2) {
		this.max2 = max2;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	/**
	 * Returns the per-point bookmark list, while isShowBookMarks returns the display switch.
	 */
	public List<Boolean> getShowBookmark() {
		return bookmarks;
	}

	public void setBookmarks(final List<Boolean> bookmark) {
		this.bookmarks = bookmark;
	}

	public List<Boolean> getAttentionBeeps() {
		return attBeeps;
	}

	public void setAttentionBeeps(final List<Boolean> attBeeps) {
		this.attBeeps = attBeeps;
	}

	public List<Boolean> getAlarmBeeps() {
		return alarmBeeps;
	}

	public void setAlarmBeeps(final List<Boolean> alarmBeeps) {
		this.alarmBeeps = alarmBeeps;
	}

	public List<Boolean> getWorkloadAlarm() {
		return workloadAlarm;
	}

	public void setWorkloadAlarm(final List<Boolean> workload) {
		this.workloadAlarm = workload;
	}

	public boolean isShowBookMarks() {
		return showBookmarks;
	}

	public boolean isShowAlarms() {
		return showAlarms;
	}

	public boolean isShowAttentions() {
		return showAttentions;
	}

	public boolean isShowWorkload() {
		return showWorkload;
	}

	public void setShowBookmarks(final boolean showBookMarks) {
		this.showBookmarks = showBookMarks;
	}

	public void setShowAlarms(final boolean showAlarms) {
		this.showAlarms = showAlarms;
	}

	public void setShowAttentions(final boolean showAttentions) {
		this.showAttentions = showAttentions;
	}

	public void setShowWorkload(final boolean showWorkload) {
		this.showWorkload = showWorkload;
	}

	public boolean isShowFilter() {
		return showFilter;
	}

	public void setShowFilter(final boolean showFilter) {
		this.showFilter = showFilter;
	}
	public short[] getCompassBearing() {
		return compassBearing;
	}

	/**
	 * The array is kept as given, so the caller's later writes show through getCompassBearing.
	 */
	public void setCompassBearing(final short[] shorts) {
		this.compassBearing = shorts;
	}

	public List<String> getModInfo() {
		return modInfo;
	}

	public void setModInfo(final List<String> modInfo) {
		this.modInfo = modInfo;
	}


}

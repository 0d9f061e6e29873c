/*
 * Holds one chart axis: its direction type, orientation, name, colour and a value range. setMin
 * and setMax only widen the range after their first call, so passing in every data point leaves
 * the overall minimum and maximum. clear makes the next calls start a new range.
 */
package de.dalsavik.jtrak.gui2.framework.chartmodels;

import java.awt.Color;

public class Axis {

	public static final int HORIZONTAL_AXIS = 0;
	public static final int VERTICAL_AXIS = 1;

	public static final int SOUTH_TO_NORTH = 0;
	public static final int NORTH_TO_SOUTH = 1;
	public static final int LEFT_TO_RIGHT = 2;
	public static final int RIGHT_TO_LEFT = 3;

	private float min;
	private float max;
	private int type;
	private int orientation;
	private String name;
	private Color axisColor = Color.BLACK;
	private boolean initMin = false;
	private boolean initMax = false;
	
	/**
	 * Defaults to a horizontal axis running left to right.
	 */
	public Axis() { 
		type = HORIZONTAL_AXIS;
		orientation = LEFT_TO_RIGHT;
	}
	public Axis(int type) {
		this();
		this.type = type;
	}
	/**
	 * Does not chain to the default constructor; every field it sets comes from the arguments.
	 */
	public Axis(int type, int orientation, String name, Color color) {
		this.type = type;
		this.orientation = orientation;
		this.name = name;
		this.axisColor = color;
	}

	public float getMin() {
		return min;
	}
	public void clear(){
		initMin=false;
		initMax=false;
	}
	/**
	 * Takes the value on the first call after construction or clear, and after that only smaller
	 * values. Example: 5, 3, 7 leaves min at 3. Before any call, getMin returns 0.
	 */
	public void setMin(float min) {
		if (min < this.min || initMin==false) {
			initMin = true;
			this.min = min;
		}
	}
	public float getMax() {
		return max;
	}
	/**
	 * Takes the first value after construction or clear, and after that only larger ones; 5, 3, 7
	 * leaves max at 7.
	 */
	public void setMax(float max) {
		if (max > this.max || initMax==false) {
			initMax = true;
			this.max = max;
		}
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Color getAxisColor() {
		return axisColor;
	}
	public void setAxisColor(Color axisColor) {
		this.axisColor = axisColor;
	}


	public int getPixelCoordinate(float value) {
		return 0;
	}
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}




}

/*
 * Pairs a number with its unit label so the depth column sorts by value while it shows the unit.
 * Comparison ignores the unit.
 */
package de.dalsavik.jtrak.gui2.tablemodels.columns;

public class DepthValue implements Comparable<DepthValue>{
	private double	depth;
	private String	unit;

	public DepthValue(double depth, String unit) {
		super();
		this.depth = depth;
		this.unit = unit;
	}

	/**
	 * @return the depth
	 */
	public double getDepth() {
		return depth;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	@Override
	public String toString(){
		return depth+" "+unit;
	}

	@Override
	public int compareTo(DepthValue o) {
		return Double.compare(depth, o.depth);
	}
}

/*
 * Draws chart curves on a panel, mapping each model from its own value range to the panel's pixel
 * size. Callers register models with addChart. paint fills a background gradient, then draws each
 * visible model in list order, then an optional dashed marker at clickedX and the frame lines. A
 * background option of 0 gives a gradient to the panel color and fills the depth and altitude
 * curves; any other value gives a fixed water-colored gradient with plain line curves. The options
 * come from the LogbookManager singleton when the panel is built.
 */
package de.dalsavik.jtrak.gui2.framework;

import de.dalsavik.jtrak.gui2.framework.chartmodels.Axis;
import de.dalsavik.jtrak.gui2.framework.chartmodels.ChartModel;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.GUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class ChartPanel extends JPanel {

	private static final long serialVersionUID = -6876211531399079108L;
	/**
	 * Models are drawn in this order, so a later model paints over an earlier one.
	 */
	private List<ChartModel> charts = new ArrayList<ChartModel>();
	private List<Axis> axes = new ArrayList<Axis>();
	private int clickedX = 0;
	private int valueY = 0;
	private Color color;
	private LogbookManager mFacade = LogbookManager.getInstance();
	private Options currentOptions = mFacade.getCurrentOptions();
	public static Logger logger = Logger.getLogger(ChartPanel.class);

	public void addAxis(Axis axis) {
		// An axis already present by equals is ignored, so adding it twice keeps one entry;
		// addChart does the same for models.
		if (!axes.contains(axis)) {
			this.axes.add(axis);
		}
	}

	public void addChart(ChartModel model) {
		if (!charts.contains(model)) {
			this.charts.add(model);
		}
	}

	public List<ChartModel> getCharts() {
		return charts;
	}

	public void setCharts(List<ChartModel> charts) {
		// Keeps the given list itself, not a copy, so later addChart and clear calls change the
		// caller's list.
		this.charts = charts;
	}

	/**
	 * constructor
	 */
	public ChartPanel() {
		init();
	}

	private void init() {
	}

	/**
	 * @see java.awt.Container#paint(Graphics)
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// fill background
		if (currentOptions.getBackground() == 0) {
			g2d.setPaint(new GradientPaint(0, getHeight() / 1000, Color.WHITE, 0,
					(float) ((float) getHeight() / 1f), getColor()));
		} else {
			// A fixed gradient from y 50 to y 1000, independent of the panel size; rows outside
			// that span hold the end colors.
			g2d.setPaint(new GradientPaint(10, 50, Color.WHITE, 10, 1000, GUIUtils.waterColor));
		}
		g2d.fill(new Rectangle(0, 0, this.getWidth(), this.getHeight()));

		// paint all charts:
		Iterator<ChartModel> i = charts.iterator();
		while (i.hasNext()) {
			ChartModel model = i.next();
			if (model.isVisible()) {
				g2d.setColor(model.getColorChart());
				if (currentOptions.getBackground() == 0) {
					drawCurveFilled(model, (Graphics2D) g);
				} else {
					drawCurveLight(model, (Graphics2D) g);
				}
			}
		}

		// when click on chart area, draw a line:
		if (clickedX > 0) {
			g2d.setStroke(new BasicStroke(1.4f));
			g2d.setColor(Color.GRAY);
			// The loop adds 11 per pass (10 plus 1), so 7-pixel dashes start at y 0, 11, 22 and so
			// on, with 4-pixel gaps. A clickedX of 0, as set by clear, means no marker.
			for (int j = 0; j < getHeight(); j += 10, j++) {
				g2d.drawLine(clickedX, j, clickedX, j + 7);
			}
		}

		g2d.setStroke(new BasicStroke(1.0f));

		// draw the axes:
		g2d.setColor(Color.GRAY);
		g2d.drawLine(0, 0, this.getWidth() - 1, 0);
		g2d.setColor(getColor());
		g2d.drawLine(0, 0, 0, this.getHeight() - 1);
		g2d.setColor(Color.GRAY);
		g2d.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);

	}

	/**
	 * draws the curve of the model as plain lines.
	 * 
	 * @param model
	 * @param g
	 */
	private void drawCurveLight(ChartModel model, Graphics2D g) {
		List<Point3f> points = model.getPoints();
		Matrix3f matrix = getTransformMatrix(model);
		if (model.getName().equals(Resources.getString("chart.depth_value"))
				|| model.getName().equals(Resources.getString("chart.altitude"))) {
			g.setStroke(new BasicStroke(1.3f));
		} else {
			g.setStroke(new BasicStroke(1.0f));
		}

		for (int i = 0; i < points.size() - 1; i++) {
			Point3f res0 = new Point3f();
			Point3f res1 = new Point3f();
			matrix.transform(points.get(i), res0);
			matrix.transform(points.get(i + 1), res1);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawLine(Math.round(res0.x), Math.round(res0.y), Math.round(res1.x), Math
					.round(res1.y));
		}
	}

	/**
	 * draws the curve of the model; depth and altitude curves are filled.
	 * 
	 * @param model
	 * @param g
	 */
	private void drawCurveFilled(ChartModel model, Graphics2D g) {
		boolean drawFilled = false;
		// Altitude is filled from the curve toward the top of the panel and depth toward the
		// bottom edge; every other curve is drawn as an outline only.
		boolean isFilledBottomUp = model.getName().equals(Resources.getString("chart.altitude"));
		if (model.getName().equals(Resources.getString("chart.depth_value"))
				|| model.getName().equals(Resources.getString("chart.altitude"))) {
			drawFilled = true;
			g.setStroke(new BasicStroke(1.2f));
		} else {
			g.setStroke(new BasicStroke(1.0f));
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		List<Point3f> points = model.getPoints();
		Matrix3f matrix = getTransformMatrix(model);

		// filling from top to bottom or the other way
		if (drawFilled) {
			for (int i = 0; i < points.size() - 1; i++) {
				Point3f res0 = new Point3f();
				Point3f res1 = new Point3f();
				matrix.transform(points.get(i), res0);
				matrix.transform(points.get(i + 1), res1);

				// The fill is painted white segment by segment. Afterwards the color stays at the
				// panel color, so the depth and altitude outlines are drawn in that color rather
				// than the model's chart color.
				g.setColor(Color.WHITE);
				drawCurveFilled(g, res0, res1, isFilledBottomUp);
				g.setColor(getColor());
			}
		}

		// draw outline
		for (int i = 0; i < points.size() - 1; i++) {
			Point3f res0 = new Point3f();
			Point3f res1 = new Point3f();
			matrix.transform(points.get(i), res0);
			matrix.transform(points.get(i + 1), res1);
			g.drawLine(Math.round(res0.x), Math.round(res0.y), Math.round(res1.x), Math
					.round(res1.y));
		}
	}

	private void drawCurveFilled(Graphics2D g, Point3f res0, Point3f res1, boolean drawBottomUp) {
		float curr = res0.x;
		float next = res1.x;
		// The number of one-pixel columns the segment spans, rounded up. Example: x from 10.2 to
		// 13.0 gives ceil(2.8) = 3 columns at x 10, 11 and 12, each starting at a y stepped by a
		// third of the rise.
		int iRedraw = (int) Math.ceil(next - curr);
		int y2 = 0;
		if (drawBottomUp) {
			y2 = 10;
		} else {
			y2 = Math.round(this.getHeight());
		}

		if (iRedraw > 1) {

			float diff = (res1.y - res0.y) / iRedraw;
			float step = 0;
			for (int j = 0; j < iRedraw; j++) {
				if (drawBottomUp) {
					g.drawLine(Math.round(curr), Math.round(res0.y + step), Math.round(curr), y2);
				} else {
					g.drawLine(Math.round(curr), Math.round(res0.y + step), Math.round(curr), y2);
				}
				curr += 1;
				step += diff;
			}
		} else {
			// A segment at most one pixel wide, or one running leftward, gets a single line at its
			// start x.
			g.drawLine(Math.round(curr), Math.round(res0.y), Math.round(curr), y2);
		}
	}

	/**
	 * get a transform matrix for this model
	 * 
	 * @param model
	 * @return
	 */
	private Matrix3f getTransformMatrix(ChartModel model) {
		// Maps x by s0/l0*(x - min0) and y by s1/l1*(y - min1) through the third column, which
		// applies only when each point's z is 1. Example: a width of 400 and an x range of 0 to
		// 200 give a scale of 2, so x 50 lands on pixel 100. The y axis is not flipped, so larger
		// values appear lower on the panel.
		float l0 = model.getMax0() - model.getMin0();
		float l1 = model.getMax1() - model.getMin1();
		float s0 = this.getWidth();
		float s1 = this.getHeight();
		return new Matrix3f(s0 / l0, 0f, (-s0 / l0 * model.getMin0()), 0f, s1 / l1,
				(-s1 / l1 * model.getMin1()), 0f, 0f, 1f);
	}

	public void clear() {
		clickedX = 0;
		valueY = 0;
		charts.clear();
		axes.clear();
	}

	public int getClickedX() {
		return clickedX;
	}

	public void setClickedX(int clickedX) {
		this.clickedX = clickedX;
	}

	public int getValueY() {
		return valueY;
	}

	public void setValueY(int valueY) {
		this.valueY = valueY;
	}

	public Options getCurrentOptions() {
		return currentOptions;
	}

	public void setCurrentOptions(Options currentOptions) {
		this.currentOptions = currentOptions;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

}

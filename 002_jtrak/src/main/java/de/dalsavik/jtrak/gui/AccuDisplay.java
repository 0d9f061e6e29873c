/*
 * Draws a vertical fill gauge: a red background with a green bar rising from the bottom, whose
 * height is the held value read as a percentage of the inner height.
 */
package de.dalsavik.jtrak.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class AccuDisplay extends JComponent {
	
	private int value = 70;

	public AccuDisplay() {
		setMinimumSize(new Dimension(20, 30));
		setMaximumSize(new Dimension(20, 300));
		setPreferredSize(new Dimension(20, 50));
		setBorder( BorderFactory.createLineBorder(Color.BLACK));
	}
	
	public void paint(Graphics g){

		//erst mal die Hoehe des gruenen Balkens aus dem Fuellstand ermitteln
		int lv_height =(int) Math.round(((getHeight()-2) * ((double)value/100d)));

		super.paint(g);
		g.setColor(Color.RED);
		g.fillRect(1, 1, getWidth()-2,getHeight()-2);
		g.setColor(Color.GREEN);
		// The green bar is drawn after the red fill, so it covers the red from the bottom edge
		// upward, starting at y = height-1-barHeight.
		g.fillRect(1, getHeight()-1-lv_height, getWidth()-2,lv_height);
	}

	public void setValue(int i) {
		value = i;
	}
}

/*
 * Extends the edit panel with a title, either as a Swing titled border or as a header row at the
 * top. The header row is made of a left-aligned label, optionally after an icon, followed by a
 * horizontal line and a 10 pixel gap.
 */
package de.dalsavik.jtrak.gui2.framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitledEditPanel extends EditPanel
{
	private static final long serialVersionUID = -4917946581679695155L;

	/**
	 * Relies on the no-argument EditPanel constructor and adds no title, for subclasses that build
	 * their own.
	 */
	protected TitledEditPanel()
	{
		// nothing
	}
	
	protected TitledEditPanel(int cols)
	{
		super(cols);
	}

	public TitledEditPanel(int cols, String title, boolean framed)
	{
		// The column setup runs before the title is added.
		this(cols);
		init(title, framed);
	}

	/**
	 * Alternative Konstruktormethode ...
	 * 
	 * @param cols
	 * @param title
	 * @param icon
	 */
	public TitledEditPanel(int cols, String title, ImageIcon icon)
	{
		this(cols);
		init(title, icon);
	}
	
	private void init(String title, boolean framed)
	{
		// Unframed: the title row, line and gap are stacked down the page and placed in the NORTH
		// region.
		if(!framed){
			JPanel panelBorder = new JPanel();
			panelBorder.setLayout( new BoxLayout(panelBorder,BoxLayout.Y_AXIS));
			JPanel panelTitle = new JPanel();
			panelTitle.setLayout(new FlowLayout(FlowLayout.LEFT));
			panelTitle.add(new JLabel(title));
			panelBorder.add(panelTitle);
			panelBorder.add(new JSeparator(JSeparator.HORIZONTAL));
			panelBorder.add(Box.createRigidArea(new Dimension(0,10)));
			add(panelBorder, BorderLayout.NORTH);
		}
		else 

			setBorder(BorderFactory.createTitledBorder(title));
	}

	private void init(String title, ImageIcon icon)
	{
		JPanel panelBorder = new JPanel();
		panelBorder.setLayout( new BoxLayout(panelBorder,BoxLayout.Y_AXIS));
		JPanel panelTitle = new JPanel();
		panelTitle.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelTitle.add(new JLabel(icon));
		panelTitle.add(new JLabel(title));
		// A zero-width strut 15 pixels tall keeps the title row at least that high, whatever the
		// size of the icon and text.
		panelTitle.add(Box.createRigidArea(new Dimension(0,15)));
		panelBorder.add(panelTitle);
		panelBorder.add(new JSeparator(JSeparator.HORIZONTAL));
		panelBorder.add(Box.createRigidArea(new Dimension(0,10)));
		add(panelBorder, BorderLayout.NORTH);
	}

}

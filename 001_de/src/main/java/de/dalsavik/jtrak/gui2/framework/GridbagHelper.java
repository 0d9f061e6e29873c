package de.dalsavik.jtrak.gui2.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

/**
 * Adds and removes components of a container that uses a GridBagLayout.
 */
public class GridbagHelper {

	private GridbagHelper() {
	}

	/**
	 * Adds the component at the given cell. The container is laid out again, so components can be
	 * added while it is shown.
	 */
	public static void addWidget(Container parent, Component c, int gridx, int gridy, int gridwidth,
			int gridheight, double weightx, double weighty, int fill) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.fill = fill;
		parent.add(c, gbc);
		parent.revalidate();
		parent.repaint();
	}

	/**
	 * Removes the component; a component that is not in the container is ignored.
	 */
	public static void removeWidget(Container parent, Component c) {
		parent.remove(c);
		parent.revalidate();
		parent.repaint();
	}
}

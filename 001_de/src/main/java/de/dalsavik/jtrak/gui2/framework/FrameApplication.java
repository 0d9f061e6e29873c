/*
 * Serves as a base main window with one non-floating toolbar at the top and one menu bar, which
 * subclasses fill through the protected helpers. Toolbar buttons and menu items built with an
 * action run that action and also pass every event to doActionPerformed, giving a subclass one
 * hook for all its commands. The frame registers itself as its own window listener, and every
 * window callback is left empty.
 */
package de.dalsavik.jtrak.gui2.framework;

import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public abstract class FrameApplication extends JFrame implements Observer, WindowListener
{
	private static final long serialVersionUID = 4127502349029034056L;
	private JToolBar mToolbar = new JToolBar();
	private JMenuBar mMenu = new JMenuBar();
	
	public FrameApplication()
	{
		super();
		
		// init must run before any helper is used, since it places the toolbar and installs the
		// menu bar they add to.
		init();

		addWindowListener(this);
	}

	private void init()
	{
		add(mToolbar, BorderLayout.NORTH);
		mToolbar.setFloatable(false);
		mToolbar.setOpaque(false);
		setJMenuBar(mMenu);
	}

	protected JButton addActionButton(AbstractAction action)
	{
		JButton btn = new JButton();
		btn.setBorderPainted(false);
		btn.setFocusable(false);
		mToolbar.add(btn);
		// setAction copies the action's text, icon and enabled state onto the button and registers
		// the action; the listener below then passes the same click on to doActionPerformed.
		btn.setAction(action);
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doActionPerformed(e);
			}
		});
		return btn;
	}
	
	protected void addTitle(JLabel title)
	{
		// The separator comes first, so the title is set apart from the buttons added before it.
		addSeparator();	
		// Panel mit flexiblem Layout anlegen
		JPanel panel = new JPanel(new GridBagLayout());
		// no left margin for OS type 3
		int left = JTrakConstants.getOS() == 3 ? 0 : 50;
		panel.setBorder(BorderFactory.createEmptyBorder(0,left,0,60));
		panel.add(title);
		mToolbar.add(panel);
	}
	
	protected void addSeparator()
	{
		// Senkreche Linie im Toolbar hinzufügen
		mToolbar.add ( new JSeparator(JSeparator.VERTICAL) );
	}
	
	protected void addFooter(String text)
	{
		JPanel footer = new JPanel();
		footer.add(new JLabel(text));
		// Goes into BorderLayout.SOUTH, so a later footer takes that region from an earlier one.
		add(footer, BorderLayout.SOUTH);
	}

	protected JMenu addMenu(String name)
	{
		JMenu menu = new JMenu(name);
		mMenu.add(menu);
		return menu;
	}

	protected JMenuItem addMenuItem(JMenu menu, AbstractAction action)
	{
		JMenuItem menuItem = new JMenuItem();
		menu.add(menuItem);
		menuItem.setAction(action);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doActionPerformed(e);
			}
		});
		return menuItem;
	}
	
	protected JCheckBoxMenuItem addCheckButtonMenuItem(JMenu menu, AbstractAction action)
	{
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
		menu.add(menuItem);
		menuItem.setAction(action);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doActionPerformed(e);
			}
		});
		return menuItem;
	}
	
	/**
	 * Despite the return type, this builds a JMenu, so the result is a submenu under menu that can
	 * hold more items; it gets no action and no forwarding listener.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String name)
	{
		JMenu menuItem = new JMenu(name);
		menu.add(menuItem);
		return menuItem;
	}

	public void windowActivated(WindowEvent e)
	{
		// nothing
	}

	public void windowClosed(WindowEvent e)
	{
		// nothing
	}

	public void windowClosing(WindowEvent e)
	{
		// nothing
	}

	public void windowDeactivated(WindowEvent e)
	{
		// nothing
	}

	public void windowDeiconified(WindowEvent e)
	{
		// nothing
	}

	public void windowIconified(WindowEvent e)
	{
		// nothing
	}

	public void windowOpened(WindowEvent e)
	{
		// nothing
	}

	/**
	 * Receives each event from the buttons and menu items made by the action-based helpers above.
	 */
	protected abstract void doActionPerformed(ActionEvent e);
}

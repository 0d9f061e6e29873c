/*
 * Puts a JTable built on a given model inside a scroll pane, with a non-floating toolbar at the
 * bottom. The titled constructor also left-aligns each rendered cell and frames the panel with a
 * titled border, which getTitle reads back. Subclasses supply click handling, row selection and
 * doActionPerformed; the last one gets delete-button events once setDelButton has wired them.
 */
package de.dalsavik.jtrak.gui2.framework;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Abstract base class for tabular data input with the possibility to edit data.
 */
public abstract class TablePanel extends JPanel
{
	private static final long serialVersionUID = 1044229686031913110L;
	public static Logger logger = Logger.getLogger(TablePanel.class);

	/**
	 * Public, and set by each constructor before init runs, because init configures it.
	 */
	public JTable contentTable = null; 
	protected JButton buttonDel = new JButton(" - ");
	
	protected abstract void onClick( int row, int col );
	protected abstract void onDoubleClick(int row, int col );
	protected abstract void doActionPerformed(ActionEvent e);

	public abstract void setSelectedRow(int row);
	
	public TablePanel( AbstractTableModel tableModel )
	{
		contentTable = new JTable( tableModel );
		setLayout(new BorderLayout());
		init();
	}
	
	public TablePanel( AbstractTableModel tableModel, String title )
	{
		contentTable = new JTable( tableModel )
		{
			private static final long serialVersionUID = -728154697048376800L;

			@Override
			public Component prepareRenderer( TableCellRenderer renderer, int row, int column )
			{
				Component c = super.prepareRenderer(renderer, row, column);
				// The renderer must return a JLabel, otherwise this cast throws
				// ClassCastException; the default table renderers return labels.
				JLabel l = (JLabel)c;
				l.setHorizontalAlignment (SwingConstants.LEFT);
				return c;	
			}
		};
		setLayout(new BorderLayout());
		init();
		setBorder(BorderFactory.createTitledBorder(title));
	}

	private void init()
	{
		// With fill height on, the white table background spreads over the whole viewport even
		// when there are few rows.
		contentTable.setFillsViewportHeight(true);
		contentTable.setShowGrid(false);
		contentTable.setBackground(Color.WHITE);
		add(new JScrollPane( contentTable ));
		JToolBar toolbar = new JToolBar();
		toolbar.setBorderPainted(false);
		toolbar.setFloatable(false);
		toolbar.setOpaque(false);
		add(toolbar, BorderLayout.SOUTH);
		
		contentTable.addMouseListener ( new MouseInputAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
			}
		});
		
	}
	
	public void setHeaderVisible(boolean visible)
	{
		contentTable.getTableHeader().setVisible(visible);
		// A 0 by 0 preferred size makes the hidden header take no space, and null brings back the
		// size Swing computes.
		contentTable.getTableHeader().setPreferredSize(visible ? null : new Dimension(0,0));
	}
	
	public void setTitle(String title)
	{
		setBorder(BorderFactory.createTitledBorder(title));
	}
	public String getTitle()
	{
		Border border = getBorder();
		if (border instanceof TitledBorder)
		{
			return ((TitledBorder)border).getTitle();
		}
		// null comes back when there is no titled border, as with the untitled constructor before
		// setTitle is called.
		return null;

	}
	
	public JTable getContentTable()
	{
		return contentTable;
	}
	
	protected void setDelButton( AbstractAction action )
    {
		buttonDel.setAction( action );
		// Each call adds one more listener, so calling this twice passes each click to
		// doActionPerformed twice.
		buttonDel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doActionPerformed(e);
			}
		});
		
    }

	protected void setDelBtnToolTip(String name)
	{
		buttonDel.setToolTipText(name);
	}

}

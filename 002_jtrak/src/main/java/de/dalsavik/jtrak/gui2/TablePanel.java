/*
 * ContentPanel that shows any AbstractTableModel in a JTable wrapped in a scroll pane filling the
 * whole panel.
 */
package de.dalsavik.jtrak.gui2;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class TablePanel extends ContentPanel {

	private static final long serialVersionUID = 1044229686031913110L;

	protected JTable contentTable = null;

	protected Vector<TableColumn> columns = new Vector<TableColumn>();

	public TablePanel(final AbstractTableModel tableModel) {
		this.contentTable = new JTable(tableModel);
		// The BorderLayout must be set before init adds the scroll pane, so that pane lands in the
		// centre and resizes with the panel.
		this.setLayout(new BorderLayout());
		this.init();
	}

	private void init() {
		JScrollPane scrollPane = new JScrollPane(contentTable);
		// Placing the table in a JScrollPane is what gives it a visible column header row and
		// scrollbars.
		add(scrollPane);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	@Override
	public void fillContent() {

	}

	@Override
	public void flushContent() {

	}

}

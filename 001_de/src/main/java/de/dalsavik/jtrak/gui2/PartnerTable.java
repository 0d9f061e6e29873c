/*
 * Binds a TablePanel to the given table model for the partner list. Both constructors pass their
 * arguments straight to the superclass, and the selection, click, double-click and action hooks
 * all have empty bodies, so those events do nothing here.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.TablePanel;

import java.awt.event.ActionEvent;

import javax.swing.table.AbstractTableModel;

public class PartnerTable extends TablePanel {	
	private static final long serialVersionUID = 1294771011350392981L;
	public PartnerTable(AbstractTableModel tableModel) {
		super(tableModel);
	}

	public PartnerTable(AbstractTableModel tableModel, String title) {
		super(tableModel, title);
	}

	@Override
	public void setSelectedRow(int row) {
	}

	@Override
	protected void onClick(int col, int row) {
	}

	@Override
	protected void doActionPerformed(ActionEvent e) {
	}

	@Override
	protected void onDoubleClick(int col, int row) {
	}
}

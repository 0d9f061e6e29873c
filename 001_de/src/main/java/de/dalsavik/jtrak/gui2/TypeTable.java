/*
 * A TablePanel that only displays its model: the click, double-click, row-selection and action
 * hooks are all overridden with empty bodies.
 */
package de.dalsavik.jtrak.gui2;

import de.dalsavik.jtrak.gui2.framework.TablePanel;

import java.awt.event.ActionEvent;

import javax.swing.table.AbstractTableModel;

public class TypeTable extends TablePanel {

	private static final long serialVersionUID = 7811839011941565149L;

	/**
	 * @param tableModel
	 *            - Das TableModel mit den Daten für die Tabelle
	 */
	public TypeTable(AbstractTableModel tableModel) {
		super(tableModel);
	}

	
	public TypeTable(AbstractTableModel tableModel, String title) {
		super(tableModel, title);

	}

	@Override
	protected void onClick(int col, int row) {
	}

	@Override
	protected void onDoubleClick(int col, int row) {
	}

	/**
	 * The row argument is ignored, so selecting a row through this method changes nothing.
	 */
	@Override
	public void setSelectedRow(int row) {
	}
	
	@Override
	protected void doActionPerformed(ActionEvent e) {
	}

}

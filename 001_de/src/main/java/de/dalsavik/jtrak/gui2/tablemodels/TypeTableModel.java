/*
 * Table model with a fixed two columns, whose row count is the size of a private type list that
 * starts empty; getValueAt returns null for every cell.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.persistence.entities.Type;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TypeTableModel extends AbstractTableModel {

	private static final long  serialVersionUID      = -2366639239618117869L;
	private List<Type> types = new ArrayList<Type>();

	public TypeTableModel() {
		super();
	}
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return types.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return null;
	}
}

/*
 * Table model with a fixed two columns, whose row count is the size of a private activity list
 * that starts empty; getValueAt returns null for every row and column.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.persistence.entities.Activity;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ActivityTableModel extends AbstractTableModel {

	private static final long  serialVersionUID      = 2344507486550671121L;
	private List<Activity> activities = new ArrayList<Activity>();

	public ActivityTableModel() {
		super();
	}
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return activities.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return null;
	}
}

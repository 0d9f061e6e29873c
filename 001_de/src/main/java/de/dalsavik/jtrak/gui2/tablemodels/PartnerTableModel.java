/*
 * Table model with a fixed two columns, whose row count is the size of a private partner list that
 * starts empty; getValueAt returns null for every row and column.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.persistence.entities.Partner;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PartnerTableModel extends AbstractTableModel {

	private static final long  serialVersionUID      = -7319139583860188865L;
	private List<Partner> partners = new ArrayList<Partner>();

	public PartnerTableModel() {
		super();
	}
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return partners.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return null;
	}
}

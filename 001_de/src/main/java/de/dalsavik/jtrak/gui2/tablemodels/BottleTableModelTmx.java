/*
 * Table model for bottles whose visible columns are the two headers added in the constructor: a
 * bottle label and the O2 share with a percent sign. The label comes from setTankNumbers when an
 * array is given, and otherwise from the 1-based row number. getBottles hands out the live list,
 * and setBottles keeps the caller's list, neither firing a table event.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Bottle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BottleTableModelTmx extends AbstractTableModel {

	private static final long  serialVersionUID      = 9119013240279158044L;

	private List<String>       header = new ArrayList<String>();
	private List<Bottle>       bottles = new ArrayList<Bottle>();
	private String[]           tankNumbers = null;

	/**
	 * Column indexes for getValueAt; NO and O2 match the order of the constructor's headers.
	 */
	private static     int     NO                    = 0;
	private static     int     O2                    = 1;
	private static     int     HE                    = 2;

	public BottleTableModelTmx() {
		super();
		// translation support
		header.add(Resources.getString("mf.txt.bottle"));
		header.add(Resources.getString("mf.txt.o2"));
	}

	@Override
	public int getColumnCount() {
		return header.size();
	}

	@Override
	public String getColumnName(int column) {
		return (String) header.get(column);
	}

	@Override
	public int getRowCount() {
		return bottles.size();
	}


	@Override
	public Object getValueAt(int row, int column) {
		Bottle bottle = bottles.get(row);
		if (column == NO) {
			String result = String.valueOf(row + 1);
			if (tankNumbers != null) {
				// The array is indexed by row, so it needs at least as many entries as there are
				// bottles.
				result = tankNumbers[row];
			}
			return result;
		}
		else if (column == O2) {
			// The mixture value is joined to " %" using its own string form.
			return bottle.getO2mixture()+" %";
		}
		else if (column == HE) {
			return bottle.getHeMixture()+" %";
		}
		return null;
	}

	public List<Bottle> getBottles() {
		return bottles;
	}

	public void setBottles(List<Bottle> bottles) {
		this.bottles = bottles;
	}

	/**
	 * Stores the array reference; later changes to that array show up in the table on the next
	 * repaint.
	 */
	public void setTankNumbers(String[] tankList) {
		tankNumbers = tankList;
		
	}	
}

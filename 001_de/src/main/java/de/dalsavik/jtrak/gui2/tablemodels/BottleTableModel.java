/*
 * Two-column table model for a list of bottles: the first column shows a tank label and the second
 * shows the O2 share with a percent sign. Labels come from setTankNumbers when an array is given,
 * and otherwise from the 1-based row number. The header texts are looked up from resources once,
 * in the constructor.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Bottle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BottleTableModel extends AbstractTableModel {

	private static final long  serialVersionUID      = 9119013240279158044L;

	private List<String>       header = new ArrayList<String>();
	private List<Bottle>       bottles = new ArrayList<Bottle>();
	private String[]           tankNumbers = null;

	/**
	 * Column indexes that match the order in which the constructor adds the headers.
	 */
	private static     int     NO                    = 0;
	private static     int     O2                    = 1;

	public BottleTableModel() {
		super();
		// translation support
		header.add(Resources.getString("mf.txt.tank_no"));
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
				// Once set, the array needs an entry for every row, or this throws
				// ArrayIndexOutOfBoundsException; without it, row 0 shows "1".
				result = tankNumbers[row];
			}
			return result;
		}
		else if (column == O2) {
			return bottle.getO2mixture()+" %";
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made through it reach the table without any table event.
	 */
	public List<Bottle> getBottles() {
		return bottles;
	}

	/**
	 * Keeps the caller's list rather than a copy and fires no table event.
	 */
	public void setBottles(List<Bottle> bottles) {
		this.bottles = bottles;
	}

	public void setTankNumbers(String[] tankList) {
		tankNumbers = tankList;
		
	}	
}

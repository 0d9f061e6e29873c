/*
 * Table model for dives: eight localized column headers and one row per Dive stored through
 * addDive.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Dive;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DiveModel extends AbstractTableModel {

	private static final long serialVersionUID = 5481660972552082368L;

	private Vector<String> header = new Vector<String>();
	/**
	 * Backing list whose size is the table's row count.
	 */
	private Vector<Dive> dives;
	
	public DiveModel(){
		dives = new Vector<Dive>();
		// The order of these adds fixes the column indices, from 0 for the number column to 7 for
		// maximum depth.
		header.add(Resources.getString("mf.table.nr"));
		header.add(Resources.getString("mf.table.location"));
		header.add(Resources.getString("mf.table.date"));
		header.add(Resources.getString("mf.table.time"));
		header.add(Resources.getString("mf.txt.start_time"));
		header.add(Resources.getString("mf.txt.end_time"));
		header.add(Resources.getString("mf.txt.duration"));
		header.add(Resources.getString("mf.txt.max_depth"));
	}
	
	@Override
	public int getColumnCount() {
		return header.size();
	}
	
	@Override
	public String getColumnName(int column) {
		// A column index outside 0 to 7 makes Vector.get throw ArrayIndexOutOfBoundsException.
		return header.get(column);
	}

	@Override
	public int getRowCount() {
		return dives.size();
	}

	@Override
	public Object getValueAt(int arg0, int arg1) {
		return null;
	}
	
	public void addDive(Dive dive) {
		// Appending raises getRowCount, but no fireTable event is sent from this method.
		dives.add(dive);
	}
}

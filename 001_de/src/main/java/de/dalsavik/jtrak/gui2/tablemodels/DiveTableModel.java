/*
 * Presents a list of dives as a Swing table with seven columns: running number, place, date, start
 * time, duration, end time, and maximum depth or its sport/swim substitute. The list is set from
 * outside and kept by reference. Every cell is computed anew in getValueAt by reading numbered
 * dive properties through DiveDictionary. DepthValue and DiveDate wrap values that must sort by
 * number or by time rather than as text. The unit from setOptions and the first dive number are
 * read at each cell lookup, so they take effect on the next repaint.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.gui2.tablemodels.columns.DepthValue;
import de.dalsavik.jtrak.gui2.tablemodels.columns.DiveDate;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.util.DateUtils;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * DiveTable (TableModel)
 */
public class DiveTableModel extends AbstractTableModel implements ListSelectionListener {
	private static final long		serialVersionUID	= 5481660972552082368L;
	/**
	 * These column indexes must stay in the order the constructor adds the header labels, because
	 * getColumnName and getValueAt both look columns up by position.
	 */
	private static final int		NO					= 0;
	private static final int		LOCATION			= 1;
	private static final int		DATE				= 2;
	private static final int		START_TIME			= 3;
	private static final int		DURATION			= 4;
	private static final int		END_TIME			= 5;
	private static final int		MAX_DEPTH			= 6;
	
	private List<String>			header				= new ArrayList<String>();
	private List<Dive>				dives				= null;
	private byte					depthUnit			= 0;				//0 = metric (meters), otherwise imperial
	private int						initialDiveNumber	= 1;				//Number of the first Dive
	public Object					setOptions;
	
	public DiveTableModel() {
		//Constructing Headerfile from Parameters
		this.header.add(Resources.getString("mf.table.nr"));
		this.header.add(Resources.getString("mf.table.location"));
		this.header.add(Resources.getString("mf.table.date"));
		this.header.add(Resources.getString("mf.table.start_time"));
		this.header.add(Resources.getString("mf.table.duration"));
		this.header.add(Resources.getString("mf.table.end_time"));
		this.header.add(Resources.getString("mf.table.max_depth"));
	}
	
	/**
	 * Returns the number of columns
	 */
	public int getColumnCount() {
		return header.size();
	}
	
	/**
	 * The class comes from the value in row 0, so the table sorts and renders each column by the
	 * runtime type of the first dive's cell, e.g. DepthValue for the depth column. Before setDives
	 * the row count is -1 and Object is returned.
	 */
	public Class<?> getColumnClass(int column) {
		Class<?> returnValue = Object.class;
		if (getRowCount() >= 0) {
			if ((column >= 0) && (column < getColumnCount())) {
				returnValue = getValueAt(0, column).getClass();
			} else {
				returnValue = Object.class;
			}
		}
		return returnValue;
	}
	
	/**
	 * Returns the name of the selected column
	 * @param column number of the column
	 */
	public String getColumnName(final int column) {
		return header.get(column);
	}
	
	public int getRowCount() {
		if (dives == null) {
			return -1;
		}
		
		return dives.size();
	}
	
	/**
	 * Returns the value of the given cell
	 */
	public Object getValueAt(final int row, final int col) {
		if (dives.size() > 0) {
			try {
				Dive dive = dives.get(row);
				int indexCount = dives.size() - 1; //Used to reverse the Index, meaning that the first dive will have the highest number
				byte utc = DiveDictionary.getPropertyFromDive(20, dive).byteValue();
				// The byte from property 20 is multiplied by 1800 and added to property 0 to form
				// the immersion value; a byte of 2 adds 3600.
				long immersion = (utc * 15 * 60 * 2) + DiveDictionary.getPropertyFromDive(0, dive).longValue();
				int duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();
			
				DiveDate startDate = new DiveDate(immersion, dive.getTimezone());
				Date startTime = new Date(DateUtils.getImmersionToTime(immersion));
				// Duration counts as minutes here, so 45 adds 45*60*1000 = 2,700,000 ms to the
				// start time.
				Date endDate = new Date(DateUtils.getImmersionToTime(immersion) + (duration * 60 * 1000));
				
				Object returnValue = null;
				
				switch (col) {
					case NO:
						// With 10 dives and initialDiveNumber 1, row 0 shows 10 and row 9 shows 1.
						returnValue = indexCount - row + initialDiveNumber;
						break;
					case LOCATION:
						if (dive.getSite() == null) {//If no site is set, a placeholder site is added
							// The placeholder is stored on the dive entity itself, so rendering
							// changes the dive and later lookups find this site.
							Site local = new Site();
							local.setName(Resources.getString("mf.cb.computer.other"));
							dive.setSite(local);
							returnValue = Resources.keyToUnnamed("" + dive.getSite().getLocation().getName() + " / " + dive.getSite().getName());
						} else {
							returnValue = Resources.keyToUnnamed("" + dive.getSite().getLocation().getName() + " / " + dive.getSite().getName());
						}
						break;
					
					case DATE:
						returnValue = startDate;
						break;
					
					case START_TIME:
						// Times are formatted in the dive's own time zone, not the machine
						// default.
						returnValue = UnitUtils.formatTimeShort(startTime, TimeZone.getTimeZone(dive.getTimezone()));
						break;
					case DURATION:
						returnValue = UnitUtils.formatMinutes(duration);
						break;
					case END_TIME:
						// Sport and swim dives show a localized label instead of an end time.
						if (DiveDictionary.isSportMode(dive)) {
							returnValue = Resources.getString("mf.txt.sport");
						} else if (DiveDictionary.isSwimMode(dive)) {
							returnValue = Resources.getString("mf.txt.swim");
						} else {
							returnValue = UnitUtils.formatTimeShort(endDate, TimeZone.getTimeZone(dive.getTimezone()));
						}
						break;
					case MAX_DEPTH:
						double depth;
						if (DiveDictionary.isSportMode(dive)) {
							// In sport mode this column shows a step count from property 63, and
							// in swim mode a distance from property 61 divided by 100. One cell
							// type thus carries three different measures.
							double steps = DiveDictionary.getPropertyFromDive(63, dive).intValue();
							returnValue = new DepthValue(steps, " " + Resources.getString("mf.txt.sport.step"));
						} else if (DiveDictionary.isSwimMode(dive)) {
							double distance = TCUtils.adjustDistanceDouble(DiveDictionary.getPropertyFromDive(61, dive).floatValue() / 100.0, depthUnit);
							returnValue = new DepthValue(distance, (depthUnit == 0) ? " m" : " miles");
						} else {
							// Depth from property 2 is adjusted for the dive's salt density and
							// for the chosen unit.
							depth = TCUtils.adjustDepthDouble(DiveDictionary.getPropertyFromDive(2, dive).floatValue(), DiveDictionary.getSaltDensity(dive), depthUnit);
							returnValue = new DepthValue(depth, (depthUnit == 0) ? " m" : " ft");
						}
						break;
					default:
						throw new IllegalArgumentException("Invalid column index");
				}
				return returnValue;
			} catch (DictionaryException e) {
				return e.getMessage();
			} catch (ProfileReaderException e) {
				return e.getMessage();
			}
		} else {
			return Object.class;
		}
	}
	
	/**
	 * Adds a dive to the table
	 */
	public void addDive(Dive dive) {
		// setDives must first supply a modifiable list, since dives starts as null. Nothing here
		// notifies table listeners.
		this.dives.add(dive);
	}
	
	public void setDives(List<Dive> dives) {
		// The list is kept by reference, so later changes the caller makes to it show in the
		// table.
		this.dives = dives;
	}
	
	public List<Dive> getDives() {
		return dives;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Selection changes are only logged.
		int lastIndex = e.getLastIndex();
		int firstIndex = e.getFirstIndex();
		logger.debug("First index: " + firstIndex + "\t Last index: " + lastIndex);
	}
	
	public void setOptions(Options options) {
		// The length setting from the options becomes the unit: 0 means meters, and any other
		// value means feet or miles.
		this.depthUnit = options.getLength();
	}
	
	/**
	 * @param newIndex number of the first dive
	 */
	public void setInitialDiveNumber(int newIndex) {
		this.initialDiveNumber = newIndex;
	}
	
	public static Logger	logger	= Logger.getLogger(DiveTableModel.class);	// log4j
																			
}

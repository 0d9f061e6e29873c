/*
 * Turns an immersion value into a Date through DateUtils and keeps the dive's time zone name.
 * Ordering compares the instants alone, while toString formats the date in the stored zone, so
 * sorting stays chronological whatever zone is displayed.
 */
package de.dalsavik.jtrak.gui2.tablemodels.columns;

import de.dalsavik.jtrak.util.DateUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.util.Date;
import java.util.TimeZone;

public class DiveDate implements Comparable<DiveDate> {
	private Date	date;
	private String timezone;
	
	public DiveDate(long ssrfImmersion, String timezone) {
		super();
		this.date = new Date(DateUtils.getImmersionToTime(ssrfImmersion));
		this.timezone = timezone;
	}

	public Date getDateTime() {
		return date;
	}
	
	public void setDateTime(Date datetime) {
		this.date = datetime;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(DiveDate o) {
		return this.getDateTime().compareTo(o.getDateTime());
	}
	
	@Override
	public String toString() {
		return UnitUtils.formatDate(date, TimeZone.getTimeZone(timezone));
	}
}

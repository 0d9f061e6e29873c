/*
 * Builds a fixed table of apnea dives. setTableData picks the used columns from the dive list,
 * then builds the header names and one row of formatted cells per dive. Names and cells follow the
 * same order (depth, time, heart rate, water temp, skin temp, speed), so the two arrays line up.
 * Depth and speed use the length unit and temperatures use the temperature unit from setOptions,
 * which must run before setTableData to take effect.
 */
package de.dalsavik.jtrak.gui2.tablemodels;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Apnea;
import de.dalsavik.jtrak.persistence.entities.ApneaDive;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ApneaTableModel extends AbstractTableModel {

	private static final long  serialVersionUID = 9119013240279158044L;

	/**
	 * Both arrays stay null until setTableData runs; getColumnCount and getColumnName need it to
	 * have run.
	 */
	private String[]           columnNames;
	private Object[][]         data;

	/**
	 * Unit codes copied from Options; they are 0 until setOptions is called.
	 */
	private byte               depthUnit        = 0;
	private byte               temperatureUnit  = 0;

	/**
	 * Formats with the default unit codes 0, since setOptions cannot be called before the
	 * constructor.
	 */
	public ApneaTableModel(Apnea apnea) {
		super();
		setTableData(apnea);
	}
	public ApneaTableModel() {
		super();
	}
	/**
	 * Rebuilds names and data from scratch and fires no table event, so a view already showing
	 * this model is not told of the change.
	 */
	public void setTableData(Apnea apnea) {
		columnNames = getColumnNames(apnea.getDives());
		data = getImmersions(apnea.getDives(), apnea.getWaterDensity());

	}
	public String[] getColumnNames(List<ApneaDive> immersions) {
		ApneaTableColumns usedColumns = getColumnsUsed(immersions);
		// The array is sized from getCount, so each flag below must add exactly as many names as
		// it counts.
		String[] names = new String[usedColumns.getCount()];

		int i = 0;
		if (usedColumns.isMaxDepth()) {
			names[i] = Resources.getString("mf.table.apnea_max_depth");
			i++;
		}
		if (usedColumns.isDiveTime()) {
			names[i] = Resources.getString("mf.table.duration");
			i++;
		}
		if (usedColumns.isHeartrate()) {
			names[i] = Resources.getString("mf.txt.min");
			i++;
			names[i] = Resources.getString("mf.txt.max");
			i++;
			names[i] = Resources.getString("mf.txt.avg");
			i++;
		}
		if (usedColumns.isMinTemp()) {
			names[i] = Resources.getString("mf.txt.min") + " " + Resources.getString("mf.txt.water");
			i++;
		}
		if (usedColumns.isSkinTemp()) {
			names[i] = Resources.getString("mf.txt.min") + " " + Resources.getString("chart.skin");
			i++;
		}
		if (usedColumns.isSpeed()) {
			names[i] = Resources.getString("mf.txt.descent");
			i++;
			names[i] = Resources.getString("mf.txt.ascent");
			i++;
		}
		return names;
	}
	/**
	 * A column counts as used when its value is nonzero. The dive with the highest count wins, the
	 * first on ties. It is not a union: a dive with depth and time (2) loses to one with heart
	 * rate only (3). An empty list gives no columns.
	 */
	public ApneaTableColumns getColumnsUsed(List<ApneaDive> immersions) {
		if (immersions.size() > 0) {
			List<ApneaTableColumns> columnsList = new ArrayList<ApneaTableColumns>();
			for (int i = 0; i < immersions.size(); i++) {
				ApneaTableColumns states = new ApneaTableColumns();
				states.setMaxDepth(immersions.get(i).getMaxDepth() != 0);
				states.setDiveTime(immersions.get(i).getDiveTime() != 0);
				// Heart rate is judged by the minimum only, and speed by descent speed only,
				// although max, avg and ascent values are shown too.
				states.setHeartrate(immersions.get(i).getMinHR() != 0);
				states.setMinTemp(immersions.get(i).getMinTemp() != 0);
				states.setSkinTemp(immersions.get(i).getMinSkinTemp() != 0);
				states.setSpeed(immersions.get(i).getDescentSpeed() != 0);

				columnsList.add(states);
			}
			ApneaTableColumns result = columnsList.get(0);
			for (ApneaTableColumns columns : columnsList) {
				if (columns.getCount() > result.getCount()) {
					result = columns;
				}

			}
			return result;
		}
		return new ApneaTableColumns();
	}

	/**
	 * Returns one Object[] per dive, with cells in the same order as getColumnNames. A dive that
	 * lacks a value in a chosen column still gets a cell, formatted from its zero value.
	 */
	private Object[][] getImmersions(List<ApneaDive> dives, short waterDensity) {
		Object[][] result = new Object[dives.size()][];
		ApneaTableColumns validColumns = getColumnsUsed(dives);
		for (int i = 0; i < dives.size(); i++) {
			List<Object> data = new ArrayList<Object>();

			if (validColumns.isMaxDepth()) {
				// The factor is (waterDensity + 1000) / 1000 in float, e.g. 25 gives 1.025; the
				// cast keeps the division from becoming integer division, which would give 1.
				data.add(TCUtils.adjustDepth(dives.get(i).getMaxDepth(), (float) (waterDensity + 1000) / 1000, depthUnit));
			}
			if (validColumns.isDiveTime()) {
				// Seconds are added as a plain count with the unit name, without splitting into
				// minutes.
				data.add(dives.get(i).getDiveTime() + " "+Resources.getString("units.second"));
			}
			if (validColumns.isHeartrate()) {
				data.add(dives.get(i).getMinHR() + " " + Resources.getString("units.heart"));
				data.add(dives.get(i).getMaxHR() + " " + Resources.getString("units.heart"));
				data.add(dives.get(i).getAvgHR() + " " + Resources.getString("units.heart"));
			}
			if (validColumns.isMinTemp()) {
				data.add(UnitUtils.formatStringTemp(temperatureUnit,dives.get(i).getMinTemp())+" "+UnitUtils.getTempPrefix(temperatureUnit));
			}
			if (validColumns.isSkinTemp()) {
				// The skin temperature cell is the adjustSkinTempUnit result as it is, without the
				// unit suffix that the water temperature cell adds.
				data.add(TCUtils.adjustSkinTempUnit(dives.get(i).getMinSkinTemp(), temperatureUnit));
			}
			if (validColumns.isSpeed()) {
				data.add(UnitUtils.formatSpeed(depthUnit, dives.get(i).getDescentSpeed(), waterDensity)+" "+UnitUtils.getSpeedPrefix(depthUnit));
				data.add(UnitUtils.formatSpeed(depthUnit, dives.get(i).getAscentSpeed(), waterDensity)+" "+UnitUtils.getSpeedPrefix(depthUnit));
			}
			result[i] = data.toArray();
		}
		return result;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		if (data == null) {
			return 0;
		}
		return data.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	/**
	 * Overwrites the cell in memory only; isCellEditable is not overridden, so AbstractTableModel
	 * reports every cell as not editable and a JTable will not call this on its own.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
	}

	/**
	 * Only cells built by later setTableData calls use the new units.
	 */
	public void setOptions(Options options) {
		depthUnit = options.getLength();
		temperatureUnit = options.getTemperature();
	}
}

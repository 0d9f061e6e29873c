/*
 * Builds persistence SmartComDive entities: the byte-array makeObject copies header values read by
 * a SmartComReader, and the second makeObject adds profile trends from a SmartComProfileReader
 * plus equipment holding one bottle, whose values come from re-reading the dive's stored DC data.
 * The second method casts both arguments, so it needs a SmartComDive and a SmartComProfileReader.
 */
package de.dalsavik.jtrak.dc.divereaders.smartcom;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.SmartComDive;

import java.util.List;
import java.util.Vector;

public class SmartComFactory extends DiveFactory {

	@Override
	protected Dive makeObject(byte[] binary) {
		SmartComDive dive = new SmartComDive();
		SmartComReader reader = new SmartComReader();
		reader.setBinary(binary);
		
		dive.setImmersion(reader.getImmersion());
		dive.setMbLevel(reader.getMBLevel());
		dive.setWarnings(reader.getWarnings());
		dive.setMaxDepth(reader.getMaxDepth());
		dive.setDiveTime(reader.getDiveTime());
		dive.setMinTemp(reader.getMinTemperature());
		
		dive.setInterval(reader.getInterval());
		dive.setCnsAfter(reader.getCnsO2After());
		dive.setAltitudeClass(reader.getAltitudeClass());
		dive.setDepthLimit(reader.getDepthLimit());
		dive.setTankWarning(reader.getTankWarning());
		dive.setTankReserve(reader.getTankReserve());
		dive.setWorkSensitivity(reader.getWorkSensitivity());
 		dive.setDesatBefore(reader.getDesatBefore());
		dive.setNoFlyBefore(reader.getNoFlyBefore());
		dive.setSettings1(reader.getDiveSettings());
		dive.setDecoTemp(reader.getDecoTemperature());
		
		
		return dive;
	}

	@Override
	protected void makeObject(Dive dive, DiveProfileReader reader) {
		SmartComDive smartDive = (SmartComDive) dive;
		SmartComProfileReader profReader = (SmartComProfileReader) reader;
		
		smartDive.setDepthTrend( profReader.getDepthTrend());
		smartDive.setWaterTrend(  profReader.getWaterTempTrend() );
		smartDive.setAlarmTrend( profReader.getAlarmTrend() );
		smartDive.setRbtTrend( profReader.getRbtTrend() );
		
		// Bottle values come from the bytes kept in getDcData, read again with a fresh
		// SmartComReader.
		byte[] binary = smartDive.getDcData();
		SmartComReader propReader = new SmartComReader();
		propReader.setBinary(binary);
		
		Equipment equipment = new Equipment();
		List<Bottle> bottles = new Vector<Bottle>();
		
		Bottle bottle = new Bottle();
		// Integer division by 128 turns raw pressure into bar and drops the remainder: raw 25600
		// and raw 25650 both give 200.
		final int convertToBar = 128;
		
		bottle.setO2mixture(propReader.getO2Mixture());
		bottle.setStartPressure(propReader.getTankStartPressure() / convertToBar);
		bottle.setEndPressure(propReader.getTankEndPressure() / convertToBar);
		bottle.setPpo2Limit(propReader.getPPO2Limit());
		// The tank trend is stored on the bottle, not on the dive like the other trends.
		bottle.setPressureTrend(profReader.getTankTrend());
		
		bottles.add(bottle);
		equipment.setBottles(bottles);
		smartDive.setEquipment(equipment);
		
	}

}

/*
 * Builds persistence SmartZDive entities. The byte-array overload copies summary values from a
 * SmartZReader into a new entity. The second overload copies the depth, water temperature, RBT and
 * alarm trends from a SmartZProfileReader, then rereads the entity's stored device bytes to attach
 * Equipment holding one Bottle. Its casts require both arguments to be the SmartZ types.
 */
package de.dalsavik.jtrak.dc.divereaders.smartz;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;

import java.util.ArrayList;
import java.util.List;

public class SmartZFactory extends DiveFactory {

	@Override
	protected Dive makeObject(byte[] binary) {
		// Fully qualified because the parser package has its own SmartZDive class.
		de.dalsavik.jtrak.persistence.entities.SmartZDive dive = new de.dalsavik.jtrak.persistence.entities.SmartZDive();
		SmartZReader reader = new SmartZReader();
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
		de.dalsavik.jtrak.persistence.entities.SmartZDive smartDive = (de.dalsavik.jtrak.persistence.entities.SmartZDive)dive;
		SmartZProfileReader profReader = (SmartZProfileReader)reader;
		
		smartDive.setDepthTrend(profReader.getDepthTrend());
		smartDive.setWaterTrend(profReader.getWaterTempTrend());
		smartDive.setRbtTrend(profReader.getRbtTrend());
		smartDive.setAlarmTrend(profReader.getAlarmTrend());

		
		// Mixture, pressures and ppO2 come from the entity's stored device bytes, not from the
		// profile reader; only the tank 1 pressure trend is attached.
		byte[] binary = smartDive.getDcData();
		SmartZReader propReader = new SmartZReader();
		propReader.setBinary(binary);
		// Equipment anlegen
		Equipment equipment = new Equipment();
		List<Bottle> bottles = new ArrayList<Bottle>();
		// Raw start and end pressures are divided by 128, so a raw 25600 gives 200.
		int convertToBar = 128;
		Bottle bottle = new Bottle();
		bottle.setO2mixture(propReader.getO2Mixture());
		bottle.setStartPressure(propReader.getTankStartPressure() / convertToBar);
		bottle.setEndPressure(propReader.getTankEndPressure() / convertToBar);
		bottle.setPpo2Limit(propReader.getPPO2Limit());
		bottle.setPressureTrend(profReader.getTank1Trend());
		
		bottles.add(bottle);
		
		equipment.setBottles(bottles);
		
		smartDive.setEquipment(equipment);
	}

}

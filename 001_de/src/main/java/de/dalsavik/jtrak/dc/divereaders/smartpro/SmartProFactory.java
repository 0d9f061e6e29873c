/*
 * Maps SmartPro binary data onto persistence entities. The first makeObject creates a SmartProDive
 * entity from the header fields that SmartProReader exposes. The second completes an existing
 * entity with the profile trends from a SmartProProfileReader and with equipment, and it casts
 * both arguments to these exact types. The equipment is rebuilt from the entity's stored device
 * bytes as a single bottle carrying the O2 mixture and ppO2 limit.
 */
package de.dalsavik.jtrak.dc.divereaders.smartpro;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;

import java.util.List;
import java.util.Vector;

public class SmartProFactory extends DiveFactory{

	@Override
	protected Dive makeObject(byte[] binary) {		
		de.dalsavik.jtrak.persistence.entities.SmartProDive dive = new de.dalsavik.jtrak.persistence.entities.SmartProDive();
		
		SmartProReader reader = new SmartProReader();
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
		dive.setDesatBefore(reader.getDesatBefore());
		dive.setNoFlyBefore(reader.getNoFlyBefore());		
		dive.setSettings1(reader.getDiveSettings());
		dive.setDecoTemp(reader.getDecoTemperature());
		
		return dive;		
	}
	@Override
	protected void makeObject(Dive dive, DiveProfileReader reader) {				
		de.dalsavik.jtrak.persistence.entities.SmartProDive smartDive = (de.dalsavik.jtrak.persistence.entities.SmartProDive)dive;
		SmartProProfileReader profReader = (SmartProProfileReader)reader;
		
		smartDive.setDepthTrend(profReader.getDepthTrend());
		smartDive.setWaterTrend(profReader.getWaterTempTrend());
		smartDive.setAlarmTrend(profReader.getAlarmTrend());
		
		// Gas data comes from the dive's stored device bytes, not from the profile reader.
		byte[] binary = smartDive.getDcData();
		SmartProReader propReader = new SmartProReader();
		propReader.setBinary(binary);
		
		Equipment equipment = new Equipment();
		List<Bottle> bottles = new Vector<>();
		
		Bottle bottle = new Bottle();		
				
		bottle.setO2mixture(propReader.getO2Mixture());
		bottle.setPpo2Limit(propReader.getPPO2Limit());	
		bottles.add(bottle);
		
		equipment.setBottles(bottles);
		smartDive.setEquipment(equipment);
	}
}

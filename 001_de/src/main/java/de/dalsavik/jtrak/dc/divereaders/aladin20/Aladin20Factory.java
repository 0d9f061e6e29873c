/*
 * Builds Aladin20Dive entities in two passes. The first makeObject copies the fixed header fields
 * of a raw record into a new dive through an Aladin20Reader. The second takes that dive and an
 * Aladin20ProfileReader and copies the four sample trends. It then re-reads the dive's stored raw
 * data to add three bottles and, in apnea mode, an Apnea summary.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin20;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.persistence.entities.Aladin20Dive;
import de.dalsavik.jtrak.persistence.entities.Apnea;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;

import java.util.ArrayList;
import java.util.List;

public class Aladin20Factory extends DiveFactory{

	/**
	 * Each getter reads fixed offsets of binary, so a record shorter than 70 bytes makes the copy
	 * throw. Fields are mapped one to one, with no conversion here.
	 */
	@Override
	protected Dive makeObject(byte[] binary) {

		Aladin20Dive dive = new Aladin20Dive();
		
		Aladin20Reader reader = new Aladin20Reader();
		reader.setBinary(binary);
		
		dive.setImmersion      ( reader.getImmersion()        );
		dive.setUtcDifference  ( reader.getUTCDifference()    );
		dive.setRepetitiveNo   ( reader.getRepetitiveNo()     );
		dive.setWarnings       ( reader.getWarnings()         );
		dive.setMbLevel        ( reader.getMBLevel()          );
		dive.setFinalMBLevel   ( reader.getFinalMBLevel()     );
		dive.setMaxDepth       ( reader.getMaxDepth()         );
		dive.setAvgDepth       ( reader.getAvgDepth()         );
		dive.setDiveTime       ( reader.getDiveTime()         );
		dive.setMaxTemp        ( reader.getMaxTemperature()   );
		dive.setMinTemp        ( reader.getMinTemperature()   );
		dive.setAirTemp        ( reader.getAirTemperature()   );        
		dive.setBatteryQuality ( reader.getBatteryQuality()   );
		dive.setSafetyStopTimer( reader.getSafetyStopTimer()  );
		dive.setAscentSpeed    ( reader.getAscentSpeed()      );
		dive.setInterval       ( reader.getInterval()         );
		dive.setCnsAfter       ( reader.getCnsO2After()       );
		dive.setAltitudeClass  ( reader.getAltitudeClass()    );
		dive.setDepthLimit     ( reader.getDepthLimit()       );
		dive.setTimeLimit      ( reader.getDiveTimeLimit()    );
		dive.setDesatBefore    ( reader.getDesatBefore()      );
		dive.setNoFlyBefore    ( reader.getNoFlyBefore()      );
		dive.setSettings1      ( reader.getDiveSettings()     );
		dive.setFeatureSet     ( reader.getFeatureSet()       );
		dive.setDecoTemp       ( reader.getDecoTemperature()  );

		return dive;
	}

	/**
	 * Both casts throw ClassCastException unless the caller passes an Aladin20Dive and an
	 * Aladin20ProfileReader. The profile reader's trends must already be filled, because its
	 * getters only copy what its lists hold.
	 */
	@Override
	protected void makeObject(Dive dive, DiveProfileReader reader) {
		Aladin20Dive aladinDive     = (Aladin20Dive)dive;
		Aladin20ProfileReader profReader = (Aladin20ProfileReader)reader;
		
		aladinDive.setDepthTrend ( profReader.getDepthTrend()   );
		aladinDive.setWaterTrend ( profReader.getWaterTempTrend());
		aladinDive.setAlarmTrend ( profReader.getAlarmTrend()   );
		aladinDive.setAlarmTrend2( profReader.getAlarmTrend2()  );
		
		// Make equipment data
		byte[] binary = aladinDive.getDcData();
		Aladin20Reader propReader = new Aladin20Reader();
		Equipment equipment = new Equipment();
		
		propReader.setBinary(binary);
		
		// Three bottles are always created, pairing O2 mixture 1, 2 and 3 with PPO2 user limit 1,
		// 2 and 3 in that order.
		List<Bottle> bottles = new ArrayList<>();

		Bottle bottle = new Bottle();
		bottle.setO2mixture(propReader.getO2Mixture ());
		bottle.setPpo2Limit(propReader.getPPO2UserLimit());
		bottles.add(bottle);
		
		bottle = new Bottle();
		bottle.setO2mixture(propReader.getO2Mixture2());
		bottle.setPpo2Limit(propReader.getPPO2UserLimit2());
		bottles.add(bottle);

		bottle = new Bottle();
		bottle.setO2mixture(propReader.getO2Mixture3());
		bottle.setPpo2Limit(propReader.getPPO2UserLimit3());
		bottles.add(bottle);		

		equipment.setBottles(bottles);
		aladinDive.setEquipment(equipment);
		
		// The first two PPO2 limit fields and the ascent speed field are passed in that order,
		// with null as the last argument.
		if (DiveDictionary.isApneaMode(dive)) {
			Apnea apneaSummary = new Apnea(propReader.getPPO2UserLimit(), propReader.getPPO2UserLimit2(),propReader.getAscentSpeed(),null);
			aladinDive.setApnea(apneaSummary);
		}	
	}
}

/*
 * Turns a raw Aladin 13 dive record into an Aladin13Dive in two passes. The first makeObject
 * parses the header bytes with a fresh Aladin13Reader and copies each header field onto a new
 * dive. The second takes a dive that is already built and a decoded profile reader. It attaches
 * the depth, water temperature and alarm trends, then rebuilds the equipment from the header bytes
 * the dive itself carries, so it depends on getDcData returning those bytes.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin13;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.persistence.entities.Aladin13Dive;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;

import java.util.List;
import java.util.Vector;

public class Aladin13Factory extends DiveFactory {

	@Override
	protected Dive makeObject(byte[] binary) {
		Aladin13Dive dive = new Aladin13Dive();
		Aladin13Reader reader = new Aladin13Reader();
		reader.setBinary(binary);

		dive.setImmersion(reader.getImmersion());
		dive.setUtcDifference(reader.getUTCDifference());
		dive.setRepetitiveNo(reader.getRepetitiveNo());
		dive.setWarnings(reader.getWarnings());
		dive.setMbLevel(reader.getMBLevel());
		dive.setMaxDepth(reader.getMaxDepth());
		dive.setDiveTime(reader.getDiveTime());
		dive.setMinTemp(reader.getMinTemperature());
		dive.setAirTemp(reader.getAirTemperature());
		dive.setBatteryQuality(reader.getBatteryQuality());
		dive.setSafetyStopTimer(reader.getSafetyStopTimer());
		dive.setAscentSpeed(reader.getAscentSpeed());
		dive.setInterval(reader.getInterval());
		dive.setCnsAfter(reader.getCnsO2After());
		dive.setAltitudeClass(reader.getAltitudeClass());
		dive.setDepthLimit(reader.getDepthLimit());
		dive.setTimeLimit(reader.getDiveTimeLimit());
		dive.setDesatBefore(reader.getDesatBefore());
		dive.setNoFlyBefore(reader.getNoFlyBefore());
		dive.setSettings1(reader.getDiveSettings());
		dive.setFeatureSet(reader.getFeatureSet());
		dive.setDecoTemp(reader.getDecoTemperature());

		return dive;
	}

	@Override
	protected void makeObject(Dive dive, DiveProfileReader reader) {
		// The casts throw ClassCastException if this factory is handed any other dive or profile
		// reader type.
		Aladin13Dive aladinDive = (Aladin13Dive) dive;
		Aladin13ProfileReader profReader = (Aladin13ProfileReader) reader;
		// The profile reader returns scaled copies here, with depth samples doubled and water
		// temperature samples multiplied by four.
		aladinDive.setDepthTrend(profReader.getDepthTrend());
		aladinDive.setWaterTrend(profReader.getWaterTempTrend());
		aladinDive.setAlarmTrend(profReader.getAlarmTrend());

		// The header reader from the first pass is not kept, so the header is parsed again from
		// the bytes stored on the dive.
		byte[] binary = aladinDive.getDcData();
		Aladin13Reader propReader = new Aladin13Reader();
		propReader.setBinary(binary);

		// A new Equipment replaces whatever the dive held, leaving exactly one bottle in its list.
		Equipment equipment = new Equipment();
		// Add a single bottle with the O2 mixture and ppO2 limit of the dive
		List<Bottle> bottles = new Vector<Bottle>();
		Bottle bottle = new Bottle();
		bottle.setO2mixture(propReader.getO2Mixture());
		bottle.setPpo2Limit(propReader.getPPO2Limit());
		bottles.add(bottle);
		equipment.setBottles(bottles);

		aladinDive.setEquipment(equipment);
	}
}

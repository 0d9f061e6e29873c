/*
 * Builds GalileoDive entities from raw bytes in two passes. The first makeObject wraps the header
 * bytes in a fresh CurieReader and copies each decoded summary value onto a new GalileoDive. The
 * second takes that dive together with a CurieProfileReader and copies the sampled trends onto the
 * dive; the reader's getters have already scaled them. It then decodes the dive's stored dcData a
 * second time to attach an Equipment record of three bottles, each paired with one tank pressure
 * trend.
 */
package de.dalsavik.jtrak.dc.divereaders.curie;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.GalileoDive;

import java.util.ArrayList;
import java.util.List;

public class CurieFactory extends DiveFactory {

  @Override
  protected Dive makeObject(byte[] binary) {
    // Only the GalileoDive subtype is created here, which the second makeObject relies on when it
    // casts the dive back.
    GalileoDive dive = new GalileoDive();
    // A fresh reader per call is given this binary before any getter runs, so every value below
    // comes from this one buffer.
    CurieReader reader = new CurieReader();
    reader.setBinary(binary);
    dive.setUtcDifference(reader.getUTCDifference());
    dive.setImmersion(reader.getImmersion());
    dive.setRepetitiveNo(reader.getRepetitiveNo());
    dive.setMbLevel(reader.getMBLevel());
    dive.setBatteryQuality(reader.getBatteryQuality());
    dive.setWarnings(reader.getWarnings());
    dive.setMaxDepth(reader.getMaxDepth());
    dive.setAvgDepth(reader.getAvgDepth());
    dive.setDiveTime(reader.getDiveTime());
    dive.setMaxTemp(reader.getMaxTemperature());
    dive.setMinTemp(reader.getMinTemperature());
    dive.setAirTemp(reader.getAirTemperature());
    dive.setAvgHeartRt(reader.getAvgHeartRate());
    dive.setMaxHeartRt(reader.getMaxHeartRate());
    dive.setMinHeartRt(reader.getMinHeartRate());
    dive.setFinalMBLevel(reader.getFinalMBLevel());
    dive.setInterval(reader.getInterval());
    dive.setCnsAfter(reader.getCnsO2After());
    dive.setAltitudeClass(reader.getAltitudeClass());
    dive.setSafetyStopTimer(reader.getSafetyStopTimer());
    dive.setAscentSpeed(reader.getAscentSpeed());
    dive.setSetMaxHeartRt(reader.getMaxHeartRateSetted());
    dive.setBaseHeartRt(reader.getBaseHeartRate());
    dive.setDepthLimit(reader.getDepthLimit());
    dive.setTimeLimit(reader.getDiveTimeLimit());
    dive.setTankWarning(reader.getTankWarning());
    dive.setTankReserve(reader.getTankReserve());
    dive.setWorkSensitivity(reader.getWorkSensitivity());
    dive.setDesatBefore(reader.getDesatBefore());
    dive.setNoFlyBefore(reader.getNoFlyBefore());
    dive.setSettings1(reader.getDiveSettings());
    dive.setSettings2(reader.getDiveSettings2());
    dive.setFeatureSet(reader.getFeatureSet());
    dive.setDecoTemp(reader.getDecoTemperature());
    return dive;
  }

  @Override
  protected void makeObject(Dive dive, DiveProfileReader reader) {
    // Both casts throw ClassCastException unless the dive is a GalileoDive, as produced by the
    // first makeObject, and the reader is a CurieProfileReader.
    GalileoDive galileoDive = (GalileoDive) dive;
    CurieProfileReader profReader = (CurieProfileReader) reader;
    // Each getter builds a new array from the reader's lists, so the profile must already be
    // parsed or the arrays come out empty. Depth, water and tank values arrive already multiplied
    // by 2, 4 and 250.
    galileoDive.setAlarmTrend(profReader.getAlarm1Trend());
    galileoDive.setAlarmTrend2(profReader.getAlarm2Trend());
    galileoDive.setAlarmTrend3(profReader.getAlarm3Trend());
    galileoDive.setDepthTrend(profReader.getDepthTrend());
    galileoDive.setWaterTrend(profReader.getWaterTempTrend());
    galileoDive.setRbtTrend(profReader.getRbtTrend());
    galileoDive.setHeartTrend(profReader.getHeartTrend());
    galileoDive.setCompassTrend(profReader.getCompassTrend());

    // ------------------- Equipment
    byte[] binary = galileoDive.getDcData();
    // A second CurieReader decodes the dive's stored dcData for the equipment section, separate
    // from the reader used in the first pass.
    CurieReader propReader = new CurieReader();
    propReader.setBinary(binary);

    Equipment equipment = new Equipment();
    // Bottle order carries meaning: entries 0, 1 and 2 hold the tank 1, tank 2 and tank 3 pressure
    // trends.
    List<Bottle> bottles = new ArrayList<Bottle>();

    int convertToBar = 128;

    if (DiveDictionary.isFlagSet(dive, 128L)) {
      convertToBar = 1;
    }

    Bottle bottle = new Bottle();
    bottle.setO2mixture(propReader.getAirTemperature());
    bottle.setStartPressure(propReader.getAirTemperature());
    bottle.setEndPressure(propReader.getAirTemperature());
    bottle.setPpo2Limit(propReader.getAirTemperature());
    bottle.setPressureTrend(profReader.getTank1Trend());
    bottles.add(bottle);

    bottle = new Bottle();
    bottle.setO2mixture(propReader.getAirTemperature());
    bottle.setStartPressure(propReader.getAirTemperature());
    bottle.setEndPressure(propReader.getAirTemperature());
    bottle.setPpo2Limit(propReader.getAirTemperature());
    bottle.setPressureTrend(profReader.getTank2Trend());
    bottles.add(bottle);

    bottle = new Bottle();
    bottle.setO2mixture(propReader.getAirTemperature());
    bottle.setStartPressure(propReader.getAirTemperature());
    bottle.setEndPressure(propReader.getAirTemperature());
    bottle.setPpo2Limit(propReader.getAirTemperature());
    bottle.setPressureTrend(profReader.getTank3Trend());
    bottles.add(bottle);

    equipment.setBottles(bottles);
    galileoDive.setEquipment(equipment);
  }
}

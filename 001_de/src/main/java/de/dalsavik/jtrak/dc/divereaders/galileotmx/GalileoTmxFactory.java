/*
 * Builds GalileoTmxDive persistence entities from Tmx data in two steps. makeObject(byte[]) reads
 * the header through GalileoTmxReader and copies each field onto a new entity. makeObject(Dive,
 * DiveProfileReader) then adds the profile data: trends, bottles, apnea immersions and swim/sport
 * figures. The second step casts its arguments, so it expects the entity made by the first step
 * and a GalileoProfileReader. Bottles are made only for tanks with an O2 mixture above zero. A
 * gauge dive with no such tank gets one zeroed bottle. Apnea immersions are merged by index from
 * two record lists.
 */
package de.dalsavik.jtrak.dc.divereaders.galileotmx;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoProfileReader;
import de.dalsavik.jtrak.dc.divereaders.inforecords.ApneaImmersion_1;
import de.dalsavik.jtrak.dc.divereaders.inforecords.ApneaImmersion_2;
import de.dalsavik.jtrak.persistence.entities.Apnea;
import de.dalsavik.jtrak.persistence.entities.ApneaDive;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.util.TCUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GalileoTmxFactory extends DiveFactory
{
  private static Logger logger = Logger.getLogger(GalileoTmxFactory.class);

  @Override
  protected Dive makeObject(byte[] binary)
  {
    de.dalsavik.jtrak.persistence.entities.GalileoTmxDive dive = new de.dalsavik.jtrak.persistence.entities.GalileoTmxDive();
    GalileoTmxReader reader = new GalileoTmxReader();
    // Must come before the getters below, because each of them reads from this binary.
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
    dive.setGalileoType(reader.getGalileoType());

    return dive;
  }

  @Override
  protected void makeObject(Dive dive, DiveProfileReader reader)
  {
    // Both casts throw ClassCastException if the dive is not the Tmx entity or the reader is not a
    // GalileoProfileReader.
    de.dalsavik.jtrak.persistence.entities.GalileoTmxDive galileoDive = (de.dalsavik.jtrak.persistence.entities.GalileoTmxDive) dive;
    GalileoProfileReader profReader = (GalileoProfileReader) reader;

    galileoDive.setAlarmTrend(profReader.getAlarm1Trend());
    galileoDive.setAlarmTrend2(profReader.getAlarm2Trend());
    galileoDive.setAlarmTrend3(profReader.getAlarm3Trend());
    galileoDive.setTankUsedTrend(profReader.getTankUsedTrend());
    galileoDive.setDepthTrend(profReader.getDepthTrend());
    galileoDive.setWaterTrend(profReader.getWaterTempTrend());
    galileoDive.setRbtTrend(profReader.getRbtTrend());
    galileoDive.setHeartTrend(profReader.getHeartTrend());
    galileoDive.setSkinTrend(profReader.getSkinTrend());
    galileoDive.setCompassTrend(profReader.getCompassTrend());

    byte[] binary = galileoDive.getDcData();
    GalileoTmxReader propReader = new GalileoTmxReader();

    propReader.setBinary(binary);

    Equipment equipment = new Equipment();
    List<Bottle> bottles = new ArrayList<Bottle>();

    // Passed to TCUtils.toBarTank with each raw start and end pressure below.
    short convertToBar = (short) 0x80;

    int nbrOfTanks = profReader.getNumberOfTanks();
    // Tanks whose O2 mixture is zero or less are skipped, so tank numbers can have gaps. For
    // example, only tanks at index 0 and 2 give bottles numbered 1 and 3.
    for (int i = 0; i < nbrOfTanks; i++)
    {
      if (profReader.getTankInfoTrimix(i).getO2Mixture() > 0)
      {
        Bottle bottle = new Bottle();

        bottle.setTankNo(i + 1);
        bottle.setO2mixture(profReader.getTankInfoTrimix(i).getO2Mixture());
        bottle.setStartPressure(TCUtils.toBarTank(profReader.getTankInfoTrimix(i).getTankStartPressure(), convertToBar));
        bottle.setEndPressure(TCUtils.toBarTank(profReader.getTankInfoTrimix(i).getTankEndPressure(), convertToBar));

        bottle.setPpo2Limit(profReader.getTankInfoTrimix(i).getPpO2MaxLimit());
        bottle.setPpo2MinLimit(profReader.getTankInfoTrimix(i).getPpO2MinLimit());
        bottle.setHeMixture(profReader.getTankInfoTrimix(i).getHeMixture());

        // Only the tank at index 0 gets the pressure trend. If that tank is skipped, no bottle
        // carries a trend.
        if (i == 0)
          bottle.setPressureTrend(profReader.getTank1Trend());

        bottles.add(bottle);
      }
    }

    // The inner if belongs to this outer if, so the zeroed tank 1 is added only in gauge mode with
    // no other bottles. This keeps the bottle list from being empty for gauge dives.
    if (DiveDictionary.isGaugeMode(dive))
      if (bottles.size() == 0)
      {
        Bottle bottle = new Bottle();
        bottle.setTankNo(1);
        bottle.setO2mixture(0);
        bottle.setStartPressure(0);
        bottle.setEndPressure(0);
        bottles.add(bottle);
      }

    equipment.setBottles(bottles);
    galileoDive.setEquipment(equipment);

    // The apnea summary is set only in apnea mode, so other dives get no Apnea object from this
    // method.
    if (DiveDictionary.isApneaMode(dive))
    {
      List<ApneaDive> immersions = new ArrayList<ApneaDive>();
      // The first record list sets ascent and descent speeds and heart rates, one immersion per
      // record, in list order.
      for (int i = 0; i < profReader.getApneaImmersions_1().size(); i++)
      {
        ApneaDive immersion = new ApneaDive();
        immersion.setAscentSpeed(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getAscentSpeed());
        immersion.setDescentSpeed(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getDescentSpeed());
        immersion.setMaxHR(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getMaxHR());
        immersion.setMinHR(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getMinHR());
        immersion.setAvgHR(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getAvgHR());

        immersions.add(immersion);
      }
      for (int i = 0; i < profReader.getApneaImmersions_2().size(); i++)
      {
        // If the second list is longer than the first, a blank ApneaDive is added so index i
        // exists. For example, with 2 and 3 records, the third immersion has only temperatures,
        // time, depth and date.
        if (immersions.size() < (i + 1))
        {
          ApneaDive immersion = new ApneaDive();
          immersions.add(immersion);
        }

        immersions.get(i).setMinSkinTemp(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getMinSkinTemp());
        immersions.get(i).setMinTemp(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getMinTemp());
        immersions.get(i).setDateTime(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getDateTime());
        immersions.get(i).setMaxDepth(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getMaxDepth());
        immersions.get(i).setDiveTime(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getDiveTime());

      }

      Apnea apneaSummary = new Apnea(profReader.getApneaLongest(), profReader.getApneaCounts(), profReader.getApneaWaterDensity(),
          immersions);
      galileoDive.setApnea(apneaSummary);
    }

    // The swim and sport figures are copied for every dive, whatever its mode.
    galileoDive.setSwimStrokes(profReader.getSwimStrokes());
    galileoDive.setSwimDistance(profReader.getSwimDistance());
    galileoDive.setSwimDuration(profReader.getSwimDuration());

    galileoDive.setSportDuration(profReader.getSportDuration());
    galileoDive.setSportAscent(profReader.getSportAscent());
    galileoDive.setSportDescent(profReader.getSportDescent());
    galileoDive.setSportMaxAltitude(profReader.getSportMaxAltitude());
    galileoDive.setSportMinAltitude(profReader.getSportMinAltitude());
    galileoDive.setSportSteps(profReader.getSportSteps());
    galileoDive.setSportAvgSteps(profReader.getSportAvgSteps());
  }
}

/*
 * Turns raw Galileo bytes into persistence-layer GalileoDive entities in two steps. The first
 * makeObject reads the header through a GalileoReader and copies each field onto a new entity; it
 * does not attach profile data. The second makeObject takes a dive from that kind of entity
 * together with a GalileoProfileReader. It copies the trends, reads the header again from the
 * dive's stored dc data to build one to three tank Bottles, and in apnea mode it joins two lists
 * of per-immersion records into ApneaDive objects under an Apnea summary.
 */
package de.dalsavik.jtrak.dc.divereaders.galileosol;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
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

public class GalileoFactory extends DiveFactory {

    private static Logger logger = Logger.getLogger(GalileoFactory.class);
    /**
     * Create Galileo dive object without Profiledata
     * use makeObject(Dive dive, DiveProfileReader reader) for loading
     * this data
     * @param pvData
     */
    @Override
    protected Dive makeObject(byte[] pvData) {

        // The fully qualified name is needed because this package has its own GalileoDive class,
        // which the simple name would resolve to.
        de.dalsavik.jtrak.persistence.entities.GalileoDive dive = new de.dalsavik.jtrak.persistence.entities.GalileoDive();
        GalileoReader lvRead = new GalileoReader();
        // The reader's getters read fixed offsets in pvData, so pvData must hold the complete
        // header, or they throw when called below.
        lvRead.setBinary(pvData);

        dive.setUtcDifference(lvRead.getUTCDifference());
        dive.setImmersion(lvRead.getImmersion());
        dive.setRepetitiveNo(lvRead.getRepetitiveNo());
        dive.setMbLevel(lvRead.getMBLevel());
        dive.setBatteryQuality(lvRead.getBatteryQuality());
        dive.setWarnings(lvRead.getWarnings());
        dive.setMaxDepth(lvRead.getMaxDepth());
        dive.setAvgDepth(lvRead.getAvgDepth());
        dive.setDiveTime(lvRead.getDiveTime());
        dive.setMaxTemp(lvRead.getMaxTemperature());
        dive.setMinTemp(lvRead.getMinTemperature());
        dive.setAirTemp(lvRead.getAirTemperature());
        dive.setAvgHeartRt(lvRead.getAvgHeartRate());
        dive.setMaxHeartRt(lvRead.getMaxHeartRate());
        dive.setMinHeartRt(lvRead.getMinHeartRate());
        dive.setFinalMBLevel(lvRead.getFinalMBLevel());
        dive.setInterval(lvRead.getInterval());
        dive.setCnsAfter(lvRead.getCnsO2After());
        dive.setAltitudeClass(lvRead.getAltitudeClass());
        dive.setSafetyStopTimer(lvRead.getSafetyStopTimer());
        dive.setAscentSpeed(lvRead.getAscentSpeed());
        dive.setSetMaxHeartRt(lvRead.getMaxHeartRateSetted());
        dive.setBaseHeartRt(lvRead.getBaseHeartRate());
        dive.setDepthLimit(lvRead.getDepthLimit());
        dive.setTimeLimit(lvRead.getDiveTimeLimit());
        dive.setTankWarning(lvRead.getTankWarning());
        dive.setTankReserve(lvRead.getTankReserve());
        dive.setWorkSensitivity(lvRead.getWorkSensitivity());
        dive.setDesatBefore(lvRead.getDesatBefore());
        dive.setNoFlyBefore(lvRead.getNoFlyBefore());
        dive.setSettings1(lvRead.getDiveSettings());
        dive.setSettings2(lvRead.getDiveSettings2());
        dive.setFeatureSet(lvRead.getFeatureSet());
        dive.setDecoTemp(lvRead.getDecoTemperature());
        dive.setGalileoType(lvRead.getGalileoType());
        // The thirteen variable fields are copied one to one; only the first and the last are
        // written to the debug log.
        dive.setVariable1(lvRead.getVariable1());
        logger.debug("variable_1 :"+lvRead.getVariable1());
        dive.setVariable2(lvRead.getVariable2());
        dive.setVariable3(lvRead.getVariable3());
        dive.setVariable4(lvRead.getVariable4());
        dive.setVariable5(lvRead.getVariable5());
        dive.setVariable6(lvRead.getVariable6());
        dive.setVariable7(lvRead.getVariable7());
        dive.setVariable8(lvRead.getVariable8());
        dive.setVariable9(lvRead.getVariable9());
        dive.setVariable10(lvRead.getVariable10());
        dive.setVariable11(lvRead.getVariable11());
        dive.setVariable12(lvRead.getVariable12());
        dive.setVariable13(lvRead.getVariable13());
        logger.debug("variable_13 :"+lvRead.getVariable13());
        return dive;
    }

    @Override
    protected void makeObject(Dive dive, DiveProfileReader reader) {
        // Both casts throw ClassCastException unless the dive came from the Galileo entity type
        // and the reader is a GalileoProfileReader.
        de.dalsavik.jtrak.persistence.entities.GalileoDive galileoDive = (de.dalsavik.jtrak.persistence.entities.GalileoDive) dive;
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



        // This overload gets no raw header bytes, so the header is parsed again from the dc data
        // stored on the dive; that data must be set before this call.
        byte[] lvData = galileoDive.getDcData();
        GalileoReader headerReader = new GalileoReader();
        headerReader.setBinary(lvData);

        Equipment equipment = new Equipment();
        List<Bottle> lvTanks = new ArrayList<Bottle>();
        // The scale passed to TCUtils.toBarTank is 1 in apnea mode and 128 otherwise, so the same
        // raw pressure turns into different bar values depending on the dive mode.
        short convertToBar = (short) (DiveDictionary.isApneaMode(dive) ? 1 : 128);
        // Tank 1 is added whatever its mixture is, so the bottle list is never empty.
        Bottle lvTank1 = new Bottle();
        lvTank1.setTankNo(1);
        lvTank1.setO2mixture(headerReader.getO2Mixture());
        lvTank1.setStartPressure(TCUtils.toBarTank(headerReader.getTankStartPressure(), convertToBar));
        lvTank1.setEndPressure(TCUtils.toBarTank(headerReader.getTankEndPressure(), convertToBar));
        lvTank1.setPpo2Limit(headerReader.getPPO2UserLimit());
        lvTank1.setPressureTrend(profReader.getTank1Trend());
        lvTanks.add(lvTank1);
        logger.debug("Mix1 :"+lvTank1.getO2mixture());
        // Tank 2 is added when its O2 mixture is above zero, or in apnea or gauge mode, where all
        // three tanks are always present; the variable lvTank1 is reused for each new Bottle.
        if ((headerReader.getO2Mixture2() > 0)
                || DiveDictionary.isApneaMode(dive)
                || DiveDictionary.isGaugeMode(dive)) {
            lvTank1 = new Bottle();
            lvTank1.setTankNo(2);
            lvTank1.setO2mixture(headerReader.getO2Mixture2());
            lvTank1.setStartPressure(TCUtils.toBarTank(headerReader.getTankStartPressure2(), convertToBar));
            lvTank1.setEndPressure(TCUtils.toBarTank(headerReader.getTankEndPressure2(), convertToBar));
            lvTank1.setPpo2Limit(headerReader.getPPO2UserLimit2());
            lvTank1.setPressureTrend(profReader.getTank2Trend());
            lvTanks.add(lvTank1);
            logger.debug("Mix2 :"+lvTank1.getO2mixture());
        }
        // Tank 3 is checked on its own rather than only after tank 2, so mixtures 32, 0, 40
        // outside apnea and gauge mode give a list of tanks 1 and 3.
        if ((headerReader.getO2Mixture3() > 0)
                || DiveDictionary.isApneaMode(dive)
                || DiveDictionary.isGaugeMode(dive)) {
            lvTank1 = new Bottle();
            lvTank1.setTankNo(3);
            lvTank1.setO2mixture(headerReader.getO2Mixture3());
            lvTank1.setStartPressure(TCUtils.toBarTank(headerReader.getTankStartPressure3(), convertToBar));
            lvTank1.setEndPressure(TCUtils.toBarTank(headerReader.getTankEndPressure3(), convertToBar));
            lvTank1.setPpo2Limit(headerReader.getPPO2UserLimit3());
            lvTank1.setPressureTrend(profReader.getTank3Trend());
            lvTanks.add(lvTank1);
            logger.debug("Mix3 :"+lvTank1.getO2mixture());
        }
        equipment.setBottles(lvTanks);
        galileoDive.setEquipment(equipment);

        if (DiveDictionary.isApneaMode(dive)) {
            List<ApneaDive> apneaDives = new ArrayList<>();
            // Each ApneaImmersion_1 record creates one ApneaDive at the same index, giving it
            // speeds and heart rates.
            for (int i = 0; i < profReader.getApneaImmersions_1().size(); i++) {
                ApneaDive apneaDive = new ApneaDive();
                apneaDive.setAscentSpeed(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getAscentSpeed());
                apneaDive.setDescentSpeed(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getDescentSpeed());
                apneaDive.setMaxHR(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getMaxHR());
                apneaDive.setMinHR(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getMinHR());
                apneaDive.setAvgHR(((ApneaImmersion_1) profReader.getApneaImmersions_1().get(i)).getAvgHR());
                apneaDives.add(apneaDive);
            }

            // The second list is merged by index into the dives made above. If it is longer,
            // apneaDives.get(i) throws IndexOutOfBoundsException; if it is shorter, the last dives
            // keep their skin temperature, temperature, time and depth fields unset.
            for (int i = 0; i < profReader.getApneaImmersions_2().size(); i++) {
                apneaDives.get(i).setMinSkinTemp(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getMinSkinTemp());
                apneaDives.get(i).setMinTemp(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getMinTemp());
                apneaDives.get(i).setDateTime(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getDateTime());
                apneaDives.get(i).setMaxDepth(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getMaxDepth());
                apneaDives.get(i).setDiveTime(((ApneaImmersion_2) profReader.getApneaImmersions_2().get(i)).getDiveTime());
               }

            // The summary receives the raw header end pressures of tanks 1 and 2 and the ascent
            // speed, not the bar values worked out for the bottles.
            Apnea apneaSummary = new Apnea(headerReader.getTankEndPressure(), headerReader.getTankEndPressure2(), headerReader.getAscentSpeed(), apneaDives);
            galileoDive.setApnea(apneaSummary);

        }
    }

}

/*
 * Maps SmartTec device data into persistence entities in two steps. The first makeObject decodes a
 * binary header with SmartTecReader into a new SmartTecDive entity. The second copies trends from
 * a SmartTecProfileReader into an existing entity, then decodes that entity's stored DC bytes
 * again for gas data. Finally it attaches equipment holding three bottles.
 */
package de.dalsavik.jtrak.dc.divereaders.smarttec;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Equipment;

import java.util.List;
import java.util.Vector;

/**
 * Reads the Data from a SmartTec Byte Array via the {@link SmartTecReader}
 */
public class SmartTecFactory extends DiveFactory
{

    /**
     * Only header values are copied here. Trends and bottles are added later by the second
     * makeObject.
     */
    @Override
    protected Dive makeObject(byte[] binary)
    {
        de.dalsavik.jtrak.persistence.entities.SmartTecDive dive = new de.dalsavik.jtrak.persistence.entities.SmartTecDive();
        SmartTecReader reader = new SmartTecReader();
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
        dive.setSafetyStopTimer(reader.getSafetyStopTimer());

        return dive;
    }

    @Override
    protected void makeObject(Dive dive, DiveProfileReader reader)
    {
        // Both casts require the SmartTec entity and the SmartTec profile reader; any other type
        // throws ClassCastException.
        de.dalsavik.jtrak.persistence.entities.SmartTecDive smartDive = (de.dalsavik.jtrak.persistence.entities.SmartTecDive) dive;
        SmartTecProfileReader profReader = (SmartTecProfileReader) reader;
                
        smartDive.setDepthTrend(profReader.getDepthTrend());
        smartDive.setWaterTrend(profReader.getWaterTempTrend());
        smartDive.setRbtTrend(profReader.getRbtTrend());
        smartDive.setAlarmTrend(profReader.getAlarmTrend());
        
        // Gas settings do not come from the profile reader, so they are decoded again from the
        // dive's stored DC bytes.
        byte[] binary = smartDive.getDcData();
        SmartTecReader propReader = new SmartTecReader();        
        propReader.setBinary(binary);
        
        Equipment equipment = new Equipment();
        List<Bottle> bottles = new Vector<Bottle>();
        // Pressures are divided by 128, so a raw 25600 gives 200.
        int convertToBar = 128;
        // Bottles are added in tank order, each pairing the reader's mixture, pressures and PPO2
        // limit with the matching tank trend. List index 0, 1 and 2 therefore holds tank 1, 2 and
        // 3.
        Bottle bottle = new Bottle();
        bottle.setO2mixture(propReader.getO2Mixture());
        bottle.setStartPressure(propReader.getTankStartPressure()/convertToBar);
        bottle.setEndPressure(propReader.getTankEndPressure()/convertToBar);
        bottle.setPpo2Limit(propReader.getPPO2Limit());
        bottle.setPressureTrend(profReader.getTank1Trend());
                
        bottles.add(bottle);
        
        bottle = new Bottle();
        bottle.setO2mixture(propReader.getO2Mixture2());
        bottle.setStartPressure(propReader.getTankStartPressure2()/convertToBar);
        bottle.setEndPressure(propReader.getTankEndPressure2()/convertToBar);
        bottle.setPpo2Limit(propReader.getPPO2Limit2());
        bottle.setPressureTrend(profReader.getTank2Trend());
        
        bottles.add(bottle);        

        bottle = new Bottle();
        bottle.setO2mixture(propReader.getO2Mixture3());
        bottle.setStartPressure(propReader.getTankStartPressure3()/convertToBar);
        bottle.setEndPressure(propReader.getTankEndPressure3()/convertToBar);
        bottle.setPpo2Limit(propReader.getPPO2Limit3());
        bottle.setPressureTrend(profReader.getTank3Trend());
        
        bottles.add(bottle);               
        
        // A new Equipment with a new bottle list is built on every call.
        equipment.setBottles(bottles);
        smartDive.setEquipment(equipment);
    }

}

package de.dalsavik.jtrak.dc.base;

import de.dalsavik.jtrak.base.annotation.XmlMark;
import de.dalsavik.jtrak.model.Activation;
import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.Partner;
import de.dalsavik.jtrak.model.Type;
import de.dalsavik.jtrak.util.IStringConstants;
import de.dalsavik.jtrak.util.UnitUtils;
import de.dalsavik.jtrak.util.XMLAccessor;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Base dive record, ordered by start date. Descriptive setters (location, weather, suit, bottles,
 * notes, zone, vote, GPS, partners, activities, types) mark the dive unstored and set a change
 * flag. Measured values and device fields are set without either.
 */
public abstract class Dive extends BaseModel implements Comparable, IStringConstants {
    /**
     * the logger
     */
    private static Logger cvLog = Logger.getLogger(Dive.class);

    /**
     * event send with on: DIVE_UPDATED
     */
    public static final String DIVE_UPDATED = "DIVE_UPDATED";

    /**
     * event send with on: DIVE_REMOVED
     */
    public static final String DIVE_REMOVED = "DIVE_REMOVED";

    /**
     * event send with on: DIVE_POSITION_CHANGED
     */
    public static final String DIVE_POSITION_CHANGED = "DIVE_POSITION_CHANGED";

    /**
     * No import option
     */
    public static final byte IMPORT_OPTION_NO_IMPORT = 0;

    /**
     * Dan import option
     */
    public static final byte IMPORT_OPTION_DAN_IMPORT = 1;

    /**
     * Computrak import option
     */
    public static final byte IMPORT_OPTION_TC_IMPORT = 3;

    /**
     * Tolrance for dive identity (1s)
     */
    private static final long IDENT_TOL = 1000;

    /**
     * dive profile type byte
     */
    private byte deviceType;

    /**
     * smamrt Number
     */
    private long device_id;

    /**
     * Date and time of dive
     */
    protected Date date = new Date();

    /**
     * Warnings during the dive
     */
    protected byte warnings = 0;

    /**
     * micro bubble level
     */
    protected int mbLevel = 0;

    /**
     * max depth
     */
    protected int maxDepth = 0;

    /**
     * average depth
     */
    protected int averageDepth = 0;

    /**
     * dive time in min
     */
    protected int diveTime = 0;

    /**
     * min temp of dive
     */
    protected int minTemp = 0;

    /**
     * max temp
     */
    protected int maxTemp = 0;

    /**
     * CNS
     */
    protected int cns = 0;

    /**
     * O2 mix
     */
    protected int o2mixture = 0;

    /**
     * O2 mix 2
     */
    protected int o2mixture2 = 0;

    /**
     * O2 mix Diluent
     */
    protected int o2mixtureD = 0;

    /**
     * interval before dive in min
     */
    protected int interval = 0;

    /**
     * altitude class
     */
    protected int altitudeClass = 0;

    /**
     * Dive settings
     */
    protected long diveSettings = 0;

    /**
     * Dive settings for customizing
     */
    protected long diveSettings2 = 0;

    /**
     * deas time before Dive
     */
    protected int desatBefore = 0;

    /**
     * air temp
     */
    protected int airTemp = 0;

    /**
     * pressure start
     */
    protected int tank_start_pressure = 0;

    /**
     * pressure stop
     */
    protected int tank_end_pressure = 0;

    /**
     * pressure start of second tank
     */
    protected int tank_2_start_pressure = 0;

    /**
     * pressure stop of second tank
     */
    protected int tank_2_end_pressure = 0;

    /**
     * pressure start of Diluent tank
     */
    protected int tank_D_start_pressure = 0;

    /**
     * pressure stop of Diluent tank
     */
    protected int tank_D_end_pressure = 0;

    /**
     * filename to imported DIVE data
     */
    private String rawFile = null;

    /**
     * Raw data depending on the device
     */
    private byte[] iv_rawData = null;

    /**
     * Profile data as datatbase object
     */
    private byte[] iv_profilData = null;

    /**
     * suit weight
     */
    private int suitWeight = 0;

    /**
     * tank volume
     */
    private int tankVolume = 0;

    /**
     * tank volume
     */
    private int tank2Volume = 0;

    /**
     * tank volume
     */
    private int tankDVolume = 0;

    /**
     * visibility
     */
    private int visibility = 0;

    /**
     * country ID
     */
    private String country = "db.unnamed";

    /**
     * weather ID
     */
    private String weather = "db.weather.sun";

    /**
     * Suite ID
     */
    private String suit = "db.suite.dry";

    /**
     * bottle ID
     */
    private String bottle = "db.bottle.steel";

    /**
     * bottle ID
     */
    private String bottle2 = "db.bottle.steel";

    /**
     * bottle ID
     */
    private String bottleD = "db.bottle.steel";

    /**
     * How the dive was importet
     */
    private byte importOption = IMPORT_OPTION_NO_IMPORT;

    /**
     * TimeZone id of the dive location
     */
    private TimeZone timeZone = TimeZone.getDefault();

    /**
     * id of location of dive
     */
    private String location = "db.unnamed";

    /**
     * Log notes
     */
    private String comments = "";

    /**
     * offset of dive start time relative to profile start time
     */
    private long timeOffset = 0;

    /**
     * dive review, star count
     */
    private int vote = 0;

    /**
     * x coordinate from gps (degree/decimal)
     */
    private double gps_x = 0d;

    /**
     * y coordinate from gps (degree/decimal)
     */
    private double gps_y = 0d;

    /**
     * buddy of dive
     */
    private Vector<Partner> iv_partners = new Vector<Partner>();

    /**
     * activity of dive
     */
    private Vector<Activation> iv_activities = new Vector<Activation>();

    /**
     * dive type
     */
    private Vector<Type> iv_types = new Vector<Type>();

    /**
     * true if the data is changed
     */
    protected boolean data_changed = false;

    /**
     * true if the buddy partner is changed
     */
    protected boolean buddy_changed = false;

    /**
     * true if the type is changed
     */
    protected boolean type_changed = false;

    /**
     * true if the activity is changed
     */
    protected boolean activity_changed = false;

    /**
     * False only while storeNoNotify runs store(). The finally there sets it back to true.
     */
    private boolean ivNotify = true;

    /**
     * constructor
     */
    public Dive() {
        super();
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {

        this.vote = vote;
        // Marking unstored turns a previously stored dive into status 2. data_changed stays set
        // until setStored(true) clears it.
        setStored(false);
        data_changed = true;
    }

    public double getGps_x() {
        return gps_x;
    }

    public void setGps_x(double gpsX) {
        gps_x = gpsX;
        setStored(false);
        data_changed = true;
    }

    public double getGps_y() {
        return gps_y;
    }

    public void setGps_y(double gpsY) {
        gps_y = gpsY;
        setStored(false);
        data_changed = true;
    }

    /**
     * Always false in this class.
     */
    public boolean isApneaOn() {
        return false;
    }

    public void setRawFile(String raw) {
        this.rawFile = raw;
    }

    public String getRawFile() {
        return this.rawFile;
    }

    public byte[] getRawData() {
        return iv_rawData;
    }

    /**
     * The array is kept by reference, not copied, so later writes by the caller show through.
     */
    public void setRawData(byte[] raw) {
        iv_rawData = raw;
    }

    /**
     * @return the iv_profilData
     */
    @XmlMark(assignedTo = "Profil", type = XmlMark.Type.GETTER)
    public byte[] getProfilData() {
        return iv_profilData;
    }

    @XmlMark(assignedTo = "Profil", type = XmlMark.Type.SETTER)
    public void setProfilData(byte[] pvProfile) {
        this.iv_profilData = pvProfile;
    }

    /**
     * Date of dive
     * 
     * @return date
     */
    public Date getDate() {
        // Returns the held Date itself. Mutating it changes the dive without marking it unstored,
        // unlike setDate, which copies.
        return this.date;
    }

    /**
     * Set the date ascopy
     * 
     * @param pv_date
     */
    public void setDate(Date pv_date) {
        // Stores a copy so the caller's Date cannot alter the dive later. A null argument throws
        // NullPointerException, and the dive is not marked unstored.
        this.date = new Date(pv_date.getTime());
    }

    /**
     * Dive Time
     * 
     * @param pv_diveTime
     *            dive time in min.
     */
    @XmlMark(assignedTo = "DiveTime", type = XmlMark.Type.SETTER)
    public void setDiveTime(int pv_diveTime) {
        this.diveTime = pv_diveTime;
    }

    /**
     * Dive Time
     * 
     * @return dive time in min.
     */
    @XmlMark(assignedTo = "DiveTime", type = XmlMark.Type.GETTER)
    public int getDiveTime() {
        return this.diveTime;
    }

    /**
     * set end time of dive set the dive time
     * 
     * @param pv_long
     *            dive end
     */
    public void setEndTime(long pv_long) {

        // pv_long is compared against UnitUtils.cutTime of the start date in the dive's own zone,
        // so both values are read on the same millisecond-of-day scale.
        long lv_long_pv = pv_long;
        long lv_long_datum = UnitUtils.cutTime(this.date, timeZone);

        // An end earlier than the start is taken as past midnight. A start of 84,600,000 (23:30)
        // and an end of 900,000 (00:15) give (86,400,000 - 84,600,000 + 900,000) / 60,000 = 45
        // min.
        if (lv_long_pv < lv_long_datum) { // endtime is in the next day
            this.diveTime = (int) ((24 * 60 * 60 * 1000 - lv_long_datum + lv_long_pv) / (60 * 1000));
        } else {
            // Integer division drops leftover seconds: 5,430,000 ms gives 90 min. Equal times give
            // 0.
            this.diveTime = (int) ((lv_long_pv - lv_long_datum) / (60 * 1000));
        }
    }

    public Date getEndTime() {

        // Dive time in minutes is converted to ms and added to the start; 45 min adds 2,700,000
        // ms.
        long lv_long = this.date.getTime() + diveTime * 60 * 1000;
        return new Date(lv_long);
    }

    /**
     * set the max depth of dive
     * 
     * @param pv_maxDepth
     *            depth in mm
     */
    @XmlMark(assignedTo = "MaxDepth", type = XmlMark.Type.SETTER)
    public void setMaxDepth(int pv_maxDepth) {
        this.maxDepth = pv_maxDepth;
    }

    /**
     * get the max depth of dive
     * 
     * @return depth in mm
     */
    @XmlMark(assignedTo = "MaxDepth", type = XmlMark.Type.GETTER)
    public int getMaxDepth() {
        return this.maxDepth;
    }

    /**
     * set the average depth of dive
     * 
     * @param pv_avDepth
     *            the average depth in mm
     */
    @XmlMark(assignedTo = "AverageDepth", type = XmlMark.Type.SETTER)
    public void setAverageDepth(int pv_avDepth) {
        this.averageDepth = pv_avDepth;
    }

    /**
     * get the average depth of dive
     * 
     * @return the average depth in mm
     */
    @XmlMark(assignedTo = "AverageDepth", type = XmlMark.Type.GETTER)
    public int getAverageDepth() {
        return this.averageDepth;
    }

    /**
     * Always 0 in this class.
     */
    public int getAverageAirConsumption() {
        int amv = 0;
        return amv;
    }

    @XmlMark(assignedTo = "MbLevel", type = XmlMark.Type.SETTER)
    public void setMBLevel(int pv_mblev) {
        this.mbLevel = pv_mblev;
    }

    @XmlMark(assignedTo = "MbLevel", type = XmlMark.Type.GETTER)
    public int getMBLevel() {
        return this.mbLevel;
    }

    /**
     * returns true if the dive contains a temperature trace
     * 
     * @return has trace
     */
    public boolean hasTempTrace() {

        return false;
    }

    /**
     * get max temp
     * 
     * @return max temperature
     */
    @XmlMark(assignedTo = "MaxTemp", type = XmlMark.Type.GETTER)
    public int getMaxTemp() {
        return maxTemp;
    }

    /**
     * set max temperature
     * 
     * @param pv_temp
     *            the maximum temperature (mK)
     */
    @XmlMark(assignedTo = "MaxTemp", type = XmlMark.Type.SETTER)
    public void setMaxTemp(int pv_temp) {
        maxTemp = pv_temp;
    }

    /**
     * get min temp
     * 
     * @return temperature
     */
    @XmlMark(assignedTo = "MinTemp", type = XmlMark.Type.GETTER)
    public int getMinTemp() {
        return this.minTemp;
    }

    /**
     * set the minumum temperature
     * 
     * @param pv_minTemp
     *            temperature (mK)
     */
    @XmlMark(assignedTo = "MinTemp", type = XmlMark.Type.SETTER)
    public void setMinTemp(int pv_minTemp) {
        this.minTemp = pv_minTemp;
    }

    /**
     * set the CNS setting
     * 
     * @param pv_cns
     *            the CNS
     */
    public void setCNS(int pv_cns) {
        this.cns = pv_cns;
    }

    /**
     * get the CNS
     * 
     * @return the CNS
     */
    public int getCNS() {
        return this.cns;
    }

    /**
     * set the oxygen mixture in % * 1000
     * 
     * @param pv_mixture
     *            the mixture
     */
    @XmlMark(assignedTo = "O2Mixture", type = XmlMark.Type.SETTER)
    public void setO2mixture(int pv_mixture) {
        this.o2mixture = pv_mixture;
    }

    /**
     * get the oxygen mixture in % * 1000
     * 
     * @return the mixture
     */
    @XmlMark(assignedTo = "O2Mixture", type = XmlMark.Type.GETTER)
    public int getO2mixture() {
        return this.o2mixture;
    }

    /**
     * set the oxygen mixture in % * 1000 for second tank
     * 
     * @param pv_mixture
     *            the mixture
     */
    @XmlMark(assignedTo = "O2Mixture2", type = XmlMark.Type.SETTER)
    public void setO2mixture2(int pv_mixture) {
        this.o2mixture2 = pv_mixture;
    }

    /**
     * get the oxygen mixture in % * 1000 for second tank
     * 
     * @return the mixture
     */
    @XmlMark(assignedTo = "O2Mixture2", type = XmlMark.Type.GETTER)
    public int getO2mixture2() {
        return this.o2mixture2;
    }

    /**
     * set the oxygen mixture in % * 1000
     * 
     * @param pv_mixture
     *            the mixture
     */
    @XmlMark(assignedTo = "O2MixtureD", type = XmlMark.Type.SETTER)
    public void setO2mixtureD(int pv_mixture) {
        this.o2mixtureD = pv_mixture;
    }

    /**
     * get the oxygen mixture in % * 1000
     * 
     * @return the mixture
     */
    @XmlMark(assignedTo = "O2MixtureD", type = XmlMark.Type.GETTER)
    public int getO2mixtureD() {
        return this.o2mixtureD;
    }

    /**
     * set the interval before this dive in minuets
     * 
     * @param pv_interval
     *            minutes since last dive
     */
    @XmlMark(assignedTo = "Interval", type = XmlMark.Type.SETTER)
    public void setInterval(int pv_interval) {
        this.interval = pv_interval;
    }

    /**
     * get the interval before this dive in minuets
     * 
     * @return minutes since last dive
     */
    @XmlMark(assignedTo = "Interval", type = XmlMark.Type.GETTER)
    public int getInterval() {
        return this.interval;
    }

    /**
     * Set the device type byte
     * 
     * @param pv_deviceType
     *            the type
     */
    public void setDeviceType(byte pv_deviceType) {
        this.deviceType = pv_deviceType;
    }

    /**
     * get the device type
     * 
     * @return devicetype Byte
     */
    public byte getDeviceType() {
        return this.deviceType;
    }

    /**
     * set the device Id
     * 
     * @param pv_ID
     *            device ID
     */
    @XmlMark(assignedTo = "SmartID", type = XmlMark.Type.SETTER)
    public void setDeviceID(long pv_ID) {
        this.device_id = pv_ID;

    }

    /**
     * get the device ID
     * 
     * @return device ID
     */
    @XmlMark(assignedTo = "SmartID", type = XmlMark.Type.GETTER)
    public long getDeviceID() {
        return this.device_id;
    }

    /**
     * returns true if this is a gauge dive
     * 
     * @return gauge dive
     */
    public boolean isGaugeDive() {
        return false;
    }

    /**
     * @return if has heart Beat
     */
    public boolean hasHeartBeat() {
        return false;
    }

    public boolean hasAirConsumption() {
        return false;
    }

    /**
     * Get the tank presure at start of dive
     * 
     * @return tank presure at start of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureSt", type = XmlMark.Type.GETTER)
    public int getTankStartPressure() {
        return tank_start_pressure;
    }

    /**
     * 
     * 
     * @param pv_int
     *            tank presure at start of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureSt", type = XmlMark.Type.SETTER)
    public void setTankStartPressure(int pv_int) {
        this.tank_start_pressure = pv_int;
    }

    /**
     * Get the tank presure at start of dive for second tank
     * 
     * @return tank presure at start of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureSt2", type = XmlMark.Type.GETTER)
    public int getTank2StartPressure() {
        return tank_2_start_pressure;
    }

    /**
     * 
     * 
     * @param pv_int
     *            tank presure at start of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureSt2", type = XmlMark.Type.SETTER)
    public void setTank2StartPressure(int pv_int) {
        this.tank_2_start_pressure = pv_int;
    }

    /**
     * Get the tank presure at start of dive for diluent tank
     * 
     * @return tank presure at start of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureStD", type = XmlMark.Type.GETTER)
    public int getTankDStartPressure() {
        return tank_D_start_pressure;
    }

    /**
     * 
     * 
     * @param pv_int
     *            tank presure at start of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureStD", type = XmlMark.Type.SETTER)
    public void setTankDStartPressure(int pv_int) {
        this.tank_D_start_pressure = pv_int;
    }

    /**
     * Get the tank presure at end of dive
     * 
     * @return tank presure at end of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureEn", type = XmlMark.Type.GETTER)
    public int getTankEndPressure() {
        return tank_end_pressure;
    }

    /**
     * 
     * 
     * @param pv_int
     *            tank presure at end of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureEn", type = XmlMark.Type.SETTER)
    public void setTankEndPressure(int pv_int) {
        this.tank_end_pressure = pv_int;
    }

    /**
     * Get the tank presure at end of dive
     * 
     * @return tank presure at end of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureEn2", type = XmlMark.Type.GETTER)
    public int getTank2EndPressure() {
        return tank_2_end_pressure;
    }

    /**
     * 
     * 
     * @param pv_int
     *            tank presure at end of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureEn2", type = XmlMark.Type.SETTER)
    public void setTank2EndPressure(int pv_int) {
        this.tank_2_end_pressure = pv_int;
    }

    /**
     * Get the tank presure at end of dive for diluent tank
     * 
     * @return tank presure at end of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureEnD", type = XmlMark.Type.GETTER)
    public int getTankDEndPressure() {
        return tank_D_end_pressure;
    }

    /**
     * 
     * 
     * @param pv_int
     *            tank presure at end of dive mbar
     */
    @XmlMark(assignedTo = "TankPressureEnD", type = XmlMark.Type.SETTER)
    public void setTankDEndPressure(int pv_int) {
        this.tank_D_end_pressure = pv_int;
    }

    /**
     * @param pv_desat
     *            sur.face interval
     */
    public void setDesatBefore(int pv_desat) {
        this.desatBefore = pv_desat;
    }

    /**
     * @return sur.face interval
     */
    public int getDesatBefore() {
        return this.desatBefore;
    }

    /**
     * @return getCountry
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * set the country id of this dive
     * 
     * @param pv_c
     *            id
     */
    public void setCountry(String pv_c) {
        this.country = pv_c;
        setStored(false);
        data_changed = true;

    }

    /**
     * get the weather id
     * 
     * @return id
     */
    @XmlMark(assignedTo = "Weather", type = XmlMark.Type.GETTER)
    public String getWeather() {
        return weather;
    }

    /**
     * @param pv_w
     *            id
     */
    @XmlMark(assignedTo = "Weather", type = XmlMark.Type.SETTER)
    public void setWeather(String pv_w) {

        this.weather = pv_w;
        setStored(false);
        data_changed = true;

    }

    /**
     * get suite id
     * 
     * @return id
     */
    @XmlMark(assignedTo = "Suit", type = XmlMark.Type.GETTER)
    public String getSuit() {
        return suit;
    }

    @XmlMark(assignedTo = "Suit", type = XmlMark.Type.SETTER)
    public void setSuit(String pv_s) {

        this.suit = pv_s;
        setStored(false);
        data_changed = true;

    }

    /**
     * get the tank volune
     * 
     * @return tank volume in l * 1000
     */
    @XmlMark(assignedTo = "TankVolume", type = XmlMark.Type.GETTER)
    public int getTankVolume() {
        return tankVolume;
    }

    /**
     * set the tank volume
     * 
     * @param pv_t
     *            the volume is ml
     */
    public void setTankVolume(int pv_t) {
        this.tankVolume = pv_t;
    }

    /**
     * set the tank volume
     * 
     * @param pv_t
     *            the volume is ml
     */
    @XmlMark(assignedTo = "TankVolume", type = XmlMark.Type.SETTER)
    public void setTankVolume(long pv_t) {
        // The long is cast to int, so only its low 32 bits are kept. The other long volume setters
        // do the same.
        this.tankVolume = (int) pv_t;
    }

    /**
     * get the tank volune
     * 
     * @return tank volume in l * 1000
     */
    @XmlMark(assignedTo = "TankVolume2", type = XmlMark.Type.GETTER)
    public int getTank2Volume() {
        return tank2Volume;
    }

    /**
     * set the tank volume
     * 
     * @param pv_t
     *            the volume is ml
     */
    public void setTank2Volume(int pv_t) {
        this.tank2Volume = pv_t;
    }

    /**
     * set the tank volume
     * 
     * @param pv_t
     *            the volume is ml
     */
    @XmlMark(assignedTo = "TankVolume2", type = XmlMark.Type.SETTER)
    public void setTank2Volume(long pv_t) {
        this.tank2Volume = (int) pv_t;
    }

    /**
     * get the tank volune
     * 
     * @return tank volume in l * 1000
     */
    @XmlMark(assignedTo = "TankVolumeD", type = XmlMark.Type.GETTER)
    public int getTankDVolume() {
        return tankDVolume;
    }

    /**
     * set the tank volume
     * 
     * @param pv_t
     *            the volume is ml
     */
    public void setTankDVolume(int pv_t) {
        this.tankDVolume = pv_t;
    }

    /**
     * set the tank volume
     * 
     * @param pv_t
     *            the volume is ml
     */
    @XmlMark(assignedTo = "TankVolumeD", type = XmlMark.Type.SETTER)
    public void setTankDVolume(long pv_t) {
        this.tankDVolume = (int) pv_t;
    }

    /**
     * get the suitweight recorded for the tank
     * 
     * @return the wight in gramm
     */
    @XmlMark(assignedTo = "SuitWeight", type = XmlMark.Type.GETTER)
    public int getSuitWeight() {
        return suitWeight;
    }

    /**
     * set the suitweight recorded for the tank
     * 
     * @param pv_sw
     *            the wight in gramm
     */
    @XmlMark(assignedTo = "SuitWeight", type = XmlMark.Type.SETTER)
    public void setSuitWeight(int pv_sw) {
        this.suitWeight = pv_sw;
    }

    /**
     * 
     * @return the airtempearture
     */
    @XmlMark(assignedTo = "AirTemperature", type = XmlMark.Type.GETTER)
    public int getAirTemp() {
        return airTemp;
    }

    /**
     * 
     * @param pv_at
     *            the air temperature in K*1000
     */
    @XmlMark(assignedTo = "AirTemperature", type = XmlMark.Type.SETTER)
    public void setAirTemp(int pv_at) {
        this.airTemp = pv_at;
    }

    /**
     * 
     * @return the visibility
     */
    @XmlMark(assignedTo = "Visibility", type = XmlMark.Type.GETTER)
    public int getVisibility() {
        return visibility;
    }

    /**
     * 
     * @param pv_v
     *            the visibility in cm
     */
    @XmlMark(assignedTo = "Visibility", type = XmlMark.Type.SETTER)
    public void setVisibility(int pv_v) {
        this.visibility = pv_v;
    }

    /**
     * Get the dives timeZone
     * 
     * @return time zone of dive
     */
    @XmlMark(assignedTo = "UtcDifference", type = XmlMark.Type.GETTER)
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    /**
     * set the timeZone of dive
     * 
     * @param zone
     *            TimeZone of dive
     */
    public void setTimeZone(TimeZone zone) {
        // The byte and int setTimeZone variants end here too, so every zone change marks the dive
        // unstored and changed.
        this.timeZone = zone;
        setStored(false);
        data_changed = true;
    }

    /**
     * set the timezone from a UTC offset stored as four little-endian bytes
     * 
     * @param pvUtcOffset
     *            the offset bytes
     */
    @XmlMark(assignedTo = "UtcDifference", type = XmlMark.Type.SETTER)
    public void setTimeZone(byte[] pvUtcOffset) {
        // Reads exactly the first four bytes, lowest byte first. A shorter array throws
        // ArrayIndexOutOfBoundsException, and extra bytes are ignored.
        int lvResult = 0;
        for (int i = 0; i < 4; i++) {
            // Undoes Java's signed bytes so that each byte adds a value from 0 to 255.
            int n = pvUtcOffset[i] < 0 ? pvUtcOffset[i] + 256 : pvUtcOffset[i];
            // The top byte's shift reaches the sign bit, so negative offsets come out in two's
            // complement. 0xC4, 0xFF, 0xFF, 0xFF gives 196 + 65,280 + 16,711,680 - 16,777,216 =
            // -60.
            lvResult += (n << (8 * i));
        }
        setTimeZone(lvResult);
    }

    /**
     * set the timezone from time difference to utc in minuetes
     * 
     * @param utcOffset
     */
    public void setTimeZone(int utcOffset) {
        // Positive values get a plus. Zero and negatives take the else branch, where the minutes
        // are split into hours and minutes, so -60 gives "GMT-1:00". TimeZone.getTimeZone
        // returns GMT for an ID it cannot parse.
        if (utcOffset > 0) {
            setTimeZone(TimeZone.getTimeZone("GMT+" + (utcOffset / 60) + ":"
                    + String.format("%02d", utcOffset % 60)));
        } else {
            setTimeZone(TimeZone.getTimeZone("GMT-" + (-utcOffset / 60) + ":"
                    + String.format("%02d", -utcOffset % 60)));
        }

    }

    public void setImportOption(byte pv_option) {
        this.importOption = pv_option;
    }

    /**
     * @return importOption
     */
    public byte getImportOption() {
        return this.importOption;
    }

    /**
     * get the location id of dive
     * 
     * @return locationid
     */

    @XmlMark(assignedTo = "Location", type = XmlMark.Type.GETTER)
    public String getLocation() {
        return location;
    }

    @XmlMark(assignedTo = "Location", type = XmlMark.Type.SETTER)
    public void setLocation(String pv_location) {
        this.location = pv_location;
        setStored(false);
        data_changed = true;
    }

    public void setBottle(String pv_bottle) {
        this.bottle = pv_bottle;
        setStored(false);
        data_changed = true;
    }

    /**
     * @return bottltype id
     */
    public String getBottle() {
        return bottle;
    }

    public void setBottle2(String pv_bottle) {
        this.bottle2 = pv_bottle;
        setStored(false);
        data_changed = true;
    }

    /**
     * @return bottltype id
     */
    public String getBottle2() {
        return bottle2;
    }

    public void setBottleD(String pv_bottle) {
        this.bottleD = pv_bottle;
        setStored(false);
        data_changed = true;
    }

    /**
     * @return bottltype id
     */
    public String getBottleD() {
        return bottleD;
    }

    /**
     * set commnets
     * 
     * @param pv_comments
     *            the comments
     */
    @XmlMark(assignedTo = "Notes", type = XmlMark.Type.SETTER)
    public void setComments(String pv_comments) {
        this.comments = pv_comments;
        data_changed = true;
        setStored(false);
    }

    /**
     * get comments
     * 
     * @return the comments
     */
    @XmlMark(assignedTo = "Notes", type = XmlMark.Type.GETTER)
    public String getComments() {
        return comments;
    }

    /**
     * set the altitude class
     * 
     * @param pv_class
     *            the altitude class
     */
    @XmlMark(assignedTo = "AltitudeClass", type = XmlMark.Type.SETTER)
    public void setAltiuideClass(int pv_class) {
        this.altitudeClass = pv_class;
    }

    /**
     * get the altitude class
     * 
     * @return the altitude class
     */
    @XmlMark(assignedTo = "AltitudeClass", type = XmlMark.Type.GETTER)
    public int getAltiuideClass() {
        return this.altitudeClass;
    }

    /**
     * set dive settings
     * 
     * @param pv_settings
     *            Settings
     */
    public void setDiveSettings(long pv_settings) {
        this.diveSettings = pv_settings;
    }

    /**
     * get dive settings
     * 
     * @return Settings
     */
    public long getDiveSettings() {
        return this.diveSettings;
    }

    /**
     * set the offset to the profile start in sec
     * 
     * @param pv_long
     *            offset in sec
     */
    public void setTimeOffset(long pv_long) {
        this.timeOffset = pv_long;
    }

    /**
     * get the offset to the profile start in sec
     * 
     * @return offset in sec
     */
    public long getTimeOffset() {
        return timeOffset;
    }

    public void setWarnings(byte pv_byte) {
        this.warnings = pv_byte;
    }

    /**
     * 
     * @return the warnings
     */
    public byte getWarnings() {
        return warnings;
    }

    /**
     * method for adding a partner
     * 
     * @param pv_partner
     */
    public void addPartner(Partner pv_partner) {

        // Vector allows duplicates, so adding the same partner twice keeps both entries.
        this.iv_partners.add(pv_partner);
        setStored(false);
        buddy_changed = true;
    }

    /**
     * method for removing a buddy
     * 
     * @param pv_partner
     *            Removes a partner
     */
    public void removePartner(Partner pv_partner) {

        // Removes only the first equal element. A partner that is absent still marks the dive
        // changed.
        this.iv_partners.remove(pv_partner);
        setStored(false);
        buddy_changed = true;
    }

    /**
     * gets the partnera.
     * 
     * @return partners
     */
    public Vector<Partner> getPartners() {

        // The live vector is returned, so changes made through it bypass setStored and
        // buddy_changed.
        return this.iv_partners;
    }

    /**
     * set partners
     * 
     * @param pvP
     *            the partners
     */
    public void setPartners(Vector<Partner> pvP) {
        // The vector is kept by reference, not copied. Null is accepted here, and later add or
        // remove calls would then throw.
        this.iv_partners = pvP;
        setStored(false);
        buddy_changed = true;

    }

    /**
     * method for adding a log item
     * 
     * @param pv_activation
     */
    public void addActivitie(Activation pv_activation) {
        this.iv_activities.add(pv_activation);
        this.activity_changed = true;
        setStored(false);
    }

    /**
     * method for removing a log item
     * 
     * @param pv_activation
     */
    public void removeActivitie(Activation pv_activation) {
        this.iv_activities.remove(pv_activation);
        this.activity_changed = true;
        setStored(false);
    }

    /**
     * gets the log items.
     * 
     * @return log items
     */
    public Vector<Activation> getActivities() {
        // Live vector, as with getPartners; edits through it set no change flag.
        return this.iv_activities;
    }

    /**
     * set activities
     * 
     * @param pvP
     *            the activities
     */
    public void setActivities(Vector<Activation> pvP) {
        this.iv_activities = pvP;
        setStored(false);
        activity_changed = true;

    }

    /**
     * method for adding a type
     * 
     * @param pv_type
     */
    public void addType(Type pv_type) {
        this.iv_types.add(pv_type);
        this.type_changed = true;
        setStored(false);
    }

    /**
     * method for removing a type
     * 
     * @param pv_type
     */
    public void removeType(Type pv_type) {
        this.iv_types.remove(pv_type);
        this.type_changed = true;
        setStored(false);
    }

    /**
     * gets the Types.
     * 
     * @return Types.
     */
    public Vector<Type> getTypes() {
        // Live vector, as with getPartners; edits through it set no change flag.
        return this.iv_types;
    }

    /**
     * set types
     * 
     * @param pvP
     *            the types
     */
    public void setTypes(Vector<Type> pvP) {
        this.iv_types = pvP;
        setStored(false);
        type_changed = true;

    }

    /**
     * @return the ID of the parent profile
     */
    public Timestamp getProfileID() {
        return getParent().getID();
    }

    /**
     * store dive without notify observer
     */
    public void storeNoNotify() {

        // The finally sets the flag back even when store throws, so it is never left false after
        // this call.
        ivNotify = false;
        try {
            store();
        } finally {
            ivNotify = true;
        }
    }

    /**
     * removes the dive from the database even from all its container.
     * 
     * @throws IOException
     *             if error occurs
     */
    public void remove() throws IOException {

        // The collections are emptied before the database removal, so they stay empty even if that
        // removal fails.
        iv_activities.removeAllElements();
        iv_types.removeAllElements();
        iv_partners.removeAllElements();
        try {
            super.remove();
            // Observers receive DIVE_REMOVED only after super.remove has returned normally.
            this.setChanged();
            this.notifyObservers(DIVE_REMOVED);
        } catch (Exception e) {
            // Any exception from removal or notification surfaces as an IOException with this
            // fixed message.
            throw new IOException("dive remove error");
        }
    }

    /**
     * overrites toString
     * 
     * @return Describtion of dive
     */
    public String toString() {

        // Date and time are both formatted in the dive's own zone rather than the default zone.
        return UnitUtils.formatDate(getDate(), getTimeZone()) + " "
                + UnitUtils.formatTimeShort(getDate(), getTimeZone());
    }

    /**
     * compares 2 dives by date
     * 
     * @param pv_outher
     *            to compare
     * @return order
     */
    public int compareTo(Object pv_outher) {

        // Earlier dates sort first. Equal dates return 0. A non-Dive argument returns 0.
        if (pv_outher instanceof Dive) {
            Dive lv_dive = (Dive) pv_outher;
            if (lv_dive.getDate().getTime() > this.getDate().getTime()) {
                return -1;
            } else if (lv_dive.getDate().getTime() == this.getDate().getTime()) {
                return 0;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * marks a stored dive as updated when it changes and resets the change
     * flags once it is stored
     * 
     * @param pv_stored
     */
    public void setStored(boolean pv_stored) {
        // This check must run before super.setStored, while isStored still reports the old state.
        // Only a change from stored to unstored sets status 2; an already unstored dive keeps its
        // status.
        if (!pv_stored && isStored()) {
            setStorageStatus((byte) 2);
        }
        super.setStored(pv_stored);

        // Storing clears all four change flags. Setting false leaves the flags as they were.
        if (pv_stored) {
            buddy_changed = false;
            activity_changed = false;
            type_changed = false;
            data_changed = false;
        }

    }

    /**
     * @param pvDive
     * @return true if the dive is really the same
     */
    public boolean identWith(Dive pvDive) {
        // Two dives match when they share a device ID and their starts are less than IDENT_TOL
        // (1000 ms) apart. Starts 900 ms apart match; starts exactly 1000 ms apart do not. Time
        // zones are not compared, and a null argument throws.
        long pvTime = pvDive.getDate().getTime();
        long lvTime = this.getDate().getTime();
        if ((pvDive.getDeviceID() == this.getDeviceID())
                && (Math.abs(pvTime - lvTime) < IDENT_TOL)) {
            return true;
        }

        return false;
    }

    /**
     * @return true if the SOS warning bit is set
     */
    public boolean isSOS() {
        // Tests the bit with value 4 in warnings.
        return (warnings & 4) != 0;
    }

    /**
     * get an xml accessor for this object
     * @param pvElement
     * @return
     */
    public XMLAccessor getAccessor(Element pvElement){
        // A new accessor is built on every call.
        return new XMLAccessor(this, pvElement);
    }

}

/*
 * Holds the Bluetooth LE identifiers used to find and talk to the device, each kept as a UUID
 * string, a parsed UUID or a raw byte array. The string fields are declared first because Java
 * runs static initialisers in textual order, and the UUID constants below parse those strings when
 * the class loads.
 */
package de.dalsavik.jtrak.com.ble;

import java.util.UUID;

public class GattAttributes {

    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String BATTERY_LEVEL_MEASUREMENT = "00002a19-0000-1000-8000-00805f9b34fb";
    public static String PERIPHERAL_PRE_CONN_PARAM = "00002a04-0000-1000-8000-00805F9B34FB";
    public static String HEARTRATE_SERVICE_UUID = "0000180D-0000-1000-8000-00805F9B34FB";

    public static String UWATEC_SERVICE_UUID = "fdcdeaaa-295d-470e-bf15-04217b7aa0a0";
    public static String BLETALK_DATA_WRITE = "a188b7dd-debb-449a-852d-c243d46b4b1a";
    public static String BLETALK_DATA_READ = "aa0c68f0-ea9c-493d-8112-62879e72af68";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Each UUID is parsed once at class load, so assigning a new value to one of the non-final
     * string fields later leaves the matching UUID unchanged. UUID.fromString ignores case, so the
     * mixed-case strings parse the same way.
     */
    public static final UUID Battery_Service_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID Battery_Level_UUID = UUID.fromString(BATTERY_LEVEL_MEASUREMENT);
    public static final UUID Heartrate_Service_UUID = UUID.fromString(HEARTRATE_SERVICE_UUID);
    public static final UUID Heartrate_Measurement_UUID = UUID.fromString(HEART_RATE_MEASUREMENT);
    public static final UUID Uwatec_Service_UUID = UUID.fromString(UWATEC_SERVICE_UUID);
    public static final UUID Uwatec_Write_UUID = UUID.fromString(BLETALK_DATA_WRITE);

    // UUID bytes in reversed (little-endian) order
    public static byte[] UWATEC_SERVICE_BYTES = {
            (byte) 0xa0, (byte) 0xa0, (byte) 0x7a, (byte) 0x7b,
            (byte) 0x21, (byte) 0x04, (byte) 0x15, (byte) 0xbf,
            (byte) 0x0e, (byte) 0x47, (byte) 0x5d, (byte) 0x29,
            (byte) 0xaa, (byte) 0xea, (byte) 0xcd, (byte) 0xfd
    };
    /**
     * These are plain literals, not derived from BLETALK_DATA_WRITE or BLETALK_DATA_READ. A
     * changed UUID string must be matched here by hand, in the same reversed byte order.
     */
    public static byte[] BLETALK_DATA_WRITE_BYTES = {
            (byte) 0x1a, (byte) 0x4b, (byte) 0x6b, (byte) 0xd4,
            (byte) 0x43, (byte) 0xc2, (byte) 0x2d, (byte) 0x85,
            (byte) 0x9a, (byte) 0x44, (byte) 0xbb, (byte) 0xde,
            (byte) 0xdd, (byte) 0xb7, (byte) 0x88, (byte) 0xa1
    };
    public static byte[] BLETALK_DATA_READ_BYTES = {
            (byte) 0x68, (byte) 0xaf, (byte) 0x72, (byte) 0x9e,
            (byte) 0x87, (byte) 0x62, (byte) 0x12, (byte) 0x81,
            (byte) 0x3d, (byte) 0x49, (byte) 0x9c, (byte) 0xea,
            (byte) 0xf0, (byte) 0x68, (byte) 0x0c, (byte) 0xaa
    };

    /**
     * Two-byte GATT attribute types, stored low byte first like the UUID arrays above.
     */
    public static byte[] GATT_PRIMARY_SERVICE_DECLARATION_BYTES = {
            (byte) 0x0, (byte) 0x28
    };
    public static byte[] GATT_CHARACTERISTIC_DECLARATION_BYTES = {
            (byte) 0x3, (byte) 0x28
    };

    public static String CONN_SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";
    public static final UUID CONN_CHARACTERISTIC_UUID = UUID.fromString(PERIPHERAL_PRE_CONN_PARAM);
    public static final int CONN_INTERVAL = 6;
    public static final int SUPERVISION_TIMEOUT = 10;



}

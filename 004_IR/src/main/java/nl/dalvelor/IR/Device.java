/*
 * Wraps a device address and its raw discovery info bytes, answering flag queries and building a
 * readable description. The first info byte carries hint bits. When its 0x80 bit (EXT1) is set, a
 * second hint byte follows, and when that byte's 0x80 bit (EXT2) is also set, a third byte
 * follows. The device name fills the rest. Every is* method checks the array length first, so
 * short or empty info gives false, and getInfoString and getInfoStringPlus are built from those
 * methods.
 */
package nl.dalvelor.IR;

import de.dalsavik.jtrak.util.Display;

/**
 * This class stores Device information
 */
public class Device {

    /**
     * Held as given, not copied: getInfo returns this same array, so writing into it changes what
     * every is* method reports.
     */
    private byte[] info;
    private int address;

    /**
     * Information bits
     */
    public static final byte PnP = 0x01;
    public static final byte PDA = 0x02;
    public static final byte COMPUTER = 0x04;
    public static final byte PRINTER = 0x08;
    public static final byte MODEM = 0x10;
    public static final byte FAX = 0x20;
    public static final byte LAN = 0x40;
    public static final byte EXT1 = (byte) 0x80;
    /**
     * The constants from TELEPHONE on test the second hint byte, so they reuse values of the
     * first-byte constants; PnP and TELEPHONE are both 0x01 but are never applied to the same
     * byte.
     */
    public static final byte TELEPHONE = 0x01;
    public static final byte SERVER = 0x02;
    public static final byte COMM = 0x04;
    public static final byte OBEX = 0x20;
    public static final byte EXT2 = (byte) 0x80;

    /**
     * Construct a Device class with information
     *
     * @param iAddress
     * @param iInfo
     */
    public Device(int iAddress, byte[] iInfo) {
        address = iAddress;
        info = iInfo;
    }

    public int getAddress() {
        return address;
    }

    public String getAddressHex() {
        return Display.hex(address);
    }

    public byte[] getInfo() {
        return info;
    }

    public boolean isPnp() {
        if (info.length > 0)
            return (info[0] & PnP) != 0;
        else
            return false;
    }

    public boolean isPda() {
        if (info.length > 0)
            return (info[0] & PDA) != 0;
        else
            return false;
    }

    public boolean isComputer() {
        if (info.length > 0)
            return (info[0] & COMPUTER) != 0;
        else
            return false;
    }

    public boolean isPrinter() {
        if (info.length > 0)
            return (info[0] & PRINTER) != 0;
        else
            return false;
    }

    public boolean isModem() {
        if (info.length > 0)
            return (info[0] & MODEM) != 0;
        else
            return false;
    }

    public boolean isFax() {
        if (info.length > 0)
            return (info[0] & FAX) != 0;
        else
            return false;
    }

    public boolean isLan() {
        if (info.length > 0)
            return (info[0] & LAN) != 0;
        else
            return false;
    }

    public boolean isExt1() {
        if (info.length > 0)
            return (info[0] & EXT1) != 0;
        else
            return false;
    }

    /**
     * Second-byte flags count only when the first byte's EXT1 bit says a second hint byte exists;
     * otherwise getInfoString treats that byte as the start of the name.
     */
    public boolean isExt2() {
        if (info.length > 1)
            if ((info[0] & EXT1) != 0)
                return (info[1] & EXT2) != 0;
            else
                return false;
        else
            return false;
    }

    public boolean isTelephone() {
        if (info.length > 1)
            if ((info[0] & EXT1) != 0)
                return (info[1] & TELEPHONE) != 0;
            else
                return false;
        else
            return false;
    }

    public boolean isServer() {
        if (info.length > 1)
            if ((info[0] & EXT1) != 0)
                return (info[1] & SERVER) != 0;
            else
                return false;
        else
            return false;
    }

    public boolean isComm() {
        if (info.length > 1)
            if ((info[0] & EXT1) != 0)
                return (info[1] & COMM) != 0;
            else
                return false;
        else
            return false;
    }

    public boolean isObex() {
        if (info.length > 1)
            if ((info[0] & EXT1) != 0)
                return (info[1] & OBEX) != 0;
            else
                return false;
        else
            return false;
    }

    public String getInfoString() {
        int len = info.length;
        String s = "";
        if (len == 0)
            return "<No device information available>";
        // The name starts after the hint bytes, at offset 1, 2 or 3 depending on EXT1 and EXT2.
        // For info {0x84, 0x20, 'A', 'B'}, EXT1 is set but 0x20 lacks EXT2, so the name is "AB"
        // and the result is "AB ( Computer OBEX )".
        if (isExt1()) {
            if (isExt2()) {
                if (len > 3)
                    s = new String(info, 3, len - 3);
                else
                    s = "(empty device name)";
            } else {
                if (len > 2)
                    s = new String(info, 2, len - 2);
                else
                    s = "(empty device name)";
            }
        } else {
            if (len > 1)
                s = new String(info, 1, len - 1);
            else
                s = "(empty device name)";
        }
        // Flag labels follow the name in a fixed order; EXT1 and EXT2 themselves are never listed.
        s += " ( ";
        if (isPnp())
            s += "IrPNP ";
        if (isPda())
            s += "PDA ";
        if (isComputer())
            s += "Computer ";
        if (isPrinter())
            s += "Printer ";
        if (isModem())
            s += "Modem ";
        if (isFax())
            s += "Fax ";
        if (isLan())
            s += "IrLAN ";
        if (isTelephone())
            s += "Telephone ";
        if (isServer())
            s += "FileServer ";
        if (isComm())
            s += "COMM ";
        if (isObex())
            s += "OBEX ";
        s += ")";
        return s;
    }

    public String getInfoStringPlus() {
        String s = getInfoString();
        if (info.length > 0) {
            s += " " + Display.hex(info[0]);
            // isExt1 needs only one byte, so the length test keeps info[1] in range; isExt2
            // already needs two bytes, so its extra test guards info[2].
            if (isExt1() && info.length > 1) {
                s += " " + Display.hex(info[1]);
                if (isExt2() && info.length > 2)
                    s += " " + Display.hex(info[2]);
            }
        }
        return s;
    }
}

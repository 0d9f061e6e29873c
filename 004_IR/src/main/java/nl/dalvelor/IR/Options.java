/*
 * Holds one IrLAP link's negotiated parameters as bitmask bytes, one bit per allowed choice, using
 * the bit constants declared below. The constructor loads local defaults. saveOptions can
 * overwrite fields from a received frame. matchOptions intersects the baud and link-disconnect
 * masks with another instance, typically the remote's parsed offer. The get*Value methods then
 * turn each mask into one number by taking its highest-priority set bit. stringOptions only
 * renders a frame's parameters as readable text and changes no state.
 */
package nl.dalvelor.IR;

class Options {

    // Options negotiation constants (IrDA SIR)
    public static final byte B2400 	= 0x01;
    public static final byte B9600 	= 0x02;
    public static final byte B19200 = 0x04;
    public static final byte B38400 = 0x08;
    public static final byte B57600 = 0x10;
    public static final byte B115200= 0x20;

    public static final byte MTA500 = 0x01;
    public static final byte MTA250 = 0x02;
    public static final byte MTA100 = 0x04;
    public static final byte MTA50  = 0x08;

    public static final byte DS64   = 0x01;
    public static final byte DS128  = 0x02;
    public static final byte DS256  = 0x04;
    public static final byte DS512  = 0x08;
    public static final byte DS1024 = 0x10;
    public static final byte DS2048 = 0x20;

    public static final byte WS1    = 0x01;
    public static final byte WS2    = 0x02;
    public static final byte WS3    = 0x04;
    public static final byte WS4    = 0x08;
    public static final byte WS5    = 0x10;
    public static final byte WS6    = 0x20;
    public static final byte WS7    = 0x40;

    public static final byte BOF48  = 0x01;
    public static final byte BOF24  = 0x02;
    public static final byte BOF12  = 0x04;
    public static final byte BOF5   = 0x08;
    public static final byte BOF3   = 0x10;
    public static final byte BOF2   = 0x20;
    public static final byte BOF1   = 0x40;
    public static final byte BOF0   = (byte) 0x80;

    public static final byte ITA1000= 0x01;
    public static final byte ITA500 = 0x02;
    public static final byte ITA100 = 0x04;
    public static final byte ITA50  = 0x08;
    public static final byte ITA10  = 0x10;
    public static final byte ITA5   = 0x20;
    public static final byte ITA1   = 0x40;
    public static final byte ITA0   = (byte) 0x80;

    public static final byte LD3    = 0x01;
    public static final byte LD8    = 0x02;
    public static final byte LD12   = 0x04;
    public static final byte LD16   = 0x08;
    public static final byte LD20   = 0x10;
    public static final byte LD25   = 0x20;
    public static final byte LD30   = 0x40;
    public static final byte LD40   = (byte) 0x80;

    public static final byte PI_BAUD		= 0x01;
    public static final byte PI_MAXTURN		= (byte) 0x82;
    public static final byte PI_DATASIZE	= (byte) 0x83;
    public static final byte PI_WINSIZE		= (byte) 0x84;
    public static final byte PI_ADDBOF		= (byte) 0x85;
    public static final byte PI_MINTURN		= (byte) 0x86;
    public static final byte PI_LINKDIS		= (byte) 0x08;
        
    // IrLAP negotiable parameters
    private byte baud;
    private byte maxTurn;
    private byte dataSize;
    private byte winSize;
    private byte bofs;
    private byte minTurn;
    private byte linkDis;
    
    /**
     * Reads frame[start..end) as identifier, length, value triples, stepping three bytes each
     * time, so every parameter except a two-byte baud value, which is stepped over one byte
     * further, is taken to carry exactly one value byte. Unknown identifiers are
     * skipped. Fields whose identifier is absent keep their earlier value.
     */
    public void saveOptions(byte[] frame, int start, int end) {
        for (int i = start; i < end; i += 3) {
            switch (frame[i]) {
                case PI_BAUD:
                    // the remote's speed offer is ignored; the link stays at 9600 bps
                    baud = B9600;
                    // A length byte of 2 means a two-byte baud value; the extra step makes the
                    // loop's next start four bytes on, e.g. bytes 01 02 xx yy at start move i from
                    // start to start + 4.
                    if (frame[i + 1] == 2)
                        i++;
                    break;
                case PI_LINKDIS:
                    // The value byte sits at i + 2, after identifier and length; the length byte
                    // itself is only looked at for baud.
                    linkDis = frame[i + 2];
                    break;
                case PI_MAXTURN:
                    maxTurn = frame[i + 2];
                    break;
                case PI_DATASIZE:
                    dataSize = frame[i + 2];
                    break;
                case PI_WINSIZE:
                    winSize = frame[i + 2];
                    break;
                case PI_ADDBOF:
                    bofs = frame[i + 2];
                    break;
                case PI_MINTURN:
                    minTurn = frame[i + 2];
                    break;
            }
        }
    }
    
    /**
     * Defaults are loaded so every getter returns a usable mask before any frame has been parsed.
     */
    public Options() {
        setDefault();
    }
    
    /**
     * Each field is an OR of allowed choices, e.g. dataSize becomes 0x01|0x02|0x04|0x08 = 0x0F, so
     * 64 to 512 bytes. linkDis allows 12 to 40 seconds, giving 0xFC.
     */
    public void setDefault() {
        baud = B9600;
        maxTurn = MTA500;
        dataSize = (byte) (DS64 | DS128 | DS256 | DS512);
        winSize = WS1;
        bofs = BOF0;
        minTurn = ITA1000;
        linkDis = (byte) (LD12 | LD16 | LD20 | LD25 | LD30 | LD40);
    }

    /**
     * Only baud and link-disconnect are intersected; the other fields keep their local values. A
     * baud result of 0 is not corrected here; getBaudValue then falls back to 9600.
     */
    public void matchOptions(Options remOptions) {
        baud &= remOptions.getBaud();
        linkDis &= remOptions.getLinkDis();
        // An empty intersection, e.g. local 0xFC with remote 0x03, becomes 0xff so every choice
        // stays allowed; getLinkDiscValue then gives 40 and getLinkWarnValue gives 0.
        if (linkDis == 0)
            linkDis = (byte) 0xff;
    }
    
    public byte getBaud() {
        return baud;
    }
    
    public byte getMaxTurn() {
        return maxTurn;
    }

    public byte getDataSize() {
        return dataSize;
    }

    public byte getWinSize() {
        return winSize;
    }
    
    public byte getBofs() {
        return bofs;
    }
    
    public byte getMinTurn() {
        return minTurn;
    }
    
    public byte getLinkDis() {
        return linkDis;
    }
    
    /**
     * Returns the longest allowed disconnect time in seconds; the highest set bit wins, e.g. the
     * default 0xFC yields 40. A mask with no bits set also yields 40.
     */
    public int getLinkDiscValue() {
        if ((linkDis & 0x80) != 0)
            return 40;
        if ((linkDis & 0x40) != 0)
            return 30;
        if ((linkDis & 0x20) != 0)
            return 25;
        if ((linkDis & 0x10) != 0)
            return 20;
        if ((linkDis & 0x08) != 0)
            return 16;
        if ((linkDis & 0x04) != 0)
            return 12;
        if ((linkDis & 0x02) != 0)
            return 8;
        if ((linkDis & 0x01) != 0)
            return 3;
        else
            return 40;
    }
    
    /**
     * Returns 0 when the 3-second bit is allowed, otherwise 3. For example, the default 0xFC has
     * no 0x01 bit, so the result is 3.
     */
    public int getLinkWarnValue() {
        if ((linkDis & 0x01) != 0)
            return 0;
        else
            return 3;
    }
    
    /**
     * Highest set bit wins, so the fastest allowed speed is chosen. The default B9600 gives 9600,
     * and an empty mask also gives 9600.
     */
    public int getBaudValue() {
        if ((baud & 0x20) != 0)
            return 115200;
        if ((baud & 0x10) != 0)
            return 57600;
        if ((baud & 0x08) != 0)
            return 38400;
        if ((baud & 0x04) != 0)
            return 19200;
        if ((baud & 0x02) != 0)
            return 9600;
        if ((baud & 0x01) != 0)
            return 2400;
        return 9600;
    }

    /**
     * Picks a BOF count by testing the 0x80 flag (0 BOFs) first, so the smallest allowed count
     * wins. The count is then scaled from its 115200 bps figure down to the current speed. An
     * empty mask returns 11 without scaling. The starting 48 is always overwritten, because every
     * branch either assigns or returns.
     */
    public int getBofValue() {
        int reqBof = 48;
        if ((bofs & 0x80) != 0)
            reqBof = 0;
        else if ((bofs & 0x40) != 0)
            reqBof = 1;
        else if ((bofs & 0x20) != 0)
            reqBof = 2;
        else if ((bofs & 0x10) != 0)
            reqBof = 3;
        else if ((bofs & 0x08) != 0)
            reqBof = 5;
        else if ((bofs & 0x04) != 0)
            reqBof = 12;
        else if ((bofs & 0x02) != 0)
            reqBof = 24;
        else if ((bofs & 0x01) != 0)
            reqBof = 48;
        else
            return 11;
        // getBaudValue never exceeds 115200, so dev is at least 1. The division is integer: 48 at
        // 9600 gives dev 12 and 4 BOFs, 12 at 19200 gives 2, and 5 at 9600 truncates to 0.
        int dev = 115200 / getBaudValue();
        return reqBof / dev;
    }
    
    /**
     * Largest allowed size wins, e.g. the default mask 0x0F gives 512. An empty mask falls back to
     * 64.
     */
    public int getDataSizeValue() {
        if ((dataSize & 0x20) != 0)
            return 2048;
        if ((dataSize & 0x10) != 0)
            return 1024;
        if ((dataSize & 0x08) != 0)
            return 512;
        if ((dataSize & 0x04) != 0)
            return 256;
        if ((dataSize & 0x02) != 0)
            return 128;
        if ((dataSize & 0x01) != 0)
            return 64;
        return 64;
    }
    
    /**
     * Walks the same identifier, length, value triples as saveOptions, but lists every set bit
     * rather than one choice. Unknown identifiers are reported as the signed decimal value of the
     * byte.
     */
    public String stringOptions(byte[] frame, int start, int end) {
        String opts = "";
        for (int i = start; i < end; i += 3) {
            switch (frame[i]) {
                case PI_BAUD:
                    opts += "connection speed: ";
                    // For a two-byte baud value, the low bit of the first value byte adds the
                    // 4000000 entry. The i++ then makes i + 2 point at the second value byte,
                    // which the following tests read.
                    if (frame[i + 1] == 2) {
                        if ((frame[i + 2] & 0x01) != 0)
                            opts += "4000000 bps ";
                        i++;
                    }
                    if ((frame[i + 2] & 0x80) != 0)
                        opts += "1152000 bps ";
                    if ((frame[i + 2] & 0x40) != 0)
                        opts += "576000 bps ";
                    if ((frame[i + 2] & 0x20) != 0)
                        opts += "115200 bps ";
                    if ((frame[i + 2] & 0x10) != 0)
                        opts += "57600 bps ";
                    if ((frame[i + 2] & 0x08) != 0)
                        opts += "38400 bps ";
                    if ((frame[i + 2] & 0x04) != 0)
                        opts += "19200 bps ";
                    if ((frame[i + 2] & 0x02) != 0)
                        opts += "9600 bps ";
                    if ((frame[i + 2] & 0x01) != 0)
                        opts += "2400 bps ";
                    break;
                case PI_LINKDIS:
                    opts += "link disconnect (threshold) time: ";
                    if ((frame[i + 2] & 0x80) != 0)
                        opts += "40 secs (3 secs) ";
                    if ((frame[i + 2] & 0x40) != 0)
                        opts += "30 secs (3 secs) ";
                    if ((frame[i + 2] & 0x20) != 0)
                        opts += "25 secs (3 secs) ";
                    if ((frame[i + 2] & 0x10) != 0)
                        opts += "20 secs (3 secs) ";
                    if ((frame[i + 2] & 0x08) != 0)
                        opts += "16 secs (3 secs) ";
                    if ((frame[i + 2] & 0x04) != 0)
                        opts += "12 secs (3 secs) ";
                    if ((frame[i + 2] & 0x02) != 0)
                        opts += "8 secs (3 secs) ";
                    if ((frame[i + 2] & 0x01) != 0)
                        opts += "3 secs (0 secs) ";
                    break;
                case PI_MAXTURN:
                    opts += "max turn around time: ";
                    if ((frame[i + 2] & 0x08) != 0)
                        opts += "50 ms ";
                    if ((frame[i + 2] & 0x04) != 0)
                        opts += "100 ms ";
                    if ((frame[i + 2] & 0x02) != 0)
                        opts += "250 ms ";
                    if ((frame[i + 2] & 0x01) != 0)
                        opts += "500 ms ";
                    break;
                case PI_MINTURN:
                    opts += "minimum turn around time:  ";
                    if ((frame[i + 2] & 0x80) != 0)
                        opts += "0 ms ";
                    if ((frame[i + 2] & 0x40) != 0)
                        opts += "0.01 ms ";
                    if ((frame[i + 2] & 0x20) != 0)
                        opts += "0.05 ms ";
                    if ((frame[i + 2] & 0x10) != 0)
                        opts += "0.1 ms ";
                    if ((frame[i + 2] & 0x08) != 0)
                        opts += "0.5 ms ";
                    if ((frame[i + 2] & 0x04) != 0)
                        opts += "1 ms ";
                    if ((frame[i + 2] & 0x02) != 0)
                        opts += "5 ms ";
                    if ((frame[i + 2] & 0x01) != 0)
                        opts += "10 ms ";
                    break;
                case PI_WINSIZE:
                    opts += "window size: ";
                    if ((frame[i + 2] & 0x40) != 0)
                        opts += "7 frame window ";
                    if ((frame[i + 2] & 0x20) != 0)
                        opts += "6 frame window ";
                    if ((frame[i + 2] & 0x10) != 0)
                        opts += "5 frame window ";
                    if ((frame[i + 2] & 0x08) != 0)
                        opts += "4 frame window ";
                    if ((frame[i + 2] & 0x04) != 0)
                        opts += "3 frame window ";
                    if ((frame[i + 2] & 0x02) != 0)
                        opts += "2 frame window ";
                    if ((frame[i + 2] & 0x01) != 0)
                        opts += "1 frame window ";
                    break;
                case PI_ADDBOF:
                    opts += "additional BOFs (at 115200 bps): ";
                    if ((frame[i + 2] & 0x80) != 0)
                        opts += "0 ";
                    if ((frame[i + 2] & 0x40) != 0)
                        opts += "1 ";
                    if ((frame[i + 2] & 0x20) != 0)
                        opts += "2 ";
                    if ((frame[i + 2] & 0x10) != 0)
                        opts += "3 ";
                    if ((frame[i + 2] & 0x08) != 0)
                        opts += "5 ";
                    if ((frame[i + 2] & 0x04) != 0)
                        opts += "12 ";
                    if ((frame[i + 2] & 0x02) != 0)
                        opts += "24 ";
                    if ((frame[i + 2] & 0x01) != 0)
                        opts += "48 ";
                    break;
                case PI_DATASIZE:
                    opts += "data size: ";
                    if ((frame[i + 2] & 0x20) != 0)
                        opts += "2048 bytes ";
                    if ((frame[i + 2] & 0x10) != 0)
                        opts += "1024 bytes ";
                    if ((frame[i + 2] & 0x08) != 0)
                        opts += "512 bytes ";
                    if ((frame[i + 2] & 0x04) != 0)
                        opts += "256 bytes ";
                    if ((frame[i + 2] & 0x02) != 0)
                        opts += "128 bytes ";
                    if ((frame[i + 2] & 0x01) != 0)
                        opts += "64 bytes ";
                    break;
                default:
                    opts += "unknown parameter " + frame[i] + " ";
                    break;
            }
        }
        return opts;
    }
}

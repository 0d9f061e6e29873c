/*
 * Sends a get-value-by-class query over an IR connection and hands the parsed answer to a
 * callback. getValueByClass records the caller and the names, then either asks for a connection
 * or, in state 4, sends at once. connectionCallbackConfirm builds and sends the request frame, and
 * connectionCallbackData decodes the reply into a Vector passed to iasQueryCallback. className
 * marks a pending query: a disconnect clears it, and a confirm with no name sends nothing.
 */
package nl.dalvelor.IR;

import java.util.Vector;

/**
 * This class implements the client side of the IAS.
 */
class IasClient extends ConnectionCallback {

    /**
     * Set per query by getValueByClass; a newer query overwrites the pending one.
     */
    private IasQueryCallbackInterface caller = null;
    private String className = null;
    private String attrName = null;

    /**
     * Constructor
     */
    public IasClient() {
    }

    /**
     * Initiate getValueByClass transaction
     *
     * @param c        callback
     * @param cName    class name
     * @param aName    attribute name
     */
    public void getValueByClass(IasQueryCallbackInterface c, String cName, String aName) {
        caller = c;
        className = cName;
        attrName = aName;
        // in state 4 the query is sent right away, otherwise a connection is requested first
        if (((LmpConnection) connection).getState() != 4)
            connection.connectionRequest((byte) 0);
        else
            connectionCallbackConfirm(null);
    }

    /**
     * Handle connectionCallbackConfirm event. This is the successful response on a connection request.
     * Send a request to the IAP service asking for the TSAP to which the Provider is attached.
     */
    public void connectionCallbackConfirm(byte data[]) {
        byte cls[], attr[], frame[];
        IapFrame f;
        if (className == null)
            return;
        cls = className.getBytes();
        attr = attrName.getBytes();
        // Byte 0 holds the opcode and last flag, byte 1 the class length, then the class bytes,
        // one attribute length byte and the attribute bytes, hence 3 extra bytes. For "Device" and
        // "DeviceName" the frame is 19 bytes, with lengths at indices 1 and 8.
        f = new IapFrame(3 + cls.length + attr.length);
        f.setOpcode(IapFrame.LMGETVALUEBYCLASS);
        f.setLast();
        frame = f.getFrame();
        frame[1] = (byte) cls.length;
        System.arraycopy(cls, 0, frame, 2, cls.length);
        int offset = 2 + cls.length;
        frame[offset++] = (byte) attr.length;
        System.arraycopy(attr, 0, frame, offset, attr.length);
        connection.dataRequest(frame);
    }

    public void connectionCallbackDisconnect() {
        className = null;
    }

    public void connectionCallbackData(byte data[]) {
        IapFrame f;
        Vector<Object> results = new Vector<>();

        if (data == null || data.length == 0)
            return;
        f = new IapFrame(data);
        // Ack frames and empty input return without a callback; any other frame, even with another
        // opcode, ends in a callback, possibly with an empty Vector.
        if (f.isAck())
            return;
        if (f.getOpcode() == IapFrame.LMGETVALUEBYCLASS && data.length >= 2) {
            byte res = f.getResultcode();
            if (res == IapFrame.NO_CLASS)
                results.addElement(new IasNoClass());
            else if (res == IapFrame.NO_ATTR)
                results.addElement(new IasNoAttr());
            else if (data.length >= 4) {
                int nrRes = f.getNrResults();
                int offset = 4;
                parse:
                for (int i = 0; i < nrRes; ++i) {
                    // Each entry is two skipped bytes, a type byte, then the value; fewer than
                    // three bytes left ends parsing. A truncated value also ends it through break
                    // parse, keeping the results already collected, while an unknown type adds
                    // nothing and the loop reads the next entry from the same offset.
                    if (data.length - offset < 3)
                        break;
                    offset += 2;
                    switch (data[offset++]) {
                        case IapFrame.RES_INT:
                            if (data.length - offset < 4)
                                break parse;
                          // Big-endian 32-bit value: {0x00,0x00,0x00,0x2a} gives 42, and a top
                          // byte of 0x80 or more gives a negative Integer.
                          results.addElement(
                                new Integer(
                                    ((data[offset++] & 0xff) << 24) + ((data[offset++] & 0xff) << 16) + ((data[offset++] & 0xff) << 8) + (data[offset++] & 0xff)));
                            break;
                        case IapFrame.RES_OCTET:
                            if (data.length - offset < 2)
                                break parse;
                            int bLength = ((data[offset++] & 0xff) << 8) + (data[offset++] & 0xff);
                            if (bLength > data.length - offset)
                                break parse;
                            byte[] bValue = new byte[bLength];
                            System.arraycopy(data, offset, bValue, 0, bLength);
                            results.addElement(bValue);
                            offset += bLength;
                            break;
                        case IapFrame.RES_STRING:
                            if (data.length - offset < 2)
                                break parse;
                            // The byte before the one-byte string length is skipped.
                            offset++;
                            int sLength = data[offset++] & 0xff;
                            if (sLength > data.length - offset)
                                break parse;
                            String sValue = new String(data, offset, sLength);
                            results.addElement(sValue);
                            offset += sLength;
                            break;
                    }
                }
            }
        }
        caller.iasQueryCallback(results);
    }
}

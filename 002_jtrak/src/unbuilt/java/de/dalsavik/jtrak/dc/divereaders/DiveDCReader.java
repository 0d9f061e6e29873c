/*
 * Chooses a concrete reader subclass for a dive record by its device byte in createDiveReader, and
 * holds the myDiveDC field every subclass getter reads from.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.persistence.entities.DiveDC;

/**
 * Reader for all specific Dive Computer infos
 *
 *
 */
abstract public class DiveDCReader {

    /**
     * Subclass getters dereference this, so it must refer to a DiveDC before any of them runs.
     */
    public DiveDC myDiveDC;
    

    /**
     * Tests getDevice against seven codes in turn, so 0x13 yields an Aladin20Reader; an unlisted
     * code returns null, which callers must check.
     */
    public static DiveDCReader createDiveReader(DiveDC dive) {
        if (dive.getDevice() == 0x12) {
            DiveDCReader dcreader = new Aladin13Reader();
            return dcreader;
        } else if (dive.getDevice() == 0x13) {
            DiveDCReader dcreader = new Aladin20Reader();
            return dcreader;
        } else if (dive.getDevice() == 0x10) {
            DiveDCReader dcreader = new SmartProReader();
            return dcreader;
        } else if (dive.getDevice() == 0x14) {
            DiveDCReader dcreader = new SmartComReader();
            return dcreader;
        } else if (dive.getDevice() == 0x18) {
            DiveDCReader dcreader = new SmartTecReader();
            return dcreader;
        } else if (dive.getDevice() == 0x1C) {
            DiveDCReader dcreader = new SmartZReader();
            return dcreader;
        } else if (dive.getDevice() == 0x11) {
            DiveDCReader dcreader = new GalileoReader();
            return dcreader;
        }

        // the DC is not known.
        return null;
    }
}

package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.dc.base.Dive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Observable;
import java.util.Vector;

/**
 * Singleton, created on the first call to getInstance.
 */
public class TTCEImporter extends Observable {
    private static TTCEImporter importer = null;
    
    private TTCEImporter() {}
    
    public static TTCEImporter getInstance() {
        if (importer == null) {
            importer = new TTCEImporter();
        }
        return importer;
    }
    
    /**
     * Importiert alle, in einer TTCE Datei enthaltenen Tauchgänge in einem Vector.
     * @param ivFile Entsprechende TTCE Download Datei
     * @return Vector mit allen enthaltenen Tauchgängen
     */
    public Vector<Dive> importFile(File ivFile) throws Exception {
        // Reads the whole file into memory before parsing, the same way ImportTTCETask does.
        FileInputStream fis = new FileInputStream(ivFile);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            while (fis.available()>0) {
                bos.write(fis.read());
            }
        } finally {
            fis.close();
        }
        // Unlike ImportTTCETask, parse failures propagate to the caller.
        TTCEParser iv_parser = new TTCEParser(bos.toByteArray(), 0L, 0L);
        Vector<Dive> lv_import = iv_parser.parseTTCEDives();
        return lv_import;
    }

}

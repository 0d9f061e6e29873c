/*
 * Reads files whole into memory and passes their bytes to a TTCEReader, through one shared
 * importer reached by getInstance. Each method registers every file's bytes with the reader under
 * the file's position. It then attaches the caller's Observer only while the reader works, so the
 * observer hears just that run. getDivesFromFile returns the reader's dive list for a single file.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.persistence.entities.Dive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class TTCEImporter extends Observable {
	private static Logger logger = Logger.getLogger(TTCEImporter.class);
	private static TTCEImporter importer = null;
	
	private TTCEImporter() { }
	
	public static TTCEImporter getInstance() {
		// Created on the first call; later calls return the same object.
		if(importer == null) importer = new TTCEImporter();
		return importer;
	}
	
	public List<Dive> importFiles(File[] ivFiles, Observer mgr) throws Exception {
		List<Dive> result = new ArrayList<Dive>();
		// Sized to the file count; file i goes into slot i.
		TTCEReader ttceReader = new TTCEReader(ivFiles.length);
		ByteArrayOutputStream bos;
		FileInputStream fis;
		for(int i = 0; i < ivFiles.length; i++) {
			bos = new ByteArrayOutputStream();
			fis = new FileInputStream(ivFiles[i]);
			while(fis.available() > 0) bos.write(fis.read());
			fis.close();
			ttceReader.add(bos.toByteArray(), i);
		}
		ttceReader.addObserver(mgr);
        ttceReader.readTTCEs();
        ttceReader.deleteObserver(mgr);
		return result;
	}
	
	/**
	 * Reads one file; mgr gets the reader's messages while it runs, as in importFiles.
	 */
	public List<Dive> getDivesFromFile(File ivFile, Observer mgr) throws Exception {
		TTCEReader ttceReader = new TTCEReader(1);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(ivFile);
		while(fis.available() > 0) bos.write(fis.read());
		fis.close();
		ttceReader.add(bos.toByteArray(), 0);
		ttceReader.addObserver(mgr);
		List<Dive> result = ttceReader.getDivesFromFile();
		ttceReader.deleteObserver(mgr);
		return result;
	}
	
}

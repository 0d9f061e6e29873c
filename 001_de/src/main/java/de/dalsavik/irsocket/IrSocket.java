/*
 * Chooses a platform-specific IrSocketImpl from the os.name system property, creates it, and
 * connects it on the given port either to one nickname or to a fixed list of candidate names. A
 * failed connect closes the impl before the exception is rethrown. Streams, close and terminate
 * are passed on to the chosen impl.
 */
package de.dalsavik.irsocket;

import de.dalsavik.irsocket.darwin.IrSocketImplDarwin;
import de.dalsavik.irsocket.exception.UnsupportedOSException;
import de.dalsavik.irsocket.linux.IrSocketImplLinux;
import de.dalsavik.irsocket.win.IrSocketImplWin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IrSocket {
	
	public final static int OS_WINDOWS = 0;
	public final static  int OS_DARWIN = 1;
	public final static  int OS_LINUX = 2;
	
	/**
	 * Names passed together to connect by the constructor that takes only a port.
	 */
	public final static String[] CANDIDATES = new String[] {
		"Aladin Smart Pro",
		"Aladin Smart Com",
		"Aladin Smart Tec",
		"Aladin Smart Z",
		"Uwatec Aladin",
		"UWATEC Galileo Sol",
		"UWATEC Galileo",
	};
	
	private int currentOS = -1;
	
	private IrSocketImpl impl = null;
	
	private static int retry = 0;
	/**
	 * Uses the base IrSocketImpl without any OS check; its connect methods do nothing and its
	 * stream getters return null.
	 */
	protected IrSocket() {
		impl = new IrSocketImpl();
	}
	public IrSocket(int port) throws IOException, UnsupportedOSException {
		setOS();
		if (currentOS == OS_WINDOWS) {
			impl = new IrSocketImplWin();
		} else if (currentOS == OS_LINUX) {
			impl = new IrSocketImplLinux();			
		} else if (currentOS == OS_DARWIN) {
			impl = new IrSocketImplDarwin();			
		} else {
			throw new UnsupportedOSException();
		}
		impl.create(true);
		try {
			impl.connect(CANDIDATES, port);
		} catch (IOException e) {
			impl.close();
			throw e;
		}
	}
	public IrSocket(String nickname, int port) throws IOException, UnsupportedOSException {
		setOS();
		if (currentOS == OS_WINDOWS) {
			impl = new IrSocketImplWin();
		} else if (currentOS == OS_LINUX) {
			impl = new IrSocketImplLinux();			
		} else if (currentOS == OS_DARWIN) {
			impl = new IrSocketImplDarwin();			
		} else {
			throw new UnsupportedOSException();
		}
		impl.create(true);
		try {
			impl.connect(nickname, port);
		} catch (IOException e) {
			impl.close();
			throw e;
		}
	}
	IrSocketImpl getImpl() {
		return impl;
	}
	/**
	 * Synchronized so that concurrent close calls reach the impl one at a time.
	 */
	public synchronized void close() throws IOException {
		impl.close();
	}
	public void terminate() {
		impl.terminate();
	}
	public InputStream getInputStream() throws IOException {
		return impl.getInputStream();
	}
	public OutputStream getOutputStream() throws IOException {
		return impl.getOutputStream();
	}
	/**
	 * Windows is accepted only when os.version parses as a number of at least 5.0: "6.1" passes,
	 * while "4.0" or an unparsable "6.1.7600" throws.
	 */
	private void setOS() throws UnsupportedOSException {
		String osname = System.getProperty("os.name");
		String osver = System.getProperty("os.version");
		
		if (osname!=null) {
			if (osname.indexOf("Windows")!=-1) {
				try {
					double ver = Double.valueOf(osver);
					if (ver >= 5.0) 
						currentOS = OS_WINDOWS;
					else 
						throw new UnsupportedOSException();
				}
				catch(Exception e) {
					throw new UnsupportedOSException();
				}
			}
			else if (osname.indexOf("Mac OS X")!=-1) {				
				// Names containing Mac OS X or Darwin both map to the Darwin implementation; any
				// other name, or a missing os.name, is unsupported.
				currentOS = OS_DARWIN;
			}
			else if (osname.indexOf("Darwin")!=-1) {				
				currentOS = OS_DARWIN;
			}
			else if (osname.indexOf("Linux")!=-1) {				
				currentOS = OS_LINUX;
			}
			else
			{
				throw new UnsupportedOSException();				
			}
		}
		else
		{
			throw new UnsupportedOSException();						
		}
	}
	
}

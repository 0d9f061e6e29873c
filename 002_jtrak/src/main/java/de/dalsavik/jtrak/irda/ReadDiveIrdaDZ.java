/*
 * Downloads the dive log from an infrared-connected dive computer and turns the raw bytes into
 * Dive objects. The constructor sets up the shared progress dialog and connects. execute then runs
 * a fixed series of commands on os and is: a handshake, the device clock, the device ID, the
 * device type, a size query and a bulk transfer. It hands the collected bytes to DiveParser.
 * executeReadDives wraps execute, ends the socket on success or user cancel, and closes the
 * connection on every path. The map of last received times, keyed by device ID, supplies the value
 * sent with the size and data commands.
 */
package de.dalsavik.jtrak.irda;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.gui2.IrDAProgressListener;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoundedRangeModel;

import org.apache.log4j.Logger;

public class ReadDiveIrdaDZ extends IrDAConnection
	{

	/**
	 * Device ID to last received time. execute looks it up with the ID read from the device; a
	 * missing or negative entry is sent as 0.
	 */
	private Hashtable<Long, Long>	iv_lastRecived;
	private BoundedRangeModel		iv_rangeModel;

	private IrDAProgressListener	ivProgressListener;
	static Logger					logger						= Logger.getLogger( ReadDiveIrdaDZ.class );

	/**
	 * Divisor that turns byte offsets into progress steps, so the bar moves once per 100 bytes
	 * received.
	 */
	private static int				PROGRESS_RANGE				= 100;

	public ReadDiveIrdaDZ(Hashtable<Long, Long> pv_lastRecived, IrDAProgressListener pvProgressListener) throws Exception
		{
		super();
		this.iv_lastRecived = pv_lastRecived;
		this.iv_rangeModel = pvProgressListener.getModel();
		this.ivProgressListener = pvProgressListener;

		// Minimum and value are reset so the bar starts empty; the maximum is only known once the
		// device reports the transfer size.
		this.iv_rangeModel.setMinimum( 0 );
		this.iv_rangeModel.setValue( 0 );

		// Stays indeterminate until execute knows the size of the download.
		pvProgressListener.setIndeterminate( true );

		pvProgressListener.setStatusLabel( Resources.getString( "id.status.search" ) );
		pvProgressListener.setValueLabel( "" );
		pvProgressListener.showDialog();

		// connect runs inside the constructor, so a failed connection makes the constructor throw
		// and no execute call can follow.
		connect();
		}

	/**
	 * Each step writes a command and blocks on is.read for a reply of fixed length, then checks
	 * the terminated flag so a cancel takes effect between steps. The steps must keep this order
	 * because every reply is read straight after its command, with no framing.
	 */
	@Override
	protected Vector<Dive> execute() throws Exception
		{
		byte lv_device_type = 0;
		long lv_ID = 0;

		long lv_timecounter = 0;
		long lv_timeoffset = 0;
		byte[] lv_data_array = new byte[4];
		Vector<Dive> lv_res = null;

		this.ivProgressListener.setStatusLabel( Resources.getString( "id.status.connect" ) );

		///////////////////////////////////////////////// Stufe 1 /////////////////////////////////////////////////
		this.os.write( 27 );
		// The stage 1 reply is kept in slot 0 so it can be checked together with the stage 2
		// reply.
		lv_data_array[0] = (byte) this.is.read();
		logger.debug( "phase I: " + lv_data_array[0] );

		if( this.terminated ) throw new UserTerminationException();

		///////////////////////////////////////////////// Stufe 2 /////////////////////////////////////////////////
		this.os.write( TCUtils.getFullCommandU32( (byte) 28, 32000 ) );
		lv_data_array[1] = (byte) this.is.read();
		logger.debug( "phase II: " + lv_data_array[1] );
		// The download stops only when neither reply is 1; a single reply of 1 is enough to
		// continue.
		if( lv_data_array[0] != 1 && lv_data_array[1] != 1 ) throw new IOException( "Download nicht moeglich" );

		if( this.terminated ) throw new UserTerminationException();

		///////////////////////////////////////////////// Stufe 2.5 ///////////////////////////////////////////////
		this.os.write( 26 );
		lv_data_array[0] = (byte) this.is.read();
		lv_data_array[1] = (byte) this.is.read();
		lv_data_array[2] = (byte) this.is.read();
		lv_data_array[3] = (byte) this.is.read();

		// The four reply bytes are decoded as an unsigned 32-bit clock value.
		lv_timecounter = ByteUtils.ByteToU32( lv_data_array );
		// Host time converted by getTimeToImmersion, minus the device counter. It is passed
		// unchanged to DiveParser with the raw data.
		lv_timeoffset = TCUtils.getTimeToImmersion( System.currentTimeMillis() ) - lv_timecounter;

		if( this.terminated ) throw new UserTerminationException();

		///////////////////////////////////////////////// Stufe 2.8 ///////////////////////////////////////////////
		this.os.write( 20 );
		lv_data_array[0] = (byte) this.is.read();
		lv_data_array[1] = (byte) this.is.read();
		lv_data_array[2] = (byte) this.is.read();
		lv_data_array[3] = (byte) this.is.read();

		// This ID is the key into iv_lastRecived and is also passed to DiveParser.
		lv_ID = ByteUtils.ByteToU32( lv_data_array );

		///////////////////////////////////////////////// Stufe 2.1 ///////////////////////////////////////////////
		if( this.terminated ) throw new UserTerminationException();

		long lv_time;
		if( this.iv_lastRecived.get( new Long( lv_ID ) ) == null )
			{
			lv_time = 0;
			}
		else
			{
			lv_time = this.iv_lastRecived.get( new Long( lv_ID ) ).longValue();
			}
		// Negative stored times are clamped to 0; for example, -5 becomes 0.
		lv_time = lv_time < 0 ? 0 : lv_time;

		/*
		 * stufe 3 //////////////////////////////////////////////// das ermittelt den typ des geraetes
		 */
		this.os.write( 16 );
		// The type byte picks the name shown in the status label and is passed to DiveParser.
		lv_device_type = (byte) this.is.read();

		/*
		 * Stufe 4 /////////////////////////////////////////////////// ermittelt die groesse der zu ladenden daten
		 */
		if( this.terminated ) throw new UserTerminationException();

		this.ivProgressListener.setStatusLabel( Resources.getString( "id.txt.computer" ) + ": " + TCUtils.getDeviceName( lv_device_type ) );

		this.os.write( TCUtils.getFullCommand( (byte) -58, lv_time, 10000 ) );
		/* Empfang der Daten des Masters */
		lv_data_array[0] = (byte) this.is.read();
		lv_data_array[1] = (byte) this.is.read();
		lv_data_array[2] = (byte) this.is.read();
		lv_data_array[3] = (byte) this.is.read();

		// Size reply to command -58, as an unsigned 32-bit byte count.
		long lv_datasize = ByteUtils.ByteToU32( lv_data_array );

		// um das end-byte >END> mit zu erfassen
		lv_datasize +=  4;


		logger.debug( "data to load: " + lv_datasize );

		// The bytes are counted with an int index and collected in one byte array, so sizes above
		// Integer.MAX_VALUE are refused before any data command is sent.
		if( lv_datasize > Integer.MAX_VALUE ) throw new IOException( "Download nicht moeglich" );

		if( this.terminated ) throw new UserTerminationException();

		// One progress step per 100 bytes; for example, 1004 bytes give a maximum of 10.
		this.iv_rangeModel.setMaximum( (int) ( lv_datasize / PROGRESS_RANGE ) );
		ByteArrayOutputStream lv_buffer = new ByteArrayOutputStream();

		// The data command is sent once; all lv_datasize bytes are then read one by one without
		// any further request.
		this.os.write( TCUtils.getFullCommand( (byte) -60, lv_time, 10000 ) );

		this.ivProgressListener.setIndeterminate( false );
		String lv_string1 = Resources.getString( "id.txt.out_of" );
		String lv_string2 = Resources.getString( "id.txt.completed" );

		// Empfang der Daten des Masters
		for( int i = 0; i < lv_datasize; i++ )
			{
			if( this.terminated ) throw new UserTerminationException();
			// The value only moves forward when the byte offset crosses a 100-byte boundary. For
			// example, at i = 250 lv_range is 2, so the value is set to 2 and the label is
			// refreshed.
			int lv_range = i / PROGRESS_RANGE;
			if( lv_range > this.iv_rangeModel.getValue() )
				{
				this.iv_rangeModel.setValue( lv_range );
				this.ivProgressListener.setValueLabel( lv_string2 + " " + i + " " + lv_string1 + " " + lv_datasize + " bytes" );
				}
			int lv_read = this.is.read();
			// If the stream ends before lv_datasize bytes arrive, read returns -1; the partial
			// buffer is dropped and an IOException is thrown.
			if( lv_read < 0 ) throw new IOException( "Download nicht moeglich" );
			lv_buffer.write( lv_read );
			}
		byte[] lv_data = lv_buffer.toByteArray();
		// One extra step after the loop accounts for the bytes after the last full 100-byte
		// boundary.
		this.iv_rangeModel.setValue( this.iv_rangeModel.getValue() + 1 );
		if( lv_datasize != 0 ) this.ivProgressListener
				.setValueLabel( lv_string2 + " " + lv_datasize + " " + lv_string1 + " " + lv_datasize + " bytes" );

		lv_res = DiveParser.parse( lv_data, lv_device_type, lv_ID, lv_timeoffset );
		// A null from the parser becomes an empty Vector, so callers never receive null.
		if( lv_res == null )
			{
			lv_res = new Vector<Dive>();
			}

		return lv_res;
		}

	/**
	 * Runs the download and manages the connection's lifetime. The socket is terminated after
	 * success or a user cancel, and close runs on every path, including failures.
	 */
	public Vector<Dive> executeReadDives() throws Exception
		{
		Vector<Dive> lv_res = null;
		try
			{
			lv_res = this.execute();
			this.socket.terminate();
			}
		catch( UserTerminationException e )
			{
			logger.debug( e );
			this.socket.terminate();
			throw e;
			}
		catch( Exception ex )
			{
			// For other failures only close in the finally block runs; socket.terminate is not
			// called here.
			logger.error( ex );
			ex.printStackTrace();
			throw ex;
			}
		finally
			{
			this.close();
			}
		return lv_res;
		}

	/**
	 * True when the first four bytes are the end signal; false for arrays shorter than four bytes.
	 */
	private boolean next(byte[] bytes)
		{
		if( bytes.length < 4 )
			{
			return false;
			}
		// 0xA5 0xA5 0x5A 0x5A ist das ende-signal
		return bytes[0] == (byte) 0xA5 && bytes[1] == (byte) 0xA5 && bytes[2] == (byte) 0x5A && bytes[3] == (byte) 0x5A;
		}

	}

/*
 * Singleton reader that downloads dive logs from a dive computer over a BLE connection and turns
 * them into Dive objects. readDives wraps execute with status messages. execute first asks for the
 * device type, which selects the packet size, and then for the payload length since a stored start
 * time. It derives the expected byte count from that length and sends the read command.
 * receiveDiveData de-frames the returned stream into the shared byte container, and getValueDives
 * checks its length and hands it to DiveParser. While data arrives, a background thread reports
 * progress by reading dataSize and the connection's running byte count until progressRunning is
 * cleared.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.DiveParser;
import de.dalsavik.jtrak.com.irda.exception.UserTerminationException;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * There is one instance per process, so fields such as the container, dataSize and the since-time
 * carry over from one read to the next.
 */
public class BleWin8DiveReader extends BleWin8Service {

	private static Logger logger = Logger.getLogger(BleWin8DiveReader.class);

	/**
	 * The two per-packet payload sizes, 255 and 19 bytes; execute picks one from the device type
	 * before any size calculation.
	 */
	private final int MTU_PAKET_SIZE_LARGE = 0xFF;
	private final int MTU_PAKET_SIZE_SMALL = 0x13;
	private int mtuPacketSize = MTU_PAKET_SIZE_SMALL;

	/**
	 * Collects the de-framed bytes of one download, starting with the 4 log-size bytes;
	 * getValueDives copies it and clears it.
	 */
	private List<Byte> lv_containerDiveData = new ArrayList<Byte>();

	//to calculate percentage
	private long dataSize = 0;
	/**
	 * Holds the payload length reported by the device, before the packet framing is added.
	 */
	private long sumPayLoad = 0;
	/**
	 * Volatile because the progress thread polls it; readDives clears it in finally so the thread
	 * stops even after a failure.
	 */
	private volatile boolean progressRunning = false;

	/**
	 * Sent as the since-value in both the length request and the dive request.
	 */
	private long timeFirstRequiredDive = 0;

	public long getDataSize() {
		return dataSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public long getSumPayLoad() {
		return sumPayLoad;
	}

	public void setSumPayLoad(long size) {
		this.sumPayLoad = size;
	}

	public long getTimeFirstRequiredDive() {
		return timeFirstRequiredDive;
	}

	public void setTimeFirstRequiredDive(long timeOfLastDive) {
		this.timeFirstRequiredDive = timeOfLastDive;
	}

	private static BleWin8DiveReader reader = null;
	private BleWin8DiveReader() {
	}

	/**
	 * Synchronized, so concurrent first calls still create a single shared reader.
	 */
	public static synchronized BleWin8DiveReader getInstance() {
		if (reader == null) {
			reader = new BleWin8DiveReader();
		}
		return (reader);
	}

	/**
	 * Returns null when conn is null. The status-101 message is sent on every path, including
	 * failures, where the exception is rethrown after a status-7 message.
	 */
	public List<Dive> readDives(BleWin8Connection conn) throws Exception {

		List<Dive> dives = null;

		if (conn != null) {
			this.setConn(conn);
			try {
				sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));
				dives = execute();
			} catch (UserTerminationException e) {
				sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
				throw e;
			} catch (NullPointerException e1) {
				sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
				throw e1;
			} catch (Exception ex) {
				sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
				throw ex;
			} finally {
				progressRunning = false;
				sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(100))));
			}
		} else {
			sendMessage(Message.createMessage(101, new IrdaStatusMessage(new Integer(100))));
		}
		return dives;
	}

	protected List<Dive> execute() throws Exception {

		byte lv_device_type = 0x00;
		byte lv_sw_version = 0x00;
		int lv_featureDef = 0;
		long lv_ID = 0;
		long lv_timecounter = 0;
		List<Dive> lv_res = null;

		// request device type
		write((byte) 16);

		lv_device_type = (byte)getValueU8();
		logger.debug("lv_device_type: "+lv_device_type);

		// device type 52 transfers with the large packet size
		setMtuPacketSize(52 == lv_device_type?MTU_PAKET_SIZE_LARGE:MTU_PAKET_SIZE_SMALL);

		/**
		 * read time since
		 */
		long lv_sinceDate = this.getTimeFirstRequiredDive();
		logger.debug("lv_sinceDate: "+lv_sinceDate);
		// The device answers with the payload length that the getValueLong call below reads.
		write(this.getFullCommand((byte) -58, lv_sinceDate, 10000L), 2);

		/**
		 * calculate data size to receive
		 */
		long lv_payloadSize = this.getValueLong();
		this.setSumPayLoad(lv_payloadSize);

		// y = mx1 + c befor round up
		this.setDataSize(calcDiveDataSize(lv_payloadSize, this.getMtuPacketSize()));

		logger.debug("payload: "+lv_payloadSize);
		logger.debug("datasize: "+this.getDataSize());

		lv_res = new Vector<Dive>();
		// A negative length ends with status 7 and zero ends with status 6, both carrying an empty
		// list; no dive request is sent in either case.
		if(lv_payloadSize < 0){
			sendMessage(Message.createMessage(7, new IrdaStatusMessage(lv_res)));
		} else if(lv_payloadSize == 0){
			sendMessage(Message.createMessage(6, new IrdaStatusMessage(lv_res)));
		}else{
			//Send Commands
			// request device identification
			write((byte) 20);
			lv_ID = getValueLong();
			logger.debug("lv_ID: "+lv_ID);

			// request software version
			write((byte) 19);
			lv_sw_version = (byte)getBCDValueU8();

			write(TCUtils.GET_FEATURE_SET);
			lv_featureDef = this.getValueInt();
			logger.debug("lv_featureDef: "+lv_featureDef);

			//start percentage update thread
			this.startUpdateProgress();

			// The progress thread must already be running when the read command is written,
			// because it samples the connection while the transfer is under way.
			sendMessage(Message.createMessage(4, new IrdaStatusMessage(TCUtils.getFeaturedDeviceNumber(lv_device_type, lv_featureDef), lv_ID ,new Integer(-1))));

			//write command
			write(
					this.getFullCommand((byte) -60, lv_sinceDate, 10000L),
					this.getDataSize()
					);

			// receiveDiveData runs first and fills the container; getValueDives then validates,
			// parses and clears it.
			lv_res = this.getValueDives(lv_payloadSize, lv_device_type, lv_ID, 0, lv_sw_version, this.receiveDiveData(this.getDataSize(), this.getMtuPacketSize()));

			// An empty or length-mismatched result is reported as status 7 and returned as null,
			// not as an empty list.
			if(lv_res != null && lv_res.size() > 0){
				sendMessage(Message.createMessage(6, new IrdaStatusMessage(lv_res)));
			}else{
				logger.debug("lv_res = "+lv_res);
				sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
				lv_res = null;
			}

			firmwareCheck(lv_device_type);

		}

		return(lv_res);
	}

	public void startUpdateProgress(){
		progressRunning = true;
		new Thread(new Runnable() {
			public void run() {
				long size = 0;
				// The loop ends once the connection reports at least dataSize bytes or
				// progressRunning is cleared. It polls every 50 ms and reports nothing until more
				// than 5 bytes have arrived.
				while(BleWin8DiveReader.this.getDataSize() > size){
					size = BleWin8DiveReader.this.conn.getSizeInProgress();
					if(size > 5){
						// For example, with dataSize 48 and 24 bytes received, step is about 2.08,
						// which gives 50 percent; the value is capped at 100 and sent as an int.
						float step = 100f/BleWin8DiveReader.this.getDataSize();
						float progress = (float) (size*step);
						if(progress > 100){progress = 100;}
						BleWin8DiveReader.this.sendMessage(Message.createMessage(5, new IrdaStatusMessage(new Integer((int)progress))));
					}
					if(!BleWin8DiveReader.this.progressRunning){break;}
					try { Thread.sleep(50);
					} catch (InterruptedException e) { e.printStackTrace();}
				}

				logger.debug("total size: "+size);
			}
		}).start();
	}

	/**
	 * Adds one size byte per packet plus 5 bytes of stream overhead. For payload 40 and packet
	 * size 19: 40/19 = 2, the remainder of 2 adds a packet to make 3, and 40 + 3 + 5 = 48.
	 */
	private long calcDiveDataSize(long payloadSize, int packetSize) {
		final int cSIZE = 5;
		// The cast binds to payloadSize, so it is narrowed to int before the division.
		int packets = (int) payloadSize/packetSize;
		packets = ((payloadSize%packetSize)>=1)?(packets+1):packets;
		return payloadSize + packets + cSIZE;
	}

	/**
	 * Reads the received stream and collects the dive data.
	 * The stream starts with a header byte and the 4 byte log size,
	 * followed by packets, each led by its size byte.
	 */
	public List<Byte> receiveDiveData(long totalSize, int mtuSize) throws IOException{
		List<Byte> result = null;
		logger.debug("getSizeInProgress "+this.getConn().getSizeInProgress());
		byte[] rawData = this.getConn().getDataStream();
		logger.debug("rawData "+rawData.length);

		Queue<Byte> dataQueue = new LinkedList<Byte>();

		for (int i = 0; i<rawData.length;i++){
			dataQueue.add(rawData[i]);
		}

		logger.debug("dataQueue "+dataQueue.size());

		// The first byte is a header and is not stored.
		int packetSize = dataQueue.poll();
		logger.debug("packetSize "+packetSize);

		byte[] logSize = new byte[0x04];
		for (int i = 0; i < logSize.length; i++) {
			logSize[i] = dataQueue.poll();
		}
		int readBytes = logSize.length;
		// The 4 log-size bytes go into the container first, which is why getValueDives expects
		// payloadSize + 4 bytes.
		this.storeToDiveDataContainer(logSize);

		logger.debug("Start bytes to read "+readBytes
				+" queue "+dataQueue.size());

		long size = ByteUtils.ByteToU32(logSize);
		logger.debug("log size "+size);
		byte[] inBuffer = new byte[mtuSize];
		try{
			while(dataQueue.size() > 0){
				int storedSize = 0;
				packetSize = ByteUtils.ByteToU8(dataQueue.poll());
				logger.debug("packetSize "+packetSize);
				if(packetSize<0){
					return (result);
				}
				// A packet smaller than the current buffer gets a buffer of exactly its size;
				// otherwise a fresh mtuSize buffer is used.
				if(packetSize < inBuffer.length ){
					inBuffer = new byte[packetSize];
				} else {
					inBuffer = new byte[mtuSize];
				}

				for (int i = 0; i < inBuffer.length; i++) {
					inBuffer[i] = dataQueue.poll();
				}

				storedSize += this.storeToDiveDataContainer(inBuffer);
				readBytes = inBuffer.length;
				if (dataQueue.size() <= 0) {
					logger.debug(
							"while queue > 0 -> last packet: " + dataQueue.size());
				}
				int dataRemaining = packetSize-storedSize;
				logger.debug("dataRemaining "+dataRemaining);
				logger.debug("storedSize "+storedSize);

				// Reads the rest of a packet longer than the buffer in chunks. Before each chunk,
				// one more byte is taken from the queue and only logged.
				while((dataRemaining > 0) && (dataQueue != null)) {
					int idx = dataQueue.poll();

					logger.debug("idx "+idx);

					if(dataRemaining < inBuffer.length){
						byte[] bufferRemaining = new byte[dataRemaining];
						for (int i = 0; i < bufferRemaining.length; i++) {
							bufferRemaining[i] = dataQueue.poll();
						}
						storedSize += this.storeToDiveDataContainer(bufferRemaining);
					}else{
						for (int i = 0; i < inBuffer.length; i++) {
							inBuffer[i] = dataQueue.poll();
						}
						storedSize += this.storeToDiveDataContainer(inBuffer);
						readBytes = inBuffer.length;
					}

					logger.debug("readBytes "+readBytes
							+" "+dataQueue.size());
					logger.debug("storedSize "+storedSize);
					if (dataQueue.size() <= 0) {
						logger.debug("last packet: " + dataQueue.size());
					}
					dataRemaining = packetSize-storedSize;
					logger.debug("dataRemaining "+dataRemaining);
				}
				logger.debug("storedSize "+storedSize);
			}
		}catch ( NullPointerException e){
			logger.debug("NullPointerException "+e.toString());
		}

		// Returns the live container, not a copy; callers must use it before clearReceivedData
		// empties it.
		result = this.getDiveDataContainer();

		return (result);
	}

	private int storeToDiveDataContainer(byte[] dataBuffer) {
		for (int i = 0; i < dataBuffer.length; i++) {
			lv_containerDiveData.add(dataBuffer[i]);
		}

		return dataBuffer.length;
	}

	private List<Byte> getDiveDataContainer() {
		return lv_containerDiveData;
	}

	public void clearReceivedData(){
		lv_containerDiveData.clear();
	}


	public List<Dive> getValueDives(long payloadSize, byte devicetype, long id, long timeoffset, byte swversion, List<Byte> inData) {
		List<Dive> lv_res = null;

		// The 4 extra bytes are the log size stored at the front of the container.
		payloadSize = payloadSize + 4;

		// If the count differs from the expected size, the result is null and no parsing happens.
		if (inData.size() == payloadSize){

			byte[] lv_diveBinary = new byte[(int) payloadSize];
			for (int i = 0; i < payloadSize || !inData.iterator().hasNext() ; i++) {
				lv_diveBinary[i] = inData.get(i);
			}
			// The bytes were copied into lv_diveBinary above, so the shared container can be
			// emptied before parsing.
			this.clearReceivedData();

			DiveParser parser = new DiveParser(lv_diveBinary);
			lv_res = parser.parseDives(devicetype, id, 0, swversion);


			try {
				parser.close();
			} catch (IOException e) {
				logger.debug("Error while closing Diveparser", e);
				throw new RuntimeException(e);
			}

			// A parser result of null becomes an empty list, so a matching length never yields
			// null here.
			if (lv_res == null) {
				lv_res = new ArrayList<Dive>();
			}
		}else{
			lv_res = null;
		}

		// Clears on both branches, so a failed length check does not leave bytes behind for the
		// next download.
		this.clearReceivedData();
		return lv_res;
	}

	public int getMtuPacketSize() {
		return mtuPacketSize;
	}

	public void setMtuPacketSize(int size) {
		this.mtuPacketSize = size;
	}

	/**
	 * Runs three fixed commands on a fresh connection and logs the raw replies, without going
	 * through execute or the parser.
	 */
	public static void main_x (String args[]){
		BleWin8Connection conn =  null;

		try {
			conn = new BleWin8Connection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(conn != null && conn.isConnected()){

			{
				byte[] cmdSetTimeCounter = new byte[]{0x05, 0x2a, 0x17, 0x4d, 0x1e, 0x3f};
				conn.writeCommand(cmdSetTimeCounter, cmdSetTimeCounter.length, 0);
			}

			{
				byte[] cmdReadLengthSince = new byte[]{0x09, (byte) 0xc6, 0x00, 0x00, 0x00, 0x00, 0x10, 0x27, 0x00, 0x00};
				conn.writeCommand(cmdReadLengthSince, cmdReadLengthSince.length, 2);

				byte[] data = conn.getDataStream();
				for(int i=0; i<data.length;i++){ logger.debug("data "+data[i]); }
			}

			{
				byte[] cmdReadDiveSince = new byte[]{0x09, (byte) 0xc4, 0x00, 0x00, 0x00, 0x00, 0x10, 0x27, 0x00, 0x00};
				//0x09 0xc4 0x00000000 0x2710 0x0000
				conn.writeCommand(cmdReadDiveSince, cmdReadDiveSince.length, 3000);

				logger.debug("DATA READY");
				byte[] data = conn.getDataStream();
				logger.debug("size "+data.length);
			}

			// Releases the connection only when it was connected; the failure branch only logs.
			conn.release();

		}else{
			logger.debug("JAVA ----- connection failed");
		}

	}
}

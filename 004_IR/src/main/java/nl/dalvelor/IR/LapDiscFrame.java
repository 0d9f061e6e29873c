package nl.dalvelor.IR;

/**
 * Used for the DISCONNECT frame
 *
 */
class LapDiscFrame extends LapFrame {
	
	/**
	 * Constructor for LapDiscFrame
	 * @param frame The frame to copy data from
	 */
	public LapDiscFrame(byte frame[]) {
		super(frame);
	}

	/**
	 * Constructor for LapDiscFrame
	 * @param frame The frame to copy data from
	 */
	public LapDiscFrame(LapFrame frame) {
		super(frame.getFrame());
	}

	/**
	 * Constructor for LapDiscFrame
	 * @param addr The address byte of the frame
	 */
	public LapDiscFrame(byte addr) {
		super(2);
		// The address goes in bits 1 to 7 with bit 0 set; address 5 gives 0x0B.
		this.frame[0] = (byte) (((addr << 1) & 0xFE) | (byte) 0x01);
		this.frame[1] = (byte) 0x43;
	}
	
}

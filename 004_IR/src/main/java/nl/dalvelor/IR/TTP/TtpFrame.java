/*
 * Wraps one TTP frame whose first byte holds a flag in bit 0x80 and a 7-bit credit count, with the
 * payload after it. Accessors read and set the credit, the flag and the payload; getSduParam and
 * getControlData parse an optional parameter block made of a length byte followed by
 * id/length/value entries.
 */
package nl.dalvelor.IR.TTP;

class TtpFrame {
	byte[] frame;

	public TtpFrame(byte[] iframe) {
		frame = iframe;
	}

	/**
	 * Allocates one extra byte for the header, so putData must be given at most size bytes.
	 */
	public TtpFrame(int size) {
		frame = new byte[size + 1];
		frame[0] = 0;
	}

	/**
	 * Indicate if control parameters are present.
	 * 
	 * @return True/False
	 */
	public boolean isParameters() {
		if (frame.length < 1)
			return false;
		return (frame[0] & 0x80) == 0x80;
	}

	/**
	 * Indicate there are more segments to follow.
	 * 
	 * @return True/False
	 */
	public boolean isMore() {
		return (frame[0] & 0x80) == 0x80;
	}

	/**
	 * Set "more" bit.
	 */
	public void setMore() {
		byte tmp = (byte) (frame[0] & 0x7f);
		tmp |= 0x80;
		frame[0] = tmp;
	}

	public byte[] getFrame() {
		return frame;
	}

	/**
	 * Get the data portion of the frame (without the TTP header byte).
	 * 
	 * @return Data portion of frame.
	 */
	public byte[] getData() {
		if (frame.length < 1)
			return new byte[0];
		byte[] data = new byte[frame.length - 1];
		System.arraycopy(frame, 1, data, 0, frame.length - 1);
		return data;
	}

	public void putData(byte[] data) {
		System.arraycopy(data, 0, frame, 1, data.length);
	}

	public byte[] getControlData() {
		int skip = 1;

		if (isParameters()) {
			if (frame.length < 2)
				return new byte[0];
			// Skips the header byte, the length byte and frame[1] parameter bytes; for frame[1] =
			// 4 the control data starts at index 6.
			skip = (frame[1] & 0xff) + 2;
		}

		if (skip > frame.length)
			skip = frame.length;

		byte[] data = new byte[frame.length - skip];
		System.arraycopy(frame, skip, data, 0, frame.length - skip);

		return data;
	}

	public int getCredit() {
		if (frame.length < 1)
			return 0;
		return (frame[0] & 0x7f);
	}

	public void setCredit(int credit) {
		// Keeps bit 0x80 and masks the credit to 7 bits, so values above 127 wrap; TtpConnection
		// caps credit at 127 before calling this.
		frame[0] = (byte) ((frame[0] & 0x80) | (credit & 0x7f));
	}

	public int getSduParam() {
		if (!isParameters() || frame.length < 2)
			return 0;

		int last = Math.min((frame[1] & 0xff) + 2, frame.length);
		int size;
		int i;

		// Walks the id/length/value entries; id 1 is read big-endian, so the entry 1, 2, 0x01,
		// 0x00 gives 256, while a truncated entry gives 0.
		for (i = 2; i + 1 < last; i += 2 + size) {
			size = frame[i + 1] & 0xff;

			if (frame[i] == 1) {
				if (i + 2 + size > last)
					return 0;

				int sduSize = 0;

				for (int n = i + 2; n < i + 2 + size; n++)
					sduSize = (sduSize << 8) | (frame[n] & 0xff);

				return sduSize;
			}
		}
		return 0;
	}
}

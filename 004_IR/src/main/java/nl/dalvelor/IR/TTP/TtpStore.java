/*
 * Holds one queued TtpConnection item: a type code, the more-segments flag and a payload; the
 * five-argument constructor copies size bytes from start.
 */
package nl.dalvelor.IR.TTP;

class TtpStore {
	// 1 = disconnect, 2 = data
	private int type;
	boolean more;
	private byte[] data;

	public TtpStore(int type, boolean more, byte[] data) {
		this.type = type;
		this.more = more;
		this.data = data;
	}

	public TtpStore(int type, boolean more, byte[] data, int start, int size) {
		this.type = type;
		this.more = more;
		byte[] b = new byte[size];
		System.arraycopy(data, start, b, 0, size);
		this.data = b;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public boolean getMore() {
		return more;
	}
}

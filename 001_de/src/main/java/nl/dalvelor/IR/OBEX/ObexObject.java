/*
 * Gathers the bytes of one OBEX object as append calls arrive. The announced length only sizes the
 * first buffer, and getData returns a new array each time with everything appended so far.
 */
package nl.dalvelor.IR.OBEX;

import java.io.ByteArrayOutputStream;

/**
 * An object sent or received over OBEX: name, announced length, description and its data.
 */
public class ObexObject {

	private String name;
	private int length;
	private String description = null;
	private ByteArrayOutputStream data;

	public ObexObject(String name, int length) {
		this.name = name;
		this.length = length;
		// A length of 0 or below still gets a 32-byte buffer.
		data = new ByteArrayOutputStream(Math.max(length, 32));
	}

	public void append(byte[] buf, int offset, int len) {
		data.write(buf, offset, len);
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte[] getData() {
		return data.toByteArray();
	}
}

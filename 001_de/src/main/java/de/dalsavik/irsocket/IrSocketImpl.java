package de.dalsavik.irsocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketImpl;

/**
 * Base for the platform implementations. Create, connect and close do nothing here, the stream
 * getters return null, and the IP-oriented SocketImpl operations always throw IOException.
 */
public class IrSocketImpl extends SocketImpl {
	/**
	 * Creates a stream socket.
	 * 
	 * @param isStream
	 *            boolean
	 * @exception IOException
	 *                If an I/O error occurs while creating the socket.
	 */
	protected void create(boolean isStream) throws IOException {
	}
	
	/**
	 * Connects to a remote socket given its nickname and wanted port.
	 * 
	 * @param nickname
	 *            String
	 * @param port
	 *            int
	 * @exception IOException
	 *                If an I/O error occurs while trying to connect to the
	 *                remote socket.
	 */
	protected void connect(String nickname, int port) throws IOException {
	}
	/**
	 * Connects to a port on all given candidate nicknames.
	 * 
	 * @param candidates
	 *            String[]
	 * @param port
	 *            int
	 * @exception IOException
	 *                If an I/O error occurs while trying to connect to the
	 *                remote socket.
	 */
	protected void connect(String[] candidates, int port)
			throws IOException {
	}
	
	/**
	 * Closes the socket.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs while closing the socket.
	 */
	protected void close() throws IOException {
	}
	public void terminate() {
		System.out.println("terminate is not implemented");
	}
	
	/**
	 * IrSocket returns these directly, so callers get null unless a subclass overrides them.
	 */
	protected InputStream getInputStream() throws IOException {
		return null;
	}
	protected OutputStream getOutputStream() throws IOException {
		return null;
	}
	/**
	 * Returns the number of bytes in the input stream that can be read without
	 * blocking.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs.
	 */
	protected int available() throws IOException {
		// Nothing is buffered in the base class, so 0 bytes are reported as available.
		return 0;
	}
	/**
	 * Socket options are not kept: get returns null and set ignores the value.
	 */
	public Object getOption(int optID) {
		return null;
	}
	public void setOption(int optID, Object value) {
	}
	/**
	 * Infrared peers are reached by nickname and port, not by InetAddress, so binding, listening,
	 * accepting, IP connects and urgent data are refused.
	 */
	protected void bind(InetAddress localAddr, int localPort) throws IOException {
        throw new IOException("Method not supported for Infrared medium");
	}
	protected void bind(InetAddress localAddr, String IASObject)
	throws IOException {
		throw new IOException("Method not supported for Infrared medium");
	}	
	protected void listen(int backlog) throws IOException {
        throw new IOException("Method not supported for Infrared medium");
	}
	protected void accept(SocketImpl client) throws IOException {
        throw new IOException("Method not supported for Infrared medium");
	}
	protected void connect(InetAddress addr, int remotePort)
			throws IOException {
		throw new IOException("Method not supported for Infrared medium");
	}
	protected void connect(SocketAddress address, int timeout) throws IOException {
		throw new IOException("Method not supported for Infrared medium");
	}
	protected void sendUrgentData(int data) throws IOException {
		throw new IOException("Method not supported for Infrared medium");
	}


	
}

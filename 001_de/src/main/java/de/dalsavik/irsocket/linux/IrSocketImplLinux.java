package de.dalsavik.irsocket.linux;

import de.dalsavik.irsocket.IrSocketImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketImpl;

/**
 * Linux socket implementation over the native "irsock" library. Reads use fd, writes use a lazily
 * made duplicate in outfd, and both streams close the whole socket. The bind, listen, accept and
 * InetAddress connect calls always throw.
 */
public class IrSocketImplLinux extends IrSocketImpl {

    int        timeout;
    private FileDescriptor outfd;

    // Native methods
    private native static FileDescriptor socketCreate(boolean stream) throws IOException;

    private native static void socketConnect(FileDescriptor fd, String service, int port)
            throws IOException;

    private native static int socketAvailable(FileDescriptor fd) throws IOException;

    private native static void socketClose(FileDescriptor nativefd, FileDescriptor filefd)
            throws IOException;

    private native static FileDescriptor dupFD(FileDescriptor nativefd);

    static {
        // Runs once when the class is initialised. If the library cannot be found,
        // UnsatisfiedLinkError is thrown then instead of on the first native call.
        System.loadLibrary("irsock");
    }

    /**
     * Creates a socket descriptor to be used in future operations.
     * 
     * @param stream true means to create a stream based socket, and false a sequenced packet
     *               socket
     */
    @Override
    protected void create(boolean stream) throws IOException {
        // Replaces the inherited descriptor. create must run before connect, the stream getters or
        // available, since they all pass fd to native code.
        fd = socketCreate(stream);
    }

    /**
     * Connect to the specified device and a port it is listening on
     * 
     * @param service the remote device or service to connect to
     * @param port    the remote port
     */

    protected void connect(String service, int port) throws IOException {
        socketConnect(fd, service, port);
    }

    /**
     * Tries the services in array order and stops at the first that connects, all on the same fd.
     * An empty array throws the generic "connect error", and otherwise only the last failure is
     * rethrown.
     */
    protected void connect(String[] services, int port) throws IOException {
        boolean connected = false;
        IOException lastErr = null;
        for (int i = 0; i < services.length; i++) {
            try {
                connect(services[i], port);
                connected = true;
                break;
            } catch (IOException e) {
                // Earlier failures are overwritten and lost.
                lastErr = e;
            }
        }
        if (!connected) {
            if (lastErr != null)
                throw lastErr;
            else
                throw new IOException("connect error");
        }
    }

    /**
     * close the socket
     * 
     */
    @Override
    public void terminate() {
        try {
            // A failed close is only printed, so callers of terminate cannot tell that it failed.
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disable the two-way stream between the local and remote system
     */
    @Override
    protected void close() throws IOException {
        // outfd is set only once getOutputStream has run, so null is passed for it otherwise.
        // Nothing happens if create never ran.
        if (fd != null && outfd != null) {
            socketClose(fd, outfd);
        } else if (fd != null) {
            socketClose(fd, null);
        }
    }

    /**
     * Creates an InputStream
     */
    @Override
    protected InputStream getInputStream() throws IOException {
        // Every call gives a new stream on the same fd, and closing any of them closes the socket.
        return new IrSocketInputStream(fd, this);
    }

    /**
     * Creates an OutputStream on a duplicate of the socket descriptor
     */
    @Override
    protected OutputStream getOutputStream() throws IOException {
        // The duplicate is made once and shared by all output streams. Writes lock outfd while
        // reads lock fd, so a write does not wait for a blocked read.
        if (outfd == null) {
            outfd = dupFD(fd);
        }
        return new IrSocketOutputStream(outfd, this);
    }

    /**
     * Determines the number of bytes that may be read without blocking.
     * 
     * @return the number of bytes available for reading
     */
    @Override
    protected int available() throws IOException {
        // Locks the same object the input streams lock, so this waits for any read in progress.
        synchronized (fd) {
            return socketAvailable(fd);
        }
    }

    /**
     * Binds the socket to the specified port on the specified host. This method throws an
     * IOException because it is not supported by the Infrared implementation.
     * 
     * @param address host to bind
     * @param port    port to bind
     * @exception IOException always, as the method is not supported by the Infrared
     *            implementation
     */

    protected void bind(InetAddress address, int port) throws IOException {
        throw (new IOException("Method not supported for Infrared medium"));
    }

    /**
     * Binds the socket to the specified IAS object on the specified host. This method throws an
     * IOException because it is not supported by the Infrared implementation.
     * 
     * @param address   host to bind
     * @param IASObject IAS object to bind
     * @exception IOException always, as the method is not supported by the Infrared
     *            implementation
     */

    protected void bind(InetAddress address, String IASObject) throws IOException {
        throw (new IOException("Method not supported for Infrared medium"));
    }

    /**
     * Listens for clients who wants to connect to local system. This method throws the
     * IOException if we want to use this method with Infrared implementation.
     * 
     * @param count run for number of clients
     * @exception throws the IOException when we try to use this method with Infrared
     *            implementation
     */
    protected void listen(int count) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    /**
     * Accept the incomming connection - if any. This method throws the IOException if we want to
     * use this method with Infrared implementation.
     * 
     * @param socket connection request from SocketImpl class
     * @exception throws the IOException if we want to use this method with Infrared implementation
     */
    protected void accept(SocketImpl socket) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    /**
     * Connects to specified port on specified host. This method throws the IOException if we want
     * to use this method with Infrared implementation.
     * 
     * @param address host to connect
     * @param port    port to connect
     * @exception throws the IOException if we want to use this method with Infrared implementation
     */
    protected void connect(InetAddress address, int port) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    /**
     * Fetches an option for socket. This method has no implementation in Infrared version.
     * 
     * @param optID code operation in system-independent function
     */
    public Object getOption(int optID) {
        // Always null, and setOption ignores its arguments, so no option reaches the native
        // socket.
        return null;
    }

    /**
     * Sets an option to chosen value. This method has no implementation in Infrared version.
     * 
     * @param optID code operation in system-independent function
     * @param val value the option is set to
     */
    public void setOption(int optID, Object val) {

    }

}

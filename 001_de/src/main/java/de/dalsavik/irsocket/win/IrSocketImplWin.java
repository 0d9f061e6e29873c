package de.dalsavik.irsocket.win;

import de.dalsavik.irsocket.IrSocketImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketImpl;

/**
 * Windows socket implementation over the native "irsock" library. Reads use fd and writes a shared
 * duplicate, and only service-name connects are supported.
 */
public class IrSocketImplWin extends IrSocketImpl {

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
        // Runs once at class initialisation, and a missing library throws UnsatisfiedLinkError
        // here.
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
        // Must run before connect, the stream getters or available, which all use fd.
        fd = socketCreate(stream);
    }

    /**
     * Connect to a service on a remote device.
     * 
     * @param service the remote device or service to connect to
     * @param port    the remote port
     */
    protected void connect(String service, int port) throws IOException {
        socketConnect(fd, service, port);
    }

    /**
     * Stops at the first service that connects, all on one fd. If all fail, only the last error is
     * thrown, and an empty array gives "connect error".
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
     * Disconnect and shutdown the socket connection.
     */
    @Override
    public void terminate() {
        try {
            close();
        } catch (IOException e) {
            // The failure is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Disconnect and close the socket connection.
     */
    @Override
    protected void close() throws IOException {
        // outfd exists only after getOutputStream. Without create this does nothing.
        if (fd != null && outfd != null) {
            socketClose(fd, outfd);
        } else if (fd != null) {
            socketClose(fd, null);
        }
    }

    /**
     * Create input stream.
     */
    @Override
    protected InputStream getInputStream() throws IOException {
        // Each call makes a new stream on fd, and closing any stream closes the socket.
        return new IrSocketInputStream(fd, this);
    }

    /**
     * Create output stream on a duplicate of the socket descriptor.
     */
    @Override
    protected OutputStream getOutputStream() throws IOException {
        // One duplicate serves all output streams. Writes lock it and reads lock fd, so they do
        // not block each other.
        if (outfd == null) {
            outfd = dupFD(fd);
        }
        return new IrSocketOutputStream(outfd, this);
    }

    /**
     * Determines the number of bytes that may be read without blocking.
     */
    @Override
    protected int available() throws IOException {
        // Same lock as input stream reads, so this waits for a read in progress.
        synchronized (fd) {
            return socketAvailable(fd);
        }
    }

    /**
     * Not supported for the Infrared medium.
     */
    protected void bind(InetAddress address, int port) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    protected void bind(InetAddress address, String IASObject) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    /**
     * Not supported for the Infrared medium.
     */
    protected void listen(int count) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    /**
     * Not supported for the Infrared medium.
     */
    protected void accept(SocketImpl socket) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    /**
     * Not supported for the Infrared medium.
     */
    protected void connect(InetAddress address, int port) throws IOException {
        throw 
            new IOException("Method not supported for Infrared medium");
    }

    /**
     * Always null, and setOption below ignores its arguments.
     */
    public Object getOption(int optID) {
        return null;
    }

    public void setOption(int optID, Object val) {

    }

}

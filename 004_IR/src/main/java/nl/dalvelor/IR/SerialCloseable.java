package nl.dalvelor.IR;

import java.io.IOException;

/**
 * A Serial that can be closed; Lap stops its loop once isClosed() returns true.
 */
public abstract class SerialCloseable extends Serial {

    public abstract void close() throws IOException;

    public abstract boolean isClosed();

    /**
     * Transaction timeout in milliseconds.
     */
    public abstract void setTRTimeout(int timeout);
}

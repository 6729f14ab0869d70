package com.pax.poslink.connection;

/**
 * A cable link (serial or USB) to the terminal.
 */
public interface INormalConnection {
    /** 0 when open; -9 and -10 are the port's own failures. */
    int open();

    void close();

    void reset();

    /** True when the transmit buffer is empty. */
    boolean portTxPoolCheck();

    /** Bytes read within timeoutMs; -1 when the link is lost. */
    int syncRead(byte[] buffer, int len, int timeoutMs);

    /** Negative on error. */
    int syncWrite(String data, int timeoutMs);
}

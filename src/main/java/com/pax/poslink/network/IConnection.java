package com.pax.poslink.network;

import java.io.IOException;

/**
 * A byte link to the terminal (TCP, SSL, Bluetooth ...); characters travel as ISO-8859-1.
 */
public interface IConnection {
    /** 0 when connected, -3 for an invalid destination, other negatives for other failures. */
    int connect();

    void send(String data) throws IOException;

    /** True when at least one byte can be read without blocking. */
    boolean ready();

    /** Reads at most len bytes that are ready: the count, 0 when none, -1 at end of stream. */
    int receive(byte[] buffer, int off, int len);

    /** Drops whatever has arrived and was not read. */
    void reset();

    void close() throws IOException;
}

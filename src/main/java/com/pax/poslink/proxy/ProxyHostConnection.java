package com.pax.poslink.proxy;

import com.pax.poslink.ProcessTransResult;

import java.io.IOException;

/**
 * Link from the POS to the host a terminal asks to reach: connect, send the terminal's message and
 * read the host's answer.
 */
public interface ProxyHostConnection {
    ProcessTransResult connect(String host, int port, int timeout) throws IOException;

    ProcessTransResult reconnect(int timeout) throws IOException;

    int disconnect();

    boolean isNetworkAvailable();

    /** Appends up to len characters to resp; the count, -2 on timeout, -1 on error. */
    int recv(int len, int timeout, StringBuffer resp);

    int resend(int timeout);

    int send(String data, int timeout);
}

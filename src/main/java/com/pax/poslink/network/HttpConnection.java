package com.pax.poslink.network;

import java.io.IOException;

/**
 * HTTP (over a TCP link) or HTTPS (over a TLS link) to the terminal: each frame goes as the body of
 * a POST request; the reply is read raw, status line and headers included.
 */
public class HttpConnection implements IConnection {
    private final IConnection link;
    private final String host;

    public HttpConnection(IConnection link, String destIP, String destPort) {
        this.link = link;
        this.host = destIP + ":" + destPort;
    }

    @Override
    public int connect() {
        return link.connect();
    }

    @Override
    public void send(String data) throws IOException {
        link.send("POST / HTTP/1.1\r\nHost: " + host + "\r\nContent-Type: application/octet-stream\r\n"
                + "Content-Length: " + data.length() + "\r\n\r\n" + data);
    }

    @Override
    public boolean ready() {
        return link.ready();
    }

    @Override
    public int receive(byte[] buffer, int off, int len) {
        return link.receive(buffer, off, len);
    }

    @Override
    public void reset() {
        link.reset();
    }

    @Override
    public void close() throws IOException {
        link.close();
    }
}

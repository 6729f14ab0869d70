package com.pax.poslink.ssl;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A TLS client socket from a given context; available() tells whether a byte can be read at once.
 */
public class SSLSocketClient {
    private final SSLContext context;
    private SSLSocket socket;
    private PushbackInputStream in;

    public SSLSocketClient(SSLContext context) {
        this.context = context;
    }

    public void connect(String host, int port, int timeoutMs) throws IOException {
        socket = (SSLSocket) context.getSocketFactory().createSocket();
        socket.connect(new InetSocketAddress(host, port), timeoutMs);
        socket.startHandshake();
        in = new PushbackInputStream(socket.getInputStream());
    }

    public int write(byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
        return data.length;
    }

    /** True when a byte can be read now (waits at most 20 ms for one). */
    public boolean available() throws IOException {
        if (in.available() > 0) {
            return true;
        }
        socket.setSoTimeout(20);
        try {
            int b = in.read();
            if (b < 0) {
                return false;
            }
            in.unread(b);
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    public byte[] read(int len) throws IOException {
        socket.setSoTimeout(0);
        byte[] data = new byte[len];
        int n = in.read(data, 0, len);
        if (n < 0) {
            throw new IOException("closed by the host");
        }
        return n == len ? data : java.util.Arrays.copyOf(data, n);
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}

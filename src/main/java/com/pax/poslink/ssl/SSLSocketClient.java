package com.pax.poslink.ssl;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A TLS client socket made from the given SSLContext, read without blocking: available() tells
 * whether a byte can be read at once, even while the next record is still encrypted.
 */
public class SSLSocketClient {
    private final SSLContext sslContext;
    private SSLSocket socket;
    private PushbackInputStream in;

    public SSLSocketClient(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /** Connects and completes the handshake within timeoutMs. */
    public void connect(String host, int port, int timeoutMs) throws IOException {
        socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
        socket.connect(new InetSocketAddress(host, port), Math.max(timeoutMs, 0));
        socket.setSoTimeout(Math.max(timeoutMs, 0));
        socket.startHandshake();
        socket.setSoTimeout(0);
        in = new PushbackInputStream(socket.getInputStream());
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    /** True when at least one byte can be read without waiting; false also at the end of the stream. */
    public boolean available() throws IOException {
        if (in.available() > 0) {
            return true;
        }
        // decrypted bytes show only after a read: wait a moment for one and keep it for read()
        socket.setSoTimeout(1);
        try {
            int b = in.read();
            if (b < 0) {
                return false;
            }
            in.unread(b);
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } finally {
            socket.setSoTimeout(0);
        }
    }

    /** Up to n of the bytes that are ready (waits for one when none is). */
    public byte[] read(int n) throws IOException {
        byte[] data = new byte[Math.max(1, Math.min(n, in.available()))];
        int count = in.read(data, 0, data.length);
        return count < 0 ? new byte[0] : Arrays.copyOf(data, count);
    }

    public int write(byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
        return data.length;
    }
}

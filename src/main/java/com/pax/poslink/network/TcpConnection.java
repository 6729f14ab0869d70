package com.pax.poslink.network;

import com.pax.poslink.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Plain TCP link to the terminal at destIP:destPort.
 */
public class TcpConnection implements IConnection {
    private final String destIP;
    private final String destPort;
    private final int timeout;
    private Socket socket;
    private InputStream in;

    public TcpConnection(String destIP, String destPort, int timeout) {
        this.destIP = destIP;
        this.destPort = destPort;
        this.timeout = timeout;
    }

    @Override
    public int connect() {
        int port;
        try {
            port = Integer.parseInt(destPort.trim());
        } catch (RuntimeException e) {
            return -3;
        }
        if (destIP == null || destIP.trim().isEmpty()) {
            return -3;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(destIP.trim(), port), timeout > 0 ? timeout : 0);
            in = socket.getInputStream();
            return 0;
        } catch (IllegalArgumentException e) {
            return -3;
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    @Override
    public void send(String data) throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        socket.getOutputStream().write(data.getBytes(StandardCharsets.ISO_8859_1));
        socket.getOutputStream().flush();
    }

    @Override
    public boolean ready() {
        try {
            return in != null && in.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int receive(byte[] buffer, int off, int len) {
        try {
            int available = in == null ? 0 : in.available();
            if (available <= 0) {
                return 0;
            }
            return in.read(buffer, off, Math.min(len, available));
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    @Override
    public void reset() {
        try {
            while (in != null && in.available() > 0) {
                in.skip(in.available());
            }
        } catch (IOException e) {
            Log.exceptionLog(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
            in = null;
        }
    }
}

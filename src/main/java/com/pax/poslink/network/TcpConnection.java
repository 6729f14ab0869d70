/*
 * Opens a plain TCP socket and hands its streams to StreamConnection.
 */
package com.pax.poslink.network;

import com.pax.poslink.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Plain TCP link to the terminal at destIP:destPort.
 */
public class TcpConnection extends StreamConnection {
    private final String destIP;
    private final String destPort;
    private final int timeout;

    public TcpConnection(String destIP, String destPort, int timeout) {
        this.destIP = destIP;
        this.destPort = destPort;
        this.timeout = timeout;
    }

    @Override
    public int connect() {
        int port;
        try {
            // A null or non-numeric port returns -3 before any socket is created.
            port = Integer.parseInt(destPort.trim());
        } catch (RuntimeException e) {
            return -3;
        }
        if (destIP == null || destIP.trim().isEmpty()) {
            return -3;
        }
        try {
            Socket socket = new Socket();
            // For Socket.connect, a timeout of 0 means wait with no limit.
            socket.connect(new InetSocketAddress(destIP.trim(), port), timeout > 0 ? timeout : 0);
            attach(socket, socket.getInputStream(), socket.getOutputStream());
            return 0;
        } catch (IllegalArgumentException e) {
            return -3;
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }
}

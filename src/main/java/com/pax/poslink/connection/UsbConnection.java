/*
 * Adapts the device library's PortConnection to INormalConnection. open must run first, because it
 * creates the PortConnection that reset, portTxPoolCheck, syncRead and syncWrite all use. Each
 * open builds a new PortConnection.
 */
package com.pax.poslink.connection;

import android.content.Context;

import com.pax.poslink.internal.PortConnection;

import java.nio.charset.StandardCharsets;

/**
 * Cable link through the device's own serial/USB port, a channel of the device library's port
 * manager.
 */
public class UsbConnection implements INormalConnection {
    private final Context context;
    private final byte port;
    private final String baudRate;
    private PortConnection connection;

    public UsbConnection(Context context, byte port, String baudRate) {
        this.context = context;
        this.port = port;
        this.baudRate = baudRate;
    }

    @Override
    public int open() {
        connection = new PortConnection(context, port);
        // A null or empty baud rate falls back to 9600, and "115200" becomes "115200,8,n,1": 8
        // data bits, no parity, 1 stop bit.
        return connection.open((baudRate == null || baudRate.isEmpty() ? "9600" : baudRate) + ",8,n,1");
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public void reset() {
        connection.reset();
    }

    @Override
    public boolean portTxPoolCheck() {
        return connection.isTxPoolIdle();
    }

    @Override
    public int syncRead(byte[] buffer, int len, int timeoutMs) {
        byte[] data = connection.receive(len, timeoutMs);
        // Copies whatever arrived into the caller's buffer and returns its length, so the buffer
        // must hold at least that many bytes.
        System.arraycopy(data, 0, buffer, 0, data.length);
        return data.length;
    }

    @Override
    public int syncWrite(String data, int timeoutMs) {
        try {
            // ISO-8859-1 maps each char to one byte; chars above 0xFF are sent as '?'.
            connection.sendOrThrow(data.getBytes(StandardCharsets.ISO_8859_1));
            return 0;
        } catch (Exception e) {
            // Any failure to send turns into -1, the negative result the interface expects for an
            // error.
            return -1;
        }
    }
}

package com.pax.poslink.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.pax.poslink.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bluetooth link (serial port profile) to the paired terminal with the given address.
 */
public class BluetoothConnection implements IConnection {
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String macAddr;
    private BluetoothSocket socket;
    private InputStream in;

    public BluetoothConnection(String macAddr) {
        this.macAddr = macAddr;
    }

    @Override
    public int connect() {
        if (macAddr == null || !BluetoothAdapter.checkBluetoothAddress(macAddr.trim().toUpperCase())) {
            return -3;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return -1;
        }
        try {
            socket = adapter.getRemoteDevice(macAddr.trim().toUpperCase())
                    .createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            socket.connect();
            in = socket.getInputStream();
            return 0;
        } catch (IOException | SecurityException e) {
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

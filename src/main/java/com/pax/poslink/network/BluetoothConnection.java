/*
 * Opens an RFCOMM socket to a paired device and hands its streams to StreamConnection. Sending,
 * receiving and closing all go through those attached streams.
 */
package com.pax.poslink.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.pax.poslink.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth link (serial port profile) to the paired terminal with the given address.
 */
public class BluetoothConnection extends StreamConnection {
    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String macAddr;

    public BluetoothConnection(String macAddr) {
        this.macAddr = macAddr;
    }

    @Override
    public int connect() {
        // The address is trimmed and upper-cased before it is checked, because
        // checkBluetoothAddress accepts only upper-case hex. A null or malformed address returns
        // -3, the code for an invalid destination.
        if (macAddr == null || !BluetoothAdapter.checkBluetoothAddress(macAddr.trim().toUpperCase())) {
            return -3;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter returns -1.
        if (adapter == null) {
            return -1;
        }
        try {
            BluetoothSocket socket = adapter.getRemoteDevice(macAddr.trim().toUpperCase())
                    .createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            // Blocks until the link is up or fails.
            socket.connect();
            attach(socket, socket.getInputStream(), socket.getOutputStream());
            return 0;
        } catch (IOException | SecurityException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }
}

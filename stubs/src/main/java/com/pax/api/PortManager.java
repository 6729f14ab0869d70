/* Stand-in for the terminal's device library: serial channels 0..3, each looped back (what is sent on a channel is received on it). */
package com.pax.api;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class PortManager {
    private static final PortManager INSTANCE = new PortManager();
    private static final int CHANNELS = 4;

    private final Map<Byte, ArrayDeque<Byte>> openPorts = new HashMap<>();

    public static PortManager getInstance() {
        return INSTANCE;
    }

    /** attr is "baud,data bits,parity,stop bits", e.g. "115200,8,n,1". */
    public synchronized void portOpen(byte port, String attr) throws DeviceException {
        checkChannel(port);
        if (openPorts.containsKey(port)) {
            throw new DeviceException(-16);
        }
        if (attr == null || !attr.matches("\\d+,[78],[neoNEO],[12]")) {
            throw new DeviceException(1);
        }
        openPorts.put(port, new ArrayDeque<Byte>());
    }

    public synchronized void portClose(byte port) throws DeviceException {
        checkChannel(port);
        if (openPorts.remove(port) == null) {
            throw new DeviceException(3);
        }
    }

    public synchronized void portSends(byte port, byte[] data) throws DeviceException {
        ArrayDeque<Byte> line = openLine(port);
        for (byte b : data) {
            line.add(b);
        }
        notifyAll();
    }

    /** Waits up to timeoutMs for len bytes; returns what arrived, or fails with -255 when nothing did. */
    public synchronized byte[] portRecvs(byte port, int len, int timeoutMs) throws DeviceException {
        long end = System.currentTimeMillis() + timeoutMs;
        ArrayDeque<Byte> line = openLine(port);
        for (long left = timeoutMs; line.size() < len && left > 0; left = end - System.currentTimeMillis()) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            line = openLine(port);
        }
        if (line.isEmpty()) {
            throw new DeviceException(-255);
        }
        byte[] data = new byte[Math.min(len, line.size())];
        for (int i = 0; i < data.length; i++) {
            data[i] = line.poll();
        }
        return data;
    }

    public synchronized void portReset(byte port) throws DeviceException {
        openLine(port).clear();
    }

    /** 0: nothing waits to be sent (a looped-back line delivers at once). */
    public synchronized byte portTxPoolCheck(byte port) throws DeviceException {
        openLine(port);
        return 0;
    }

    private static void checkChannel(byte port) throws DeviceException {
        if (port < 0 || port >= CHANNELS) {
            throw new DeviceException(2);
        }
    }

    private ArrayDeque<Byte> openLine(byte port) throws DeviceException {
        checkChannel(port);
        ArrayDeque<Byte> line = openPorts.get(port);
        if (line == null) {
            throw new DeviceException(3);
        }
        return line;
    }
}

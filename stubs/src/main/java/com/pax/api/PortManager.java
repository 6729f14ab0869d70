/*
 * Stand-in for the terminal's device library: serial channels 0..3, each looped back (what is sent on a channel is
 * received on it), or, while the system property standin.cable is set when the channel opens, a cable to the
 * stand-in terminal at that host:port (see standin.Cable).
 */
package com.pax.api;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import standin.Cable;

public class PortManager {
    private static final PortManager INSTANCE = new PortManager();
    private static final int CHANNELS = 4;

    private final Map<Byte, ArrayDeque<Byte>> openPorts = new HashMap<>();
    private final Map<Byte, Cable> cables = new HashMap<>();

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
        if (System.getProperty("standin.cable") != null) {
            connectCable(port, openPorts.get(port));
        }
    }

    /** What the terminal sends arrives on the channel's line. */
    private void connectCable(byte port, ArrayDeque<Byte> line) throws DeviceException {
        Cable cable;
        try {
            cable = new Cable();
        } catch (IOException e) {
            openPorts.remove(port);
            throw new DeviceException(16);
        }
        cables.put(port, cable);
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = cable.read(buffer, 0, buffer.length, 0)) > 0; ) {
                    synchronized (this) {
                        for (int i = 0; i < n; i++) {
                            line.add(buffer[i]);
                        }
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                // the channel closed
            }
        }, "port-cable");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void portClose(byte port) throws DeviceException {
        checkChannel(port);
        if (openPorts.remove(port) == null) {
            throw new DeviceException(3);
        }
        Cable cable = cables.remove(port);
        if (cable != null) {
            try {
                cable.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public synchronized void portSends(byte port, byte[] data) throws DeviceException {
        ArrayDeque<Byte> line = openLine(port);
        if (cables.containsKey(port)) {
            try {
                cables.get(port).write(data, data.length);
            } catch (IOException e) {
                throw new DeviceException(-16);
            }
            return;
        }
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

/* Stand-in for the terminal's device library: the terminal's identity. */
package com.pax.api;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private static final String SERIAL_NUMBER = "0821000157";

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public String getSerialNumber() {
        return SERIAL_NUMBER;
    }
}

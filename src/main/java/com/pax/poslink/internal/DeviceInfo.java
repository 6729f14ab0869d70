/*
 * Loads the device library's DeviceManager class through a loaded class loader, keeps the instance
 * its static getInstance returns, and reads the serial number from it by reflection. Any lookup or
 * invocation failure propagates as Exception.
 */
package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.peripheries.NeptuneBase;

/**
 * The terminal's identity, read from the device library's DeviceManager.
 */
public class DeviceInfo {
    private final Object deviceManager;

    public DeviceInfo(Context context) throws Exception {
        Class<?> clazz = NeptuneBase.loadDex(context).loadClass("com.pax.api.DeviceManager");
        deviceManager = clazz.getMethod("getInstance").invoke(null);
    }

    public String getSerialNumber() throws Exception {
        return (String) deviceManager.getClass().getMethod("getSerialNumber").invoke(deviceManager);
    }
}

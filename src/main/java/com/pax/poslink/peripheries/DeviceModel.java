package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.internal.DeviceInfo;
import com.pax.poslink.log.FileLogger;

/**
 * Peripherals Device model definition
 */
public class DeviceModel {

    /**
     * Aries 8 Device model
     */
    public static final String ARIES8 = "Aries8";
    /**
     * IM30 Android device
     */
    public static final String IM30="IM30";

    /**
     * E500 Device model
     */
    public static final String E500 = "E500";
    /**
     * E600 Device model
     */
    public static final String E600 = "E600";
    /**
     * E700 Device model
     */
    public static final String E700 = "E700";
    /**
     * E800 Device model
     */
    public static final String E800 = "E800";


    /**
     * A920 Device model
     */
    public static final String A920 = "A920";

    /**
     * A60 Device model
     */
    public static final String A60 = "A60";

    /**
     * A920Pro Device model
     */
    public static final String A920Pro = "A920Pro";

    /**
     * A80 Device model
     */
    public static final String A80 = "A80";

    /**
     * A930 Device model
     */
    public static final String A930 = "A930";


    /**
     * SK600 Device model
     */
    public static final String SK600 = "SK600";

    /**
     * SK700 Device model
     */
    public static final String SK700 = "SK700";

    /**
     * SK800 Device model
     */
    public static final String SK800 = "SK800";

    /**
     * Get device serial number.
     * @param context the Android context
     * @return  the device serial number. If an error occurred, return value is an empty string.
     */
    public static String getSN(Context context) {
        // Any failure, including one thrown while constructing DeviceInfo, is logged and turned
        // into an empty string, so callers never see an exception from here.
        try {
            DeviceInfo settings = new DeviceInfo(context);
            return settings.getSerialNumber();
        } catch (Exception e) {
            // The failure is printed to the console and also written through FileLogger, so it
            // appears in both places.
            e.printStackTrace();
            FileLogger.exception(e);
            return "";
        }
    }
}

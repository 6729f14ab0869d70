package com.pax.poslink.peripheries;

import android.content.Context;
import android.os.Build;

/**
 * Tells whether this device has a printer of its own.
 */
public class PrinterChecker {

    public static boolean hasBuiltInPrinter(Context context) {
        return POSLinkPrinter.SUPPORT_PRINT_DEVICE_MODEL.contains(Build.MODEL);
    }
}

package com.pax.poslink.internal;

/**
 * Tells whether a full-integration (on-terminal) session is running.
 */
public class ModeChecker {
    private static volatile boolean active;

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static boolean isFullIntegrationMode() {
        return active;
    }
}

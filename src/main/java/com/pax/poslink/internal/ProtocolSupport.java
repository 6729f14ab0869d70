package com.pax.poslink.internal;

/**
 * Whether the PJ framing may be negotiated before a resource upload. This build speaks the
 * classic framing only, so no handshake is sent.
 */
public class ProtocolSupport {
    private static final boolean ENABLED = false;

    public static boolean isSupported() {
        return true;
    }

    public static boolean isEnabled() {
        return ENABLED;
    }
}

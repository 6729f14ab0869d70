package com.pax.poslink.internal;

/**
 * Whether the PJ framing may be negotiated before a resource upload: a terminal that answers the
 * protocol query with PJ gets the file in PJ frames, one that does not in classic A18 frames.
 */
public class ProtocolSupport {
    public static boolean isSupported() {
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }
}

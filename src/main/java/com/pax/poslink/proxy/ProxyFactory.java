package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;

/**
 * Gives the relay for a link; null when the link has no relay (none is configured in CommSetting).
 */
public class ProxyFactory {
    public Proxy create(CommSetting commSetting) {
        return null;
    }
}

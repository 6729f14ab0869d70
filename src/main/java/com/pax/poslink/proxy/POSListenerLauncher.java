package com.pax.poslink.proxy;

/**
 * The POS-side listener that serves terminal relay requests; while it relays, no transaction may start.
 */
public class POSListenerLauncher {
    private static final POSListenerLauncher INSTANCE = new POSListenerLauncher();
    private volatile boolean proxyProcessing;

    public static POSListenerLauncher getInstance() {
        return INSTANCE;
    }

    public boolean isProxyProcessing() {
        return proxyProcessing;
    }
}

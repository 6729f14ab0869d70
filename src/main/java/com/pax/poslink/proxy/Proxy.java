package com.pax.poslink.proxy;

/**
 * Relays a terminal's P00 request to the host it names and hands back the host's answer, or
 * "HOST_CONNECT_ERROR" / "POS_CONNECT_ERROR".
 */
public interface Proxy {
    String proxyProcess(String request);
}

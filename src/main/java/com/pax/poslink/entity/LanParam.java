/*
 * Holds Ethernet settings as a mutable bean with a plain getter and setter per field and no
 * validation.
 */
package com.pax.poslink.entity;

/**
 * Ethernet settings: DHCP, or a static address with its mask, gateway and name servers.
 */
public class LanParam {
    /**
     * Defaults to false. The address strings below default to null, not "", so callers must handle
     * null before using them.
     */
    private boolean dhcp;
    /**
     * Addresses are kept as text and never parsed or checked here, so a malformed value such as
     * "192.168.1" passes through unchanged.
     */
    private String localIp;
    private String subnetMask;
    private String gateway;
    private String dns1;
    private String dns2;

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }
}

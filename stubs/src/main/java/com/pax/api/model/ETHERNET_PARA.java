/* Stand-in for the terminal's device library: static Ethernet settings. */
package com.pax.api.model;

public class ETHERNET_PARA {
    public String host_ip;
    public String host_mask;
    public String gw_ip;
    public String dns_ip1;
    public String dns_ip2;
}

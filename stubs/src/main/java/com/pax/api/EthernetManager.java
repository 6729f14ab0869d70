/* Stand-in for the terminal's device library: the Ethernet port, DHCP or a static address kept in memory. */
package com.pax.api;

import android.content.Context;

import com.pax.api.model.ETHERNET_PARA;

public class EthernetManager {
    private static final EthernetManager INSTANCE = new EthernetManager();

    private boolean open;
    private boolean dhcp;
    private ETHERNET_PARA staticParam;

    public static EthernetManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void ethOpen() {
        open = true;
    }

    public synchronized void openDhcp() throws DeviceException {
        checkOpen();
        dhcp = true;
    }

    /** Fails with code 1 when an address other than dns_ip2 is not valid. */
    public synchronized void ethSet(ETHERNET_PARA param) throws DeviceException {
        checkOpen();
        if (!MiscSettings.isIpv4(param.host_ip) || !MiscSettings.isIpv4(param.host_mask)
                || !MiscSettings.isIpv4(param.gw_ip) || !MiscSettings.isIpv4(param.dns_ip1)) {
            throw new DeviceException(1);
        }
        dhcp = false;
        staticParam = param;
    }

    private void checkOpen() throws DeviceException {
        if (!open) {
            throw new DeviceException(3);
        }
    }
}

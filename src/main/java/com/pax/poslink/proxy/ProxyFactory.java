package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;
import com.pax.poslink.internal.util.NumberParser;

/**
 * Gives the relay for a link: the TCP link's, null for a link that has none.
 */
public class ProxyFactory {
    public Proxy create(CommSetting commSetting) {
        if (commSetting != null && "TCP".equals(commSetting.getType())) {
            return new TcpProxy(commSetting.getDestIP().trim(), NumberParser.parseInt(commSetting.getDestPort()),
                    NumberParser.parseInt(commSetting.getTimeOut()));
        }
        return null;
    }
}

package com.pax.poslink.internal;

import com.pax.poslink.POSLinkCommon;

import java.util.ArrayList;

/**
 * Builds the protocol query sent before a resource upload: a classic framed A02 asking for the
 * terminal variable "protocol".
 */
public class ProtocolHandshake {
    public static void buildHandshake(ArrayList<String> out) {
        String body = "A02\u001c1.60\u001c\u001cprotocol\u0003";
        out.add("\u0002" + body + POSLinkCommon.lrc(body));
    }
}

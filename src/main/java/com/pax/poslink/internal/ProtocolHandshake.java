package com.pax.poslink.internal;

import java.util.ArrayList;

/**
 * Builds the protocol query sent before a resource upload: a classic framed A02 asking for the
 * terminal variable "protocol".
 */
public class ProtocolHandshake {
    public static void buildHandshake(ArrayList<String> out) {
        String body = "A02\u001c1.60\u001c\u001cprotocol\u0003";
        char lrc = 0;
        for (int i = 0; i < body.length(); i++) {
            lrc ^= body.charAt(i);
        }
        out.add("\u0002" + body + lrc);
    }
}

package com.pax.poslink.internal;

/**
 * Framing spoken with the terminal: the classic STX/ETX frames or the "PJ" JSON frames.
 */
public enum ProtocolType {
    PROTOCOL_TYPE_OLD,
    PROTOCOL_TYPE_PJ
}

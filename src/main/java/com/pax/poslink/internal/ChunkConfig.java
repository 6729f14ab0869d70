package com.pax.poslink.internal;

/**
 * Protocol agreed with the terminal and the largest data field (base64 chars) of one PJ chunk.
 */
public class ChunkConfig {
    public ProtocolType protocolType = ProtocolType.PROTOCOL_TYPE_OLD;
    public String maxDataLength = "";
}

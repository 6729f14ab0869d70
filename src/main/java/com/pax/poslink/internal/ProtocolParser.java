package com.pax.poslink.internal;

/**
 * Reads the terminal's answer to the protocol query: "A03 FS version FS code FS text FS value",
 * where value is "PJ,maxDataLength" for the PJ framing and anything else for the classic one.
 */
public class ProtocolParser {
    public static ChunkConfig parseProtocol(String reply) {
        ChunkConfig config = new ChunkConfig();
        String[] fields = reply.split("\u001c", -1);
        if (fields.length > 4 && "000000".equals(fields[2]) && fields[4].startsWith("PJ,")) {
            config.protocolType = ProtocolType.PROTOCOL_TYPE_PJ;
            config.maxDataLength = fields[4].substring(3).trim();
        }
        return config;
    }
}

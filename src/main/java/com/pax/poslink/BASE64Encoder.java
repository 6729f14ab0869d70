package com.pax.poslink;

/**
 * Base64 of part of a buffer, without line breaks; "" for an empty part.
 */
class BASE64Encoder {
    static String encode(byte[] buf, int off, int len) {
        if (len <= 0) {
            return "";
        }
        return java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(buf, off, off + len));
    }
}

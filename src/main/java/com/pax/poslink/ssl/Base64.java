package com.pax.poslink.ssl;

import java.nio.charset.StandardCharsets;

/**
 * Base64 with the flag values of android.util.Base64 (2 = no line wrap; 0 = default).
 */
public class Base64 {
    public static final int NO_WRAP = 2;

    public static String encodeToString(byte[] input, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return java.util.Base64.getEncoder().encodeToString(input);
        }
        return java.util.Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(input) + "\n";
    }

    public static String decodeToString(String input, int flags) {
        return new String(java.util.Base64.getMimeDecoder().decode(input), StandardCharsets.ISO_8859_1);
    }
}

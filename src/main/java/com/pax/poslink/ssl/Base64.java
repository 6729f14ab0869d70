package com.pax.poslink.ssl;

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

    public static byte[] decode(String input, int flags) {
        return java.util.Base64.getMimeDecoder().decode(input);
    }

    public static String decodeToString(String input, int flags) {
        // the packers encode with the platform charset
        return new String(decode(input, flags));
    }
}

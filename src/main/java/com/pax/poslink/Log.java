/*
 * Formats protocol text for logs so that control bytes stay visible, and forwards exceptions to
 * the logger that LogStaticWrapper returns.
 */
package com.pax.poslink;

import com.pax.poslink.util.LogStaticWrapper;

/**
 * Static logging helpers of the library.
 */
public class Log {

    public static void exceptionLog(Throwable e) {
        LogStaticWrapper.getLog().exceptionLog(e);
    }

    /**
     * Any char outside 0x20..0x7E becomes [XX], so STX (0x02) prints as "[02]"; %02X sets only a
     * minimum width, so a char above 0xFF prints with more digits.
     */
    public static String convert2Hex(String msg) {
        if (msg == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : msg.toCharArray()) {
            if (c < 0x20 || c > 0x7E) {
                sb.append(String.format("[%02X]", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The message with a direction mark: 0 sent, 1 received. */
    public static String convert2Hex(String msg, int direction) {
        return (direction == 0 ? "SEND: " : "RECV: ") + convert2Hex(msg);
    }

    /**
     * ISO-8859-1 maps each byte to one char in 0..255, so every unprintable byte shows as exactly
     * two hex digits.
     */
    public static String convert2Hex(byte[] data, int off, int len, int direction) {
        return convert2Hex(new String(data, off, len, java.nio.charset.StandardCharsets.ISO_8859_1), direction);
    }
}

/*
 * Helpers that parse and test strings without throwing.
 */
package com.pax.poslink.internal.util;

/**
 * Lenient number parsing and empty checks.
 */
public class NumberParser {

    /**
     * Returns 0 for null, for non-numbers and for values out of int range, such as "2147483648". A
     * 0 result therefore cannot be told apart from an input of "0". Surrounding spaces and a sign
     * are accepted.
     */
    public static int parseInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /**
     * Only ASCII digits pass, so "-5", " 5" and "" are all false.
     */
    public static boolean isNumeric(String s) {
        return !isEmpty(s) && s.matches("[0-9]+");
    }
}

/*
 * Copies bytes between List<Byte> and byte arrays, and counts a byte value in a boxed array.
 */
package com.pax.poslink.util;

import java.util.List;

/**
 * Byte list and array helpers.
 */
public class ArrayUtil {

    public static byte[] byteListToArray(List<Byte> list) {
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            // A null element fails unboxing with NullPointerException.
            out[i] = list.get(i);
        }
        return out;
    }

    public static int countOccurrences(Byte[] array, byte value) {
        int count = 0;
        for (Byte b : array) {
            // Null elements are skipped rather than counted.
            if (b != null && b == value) {
                count++;
            }
        }
        return count;
    }

    public static void addByteArray(List<Byte> list, byte[] src) {
        addByteArray(list, src, 0, src.length);
    }

    public static void addByteArray(List<Byte> list, byte[] src, int off, int len) {
        // If off + len runs past src, the bytes before the bad index are already added when the
        // exception is thrown.
        for (int i = off; i < off + len; i++) {
            list.add(src[i]);
        }
    }
}

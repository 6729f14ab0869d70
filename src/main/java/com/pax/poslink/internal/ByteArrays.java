package com.pax.poslink.internal;

/**
 * Byte-array copies and comparison for the contactless card frames.
 */
public class ByteArrays {

    /** dst[0..len) = src[0..len) */
    public static void copy(byte[] dst, byte[] src, int len) {
        System.arraycopy(src, 0, dst, 0, len);
    }

    /** dst[0..len) = src[srcOffset..srcOffset+len) */
    public static void copyFrom(byte[] dst, byte[] src, int srcOffset, int len) {
        System.arraycopy(src, srcOffset, dst, 0, len);
    }

    /** dst[dstOffset..dstOffset+len) = src[0..len) */
    public static void copyTo(byte[] dst, int dstOffset, byte[] src, int len) {
        System.arraycopy(src, 0, dst, dstOffset, len);
    }

    /** Same as {@link #copyTo}. */
    public static void copyInto(byte[] dst, int dstOffset, byte[] src, int len) {
        copyTo(dst, dstOffset, src, len);
    }

    public static void copyRange(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len) {
        System.arraycopy(src, srcOffset, dst, dstOffset, len);
    }

    /** 0 when a[aOffset..aOffset+len) equals b[0..len), else the difference of the first unequal bytes. */
    public static int compare(byte[] a, int aOffset, byte[] b, int len) {
        for (int i = 0; i < len; i++) {
            if (a[aOffset + i] != b[i]) {
                return a[aOffset + i] - b[i];
            }
        }
        return 0;
    }
}

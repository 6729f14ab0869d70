package com.pax.poslink.internal;

/**
 * One block of the device's cipher.
 */
public interface ComputingCipher {
    /**
     * @param mode 1 to encrypt, 0 to decrypt
     * @return the result block, or an empty array when the device failed
     */
    byte[] des(byte[] data, byte[] key, byte mode);
}

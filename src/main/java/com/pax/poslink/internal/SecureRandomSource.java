/*
 * Supplies random bytes for handshakes through a SecureRandom held by each instance.
 */
package com.pax.poslink.internal;

import android.content.Context;

import java.security.SecureRandom;

/**
 * Random numbers from the platform's secure generator.
 */
public class SecureRandomSource implements RandomSource {
    private final SecureRandom random = new SecureRandom();

    public SecureRandomSource(Context context) {
    }

    @Override
    public byte[] getRandom(int length) {
        // A length of 0 gives an empty array, and a negative length throws
        // NegativeArraySizeException.
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}

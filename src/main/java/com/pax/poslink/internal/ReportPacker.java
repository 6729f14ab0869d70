package com.pax.poslink.internal;

import android.content.Context;

import java.security.SecureRandom;

/**
 * Random numbers from the platform's secure generator.
 */
public class ReportPacker implements ManagePacker {
    private final SecureRandom random = new SecureRandom();

    public ReportPacker(Context context) {
    }

    @Override
    public byte[] getRandom(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}

package com.pax.poslink.internal;

import com.pax.poslink.exceptions.BaseSystemException;

/**
 * Source of the random numbers a card handshake sends.
 */
public interface RandomSource {
    byte[] getRandom(int length) throws BaseSystemException;
}

/*
 * Declares the contactless reader's operations, each reporting failure as PiccException: opening
 * and closing the reader, detecting a card, setting exchange parameters, raw command exchange,
 * block authentication, reads, writes and value operations.
 */
package com.pax.poslink.internal;

import com.pax.poslink.exceptions.PiccException;

/**
 * Contactless reader primitives.
 */
public interface PiccOperations {
    void open() throws PiccException;

    void close() throws PiccException;

    PiccCardData.CardInfo detect(byte mode) throws PiccException;

    void setup(byte mode, PiccReader.ExchangeParam param) throws PiccException;

    byte[] cmdExchange(byte[] data, int mode) throws PiccException;

    void authority(byte keyType, byte block, byte[] key, byte[] serial) throws PiccException;

    byte[] readBlock(byte block) throws PiccException;

    void writeBlock(byte block, byte[] data) throws PiccException;

    void operate(byte operation, byte block, byte[] value, byte destBlock) throws PiccException;
}

package com.pax.poslink.print;

/**
 * Print data that cannot be laid out: an unknown tag or a barcode the printer cannot render.
 */
public class PrintDataException extends Exception {

    public PrintDataException(String message) {
        super(message);
    }
}

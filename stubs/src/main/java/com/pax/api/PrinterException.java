/* Stand-in for the terminal's device library: a printer failure, with the byte code the printer reports (2 = out of paper, 98 = invalid argument). */
package com.pax.api;

public class PrinterException extends Exception {
    public final byte exceptionCode;

    public PrinterException(int exceptionCode) {
        super("printer error " + exceptionCode);
        this.exceptionCode = (byte) exceptionCode;
    }
}

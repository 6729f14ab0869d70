/* Stand-in for the terminal's device library: a modem failure, with the byte code the modem reports. */
package com.pax.api;

public class ModemException extends Exception {
    public final byte exceptionCode;

    public ModemException(int exceptionCode) {
        super("modem error " + exceptionCode);
        this.exceptionCode = (byte) exceptionCode;
    }
}

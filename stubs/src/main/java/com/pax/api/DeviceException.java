/* Stand-in for the terminal's device library: a device's failure, with the int code the contactless reader, serial ports and other devices report. */
package com.pax.api;

public class DeviceException extends Exception {
    public final int exceptionCode;

    public DeviceException(int exceptionCode) {
        super("device error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }
}

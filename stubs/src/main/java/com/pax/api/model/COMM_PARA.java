/* Stand-in for the terminal's device library: dial settings of the modem; TimeOut is in units of 100 ms. */
package com.pax.api.model;

public class COMM_PARA {
    public byte SSETUP;
    public byte AsMode;
    public byte DTIMES;
    public byte TimeOut;
    public byte DP;
}

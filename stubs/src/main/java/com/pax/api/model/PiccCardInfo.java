/* Stand-in for the terminal's device library: what the contactless reader found; Other holds ATQA at 1..2 and the SAK after the serial's slot (5 for a 4-byte serial). */
package com.pax.api.model;

public class PiccCardInfo {
    public byte CardType;
    public byte[] SerialInfo;
    public byte CID;
    public byte[] Other;
}

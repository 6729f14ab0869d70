/*
 * Derives card technology codes from a card's serial number and the reader's response data. The
 * constructor picks trailing extra bytes out of the response and takes the last of them as the
 * SAK. From that it records code 9 or code 8 in techList. hasTech answers membership queries
 * against that list, and the extra bytes stay readable within the package for further
 * classification.
 */
package com.pax.poslink.peripheries.tech;

import java.util.ArrayList;
import java.util.List;

public class CardInfo {

    // SAK values that are treated as MIFARE Classic
    private static final byte[] CLASSIC_SAK_CODES = {
            0x01,
            0x08,
            0x09,
            0x10,
            0x11,
            0x18,
            0x28,
            0x38,
            (byte) 0x88,
            (byte) 0x98,
            (byte) 0xB8,
    };

    private final byte[] serialInfo;
    private byte[] responseData;
    private byte[] extraBytes;
    private List<Integer> techList;

    /**
     * constructor
     * @param serialInfo
     */
    public CardInfo(byte[] serialInfo, byte[] responseData) {
        this.serialInfo = serialInfo;
        this.responseData = responseData;
        initTechnologies();
    }

    /**
     * Requires responseData to hold at least 6, 7 or 8 bytes for a 4-byte, 7-byte or other-length
     * serial; a shorter array throws ArrayIndexOutOfBoundsException. Example: a 7-byte serial
     * yields extraBytes {responseData[5], responseData[6]}, so the SAK is responseData[6].
     */
    private void initTechnologies() {
        // The extra bytes depend on the serial number length; the last of them is the SAK
        if (serialInfo.length == 4) {
            extraBytes = new byte[]{responseData[5]};
        } else if (serialInfo.length == 7){
            extraBytes = new byte[]{responseData[5], responseData[6]};
        } else {
            extraBytes = new byte[]{responseData[5], responseData[6], responseData[7]};
        }
        techList = new ArrayList<Integer>();
        List<String> typeList = new ArrayList<String>();

        byte SAK = extraBytes[extraBytes.length - 1];
        // SAK 0x00 with first serial byte 0x04 is a MIFARE Ultralight
        if (SAK == 0 && serialInfo[0] == 4) {
            typeList.add(MifareUltralight.class.getName());
            techList.add(9);
        } else if (matchesClassicSak()) {
            typeList.add(MifareClassic.class.getName());
            techList.add(8);
        }
    }

    /**
     * Linear scan of CLASSIC_SAK_CODES against the last extra byte. Both sides are signed bytes,
     * so 0x88 matches as -120 on each side without masking.
     */
    private boolean matchesClassicSak() {
        for (byte classicSak : CLASSIC_SAK_CODES) {
            if (classicSak == extraBytes[extraBytes.length - 1]) {
                return true;
            }
        }
        return false;
    }

    byte[] getExtraBytes() {
        return extraBytes;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    public boolean hasTech(int technology){
        return techList.contains(technology);
    }
}

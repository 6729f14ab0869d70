package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.internal.PiccCardData;
import com.pax.poslink.internal.PiccReader;
import com.pax.poslink.peripheries.tech.CardInfo;

/**
 * The terminal's contactless reader: opens it, finds the MIFARE card in its field and tells what
 * it is; MifareClassic.get and MifareUltralight.get then work on that card through the same reader.
 */
public class POSLinkPicc {
    private final PiccReader reader;

    private POSLinkPicc(PiccReader reader) {
        this.reader = reader;
    }

    public static POSLinkPicc getInstance(Context context) {
        return new POSLinkPicc(PiccReader.getInstance(context));
    }

    public void open() throws PiccException {
        reader.open();
    }

    public void close() throws PiccException {
        reader.close();
    }

    /**
     * @return the card in the field, or null when none answers
     */
    public CardInfo detect() throws PiccException {
        PiccCardData.CardInfo card = reader.detect((byte) 'M');
        if (card == null) {
            return null;
        }
        return new CardInfo(card.getSerialInfo(), card.getOther());
    }
}

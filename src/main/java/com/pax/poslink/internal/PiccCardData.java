package com.pax.poslink.internal;

/**
 * What the contactless reader found in its field.
 */
public class PiccCardData {

    public static class CardInfo {
        private final byte[] serialInfo;
        private final byte cardType;
        private final byte cid;
        private final byte[] other;

        public CardInfo(byte[] serialInfo, byte cardType, byte cid, byte[] other) {
            this.serialInfo = serialInfo;
            this.cardType = cardType;
            this.cid = cid;
            this.other = other;
        }

        public byte[] getSerialInfo() {
            return serialInfo;
        }

        public byte getCardType() {
            return cardType;
        }

        public byte getCid() {
            return cid;
        }

        /**
         * The reader's response data; it carries the SAK read by tech.CardInfo.
         */
        public byte[] getOther() {
            return other;
        }
    }
}

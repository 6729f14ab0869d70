/*
 * Wraps a contactless MIFARE Ultralight card behind the shared PiccReader transport: get screens
 * the CardInfo, and the constructor probes the card with two commands to classify it as EV1, C or
 * plain Ultralight. Every card command goes through transceive, which first pushes an exchange
 * mode with writeConfig and then calls transport.cmdExchange, so the mode set last governs each
 * frame. authentication dispatches on the stored cardType to a three-pass DES handshake for
 * Ultralight C or a single password frame for EV1. The CBC helpers chain through the caller's
 * 8-byte array, so the handshake depends on calling them in order on the same cInput.
 */
package com.pax.poslink.peripheries.tech;

import com.pax.poslink.exceptions.BaseSystemException;
import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.internal.ByteArrays;
import com.pax.poslink.internal.RandomSource;
import com.pax.poslink.internal.ComputingCipher;
import com.pax.poslink.internal.PiccOperations;
import com.pax.poslink.internal.SecureRandomSource;
import com.pax.poslink.internal.DesComputer;
import com.pax.poslink.internal.PiccReader;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Arrays;

public class MifareUltralight extends BasicTechnology {
    /**
     * All card I/O goes through this reader; getType reports TYPE_UNKNOWN when it is null.
     */
    private PiccOperations transport = PiccReader.getInstance(null);
    /**
     * Set only by the constructor to TYPE_ULTRALIGHT, TYPE_ULTRALIGHT_C or TYPE_ULTRALIGHT_EV1,
     * and used by authentication to pick the handshake.
     */
    private int cardType;

    public static final int TYPE_ULTRALIGHT = 1;
    public static final int TYPE_ULTRALIGHT_C = 2;
    public static final int TYPE_ULTRALIGHT_EV1 = 3;
    public static final int TYPE_UNKNOWN = -1;

    public static final int PAGE_SIZE = 4;

    /**
     * DES block primitive behind encryptBlock and decryptBlock, used only by the Ultralight C
     * handshake.
     */
    private ComputingCipher cipher;
    /**
     * Source of the 8-byte rndA that the Ultralight C handshake sends to the card.
     */
    private RandomSource randomSource;

    /**
     * cardInfo is not read here; the card is classified purely by which probe frames it answers.
     */
    private MifareUltralight(CardInfo cardInfo) {
        cipher = new DesComputer(null);
        randomSource = new SecureRandomSource(null);

        byte[] ev1ProbeCommand = new byte[]{0x60};
        byte[] ultralightCProbeCommand = new byte[]{0x1A, 0x00};

        // check ultralight EV1
        try {
            // If the card answers the 0x60 frame without a PiccException it is taken as EV1 and
            // probing stops; a throw falls through to the C probe.
            transceive(ev1ProbeCommand);
            cardType = TYPE_ULTRALIGHT_EV1;
            LogStaticWrapper.getLog().v("Card Type: Mifare Ultralight EV1");
            return;
        } catch (PiccException ignore) {
        }

        // check ultralight C
        try {
            // Polling is reset before the 0x1A 0x00 probe; if the probe or any of the following
            // close, open or detect calls throws, control drops to the
            // fallback below, which overwrites cardType with TYPE_ULTRALIGHT even though it was
            // just set to C.
            transport.detect((byte) 77);
            transceive(ultralightCProbeCommand);
            cardType = TYPE_ULTRALIGHT_C;
            transport.close();
            transport.open();
            transport.detect((byte) 77);
            LogStaticWrapper.getLog().v("Card Type: Mifare Ultralight C");
            return;
        } catch (PiccException ignore) {
        }

        // if not include ultralight EV1 or ultralight C, it must be ultralight
        try {
            // Errors are ignored here too, so construction never throws and any card that answered
            // neither probe defaults to TYPE_ULTRALIGHT.
            transport.detect((byte) 77);
        } catch (PiccException ignore) {
        }
        cardType = TYPE_ULTRALIGHT;
        LogStaticWrapper.getLog().v("Card Type: Mifare Ultralight");
    }

    public static MifareUltralight get(CardInfo cardInfo) {
        // Returns null instead of throwing when the card lacks tech code 9 or no reader instance
        // exists, so callers must null-check the result.
        if (!cardInfo.hasTech(9) || PiccReader.getInstance(null) == null) {
            LogStaticWrapper.getLog().v("The card is not a MifareUltralight");
            return null;
        }
        return new MifareUltralight(cardInfo);
    }

    public int getType() {
        if (transport == null) {
            return TYPE_UNKNOWN;
        } else {
            return cardType;
        }
    }

    // authentication for ultralight C or ultralight EV1
    public boolean authentication(byte[] key) throws PiccException {
        boolean authSuccess = false;
        // The 16-byte key length is checked before any I/O and its PARAMETER_ERROR propagates,
        // whereas a PiccException during the handshake itself is logged and reported as false.
        if (cardType == TYPE_ULTRALIGHT_C) {
            if (key.length != 16) {
                throw new PiccException(EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# Key must be 16-bytes"));
            }
            try {
                authSuccess = authenticateUltralightC(key);
            } catch (PiccException e) {
                LogStaticWrapper.getLog().v("authentication failure! Error: " + e.getErrMsg());
            }
        } else if (cardType == TYPE_ULTRALIGHT_EV1) {
            // No key length check on this path; whatever bytes are given are appended to the 0x1B
            // frame.
            try {
                authSuccess = authenticateUltralightEV1(key);
            } catch (PiccException e) {
                LogStaticWrapper.getLog().v("authentication failure! Error: " + e.getErrMsg());
            }
        } else {
            // Plain Ultralight cards raise DEVICES_ERR_NO_SUPPORT rather than returning false.
            LogStaticWrapper.getLog().v("Authentication only Support ULTRALIGHT_C and ULTRALIGHT_EV1");
            throw new PiccException(EPiccException.DEVICES_ERR_NO_SUPPORT);
        }
        return authSuccess;
    }

    public byte[] readPages(int pageOffset) throws PiccException {
        // Sends 0x30 plus the page as one byte under the default mode 3 and returns the raw
        // response unchanged; the number of bytes returned is whatever the transport delivers.
        checkPageIndex(pageOffset);

        return transceive(new byte[]{0x30, (byte) pageOffset});
    }

    public void writePage(int pageOffset, byte[] data) throws PiccException {
        checkPageIndex(pageOffset);

        // Frame is 0xA2, page, then data as given with no length check, e.g. a 4-byte page gives a
        // 6-byte frame. It is sent with mode 1 instead of 3 and the response is discarded, so only
        // a PiccException signals failure.
        byte[] frame = new byte[2 + data.length];
        frame[0] = (byte) 0xA2;
        frame[1] = (byte) pageOffset;
        System.arraycopy(data, 0, frame, 2, data.length);
        transceive(frame, (byte) 1);
    }


    public byte[] transceive(byte[] data) throws PiccException {
        // Mode 3 is the default used by reads, the constructor probes and EV1 authentication.
        return transceive(data, (byte) 3);
    }

    public byte[] transceive(byte[] data, byte mode) throws PiccException {
        // writeConfig must run before exchange so the frame goes out under this call's mode rather
        // than whatever an earlier call left; 20 is passed to exchange, while the C handshake
        // passes 200.
        writeConfig(mode);

        return transport.cmdExchange(data, 20);
    }

    private boolean authenticateUltralightC(byte[] key) throws PiccException {
        boolean authSuccess;
        byte[] responseRndB;
        byte[] encryRndB;
        byte[] eInput;
        byte[] encryData;
        byte[] rndB;
        byte[] eOutput;
        byte[] cInput = new byte[8];
        byte[] apdu = new byte[30];
        byte[] sessionRandomNum = new byte[10];
        byte[] encryInput = new byte[16];

        // The zeroed cInput is the initial chaining block; decryptCbc and encryptCbc overwrite it
        // as they run, so it carries each stage's last block into the next call and must not be
        // replaced between steps.
        Arrays.fill(cInput, (byte) 0);
        Arrays.fill(apdu, (byte) 0);

        // step1: send auth command 0x1A00
        apdu[0] = 0x1A;
        apdu[1] = 0x00;
        // get response, expect 0xaf
        byte[] authCommand = new byte[2];
        // Copies the first two bytes of apdu, giving the 2-byte frame 0x1A 0x00.
        ByteArrays.copy(authCommand, apdu, 2);

        // Mode 3 is set once here; the second exchange in step 3 relies on it still being in
        // effect.
        writeConfig((byte) 3);

        responseRndB = transport.cmdExchange(authCommand, 200);

        // step2: recv 0xaf + ek(rndB); send 0xaf + ek(rndA + rotated rndB)
        if (responseRndB.length == 9 && responseRndB[0] == (byte) 0xAF) {
            // Only a 9-byte reply starting with 0xAF is accepted, bytes 1..8 being ek(rndB);
            // anything else is logged in hex and returns false.
            encryRndB = new byte[8];

            // extract ek(rndB)
            ByteArrays.copyFrom(encryRndB, responseRndB, 1, 8);
            // With a 16-byte key the result is 16 bytes of which only the first 8 hold rndB; the
            // call also leaves ek(rndB) in cInput as the chaining value for the next step.
            rndB = decryptCbc(cInput, key, encryRndB);

            // add 8 bytes session random num
            try {
                // If getRandom throws, the exception is only printed and the handshake continues
                // with the array already held in sessionRandomNum.
                sessionRandomNum = randomSource.getRandom(8);
            } catch (BaseSystemException e) {
                e.printStackTrace();
            }
            // encryInput[0..7] becomes rndA, the first 8 bytes of sessionRandomNum.
            ByteArrays.copy(encryInput, sessionRandomNum, 8);
            // rotate 1 byte for rndB
            ByteArrays.copyRange(encryInput, 8, rndB, 1, 7);
            // Rotation example: rndB bytes b0..b7 become encryInput[8..15] = b1..b7, b0.
            encryInput[15] = rndB[0];
            apdu[0] = (byte) 0xAF;
            // Each 8-byte block is XORed with cInput and ciphered, and the result is written back
            // to cInput, so the two output blocks are chained and cInput ends holding the second
            // block, which is the chaining value for the card's reply.
            encryData = encryptCbc(cInput, key, encryInput);
            ByteArrays.copyTo(apdu, 1, encryData, encryData.length);

            byte[] frame = new byte[17];
            // The frame is 0xAF followed by the 16 ciphered bytes, 17 bytes in all.
            ByteArrays.copy(frame, apdu, 17);

            // step3: recv 0x00 + ek(rotated rndA) and check it
            byte[] responseRndA;
            responseRndA = transport.cmdExchange(frame, 200);

            // A valid step-3 reply is exactly 9 bytes with 0x00 first; other replies are logged
            // and give false.
            if (responseRndA.length == 9 && responseRndA[0] == (byte) 0x00) {
                // 取前8字节的密文
                eInput = new byte[8];
                ByteArrays.copyFrom(eInput, responseRndA, 1, 8);
                // The first 8 bytes of eOutput should be rndA rotated left by one byte.
                eOutput = decryptCbc(cInput, key, eInput);

                // rotated rndA: bytes 1..7 of rndA followed by byte 0
                int diff = ByteArrays.compare(sessionRandomNum, 1, eOutput, 7);
                if (diff != 0) {
                    LogStaticWrapper.getLog().v("authentication UltralightC failure!");
                    authSuccess = false;
                } else {
                    // if two byte not equal, then authentication is failed
                    if (sessionRandomNum[0] != eOutput[7]) {
                        LogStaticWrapper.getLog().v("authentication UltralightC failure!");
                        authSuccess = false;
                    } else {
                        LogStaticWrapper.getLog().v("authentication UltralightC success!");
                        authSuccess = true;
                    }
                }
            } else {
                LogStaticWrapper.getLog().v("authentication UltralightC failure! Error Code: " + bytesToHex(responseRndA));
                authSuccess = false;
            }
        } else {
            LogStaticWrapper.getLog().v("authentication UltralightC failure! Error Code: " + bytesToHex(responseRndB));
            authSuccess = false;
        }
        return authSuccess;
    }

    private boolean authenticateUltralightEV1(byte[] key) throws PiccException {
        boolean authSuccess;
        // Frame is 0x1B followed by the key bytes, e.g. a 4-byte key gives a 5-byte frame.
        byte[] frame = new byte[key.length + 1];
        frame[0] = 0x1B;
        ByteArrays.copyTo(frame, 1, key, key.length);
        byte[] response = transceive(frame);

        // Only the reply length is checked; a 2-byte reply counts as success whatever its
        // contents.
        if (response.length != 2) {
            LogStaticWrapper.getLog().v("authentication UltralightEV1 failure! Error Code: " + bytesToHex(response));
            authSuccess = false;
        } else {
            LogStaticWrapper.getLog().v("authentication UltralightEV1 success!");
            authSuccess = true;
        }
        return authSuccess;
    }

    private static void checkPageIndex(int pageOffset) throws PiccException {
        // 1 << 8 is 256, so only 0..255 pass, the values that survive the (byte) cast in the
        // command frame unchanged; 256 would otherwise wrap to page 0.
        if (pageOffset < 0 || pageOffset >= 1 << 8)
            throw new PiccException(EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# page out of bounds: " + pageOffset));
    }

    private byte[] encryptBlock(byte[] key, byte[] data) {
        // Passes mode 1 to cipher.des; decryptBlock differs only in passing mode 0.
        return cipher.des(data, key, (byte) 1);
    }

    private byte[] decryptBlock(byte[] key, byte[] data) {
        return cipher.des(data, key, (byte) 0);
    }

    /**
     * For each 8-byte block this applies decryptBlock, XORs the result with iv, then copies
     * the input block into iv, so the caller's array ends holding the last input block.
     * Output is always 16 bytes; only dataLen/8 blocks are filled, bytes past a multiple of 8 are
     * ignored, and key lengths other than 8, 16 or 24 return all zeros.
     */
    private byte[] decryptCbc(byte[] iv, byte[] key, byte[] datain) {
        int keyLen = key.length;
        int dataLen = datain.length;
        byte[] dataout = new byte[16];
        byte[] block = new byte[8];

        if (keyLen == 8) { // 单DES
            for (int i = 0; i < dataLen / 8; i++) {
                ByteArrays.copyFrom(block, datain, i * 8, 8);

                byte[] eData = decryptBlock(key, block);

                ByteArrays.copyTo(dataout, i * 8, eData, 8);
                // exclusive or
                for (int j = 0; j < 8; j++) {
                    dataout[i * 8 + j] ^= iv[j];
                }
                ByteArrays.copyFrom(iv, datain, i * 8, 8);
            }
        } else if (keyLen == 16) { // 双倍长DES
            byte[] kL = new byte[8];
            byte[] kR = new byte[8];

            ByteArrays.copyFrom(kL, key, 0, 8);
            ByteArrays.copyFrom(kR, key, 8, 8);

            for (int i = 0; i < dataLen / 8; i++) {
                ByteArrays.copyFrom(block, datain, i * 8, 8);
                // d(key, e(kR, d(key, ai)))
                byte[] eData = decryptBlock(key, block);
                eData = encryptBlock(kR, eData);
                eData = decryptBlock(key, eData);

                ByteArrays.copyTo(dataout, i * 8, eData, 8);
                // exclusive or
                for (int j = 0; j < 8; j++) {
                    dataout[i * 8 + j] ^= iv[j];
                }
                ByteArrays.copyFrom(iv, datain, i * 8, 8);
            }
        } else if (keyLen == 24) { // 三重DES
            byte[] k1 = new byte[8];
            byte[] k2 = new byte[8];
            byte[] k3 = new byte[8];

            ByteArrays.copyFrom(k1, key, 0, 8);
            ByteArrays.copyFrom(k2, key, 8, 8);
            ByteArrays.copyFrom(k3, key, 16, 8);

            for (int i = 0; i < dataLen / 8; i++) {
                ByteArrays.copyFrom(block, datain, i * 8, 8);
                // d(key, e(k2, d(k3, ai)))
                byte[] eData = decryptBlock(k3, block);
                eData = encryptBlock(k2, eData);
                eData = decryptBlock(key, eData);

                ByteArrays.copyTo(dataout, i * 8, eData, 8);
                // exclusive or
                for (int j = 0; j < 8; j++) {
                    dataout[i * 8 + j] ^= iv[j];
                }
                ByteArrays.copyFrom(iv, datain, i * 8, 8);
            }
        }
        return dataout;
    }

    /**
     * Each input block is XORed into the running chaining value and ciphered, and the result
     * becomes the next chaining value. The 8- and 24-byte branches XOR straight into the caller's
     * array on the first block, while the 16-byte branch works on a copy and writes each output
     * block back into iv.
     */
    private byte[] encryptCbc(byte[] iv, byte[] key, byte[] datain) {
        int keyLen = key.length;
        int dataLen = datain.length; // 数据长度
        byte[] dataout = new byte[dataLen];

        byte[] byteIv = iv;
        if (keyLen == 8)  // 单DES
        {
            for (int i = 0; i < dataLen / 8; i++) {
                for (int j = 0; j < 8; j++) {
                    byteIv[j] ^= datain[i * 8 + j];
                }

                byteIv = encryptBlock(key, byteIv);
                ByteArrays.copyTo(dataout, i * 8, byteIv, 8);
            }
        } else if (keyLen == 16)  // 双倍长DES
        {
            byte[] kL = new byte[8];
            byte[] kR = new byte[8];
            byte[] tmp = new byte[iv.length];

            ByteArrays.copy(tmp, iv, 8);

            ByteArrays.copyFrom(kL, key, 0, 8);
            ByteArrays.copyFrom(kR, key, 8, 8);

            for (int i = 0; i < dataLen / 8; i++) {
                for (int j = 0; j < 8; j++) {
                    tmp[j] ^= datain[i * 8 + j];
                }
                // e(kL, d(kR, e(kL, ai)))
                byteIv = encryptBlock(kL, tmp);
                byteIv = decryptBlock(kR, byteIv);
                tmp = encryptBlock(kL, byteIv);

                ByteArrays.copyTo(dataout, i * 8, tmp, 8);

                // Writing each block back leaves the latest output block in the caller's array;
                // authenticateUltralightC relies on this as the chaining value when it processes
                // the card's step-3 reply.
                ByteArrays.copy(iv, tmp, tmp.length);
            }
        } else if (keyLen == 24)  // 三重DES
        {
            byte[] k1 = new byte[8];
            byte[] k2 = new byte[8];
            byte[] k3 = new byte[8];

            ByteArrays.copyFrom(k1, key, 0, 8);
            ByteArrays.copyFrom(k2, key, 8, 8);
            ByteArrays.copyFrom(k3, key, 16, 8);

            for (int i = 0; i < dataLen / 8; i++) {
                for (int j = 0; j < 8; j++) {
                    byteIv[j] ^= datain[i * 8 + j];
                }
                // e(k3, d(k2, e(k1, ai)))
                byteIv = encryptBlock(k1, byteIv);
                byteIv = decryptBlock(k2, byteIv);
                byteIv = encryptBlock(k3, byteIv);

                ByteArrays.copyTo(dataout, i * 8, byteIv, 8);
            }
        }
        return dataout;
    }

    /**
     * Sends value 0x01 and the given mode under parameter tag 0x57; a PiccException is swallowed,
     * so the following exchange runs with whatever setting the reader already held.
     */
    private void writeConfig(byte mode) {
        PiccReader.ExchangeParam param = new PiccReader.ExchangeParam();
        param.setValue((byte) 0x01);
        param.setW(mode);
        try {
            transport.setup((byte) 0x57, param);
        } catch (PiccException ignore) {
        }
    }

    /**
     * Renders bytes as lowercase hex with a trailing comma, e.g. {0x0A, 0xFF} gives "0x0a,0xff,";
     * null or empty input yields null.
     */
    private String bytesToHex(byte[] bytes) {
        String msg;
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length == 0) {
            msg = null;
        } else {
            for (int i = 0; i < bytes.length; i++) {
                sb.append("0x");
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex + ",");
            }
            msg = sb.toString();
        }
        return msg;
    }
}

package com.pax.poslink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Fills a ManageResponse from an A reply split on FS: the result code and text, then the fields of
 * the replies that carry any (A03 variables, A07 dialog button, A09 signature, A51 account input
 * in the order of ACCOUNT_FIELDS, A77 MIFARE block).
 * The signature is also written to the file sigSavePath names (relative to appDataFolder unless
 * absolute) when one is given.
 */
class ManageUnpacker {
    private static final String[] ACCOUNT_FIELDS = {"EntryMode", "Track1Data", "Track2Data", "Track3Data", "PAN",
            "MaskedPAN", "BarcodeType", "BarcodeData", "KSN", "EncryptionTransmissionBlock", "ContactlessTransactionPath",
            "AuthorizationResult", "SignatureFlag", "OnlinePINFlag", "EMVData", "EncryptedEMVTLVData",
            "EncryptedSensitiveTLVData", "ExpiryDate", "CardHolderName", "ServiceCode", "CVVCode", "ZipCode", "ExtData",
            "PinpadType", "LuhnValidationResult", "HMACResult"};

    int unpackManage(int cmdNo, String[] fields, ManageResponse response, String appDataFolder, String sigSavePath) {
        if (fields.length < 4) {
            return -1;
        }
        response.ResultCode = fields[2];
        response.ResultTxt = fields[3];
        switch (cmdNo) {
            case 3:
                response.VarValue = field(fields, 4);
                response.VarValue1 = field(fields, 5);
                response.VarValue2 = field(fields, 6);
                response.VarValue3 = field(fields, 7);
                response.VarValue4 = field(fields, 8);
                break;
            case 7:
                response.ButtonNum = field(fields, 4);
                break;
            case 9:
                // total length, length of this reply, the points
                response.SignData = field(fields, 6);
                return saveSignature(response.SignData, appDataFolder, sigSavePath);
            case 51:
                for (int i = 0; i < ACCOUNT_FIELDS.length && 4 + i < fields.length; i++) {
                    try {
                        ManageResponse.class.getField(ACCOUNT_FIELDS[i]).set(response, fields[4 + i]);
                    } catch (ReflectiveOperationException e) {
                        return -1;
                    }
                }
                break;
            case 77:
                response.BlockValue = field(fields, 4);
                break;
            default:
                break;
        }
        return 0;
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index] : "";
    }

    private static int saveSignature(String signData, String appDataFolder, String sigSavePath) {
        if (sigSavePath == null || sigSavePath.isEmpty() || signData.isEmpty()) {
            return 0;
        }
        File file = new File(sigSavePath);
        if (!file.isAbsolute() && appDataFolder != null) {
            file = new File(appDataFolder, sigSavePath);
        }
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(signData.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -995;
        }
        return 0;
    }
}

package com.pax.poslink;

/**
 * Fills a ManageResponse from an A reply split on FS: the result code and text, and for the
 * MIFARE reply (A77) the block value, for the account input (A51) the card data in the order of
 * ACCOUNT_FIELDS.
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
        if (cmdNo == 77 && fields.length > 4) {
            response.BlockValue = fields[4];
        }
        for (int i = 0; cmdNo == 51 && i < ACCOUNT_FIELDS.length && 4 + i < fields.length; i++) {
            try {
                ManageResponse.class.getField(ACCOUNT_FIELDS[i]).set(response, fields[4 + i]);
            } catch (ReflectiveOperationException e) {
                return -1;
            }
        }
        return 0;
    }
}

/*
 * Holds the terminal's answer to a ManageRequest as public fields that start as "" and are set
 * directly, since unpack does nothing. CustomEncryptedData starts as an empty list and
 * VASResponseInfo is created with the response, so neither is null until a caller replaces it.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The terminal's answer to a ManageRequest.
 */
public class ManageResponse extends BaseResponse<ManageResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String BlockValue = "";
    /** GETVAR: the values of VarName, VarName1 ... VarName4. */
    public String VarValue = "";
    /**
     * VarValue1 to VarValue4 line up by suffix with VarName1 to VarName4 of the request.
     */
    public String VarValue1 = "";
    public String VarValue2 = "";
    public String VarValue3 = "";
    public String VarValue4 = "";
    /** SHOWDIALOG: the number of the button pressed. */
    public String ButtonNum = "";
    /** GETSIGNATURE: the signature's points, also saved to the file SigSavePath names. */
    public String SignData = "";
    // account input (A51)
    public String EntryMode = "";
    public String Track1Data = "";
    public String Track2Data = "";
    public String Track3Data = "";
    public String PAN = "";
    public String MaskedPAN = "";
    public String BarcodeType = "";
    public String BarcodeData = "";
    public String KSN = "";
    public String EncryptionTransmissionBlock = "";
    public String ContactlessTransactionPath = "";
    public String AuthorizationResult = "";
    public String SignatureFlag = "";
    public String OnlinePINFlag = "";
    public String EMVData = "";
    public String EncryptedEMVTLVData = "";
    public String EncryptedSensitiveTLVData = "";
    public String ExpiryDate = "";
    public String CardHolderName = "";
    public String ServiceCode = "";
    public String CVVCode = "";
    public String ZipCode = "";
    public String ExtData = "";
    public String PinpadType = "";
    public String LuhnValidationResult = "";
    public String HMACResult = "";
    /**
     * Starts as an empty list, so it can be iterated without a null check.
     */
    public List<String> CustomEncryptedData = new ArrayList<>();
    public VASResponseInfo VASResponseInfo = new VASResponseInfo();

    /**
     * Does nothing, so the response keeps whatever values its fields were given.
     */
    @Override
    protected void unpack(ManageResponse response) {
    }
}

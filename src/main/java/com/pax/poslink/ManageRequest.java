/*
 * Gathers everything a management command can carry in one object: the caller sets TransType,
 * optionally through ParseTransType, and fills only the fields that command uses, leaving the rest
 * at "" or -1. Strings start as "" and the nested holders are built with the request, except
 * GoogleSmartTapPushServiceData, which stays null until the caller assigns one. pack adds nothing
 * and returns this same object.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.entity.MultiMerchant;

import java.util.ArrayList;
import java.util.List;

/**
 * A management command to the terminal (variables, prompts, signature, printing, EMV steps, file
 * upload ...), chosen by TransType; Trans is the payment type some commands carry.
 */
public class ManageRequest extends BaseRequest<ManageRequest> {
    /**
     * Numbered from 1 when set through ParseTransType, which adds one to the list index; -1 until
     * chosen.
     */
    public int TransType = -1;
    /**
     * Unlike TransType, the value from ParseEDCType is the raw index of the name in
     * POSLinkCommon.edcTypes, so the first name gives 0.
     */
    public int EDCType = -1;
    /**
     * Set from ParseTrans as the raw index in POSLinkCommon.paymentTransTypes, counted from 0 like
     * EDCType.
     */
    public int Trans = -1;
    public String AcceptedCardType = "";
    public String AccountNumber = "";
    public String Amount = "";
    public String AmountLine = "";
    public String AuthorizationCode = "";
    public String AutoUploadIntervalTime = "";
    public String BarcodeData = "";
    public String BarcodeType = "";
    public String BlockNo = "";
    public String BlockValue = "";
    public String Button1 = "";
    public String Button2 = "";
    public String Button3 = "";
    public String Button4 = "";
    public String ButtonColor1 = "";
    public String ButtonColor2 = "";
    public String ButtonColor3 = "";
    public String ButtonKey1 = "";
    public String ButtonKey2 = "";
    public String ButtonKey3 = "";
    public String ButtonType = "";
    public String CVVPrompt = "";
    public String CameraScanReader = "";
    public String CashBackAmt = "";
    public String CeilingAmountPerCardType = "";
    public String CheckBuffer = "";
    public String CheckMode = "";
    public String ContactEMVEntryFlag = "";
    public String ContactlessEntryFlag = "";
    public String ContinuousScreen = "";
    public String CurrencyCode = "";
    public String CurrencyExponent = "";
    public String DefaultValue = "";
    public String DeleteSAFConfirmation = "";
    public String DestinationKeyIndex = "";
    public String DestinationKeyType = "";
    public String DestinationKeyValue = "";
    public String DisplayMessage = "";
    public String DisplayMessage2 = "";
    public String DurationInDays = "";
    public String ECRRefNum = "";
    public String EMVData = "";
    public String EmvKernelConfigurationSelection = "";
    public String EnableHardKey = "";
    public String EncryptionBitmap = "";
    public String EncryptionFlag = "";
    public String EncryptionKeySlot = "";
    public String EncryptionType = "";
    public String EndDateTime = "";
    public String ExpiryDatePrompt = "";
    public String ExtData = "";
    public String FallbackInsertEntryFlag = "";
    public String FallbackSwipeEntryFlag = "";
    public String FileName = "";
    public String FilePath = "";
    public String FileType = "";
    public String FrontCameraFlag = "";
    public String HALOPerCardType = "";
    public String HRefNum = "";
    public String HardKeyList = "";
    public String IconType = "";
    public String ImageDescription = "";
    public String ImageName = "";
    public String ImagePath = "";
    public String InputData = "";
    public String InputText = "";
    public String InputTextTitle = "";
    public String InputType = "";
    public String IssuerAuthenticationData = "";
    public String IssuerScript1 = "";
    public String IssuerScript2 = "";
    public String ItemData = "";
    public String ItemIndex = "";
    public String KSNFlag = "";
    public String KeySlot = "";
    public String KeyType = "";
    public String Label1 = "";
    public String Label1Property = "";
    public String Label2 = "";
    public String Label2Property = "";
    public String Label3 = "";
    public String Label3Property = "";
    public String Label4 = "";
    public String Label4Property = "";
    public String LastReceipt = "";
    public String LineItemAction = "";
    public String M1Command = "";
    public String MACKeySlot = "";
    public String MACKeyType = "";
    public String MACWorkMode = "";
    public String MAXAccountLength = "";
    public String MAXLength = "";
    public String MINAccountLength = "";
    public String MINLength = "";
    public String MagneticSwipeEntryFlag = "";
    public String ManualEntryFlag = "";
    public String MaxNumber = "";
    public String MerchantCategoryCode = "";
    public String MerchantDecision = "";
    public String Message1 = "";
    public String Message2 = "";
    public String NullPin = "";
    public String NullPinFlag = "";
    public String OnlineAuthorizationResult = "";
    public String PINBypass = "";
    public String PaddingChar = "";
    public String Password = "";
    public String PasswordType = "";
    public String PinAlgorithm = "";
    public String PinMaxLength = "";
    public String PinMinLength = "";
    public String PinpadType = "";
    public String PrintCopy = "";
    public String PrintData = "";
    public String RearCameraFlag = "";
    public String ReceiptPrint = "";
    public String RefNum = "";
    public String ResponseCode = "";
    public String SAFMode = "";
    public String SAFUploadMode = "";
    public String ScannerEntryFlag = "";
    public String SignatureBox = "";
    public String SourceKeyIndex = "";
    public String SourceKeyType = "";
    public String StartDateTime = "";
    public String SurchargeAmt = "";
    public String TLVType = "";
    public String TagList = "";
    public String TargetDevice = "";
    public String TaxAmt = "";
    public String TaxLine = "";
    public String Text = "";
    public String ThankYouMessage1 = "";
    public String ThankYouMessage2 = "";
    public String ThankYouTimeOut = "";
    public String ThankYouTitle = "";
    public String TimeOut = "";
    public String TipAmt = "";
    public String Title = "";
    public String Token = "";
    public String TokenCommand = "";
    public String TokenSN = "";
    public String TopDown = "";
    public String TotalCeilingAmount = "";
    public String TotalLine = "";
    public String TrackDataSentinel = "";
    public String TransactionCVMLimit = "";
    public String TransactionDate = "";
    public String TransactionSequenceNumber = "";
    public String TransactionTime = "";
    public String UpdateBlockNo = "";
    public String Upload = "";
    public String VASMode = "";
    public String VASProgram = "";
    /**
     * Up to five names, VarName and VarName1 to VarName4; for GETVAR, ManageResponse returns their
     * values in the VarValue field with the same suffix.
     */
    public String VarName = "";
    public String VarName1 = "";
    public String VarName2 = "";
    public String VarName3 = "";
    public String VarName4 = "";
    public String VarValue = "";
    public String VarValue1 = "";
    public String VarValue2 = "";
    public String VarValue3 = "";
    public String VarValue4 = "";
    public String ZipCodePrompt = "";
    /**
     * Only GETSIGNATURE uses this path; the points it writes there are the same ones returned in
     * ManageResponse.SignData.
     */
    public String SigSavePath = "";
    /**
     * Starts as an empty list rather than null, so callers can add entries straight away.
     */
    public List<String> CustomData = new ArrayList<>();
    /**
     * Built with the request, like the two holders below, so their nested fields can be set at
     * once without a null check.
     */
    public MultiMerchant MultiMerchant = new MultiMerchant();
    public ApplePayVAS ApplePayVASData = new ApplePayVAS();
    public GoogleSmartTap GoogleSmartTapData = new GoogleSmartTap();
    /**
     * Null until assigned, unlike the holders above, so code reading it must check for null before
     * touching its lists.
     */
    public GoogleSmartTapPushService GoogleSmartTapPushServiceData = null;

    /** Index of an EDC type name (CREDIT, DEBIT, ...), -1 when unknown. */
    public int ParseEDCType(String edcType) {
        // Passes the lookup's result through with no offset.
        return POSLinkCommon.parsePaymentTransType(edcType, POSLinkCommon.edcTypes);
    }

    /** Payment transaction type of a name (SALE, RETURN, ...), -1 when unknown. */
    public int ParseTrans(String trans) {
        return POSLinkCommon.parsePaymentTransType(trans, POSLinkCommon.paymentTransTypes);
    }

    /** Manage transaction type of a name (INPUTACCOUNTWITHEMV, ...), -1 when unknown. */
    public int ParseTransType(String transType) {
        // The lookup index is shifted up by one so that TransType counts from 1: the first name in
        // manageTransTypes gives 1, the third gives 3.
        int index = POSLinkCommon.parsePaymentTransType(transType, POSLinkCommon.manageTransTypes);
        // Any negative index maps to -1 rather than to index + 1, which for -1 would give 0.
        return index < 0 ? -1 : index + 1;
    }

    @Override
    protected ManageRequest pack() {
        // Returns the same instance, so later changes to the fields still show in what pack
        // returned.
        return this;
    }

    /**
     * Three strings, each "" until the caller sets it.
     */
    public static class ApplePayVAS {
        public String MerchantID = "";
        public String UrlMode = "";
        public String Url = "";
    }

    /**
     * Ten strings, each "" until set; the holder itself is created with every ManageRequest.
     */
    public static class GoogleSmartTap {
        public String GoogleSmartTapCap = "";
        public String CollectID = "";
        public String StoreLocalID = "";
        public String TerminalID = "";
        public String MerchantName = "";
        public String MerchantCategory = "";
        public String ServiceType = "";
        public String Security = "";
        public String EndTap = "";
        public String OseToPpse = "";
    }

    /**
     * Its three lists start empty, so entries can be added at once; the holder itself exists only
     * once a caller assigns GoogleSmartTapPushServiceData.
     */
    public static class GoogleSmartTapPushService {
        public String Security = "";
        public String GoogleSmartTapCap = "";
        public String CollectID = "";
        public String EndTap = "";
        /**
         * Each list keeps its entries in the order they were added.
         */
        public List<ServiceUsage> ServiceUsages = new ArrayList<>();
        public List<ServiceUpdate> ServiceUpdates = new ArrayList<>();
        public List<NewService> NewServices = new ArrayList<>();

        /**
         * One entry of ServiceUsages; four strings, each "" until set.
         */
        public static class ServiceUsage {
            public String UsageID = "";
            public String State = "";
            public String Title = "";
            public String Describe = "";
        }

        /**
         * One entry of ServiceUpdates; three strings, each "" until set.
         */
        public static class ServiceUpdate {
            public String UpdateID = "";
            public String UpdateOperation = "";
            public String UpdatePayload = "";
        }

        /**
         * One entry of NewServices; three strings, each "" until set.
         */
        public static class NewService {
            public String Type = "";
            public String Title = "";
            public String Uri = "";
        }
    }
}

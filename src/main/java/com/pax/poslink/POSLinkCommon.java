package com.pax.poslink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared tables and helpers of the packers and unpackers: the LRC, ExtData lookup and the code
 * tables of tenders, transaction types, EDC types, card types, batch, report and manage commands.
 */
public final class POSLinkCommon {

    /**
     * Conversions of the payment reply fields. The unpackers switch on the ordinals, so the order
     * is fixed: 0 copy, 1 account number, 2 card type, 3 balance, 4 requested amount.
     */
    public enum FieldKind {
        COPY, ACCTNUM, CARDTYPE, BALANCE, REQUESTAMT
    }

    /**
     * Conversions of the report reply fields, in the ordinal order the unpacker switches on;
     * EBTVOUCHER (5) turns the EBT voucher flag into T/F.
     */
    public enum ConvertType {
        COPY, ACCTNUM, CARDTYPE, BALANCE, REQUESTAMT, EBTVOUCHER, USS, REPORTTOTAL, TIMESTAMP, EDCTYPE, PAYMENTTYPE
    }

    public static final Map<Integer, String> errorMessages = new HashMap<>();

    static {
        errorMessages.put(-995, "PATH ERROR");
        errorMessages.put(-996, "READ DATA ERROR");
        errorMessages.put(-998, "REQUEST IS NULL");
        errorMessages.put(-1000, "TRANS TYPE NOT SET");
        errorMessages.put(-1001, "TENDER TYPE NOT SET");
        errorMessages.put(-1002, "REQUEST NOT SET");
        errorMessages.put(-1003, "TENDER TYPE ERROR");
        errorMessages.put(-1004, "TRANS TYPE ERROR");
    }

    /** PaymentRequest.TenderType and its payment command. */
    public static final String[][] tenderTypes = {{"1", "T00"}, {"2", "T02"}, {"3", "T12"}, {"4", "T04"},
            {"5", "T04"}, {"6", "T06"}, {"7", "T08"}, {"8", "T10"}, {"9", "T04"}};

    /** Names by PaymentRequest.TenderType. */
    public static final String[] tenderTypeNames = {"UNKNOWN", "CREDIT", "DEBIT", "CHECK", "EBT_FOODSTAMP",
            "EBT_CASHBENEFIT", "GIFT", "LOYALTY", "CASH", "EBT"};

    /** Names by payment transaction type; the wire code is the index in two digits. */
    public static final String[] paymentTransTypes = {"UNKNOWN", "AUTH", "SALE", "RETURN", "VOID", "POSTAUTH",
            "FORCEAUTH", "CAPTURE", "REPEATSALE", "CAPTUREALL", "ADJUST", "INQUIRY", "ACTIVATE", "DEACTIVATE",
            "RELOAD", "VOID SALE", "VOID RETURN", "VOID AUTH", "VOID POSTAUTH", "VOID FORCEAUTH", "VOID WITHDRAWAL",
            "BALANCE"};

    /** Names by EDC type (ManageRequest, BatchRequest, ReportRequest .EDCType). */
    public static final String[] edcTypes = {"ALL", "CREDIT", "DEBIT", "CHECK", "EBT", "GIFT", "LOYALTY", "CASH"};

    /** Wire codes by EDC type. */
    public static final String[] edcTypeCodes = {"00", "01", "02", "07", "03", "04", "05", "06"};

    /** Card type names; code n is entry n-1, code 99 (other) is entry 8 and the last one. */
    public static final String[] cardTypeNames = {"VISA", "MASTERCARD", "AMEX", "DINERS", "DISCOVER", "JCB",
            "ENROUTE", "EXTENDED", "OTHER", "VISAFLEET", "MASTERCARDFLEET", "FLEETONE", "FLEETWIDE", "FUELMAN",
            "GASCARD", "VOYAGER", "WRIGHTEXPRESS", "OTHER"};

    /** Manage command names by TransType-1, and TransType with its command. */
    public static final String[] manageTransTypes = {"INIT", "GETVAR", "SETVAR", "SHOWDIALOG", "GETSIGNATURE", "SHOWMESSAGE", "CLEARMESSAGE", "RESET", "UPDATEIMAGE", "DOSIGNATURE", "DELETEIMAGE", "SHOWTHANKYOU", "REBOOT", "GETPINBLOCK", "INPUTACCOUNT", "RESETMSR", "INPUTTEXT", "CHECKFILE", "AUTHORIZECARD", "COMPLETEONLINEEMV", "REMOVECARD", "GETEMVTLVDATA", "SETEMVTLVDATA", "INPUTACCOUNTWITHEMV", "COMPLETECONTACTLESSEMV", "SETSAFPARAMETERS", "SHOWTEXTBOX", "REPRINT", "PRINTER", "SHOWITEM", "CARDINSERTDETECTION", "TOKENADMINISTRATIVE", "SHOWDIALOGFORM", "CAMERASCAN", "VASSETMERCHANTPARAMETERS", "VASPUSHDATA", "MIFARECARD", "GETSAFPARAMETERS", "UPLOADLOG", "SETKEY", "MACCALCULATION", "GETKEYINFO", "UPDATERESOURCEFILE", "DELETEKEY"};
    public static final String[][] manageTransTypeCodes = {{"1", "A00"}, {"2", "A02"}, {"3", "A04"}, {"4", "A06"}, {"5", "A08"}, {"6", "A10"}, {"7", "A12"}, {"8", "A16"}, {"9", "A18"}, {"10", "A20"}, {"11", "A22"}, {"12", "A24"}, {"13", "A26"}, {"14", "A28"}, {"15", "A30"}, {"16", "A32"}, {"17", "A36"}, {"18", "A38"}, {"19", "A40"}, {"20", "A42"}, {"21", "A44"}, {"22", "A46"}, {"23", "A48"}, {"24", "A50"}, {"25", "A52"}, {"26", "A54"}, {"27", "A56"}, {"28", "A58"}, {"29", "A60"}, {"30", "A62"}, {"31", "A64"}, {"32", "A66"}, {"33", "A68"}, {"34", "A70"}, {"35", "A72"}, {"36", "A74"}, {"37", "A76"}, {"38", "A78"}, {"39", "A80"}, {"40", "A82"}, {"41", "A84"}, {"42", "A86"}, {"43", "A18"}, {"44", "A88"}};

    /** Batch command names by TransType-1, and TransType with its command. */
    public static final String[] batchTransTypes = {"BATCHCLOSE", "FORCEBATCHCLOSE", "BATCHCLEAR", "PURGEBATCH",
            "SAFUPLOAD", "DELETESAFFILE", "DELETETRANSACTION"};
    public static final String[][] batchTransTypeCodes = {{"1", "B00"}, {"2", "B02"}, {"3", "B04"}, {"4", "B06"},
            {"5", "B08"}, {"6", "B10"}, {"7", "B12"}};

    /** Report names by TransType-1, and TransType with its command. */
    public static final String[] reportTransTypes = {"LOCALTOTALREPORT", "LOCALFAILEDREPORT", "HOSTREPORT",
            "LOCALDETAILREPORT", "HISTORYREPORT", "SAFSUMMARYREPORT", "HOSTDETAILREPORT"};
    public static final String[][] transTypeTable = {{"1", "R00"}, {"2", "R04"}, {"3", "R06"}, {"4", "R02"},
            {"5", "R08"}, {"6", "R10"}, {"7", "R12"}};

    private POSLinkCommon() {
    }

    /** XOR of every char. */
    public static char lrc(String s) {
        char lrc = 0;
        for (int i = 0; i < s.length(); i++) {
            lrc ^= s.charAt(i);
        }
        return lrc;
    }

    /** Checks a received STX ... LRC buffer: the XOR of the bytes between STX and LRC. */
    public static boolean checkLrc(List<Byte> frame) {
        if (frame.size() < 3) {
            return false;
        }
        byte lrc = 0;
        for (int i = 1; i < frame.size() - 1; i++) {
            lrc ^= frame.get(i);
        }
        return lrc == frame.get(frame.size() - 1);
    }

    /** Text of the element name in an ExtData string ("<name>text</name>"), "" when absent. */
    public static String readFromExt(String extData, String name) {
        if (extData == null || name == null) {
            return "";
        }
        int start = extData.indexOf("<" + name + ">");
        if (start < 0) {
            return "";
        }
        start += name.length() + 2;
        int end = extData.indexOf("</" + name + ">", start);
        return end < 0 ? "" : extData.substring(start, end);
    }

    /** Wire code of a payment transaction type, "" for an unknown one. */
    public static String getPayType(int transType) {
        return transType > 0 && transType < paymentTransTypes.length ? String.format("%02d", transType) : "";
    }

    /** Wire code of a card type, "" for an unknown one. */
    public static String getCardType(int cardType) {
        return cardType > 0 && cardType <= cardTypeNames.length ? String.format("%02d", cardType) : "";
    }

    /** Card type code of a name, -1 when unknown. */
    public static int parseCardType(String name) {
        for (int i = 0; i < cardTypeNames.length; i++) {
            if (cardTypeNames[i].equals(name.trim())) {
                return i + 1;
            }
        }
        return -1;
    }

    /** Index of a name in the table, -1 when absent. */
    public static int parsePaymentTransType(String name, String[] table) {
        for (int i = 0; i < table.length; i++) {
            if (table[i].equals(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** True for the manage types that upload a resource file (A18). */
    public static boolean isUpdateResourceCmd(int manageTransType) {
        for (String[] row : manageTransTypeCodes) {
            if (row[0].equals(String.valueOf(manageTransType))) {
                return "A18".equals(row[1]);
            }
        }
        return false;
    }
}

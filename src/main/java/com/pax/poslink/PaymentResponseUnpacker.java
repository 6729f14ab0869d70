/*
 * Turns a payment reply that has already been split into field strings into a PaymentResponse.
 * unpack first puts the raw strings into fixed slots, using the fieldIndexMap row chosen by its
 * first argument. It then splits slots 0 to 15 on the unit separator (char 31) into groups and
 * walks the fieldSpecs table, converting each group entry and either assigning it through
 * setFieldByIndex or adding it as an XML element. KEY=VALUE pairs in group 12 are routed through
 * setFieldByName, parseAddlRspData or the SIGNDATA branch, and they also become elements. Finally
 * the XML document is serialized, its ExtData wrapper is stripped, and the result is stored in
 * ExtData.
 */
package com.pax.poslink;

import com.pax.poslink.internal.MapBuilder;
import com.pax.poslink.internal.ReportFieldSetter;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each unpack call fills the PaymentResponse it is given, and the only instance state is fields,
 * which is replaced at the start of every call.
 */
class PaymentResponseUnpacker {
    /**
     * Returns 0 on success and -1 when a fieldSpecs row or a card type code is out of range;
     * members assigned before an early return stay set on paymentResponse. i selects the
     * fieldIndexMap layout, strArr holds the reply fields in wire order, and i2 only matters for
     * the kind 5 conversion. A non-numeric value in a field parsed as a number, or a non-numeric
     * RefNum when SIGNDATA arrives, escapes as NumberFormatException.
     */
    public int unpack(int i, String[] strArr, PaymentResponse paymentResponse, int i2) {
        // Its count of 23 sizes the slot array, so every fieldIndexMap target must be below 23 to
        // be kept.
        fields = new PackedFields();
        int FieldsLength = fields.getFieldCount();
        String[] strArr2 = new String[FieldsLength];
        // Only positions present in both the input and the layout row are mapped. With 12 reply
        // fields and row 1 (16 entries), i3 is 12, so row entries 12 to 15 go unused; reply fields
        // beyond the row's length are dropped.
        int i3 = strArr.length < fieldIndexMap[i].length ? strArr.length : fieldIndexMap[i].length;

        int i4;
        for (i4 = 0; i4 < FieldsLength; ++i4) {
            // Slots start as "", so every later read sees an empty string, never null, for fields
            // the layout does not supply.
            strArr2[i4] = "";
        }

        for (i4 = 0; i4 < i3; ++i4) {
            // The layout row gives each input position its slot, and -1 or any value outside 0..22
            // discards the field. In row 13, input position 7 lands in slot 13; in row 15,
            // positions 4 to 8 land in slots 16 to 20.
            int i5 = fieldIndexMap[i][i4];
            if (0 <= i5 && i5 < FieldsLength) {
                strArr2[i5] = strArr[i4];
            }
        }

        // Slots 0 to 15 are copied into fields by position, while the conversion below reads the
        // same values by index through strArr2 and strArr3.
        fields.authCode = strArr2[0];
        fields.approvedAmount = strArr2[1];
        fields.avsResponse = strArr2[2];
        fields.bogusAccountNum = strArr2[3];
        fields.cardType = strArr2[4];
        fields.cvResponse = strArr2[5];
        fields.hostCode = strArr2[6];
        fields.hostResponse = strArr2[7];
        fields.message = strArr2[8];
        fields.refNum = strArr2[9];
        fields.rawResponse = strArr2[10];
        fields.remainingBalance = strArr2[11];
        fields.extraBalance = strArr2[12];
        fields.requestedAmount = strArr2[13];
        fields.resultCode = strArr2[14];
        fields.resultTxt = strArr2[15];
        // Slots 16 to 21 go straight onto the response with no fieldSpecs processing; only layout
        // row 15 (slots 16 to 20) and row 1 (slot 21) fill them.
        paymentResponse.EDCType = strArr2[16];
        paymentResponse.MaskedPAN = strArr2[17];
        paymentResponse.Track1Data = strArr2[18];
        paymentResponse.Track2Data = strArr2[19];
        paymentResponse.Track3Data = strArr2[20];
        paymentResponse.PayloadData = strArr2[21];

        Document d = null;

        try {
            d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            // The failure is only logged and d stays null.
            Log.exceptionLog(ex);
        }

        Element e = null;

        if (d != null) {
            // ExtData is the root that every converted element hangs from, and the length of its
            // tags drives the stripping step at the end.
            e = d.createElement("ExtData");
            d.appendChild(e);
        }

        // Only entries 0 to 15 are filled, so every group number in fieldSpecs columns 1 and 6
        // must be below 16.
        String[][] strArr3 = new String[21][];
        // String.split drops trailing empty strings, so a slot ending in separators yields fewer
        // entries than separators plus one; positions past the split length are read as "" below.
        String unitSeparator = (new StringBuilder()).append("").append(Character.valueOf((char) 31)).toString();

        for (i4 = 0; i4 < 16; ++i4) {
            // An empty slot splits into a single "" entry, so position 0 reads "" and group 12
            // then holds one empty entry.
            strArr3[i4] = strArr2[i4].split(unitSeparator);
        }

        // Rows run in table order, and that order guarantees RefNum (target 9) and Timestamp
        // (target 16) are assigned, possibly as "", before the KEY=VALUE loop reads them.
        for (i4 = 0; i4 < fieldSpecs.length; ++i4) {
            String str = "";

            // Column 5 is the enable flag. The first three rows (targets 10, 17 and 19) have 0 and
            // are skipped entirely, which is why their -1 source group never reaches the error
            // path.
            if (fieldSpecs[i4][5] != 0) {
                String str2;

                // A negative position means the whole unsplit slot is used, while a negative group
                // is a table error that aborts with -1.
                if (fieldSpecs[i4][2] < 0 || fieldSpecs[i4][1] < 0) {
                    if (fieldSpecs[i4][1] < 0) {
                        LogStaticWrapper.getLog().e("unpackPayment program error");
                        return -1;
                    }

                    str2 = strArr2[fieldSpecs[i4][1]];
                } else if (strArr3[fieldSpecs[i4][1]].length > fieldSpecs[i4][2]) {
                    str2 = strArr3[fieldSpecs[i4][1]][fieldSpecs[i4][2]];
                } else {
                    str2 = "";
                }

                // Column 3 holds the ordinal of a POSLinkCommon.FieldKind value and picks one of
                // these conversions; an ordinal without a case logs and returns -1.
                switch (fieldSpecs[i4][3]) {
                    case 0:
                    case 3:
                        str = str2;
                        break;
                    case 1:
                        // Reads a second value from the group in column 6 at the position in
                        // column 7, and a row of this kind without both set fails with -1. In the
                        // table, only target 13 (group 6, positions 0 and 1) and target 3 (group 7
                        // position 0, with group 13 position 2) carry a second source.
                        String str3;
                        if (fieldSpecs[i4][6] >= 0 && fieldSpecs[i4][7] >= 0) {
                            if (strArr3[fieldSpecs[i4][6]].length > fieldSpecs[i4][7]) {
                                str3 = strArr3[fieldSpecs[i4][6]][fieldSpecs[i4][7]];
                            } else {
                                str3 = "";
                            }
                        } else {
                            LogStaticWrapper.getLog().e("unpackPayment program error");
                            return -1;
                        }

                        // The first value wins unless it is shorter than 4 characters and the
                        // second has at least 4. So "12" against "4111" gives "4111", while ""
                        // against "41" keeps "".
                        if (str2.length() >= 4 || str3.length() < 4) {
                            str = str2;
                        } else {
                            str = str3;
                        }
                        break;
                    case 2:             // card type code -> card type name
                        if (str2.length() != 0) {
                            // An empty code passes through as "", and a non-numeric one throws
                            // NumberFormatException out of unpack.
                            int parseInt = Integer.parseInt(str2);
                            // A code n in this range selects cardTypeNames[n-1], so "1" gives the
                            // first name and "3" the third; 0 and 99 give the last one (OTHER).
                            if (0 < parseInt && parseInt < POSLinkCommon.cardTypeNames.length) {
                                str = POSLinkCommon.cardTypeNames[parseInt - 1];
                            } else if (parseInt == 99 || parseInt == 0) {
                                str = POSLinkCommon.cardTypeNames[POSLinkCommon.cardTypeNames.length - 1];
                            } else {
                                LogStaticWrapper.getLog().e("unpackPayment error");
                                return -1;
                            }
                        } else {
                            str = str2;
                        }
                        break;
                    case 4:
                        int parseInt = 0;

                        String str5;
                        // Adds two integers: the first value and a second one read from the column
                        // 6 group at the column 7 position, each counted only when non-empty.
                        if (fieldSpecs[i4][6] >= 0 && fieldSpecs[i4][7] >= 0) {
                            if (strArr3[fieldSpecs[i4][6]].length > fieldSpecs[i4][7]) {
                                str5 = strArr3[fieldSpecs[i4][6]][fieldSpecs[i4][7]];
                            } else {
                                str5 = "";
                            }
                        } else {
                            LogStaticWrapper.getLog().e("unpackPayment program error");
                            return -1;
                        }

                        // "1000" with "150" gives "1150", and "" with "150" gives "150". When both
                        // are empty, the result stays "" rather than "0".
                        if (str5.length() != 0 || str2.length() != 0) {
                            if (str2.length() > 0) {
                                parseInt = Integer.parseInt(str2);
                            }

                            if (str5.length() > 0) {
                                parseInt += Integer.parseInt(str5);
                            }

                            str = Integer.toString(parseInt);
                            break;
                        }

                        str = str2;
                        break;
                    case 5:
                        // The result depends on i2. With 4, "V" becomes "T" and "F" or "C" become
                        // "F"; with 9, only "V" becomes "T"; every other combination leaves str as
                        // "".
                        if (i2 == 4) {
                            if (str2.compareTo("V") == 0) {
                                str = "T";
                                break;
                            }

                            if (str2.compareTo("F") == 0 || str2.compareTo("C") == 0) {
                                str = "F";
                                break;
                            }
                        } else if (i2 == 9 && str2.compareTo("V") == 0) {
                            str = "T";
                        }
                        break;
                    default:
                        LogStaticWrapper.getLog().e("unpackPayment error");
                        return -1;
                }

                // Column 4 chooses the destination. A value of 0 assigns through setFieldByIndex
                // even when str is empty, which overwrites an earlier value on the response with
                // "".
                if (fieldSpecs[i4][4] == 0) {
                    setFieldByIndex(fieldSpecs[i4][0], str, paymentResponse);
                } else if (str.length() > 0 && fieldSpecs[i4][5] > 0) {
                    Element e3 = d.createElement(getTagName(fieldSpecs[i4][0]));
                    e3.appendChild(d.createTextNode(str));
                    e.appendChild(e3);
                }
            }
        }

        // group 12 holds KEY=VALUE pairs
        for (i4 = 0; i4 < strArr3[12].length; ++i4) {
            // Each group 12 entry is expected as KEY=VALUE, and entries without "=" are skipped,
            // including the single "" left by an empty slot.
            String str = strArr3[12][i4];
            // The split happens at the first "=", so "A=B=C" gives key "A" and value "B=C".
            int i6 = str.indexOf("=");
            if (-1 != i6) {
                String str6 = str.substring(0, i6);
                String str2 = str.substring(i6 + 1);
                // Every pair is first offered to the response's sub-objects, whether or not the
                // branches below also handle it.
                setFieldByName(str6, str2, paymentResponse);
                String tagName;
                // Keys found in xmlTagAliases are renamed for the XML, while unknown keys keep
                // their own name as the tag; TIC and ADDLRSPDATA are intercepted here and produce
                // no element.
                if (xmlTagAliases.containsKey(str6)) {
                    if ("TIC".equals(str6)) {
                        // Replaces whatever fieldSpecs target 83 assigned to
                        // TransactionIntegrityClass earlier in the call.
                        paymentResponse.TransactionIntegrityClass = str2;
                        continue;
                    } else if ("ADDLRSPDATA".equals(str6)) {
                        // The value is unpacked into the AddlRspData members instead of becoming a
                        // single element.
                        parseAddlRspData(str2, paymentResponse);
                        continue;
                    }
                    tagName = xmlTagAliases.get(str6);
                } else {
                    tagName = str6;
                }

                // SIGNDATA sets SignData and, when both RefNum and Timestamp are non-empty, also
                // builds SigFileName; it still gets its XML element afterwards.
                if (tagName.equals("SIGNDATA")) {
                    if (paymentResponse.RefNum.length() > 0 && paymentResponse.Timestamp.length() > 0) {
                        // %04d zero-pads to at least four digits, so Timestamp "T" with RefNum "7"
                        // gives "T_0007" and RefNum "12345" gives "T_12345"; a non-numeric RefNum
                        // throws NumberFormatException from Integer.valueOf.
                        int referenceNumber = Integer.valueOf(paymentResponse.RefNum);
                        paymentResponse.SigFileName = String.format("%s_%04d", paymentResponse.Timestamp, referenceNumber);
                    }
                    // SignData takes the raw value even when SigFileName could not be built.
                    paymentResponse.SignData = str2;
                }

                // The value goes in as a text node, so the serializer escapes any markup
                // characters in it.
                Element e4 = d.createElement(tagName);
                e4.appendChild(d.createTextNode(str2));
                e.appendChild(e4);
            }
        }
        String extData = "";
        // Any serialization failure below is logged and leaves extData as "", which ends as an
        // empty ExtData.
        TransformerFactory tf = TransformerFactory.newInstance();

        String s;
        try {
            // Enables XMLConstants.FEATURE_SECURE_PROCESSING on the factory before the transformer
            // is created, and a factory that rejects it throws TransformerConfigurationException,
            // caught below.
            tf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(d);
            // Output is a single line with no XML declaration, so the text starts directly with
            // the root tag, which the fixed offsets of the stripping step require.
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            PrintWriter printWriter = new PrintWriter(byteArrayOutputStream);
            transformer.transform(source, new StreamResult(printWriter));
            // The buffered bytes are decoded with the platform charset the writer used.
            s = byteArrayOutputStream.toString(Charset.defaultCharset().name());
            extData = s;
        } catch (TransformerConfigurationException e5) {
            Log.exceptionLog(e5);
        } catch (IllegalArgumentException e6) {
            Log.exceptionLog(e6);
        } catch (TransformerException e7) {
            Log.exceptionLog(e7);
        } catch (UnsupportedEncodingException e8) {
            Log.exceptionLog(e8);
        }

        // strip the surrounding <ExtData> and </ExtData> tags
        if (extData.length() >= 12) {
            // "<ExtData>" is 9 characters and "</ExtData>" is 10, hence substring(9, length - 10):
            // "<ExtData><A>1</A></ExtData>" becomes "<A>1</A>". A root with no children serializes
            // as "<ExtData/>", 10 characters, which falls under the threshold and gives "".
            paymentResponse.ExtData = extData.substring(9, extData.length() - 10);
        } else {
            paymentResponse.ExtData = "";
        }

        return 0;
    }

    /**
     * Offers the pair to Restaurant, MultiMerchant, CardInfo, PaymentTransInfo, PaymentEmvTag and
     * then FleetCard, stopping at the first for which ReportFieldSetter.setField returns true. The
     * order decides which sub-object wins when more than one would accept the same key.
     */
    private void setFieldByName(String str, String str2, PaymentResponse paymentResponse) {
        if (!ReportFieldSetter.setField(str, str2, paymentResponse.Restaurant)
                && !ReportFieldSetter.setField(str, str2, paymentResponse.MultiMerchant) && !ReportFieldSetter.setField(str, str2, paymentResponse.CardInfo) && !ReportFieldSetter.setField(str, str2, paymentResponse.PaymentTransInfo)
                && !ReportFieldSetter.setField(str, str2, paymentResponse.PaymentEmvTag))
            ReportFieldSetter.setField(str, str2, paymentResponse.FleetCard);
    }

    /**
     * Splits the value on the record separator (char 30) and assigns positions 0 to 24 to fixed
     * AddlRspData members in order, ignoring any further positions. A value without a separator
     * goes entirely to ACI. Because split drops trailing empty strings, members for trailing empty
     * positions keep their previous values.
     */
    private void parseAddlRspData(String str, PaymentResponse paramPaymentResponse) {
        if (str.contains("\u001e")) {
            String[] arrayOfString = str.split("\u001e");
            for (int b = 0; b < arrayOfString.length; b++) {
                switch (b) {
                    case 0:
                        paramPaymentResponse.AddlRspData.ACI = arrayOfString[b];
                        break;
                    case 1:
                        paramPaymentResponse.AddlRspData.TransID = arrayOfString[b];
                        break;
                    case 2:
                        paramPaymentResponse.AddlRspData.CardLevelResult = arrayOfString[b];
                        break;
                    case 3:
                        paramPaymentResponse.AddlRspData.SourceReasonCode = arrayOfString[b];
                        break;
                    case 4:
                        paramPaymentResponse.AddlRspData.BankNetData = arrayOfString[b];
                        break;
                    case 5:
                        paramPaymentResponse.AddlRspData.POSEntryModeChg = arrayOfString[b];
                        break;
                    case 6:
                        paramPaymentResponse.AddlRspData.TranEditErrCode = arrayOfString[b];
                        break;
                    case 7:
                        paramPaymentResponse.AddlRspData.DiscProcCode = arrayOfString[b];
                        break;
                    case 8:
                        paramPaymentResponse.AddlRspData.DiscPOSEntry = arrayOfString[b];
                        break;
                    case 9:
                        paramPaymentResponse.AddlRspData.DiscRespCode = arrayOfString[b];
                        break;
                    case 10:
                        paramPaymentResponse.AddlRspData.POSData = arrayOfString[b];
                        break;
                    case 11:
                        paramPaymentResponse.AddlRspData.DiscTransQualifier = arrayOfString[b];
                        break;
                    case 12:
                        paramPaymentResponse.AddlRspData.DiscNRID = arrayOfString[b];
                        break;
                    case 13:
                        paramPaymentResponse.AddlRspData.TrnmsnDateTime = arrayOfString[b];
                        break;
                    case 14:
                        paramPaymentResponse.AddlRspData.OrigSTAN = arrayOfString[b];
                        break;
                    case 15:
                        paramPaymentResponse.AddlRspData.CVVErrorCode = arrayOfString[b];
                        break;
                    case 16:
                        paramPaymentResponse.AddlRspData.XCodeResp = arrayOfString[b];
                        break;
                    case 17:
                        paramPaymentResponse.AddlRspData.AthNtwkID = arrayOfString[b];
                        break;
                    case 18:
                        paramPaymentResponse.AddlRspData.TermEntryCapablt = arrayOfString[b];
                        break;
                    case 19:
                        paramPaymentResponse.AddlRspData.POSEntryMode = arrayOfString[b];
                        break;
                    case 20:
                        paramPaymentResponse.AddlRspData.ServCode = arrayOfString[b];
                        break;
                    case 21:
                        paramPaymentResponse.AddlRspData.SpendQInd = arrayOfString[b];
                        break;
                    case 22:
                        paramPaymentResponse.AddlRspData.WltID = arrayOfString[b];
                        break;
                    case 23:
                        paramPaymentResponse.AddlRspData.LocalDateTime = arrayOfString[b];
                        break;
                    case 24:
                        paramPaymentResponse.AddlRspData.EMVTags = arrayOfString[b];
                        break;
                }
            }
            return;
        }
        paramPaymentResponse.AddlRspData.ACI = str;
    }

    /**
     * Assigns a converted value to the response member numbered i. Numbers 0 to 16 and 64 to 85
     * match positions in xmlTagNames, while 86 to 95 have no tag name and are reached only by rows
     * that set the response directly. Any number without a case, such as 17 to 63, is ignored.
     */
    private void setFieldByIndex(int i, String str, PaymentResponse paymentResponse) {
        switch (i) {
            case 0:
                paymentResponse.AuthCode = str;
                return;
            case 1:
                paymentResponse.ApprovedAmount = str;
                return;
            case 2:
                paymentResponse.AvsResponse = str;
                return;
            case 3:
                paymentResponse.BogusAccountNum = str;
                return;
            case 4:
                paymentResponse.CardType = str;
                return;
            case 5:
                paymentResponse.CvResponse = str;
                return;
            case 6:
                paymentResponse.HostCode = str;
                return;
            case 7:
                paymentResponse.HostResponse = str;
                return;
            case 8:
                paymentResponse.Message = str;
                return;
            case 9:
                paymentResponse.RefNum = str;
                return;
            case 10:
                paymentResponse.RawResponse = str;
                return;
            case 11:
                paymentResponse.RemainingBalance = str;
                return;
            case 12:
                paymentResponse.ExtraBalance = str;
                return;
            case 13:
                paymentResponse.RequestedAmount = str;
                return;
            case 14:
                paymentResponse.ResultCode = str;
                return;
            case 15:
                paymentResponse.ResultTxt = str;
                return;
            case 16:
                paymentResponse.Timestamp = str;
                return;
            case 64:
                paymentResponse.VASResponseInfo.VASCode = str;
                return;
            case 65:
                // When NumberParser.isEmpty reports the value empty, VASData keeps its previous
                // value instead of becoming an empty array.
                if (NumberParser.isEmpty(str))
                    return;
                // Several VAS entries arrive joined by char 30, and a lone value becomes a
                // one-element array.
                String[] arrayOfString = str.contains("\u001e") ? str.split("\u001e") : new String[]{str};
                paymentResponse.VASResponseInfo.VASData = arrayOfString;
                return;
            case 66:
                paymentResponse.VASResponseInfo.NDEFData = str;
                return;
            case 67:
                paymentResponse.TORResponseInfo.RecordType = str;
                return;
            case 68:
                paymentResponse.TORResponseInfo.ReversalTimeStamp = str;
                return;
            case 69:
                paymentResponse.TORResponseInfo.HostResponseCode = str;
                return;
            case 70:
                paymentResponse.TORResponseInfo.HostResponseMessage = str;
                return;
            case 71:
                paymentResponse.TORResponseInfo.HostReferenceNumber = str;
                return;
            case 72:
                paymentResponse.TORResponseInfo.GatewayTransactionID = str;
                return;
            case 73:
                paymentResponse.TORResponseInfo.OrigAmount = str;
                return;
            case 74:
                paymentResponse.TORResponseInfo.MaskedPAN = str;
                return;
            case 75:
                paymentResponse.TORResponseInfo.BatchNo = str;
                return;
            case 76:
                paymentResponse.TORResponseInfo.ReversalAuthCode = str;
                return;
            case 77:
                paymentResponse.TORResponseInfo.OrigTransType = str;
                return;
            case 78:
                paymentResponse.TORResponseInfo.OrigTransDateTime = str;
                return;
            case 79:
                paymentResponse.TORResponseInfo.OrigTransAuthCode = str;
                return;
            case 80:
                paymentResponse.GiftCardType = str;
                return;
            case 81:
                paymentResponse.TransactionRemainingAmount = str;
                return;
            case 82:
                paymentResponse.DebitAccountType = str;
                return;
            case 83:
                paymentResponse.TransactionIntegrityClass = str;
                return;
            case 84:
                paymentResponse.GatewayTransactionID = str;
                return;
            case 85:
                paymentResponse.HostDetailedMessage = str;
                return;
            case 86:
                paymentResponse.RetrievalReferenceNumber = str;
                return;
            case 87:
                paymentResponse.PaymentService2000 = str;
                return;
            case 88:
                paymentResponse.AuthorizationResponse = str;
                return;
            case 89:
                paymentResponse.IssuerResponseCode = str;
                return;
            case 90:
                paymentResponse.ECRTransID = str;
                return;
            case 91:
                paymentResponse.ApprovedTipAmount = str;
                return;
            case 92:
                paymentResponse.ApprovedCashBackAmount = str;
                return;
            case 93:
                paymentResponse.ApprovedMerchantFee = str;
                return;
            case 94:
                paymentResponse.ApprovedTaxAmount = str;
                return;
            case 95:
                paymentResponse.PaymentAccountReferenceID = str;
                return;
        }
    }

    /**
     * Indices past the end of xmlTagNames give "", and names within range are trimmed of
     * surrounding whitespace.
     */
    private String getTagName(int index) {
        return index < xmlTagNames.length ? xmlTagNames[index].trim() : "";
    }

    /**
     * Replaced at the start of each unpack call, so it only reflects the most recent reply.
     */
    private PackedFields fields = null;
    /**
     * Renames group 12 keys to XML tag names; for TIC and ADDLRSPDATA only membership matters,
     * because unpack handles them before reading the mapped name.
     */
    private static final Map<String, String> xmlTagAliases = MapBuilder
            .create()
            .put("TABLE", "TableNum")
            .put("GUEST", "GuestNum")
            .put("TICKET", "TicketNum")
            .put("DISAMT", "DisamtNum")
            .put("CHGAMT", "ChgamtNum")
            .put("SIGNSTATUS", "SignStatusNum")
            .put("FPS", "FPSOffline")
            .put("FPSSIGN", "FPSSignStatusNum")
            .put("FPSRECEIPT", "FPSReceiptModeNum")
            .put("REPORTSTATUS", "ReportStatusNum")
            .put("TOKEN", "Token")
            .put("ADDLRSPDATA", "AddlRspData")
            .put("SIGNDATA", "SIGNDATA")
            .put("PRINTLINE1", "PRINTLINE1")
            .put("PRINTLINE2", "PRINTLINE2")
            .put("PRINTLINE3", "PRINTLINE3")
            .put("PRINTLINE4", "PRINTLINE4")
            .put("PRINTLINE5", "PRINTLINE5")
            .put("MM_NAME", "MM_Name")
            .put("HOSTECHODATA", "HostEchoData")
            .put("VALCODE", "ValCode")
            .put("USERLANGUAGESTATUS", "UserLanguageStatus")
            .put("GLOBALUID", "GlobalUID")
            .put("REVERSEDAMT", "ReversedAmt")
            .put("REVERSALSTATUSNUM", "ReversalStatusNum")
            .put("TACDEFAULT", "TACDefault")
            .put("TACDENIAL", "TACDenial")
            .put("TACONLINE", "TACOnline")
            .put("IACDEFAULT", "IACDefault")
            .put("IACDENIAL", "IACDenial")
            .put("IACONLINE", "IACOnline")
            .put("TIC", "TIC").build();

    // Each row: {target field index, source group, position in group (-1 = whole group), kind,
    //            0 = set on response / otherwise add to ExtData, enabled, second group, second position}
    static int[][] fieldSpecs = new int[][]{{10, -1, -1, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 0, -1, -1}, {17, -1, -1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 0, -1, -1}, {19, -1, -1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 0, -1, -1}, {14, 2, -1, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {15, 3, -1, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {7, 4, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {8, 4, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {0, 4, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {6, 4, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {53, 4, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {54, 4, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {56, 4, 6, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {84, 4, 7, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {85, 4, 8, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {83, 4, 9, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {86, 4, 10, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {89, 4, 11, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {95, 4, 12, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {1, 6, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {13, 6, 0, POSLinkCommon.FieldKind.REQUESTAMT.ordinal(), 0, 1, 6, 1}, {25, 6, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {26, 6, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {27, 6, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {28, 6, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {29, 6, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {11, 6, 6, POSLinkCommon.FieldKind.BALANCE.ordinal(), 0, 1, -1, -1}, {12, 6, 7, POSLinkCommon.FieldKind.BALANCE.ordinal(), 0, 1, -1, -1}, {57, 6, 8, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {81, 6, 9, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {91, 6, 10, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {92, 6, 11, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {93, 6, 12, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {94, 6, 13, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {3, 7, 0, POSLinkCommon.FieldKind.ACCTNUM.ordinal(), 0, 1, 13, 2}, {20, 7, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {30, 7, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {31, 7, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {32, 7, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {33, 7, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {4, 7, 6, POSLinkCommon.FieldKind.CARDTYPE.ordinal(), 0, 1, -1, -1}, {21, 7, 7, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {5, 7, 8, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {34, 7, 9, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {18, 7, 10, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {80, 7, 11, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {82, 7, 12, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {9, 8, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {43, 8, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {16, 8, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {55, 8, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {87, 8, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {88, 8, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {90, 8, 6, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {2, 9, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {44, 9, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {58, 9, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {59, 9, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {60, 9, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {23, 10, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {24, 10, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {45, 10, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {46, 10, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {61, 10, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {62, 10, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {63, 10, 6, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {47, 11, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {48, 11, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {49, 11, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {50, 11, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {51, 11, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {52, 11, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {35, 13, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {36, 13, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {37, 13, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {38, 13, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {39, 13, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {40, 13, 6, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {41, 13, 7, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {42, 13, 8, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {22, 13, 9, POSLinkCommon.FieldKind.COPY.ordinal(), 1, 1, -1, -1}, {64, 14, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {65, 14, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {66, 14, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {67, 15, 0, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {68, 15, 1, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {69, 15, 2, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {70, 15, 3, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {71, 15, 4, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {72, 15, 5, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {73, 15, 6, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {74, 15, 7, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {75, 15, 8, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {76, 15, 9, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {77, 15, 10, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {78, 15, 11, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}, {79, 15, 12, POSLinkCommon.FieldKind.COPY.ordinal(), 0, 1, -1, -1}};

    /**
     * Indexed by the same field numbers as setFieldByIndex, so a row's target index is both the
     * member it sets and the element name it gets.
     */
    static String[] xmlTagNames = new String[]{"AuthCode", "ApprovedAmount", "AvsResponse", "BogusAccountNum", "CardType", "CvResponse", "HostCode", "HostResponse", "Message", "RefNum", "RawResponse", "RemainingBalance", "ExtraBalance", "RequestedAmount", "ResultCode", "ResultTxt", "Timestamp", "SignatureResponse", "PLCardPresent", "PLStreet", "PLEntryMode", "PLNameOnCard", "PLZip", "PLPONumber", "PLCustCode", "AmountDue", "TipAmount", "CashBackAmount", "MerchantFee", "TaxAmount", "ExpDate", "EBTType", "VoucherNum", "NewAccountNo", "CVVMessage", "CheckSaleType", "CheckRoutingNum", "CheckNum", "CheckType", "CheckIDType", "CheckIDValue", "Birth", "PhoneNum", "ECRRefNum", "AVSMessage", "TaxExempt", "TaxExemptID", "MOTOECommerceMode", "MOTOECommerceTransType", "ECommerceSecureType", "MOTOECommerceOrderNum", "Installments", "CurrentInstallment", "HostTraceNum", "BatchNum", "InvNum", "TransactionIdentifier", "ServiceFee", "ZipCode", "Address1", "Address2", "MerchantTaxID", "DestinationZipCode", "ProductDescription", "VASCode", "VASData", "NDEFData", "RecordType", "ReversalTimeStamp", "HostResponseCode", "HostResponseMessage", "HostReferenceNumber", "GatewayTransactionID", "OrigAmount", "MaskedPAN", "BatchNo", "ReversalAuthCode", "OrigTransType", "OrigTransDateTime", "OrigTransAuthCode", "GiftCardType", "TransactionRemainingAmount", "DebitAccountType", "TranIntgClass", "GateWayTransaction", "HostDetailedMessage"};

    /**
     * Holds one layout per value of unpack's first argument, where entry k is the slot for input
     * field k. The even rows are {-1} and discard every field, leaving all slots empty. The odd
     * rows differ in what they carry: row 11 has no slot 7, row 1 alone fills slots 9 to 11 and
     * 21, and row 15 fills slots 16 to 20.
     */
    static int[][] fieldIndexMap = new int[][]{{-1}, {0,1,2,3,4,5,6,7,8,9,10,11,12,14,15,21}, {-1}, {0,1,2,3,4,5,6,7,8,12,14,15}, {-1}, {0,1,2,3,4,5,6,7,8,12,14,15}, {-1}, {0,1,2,3,4,5,6,7,8,12,14,15}, {-1}, {0,1,2,3,4,5,6,7,8,12,14,15}, {-1}, {0,1,2,3,4,5,6,8,12,14,15}, {-1}, {0,1,2,3,4,5,6,13,8,12,14,15}, {-1}, {0,1, 2, 3,16,17,18,19,20}};

    /**
     * Holds slots 0 to 15 of the most recently unpacked reply under named members.
     */
    class PackedFields {
        public String bogusAccountNum;
        public String remainingBalance;
        public String extraBalance;
        public String requestedAmount;
        public String authCode;
        public String avsResponse;
        public String cardType;
        public String cvResponse;
        public String hostCode;
        public String hostResponse;
        public String message;
        public String refNum;
        public String rawResponse;
        public String approvedAmount;
        public String resultCode;
        public String resultTxt;

        /**
         * Fixed at 23, which sizes the slot array; unpack reads slots 0 to 21 from it.
         */
        public int getFieldCount() {
            return 23;
        }
    }
}

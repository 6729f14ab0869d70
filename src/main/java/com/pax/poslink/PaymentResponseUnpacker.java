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

import javax.xml.XMLConstants;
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
     * members assigned before an early return stay set on paymentResponse. cmdNo selects the
     * fieldIndexMap layout, replyFields holds the reply fields in wire order, and tenderType only
     * matters for the kind 5 conversion. A non-numeric value in a field parsed as a number, or a non-numeric
     * RefNum when SIGNDATA arrives, escapes as NumberFormatException.
     */
    public int unpack(int cmdNo, String[] replyFields, PaymentResponse paymentResponse, int tenderType) {
        // Its count of 23 sizes the slot array, so every fieldIndexMap target must be below 23 to
        // be kept.
        fields = new PackedFields();
        int slotCount = fields.getFieldCount();
        String[] slots = new String[slotCount];
        // Only positions present in both the input and the layout row are mapped. With 12 reply
        // fields and row 1 (16 entries), mappedCount is 12, so row entries 12 to 15 go unused; reply
        // fields beyond the row's length are dropped.
        int mappedCount = replyFields.length < fieldIndexMap[cmdNo].length ? replyFields.length : fieldIndexMap[cmdNo].length;

        int i;
        for (i = 0; i < slotCount; ++i) {
            // Slots start as "", so every later read sees an empty string, never null, for fields
            // the layout does not supply.
            slots[i] = "";
        }

        for (i = 0; i < mappedCount; ++i) {
            // The layout row gives each input position its slot, and -1 or any value outside 0..22
            // discards the field. In row 13, input position 7 lands in slot 13; in row 15,
            // positions 4 to 8 land in slots 16 to 20.
            int slot = fieldIndexMap[cmdNo][i];
            if (0 <= slot && slot < slotCount) {
                slots[slot] = replyFields[i];
            }
        }

        // Slots 0 to 15 are copied into fields by position, while the conversion below reads the
        // same values by index through slots and groups.
        fields.authCode = slots[0];
        fields.approvedAmount = slots[1];
        fields.avsResponse = slots[2];
        fields.bogusAccountNum = slots[3];
        fields.cardType = slots[4];
        fields.cvResponse = slots[5];
        fields.hostCode = slots[6];
        fields.hostResponse = slots[7];
        fields.message = slots[8];
        fields.refNum = slots[9];
        fields.rawResponse = slots[10];
        fields.remainingBalance = slots[11];
        fields.extraBalance = slots[12];
        fields.requestedAmount = slots[13];
        fields.resultCode = slots[14];
        fields.resultTxt = slots[15];
        // Slots 16 to 21 go straight onto the response with no fieldSpecs processing; only layout
        // row 15 (slots 16 to 20) and row 1 (slot 21) fill them.
        paymentResponse.EDCType = slots[16];
        paymentResponse.MaskedPAN = slots[17];
        paymentResponse.Track1Data = slots[18];
        paymentResponse.Track2Data = slots[19];
        paymentResponse.Track3Data = slots[20];
        paymentResponse.PayloadData = slots[21];

        Document doc = null;

        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            // The failure is only logged and doc stays null.
            Log.exceptionLog(ex);
        }

        Element root = null;

        if (doc != null) {
            // ExtData is the root that every converted element hangs from, and the length of its
            // tags drives the stripping step at the end.
            root = doc.createElement("ExtData");
            doc.appendChild(root);
        }

        // Only entries 0 to 15 are filled, so every group number in fieldSpecs columns 1 and 6
        // must be below 16.
        String[][] groups = new String[21][];
        // String.split drops trailing empty strings, so a slot ending in separators yields fewer
        // entries than separators plus one; positions past the split length are read as "" below.
        String unitSeparator = "\u001f";

        for (i = 0; i < 16; ++i) {
            // An empty slot splits into a single "" entry, so position 0 reads "" and group 12
            // then holds one empty entry.
            groups[i] = slots[i].split(unitSeparator);
        }

        // Rows run in table order, and that order guarantees RefNum (target 9) and Timestamp
        // (target 16) are assigned, possibly as "", before the KEY=VALUE loop reads them.
        for (i = 0; i < fieldSpecs.length; ++i) {
            String value = "";

            // Column 5 is the enable flag. The first three rows (targets 10, 17 and 19) have 0 and
            // are skipped entirely, which is why their -1 source group never reaches the error
            // path.
            if (fieldSpecs[i][5] != 0) {
                String raw;

                // A negative position means the whole unsplit slot is used, while a negative group
                // is a table error that aborts with -1.
                if (fieldSpecs[i][2] < 0 || fieldSpecs[i][1] < 0) {
                    if (fieldSpecs[i][1] < 0) {
                        LogStaticWrapper.getLog().e("unpackPayment program error");
                        return -1;
                    }

                    raw = slots[fieldSpecs[i][1]];
                } else if (groups[fieldSpecs[i][1]].length > fieldSpecs[i][2]) {
                    raw = groups[fieldSpecs[i][1]][fieldSpecs[i][2]];
                } else {
                    raw = "";
                }

                // Column 3 holds the ordinal of a POSLinkCommon.FieldKind value and picks one of
                // these conversions; an ordinal without a case logs and returns -1.
                switch (fieldSpecs[i][3]) {
                    case 0:
                    case 3:
                        value = raw;
                        break;
                    case 1:
                        // Reads a second value from the group in column 6 at the position in
                        // column 7, and a row of this kind without both set fails with -1. In the
                        // table, only target 13 (group 6, positions 0 and 1) and target 3 (group 7
                        // position 0, with group 13 position 2) carry a second source.
                        String fallback;
                        if (fieldSpecs[i][6] >= 0 && fieldSpecs[i][7] >= 0) {
                            if (groups[fieldSpecs[i][6]].length > fieldSpecs[i][7]) {
                                fallback = groups[fieldSpecs[i][6]][fieldSpecs[i][7]];
                            } else {
                                fallback = "";
                            }
                        } else {
                            LogStaticWrapper.getLog().e("unpackPayment program error");
                            return -1;
                        }

                        // The first value wins unless it is shorter than 4 characters and the
                        // second has at least 4. So "12" against "4111" gives "4111", while ""
                        // against "41" keeps "".
                        if (raw.length() >= 4 || fallback.length() < 4) {
                            value = raw;
                        } else {
                            value = fallback;
                        }
                        break;
                    case 2:             // card type code -> card type name
                        if (raw.length() != 0) {
                            // An empty code passes through as "", and a non-numeric one throws
                            // NumberFormatException out of unpack.
                            int cardCode = Integer.parseInt(raw);
                            // A code n in this range selects cardTypeNames[n-1], so "1" gives the
                            // first name and "3" the third; 0 and 99 give the last one (OTHER).
                            if (0 < cardCode && cardCode < POSLinkCommon.cardTypeNames.length) {
                                value = POSLinkCommon.cardTypeNames[cardCode - 1];
                            } else if (cardCode == 99 || cardCode == 0) {
                                value = POSLinkCommon.cardTypeNames[POSLinkCommon.cardTypeNames.length - 1];
                            } else {
                                LogStaticWrapper.getLog().e("unpackPayment error");
                                return -1;
                            }
                        } else {
                            value = raw;
                        }
                        break;
                    case 4:
                        int sum = 0;

                        String addend;
                        // Adds two integers: the first value and a second one read from the column
                        // 6 group at the column 7 position, each counted only when non-empty.
                        if (fieldSpecs[i][6] >= 0 && fieldSpecs[i][7] >= 0) {
                            if (groups[fieldSpecs[i][6]].length > fieldSpecs[i][7]) {
                                addend = groups[fieldSpecs[i][6]][fieldSpecs[i][7]];
                            } else {
                                addend = "";
                            }
                        } else {
                            LogStaticWrapper.getLog().e("unpackPayment program error");
                            return -1;
                        }

                        // "1000" with "150" gives "1150", and "" with "150" gives "150". When both
                        // are empty, the result stays "" rather than "0".
                        if (addend.length() != 0 || raw.length() != 0) {
                            if (raw.length() > 0) {
                                sum = Integer.parseInt(raw);
                            }

                            if (addend.length() > 0) {
                                sum += Integer.parseInt(addend);
                            }

                            value = Integer.toString(sum);
                            break;
                        }

                        value = raw;
                        break;
                    case 5:
                        // The result depends on tenderType. With 4, "V" becomes "T" and "F" or "C"
                        // become "F"; with 9, only "V" becomes "T"; every other combination leaves
                        // value as "".
                        if (tenderType == 4) {
                            if (raw.compareTo("V") == 0) {
                                value = "T";
                                break;
                            }

                            if (raw.compareTo("F") == 0 || raw.compareTo("C") == 0) {
                                value = "F";
                                break;
                            }
                        } else if (tenderType == 9 && raw.compareTo("V") == 0) {
                            value = "T";
                        }
                        break;
                    default:
                        LogStaticWrapper.getLog().e("unpackPayment error");
                        return -1;
                }

                // Column 4 chooses the destination. A value of 0 assigns through setFieldByIndex
                // even when value is empty, which overwrites an earlier value on the response with
                // "".
                if (fieldSpecs[i][4] == 0) {
                    setFieldByIndex(fieldSpecs[i][0], value, paymentResponse);
                } else if (value.length() > 0 && fieldSpecs[i][5] > 0) {
                    Element element = doc.createElement(getTagName(fieldSpecs[i][0]));
                    element.appendChild(doc.createTextNode(value));
                    root.appendChild(element);
                }
            }
        }

        // group 12 holds KEY=VALUE pairs
        for (i = 0; i < groups[12].length; ++i) {
            // Each group 12 entry is expected as KEY=VALUE, and entries without "=" are skipped,
            // including the single "" left by an empty slot.
            String entry = groups[12][i];
            // The split happens at the first "=", so "A=B=C" gives key "A" and value "B=C".
            int eqPos = entry.indexOf("=");
            if (-1 != eqPos) {
                String key = entry.substring(0, eqPos);
                String value = entry.substring(eqPos + 1);
                // Every pair is first offered to the response's sub-objects, whether or not the
                // branches below also handle it.
                setFieldByName(key, value, paymentResponse);
                String tagName;
                // Keys found in xmlTagAliases are renamed for the XML, while unknown keys keep
                // their own name as the tag; TIC and ADDLRSPDATA are intercepted here and produce
                // no element.
                if (xmlTagAliases.containsKey(key)) {
                    if ("TIC".equals(key)) {
                        // Replaces whatever fieldSpecs target 83 assigned to
                        // TransactionIntegrityClass earlier in the call.
                        paymentResponse.TransactionIntegrityClass = value;
                        continue;
                    } else if ("ADDLRSPDATA".equals(key)) {
                        // The value is unpacked into the AddlRspData members instead of becoming a
                        // single element.
                        parseAddlRspData(value, paymentResponse);
                        continue;
                    }
                    tagName = xmlTagAliases.get(key);
                } else {
                    tagName = key;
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
                    paymentResponse.SignData = value;
                }

                // The value goes in as a text node, so the serializer escapes any markup
                // characters in it.
                Element element = doc.createElement(tagName);
                element.appendChild(doc.createTextNode(value));
                root.appendChild(element);
            }
        }
        String extData = "";
        // Any serialization failure below is logged and leaves extData as "", which ends as an
        // empty ExtData.
        TransformerFactory tf = TransformerFactory.newInstance();

        try {
            // Enables XMLConstants.FEATURE_SECURE_PROCESSING on the factory before the transformer
            // is created, and a factory that rejects it throws TransformerConfigurationException,
            // caught below.
            tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            // Output is a single line with no XML declaration, so the text starts directly with
            // the root tag, which the fixed offsets of the stripping step require.
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            PrintWriter printWriter = new PrintWriter(byteArrayOutputStream);
            transformer.transform(source, new StreamResult(printWriter));
            // The buffered bytes are decoded with the platform charset the writer used.
            extData = byteArrayOutputStream.toString(Charset.defaultCharset().name());
        } catch (TransformerConfigurationException ex) {
            Log.exceptionLog(ex);
        } catch (IllegalArgumentException ex) {
            Log.exceptionLog(ex);
        } catch (TransformerException ex) {
            Log.exceptionLog(ex);
        } catch (UnsupportedEncodingException ex) {
            Log.exceptionLog(ex);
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
    private void setFieldByName(String key, String value, PaymentResponse paymentResponse) {
        if (!ReportFieldSetter.setField(key, value, paymentResponse.Restaurant)
                && !ReportFieldSetter.setField(key, value, paymentResponse.MultiMerchant) && !ReportFieldSetter.setField(key, value, paymentResponse.CardInfo) && !ReportFieldSetter.setField(key, value, paymentResponse.PaymentTransInfo)
                && !ReportFieldSetter.setField(key, value, paymentResponse.PaymentEmvTag))
            ReportFieldSetter.setField(key, value, paymentResponse.FleetCard);
    }

    /**
     * Splits the value on the record separator (char 30) and assigns positions 0 to 24 to fixed
     * AddlRspData members in order, ignoring any further positions. A value without a separator
     * goes entirely to ACI. Because split drops trailing empty strings, members for trailing empty
     * positions keep their previous values.
     */
    private void parseAddlRspData(String value, PaymentResponse paymentResponse) {
        if (value.contains("\u001e")) {
            String[] parts = value.split("\u001e");
            for (int i = 0; i < parts.length; i++) {
                switch (i) {
                    case 0:
                        paymentResponse.AddlRspData.ACI = parts[i];
                        break;
                    case 1:
                        paymentResponse.AddlRspData.TransID = parts[i];
                        break;
                    case 2:
                        paymentResponse.AddlRspData.CardLevelResult = parts[i];
                        break;
                    case 3:
                        paymentResponse.AddlRspData.SourceReasonCode = parts[i];
                        break;
                    case 4:
                        paymentResponse.AddlRspData.BankNetData = parts[i];
                        break;
                    case 5:
                        paymentResponse.AddlRspData.POSEntryModeChg = parts[i];
                        break;
                    case 6:
                        paymentResponse.AddlRspData.TranEditErrCode = parts[i];
                        break;
                    case 7:
                        paymentResponse.AddlRspData.DiscProcCode = parts[i];
                        break;
                    case 8:
                        paymentResponse.AddlRspData.DiscPOSEntry = parts[i];
                        break;
                    case 9:
                        paymentResponse.AddlRspData.DiscRespCode = parts[i];
                        break;
                    case 10:
                        paymentResponse.AddlRspData.POSData = parts[i];
                        break;
                    case 11:
                        paymentResponse.AddlRspData.DiscTransQualifier = parts[i];
                        break;
                    case 12:
                        paymentResponse.AddlRspData.DiscNRID = parts[i];
                        break;
                    case 13:
                        paymentResponse.AddlRspData.TrnmsnDateTime = parts[i];
                        break;
                    case 14:
                        paymentResponse.AddlRspData.OrigSTAN = parts[i];
                        break;
                    case 15:
                        paymentResponse.AddlRspData.CVVErrorCode = parts[i];
                        break;
                    case 16:
                        paymentResponse.AddlRspData.XCodeResp = parts[i];
                        break;
                    case 17:
                        paymentResponse.AddlRspData.AthNtwkID = parts[i];
                        break;
                    case 18:
                        paymentResponse.AddlRspData.TermEntryCapablt = parts[i];
                        break;
                    case 19:
                        paymentResponse.AddlRspData.POSEntryMode = parts[i];
                        break;
                    case 20:
                        paymentResponse.AddlRspData.ServCode = parts[i];
                        break;
                    case 21:
                        paymentResponse.AddlRspData.SpendQInd = parts[i];
                        break;
                    case 22:
                        paymentResponse.AddlRspData.WltID = parts[i];
                        break;
                    case 23:
                        paymentResponse.AddlRspData.LocalDateTime = parts[i];
                        break;
                    case 24:
                        paymentResponse.AddlRspData.EMVTags = parts[i];
                        break;
                }
            }
            return;
        }
        paymentResponse.AddlRspData.ACI = value;
    }

    /**
     * Assigns a converted value to the response member numbered index. Numbers 0 to 16 and 64 to
     * 85 match positions in xmlTagNames, while 86 to 95 have no tag name and are reached only by rows
     * that set the response directly. Any number without a case, such as 17 to 63, is ignored.
     */
    private void setFieldByIndex(int index, String value, PaymentResponse paymentResponse) {
        switch (index) {
            case 0:
                paymentResponse.AuthCode = value;
                return;
            case 1:
                paymentResponse.ApprovedAmount = value;
                return;
            case 2:
                paymentResponse.AvsResponse = value;
                return;
            case 3:
                paymentResponse.BogusAccountNum = value;
                return;
            case 4:
                paymentResponse.CardType = value;
                return;
            case 5:
                paymentResponse.CvResponse = value;
                return;
            case 6:
                paymentResponse.HostCode = value;
                return;
            case 7:
                paymentResponse.HostResponse = value;
                return;
            case 8:
                paymentResponse.Message = value;
                return;
            case 9:
                paymentResponse.RefNum = value;
                return;
            case 10:
                paymentResponse.RawResponse = value;
                return;
            case 11:
                paymentResponse.RemainingBalance = value;
                return;
            case 12:
                paymentResponse.ExtraBalance = value;
                return;
            case 13:
                paymentResponse.RequestedAmount = value;
                return;
            case 14:
                paymentResponse.ResultCode = value;
                return;
            case 15:
                paymentResponse.ResultTxt = value;
                return;
            case 16:
                paymentResponse.Timestamp = value;
                return;
            case 64:
                paymentResponse.VASResponseInfo.VASCode = value;
                return;
            case 65:
                // When NumberParser.isEmpty reports the value empty, VASData keeps its previous
                // value instead of becoming an empty array.
                if (NumberParser.isEmpty(value))
                    return;
                // Several VAS entries arrive joined by char 30, and a lone value becomes a
                // one-element array.
                String[] values = value.contains("\u001e") ? value.split("\u001e") : new String[]{value};
                paymentResponse.VASResponseInfo.VASData = values;
                return;
            case 66:
                paymentResponse.VASResponseInfo.NDEFData = value;
                return;
            case 67:
                paymentResponse.TORResponseInfo.RecordType = value;
                return;
            case 68:
                paymentResponse.TORResponseInfo.ReversalTimeStamp = value;
                return;
            case 69:
                paymentResponse.TORResponseInfo.HostResponseCode = value;
                return;
            case 70:
                paymentResponse.TORResponseInfo.HostResponseMessage = value;
                return;
            case 71:
                paymentResponse.TORResponseInfo.HostReferenceNumber = value;
                return;
            case 72:
                paymentResponse.TORResponseInfo.GatewayTransactionID = value;
                return;
            case 73:
                paymentResponse.TORResponseInfo.OrigAmount = value;
                return;
            case 74:
                paymentResponse.TORResponseInfo.MaskedPAN = value;
                return;
            case 75:
                paymentResponse.TORResponseInfo.BatchNo = value;
                return;
            case 76:
                paymentResponse.TORResponseInfo.ReversalAuthCode = value;
                return;
            case 77:
                paymentResponse.TORResponseInfo.OrigTransType = value;
                return;
            case 78:
                paymentResponse.TORResponseInfo.OrigTransDateTime = value;
                return;
            case 79:
                paymentResponse.TORResponseInfo.OrigTransAuthCode = value;
                return;
            case 80:
                paymentResponse.GiftCardType = value;
                return;
            case 81:
                paymentResponse.TransactionRemainingAmount = value;
                return;
            case 82:
                paymentResponse.DebitAccountType = value;
                return;
            case 83:
                paymentResponse.TransactionIntegrityClass = value;
                return;
            case 84:
                paymentResponse.GatewayTransactionID = value;
                return;
            case 85:
                paymentResponse.HostDetailedMessage = value;
                return;
            case 86:
                paymentResponse.RetrievalReferenceNumber = value;
                return;
            case 87:
                paymentResponse.PaymentService2000 = value;
                return;
            case 88:
                paymentResponse.AuthorizationResponse = value;
                return;
            case 89:
                paymentResponse.IssuerResponseCode = value;
                return;
            case 90:
                paymentResponse.ECRTransID = value;
                return;
            case 91:
                paymentResponse.ApprovedTipAmount = value;
                return;
            case 92:
                paymentResponse.ApprovedCashBackAmount = value;
                return;
            case 93:
                paymentResponse.ApprovedMerchantFee = value;
                return;
            case 94:
                paymentResponse.ApprovedTaxAmount = value;
                return;
            case 95:
                paymentResponse.PaymentAccountReferenceID = value;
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

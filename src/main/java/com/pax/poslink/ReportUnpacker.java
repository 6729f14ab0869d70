/*
 * Turns a report reply that has already been split into positional string fields into a filled-in
 * ReportResponse. unpackReport first places each incoming field into one of 30 slots using the
 * SLOT_INDEX row for the report type, and splits every slot into sub-fields. It then walks the
 * RULES table row by row. Each row picks a slot and sub-field, applies a conversion, and sends the
 * result to a response field (via setFieldByIndex), to an ExtData XML tree, or to a TransTotal XML
 * tree while also feeding per-type count and amount sums. After the table, tagged entries from
 * slot 17 pass through setFieldValue, setAddlRspData and TAG_ALIASES, the sums are written back,
 * and both XML trees are serialized with their root tags stripped.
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
 * The static tables are read together by unpackReport. SLOT_INDEX chooses where each incoming
 * field lands. RULES says how each slot sub-field is converted and where it goes. FIELD_NAMES
 * gives the element name for a RULES column-0 number. TAG_ALIASES renames slot 17 tags for
 * ExtData. RULES rows are processed in array order, so the row that fills response.EDCType (field
 * 2) must stay ahead of the total rows that read it.
 */
class ReportUnpacker {
    // 附加数据中的标签名到 ExtData 元素名的映射
    private static final Map<String, String> TAG_ALIASES = MapBuilder.create().put("TABLE", "TableNum")
            .put("GUEST", "GuestNum").put("TICKET", "TicketNum").put("DISAMT", "DisamtNum").put("CHGAMT", "ChgamtNum")
            .put("SIGNSTATUS", "SignStatusNum").put("FPS", "FPSOffline").put("FPSSIGN", "FPSSignStatusNum")
            .put("FPSRECEIPT", "FPSReceiptModeNum").put("REPORTSTATUS", "ReportStatusNum").put("TOKEN", "Token")
            .put("ADDLRSPDATA", "AddlRspData").put("MM_NAME", "MM_Name").put("HOSTECHODATA", "HostEchoData")
            .put("VALCODE", "ValCode").put("USERLANGUAGESTATUS", "UserLanguageStatus").put("GLOBALUID", "GlobalUID")
            .put("TIC", "TIC").build();

    /**
     * Slot values from the most recent unpackReport call. Each call assigns a fresh ReportFields
     * before copying, so nothing carries over from an earlier report. The unpacking itself reads
     * the local fieldsStored array, not this object.
     */
    private ReportFields fields = null;

    // 规则表定义（0）字段序号 （1）slot对应 （2）slot子域对应 （3）转换类型
    // （4）是否附加在ExtData/TransTotal (5)是否处理(0跳过) (6)组号 (7)序号
    static int[][] RULES = {
            {0, 2, -1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {1, 3, -1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {2, 4, -1, POSLinkCommon.ConvertType.EDCTYPE.ordinal(), 0, 1, -1, -1},

            {3, 5, 0, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {4, 5, 1, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {5, 5, 2, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {6, 5, 3, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {7, 5, 4, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {8, 5, 5, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {9, 5, 6, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {10, 5, 7, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {11, 5, 8, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {12, 5, 9, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 0, 1},
            {13, 5, 10, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 0, 1},
            {14, 5, 11, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 0, 1},
            {15, 5, 0, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 1, 2},
            {16, 5, 1, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 1, 2},
            {17, 5, 2, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 1, 2},
            {18, 5, 3, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 1, 2},
            {19, 5, 0, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 2, 4},
            {20, 5, 1, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 2, 4},
            {21, 5, 2, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 2, 4},
            {22, 5, 3, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 2, 4},
            {23, 5, 4, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 2, 4},
            {24, 5, 5, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 2, 4},
            {25, 5, 6, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 2, 4},
            {26, 5, 7, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 2, 4},
            {27, 5, 0, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {28, 5, 1, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {29, 5, 2, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {30, 5, 3, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {31, 5, 4, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {32, 5, 5, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {33, 5, 6, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {34, 5, 7, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {35, 5, 8, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {36, 5, 9, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {37, 5, 10, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {38, 5, 11, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {39, 5, 12, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {40, 5, 13, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {41, 5, 14, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {42, 5, 15, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {43, 5, 16, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {44, 5, 17, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {45, 5, 18, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {46, 5, 19, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {47, 5, 20, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 3, 5},
            {48, 5, 21, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 3, 5},
            {49, 5, 20, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {50, 5, 21, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 3, 5},
            {51, 5, 0, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {52, 5, 1, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {53, 5, 2, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {54, 5, 3, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {55, 5, 4, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {56, 5, 5, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {57, 5, 6, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {58, 5, 7, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {59, 5, 8, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {60, 5, 9, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {61, 5, 10, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {62, 5, 11, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {63, 5, 12, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {64, 5, 13, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 4, 6},
            {65, 5, 14, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 4, 6},
            {66, 5, 15, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 4, 6},
            {67, 5, 0, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 5, 7},
            {68, 5, 1, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 5, 7},
            {69, 5, 2, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 5, 7},
            {70, 5, 3, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 5, 7},
            {71, 5, 4, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 5, 7},
            {72, 5, 5, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 5, 7},
            {73, 5, 0, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 6, 3},
            {74, 5, 1, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 6, 3},
            {75, 5, 2, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 6, 3},
            {76, 5, 3, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 1, 6, 3},
            {77, 5, 4, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 6, 3},
            {78, 5, 5, POSLinkCommon.ConvertType.REPORTTOTAL.ordinal(), 1, 0, 6, 3},
            {79, 6, -1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {80, 7, -1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {81, 9, -1, POSLinkCommon.ConvertType.PAYMENTTYPE.ordinal(), 0, 1, -1, -1},
            {82, 10, -1, POSLinkCommon.ConvertType.PAYMENTTYPE.ordinal(), 0, 1, -1, -1},
            {83, 8, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {84, 24, -1, POSLinkCommon.ConvertType.TIMESTAMP.ordinal(), 0, 1, 8, 5},
            {85, 8, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {86, 8, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {87, 8, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {88, 8, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {178, 8, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {207, 8, 7, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {208, 8, 8, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {206, 8, 9, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {209, 8, 10, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {212, 8, 10, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {218, 8, 11, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {89, 11, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {90, 11, 6, POSLinkCommon.ConvertType.BALANCE.ordinal(), 0, 1, -1, -1},
            {91, 11, 7, POSLinkCommon.ConvertType.BALANCE.ordinal(), 0, 1, -1, -1},
            {92, 12, 0, POSLinkCommon.ConvertType.ACCTNUM.ordinal(), 0, 1, 16, 2},
            {93, 12, 6, POSLinkCommon.ConvertType.CARDTYPE.ordinal(), 0, 1, -1, -1},
            {94, 12, 8, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {95, 13, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {96, 13, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {177, 13, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {210, 13, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {211, 13, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {213, 13, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {97, 21, -1, POSLinkCommon.ConvertType.TIMESTAMP.ordinal(), 0, 1, 13, 2},
            {98, 14, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {99, 14, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {100, 20, -1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {101, 22, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {102, 23, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {103, 22, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {104, 23, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {105, 22, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {106, 23, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {107, 22, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {108, 23, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {109, 22, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {110, 23, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {111, 22, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {112, 23, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {113, 22, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {114, 23, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {115, 12, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {116, 12, 7, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {117, 12, 10, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {193, 12, 11, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {194, 12, 12, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {118, 16, 9, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {119, 15, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {120, 15, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {121, 11, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {122, 11, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {123, 11, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {124, 11, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {125, 11, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {192, 11, 9, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {214, 11, 10, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {215, 11, 11, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {216, 11, 12, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {217, 11, 13, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {126, 12, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {127, 12, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {128, 12, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {129, 12, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {130, 12, 9, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {131, 16, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {132, 16, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {133, 16, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {134, 16, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {135, 16, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {136, 16, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {137, 16, 7, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {138, 16, 8, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {139, 15, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {140, 15, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 1, 1, -1, -1},
            {144, 19, -1, POSLinkCommon.ConvertType.USS.ordinal(), 1, 1, -1, -1},
            {145, 25, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {146, 25, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {147, 25, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {148, 25, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {149, 25, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {150, 25, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {151, 25, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {152, 25, 7, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {161, 25, 8, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {162, 25, 9, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {163, 25, 10, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {164, 25, 11, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {165, 25, 12, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {166, 25, 13, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {167, 25, 14, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {168, 25, 15, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {153, 26, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {154, 26, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {155, 26, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {156, 26, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {157, 26, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {158, 26, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {159, 26, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {160, 26, 7, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {169, 26, 8, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {170, 26, 9, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {171, 26, 10, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {172, 26, 11, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {173, 26, 12, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {174, 26, 13, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {175, 26, 14, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {176, 26, 15, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {179, 27, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {180, 27, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {181, 27, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {182, 27, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {183, 27, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {184, 27, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {185, 27, 6, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {186, 27, 7, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {187, 27, 8, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {188, 27, 9, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {189, 27, 10, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {190, 27, 11, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {191, 27, 12, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {195, 28, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {196, 28, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {197, 28, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {198, 28, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {199, 28, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {200, 29, 0, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {201, 29, 1, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {202, 29, 2, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {203, 29, 3, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {204, 29, 4, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
            {205, 29, 5, POSLinkCommon.ConvertType.COPY.ordinal(), 0, 1, -1, -1},
    };

    /**
     * @param name ALL/CREDIT/DEBIT/CHECK/EBT/GIFT/LOYALTY/CASH
     * @return 0/1/2/3/4/5/6/7
     */
    private int parseEdcType(String name) {
        // Matches the whole name exactly and case-sensitively. Any other text, including an empty
        // string, leaves -1, which unpackReport treats as an error; a null name would throw from
        // compareTo. This numbering (CHECK is 3, CASH is 7) is the one RULES column 7 uses for the
        // total groups. It is not the order of the two-digit codes that toEdcTypeName decodes.
        int type = -1;
        if (name.compareTo("ALL") == 0) {
            type = 0;
        } else if (name.compareTo("CREDIT") == 0) {
            type = 1;
        } else if (name.compareTo("DEBIT") == 0) {
            type = 2;
        } else if (name.compareTo("CHECK") == 0) {
            type = 3;
        } else if (name.compareTo("EBT") == 0) {
            type = 4;
        } else if (name.compareTo("GIFT") == 0) {
            type = 5;
        } else if (name.compareTo("LOYALTY") == 0) {
            type = 6;
        } else if (name.compareTo("CASH") == 0) {
            type = 7;
        }

        return type;
    }

    private String lookupPaymentTypeName(String code) {
        // The code is used as an index into POSLinkCommon.paymentTransTypes, and the padded table
        // entry is trimmed. Any index that is out of range and not 99 gives an empty name, so the
        // response field ends up empty rather than holding the unknown code.
        String name = "";
        int index = NumberParser.parseInt(code);
        if (index >= 0 && index < POSLinkCommon.paymentTransTypes.length) {
            name = POSLinkCommon.paymentTransTypes[index].trim();
        } else if (index == 99) {
            name = "REVERSAL";
        }

        return name;
    }

    /**
     * Returns 0 once every rule has been applied and ExtData and TransTotal have been set. Returns
     * -1 as soon as a rule cannot be converted; the response then keeps whatever earlier rows
     * wrote, and ExtData, TransTotal and the summed totals are left unchanged. reportType must be
     * a row index of SLOT_INDEX (0 to 13) and fields must be non-null, otherwise an exception is
     * thrown. edcType is read only for total rows, and only when response.EDCType is empty at that
     * point.
     */
    public int unpackReport(int reportType, String[] fields,
                            ReportResponse response, int edcType) {
        // 先存入slot中
        int count = (this.fields = new ReportFields()).fieldCount();
        String[] fieldsStored = new String[count];
        // Only as many fields are mapped as both the input and the SLOT_INDEX row allow. For
        // report type 1, whose row has seven entries, a 10-field reply maps its first seven fields
        // and drops the rest. A 4-field reply fills slots 0 to 3 and leaves slots 4, 5 and 17
        // empty.
        int fieldCount = fields.length < SLOT_INDEX[reportType].length ?
                fields.length : SLOT_INDEX[reportType].length;
        int n;
        // Every slot starts as an empty string. A slot the report type never fills therefore
        // splits into a single empty sub-field, and every lookup into it yields an empty raw
        // value.
        for (n = 0; n < count; ++n) {
            fieldsStored[n] = "";
        }

        for (n = 0; n < fieldCount; ++n) {
            // A -1 entry maps nothing. For the even report types, whose whole row is {-1}, every
            // slot stays empty. The upper bound check keeps an out-of-range table entry from
            // writing past the working array.
            if (SLOT_INDEX[reportType][n] >= 0
                    && SLOT_INDEX[reportType][n] < count) {
                fieldsStored[SLOT_INDEX[reportType][n]] = fields[n];
            }
        }

        // Mirrors the first 30 slots into the per-call ReportFields object. The rest of the method
        // works from fieldsStored and subFields, not from these copies.
        this.fields.slot0 = fieldsStored[0];
        this.fields.slot1 = fieldsStored[1];
        this.fields.slot2 = fieldsStored[2];
        this.fields.slot3 = fieldsStored[3];
        this.fields.slot4 = fieldsStored[4];
        this.fields.slot5 = fieldsStored[5];
        this.fields.slot6 = fieldsStored[6];
        this.fields.slot7 = fieldsStored[7];
        this.fields.slot8 = fieldsStored[8];
        this.fields.slot9 = fieldsStored[9];
        this.fields.slot10 = fieldsStored[10];
        this.fields.slot11 = fieldsStored[11];
        this.fields.slot12 = fieldsStored[12];
        this.fields.slot13 = fieldsStored[13];
        this.fields.slot14 = fieldsStored[14];
        this.fields.slot15 = fieldsStored[15];
        this.fields.slot16 = fieldsStored[16];
        this.fields.slot17 = fieldsStored[17];
        this.fields.slot18 = fieldsStored[18];
        this.fields.slot19 = fieldsStored[19];
        this.fields.slot20 = fieldsStored[20];
        this.fields.slot21 = fieldsStored[21];
        this.fields.slot22 = fieldsStored[22];
        this.fields.slot23 = fieldsStored[23];
        this.fields.slot24 = fieldsStored[24];
        this.fields.slot25 = fieldsStored[25];
        this.fields.slot26 = fieldsStored[26];
        this.fields.slot27 = fieldsStored[27];
        this.fields.slot28 = fieldsStored[28];
        this.fields.slot29 = fieldsStored[29];
        // Running totals for the seven payment types. Each count/amount pair is summed from total
        // values as rows pass, and its flag records that at least one non-empty total of that type
        // was seen. Types whose flag stays false keep whatever the rows for fields 101 to 114
        // copied onto the response.
        int creditCount = 0;
        int creditAmt = 0;
        boolean creditExist = false;
        int debitCount = 0;
        int debitAmt = 0;
        boolean debitExist = false;
        int ebtCount = 0;
        int ebtAmt = 0;
        boolean ebtExist = false;
        int giftCount = 0;
        int giftAmt = 0;
        boolean giftExist = false;
        int loyaltyCount = 0;
        int loyaltyAmt = 0;
        boolean loyaltyExist = false;
        int cashCount = 0;
        int cashAmt = 0;
        boolean cashExist = false;
        int checkCount = 0;
        int checkAmt = 0;
        boolean checkExist = false;

        // Two separate DOM documents are built. ExtData collects extra fields, multi-line text and
        // slot 17 tags; TransTotal collects the per-type total values. A
        // ParserConfigurationException is logged and leaves the document null.
        Document extDoc;
        try {
            extDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            Log.exceptionLog(ex);
            extDoc = null;
        }

        Element extRoot = null;
        if (extDoc != null) {
            extRoot = extDoc.createElement("ExtData");
            extDoc.appendChild(extRoot);
        }

        Document totalDoc;
        try {
            totalDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            Log.exceptionLog(ex);
            totalDoc = null;
        }

        Element totalRoot = null;
        if (totalDoc != null) {
            totalRoot = totalDoc.createElement("TransTotal");
            totalDoc.appendChild(totalRoot);
        }

        // Each slot is split once, up front; RULES rows then address sub-fields by position. Slots
        // 5, 22, 23, 25 and 26 are '='-separated lists, and all other slots use the ASCII unit
        // separator 0x1F. String.split drops trailing empty parts, so a slot ending in separators
        // yields fewer parts than it has positions; the raw lookup below treats those missing
        // positions as empty.
        String[][] subFields = new String[30][];
        String separator = "\u001f";

        // Exactly 30 slots are split, matching the ReportFields slots. The SLOT_INDEX entries and
        // the RULES slot columns stay within 0 to 29, so every slot a rule names has a split
        // array.
        for (int slot = 0; slot < 30; ++slot) {
            if (slot != 22 && slot != 23 && slot != 5 && slot != 25 && slot != 26) {
                subFields[slot] = fieldsStored[slot].split(separator);
            } else {
                subFields[slot] = fieldsStored[slot].split("=");
            }
        }

        // RULES rows are applied strictly in table order. A 0 in column 5 skips a row entirely;
        // this keeps the void rows of each total group (for example fields 13 and 14 for credit,
        // 77 and 78 for check) out of both TransTotal and the sums. Columns 6 and 7 mean different
        // things per conversion. For total rows they are the group number and the parseEdcType
        // number of that group's type (credit is group 0 with type 1, check is group 6 with type
        // 3). For the fallback conversions they name another slot and sub-field to read.
        int ruleIdx = 0;

        while (ruleIdx < RULES.length) {
            String raw = "";
            if (RULES[ruleIdx][5] == 0) {
                ++ruleIdx;
            } else {
                // The raw value is the sub-field when column 2 is non-negative, otherwise the
                // whole unsplit slot. A sub-field position past the end of the split slot leaves
                // raw empty. For example, if slot 8 splits into five parts, sub-field 4 gets the
                // fifth part and sub-field 6 gets an empty string.
                if (RULES[ruleIdx][2] >= 0 && RULES[ruleIdx][1] >= 0) {
                    if (subFields[RULES[ruleIdx][1]].length > RULES[ruleIdx][2]) {
                        raw = subFields[RULES[ruleIdx][1]][RULES[ruleIdx][2]];
                    }
                } else if (RULES[ruleIdx][1] >= 0) {
                    raw = fieldsStored[RULES[ruleIdx][1]];
                } else {
                    // Every row in the table has a slot of 2 or more, so this guard fires only if
                    // a row is added with a negative column 1.
                    LogStaticWrapper.getLog().e("unpackReport program error");
                    return -1;
                }

                String value = "";
                // The conversion is selected by the ConvertType ordinal stored in column 3. Each
                // case either sets value or ends the whole unpack with -1.
                switch (RULES[ruleIdx][3]) {
                    // Plain copy: the raw text is used unchanged, including when it is empty.
                    case 0:
                    case 3:
                        value = raw;
                        break;
                    case 1:
                        // Fallback for short values. The value is first read from the slot named
                        // by column 6 at the sub-field in column 7. It is then replaced by raw
                        // unless raw has fewer than four characters and the alternative has at
                        // least four. Example: raw 12 with alternative ABCDEF keeps ABCDEF; raw
                        // 1234 is kept whatever the alternative is. A row without columns 6 and 7
                        // aborts the unpack.
                        if (RULES[ruleIdx][6] >= 0 && RULES[ruleIdx][7] >= 0) {
                            if (subFields[RULES[ruleIdx][6]].length > RULES[ruleIdx][7]) {
                                value = subFields[RULES[ruleIdx][6]][RULES[ruleIdx][7]];
                            }

                            // 原值不足4位时改用另一slot中的完整值
                            if (raw.length() >= 4 || value.length() < 4) {
                                value = raw;
                            }
                            break;
                        }

                        return -1;
                    case 2:
                        // An empty code passes through unchanged. A numeric code is shifted down
                        // by one into cardTypeNames, so code 3 gives entry 2. Code 0 and code 99
                        // are special-cased to entries 17 and 8. Any other number aborts the
                        // unpack with -1.
                        if (raw.length() == 0) {
                            value = raw;
                        } else {
                            // The bounds check runs before the shift, so a code equal to the table
                            // length is rejected even though entry length-1 exists.
                            int cardIndex = NumberParser.parseInt(raw);
                            if (cardIndex >= 0 && cardIndex < POSLinkCommon.cardTypeNames.length) {
                                if (cardIndex == 0) {
                                    value = POSLinkCommon.cardTypeNames[17];
                                } else {
                                    value = POSLinkCommon.cardTypeNames[cardIndex - 1];
                                }
                            } else if (cardIndex == 99) {
                                value = POSLinkCommon.cardTypeNames[8];
                            } else {
                                LogStaticWrapper.getLog().e("unpackReport format error");
                                return -1;
                            }
                        }
                        break;
                    case 6:
                        // Multi-line text: each 0x1F-separated part becomes its own Line element
                        // under ExtData, in order. The value is still set to raw, but the
                        // placement step below excludes this conversion from the generic ExtData
                        // branch. The text is therefore not added a second time as a single
                        // element.
                        if (raw.length() > 0) {
                            String[] lines = raw.split(separator);
                            for (int i = 0; i < lines.length; ++i) {
                                Element line = extDoc.createElement("Line");
                                line.appendChild(extDoc.createTextNode(lines[i]));
                                extRoot.appendChild(line);
                            }
                        }

                        value = raw;
                        break;
                    case 7:
                        // Total values are resolved only when the sub-field is non-empty. The type
                        // is taken from response.EDCType, which the row for field 2 filled earlier
                        // in this same loop, if that is non-empty; otherwise the edcType argument
                        // is used. An unknown name or a negative argument aborts with -1.
                        if (raw.length() > 0) {
                            if (response.EDCType.length() > 0) {
                                int parsedEdcType = this.parseEdcType(response.EDCType);
                                if (parsedEdcType == -1) {
                                    LogStaticWrapper.getLog().e("unpackReport edc type error");
                                    return -1;
                                }

                                // computeEdcField returns either a value from the all-types totals
                                // in slot 5 or raw, depending on the type. Its arguments are the
                                // group's type (column 7), the group (column 6), and the position
                                // within the group (column 2).
                                value = this.computeEdcField(RULES[ruleIdx][7], parsedEdcType, RULES[ruleIdx][6], raw,
                                        fieldsStored[5], RULES[ruleIdx][2]);
                            } else {
                                if (edcType < 0) {
                                    LogStaticWrapper.getLog().e("unpackReport edc type missing");
                                    return -1;
                                }

                                value = this.computeEdcField(RULES[ruleIdx][7], edcType, RULES[ruleIdx][6], raw,
                                        fieldsStored[5], RULES[ruleIdx][2]);
                            }
                        } else {
                            value = raw;
                        }
                        break;
                    case 8:
                        // Timestamp-style fallback, with the opposite priority to the short-value
                        // case above. The alternative slot and sub-field from columns 6 and 7 are
                        // used whenever they are non-empty. Raw is used only when the alternative
                        // is missing or empty. For example, a row pointing at slot 8 sub-field 5
                        // takes that part if present, and otherwise the raw slot value.
                        if (RULES[ruleIdx][6] >= 0 && RULES[ruleIdx][7] >= 0) {
                            if (subFields[RULES[ruleIdx][6]].length > RULES[ruleIdx][7]) {
                                value = subFields[RULES[ruleIdx][6]][RULES[ruleIdx][7]];
                            } else {
                                value = "";
                            }

                            if (value.length() <= 0) {
                                value = raw;
                            }
                            break;
                        }

                        LogStaticWrapper.getLog().e("unpackReport timestamp error");
                        return -1;
                    case 9:
                        // Two-digit type codes become names through toEdcTypeName. An unknown code
                        // becomes an empty string rather than an error.
                        if (raw.length() > 0) {
                            value = this.toEdcTypeName(raw);
                        } else {
                            value = raw;
                        }
                        break;
                    case 10:
                        // Payment type codes become names through lookupPaymentTypeName. An empty
                        // raw value stays empty instead of being parsed.
                        if (raw.length() > 0) {
                            value = this.lookupPaymentTypeName(raw);
                            break;
                        }

                        value = raw;
                        break;
                    // Any conversion number without a case above ends the unpack.
                    default:
                        LogStaticWrapper.getLog().e("unpackReport payment type error");
                        return -1;
                }

                // Placement depends on column 4. When it is 0, the value goes to a response field
                // even if empty, so a missing sub-field clears that field. When it is 1, a
                // non-empty value goes to ExtData under its FIELD_NAMES name; conversion 7 values
                // go to TransTotal instead, and the multi-line conversion goes nowhere further.
                // Empty values on column-4 1 rows are dropped.
                if (RULES[ruleIdx][4] == 0) {
                    this.setFieldByIndex(RULES[ruleIdx][0], value, response);
                } else if (value.length() > 0 && RULES[ruleIdx][5] > 0
                        && RULES[ruleIdx][3] != 6 && RULES[ruleIdx][3] != 7) {
                    // The element is named by getFieldName, so rows 115 to 140 produce elements
                    // such as TipAmount holding the converted text. ExtData children appear in the
                    // order rows are processed, and slot 17 tags are appended after all of them.
                    Element item = extDoc.createElement(this
                            .getFieldName(RULES[ruleIdx][0]));
                    item.appendChild(extDoc.createTextNode(value));
                    extRoot.appendChild(item);
                } else if (value.length() > 0) {
                    // Each non-empty total is written as its own element under TransTotal, then
                    // folded into the sums by matching words in its FIELD_NAMES name. The type
                    // checks run in the order Credit, Debit, EBT, Gift, Loyalty, Cash, Check, and
                    // the order matters: GiftCashoutAmount also contains Cash, but the Gift branch
                    // takes it first.
                    if (RULES[ruleIdx][5] > 0 && RULES[ruleIdx][3] == 7) {
                        String name = this.getFieldName(RULES[ruleIdx][0]);
                        Element item = totalDoc.createElement(name);
                        item.appendChild(totalDoc.createTextNode(value));
                        totalRoot.appendChild(item);
                        // Credit: every count adds. A Return amount is subtracted,
                        // CreditAuthAmount is left out of the amount, and every other amount adds.
                        // Example: sale count 2 and amount 1000, return count 1 and amount 300,
                        // and auth amount 500 give CreditCount 3 and CreditAmount 700. Any credit
                        // value sets the flag, even one that is not summed.
                        if (name.contains("Credit")) {
                            if (name.contains("Count")) {
                                // If parsing throws, the exception is logged and the flag is still
                                // set. The type is then reported with the sums of its other
                                // values.
                                try {
                                    creditCount += NumberParser.parseInt(value);
                                    creditExist = true;
                                } catch (Exception ex) {
                                    Log.exceptionLog(ex);
                                    creditExist = true;
                                }
                            } else if (name.contains("Amount")) {
                                if (name.contains("Return")) {
                                    try {
                                        creditAmt -= NumberParser.parseInt(value);
                                        creditExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        creditExist = true;
                                    }
                                } else if (!name.contains("CreditAuthAmount")) {
                                    try {
                                        creditAmt += NumberParser.parseInt(value);
                                        creditExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        creditExist = true;
                                    }
                                } else {
                                    creditExist = true;
                                }
                            } else {
                                creditExist = true;
                            }
                        } else if (name.contains("Debit")) {
                            // Debit, EBT and Cash follow one rule: counts add, Return amounts
                            // subtract, and every other amount adds, with no auth exclusion.
                            // Example: debit sale amount 800 and return amount 200 give
                            // DebitAmount 600.
                            if (name.contains("Count")) {
                                try {
                                    debitCount += NumberParser.parseInt(value);
                                    debitExist = true;
                                } catch (Exception ex) {
                                    Log.exceptionLog(ex);
                                    debitExist = true;
                                }
                            } else if (name.contains("Amount")) {
                                if (name.contains("Return")) {
                                    try {
                                        debitAmt -= NumberParser.parseInt(value);
                                        debitExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        debitExist = true;
                                    }
                                } else {
                                    try {
                                        debitAmt += NumberParser.parseInt(value);
                                        debitExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        debitExist = true;
                                    }
                                }
                            } else {
                                debitExist = true;
                            }
                        } else if (name.contains("EBT")) {
                            if (name.contains("Count")) {
                                try {
                                    ebtCount += NumberParser.parseInt(value);
                                    ebtExist = true;
                                } catch (Exception ex) {
                                    Log.exceptionLog(ex);
                                    ebtExist = true;
                                }
                            } else if (name.contains("Amount")) {
                                if (name.contains("Return")) {
                                    try {
                                        ebtAmt -= NumberParser.parseInt(value);
                                        ebtExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        ebtExist = true;
                                    }
                                } else {
                                    try {
                                        ebtAmt += NumberParser.parseInt(value);
                                        ebtExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        ebtExist = true;
                                    }
                                }
                            } else {
                                ebtExist = true;
                            }
                        } else if (name.contains("Gift")) {
                            // Gift counts all add, including return, reload, activate and issue
                            // counts, even though those amounts are subtracted below.
                            if (name.contains("Count")) {
                                try {
                                    giftCount += NumberParser.parseInt(value);
                                    giftExist = true;
                                } catch (Exception ex) {
                                    Log.exceptionLog(ex);
                                    giftExist = true;
                                }
                            } else if (name.contains("Amount")) {
                                // Gift amounts for Return, Reload, Activate and Issue are
                                // subtracted. GiftAuthAmount is excluded, and everything else,
                                // including Cashout, Deactivate and Adjust, adds. contains is
                                // case-sensitive, so GiftDeactivateAmount does not match Activate
                                // and is added. Example: sale 500, reload 200 and return 100 give
                                // GiftAmount 200.
                                if (!name.contains("Return") && !name.contains("Reload") && !name.contains("Activate")
                                        && !name.contains("Issue")) {
                                    if (!name.equals("GiftAuthAmount")) {
                                        try {
                                            giftAmt += NumberParser.parseInt(value);
                                            giftExist = true;
                                        } catch (Exception ex) {
                                            Log.exceptionLog(ex);
                                            giftExist = true;
                                        }
                                    } else {
                                        giftExist = true;
                                    }
                                } else {
                                    try {
                                        giftAmt -= NumberParser.parseInt(value);
                                        giftExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        giftExist = true;
                                    }
                                }
                            } else {
                                giftExist = true;
                            }
                        } else if (name.contains("Loyalty")) {
                            if (name.contains("Count")) {
                                try {
                                    loyaltyCount += NumberParser.parseInt(value);
                                    loyaltyExist = true;
                                } catch (Exception ex) {
                                    Log.exceptionLog(ex);
                                    loyaltyExist = true;
                                }
                            } else if (name.contains("Amount")) {
                                // Loyalty uses the same subtraction words as Gift, but it excludes
                                // any name containing Auth rather than one exact name. No loyalty
                                // entry in FIELD_NAMES contains Auth, so every other loyalty
                                // amount adds, including LoyaltyDeactivateAmount.
                                if (!name.contains("Return") && !name.contains("Reload") && !name.contains("Activate")
                                        && !name.contains("Issue")) {
                                    if (!name.contains("Auth")) {
                                        try {
                                            loyaltyAmt += NumberParser.parseInt(value);
                                            loyaltyExist = true;
                                        } catch (Exception ex) {
                                            Log.exceptionLog(ex);
                                            loyaltyExist = true;
                                        }
                                    } else {
                                        loyaltyExist = true;
                                    }
                                } else {
                                    try {
                                        loyaltyAmt -= NumberParser.parseInt(value);
                                        loyaltyExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        loyaltyExist = true;
                                    }
                                }
                            } else {
                                loyaltyExist = true;
                            }
                        } else if (name.contains("Cash")) {
                            // Cash amounts: only Return subtracts. Cash void rows are skipped by
                            // column 5, so they never reach here.
                            if (name.contains("Count")) {
                                try {
                                    cashCount += NumberParser.parseInt(value);
                                    cashExist = true;
                                } catch (Exception ex) {
                                    Log.exceptionLog(ex);
                                    cashExist = true;
                                }
                            } else if (name.contains("Amount")) {
                                if (name.contains("Return")) {
                                    try {
                                        cashAmt -= NumberParser.parseInt(value);
                                        cashExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        cashExist = true;
                                    }
                                } else {
                                    try {
                                        cashAmt += NumberParser.parseInt(value);
                                        cashExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        cashExist = true;
                                    }
                                }
                            } else {
                                cashExist = true;
                            }
                        } else if (name.contains("Check")) {
                            // The capitalized word Check appears in no other type's total names,
                            // so this branch catches exactly the check group, fields 73 to 78.
                            if (name.contains("Count")) {
                                try {
                                    checkCount += NumberParser.parseInt(value);
                                    checkExist = true;
                                } catch (Exception ex) {
                                    Log.exceptionLog(ex);
                                    checkExist = true;
                                }
                            } else if (name.contains("Amount")) {
                                if (name.contains("Return")) {
                                    try {
                                        checkAmt -= NumberParser.parseInt(value);
                                        checkExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        checkExist = true;
                                    }
                                } else {
                                    try {
                                        checkAmt += NumberParser.parseInt(value);
                                        checkExist = true;
                                    } catch (Exception ex) {
                                        Log.exceptionLog(ex);
                                        checkExist = true;
                                    }
                                }
                            } else {
                                checkExist = true;
                            }
                        }
                    }
                }

                // The index advances only after a row is fully handled; skipped rows advance in
                // the branch above. Each row is therefore visited once, and a -1 return leaves
                // later rows unapplied.
                ++ruleIdx;
            }
        }

        // Slot 17 is a 0x1F-separated list of TAG=value entries. Entries without '=' are ignored.
        // Only the first '=' splits an entry, so a value may itself contain '='. Each tag is
        // offered to the response's sub-objects through setFieldValue, whether or not it is also
        // copied into ExtData.
        for (int i = 0; i < subFields[17].length; ++i) {
            String entry = subFields[17][i];
            int eqPos = entry.indexOf("=");
            if (eqPos != -1) {
                String tag = entry.substring(0, eqPos);
                String tagValue = entry.substring(eqPos + 1);
                this.setFieldValue(tag, tagValue, response);
                // TAG_ALIASES sets the ExtData element name: known tags are renamed and unknown
                // tags keep their own name. TIC and ADDLRSPDATA are keys too, but neither reaches
                // ExtData. TIC overwrites TransactionIntegrityClass, replacing any value the row
                // for field 206 set earlier. ADDLRSPDATA is unpacked into AddlRspData.
                if (TAG_ALIASES.containsKey(tag)) {
                    if ("TIC".equals(tag)) {
                        response.TransactionIntegrityClass = tagValue;
                        continue;
                    }

                    if ("ADDLRSPDATA".equals(tag)) {
                        this.setAddlRspData(tagValue, response);
                        continue;
                    }

                    tag = TAG_ALIASES.get(tag);
                }

                // Example: the entry TABLE=12 becomes a TableNum element containing 12. An entry
                // such as FOO=1 with an unlisted tag becomes a FOO element.
                Element item = extDoc.createElement(tag);
                item.appendChild(extDoc.createTextNode(tagValue));
                extRoot.appendChild(item);
            }
        }

        // These sums replace the slot 22/23 values that the rows for fields 101 to 114 copied onto
        // the response, but only for types with at least one total value. They are plain int sums
        // rendered as decimal text.
        if (creditExist) {
            response.CreditCount = Integer.toString(creditCount);
            response.CreditAmount = Integer.toString(creditAmt);
        }

        if (debitExist) {
            response.DebitCount = Integer.toString(debitCount);
            response.DebitAmount = Integer.toString(debitAmt);
        }

        if (ebtExist) {
            response.EBTCount = Integer.toString(ebtCount);
            response.EBTAmount = Integer.toString(ebtAmt);
        }

        if (giftExist) {
            response.GiftCount = Integer.toString(giftCount);
            response.GiftAmount = Integer.toString(giftAmt);
        }

        if (loyaltyExist) {
            response.LoyaltyCount = Integer.toString(loyaltyCount);
            response.LoyaltyAmount = Integer.toString(loyaltyAmt);
        }

        if (cashExist) {
            response.CashCount = Integer.toString(cashCount);
            response.CashAmount = Integer.toString(cashAmt);
        }

        if (checkExist) {
            response.CHECKCount = Integer.toString(checkCount);
            response.CHECKAmount = Integer.toString(checkAmt);
        }

        // The DOM tree is serialized without indentation or an XML declaration, so the text is
        // just the root element. Any transformer or encoding failure is logged and leaves the text
        // empty, which then yields an empty ExtData.
        String extXml = "";
        TransformerFactory extFactory = TransformerFactory.newInstance();

        try {
            // Secure processing is requested before the transformer is created. A factory that
            // rejects the feature raises TransformerConfigurationException, which is caught below
            // and leaves ExtData empty.
            extFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = extFactory.newTransformer();
            DOMSource source = new DOMSource(extDoc);
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            PrintWriter writer = new PrintWriter(stream);
            transformer.transform(source, new StreamResult(writer));
            // ExtData is decoded with the platform default charset the writer used, as TransTotal
            // below is.
            extXml = stream.toString(Charset.defaultCharset().name());
        } catch (TransformerConfigurationException ex) {
            Log.exceptionLog(ex);
        } catch (IllegalArgumentException ex) {
            Log.exceptionLog(ex);
        } catch (TransformerException ex) {
            Log.exceptionLog(ex);
        } catch (UnsupportedEncodingException ex) {
            Log.exceptionLog(ex);
        }

        // 去掉外层 <ExtData> 标签
        if (extXml.length() < 19) {
            response.ExtData = "";
        } else {
            response.ExtData = extXml.substring(9, extXml.length() - 10);
        }

        // The TransTotal tree is serialized the same way; only elements added by conversion 7 rows
        // appear in it.
        String totalXml = "";
        TransformerFactory totalFactory = TransformerFactory.newInstance();

        try {
            extFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = totalFactory.newTransformer();
            DOMSource source = new DOMSource(totalDoc);
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            PrintWriter writer = new PrintWriter(stream);
            transformer.transform(source, new StreamResult(writer));
            totalXml = stream.toString();
        } catch (TransformerConfigurationException ex) {
            Log.exceptionLog(ex);
        } catch (IllegalArgumentException ex) {
            Log.exceptionLog(ex);
        } catch (TransformerException ex) {
            Log.exceptionLog(ex);
        }

        // 去掉外层 <TransTotal> 标签
        if (totalXml.length() < 25) {
            response.TransTotal = "";
        } else {
            response.TransTotal = totalXml.substring(12, totalXml.length() - 13);
        }

        // Reaching here means every row converted; serialization failures above are logged but
        // still return 0.
        return 0;
    }

    /**
     * Offers the tag to each sub-object of the response in a fixed order, moving on only when
     * setField returns false: Restaurant, MultiMerchant, CardInfo, ReportTransInfo, ReportEmvTag,
     * then FleetCard. A tag that several objects accept lands only in the earliest one. A tag no
     * object accepts is dropped here, but the caller still copies it into ExtData unless it is TIC
     * or ADDLRSPDATA.
     */
    private void setFieldValue(String key, String value, ReportResponse response) {
        if (!ReportFieldSetter.setField(key, value, response.Restaurant)) {
            if (!ReportFieldSetter.setField(key, value, response.MultiMerchant)) {
                if (!ReportFieldSetter.setField(key, value, response.CardInfo)) {
                    if (!ReportFieldSetter.setField(key, value, response.ReportTransInfo)) {
                        if (!ReportFieldSetter.setField(key, value, response.ReportEmvTag)) {
                            ReportFieldSetter.setField(key, value, response.FleetCard);
                        }
                    }
                }
            }
        }
    }

    private void setAddlRspData(String value, ReportResponse response) {
        // Without any 0x1E record separator, the whole value goes to ACI and the other AddlRspData
        // fields are left unchanged.
        if (value.contains("\u001E")) {
            String[] parts = value.split("\u001E");

            // Parts are assigned by position, from ACI first to EMVTags twenty-fifth; parts past
            // the twenty-fifth fall through the switch and are ignored. String.split drops
            // trailing empty parts, so fields after the last non-empty part keep their earlier
            // values. A two-part value sets only ACI and TransID.
            for (int i = 0; i < parts.length; ++i) {
                switch (i) {
                    case 0:
                        response.AddlRspData.ACI = parts[i];
                        break;
                    case 1:
                        response.AddlRspData.TransID = parts[i];
                        break;
                    case 2:
                        response.AddlRspData.CardLevelResult = parts[i];
                        break;
                    case 3:
                        response.AddlRspData.SourceReasonCode = parts[i];
                        break;
                    case 4:
                        response.AddlRspData.BankNetData = parts[i];
                        break;
                    case 5:
                        response.AddlRspData.POSEntryModeChg = parts[i];
                        break;
                    case 6:
                        response.AddlRspData.TranEditErrCode = parts[i];
                        break;
                    case 7:
                        response.AddlRspData.DiscProcCode = parts[i];
                        break;
                    case 8:
                        response.AddlRspData.DiscPOSEntry = parts[i];
                        break;
                    case 9:
                        response.AddlRspData.DiscRespCode = parts[i];
                        break;
                    case 10:
                        response.AddlRspData.POSData = parts[i];
                        break;
                    case 11:
                        response.AddlRspData.DiscTransQualifier = parts[i];
                        break;
                    case 12:
                        response.AddlRspData.DiscNRID = parts[i];
                        break;
                    case 13:
                        response.AddlRspData.TrnmsnDateTime = parts[i];
                        break;
                    case 14:
                        response.AddlRspData.OrigSTAN = parts[i];
                        break;
                    case 15:
                        response.AddlRspData.CVVErrorCode = parts[i];
                        break;
                    case 16:
                        response.AddlRspData.XCodeResp = parts[i];
                        break;
                    case 17:
                        response.AddlRspData.AthNtwkID = parts[i];
                        break;
                    case 18:
                        response.AddlRspData.TermEntryCapablt = parts[i];
                        break;
                    case 19:
                        response.AddlRspData.POSEntryMode = parts[i];
                        break;
                    case 20:
                        response.AddlRspData.ServCode = parts[i];
                        break;
                    case 21:
                        response.AddlRspData.SpendQInd = parts[i];
                        break;
                    case 22:
                        response.AddlRspData.WltID = parts[i];
                        break;
                    case 23:
                        response.AddlRspData.LocalDateTime = parts[i];
                        break;
                    case 24:
                        response.AddlRspData.EMVTags = parts[i];
                }
            }
        } else {
            response.AddlRspData.ACI = value;
        }

    }

    /**
     * Maps a RULES column-0 number to the response field it fills. Where FIELD_NAMES has an entry,
     * the numbers match its positions (79 is TotalRecord, 114 is CHECKAmount). Numbers without a
     * case, such as ExtData-only rows, are ignored, so a new column-4 0 row needs a case here to
     * have any effect.
     */
    private void setFieldByIndex(int index, String value, ReportResponse response) {
        switch (index) {
            case 0:
                response.ResultCode = value;
                break;
            case 1:
                response.ResultTxt = value;
                break;
            case 2:
                response.EDCType = value;
                break;
            case 79:
                response.TotalRecord = value;
                break;
            case 80:
                response.RecordNumber = value;
                break;
            case 81:
                response.PaymentType = value;
                break;
            case 82:
                response.OrigPaymentType = value;
                break;
            case 83:
                response.HostTraceNum = value;
                break;
            case 84:
                response.BatchNum = value;
                break;
            case 85:
                response.AuthCode = value;
                break;
            case 86:
                response.HostCode = value;
                break;
            case 87:
                response.HostResponse = value;
                break;
            case 88:
                response.Message = value;
                break;
            case 89:
                response.ApprovedAmount = value;
                break;
            case 90:
                response.RemainingBalance = value;
                break;
            case 91:
                response.ExtraBalance = value;
                break;
            case 92:
                response.BogusAccountNum = value;
                break;
            case 93:
                response.CardType = value;
                break;
            case 94:
                response.CvResponse = value;
                break;
            case 95:
                response.RefNum = value;
                break;
            case 96:
                response.ECRRefNum = value;
                break;
            case 97:
                response.Timestamp = value;
                break;
            case 98:
                response.ClerkID = value;
                break;
            case 99:
                response.ShiftID = value;
                break;
            case 100:
                response.ReportType = value;
                break;
            case 101:
                response.CreditCount = value;
                break;
            case 102:
                response.CreditAmount = value;
                break;
            case 103:
                response.DebitCount = value;
                break;
            case 104:
                response.DebitAmount = value;
                break;
            case 105:
                response.EBTCount = value;
                break;
            case 106:
                response.EBTAmount = value;
                break;
            case 107:
                response.GiftCount = value;
                break;
            case 108:
                response.GiftAmount = value;
                break;
            case 109:
                response.LoyaltyCount = value;
                break;
            case 110:
                response.LoyaltyAmount = value;
                break;
            case 111:
                response.CashCount = value;
                break;
            case 112:
                response.CashAmount = value;
                break;
            case 113:
                response.CHECKCount = value;
                break;
            case 114:
                response.CHECKAmount = value;
                break;
            case 145:
                response.VisaCount = value;
                break;
            case 146:
                response.MasterCardCount = value;
                break;
            case 147:
                response.AMEXCount = value;
                break;
            case 148:
                response.DinersCount = value;
                break;
            case 149:
                response.DiscoverCount = value;
                break;
            case 150:
                response.JCBCount = value;
                break;
            case 151:
                response.enRouteCount = value;
                break;
            case 152:
                response.ExtendedCount = value;
                break;
            case 153:
                response.VisaAmount = value;
                break;
            case 154:
                response.MasterCardAmount = value;
                break;
            case 155:
                response.AMEXAmount = value;
                break;
            case 156:
                response.DinersAmount = value;
                break;
            case 157:
                response.DiscoverAmount = value;
                break;
            case 158:
                response.JCBAmount = value;
                break;
            case 159:
                response.enRouteAmount = value;
                break;
            case 160:
                response.ExtendedAmount = value;
                break;
            case 161:
                response.VisaFleetCount = value;
                break;
            case 162:
                response.MasterCardFleetCount = value;
                break;
            case 163:
                response.FleetOneCount = value;
                break;
            case 164:
                response.FleetwideCount = value;
                break;
            case 165:
                response.FuelmanCount = value;
                break;
            case 166:
                response.GascardCount = value;
                break;
            case 167:
                response.VoyagerCount = value;
                break;
            case 168:
                response.WrightExpressCount = value;
                break;
            case 169:
                response.VisaFleetAmount = value;
                break;
            case 170:
                response.MasterCardFleetAmount = value;
                break;
            case 171:
                response.FleetOneAmount = value;
                break;
            case 172:
                response.FleetwideAmount = value;
                break;
            case 173:
                response.FuelmanAmount = value;
                break;
            case 174:
                response.GascardAmount = value;
                break;
            case 175:
                response.VoyagerAmount = value;
                break;
            case 176:
                response.WrightExpressAmount = value;
                break;
            case 177:
                response.InvNum = value;
                break;
            case 178:
                response.TransactionIdentifier = value;
                break;
            case 179:
                response.TORResponseInfo.RecordType = value;
                break;
            case 180:
                response.TORResponseInfo.ReversalTimeStamp = value;
                break;
            case 181:
                response.TORResponseInfo.HostResponseCode = value;
                break;
            case 182:
                response.TORResponseInfo.HostResponseMessage = value;
                break;
            case 183:
                response.TORResponseInfo.HostReferenceNumber = value;
                break;
            case 184:
                response.TORResponseInfo.GatewayTransactionID = value;
                break;
            case 185:
                response.TORResponseInfo.OrigAmount = value;
                break;
            case 186:
                response.TORResponseInfo.MaskedPAN = value;
                break;
            case 187:
                response.TORResponseInfo.BatchNo = value;
                break;
            case 188:
                response.TORResponseInfo.ReversalAuthCode = value;
                break;
            case 189:
                response.TORResponseInfo.OrigTransType = value;
                break;
            case 190:
                response.TORResponseInfo.OrigTransDateTime = value;
                break;
            case 191:
                response.TORResponseInfo.OrigTransAuthCode = value;
                break;
            case 192:
                response.TransactionRemainingAmount = value;
                break;
            case 193:
                response.GiftCardType = value;
                break;
            case 194:
                response.DebitAccountType = value;
                break;
            case 195:
                response.AVSInformation.AVSApprovalCode = value;
                break;
            case 196:
                response.AVSInformation.AVSMessage = value;
                break;
            case 197:
                response.AVSInformation.ZipCode = value;
                break;
            case 198:
                response.AVSInformation.Address = value;
                break;
            case 199:
                response.AVSInformation.Address2 = value;
                break;
            case 200:
                response.MOTOECommerce.MOTOECommerceMode = value;
                break;
            case 201:
                response.MOTOECommerce.TransactionType = value;
                break;
            case 202:
                response.MOTOECommerce.SecureType = value;
                break;
            case 203:
                response.MOTOECommerce.OrderNumber = value;
                break;
            case 204:
                response.MOTOECommerce.Installments = value;
                break;
            case 205:
                response.MOTOECommerce.CurrentInstallment = value;
                break;
            case 206:
                response.TransactionIntegrityClass = value;
                break;
            case 207:
                response.GatewayTransactionID = value;
                break;
            case 208:
                response.HostDetailedMessage = value;
                break;
            case 209:
                response.RetrievalReferenceNumber = value;
                break;
            case 210:
                response.PaymentService2000 = value;
                break;
            case 211:
                response.AuthorizationResponse = value;
                break;
            case 212:
                response.IssuerResponseCode = value;
                break;
            case 213:
                response.ECRTransID = value;
                break;
            case 214:
                response.ApprovedTipAmount = value;
                break;
            case 215:
                response.ApprovedCashBackAmount = value;
                break;
            case 216:
                response.ApprovedMerchantFee = value;
                break;
            case 217:
                response.ApprovedTaxAmount = value;
                break;
            case 218:
                response.PaymentAccountReferenceID = value;
                break;
            default:
                break;
        }

    }

    // ALL 报表时从 slot5 中按 "&" 分组、按 "=" 分字段取值；否则仅在 EDC 类型与组匹配时取原值
    private String computeEdcField(int groupEdcType, int edcType, int group,
                                   String raw, String allTotals, int fieldIndex) {
        // For the all-types report (edcType 0), raw is ignored and the value comes from slot 5.
        // Example: slot 5 holding 2=1000&1=300, with group 1 and fieldIndex 1, returns 300. For a
        // single-type report, rows of other groups return empty, which keeps them out of
        // TransTotal and the sums.
        String result = "";
        if (edcType == 0) {
            String[] groupTexts = allTotals.split("&");
            String[][] lines = new String[7][];

            int idx;
            // Group texts after the seventh '&' part are ignored, and missing groups get an empty
            // array. The single bounds check below therefore covers short input too.
            for (idx = 0; idx < lines.length; ++idx) {
                if (idx < groupTexts.length) {
                    lines[idx] = groupTexts[idx].split("=");
                } else {
                    lines[idx] = new String[0];
                }
            }

            // A group or field index beyond what was parsed leaves the result as "".
            if (group < lines.length && fieldIndex < lines[group].length) {
                result = lines[group][fieldIndex];
            }
        } else if (edcType == groupEdcType) {
            // The row's group type must equal the report's type exactly. A debit report (type 2)
            // keeps debit rows and blanks every other group.
            result = raw;
        }

        return result;
    }

    private String getFieldName(int index) {
        String name;
        // Only the upper bound is checked. FIELD_NAMES has 145 entries (0 to 144), so every
        // column-0 number on an ExtData or TransTotal row resolves to a name. Entries are trimmed
        // before use as element names.
        if (index < FIELD_NAMES.length) {
            name = FIELD_NAMES[index].trim();
        } else {
            name = "";
        }

        return name;
    }

    private String toEdcTypeName(String EdcType) {
        String result = "";
        // Decodes the two-digit codes exactly, so 1 or 1 followed by a space yields empty.
        // parseEdcType compares by name, so a name produced here maps back to parseEdcType's own
        // number (CHECK gives 3 there), even though CHECK is code 07 here.
        if (EdcType.compareTo("00") == 0) {
            result = "ALL";
        } else if (EdcType.compareTo("01") == 0) {
            result = "CREDIT";
        } else if (EdcType.compareTo("02") == 0) {
            result = "DEBIT";
        } else if (EdcType.compareTo("03") == 0) {
            result = "EBT";
        } else if (EdcType.compareTo("04") == 0) {
            result = "GIFT";
        } else if (EdcType.compareTo("05") == 0) {
            result = "LOYALTY";
        } else if (EdcType.compareTo("06") == 0) {
            result = "CASH";
        } else if (EdcType.compareTo("07") == 0) {
            result = "CHECK";
        }

        return result;
    }

    /**
     * Indexed by RULES column 0. Positions 3 to 78 are the per-type total names, grouped as credit
     * (3–14), debit (15–18), EBT (19–26), gift (27–50), loyalty (51–66), cash (67–72) and check
     * (73–78). Positions 115 to 144 are ExtData element names. The words in these names drive the
     * summing in unpackReport, so renaming an entry can move it to another type or switch it
     * between adding and subtracting.
     */
    static String[] FIELD_NAMES = new String[]{
            "ResultCode",
            "ResultTxt",
            "EDCType",
            "CreditSaleCount",
            "CreditSaleAmount",
            "CreditForcedCount",
            "CreditForcedAmount",
            "CreditReturnCount",
            "CreditReturnAmount",
            "CreditAuthCount",
            "CreditAuthAmount",
            "CreditPostAuthCount",
            "CreditPostAuthAmount",
            "CreditVoidCount",
            "CreditVoidAmount",
            "DebitSaleCount",
            "DebitSaleAmount",
            "DebitReturnCount",
            "DebitReturnAmount",
            "EBTSaleCount",
            "EBTSaleAmount",
            "EBTReturnCount",
            "EBTReturnAmount",
            "EBTWithdrawalCount",
            "EBTWithdrawalAmount",
            "EBTVoidCount",
            "EBTVoidAmount",
            "GiftSaleCount",
            "GiftSaleAmount",
            "GiftAuthCount",
            "GiftAuthAmount",
            "GiftPostAuthCount",
            "GiftPostAuthAmount",
            "GiftActivateCount",
            "GiftActivateAmount",
            "GiftIssueCount",
            "GiftIssueAmount",
            "GiftReloadCount",
            "GiftReloadAmount",
            "GiftReturnCount",
            "GiftReturnAmount",
            "GiftForcedCount",
            "GiftForcedAmount",
            "GiftCashoutCount",
            "GiftCashoutAmount",
            "GiftDeactivateCount",
            "GiftDeactivateAmount",
            "GiftVoidCount",
            "GiftVoidAmount",
            "GiftAdjustCount",
            "GiftAdjustAmount",
            "LoyaltyRedeemCount",
            "LoyaltyRedeemAmount",
            "LoyaltyIssueCount",
            "LoyaltyIssueAmount",
            "LoyaltyReloadCount",
            "LoyaltyReloadAmount",
            "LoyaltyReturnCount",
            "LoyaltyReturnAmount",
            "LoyaltyForcedCount",
            "LoyaltyForcedAmount",
            "LoyaltyActivateCount",
            "LoyaltyActivateAmount",
            "LoyaltyDectivateCount",
            "LoyaltyDeactivateAmount",
            "LoyaltyVoidCount",
            "LoyaltyVoidAmount",
            "CashSaleCount",
            "CashSaleAmount",
            "CashReturnCount",
            "CashReturnAmount",
            "CashVoidCount",
            "CashVoidAmount",
            "CheckSaleCount",
            "CheckSaleAmount",
            "CheckAdjustCount",
            "CheckAdjustAmount",
            "CheckVoidCount",
            "CheckVoidAmount",
            "TotalRecord",
            "RecordNumber",
            "PaymentType",
            "OrigPaymentType",
            "HostTraceNum",
            "BatchNum",
            "AuthCode",
            "HostCode",
            "HostResponse",
            "Message",
            "ApprovedAmount",
            "RemainingBalance",
            "ExtraBalance",
            "BogusAccountNum",
            "CardType",
            "CvResponse",
            "RefNum",
            "ECRRefNum",
            "Timestamp",
            "ClerkID",
            "ShiftID",
            "ReportType",
            "CreditCount",
            "CreditAmount",
            "DebitCount",
            "DebitAmount",
            "EBTCount",
            "EBTAmount",
            "GiftCount",
            "GiftAmount",
            "LoyaltyCount",
            "LoyaltyAmount",
            "CashCount",
            "CashAmount",
            "CHECKCount",
            "CHECKAmount",
            "PLEntryMode",
            "PLNameOnCard",
            "PLCardPresent",
            "PLZip",
            "PLPONumber",
            "PLCustCode",
            "AmountDue",
            "TipAmount",
            "CashBackAmount",
            "MerchantFee",
            "TaxAmount",
            "ExpDate",
            "EBTType",
            "VoucherNum",
            "NewAccountNo",
            "CVVMessage",
            "CheckSaleType",
            "CheckRoutingNum",
            "CheckNum",
            "CheckType",
            "CheckIDType",
            "CheckIDValue",
            "Birth",
            "PhoneNum",
            "TaxExempt",
            "TaxExemptID",
            "TableNum",
            "GuestNum",
            "TicketNum",
            "Line"
    };
    /**
     * One row per report type number. Entry n is the slot that incoming field n goes to, and -1
     * discards the field. Rows 0, 2, 4 and so on up to 12 are {-1}, so those types store no
     * fields. Row 3, for instance, sends field 4 to slot 6 and field 7 to slot 4. A type number of
     * 14 or more has no row and makes unpackReport throw.
     */
    static int[][] SLOT_INDEX = new int[][]{{-1}, {0, 1, 2, 3, 4, 5, 17}, {-1},
            {0, 1, 2, 3, 6, 7, 8, 4, 9, 10, 11, 12, 13, 14, 15, 16, 17, 27},
            {-1}, {0, 1, 2, 3, 8, 4, 9, 11, 12, 13}, {-1},
            {0, 1, 2, 3, 18, 19, 20, 21}, {-1},
            {0, 1, 2, 3, 22, 23, 21, 24}, {-1}, {0, 1, 2, 3, 25, 26}, {-1},
            {0, 1, 2, 3, 8, 4, 9, 10, 11, 12, 13, 14, 15, 16, 17, 27, 28, 29}};

    /**
     * Per-call holder for the 30 slot strings after mapping; unpackReport fills each one from
     * fieldsStored in slot order. It is an inner class, so each instance belongs to a
     * ReportUnpacker.
     */
    class ReportFields {
        public String slot0;
        public String slot1;
        public String slot2;
        public String slot3;
        public String slot4;
        public String slot5;
        public String slot6;
        public String slot7;
        public String slot8;
        public String slot9;
        public String slot10;
        public String slot11;
        public String slot12;
        public String slot13;
        public String slot14;
        public String slot15;
        public String slot16;
        public String slot17;
        public String slot18;
        public String slot19;
        public String slot20;
        public String slot21;
        public String slot22;
        public String slot23;
        public String slot24;
        public String slot25;
        public String slot26;
        public String slot27;
        public String slot28;
        public String slot29;

        public ReportFields() {
        }

        /**
         * Returns 32, two more than the declared slots. unpackReport sizes its working array with
         * this value, and entries 30 and 31 stay empty.
         */
        public int fieldCount() {
            return 32;
        }
    }
}

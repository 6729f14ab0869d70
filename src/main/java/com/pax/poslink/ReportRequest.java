/*
 * Carries the parameters of a report query as public fields that a caller sets directly, and
 * offers helpers that turn text names into the integer codes held in TransType, EDCType, CardType
 * and PaymentType. Integer fields start at -1 and string fields at the empty string, and
 * MultiMerchant is created up front so it is never null on a new instance. pack hands back the
 * same object unchanged, so whatever the fields hold at that moment is the request.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.entity.MultiMerchant;

/**
 * The type parameter is this class itself, which lets pack return ReportRequest rather than a base
 * type.
 */
public class ReportRequest extends BaseRequest<ReportRequest> {

    /** 220. [C..2..N] Transaction Type 交易类型 (RW) <span style="color:red">*</span>
     * @br <p><dfn><p>使用enum <code>POSLinkCommon.TransType</code>中的查询类交易。详情见 Notes 中 查询类交易 </p></dfn></p>
     * @sdk 具体见{@link POSLinkCommon.TransType}
     */
    public int TransType = -1;

    /** 231. [C..2..N] EDC Type EDC类型 (RW) <span style="color:red">*</span>
     * @br <p><dfn><p>使用enum <code>POSLinkCommon.EDCType</code>中的信用卡交易。详情见 Notes 中 EDC类型选择 </p></dfn></p>
     * @sdk 具体见{@link POSLinkCommon.EDCType}
     */
    public int EDCType = -1;

    /** 227. [C..2..X] Card Type 卡类型 (RW)
     * @br <p><dfn><p>使用enum <code>POSLinkCommon.CardType</code>中的卡类型。详情见 Notes 中 支付方式选择（卡类型和支付方式二选一） </p></dfn></p>
     * @sdk 具体见{@link POSLinkCommon.CardType}
     */
    public int CardType = -1;

    /** 297. [C..2..N] Payment Type 支付方式 (RW)
     * @br <p><dfn><p>使用enum <code>POSLinkCommon.PaymentType</code>中的卡类型。详情见 Notes 中 支付方式选择（卡类型和支付方式二选一）</p></dfn></p>
     * @sdk 具体见{@link POSLinkCommon.PaymentType}
     */
    public int PaymentType = -1;

    /** 391. [C..5..A] Record Number 交易Index (RW)
     * @br <p><dfn><p>值(Max. 5 bytes) (1~99999)，没有填0或不填 </p></dfn></p>
     */
    public String RecordNum = "";

    /** 401. [C..64..A] RefNum 参考编号 (RW)<span style="color:red">*</span><dfn><p>MAX 64 bytes</p></dfn>
     */
    public String RefNum = "";

    /** 399. [C..6..A] AuthCode 授权码 (RW)<dfn><p>MAX 6 bytes</p></dfn> */
    public String AuthCode = "";

    /** 403. [C..32..A] ECR Reference Number ECR参考编号 (RW)<dfn><p>MAX 32 bytes</p></dfn> */
    public String ECRRefNum = "";

    /** 373. [C..1..A] SAF Indicator (RW) {@link POSLinkCommon.RequestKey#SAF_INDICATOR}
     * <p><dfn><p>"0": 不附加SAF交易到报表中；"1": 附加SAF交易到报表中 </p><p>If not sent, default to "1"</p></dfn></p>
     */
    public String SAFIndicator = "";

    /** 499. [C..999..AN] 扩展数据 (RW) {@link POSLinkCommon.RequestKey#EXT_DATA}
     * @br <p><dfn><p>使用enum <code>POSLinkCommon.RequestKey</code>中的扩展交易金额。详情见 Notes 中 扩展数据域</p></dfn></p>
     * @sdk 具体见{@link POSLinkCommon.RequestKey}
     */
    public String ExtData = "";

    /** 523. [C..1..A] Last Transaction Indicator 1: last transaction (RW) {@link POSLinkCommon.RequestKey#LAST_TRANS}
     * <p><dfn><p>
     * 1: last transaction 上一笔交易<br>
     * 0: not last transaction 非上一笔交易<br>
     * If not sent, default to '0'
     * </p></dfn></p>
     */
    public String LastTransaction = "";

    /**
     * 530. [C..2..ANS] MultiMerchant (RW)<br>
     * The entries in data are formatted as name/value pairs, and multiple
     * entries in a single field are delimited by the US value(0x1F). In case a
     * name/value pair circumstance does not apply, an empty name/value pair
     * group <NAME> <SEPARATOR> <VALUE>US is sent. <br>
     * Name value <br>
     * MM_ID, 用以分辨刷卡收单公司的MID。MID会显示在EDC的banner信息上。 <br>
     * MM_NAME, 用以分辨刷卡收单公司的DBA名字。DBA的名字会显示在pos报表上。<br>
     * 比如: <br>
     * 1.如果想指定MM_ID为2, 需要先设置报文域500是key为MM_ID, value为2。<br>
     * 2.如果现在想指定MM_NAME, 需要先设置报文域500为key为MM_HN_NAME, value为商户名称。 <br>
     * 3.如果想两个值都指定就按照1和2的步骤设置即可。<br>
     * 注意：需要手动访问EDC, 登录MW app, 点击设定, MM Setup，Enable Multi
     * Merchant, 勾选中刷卡收单帐号，之后第二,第三步骤的设置才会生效。<br>
     * Max. 128 bytes (Up to 4 name/value entries)
     * <p>
     * <b>CA### (MultiMerchant)</b>
     * </p>
     */
    public MultiMerchant MultiMerchant = new MultiMerchant();

    /** 497. [C..32..A] ECR Transaction ID ECR交易ID (RW) {@link POSLinkCommon.ResponseKey#ECR_TRANS_ID}
     * @br <p><dfn><p>Max. 32 bytes</p><p>POS生成的交易ID，表示当次交易，用于连接流程，end流程等流程时，Semi模式下可以确保交易的准确和唯一 </p></dfn></p>
     */
    public String ECRTransID = "";

    /** 496. [C..64..A] Host Reference Number 主机参考编号 (RW) {@link POSLinkCommon.ResponseKey#H_REF_NUM}
     * <p>
     * 指定host reference number, 比如查询指定这笔交易的详情，又比如只打印指定这笔交易的小票。
     */
    public String HRefNum = "";

    /**
     * {@link POSLinkCommon#parseCardType(String)}
     */
    public int ParseCardType(String cardType)
    {
        // Delegates entirely to POSLinkCommon.parseCardType, so both the matched code and the
        // not-found value are whatever that method returns.
        return POSLinkCommon.parseCardType(cardType);
    }

    /**
     * Returns the index of the matching EDC type name, or -1 if none matches.
     */
    public int ParseEDCType(String edcType)
    {
        // Stays -1 when nothing matches, which is also the unset default of EDCType, so assigning
        // a failed lookup leaves the request looking unset.
        int edc = -1;
        for(int i = 0; i < POSLinkCommon.edcTypes.length; i++)
        {
            // Both sides are trimmed and compared with compareTo, so the match is exact and
            // case-sensitive apart from surrounding whitespace; a null edcType throws
            // NullPointerException at trim.
            if(edcType.trim().compareTo(POSLinkCommon.edcTypes[i].trim()) == 0)
            {
                // The zero-based position is returned as is, so a match at the first entry gives
                // 0. The break makes the first matching entry win when names repeat.
                edc = i;
                break;
            }
        }
        return edc;
    }

    /**
     * {@link POSLinkCommon#parsePaymentTransType}
     */
    public int ParsePaymentType(String PayType)
    {
        // Passes POSLinkCommon.paymentTransTypes as the second argument; the whole mapping is done by
        // parsePaymentTransType.
        return POSLinkCommon.parsePaymentTransType(PayType,POSLinkCommon.paymentTransTypes);
    }

    /**
     * Returns the 1-based index of the matching transaction type name, or -1 if none matches.
     */
    public int ParseTransType(String TransType)
    {
        int trans = -1;
        for(int i = 0; i < POSLinkCommon.reportTransTypes.length; i++)
        {
            // A null TransType throws at trim; whitespace around either side is ignored, but case
            // is not.
            if(TransType.trim().compareTo(POSLinkCommon.reportTransTypes[i].trim()) == 0)
            {
                // Unlike ParseEDCType, the position is shifted by one. A match at index 0 gives 1
                // and a match at index 4 gives 5, so 0 is never returned and -1 still means no
                // match.
                trans = i + 1;
                break;
            }
        }
        return trans;
    }

    @Override
    protected ReportRequest pack() {
        // Nothing is copied or normalised here. The instance is handed back with the caller's
        // values, and any field the caller left alone keeps its -1 or empty-string default.
        return this;
    }
}

/*
 * Holds the reply to a report request as public mutable fields: identifying data, per-card-brand
 * counts and amounts, and nested entity objects. Every field except InvNum has an initialiser,
 * with strings set to the empty string and entities to new instances, so a fresh object has no
 * null member other than InvNum. All amounts and counts are kept as strings, and this class does
 * no numeric parsing. ReportTransInfo and ReportEmvTag subclass TransInfo and EmvTag without
 * adding members, which gives them names specific to this response.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.entity.AVSInformation;
import com.pax.poslink.entity.CardInfo;
import com.pax.poslink.entity.EmvTag;
import com.pax.poslink.entity.FleetCard;
import com.pax.poslink.entity.MOTOECommerce;
import com.pax.poslink.entity.MultiMerchant;
import com.pax.poslink.entity.Restaurant;
import com.pax.poslink.entity.TransInfo;

/**
 * The type parameter is this class itself, so the base class is typed against ReportResponse.
 * CardType, PaymentType and EDCType are strings here, unlike the int codes in ReportRequest, so
 * comparing a response with its request needs a conversion between text and code.
 */
public class ReportResponse extends BaseResponse<ReportResponse> {

    /** Invoice Number (R) */
    public String InvNum;

    /** 300. [R..6..AN] Result Code 结果代码 (R)
     * <p>
     * <dfn><p>
     * <b>00000 Transaction Approved:</b><br>
     * "000000", Successful, 交易成功
     * </p><p>
     * <b>100000 Invalid Request Error:</b><br>
     * "100001", General error, 常用错误
     * </p><p>
     * <b>200000 Host and Connectivity Error:</b><br>
     * "200001", Connection failure, 连接超时或失败
     * </p></dfn>
     * </p>
     */
    public String ResultCode = "";

    /** 301. [R..512..AN] Result Message 结果信息 (R)
     * <p>
     * <dfn><p>The description of result codes
     * </p></dfn>
     * </p>
     */
    public String ResultTxt = "";

    /** 332. [R..2..N] EDC Type EDC类型 (R) {@link POSLinkCommon.ResponseKey#EDC_TYPE}
     * @br <p><dfn><p>卡</p>
     * <p>银联卡</p>
     * <p>礼品卡</p>
     * <p>票据交易</p>
     * <p>控件奖励</p>
     * <p>或者是记账卡</p>
     * <p>使用enum <code>POSLinkCommon.EDCType</code>中的信用卡交易。详情见 Notes 中 EDC类型选择</p>
     * </dfn></p>
     * @sdk 具体见{@link POSLinkCommon.EDCType}
     */
    public String EDCType = "";

    /** 342. [R..8..N] Total Record 全部交易的记录 (R) {@link POSLinkCommon.ResponseKey#TOTAL_RECORD}
     * @br <p><dfn><p>只在二维码(票据批结算使用），Max. 8 bytes</p></dfn></p>
     */
    public String TotalRecord = "";

    /** 391. [R..5..A]Record Number 交易Index (R)
     * @br <p><dfn><p>值(Max. 5 bytes) (1~99999)，没有填0或不填 </p>
     * <p>P: 拉卡拉批结算依赖<code>(EDCType=23)</code></p></dfn></p>
     */
    public String RecordNumber = "";

    /** 297. [R..2..N] Payment Type 支付方式 (R) {@link POSLinkCommon.ResponseKey#PAY_TYPE}
     * @br <p><dfn><p>显示支付方式，使用enum <code>POSLinkCommon.PaymentType</code>中的卡类型。详情见 Notes 中 支付方式选择（卡类型和支付方式二选一）</p></dfn></p>
     *
     * @sdk 具体见{@link POSLinkCommon.PaymentType}
     */
    public String PaymentType = "";

    /** 341. [R..2..N] Original Payment Type 原支付方式 (R)
     * @br <p><dfn><p>银联Prepaid:<li> 状态查询/余额查询/发卡/圈存/圈存撤销 </li> </p>
     * <p>如果未发现发卡/圈存记录，也会显示相应失败</p>
     * <p>如果找到记录，其余字段跟该笔记录一致</p>
     * <p>注:<code>ResultCode == 000000 代表EDC有记录</code> <br>
     * P: 查询预付卡类交易依赖<code>(EDCType=24)</code>
     * </p></dfn></p>
     */
    public String OrigPaymentType = "";

    /** 339. [R..12..AN] HostTraceNum 交易流水号 (R)
     * <p>
     * <dfn><p>
     * MAX 12 BYTES
     * </p></dfn>
     * </p>
     */
    public String HostTraceNum = "";

    /** 391. [R..6..A] Batch Number 批次号 (R)
     * <p>
     * <dfn><p>
     * max 6 bytes
     * </p></dfn>
     * </p>
     */
    public String BatchNum = "";

    /**
     * 399. [R..6..A] AuthCode 授权码 (R)
     * <p>
     * <dfn>
     * <p>
     * 所有包含预授权功能卡用该字段表示。如:VISA/MASTER/DISCOVER/AMEX/DINERS/JCB/MAC/THAI等
     * </p>
     * <p>
     * 在<code>(PaymentType = AUTH)</code><br>
     * 这个属性表示:ICVerify授权码。<br>
     * 在其他的<code>(PaymentType = SALE)</code><br>
     * 这个属性表示:标识Center授权码。
     * </p>
     * </dfn>
     * </p>
     */
    public String AuthCode = "";

    /** 342. [R..2..A] Host Code 主机连接码 (R)
     * <p>
     * <dfn>
     * <p>
     * 卡支持。下游交易依赖 <code>EDCType = ALL</code><br>
     * 当<code>ResultCode = 200001</code>时表示主机连接问题
     * </p>
     * </dfn>
     * </p>
     */
    public String HostCode = "";

    /** 343. [R..6..A] Host Response 主机返回码 (R)
     * <P>
     * <dfn>
     * <p>
     * 卡支持。下游交易依赖 <code>EDCType = ALL</code>
     * </p>
     * </dfn>
     * </p>
     */
    public String HostResponse = "";

    /**
     * 344. [R..512..AN] Message 交易信息 (R)
     * <p>
     * <dfn>
     * <p>
     * 卡支持。下游交易依赖 <code>EDCType = ALL</code>
     * </p>
     * </dfn>
     * </p>
     */
    public String Message = "";

    /** 423. [R..13..A] Approved Amount 已刷金额 (R)
     *
     * <dfn><p>
     * <p>卡支持。下游交易依赖 <code>EDCType = ALL</code></p>
     *
     * <p>在 <code>TransType = Query</code> 表示 总刷卡金额 ; <br>
     * 在 <code>(PaymentType = CASH 或者 CHECK)</code> 表示 现金/支票总额。 <br>
     * 在 <code>(PaymentType = SALE/REFUND/CASH/CHECK)</code> 表示 对应PaymentType刷卡金额。
     * </p>
     *
     * <p><code>TransType == LOYALTY</code>表示用积分兑换付款后，对应付款刷卡金额(无论成功或者失败)</p>
     *
     * <P>格式最大是9,999,999.99，没有逗号也没有货币标识,最后2位小数不会解析 总刷卡金额 减去 余额会得到
     * <code>ApprovedAmount</code> </p></dfn>
     */
    public String ApprovedAmount = "";

    /** 427. [R..13..AN] Remaining Balance 预付卡余额 (R)
     *
     * <dfn><p>
     * 只在<code>(PaymentType = PREPAID 或者 GIFT)</code>显示<br>
     * 格式最大是9,999,999.99，没有逗号也没有货币标识,最后2位小数不会解析 (9999999)<br>
     * 总刷卡金额 减去 余额会得到 <code>ApprovedAmount</code> </p></dfn>
     *
     */
    public String RemainingBalance = "";

    /** 449. [R..13..AN] Extra Balance 预付卡超余额 (R)
     *
     * <dfn><p>
     * 只在<code>(TransType = LOYALTY 和 PaymentType = GIFT)</code>出现 <br>
     * 格式最大是9,999,999.99，没有逗号也没有货币标识 <br>
     * 总刷卡金额 减去 余额会得到 <code>ApprovedAmount</code> </p></dfn>
     */
    public String ExtraBalance = "";

    /** 401. [C..19..AN] BogusAccountNum 搜索卡号 (R)
     * <dfn>
     * <p>
     * 为了搜索方便,输出卡号只会保留前6后4的卡号 ( buyer copy : 4候3－1),
     * 其余*号替代,传给POS的卡号经过掩码处理的,但不会完全隐藏,只会少部分隐藏 (例如buyer/merchant copy: 499－10)
     * </p>
     * </dfn>
     */
    public String BogusAccountNum = "";

    /**
     *  228. [R..32..AN]Card Type 卡类型 (R)
     * @br <p><dfn><p>使用enum <code>POSLinkCommon.CardType</code>中的卡类型。详情见 Notes 中 支付方式选择（卡类型和支付方式二选一） </p>
     * <p>P: 查询卡类型交易依赖<code>(CardType=21)</code></p></dfn></p>
     * @sdk 具体见{@link POSLinkCommon.CardType}
     */
    public String CardType = "";

    /**[R..1..AN] CV Response (R)
     * 1:Passed
     * <br>2:Failed
     * <br>3:Blank
     * <br>5:Don't knows the customer's PIN
     * <br>N&ltempty&gt:Unable to process
     * <br>P:Not processed
     * <br>S(Blank):Should have Code, but Blank
     * <br>U:Not Recognized Code
     * <p>
     * <b>P.S CVM的错误码，可以看ERM看到具体原因，rkvote中其他错误码可以参看word中内容</b>
     */
    //[R..1..AN] CV Response (R)
    public String CvResponse = "";

    /** 420. [R..64..A] RefNum 参考编号 (R)
     * <dfn><p>MAX 64 bytes</p></dfn>
     */
    //[C..64..A] RefNum (RW)^[R..64..A] RefNum (R)
    public String RefNum = "";

    /**
     * [R..15..AN] Transaction Identifier (R)
     * <br>EDCType=A3 情况下强制返回
     * <br><br>业务流程有依赖TransType.VOID的，一定要用这个接口来得到
     * <br><br>No invalid char: except 0x5C(\) backslash, 28(FS),
     * 29(GS), 30(RS), 31(US)
     * <br><br>Cash 无Transaction Identifier,直接 “NA\”
     * <br><br>NSICC下表格这一行标记为NA
     */
    public String TransactionIdentifier = "";

    /** 403. [C..32..A] ECR Reference Number (R)
     */
    public String ECRRefNum = "";

    /** 390. [R..23..AN] Date Time Stamp时间日期 (R)
     */
    public String Timestamp = "";

    /** 301. [C..8..N] Clerk ID cashiers ID (R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String ClerkID = "";

    /** 337. [C..8..N] Shift shift number (R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String ShiftID = "";

    /** 312. [C..3..N] Report Type (R)
     * <span style="color:red">*</span>
     *
     * <dfn><p>1 - End of shift Report 结账<br>
     * 2 - Clerk Report 柜员<br>
     * 3 - Shift Report roll up to parent report<br>
     * 4 - Close Date<br>
     * 5 - Shift report as parent report<br>
     * 6 - Clerk total report 当前柜员<br>
     * 7 - Total report in batch , to parent(Supertop) or all(Semi) <br>
     * 8 - Clerk total report 重新结账<br>
     * 9 - EDC Type Report 银行
     * </p></dfn>
     *
     *  @size 2..3..N <dfn><p>02 - Clerk Report 柜员<br>
     * 03 - Shift Report roll up to parent report<br>
     * 05 - Shift report as parent report<br>
     * 06 - Clerk total report 当前柜员<br>
     * 07 - Total report in batch , to parent(Supertop)</p></dfn>
     */
    public String ReportType = "";

    /** 333. [R..8..N] Credit Count 信用卡交易笔数 (R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String CreditCount = "";

    /** 334. [R..12..AN] Credit Amount 信用卡交易金额 (R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String CreditAmount = "";

    /** 357. [R..8..N] Debit Count 借记卡交易笔数 (R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String DebitCount = "";

    /** 346. [R..12..AN] Debit Amount 借记卡交易金额 (R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String DebitAmount = "";

    /** 431. [R..8..N] EBT Count EBT交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String EBTCount = "";

    /** 424. [R..12..AN] EBT Amount EBT金额 (R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String EBTAmount = "";

    /** 441. [R..8..N] Gift Count 给与卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String GiftCount = "";

    /** 431. [R..12..AN] Gift Amount 给与卡金额 (R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String GiftAmount = "";

    /** 452. [R..8..N] 积分交易笔数 (R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String LoyaltyCount = "";

    /** 426. [R..12..AN] 积分卡金额 (R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String LoyaltyAmount = "";

    /** 332. [R..8..N] Cash Count 现金交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String CashCount = "";

    /** 324. [R..12..AN] Cash Amount 现金交易金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String CashAmount = "";

    /** 341. [R..8..N] CHECK Count 支票交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String CHECKCount = "";

    /** 312. [R..12..AN] CHECK Amount 支票交易金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String CHECKAmount = "";

    /** 499. [C..999..AN] Extend Data 扩展数据(R) {@link POSLinkCommon.ResponseKey#EXT_DATA}
     *
     */
    public String ExtData = "";

    /** 337. [C..8..N] Transaction Total 总交易笔数 (R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String TransTotal = "";

    /** 347. [R..12..AN] Visa Amount VISA金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String VisaAmount = "";

    /** 345. [R..12..AN] MaserCard Amount MASTER CARD金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String MasterCardAmount = "";

    /**
     * 325. [R..12..AN] AmEx Amount AMERICAN EXPRESS金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String AMEXAmount = "";

    /**
     *  329. [R..12..AN] Diners Amount DINER金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String DinersAmount = "";

    /**
     * 338. [R..12..AN] Discover Amount Discover金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String DiscoverAmount = "";

    /**
     * 348. [R..12..AN] JCB Amount JCB金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String JCBAmount = "";

    /**
     * 378. [R..12..AN] enRoute Amount EN RTOUTE金额(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String enRouteAmount = "";

    /**
     * 310. [R..12..AN] Extended (Any other non-listed card type) Amount 其他包括银联Amount(R)
     *
     * <dfn><p>Max. 12 bytes
     * </p></dfn>
     */
    public String ExtendedAmount = "";

    /** 804. [C..8..N] VISA Count Visa卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String VisaCount = "";

    /** 802. [C..8..N] MasterCard Count MasterCard卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String MasterCardCount = "";

    /** 388. [C..8..N] AmEx Count AMERICAN EXPRESS卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String AMEXCount = "";

    /** 325. [C..8..N] Diners Count Diners卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String DinersCount = "";

    /** 344. [C..8..N] Discover Count Discover卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String DiscoverCount = "";

    /** 808. [C..8..N] JCB Count JCB卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String JCBCount = "";

    /** 384. [C..8..N] enRoute Count EN ROUTE卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String enRouteCount = "";

    /** 301. [C..8..N] Extended (Non-listed cards) Count (R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String ExtendedCount = "";

    /** 817. [C..8..N] VISA FLEET(CCD) Count VISA FLEET卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String VisaFleetCount = "";

    /** 353. [C..12..AN] VISA FLEET(CCD) Amount VISA FLEET卡交易金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String VisaFleetAmount = "";

    /** 815. [C..12..AN] MasterCard FLEET(CCD) Amount MasterCard FLEET卡交易金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String MasterCardFleetAmount = "";

    /** 354. [C..8..N] MasterCard FLEET(CCD) Count MasterCard FLEET卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String MasterCardFleetCount = "";

    /** 359. [C..12..AN] FLEET ONE Amount FLEET ONE卡交易金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String FleetOneAmount = "";

    /** 358. [C..8..N] FLEET ONE Count FLEET ONE卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String FleetOneCount = "";

    /** 318. [C.12..AN] 环球卡金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String FleetwideAmount = "";

    /** 319. [C..8..N] 环球卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String FleetwideCount = "";

    /** 834. [C..8..N] FM Count FM卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String FuelmanCount = "";

    /** 835. [C..12..AN] FM Amount FM卡交易金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String FuelmanAmount = "";

    /** 829. [C..12..AN] GASCARD Amount GASCARD卡交易金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String GascardAmount = "";

    /** 828. [C..8..N] GASCARD Count GASCARD卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String GascardCount = "";

    /**
     * 839. [C..12..AN] VOYAGER Amount VOYAGER卡金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String VoyagerAmount = "";

    /** 838. [C..8..N] VOYAGER Count VOYAGER卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String VoyagerCount = "";

    /** 823. [C..12..AN] WEX Amount WEX金额(R)
     *
     * <dfn><p>Max. 12 bytes</p></dfn>
     */
    public String WrightExpressAmount = "";

    /**
     *  822. [C..8..N] WRIGHTEXPRESS Count WRIGHTEXPRESS卡交易笔数(R)
     *
     * <dfn><p>Max. 8 bytes</p></dfn>
     */
    public String WrightExpressCount = "";

    /**
     * 1308. [C..3..AN] Transaction-Integrity-Class (R)
     * <dfn>
     * <p>A Credit Card ID (000~999) to be returned. 返回providerID</p>
     * <p>
     * 比如VOID,Auth_Void,Balance等需要用到除了unknown (999) 以外的providerID,
     * 可以上传这个字段
     * </p>
     * <p>
     * 备注：返回providerID有可能识别不正确, 故这个字段只能作为额外参数发送用。
     * </p>
     * </dfn>
     */
    public String TransactionIntegrityClass = "";

    /**
     * 1303. [C..256..AN] Host Detailed Message (R)
     * <dfn>
     * <p>
     * Secondary Result Text: Description result code if
     * Result Code = (00,20,02,12)
     * </p>
     * </dfn>
     */
    public String HostDetailedMessage ="";

    /**
     * 1302. [C..15..AN] Gateway Transaction ID (R)
     */
    public String GatewayTransactionID = "";

    /**
     * 1304. [C..13..AN] Transaction-Remaining-Amount (R)
     * <dfn>
     * <p>
     * Delimited fields:Field 1-Status, Field2-Currency Code, Unit: Cents
     * </p>
     * </dfn>
     */
    public String TransactionRemainingAmount = "";

    /**
     * 1314. [C..12..AN] Retrieval Reference Number (R)
     */
    public String RetrievalReferenceNumber = "";

    /**
     * 589. [C..3..A] Gift Card Type (R)
     */
    public String GiftCardType = "";

    /**
     * 595. [C..3..A] Debit Account Type (R)
     */
    public String DebitAccountType = "";

    /**
     * 1345. [C..12..AN] PaymentService2000 (R)
     */
    public String PaymentService2000 = "";

    /**
     * 610. [C..10..AN] Authorized Response (R)
     */
    public String AuthorizationResponse = "";

    /**
     * 612. [C..32..AN] Issuer Response Code (R)
     */
    public String IssuerResponseCode = "";


    /**
     * 497. [C..32..A] ECR Transaction ID ECR交易ID (R) {@link POSLinkCommon.ResponseKey#ECR_TRANS_ID}
     * @br <p><dfn><p>Max. 32 bytes</p>
     * <p>POS生成的交易ID，表示当次交易，用于连接流程，end流程等流程时，Semi模式下可以确保交易的准确和唯一 </p></dfn></p>
     */
    public String ECRTransID = "";

    /**
     * 559. [C..12..AN] Approved Tip Amt小费金额 (R)
     * <dfn>
     * <p>Approved Tip Amt小费金额</p>
     * <p>格式最大是9999.99，没有逗号也没有货币标识,最后2位小数不会解析	</p>
     * <p>币种单位:Cent (9999.99)</p>
     * </dfn>
     */
    public String ApprovedTipAmount = "";

    /**
     * 555. [C..12..AN] Approved CashBack Amt返现 (R)
     * <dfn>
     * <p>Approved Cash Back Amount	返现</p>
     * <p>格式最大是9999.99，没有逗号也没有货币标识,最后2位小数不会解析</p>
     * <p>币种单位:Cent (9999.99)</p>
     * </dfn>
     */
    public String ApprovedCashBackAmount = "";

    /**
     * 419. [C..12..AN] Approved Merchant Fee Amt	商家手续费 (R)
     * <dfn>
     * <p>格式最大是99999.99，没有逗号也没有货币标识,最后2位小数不会解析</p>
     * <p>币种单位:Cent (9999.99)</p>
     * </dfn>
     */
    public String ApprovedMerchantFee = "";

    /**
     * 614. [C..12..AN] Approved Tax Amt 税金 (R)
     * <dfn>
     * <p>格式最大是9999.99，没有逗号也没有货币标识,最后2位小数不会解析</p>
     * <p>币种单位:Cent (9999.99)</p>
     * </dfn>
     */
    public String ApprovedTaxAmount = "";

    /**
     * 899. [C..29..AN] Payment Account Reference ID	PAYMENT ACCOUNT REFERENCE ID
     * <dfn>
     * <p>格式最大是29，Value returned by the payment processing host, forwarding to POS</p>
     * </dfn>
     */
    public String PaymentAccountReferenceID = "";

    /**
     * [C..512..AN] Additional Response Data
     */
    public AddlRspData AddlRspData = new AddlRspData();

    /**
     * TORResponseInfo
     */
    public TORResponseInfo TORResponseInfo = new TORResponseInfo();

    /**
     * Restaurant (C)
     */
    public Restaurant Restaurant = new Restaurant();

    /**
     * 530. [C..128..ANS] MultiMerchant (C)
     * <p>The entries in data are formatted as name/value pairs, and multiple
     * entries in a single field are delimited by the US value(0x1F).</p>
     * In case a name/value pair circumstance does not apply, an empty name/value
     * pair group <NAME> <SEPARATOR> <VALUE>US is sent.
     *
     * <p>
     * <table>
     * <tr>
     * <td>Name</td><td>Value</td>
     * </tr>
     * <tr>
     * <td>1.MM_ID</td> <td>对应 sp18 中的 Restaurant 中的 RestaurantNo （1-5位数字），MM_ID 显示在 Host Connectivity Report 或者EDC开机界面文字
     * 置顶处。</td>
     * </tr>
     * <tr>
     * <td>2.MM_NAME</td> <td>对应 sp18 中的 Restaurant 中的 DBA （MAX 21个字符），该字段显示在 Settle 报表的开头部分</td>
     * </tr>
     * </table>
     *
     * <br>下载商户的首先需要EDC开启多商户和商户，之后才可以下载对应的多商户。
     * <br>设置指定多商户：比如
     * <p>1.如果想指定MM_ID为2, 设置报文域530是key为MM_ID, value为2。</p>
     * <p>2.如果想指定MM_NAME, 需要先设置报文域530为key为（MM_NAME Or MM_HN_NAME), value为商户名称。</p>
     * <p>3.如果想两个值都指定就按照1和2的步骤设置即可。</p>
     * <p>注意：需要手动访问EDC, 登录MW app, 点击设定, MM Setup，Enable
     * Multi Merchant, 勾选中刷卡收单帐号，之后第二,第三步骤的设置才会生效。 </p>
     * <p>(Up to 4 name/value entries) </p>
     * @sdk {@link MultiMerchant }
     */
    public MultiMerchant MultiMerchant = new MultiMerchant();

    /**
     * [C..999..ANS] CardInfo
     */
    public CardInfo CardInfo = new CardInfo();

    /**
     * [C..7992..ANS] 代币的卡ID相关字段信息和卡相关数据，FleetCard例如车牌号等，在170,212,722一般就代表FleetICC，其他就是一般Icc
     */
    public FleetCard FleetCard = new FleetCard();

    /**
     * trans info
     */
    public static class ReportTransInfo extends TransInfo {}

    /**
     * emv tag
     */
    public static class ReportEmvTag extends EmvTag {}

    /**
     * 214.[C..7992..ANS] TagData (R)
     * 只在刷芯片卡后，返回
     * 一般只有25和26交易 需要处理。当ResultCode=A0或A1时，仿真的EDC又会返回一包预填的Emv数据给poslink
     */
    public ReportTransInfo ReportTransInfo = new ReportTransInfo();

    /**
     * [C..7992..ANS] EMVData
     */
    public ReportEmvTag ReportEmvTag = new ReportEmvTag();

    /**
     * MOTOECommerce
     */
    public MOTOECommerce MOTOECommerce = new MOTOECommerce();

    /**
     * AVSInformation
     */
    public AVSInformation AVSInformation = new AVSInformation();

    /**
     * The body is empty: the passed response is never read and no field of this object is
     * assigned. After this call every field keeps the value it already had, for instance the empty
     * string for ResultCode or null for InvNum.
     */
    @Override
    protected void unpack(ReportResponse response) {

    }
}

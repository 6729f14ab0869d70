/*
 * Holds the terminal's reply to one payment as a block of result, amount, card, track and host
 * strings that each start empty. It also has nine nested groups created with the object, among
 * them card, transaction and EMV tag details. PaymentTransInfo and PaymentEmvTag add nothing to
 * their bases, and unpack does nothing itself.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.entity.CardInfo;
import com.pax.poslink.entity.EmvTag;
import com.pax.poslink.entity.FleetCard;
import com.pax.poslink.entity.MultiMerchant;
import com.pax.poslink.entity.Restaurant;
import com.pax.poslink.entity.TransInfo;

/**
 * The terminal's answer to a PaymentRequest; amounts are implied-cents digit strings and ExtData
 * holds the further values as XML elements.
 */
public class PaymentResponse extends BaseResponse<PaymentResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String AuthCode = "";
    /**
     * Implied cents like the request amounts, so "1000" reads as 10.00.
     */
    public String ApprovedAmount = "";
    public String AvsResponse = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String CvResponse = "";
    public String HostCode = "";
    public String HostResponse = "";
    public String Message = "";
    public String RefNum = "";
    public String RawResponse = "";
    public String RemainingBalance = "";
    public String ExtraBalance = "";
    public String RequestedAmount = "";
    public String Timestamp = "";
    public String EDCType = "";
    public String MaskedPAN = "";
    public String Track1Data = "";
    public String Track2Data = "";
    public String Track3Data = "";
    public String PayloadData = "";
    public String GiftCardType = "";
    public String TransactionRemainingAmount = "";
    public String DebitAccountType = "";
    public String TransactionIntegrityClass = "";
    public String GatewayTransactionID = "";
    public String HostDetailedMessage = "";
    public String RetrievalReferenceNumber = "";
    public String PaymentService2000 = "";
    public String AuthorizationResponse = "";
    public String IssuerResponseCode = "";
    public String ECRTransID = "";
    public String ApprovedTipAmount = "";
    public String ApprovedCashBackAmount = "";
    public String ApprovedMerchantFee = "";
    public String ApprovedTaxAmount = "";
    public String PaymentAccountReferenceID = "";
    public String SigFileName = "";
    public String SignData = "";
    /**
     * Read one element with POSLinkCommon.readFromExt: on "<TOKEN>ab</TOKEN>" the name "TOKEN"
     * gives "ab", and a missing or unclosed element gives "".
     */
    public String ExtData = "";

    public AddlRspData AddlRspData = new AddlRspData();
    public TORResponseInfo TORResponseInfo = new TORResponseInfo();
    public VASResponseInfo VASResponseInfo = new VASResponseInfo();
    public Restaurant Restaurant = new Restaurant();
    public MultiMerchant MultiMerchant = new MultiMerchant();
    public CardInfo CardInfo = new CardInfo();
    public PaymentTransInfo PaymentTransInfo = new PaymentTransInfo();
    public PaymentEmvTag PaymentEmvTag = new PaymentEmvTag();
    public FleetCard FleetCard = new FleetCard();

    public static class PaymentTransInfo extends TransInfo {}

    public static class PaymentEmvTag extends EmvTag {}

    @Override
    protected void unpack(PaymentResponse response) {
    }
}

/*
 * Filled by BatchUnpacker.unpackBatch, not by unpack, which leaves the object as it is. Every
 * reply sets ResultCode and ResultTxt, but only a B01 reply sets the rest, so after another batch
 * command they stay "". Count and amount entries missing from a B01 reply also read "" because the
 * unpacker pads them.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;

/**
 * The terminal's answer to a BatchRequest: host result, counts and implied-cents totals per tender.
 */
public class BatchResponse extends BaseResponse<BatchResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String HostResponse = "";
    public String Message = "";
    public String AuthCode = "";
    public String HostCode = "";
    public String HostTraceNum = "";
    public String BatchNum = "";
    public String CreditCount = "";
    public String DebitCount = "";
    public String EBTCount = "";
    public String GiftCount = "";
    public String LoyaltyCount = "";
    public String CashCount = "";
    public String CHECKCount = "";
    public String CreditAmount = "";
    public String DebitAmount = "";
    public String EBTAmount = "";
    public String GiftAmount = "";
    public String LoyaltyAmount = "";
    public String CashAmount = "";
    public String CHECKAmount = "";
    public String Timestamp = "";
    public String TID = "";
    public String MID = "";
    /**
     * Rebuilt by the unpacker as <KEY>VALUE</KEY> runs: "A=1" becomes "<A>1</A>", and a pair with
     * nothing before "=" is dropped.
     */
    public String ExtData = "";

    @Override
    protected void unpack(BatchResponse response) {
    }
}

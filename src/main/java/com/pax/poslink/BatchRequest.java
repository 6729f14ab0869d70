/*
 * Holds the caller's choices for one batch command as public fields, each string starting as "".
 * pack adds nothing and returns this same object.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.entity.MultiMerchant;

/**
 * A batch command (close, clear, SAF upload ...), chosen by TransType.
 */
public class BatchRequest extends BaseRequest<BatchRequest> {
    /**
     * The int selectors start at -1, which stays until the caller picks a value.
     */
    public int TransType = -1;
    public int EDCType = -1;
    public int PaymentType = -1;
    public int CardType = -1;
    public String Timestamp = "";
    public String SAFIndicator = "";
    public String RecordNum = "";
    public String RefNum = "";
    public String AuthCode = "";
    public String ECRRefNum = "";
    public String ExtData = "";
    public MultiMerchant MultiMerchant = new MultiMerchant();

    @Override
    protected BatchRequest pack() {
        return this;
    }
}

package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;

/**
 * The terminal's answer to a PayloadRequest; Payload is the decoded reply body.
 */
public class PayloadResponse extends BaseResponse<PayloadResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String Payload = "";

    @Override
    protected void unpack(PayloadResponse response) {
    }
}

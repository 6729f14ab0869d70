package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;

/**
 * The terminal's answer to a CustomFormRequest; FormData is what the customer entered.
 */
public class CustomFormResponse extends BaseResponse<CustomFormResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String FormData = "";

    @Override
    protected void unpack(CustomFormResponse response) {
    }
}

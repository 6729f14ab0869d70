package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;

/**
 * The terminal's answer to a ManageRequest.
 */
public class ManageResponse extends BaseResponse<ManageResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String BlockValue = "";

    @Override
    protected void unpack(ManageResponse response) {
    }
}

/*
 * Holds the overall result code and text of a multi-command exchange and a list of per-request
 * responses; unpack does nothing.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers to a MultipleCommandsRequest, one per packed request.
 */
public class MultipleCommandsResponse extends BaseResponse<MultipleCommandsResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public List<BaseResponse> responses = new ArrayList<>();

    @Override
    protected void unpack(MultipleCommandsResponse response) {
    }
}

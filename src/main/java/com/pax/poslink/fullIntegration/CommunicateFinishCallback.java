package com.pax.poslink.fullIntegration;

import com.pax.poslink.PosLink;
import com.pax.poslink.base.BaseResponse;

/**
 * Runs the request on the prepared PosLink and builds the response handed to the caller.
 */
public interface CommunicateFinishCallback {
    BaseResponse onFinish(PosLink poslink);
}

package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

/**
 * A free-form payload passed to the terminal as is.
 */
public class PayloadRequest extends BaseRequest<PayloadRequest> {
    public String Payload = "";

    @Override
    protected PayloadRequest pack() {
        return this;
    }
}

package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

/**
 * Shows a form defined on the terminal and collects what the customer enters.
 */
public class CustomFormRequest extends BaseRequest<CustomFormRequest> {
    public String FormName = "";
    public String TimeOut = "";

    @Override
    protected CustomFormRequest pack() {
        return this;
    }
}

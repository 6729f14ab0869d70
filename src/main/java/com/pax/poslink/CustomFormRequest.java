package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

/**
 * Shows a form defined on the terminal and collects what the customer enters.
 */
public class CustomFormRequest extends BaseRequest<CustomFormRequest> {
    public String FormName = "";
    public String TimeOut = "";
    /** The form's fields as KEY=VALUE entries joined by US, each value what the field shows first. */
    public String FormData = "";

    @Override
    protected CustomFormRequest pack() {
        return this;
    }
}

package com.pax.poslink.entity;

import com.pax.poslink.internal.model.ExtDataName;

/**
 * Merchant of a multi-merchant terminal.
 */
public class MultiMerchant {
    @ExtDataName("MM_ID")
    public String Id = "";
    @ExtDataName("MM_NAME")
    public String Name = "";
}

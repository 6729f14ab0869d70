/*
 * Holds transaction identifiers as strings starting empty; TransactionID and EDCType travel under
 * the keys TRANSID and EDCTYPE.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.model.ExtDataName;

/**
 * Transaction details the terminal reports.
 */
public class TransInfo {
    @ExtDataName("GLOBALUID")
    public String GlobalUID = "";
    @ExtDataName("TRANSID")
    public String TransactionID = "";
    @ExtDataName("EDCTYPE")
    public String EDCType = "";
}

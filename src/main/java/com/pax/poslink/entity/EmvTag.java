/*
 * Holds EMV values as strings starting empty, each tagged with its extension-data key. A key can
 * differ from the field name, as APPLAB for AppLabel and APPPN for AppPreferName.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.model.ExtDataName;

/**
 * EMV data the terminal reports.
 */
public class EmvTag {
    @ExtDataName("TC")
    public String TC = "";
    @ExtDataName("TVR")
    public String TVR = "";
    @ExtDataName("AID")
    public String AID = "";
    @ExtDataName("TSI")
    public String TSI = "";
    @ExtDataName("ATC")
    public String ATC = "";
    @ExtDataName("APPLAB")
    public String AppLabel = "";
    @ExtDataName("APPPN")
    public String AppPreferName = "";
    @ExtDataName("IAD")
    public String IAD = "";
    @ExtDataName("ARC")
    public String ARC = "";
    @ExtDataName("CID")
    public String CID = "";
    @ExtDataName("CVM")
    public String CVM = "";
}

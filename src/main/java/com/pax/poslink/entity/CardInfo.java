/*
 * Holds card details as empty-string fields, each tagged with its extension-data key.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.model.ExtDataName;

/**
 * Card details the terminal reports.
 */
public class CardInfo {
    @ExtDataName("CARDBIN")
    public String CardBin = "";
    @ExtDataName("PROGRAMTYPE")
    public String ProgramType = "";
}

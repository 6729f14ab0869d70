/*
 * Holds the address verification outcome as public string fields, each starting empty rather than
 * null.
 */
package com.pax.poslink.entity;

/**
 * Address verification result.
 */
public class AVSInformation {
    public String AVSApprovalCode = "";
    public String AVSMessage = "";
    public String ZipCode = "";
    public String Address = "";
    public String Address2 = "";
}

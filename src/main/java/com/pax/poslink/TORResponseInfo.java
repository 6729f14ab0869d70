/*
 * Plain holder of a timeout reversal's fields, each starting as an empty string so a field the
 * reply lacks reads "" rather than null.
 */
package com.pax.poslink;

/**
 * Timeout reversal details.
 */
public class TORResponseInfo {
    public String RecordType = "";
    public String ReversalTimeStamp = "";
    public String HostResponseCode = "";
    public String HostResponseMessage = "";
    public String HostReferenceNumber = "";
    public String GatewayTransactionID = "";
    public String OrigAmount = "";
    public String MaskedPAN = "";
    public String BatchNo = "";
    public String ReversalAuthCode = "";
    public String OrigTransType = "";
    public String OrigTransDateTime = "";
    public String OrigTransAuthCode = "";
}

package com.pax.poslink;

/**
 * Value-added-service (loyalty pass) data read with a payment.
 */
public class VASResponseInfo {
    public String VASCode = "";
    public String[] VASData = new String[0];
    public String NDEFData = "";
}

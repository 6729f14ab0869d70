package com.pax.poslink.entity;

/**
 * Outcome of a terminal log upload.
 */
public class UploadResult {
    public String terminalUploadErrorCode = "";
    public String posLinkUploadErrorCode = "";
    public boolean isSuccessful;
}

package com.pax.poslink.internal;

import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.entity.UploadResult;

/**
 * The terminal log upload: the request frame and the check of the status the terminal reports.
 */
public class LogUploader {

    /** Framed A80 (upload logs). */
    public static String buildUploadRequest() {
        String body = "A80\u001c1.60\u0003";
        return "\u0002" + body + POSLinkCommon.lrc(body);
    }

    /**
     * The status lists the uploaded file types joined by ','. Returns 0 when every asked type was
     * uploaded, else -1.
     */
    public static int applyUploadStatus(String status, String[] fileType, UploadResult result) {
        java.util.List<String> uploaded = java.util.Arrays.asList(status.split(","));
        if (fileType != null) {
            for (String type : fileType) {
                if (!uploaded.contains(type)) {
                    return -1;
                }
            }
        }
        return 0;
    }
}

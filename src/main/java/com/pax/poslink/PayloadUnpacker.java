package com.pax.poslink;

import com.pax.poslink.ssl.Base64;

/**
 * Fills a PayloadResponse from an X01 reply split on FS: result code, text and the base64 payload.
 */
class PayloadUnpacker {

    int unpackPayload(int cmdNo, String[] fields, PayloadResponse response) {
        if (fields.length < 4 || cmdNo != 1) {
            return -1;
        }
        response.ResultCode = fields[2];
        response.ResultTxt = fields[3];
        response.Payload = fields.length > 4 ? Base64.decodeToString(fields[4], 0) : "";
        return 0;
    }
}

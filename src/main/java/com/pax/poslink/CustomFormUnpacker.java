package com.pax.poslink;

/**
 * Fills a CustomFormResponse from a D reply split on FS: result code, text and the entered form data.
 */
class CustomFormUnpacker {

    int unpackCustomForm(String command, String[] fields, CustomFormResponse response) {
        if (fields.length < 4 || !command.startsWith("D")) {
            return -1;
        }
        response.ResultCode = fields[2];
        response.ResultTxt = fields[3];
        response.FormData = fields.length > 4 ? fields[4] : "";
        return 0;
    }
}

package com.pax.poslink;

/**
 * Fills a ManageResponse from an A reply split on FS: the result code and text, and for the
 * MIFARE reply (A77) the block value.
 */
class ManageUnpacker {

    int unpackManage(int cmdNo, String[] fields, ManageResponse response, String appDataFolder, String sigSavePath) {
        if (fields.length < 4) {
            return -1;
        }
        response.ResultCode = fields[2];
        response.ResultTxt = fields[3];
        if (cmdNo == 77 && fields.length > 4) {
            response.BlockValue = fields[4];
        }
        return 0;
    }
}

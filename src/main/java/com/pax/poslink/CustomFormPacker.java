package com.pax.poslink;

import java.util.ArrayList;

/**
 * Packs a CustomFormRequest: STX "D00" FS "1.60" FS FormName FS TimeOut ETX LRC.
 */
class CustomFormPacker {

    static int packCustomForm(CustomFormRequest request, ArrayList<String> out) {
        if (request == null) {
            return -998;
        }
        String body = "D00\u001c1.60\u001c" + request.FormName + "\u001c" + request.TimeOut + "\u0003";
        out.add("\u0002" + body + POSLinkCommon.lrc(body));
        return 0;
    }
}

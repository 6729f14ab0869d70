package com.pax.poslink;

import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class PayloadPacker {
    public static int packPayload(PayloadRequest request, ArrayList<String> results) {
        int result = 0;
        ArrayList<String> list = new ArrayList<>();

        int packResult = packPayloadRequest(list, request);
        if (packResult < 0) {
            result = packResult;
        } else {
            for (int i = 0; i < list.size(); i++) {
                String packet = list.get(i);
                packet = packet+"\u0003";
                char lrc = POSLinkCommon.lrc(packet);
                packet ="\u0002" +packet +lrc;
                results.add(packet);
            }
        }
        return result;
    }

    private static int packPayloadRequest(ArrayList<String> list, PayloadRequest request) {
        int result = 0;
        if (request == null) {
            LogStaticWrapper.getLog().e("packBatch,request is null");
            result = -998;
        } else {
            String header = "X00" + "\u001c";
            header += "1.60";
            StringBuilder stringBuilder = new StringBuilder();

            try {
                KillNullUtil.killNull(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            stringBuilder.append(buildPayloadBody("X00", request));

            list.add(header + stringBuilder.toString());
        }
        return result;
    }

    private static String buildPayloadBody(String cmd, PayloadRequest request) {
        StringBuilder stringBuilder = new StringBuilder();
        String retString = "";

        if (cmd.compareTo("X00") == 0) {
            retString = stringBuilder.toString() + "\u001c" +
                    Base64.encodeToString(request.Payload.getBytes(), Base64.NO_WRAP);

        }
        return retString;
    }
}

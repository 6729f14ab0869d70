package com.pax.poslink;

import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

import com.pax.poslink.internal.ExtDataEncoder;

class BatchPacker {
    private static String buildMerchantParams(BatchRequest data) {
        StringBuilder merchantParams;
        StringBuilder stringBuilder = new StringBuilder("");
        stringBuilder.append(ExtDataEncoder.encodeMultiMerchant(data.MultiMerchant));
        String mmId = POSLinkCommon.readFromExt(data.ExtData, "MM_ID");
        if (!mmId.isEmpty() && !stringBuilder.toString().contains("MM_ID=")) {
            stringBuilder.append("MM_ID").append("=").append(mmId);
            stringBuilder.append("\u001f");
        }
        String mmName = POSLinkCommon.readFromExt(data.ExtData, "MM_Name");
        if (!mmName.isEmpty() && !stringBuilder.toString().contains("MM_NAME=")) {
            stringBuilder.append("MM_NAME").append("=").append(mmName);
            stringBuilder.append("\u001f");
        }
        if (!"".equals(stringBuilder.toString())) {
            merchantParams = new StringBuilder(ExtDataEncoder.encodeField(stringBuilder.toString()));
        } else {
            merchantParams = stringBuilder;
        }
        return merchantParams.toString();
    }

    public static int packBatch(BatchRequest data, ArrayList<String> msgList) {
        int nRet;
        ArrayList<String> tmpMsgList = new ArrayList<>();
        int packResult = appendPackedBatch(tmpMsgList, data);
        if (packResult < 0) {
            nRet = packResult;
        } else {
            for (int i = 0; i < tmpMsgList.size(); i++) {
                String msgText = tmpMsgList.get(i) + "\u0003";
                char lrc = POSLinkCommon.lrc(msgText);
                String sMsg = "\u0002" + msgText + lrc;
                msgList.add(sMsg);
            }
            nRet = 0;
        }
        return nRet;
    }

    private static int appendPackedBatch(ArrayList<String> msgList, BatchRequest data) {
        int nRet = 0;
        if (data == null) {
            LogStaticWrapper.getLog().e("packBatch,request is null");
            return -998;
        } else if (data.TransType <= 0) {
            LogStaticWrapper.getLog().e("packBatch,trans type not set");
            return -1000;
        } else {
            String transCode = getTransCode(data.TransType);
            if (transCode.length() == 0) {
                LogStaticWrapper.getLog().e("packBatch,trans type error");
                return -1004;
            }
            try {
                KillNullUtil.killNull(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String sFixedPart = transCode + "\u001c" + "1.60";
            msgList.add(sFixedPart + buildTransBody(transCode, data));
            return nRet;
        }
    }

    private static String getTransCode(int nTransType)
    {
        String sTransCode = "";
        for (int i = 0; i < POSLinkCommon.batchTransTypeCodes.length; i++) {
            if (Integer.toString(nTransType).compareTo(POSLinkCommon.batchTransTypeCodes[i][0]) == 0) {
                sTransCode = POSLinkCommon.batchTransTypeCodes[i][1];
                break;
            }
        }
        return sTransCode;
    }

    private static String getEdcTypeCode(BatchRequest data)
    {
        String edcCode = "";
        if (data.EDCType >= 0 && data.EDCType < POSLinkCommon.edcTypeCodes.length)
        {
            edcCode = POSLinkCommon.edcTypeCodes[data.EDCType];
        }
        return edcCode;
    }

    private static String buildTransBody(String sTransCode, BatchRequest data)
    {
        String sVariablePart = "";
        if (sTransCode.compareTo("B00") == 0) {
            sVariablePart = sVariablePart + "\u001c" + data.Timestamp + "\u001c";
            sVariablePart += buildMerchantParams(data);
        } else if (sTransCode.compareTo("B02") == 0) {
            sVariablePart = sVariablePart + "\u001c" + data.Timestamp;
        } else if (sTransCode.compareTo("B04") == 0) {
            sVariablePart = sVariablePart + "\u001c" + getEdcTypeCode(data);
        } else if (sTransCode.compareTo("B06") == 0) {
            sVariablePart = sVariablePart + "\u001c" + data.Timestamp;
        } else if (sTransCode.compareTo("B08") == 0) {
            sVariablePart = sVariablePart + "\u001c" + data.SAFIndicator;
        } else if (sTransCode.compareTo("B10") == 0) {
            sVariablePart = sVariablePart + "\u001c" + data.SAFIndicator;
        } else if (sTransCode.equals("B12")) {
            sVariablePart = sVariablePart + "\u001c" + getEdcTypeCode(data) + "\u001c" + POSLinkCommon.getPayType(data.PaymentType) + "\u001c" + POSLinkCommon.getCardType(data.CardType) + "\u001c" + data.RecordNum + "\u001c" + data.RefNum + "\u001c" + data.AuthCode;
            sVariablePart = sVariablePart + "\u001c" + data.ECRRefNum + "\u001c" + buildMerchantParams(data);
        }
        return sVariablePart;
    }
}

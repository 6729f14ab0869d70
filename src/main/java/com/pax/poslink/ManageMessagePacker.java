package com.pax.poslink;

import com.google.gson.Gson;
import com.pax.poslink.internal.ChunkConfig;
import com.pax.poslink.internal.ExtDataEncoder;
import com.pax.poslink.internal.model.UpdateResourceJsonEntity;
import com.pax.poslink.internal.util.GsonFactory;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ManageMessagePacker {

    private static int chunkSize = 3000; // chunk size used when splitting a file into packets
    private static String protocolId = "015";

  public static int packManage(ManageRequest request,ArrayList<String> arrayList) {
            int ret = 0;
            ArrayList<String> bodyList = new ArrayList<>();
            ret = packPayload(bodyList,request);
            if (ret < 0) {
                return ret;
            }
            if (!"A18".equals(getTransTypeCode(request.TransType))) {
                for (int i = 0; i < bodyList.size(); i++) {
                    String body = bodyList.get(i) + '\u0003';
                    char lrc = POSLinkCommon.lrc(body);
                    String framedBody = '\u0002' + body + lrc;
                    arrayList.add(framedBody);
                }
            } else {
                arrayList.addAll(bodyList);
            }

            return ret;
    }

    private static String getEdcType(ManageRequest request) {
        String edcType = "";
        if (request.EDCType >= 0 && request.EDCType < POSLinkCommon.edcTypeCodes.length) {
            edcType = POSLinkCommon.edcTypeCodes[request.EDCType];
        }
        return edcType;
    }
    private static String joinCustomData(ManageRequest request){
        List<String> listCustomData = request.CustomData;
        if (null != listCustomData && !listCustomData.isEmpty()) {
            int size = listCustomData.size();
            StringBuilder customData = new StringBuilder();
            for (int i = 0; i < size; i++) {
                customData.append(listCustomData.get(i));
                if (i != size - 1) {
                    customData.append("|");
                }
            }
            return customData.toString();
        }
        return "";
    }


    private static ArrayList<String> buildFileChunks(String transTypeCode, ManageRequest request) {
        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> bodyList = new ArrayList<>();
        if ("A18".equals(transTypeCode)) {
            String packedFilePath;
            if (NumberParser.isEmpty(request.ImagePath)) {
                packedFilePath = request.FilePath;
            } else {
                packedFilePath = request.ImagePath;
            }
            File file = new File(packedFilePath);
            if (!file.exists()) {
                return null;
            }
            long fileSize;
            fileSize = file.length();
            long packetNum;
            if (fileSize % chunkSize == 0L) {
                packetNum = fileSize / chunkSize;
            } else {
                packetNum = fileSize / chunkSize + 1L;
            }
            for (int i = 0; i < packetNum; i++) {
                bodyList.add(
                        transTypeCode + "," +
                                packedFilePath + "," +
                                request.FileType + "," +
                                (NumberParser.isEmpty(request.TargetDevice) ? "0" : request.TargetDevice));
            }
        } else {
            bodyList.add(buildCommandBody(transTypeCode, request));
        }
        return bodyList;
    }

    private static String buildExtData(ManageRequest request) {
        StringBuilder extData = new StringBuilder();
        extData.append(ExtDataEncoder.encodeMultiMerchant(request.MultiMerchant));

        String cardType;
        if (NumberParser.isEmpty(request.AcceptedCardType)) {
            cardType = POSLinkCommon.readFromExt(request.ExtData, "CardTypeBitmap");
        } else {
            cardType = request.AcceptedCardType;
        }
        if (!cardType.isEmpty() && !extData.toString().contains("CARDTYPEBITMAP=")) {
            extData.append("CARDTYPEBITMAP").append("=").append(cardType);
            extData.append('\u001f');
        }
        String amountLine;
        if (NumberParser.isEmpty(request.AmountLine)) {
            amountLine = POSLinkCommon.readFromExt(request.ExtData, "AmountLine");
        } else {
            amountLine = request.AmountLine;
        }
        if (!amountLine.isEmpty() && !extData.toString().contains("AMOUNTLINE=")) {
            extData.append("AMOUNTLINE").append("=").append(amountLine);
            extData.append('\u001f');
        }
        String mmId = POSLinkCommon.readFromExt(request.ExtData, "MM_ID");
        if (!mmId.isEmpty() && !extData.toString().contains("MM_ID=")) {
            extData.append("MM_ID").append("=").append(mmId);
            extData.append('\u001f');
        }
        String mmName = POSLinkCommon.readFromExt(request.ExtData, "MM_Name");
        if (!mmName.isEmpty() && !extData.toString().contains("MM_NAME=")) {
            extData.append("MM_NAME").append("=").append(mmName);
            extData.append('\u001f');
        }
        String reportStatus = POSLinkCommon.readFromExt(request.ExtData, "ReportStatus");
        if (!reportStatus.isEmpty() && !extData.toString().contains("REPORTSTATUS=")) {
            extData.append("REPORTSTATUS").append("=").append(reportStatus);
            extData.append('\u001f');
        }
        if (!NumberParser.isEmpty(request.ReceiptPrint)) {
            extData.append("RECEIPTPRINT").append("=").append(request.ReceiptPrint);
            extData.append('\u001f');
        }

        if (!"".equals(extData.toString())) {
            extData = new StringBuilder(trimTrailingSeparators(extData.toString()));
        }
        return extData.toString();
    }

    private static String buildAmounts(ManageRequest request) {
        String amounts = request.Amount+"";
        amounts += '\u001f';
        amounts += request.TipAmt;
        amounts += '\u001f';
        amounts += request.CashBackAmt;
        amounts += '\u001f';
        amounts += request.SurchargeAmt;
        amounts += '\u001f';
        amounts += request.TaxAmt;
        amounts += '\u001f';
        return trimTrailingSeparators(amounts);
    }

    private static String buildSmartTapPush(ManageRequest request) {
        ManageRequest.GoogleSmartTapPushService data = request.GoogleSmartTapPushServiceData;
        String pushServiceData;
        if (data == null) {
            pushServiceData =  "" +
                    '\u001f' +    // Security
                    '\u001f' +
                    '\u001f';
            pushServiceData += '\u001f';
            pushServiceData += '\u001f';
            pushServiceData += '\u001f';
        } else {
            pushServiceData =  "" + data.Security;
            pushServiceData += '\u001f';
            pushServiceData += data.GoogleSmartTapCap;
            pushServiceData += '\u001f';
            pushServiceData += data.CollectID;
            pushServiceData += '\u001f';
            pushServiceData += joinServiceUsages(data.ServiceUsages);
            pushServiceData += '\u001f';
            pushServiceData += joinServiceUpdates(data.ServiceUpdates);
            pushServiceData += '\u001f';
            pushServiceData += joinNewServices(data.NewServices);
            pushServiceData += '\u001f';
            pushServiceData += data.EndTap;
        }
        return pushServiceData;
    }

    private static String buildEmvTransFields(ManageRequest request) {
        String fields = request.EmvKernelConfigurationSelection+"";
        fields += '\u001f';
        fields += request.TransactionDate;
        fields += '\u001f';
        fields += request.TransactionTime;
        fields += '\u001f';
        fields += request.CurrencyCode;
        fields += '\u001f';
        fields += request.CurrencyExponent;
        fields += '\u001f';
        fields += request.MerchantCategoryCode;
        fields += '\u001f';
        fields += request.TransactionSequenceNumber;
        fields += '\u001f';
        fields += request.TransactionCVMLimit;
        return fields;
    }

    private static String buildVasData(ManageRequest request) {
        String data = "";
        if ("1".equals(request.VASProgram)) {
            ManageRequest.ApplePayVAS apple = request.ApplePayVASData;
            if (apple != null) {
                data += apple.MerchantID;
            }
            data += '\u001f';
            if (apple != null) {
                data += apple.UrlMode;
            }
            data += '\u001f';
            if (apple != null) {
                data += apple.Url;
            }
        } else if ("2".equals(request.VASProgram)) {
            ManageRequest.GoogleSmartTap google = request.GoogleSmartTapData;
            if (google != null) {
                data += google.GoogleSmartTapCap;
            }
            data += '\u001f';
            if (google != null) {
                data += google.CollectID;
            }
            data += '\u001f';
            if (google != null) {
                data += google.StoreLocalID;
            }
            data += '\u001f';
            if (google != null) {
                data += google.TerminalID;
            }
            data += '\u001f';
            if (google != null) {
                data += google.MerchantName;
            }
            data += '\u001f';
            if (google != null) {
                data += google.MerchantCategory;
            }
            data += '\u001f';
            if (google != null) {
                data += google.ServiceType;
            }
            data += '\u001f';
            if (google != null) {
                data += google.Security;
            }
            data += '\u001f';
            if (google != null) {
                data += google.EndTap;
            }
            data += '\u001f';
            if (google != null) {
                data += google.OseToPpse;
            }
        }
        return data;
    }

    private static ArrayList<String> buildFileChunksSized(String transTypeCode, ManageRequest request) {
        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> bodyList = new ArrayList<>();
        if ("A18".equals(transTypeCode)) {
            String packedFilePath;
            if (NumberParser.isEmpty(request.ImagePath)) {
                packedFilePath = request.FilePath;
            } else {
                packedFilePath = request.ImagePath;
            }
            File file = new File(packedFilePath);
            if (!file.exists()) {
                return null;
            }
            long fileSize;
            fileSize = file.length();
            long packetNum;
            if (fileSize % chunkSize == 0L) {
                packetNum = fileSize / chunkSize;
            } else {
                packetNum = fileSize / chunkSize + 1L;
            }
            for (int i = 0; i < packetNum; i++) {
                bodyList.add(
                        transTypeCode + "," +
                                packedFilePath + "," +
                                request.FileType + "," +
                                (NumberParser.isEmpty(request.TargetDevice) ? "0" : request.TargetDevice) +"," +
                                    chunkSize
                );
            }
        } else {
            bodyList.add(buildCommandBody(transTypeCode, request));
        }
        return bodyList;
    }

    private static int packPayload(ArrayList<String> bodyList,ManageRequest request) {
        int ret = 0;
        // chunk size depends on the active connection type
        if (AbstractPosLink.getCurrentCom().compareTo("HTTP")==0) {
            chunkSize = 1000;
        }
        else if (AbstractPosLink.getCurrentCom().compareTo("BLUETOOTH")==0) {
            chunkSize = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("SSL")==0) {
            chunkSize = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("HTTPS")==0) {
            chunkSize = 2000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("TCP")==0) {
            chunkSize = 3000;
        } else {
            chunkSize = 3000;
        }
        if (request == null) {
            LogStaticWrapper.getLog().e("packManage,request is null");
            ret = -998;
        }
        else if (request.TransType <= 0) {
            LogStaticWrapper.getLog().e("packManage,trans type not set");
            ret = -1000;
        }else{
            int type = request.TransType;
            String transTypeCode = getTransTypeCode(type);
            if (transTypeCode.length() == 0) {
                LogStaticWrapper.getLog().e("packManage,trans type error");
                ret = -1004;
            } else {
                String header = transTypeCode + '\u001c' + "1.60";
                ArrayList<String> resultPayload =  null;

                resultPayload = buildFileChunksSized(transTypeCode, request);


                if (resultPayload == null) {
                    LogStaticWrapper.getLog().e("path error");
                    return -995;
                }
                if (resultPayload.size() == 0) {
                    LogStaticWrapper.getLog().e("read Data error");
                    ret = -996;
                } else {
                    for (int i = 0; i < resultPayload.size(); i++) {

                        if (!"A18".equals(transTypeCode)) {
                            String body;
                            body = header + resultPayload.get(i);
                            bodyList.add(body);
                        }
                        else{
                            bodyList.add(resultPayload.get(i));
                        }
                    }
                }
            }
        }
        return ret;
    }

    private static String trimTrailingSeparators(String text) {
        int countTrailing = 0;
        while (countTrailing < text.length() && (text.charAt(text.length() - 1 - countTrailing) == '\u001f')) {
            countTrailing++;
        }
        return text.substring(0, text.length() - countTrailing);
    }

    private static String buildCardPrompts(ManageRequest request) {
        String prompts = request.ExpiryDatePrompt + "";
        prompts += '\u001f';
        prompts += request.CVVPrompt;
        prompts += '\u001f';
        prompts += request.ZipCodePrompt;
        prompts += '\u001f';
        return prompts;
    }

    public static int packManageChunks(ManageRequest request, List<String> bodyList, ChunkConfig chunkConfig) {
        ArrayList<String> framedMessages = new ArrayList<>();
        int result = packChunkPayload(framedMessages, request, chunkConfig);
        if (result < 0) {
            return result;
        }
        bodyList.addAll(framedMessages);
        return 0;
    }

    private static int packChunkPayload(ArrayList<String> framedMessages, ManageRequest request, ChunkConfig chunkConfig) {
        String transTypeCode;
        int result = 0;
        // base64 turns every 3 raw bytes into 4 characters
        int fileChunkSize = (NumberParser.parseInt(chunkConfig.maxDataLength) / 4) * 3;
        if (request == null) {
            LogStaticWrapper.getLog().e("packManage,request is null");
            result = -998;
        } else if (request.TransType <= 0) {
            LogStaticWrapper.getLog().e("packManage,trans type not set");
            result = -1000;
        } else {
            transTypeCode = getTransTypeCode(request.TransType);
            if (transTypeCode.length() == 0) {
                LogStaticWrapper.getLog().e("packManage,trans type error");
                result = -1004;
            } else {
                chunkSize = fileChunkSize;
                if ("A18".equals(transTypeCode)) {
                    ArrayList<String> bodyList = buildFileChunks(transTypeCode, request);
                    if (bodyList == null) {
                        LogStaticWrapper.getLog().e("path error");
                        result = -995;
                    } else if (bodyList.size() == 0) {
                        LogStaticWrapper.getLog().e("read Data error");
                        result = -996;
                    } else {
                        for (int i = 0; i < bodyList.size(); i++) {
                            framedMessages.add(bodyList.get(i));
                        }
                    }
                } else {
                    LogStaticWrapper.getLog().e("packManage,trans type not set");
                    result = -1000;
                }
            }
        }
        return result;
    }

    public static String readBase64Chunk(InputStream inputStream, int chunkSize) throws IOException {
        byte[] data = new byte[chunkSize];
        Arrays.fill(data, 0, data.length, (byte) 0);
        int read = inputStream.read(data, 0, data.length);
        return BASE64Encoder.encode(data, 0, read);
    }

    public static String buildUploadResourceJson(String packageType, String offset, String flag, String data,
                                                 String targetDevice) {
        String jsonString = "";
        try {
            Gson gson = GsonFactory.getGson();
            UpdateResourceJsonEntity updateResourceJsonEntity = new UpdateResourceJsonEntity();
            updateResourceJsonEntity.setVersion("1.60");
            UpdateResourceJsonEntity.Request entityRequest = new UpdateResourceJsonEntity.Request();
            entityRequest.setCommand("UploadResourceFile");
            UpdateResourceJsonEntity.Properties properties = new UpdateResourceJsonEntity.Properties();
            properties.setData(data);
            properties.setOffset(offset);
            properties.setFlag(flag);
            properties.setPackageType(packageType);
            properties.setTargetDevice(NumberParser.isEmpty(targetDevice) ? "0" : targetDevice);
            entityRequest.setProperties(properties);
            ArrayList<UpdateResourceJsonEntity.Request> requestArrayList = new ArrayList<>();
            requestArrayList.add(entityRequest);
            updateResourceJsonEntity.setRequest(requestArrayList);
            jsonString = gson.toJson(updateResourceJsonEntity);
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
        return jsonString;
    }

    public static String frameMessage(String messagePayload, int messageIdx, String moreFlag,boolean isAddJZStx) {
        StringBuilder sb = new StringBuilder();

        StringBuilder finalMessage = new StringBuilder();

        finalMessage.append("PJ");
        finalMessage.append(protocolId);
        DecimalFormat df = new DecimalFormat("000000");
        finalMessage.append(df.format(messagePayload.length()));
        df = new DecimalFormat("000");
        finalMessage.append(df.format(messageIdx%1000));
        finalMessage.append(moreFlag);
        finalMessage.append(messagePayload);


        // then calculate LRC for finalMessage
        if (isAddJZStx) {
            char lrc = POSLinkCommon.lrc(finalMessage.toString());
            sb.append('\u0002');
            sb.append(finalMessage);
            sb.append(lrc);
        } else {
            sb.append(finalMessage);
        }
        return sb.toString();
    }

    private static String getTransTypeCode(int transType) {
        String transTypeCode = "";
        for (int i = 0; i < POSLinkCommon.manageTransTypeCodes.length; i++) {
            String type = Integer.toString(transType);
            if (type.compareTo(POSLinkCommon.manageTransTypeCodes[i][0]) == 0) {
                transTypeCode = POSLinkCommon.manageTransTypeCodes[i][1];
                break;
            }
        }

        return transTypeCode;
    }

    private static String buildCommandBody(String transTypeCode, ManageRequest request) {
        String commandBody = "";
        if ("A00".equals(transTypeCode)) {
            // do nothing
        }
        else if ("A02".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += request.VarName;
            commandBody += '\u001c';
            commandBody += request.VarName1;
            commandBody += '\u001c';
            commandBody += request.VarName2;
            commandBody += '\u001c';
            commandBody += request.VarName3;
            commandBody += '\u001c';
            commandBody += request.VarName4;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
        }
        else if ("A04".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += request.VarName;
            commandBody += '\u001c';
            commandBody += replaceUsPlaceholder(request.VarValue);
            commandBody += '\u001c';
            commandBody += request.VarName1;
            commandBody += '\u001c';
            commandBody += replaceUsPlaceholder(request.VarValue1);
            commandBody += '\u001c';
            commandBody += request.VarName2;
            commandBody += '\u001c';
            commandBody += replaceUsPlaceholder(request.VarValue2);
            commandBody += '\u001c';
            commandBody += request.VarName3;
            commandBody += '\u001c';
            commandBody += replaceUsPlaceholder(request.VarValue3);
            commandBody += '\u001c';
            commandBody += request.VarName4;
            commandBody += '\u001c';
            commandBody += replaceUsPlaceholder(request.VarValue4);
            commandBody += '\u001c';
            commandBody += buildExtData(request);
        } else if ("A06".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.Title;
            commandBody += '\u001c';
            commandBody += request.Button1;
            commandBody += '\u001c';
            commandBody += request.Button2;
            commandBody += '\u001c';
            commandBody += request.Button3;
            commandBody += '\u001c';
            commandBody += request.Button4;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
        } else if ("A08".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += "0";
            commandBody += '\u001c';
            commandBody += "90000";
        } else if ("A10".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.DisplayMessage;
            commandBody += '\u001c';
            commandBody += request.Title;
            commandBody += '\u001c';
            commandBody += request.DisplayMessage2;
            commandBody += '\u001c';
            commandBody += request.TopDown;
            commandBody += '\u001c';
            commandBody += request.TaxLine;
            commandBody += '\u001c';
            commandBody += request.TotalLine;
            commandBody += '\u001c';
            commandBody += request.ImageName;
            commandBody += '\u001c';
            commandBody += request.ImageDescription;
            commandBody += '\u001c';
            commandBody += request.LineItemAction;
            commandBody += '\u001c';
            commandBody += request.ItemIndex;
        }
        else if ("A12".equals(transTypeCode) || "A16".equals(transTypeCode)) {
        }
        else if ("A18".equals(transTypeCode)) {
            commandBody += '\u001c';

            String PackedFilePath;
            if (NumberParser.isEmpty(request.ImagePath)) {
                PackedFilePath = request.FilePath;
            } else {
                PackedFilePath = request.ImagePath;
            }
            commandBody += PackedFilePath + "\u001c";
            commandBody += NumberParser.isEmpty(request.TargetDevice) ? "0" : request.TargetDevice;

        } else if ("A20".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.Upload;
            commandBody += '\u001c';
            commandBody += request.HRefNum;
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
        }
        else if ("A22".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.ImageName;
        }
        else if ("A24".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.ThankYouTitle;
            commandBody += '\u001c';
            commandBody += request.ThankYouMessage1;
            commandBody += '\u001c';
            commandBody += request.ThankYouMessage2;
            commandBody += '\u001c';
            commandBody += request.ThankYouTimeOut;
            commandBody += '\u001c';
            commandBody += request.PinpadType;
            commandBody += '\u001c';
            commandBody += request.IconType;
        } else if ("A26".equals(transTypeCode)) {
        }
        else if ("A28".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.AccountNumber;
            commandBody += '\u001c';
            commandBody += request.EncryptionType.isEmpty() ? "1" : request.EncryptionType;
            commandBody += '\u001c';
            commandBody += request.KeySlot;
            commandBody += '\u001c';
            commandBody += request.PinMinLength;
            commandBody += '\u001c';
            commandBody += request.PinMaxLength;
            commandBody += '\u001c';
            commandBody += request.NullPin.isEmpty() ? request.NullPinFlag : request.NullPin;
            commandBody += '\u001c';
            commandBody += request.PinAlgorithm;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += POSLinkCommon.getPayType(request.Trans);
            commandBody += '\u001c';
            commandBody += request.Title;
            commandBody += '\u001c';
            commandBody += request.PinpadType;
            commandBody += '\u001c';
            commandBody += request.KSNFlag;
        }
        else if ("A30".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.MagneticSwipeEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ManualEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ContactlessEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ScannerEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ExpiryDatePrompt;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += request.EncryptionFlag;
            commandBody += '\u001c';
            commandBody += request.KeySlot;
            commandBody += '\u001c';
            commandBody += request.MINAccountLength;
            commandBody += '\u001c';
            commandBody += request.MAXAccountLength;
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += POSLinkCommon.getPayType(request.Trans);
            commandBody += '\u001c';
            commandBody += buildExtData(request);
            commandBody += '\u001c';
            commandBody += NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
        }
        else if ("A32".equals(transTypeCode)) {
        }
        else if ("A36".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.Title;
            commandBody += '\u001c';
            commandBody += request.InputType;
            commandBody += '\u001c';
            commandBody += request.MINLength;
            commandBody += '\u001c';
            commandBody += request.MAXLength;
            commandBody += '\u001c';
            commandBody += request.DefaultValue;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
        } else if ("A38".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.FileName;
        }
        else if ("A40".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += buildAmounts(request);
            commandBody += '\u001c';
            commandBody += request.MerchantDecision;
            commandBody += '\u001c';
            commandBody += request.EncryptionType.isEmpty() ? "1" : request.EncryptionType;
            commandBody += '\u001c';
            commandBody += request.KeySlot;
            commandBody += '\u001c';
            commandBody += request.PinMinLength;
            commandBody += '\u001c';
            commandBody += request.PinMaxLength;
            commandBody += '\u001c';
            commandBody += request.PINBypass.isEmpty() ? request.NullPinFlag : request.PINBypass;
            commandBody += '\u001c';
            commandBody += request.PinAlgorithm;
            commandBody += '\u001c';
            commandBody += buildEmvTransFields(request);
            commandBody += '\u001c';
            commandBody += request.TagList;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
            commandBody += '\u001c';
            commandBody += request.ContinuousScreen;
            commandBody += '\u001c';
            commandBody += request.PinpadType;
            commandBody += '\u001c';
            commandBody += request.KSNFlag;
        }
        else if ("A42".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.OnlineAuthorizationResult;
            commandBody += '\u001c';
            commandBody += request.ResponseCode;
            commandBody += '\u001c';
            commandBody += request.AuthorizationCode;
            commandBody += '\u001c';
            commandBody += request.IssuerAuthenticationData;
            commandBody += '\u001c';
            commandBody += request.IssuerScript1;
            commandBody += '\u001c';
            commandBody += request.IssuerScript2;
            commandBody += '\u001c';
            commandBody += request.TagList;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
            commandBody += '\u001c';
            commandBody += request.ContinuousScreen;
        }
        else if ("A44".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.Message1;
            commandBody += '\u001c';
            commandBody += request.Message2;
            commandBody += '\u001c';
            commandBody += NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
            commandBody += '\u001c';
            commandBody += request.PinpadType;
        }
        else if ("A46".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.TLVType;
            commandBody += '\u001c';
            commandBody += request.TagList;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
        }
        else if ("A48".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.TLVType;
            commandBody += '\u001c';
            commandBody += request.EMVData;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
        }
        else if ("A50".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += POSLinkCommon.getPayType(request.Trans);
            commandBody += '\u001c';
            commandBody += buildAmounts(request);
            commandBody += '\u001c';
            commandBody += request.MagneticSwipeEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ManualEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ContactlessEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ContactEMVEntryFlag;
            commandBody += '\u001c';
            commandBody += request.FallbackSwipeEntryFlag;
            commandBody += '\u001c';
            commandBody += request.ScannerEntryFlag;
            commandBody += '\u001c';
            commandBody += request.FrontCameraFlag;
            commandBody += '\u001c';
            commandBody += request.RearCameraFlag;
            commandBody += '\u001c';
            commandBody += buildCardPrompts(request);
            commandBody += '\u001c';
            commandBody += request.EncryptionFlag;
            commandBody += '\u001c';
            commandBody += request.KeySlot;
            commandBody += '\u001c';
            commandBody += request.PaddingChar;
            commandBody += '\u001c';
            commandBody += request.TrackDataSentinel;
            commandBody += '\u001c';
            commandBody += request.MINAccountLength;
            commandBody += '\u001c';
            commandBody += request.MAXAccountLength;
            commandBody += '\u001c';
            commandBody += buildEmvTransFields(request);
            commandBody += '\u001c';
            commandBody += request.TagList;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
            commandBody += '\u001c';
            commandBody += request.ContinuousScreen;
            commandBody += '\u001c';
            commandBody += request.FallbackInsertEntryFlag;
            commandBody += '\u001c';
            commandBody += request.KSNFlag;
            commandBody += '\u001c';
            commandBody += "";
            commandBody += '\u001c';
            commandBody += joinCustomData(request);
        }
        else if ("A52".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.IssuerAuthenticationData;
            commandBody += '\u001c';
            commandBody += request.IssuerScript1;
            commandBody += '\u001c';
            commandBody += request.IssuerScript2;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
        }
        else if ("A54".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.SAFMode;
            commandBody += '\u001c';
            commandBody += request.StartDateTime;
            commandBody += '\u001c';
            commandBody += request.EndDateTime;
            commandBody += '\u001c';
            commandBody += request.DurationInDays;
            commandBody += '\u001c';
            commandBody += request.MaxNumber;
            commandBody += '\u001c';
            commandBody += request.TotalCeilingAmount;
            commandBody += '\u001c';
            commandBody += request.CeilingAmountPerCardType;
            commandBody += '\u001c';
            commandBody += request.HALOPerCardType;
            commandBody += '\u001c';
            commandBody += request.SAFUploadMode;
            commandBody += '\u001c';
            commandBody += request.AutoUploadIntervalTime;
            commandBody += '\u001c';
            commandBody += request.DeleteSAFConfirmation;
        }
        else if ("A56".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.Title;
            commandBody += '\u001c';
            commandBody += request.Text;
            commandBody += '\u001c';
            commandBody += request.Button1;
            commandBody += '\u001c';
            commandBody += request.ButtonColor1;
            commandBody += '\u001c';
            commandBody += request.Button2;
            commandBody += '\u001c';
            commandBody += request.ButtonColor2;
            commandBody += '\u001c';
            commandBody += request.Button3;
            commandBody += '\u001c';
            commandBody += request.ButtonColor3;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += request.ButtonKey1;
            commandBody += '\u001c';
            commandBody += request.ButtonKey2;
            commandBody += '\u001c';
            commandBody += request.ButtonKey3;
            commandBody += '\u001c';
            commandBody += request.EnableHardKey;
            commandBody += '\u001c';
            commandBody += request.HardKeyList;
            commandBody += '\u001c';
            commandBody += request.SignatureBox;
            commandBody += '\u001c';
            commandBody += NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
            commandBody += '\u001c';
            commandBody += request.BarcodeType;
            commandBody += '\u001c';
            commandBody += request.BarcodeData;
            commandBody += '\u001c';
            commandBody += request.InputTextTitle;
            commandBody += '\u001c';
            commandBody += request.InputText;
            commandBody += '\u001c';
            commandBody += request.InputType;
            commandBody += '\u001c';
            commandBody += request.MINLength;
            commandBody += '\u001c';
            commandBody += request.MAXLength;
        }
        else if ("A58".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.LastReceipt;
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += request.RefNum;
            commandBody += '\u001c';
            commandBody += request.AuthorizationCode;
            commandBody += '\u001c';
            commandBody += request.ECRRefNum;
            commandBody += '\u001c';
            commandBody += buildExtData(request);
        }
        else if ("A60".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.PrintCopy;
            commandBody += '\u001c';
            commandBody += request.PrintData;
        }
        else if ("A62".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.Title;
            commandBody += '\u001c';
            commandBody += request.TopDown;
            commandBody += '\u001c';
            commandBody += request.TaxLine;
            commandBody += '\u001c';
            commandBody += request.TotalLine;
            commandBody += '\u001c';
            commandBody += request.ItemData;
            commandBody += '\u001c';
            commandBody += request.LineItemAction;
            commandBody += '\u001c';
            commandBody += request.ItemIndex;
        }
        else if ("A64".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += buildExtData(request);
        }
        else if ("A66".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += getEdcType(request);
            commandBody += '\u001c';
            commandBody += request.TokenCommand;
            commandBody += '\u001c';
            commandBody += request.Token;
            commandBody += '\u001c';
            commandBody += request.TokenSN;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
        }
        else if ("A68".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.Title;
            commandBody += '\u001c';
            commandBody += request.Label1;
            commandBody += '\u001c';
            commandBody += request.Label1Property;
            commandBody += '\u001c';
            commandBody += request.Label2;
            commandBody += '\u001c';
            commandBody += request.Label2Property;
            commandBody += '\u001c';
            commandBody += request.Label3;
            commandBody += '\u001c';
            commandBody += request.Label3Property;
            commandBody += '\u001c';
            commandBody += request.Label4;
            commandBody += '\u001c';
            commandBody += request.Label4Property;
            commandBody += '\u001c';
            commandBody += request.ButtonType;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
            commandBody += '\u001c';
            commandBody += NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
        }
        else if ("A70".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.CameraScanReader;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
        }
        else if ("A72".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.VASProgram;
            commandBody += '\u001c';
            commandBody += request.VASMode;
            commandBody += '\u001c';
            commandBody += buildVasData(request);
        }
        else if ("A74".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += "2";
            commandBody += '\u001c';
            commandBody += request.VASMode;
            commandBody += '\u001c';
            commandBody += buildSmartTapPush(request);
        }
        else if ("A76".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.M1Command;
            commandBody += '\u001c';
            commandBody += request.BlockNo;
            commandBody += '\u001c';
            commandBody += request.Password;
            commandBody += '\u001c';
            commandBody += request.PasswordType;
            commandBody += '\u001c';
            commandBody += request.BlockValue;
            commandBody += '\u001c';
            commandBody += request.UpdateBlockNo;
            commandBody += '\u001c';
            commandBody += request.TimeOut;
        }
        else if ("A78".equals(transTypeCode)) {
        }
        else if ("A80".equals(transTypeCode)) {
        }
        else if ("A82".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.SourceKeyType;
            commandBody += '\u001c';
            commandBody += request.SourceKeyIndex;
            commandBody += '\u001c';
            commandBody += request.DestinationKeyType;
            commandBody += '\u001c';
            commandBody += request.DestinationKeyIndex;
            commandBody += '\u001c';
            commandBody += request.DestinationKeyValue;
            commandBody += '\u001c';
            commandBody += request.CheckMode;
            commandBody += '\u001c';
            commandBody += request.CheckBuffer;
        }
        else if ("A84".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.InputData;
            commandBody += '\u001c';
            commandBody += request.EncryptionBitmap;
            commandBody += '\u001c';
            commandBody += request.MACKeySlot;
            commandBody += '\u001c';
            commandBody += request.MACWorkMode;
            commandBody += '\u001c';
            commandBody += request.EncryptionKeySlot;
            commandBody += '\u001c';
            commandBody += request.PaddingChar;
            commandBody += '\u001c';
            commandBody += request.MACKeyType;
            commandBody += '\u001c';
            commandBody += request.KSNFlag;
        }
        else if ("A86".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.KeyType;
            commandBody += '\u001c';
            commandBody += request.KeySlot;
        }
        else if ("A88".equals(transTypeCode)) {
            commandBody += '\u001c';
            commandBody += request.KeyType;
            commandBody += '\u001c';
            commandBody += request.KeySlot;
        }

        return commandBody;
    }

    private static String serializeUsage(ManageRequest.GoogleSmartTapPushService.ServiceUsage usage) {
        String serializedStr = "";
        serializedStr += usage.UsageID + "";
        serializedStr += '\u001e';
        serializedStr += usage.State + "";
        serializedStr += '\u001e';
        serializedStr += usage.Title;
        serializedStr += '\u001e';
        serializedStr += usage.Describe;
        return serializedStr;
    }

    private static String serializeUpdate(ManageRequest.GoogleSmartTapPushService.ServiceUpdate update) {
        String serializedStr = "";
        serializedStr += update.UpdateID + "";
        serializedStr += '\u001e';
        serializedStr += update.UpdateOperation + "";
        serializedStr += '\u001e';
        serializedStr += update.UpdatePayload;
        return serializedStr;
    }

    private static String serializeNewService(ManageRequest.GoogleSmartTapPushService.NewService newService) {
        String serializedStr = "";
        serializedStr += newService.Type+"";
        serializedStr += '\u001e';
        serializedStr += newService.Title;
        serializedStr += '\u001e';
        serializedStr += newService.Uri;
        return serializedStr;
    }

    private static String joinServiceUsages(List<ManageRequest.GoogleSmartTapPushService.ServiceUsage> usageList) {
        String usagesStr = "";
        if (usageList.size() >= 1) {
            for (int index = 0; index < usageList.size(); index++) {
                usagesStr += serializeUsage(usageList.get(index));
                if (index != usageList.size() - 1) {
                    usagesStr += '\u001d'; // for separating different usages
                }
            }
        }
        return usagesStr;
    }

    private static String joinServiceUpdates(List<ManageRequest.GoogleSmartTapPushService.ServiceUpdate> updateList) {
        String updatesStr = "";
        if (updateList.size() >= 1) {
            for (int index = 0; index < updateList.size(); index++) {
                updatesStr += serializeUpdate(updateList.get(index));
                if (index != updateList.size() - 1) {
                    updatesStr += '\u001d'; // for separating different updates
                }
            }
        }
        return updatesStr;
    }

    private static String joinNewServices(List<ManageRequest.GoogleSmartTapPushService.NewService> serviceList) {
        String newServicesStr = "";
        if (serviceList.size() >= 1) {
            for (int index = 0; index < serviceList.size(); index++) {
                newServicesStr += serializeNewService(serviceList.get(index));
                if (index != serviceList.size() - 1) {
                    newServicesStr += '\u001d'; // for separating different newServices
                }
            }
        }
        return newServicesStr;
    }
    public static String buildFileFrame(int fileChunkIdx, String data, String moreFlag, String fileType, String targetDevice) {
        String finalStr = "";
        String body = "";
        body += "A18";
        body += '\u001c';
        body += "1.60";
        body += '\u001c';
        body += chunkSize * fileChunkIdx;
        body += '\u001c';
        body += data;
        body += '\u001c';
        body += moreFlag;
        body += '\u001c';
        body += fileType;
        body += '\u001c';
        body += NumberParser.isEmpty(targetDevice) ? "0" : targetDevice;
        body += '\u0003';

        char lrc = POSLinkCommon.lrc(body);

        finalStr += '\u0002';
        finalStr += body;
        finalStr += lrc;
        return finalStr;
    }

    private static String replaceUsPlaceholder(String varValue) {
        return (varValue == null || varValue.isEmpty()) ? "" : varValue.replace("[US]", String.valueOf('\u001f'));
    }
}

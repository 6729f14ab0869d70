package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class MultipleCommandsPacker {
    private static int maxPacketLength = 3000;

    /* Packs every request of the MultipleCommandsRequest and wraps them into M00 messages */
    public static int packMultipleCommands(MultipleCommandsRequest request, ArrayList<String> results, LogStaticWrapper.ILog log) {
        int result = 0;
        List<BaseRequest> brs =  request.requests;
        ArrayList<String> messageStrings = new ArrayList<>();
        ArrayList<String> plainMessages = new ArrayList<>();
        request.unpacked.clear();
        int position = 0;
        for (BaseRequest br : brs) {
            int packed = messageStrings.size();
            br = getPackedRequest(br);
            if (br instanceof PaymentRequest) {
                PaymentRequest req = (PaymentRequest) br;
                ArrayList<String> tmp = new ArrayList<>();
                int r = PaymentPacker.buildMessages(req, tmp);
                if (r < 0) {
                    log.e("Pack paymentrequest error =" + r);
                    result = r;
                }
                for (String stmp : tmp) {
                    stmp = stmp.substring(0, stmp.length() - 1);
                    plainMessages.add(stmp);
                    messageStrings.add(Base64.encodeToString(stmp.getBytes(), Base64.NO_WRAP));
                }
            } else if (br instanceof ManageRequest) {
                ManageRequest req = (ManageRequest) br;
                if(!POSLinkCommon.isUpdateResourceCmd(req.TransType)){
                    ArrayList<String> tmp = new ArrayList<>();
                    int r = ManageMessagePacker.packManage(req, tmp);
                    if (r < 0) {
                        log.e("Pack ManageRequest error =" + r);
                        result = r;
                    }
                    for (String stmp : tmp) {
                        stmp = stmp.substring(0, stmp.length() - 1);
                        plainMessages.add(stmp);
                        messageStrings.add(Base64.encodeToString(stmp.getBytes(), Base64.NO_WRAP));
                    }
                }
            } else if (br instanceof BatchRequest) {
                BatchRequest req = (BatchRequest) br;
                ArrayList<String> tmp = new ArrayList<>();
                int r = BatchPacker.packBatch(req, tmp);
                if (r < 0) {
                    log.e("Pack BatchRequest error =" + r);
                    result = r;
                }
                for (String stmp : tmp) {
                    stmp = stmp.substring(0, stmp.length() - 1);
                    plainMessages.add(stmp);
                    messageStrings.add(Base64.encodeToString(stmp.getBytes(), Base64.NO_WRAP));
                }
            } else if (br instanceof ReportRequest) {
                ReportRequest req = (ReportRequest) br;
                ArrayList<String> tmp = new ArrayList<>();
                int r = ReportPacker.packReport(req, tmp);
                if (r < 0) {
                    log.e("Pack ReportRequest error =" + r);
                    result = r;
                }
                for (String stmp : tmp) {
                    stmp = stmp.substring(0, stmp.length() - 1);
                    plainMessages.add(stmp);
                    messageStrings.add(Base64.encodeToString(stmp.getBytes(), Base64.NO_WRAP));
                }
            } else if (br instanceof CustomFormRequest) {
                CustomFormRequest req = (CustomFormRequest) br;
                ArrayList<String> tmp = new ArrayList<>();
                int r = CustomFormPacker.packCustomForm(req, tmp);
                if (r < 0) {
                    log.e("Pack CustomFormRequest error =" + r);
                    result = r;
                }
                for (String stmp : tmp) {
                    stmp = stmp.substring(0, stmp.length() - 1);
                    plainMessages.add(stmp);
                    messageStrings.add(Base64.encodeToString(stmp.getBytes(), Base64.NO_WRAP));
                }
            }else if (br instanceof PayloadRequest) {

                PayloadRequest req = (PayloadRequest) br;
                ArrayList<String> tmp = new ArrayList<>();
                int r = PayloadPacker.packPayload(req, tmp);
                if (r < 0) {
                    log.e("Pack PayloadRequest error =" + r);
                    result = r;
                }
                for (String stmp : tmp) {
                    stmp = stmp.substring(0, stmp.length() - 1);
                    plainMessages.add(stmp);
                    messageStrings.add(Base64.encodeToString(stmp.getBytes(), Base64.NO_WRAP));
                }

            }
            // a request that gave no message is remembered, so that the parser pairs each reply with its own request
            if (messageStrings.size() == packed) {
                request.unpacked.add(position);
            }
            position++;
        }
        ArrayList<String> packets = new ArrayList<>();
        if (!plainMessages.isEmpty()) {
            for (int i = 0; i < plainMessages.size(); i++) {
                String message = plainMessages.get(i);
                log.v(String.format("Decoded message (%s) =", i + 1) + LogUtil.sendMsgFilter(Log.convert2Hex(message)));
            }
        }
        int headerResult = packHeaders(packets, request, messageStrings, log);
        if (headerResult < 0) {
            result = headerResult;
        } else {
            for (int i = 0; i < packets.size(); i++) {
                String packet = packets.get(i);
                packet =packet+"\u0003";
                char lrc = POSLinkCommon.lrc(packet);
                packet ="\u0002" + packet + lrc;
                results.add(packet);
            }
        }
        return result;
    }

    private static int packHeaders(ArrayList<String> headers, MultipleCommandsRequest request, ArrayList<String> stringList, LogStaticWrapper.ILog log) {
        int result = 0;
        ArrayList<String> commands = new ArrayList<>();
        // Maximum packet length depends on the communication type
        if(AbstractPosLink.getCurrentCom().compareTo("HTTP") == 0){
            maxPacketLength = 1000;
        }else if(AbstractPosLink.getCurrentCom().compareTo("BLUETOOTH") == 0){
            maxPacketLength = 3000;
        }else if(AbstractPosLink.getCurrentCom().compareTo("SSL") == 0){
            maxPacketLength = 3000;
        }else if(AbstractPosLink.getCurrentCom().compareTo("HTTPS") == 0){
            maxPacketLength = 2000;
        }else if(AbstractPosLink.getCurrentCom().compareTo("TCP") == 0){
            maxPacketLength = 3000;
        }else {
            maxPacketLength = 3000;
        }
        // When several messages are sent, only the first one carries the command header
        String header = "M00" + "\u001c";
        header += "1.60";

        if (request == null) {
            log.e("packManage,request is null");
            result = -998;
        } else {
            ArrayList<String> strings = splitByMaxLength(stringList);
            if (strings.size() == 0) {
                log.e("read Data error");
                result = -996;
            } else if (strings.size() == 1) {
                header = "0" + "\u001c" + header;
                String command = header + strings.get(0);
                headers.add(command);
            } else {
                for (int i = 0; i < strings.size(); i++) {
                    header = (i == strings.size() -1 ? "0" : "1") + "\u001c" + (i == 0 ? header : "");
                    header += strings.get(i);
                    headers.add(header);
                    header = "";
                }
            }
        }
        return result;
    }

    private static ArrayList<String> splitByMaxLength(ArrayList<String> stringList) {
        ArrayList<String> splitStringList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : stringList) {
            if ((stringBuilder.toString() + str).length() <= maxPacketLength) {
                stringBuilder.append("\u001c");
                stringBuilder.append(str);
            } else {
                int index = (stringBuilder.toString() + str).length() - maxPacketLength;
                if (index >= str.length()) {
                    splitStringList.add(stringBuilder.toString());
                    stringBuilder.setLength(0);
                    stringBuilder.append("\u001c");
                    stringBuilder.append(str);
                } else {
                    String str1 = str.substring(0, str.length() - index);
                    String str2 = str.substring(str.length() - index);
                    stringBuilder.append("\u001c");
                    stringBuilder.append(str1);

                    splitStringList.add(stringBuilder.toString());
                    stringBuilder.setLength(0);
                    stringBuilder.append(str2);
                }
            }
        }
        splitStringList.add(stringBuilder.toString());
        return splitStringList;
    }

    private static BaseRequest getPackedRequest(BaseRequest br){
        try {
            Method packMethod = br.getClass().getDeclaredMethod("pack");
            packMethod.setAccessible(true);
            return (BaseRequest)(packMethod.invoke(br));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}

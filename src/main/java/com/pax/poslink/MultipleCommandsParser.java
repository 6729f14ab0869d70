package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MultipleCommandsParser {

    public int parseResponses(String[] responses, MultipleCommandsResponse m, MultipleCommandsRequest request, String mapFilePath, LogStaticWrapper.ILog I) {
        //Result code
        List<BaseResponse> responseList = new ArrayList<>();
        m.responses = responseList;
        m.ResultCode = responses[2];
        m.ResultTxt = responses[3];
        int messageNum = 1;
        // Index of the request that the current response belongs to
        int iOutRequest = 0;
        for(int i = 4; i < responses.length; i++){

            String enResponse = responses[i];
            String resone1 = Base64.decodeToString(enResponse, 0);
            String[] fldarr = resone1.contains("\u0003") ? resone1.substring(0, resone1.lastIndexOf("\u0003")).split("\u001c") : resone1.split("\u001c");
            String part = fldarr[0];
            // "1" in the first field means the response continues in the next message
            for(; "1".equals(part);){
                enResponse = responses[++i];
                String nextResponse = Base64.decodeToString(enResponse, 0);
                fldarr = nextResponse.contains("\u0003") ? nextResponse.substring(0, nextResponse.lastIndexOf("\u0003")).split("\u001c") : nextResponse.split("\u001c");
                part = fldarr[0];
                resone1 = (resone1.substring(0, resone1.lastIndexOf("\u0003")) + nextResponse.substring(nextResponse.indexOf("\u001c")));
                fldarr = resone1.contains("\u0003") ? resone1.substring(0, resone1.lastIndexOf("\u0003")).split("\u001c") : resone1.split("\u001c");
            }
            I.v(String.format("Receive Message After Decode(%s) =", messageNum ) + LogUtil.receiveMsgFilter(Log.convert2Hex(resone1)));
            messageNum++;

            String command = fldarr[1];
            String sValue =  command.substring(1,3);
            String sFlag =  command.substring(0,1);
            int iTimeOut = 0;
            try{
                iTimeOut = Integer.parseInt(sValue);
            }catch(NumberFormatException e)
            {
                e.printStackTrace();
                return -1;
            }

            List<String> fldList = new ArrayList<>(Arrays.asList(fldarr));
            fldList.remove(0);
            fldarr = fldList.toArray(new String[1]);

            int result;
            switch (sFlag) {
                case "A":
                {
                    ManageUnpacker manageUnpaker = new ManageUnpacker();
                    ManageResponse pr = new ManageResponse();
                    String sigSavePath = "";
                    if (request.requests.get(iOutRequest) instanceof ManageRequest) {
                        sigSavePath = ((ManageRequest)request.requests.get(iOutRequest)).SigSavePath;
                    }
                    result = manageUnpaker.unpackManage(iTimeOut, fldarr, pr, mapFilePath, sigSavePath);
                    if(result < 0){
                        pr = null;
                        I.e("unpack ManageResponse Error =" + result);
                    }
                    responseList.add(pr);
                    break;

                }
                case "B":
                {
                    BatchUnpacker batchUnpacker = new BatchUnpacker();
                    BatchResponse br = new BatchResponse();
                    result = batchUnpacker.unpackBatch(iTimeOut, fldarr, br);
                    if(result < 0){
                        br = null;
                        I.e("unpack BatchResponse Error =" + result);
                    }
                    responseList.add(br);
                    break;

                }
                case "R":
                {
                    /*EDC报表返回处理*/
                    ReportUnpacker ru = new ReportUnpacker();
                    ReportResponse rr = new ReportResponse();
                    result = ru.unpackReport(iTimeOut, fldarr, rr, ((ReportRequest)request.requests.get(iOutRequest)).EDCType);
                    if(result < 0){
                        rr = null;
                        I.e("unpack ReportResponse Error =" + result);
                    }
                    responseList.add(rr);
                    break;

                }
                case "T":

                {

                    PaymentResponseUnpacker responseUnpacker = new PaymentResponseUnpacker();
                    PaymentResponse pr = new PaymentResponse();
                    result = responseUnpacker.unpack(iTimeOut, fldarr, pr,((PaymentRequest)request.requests.get(iOutRequest)).TenderType);
                    if(result < 0){
                        pr = null;
                        I.e("unpack PaymentResponse Error =" + result);
                    }
                    responseList.add(pr);
                    break;
                }
                case "D":

                {
                    CustomFormUnpacker cfu= new CustomFormUnpacker();
                    CustomFormResponse cfResponse = new CustomFormResponse();
                    result = cfu.unpackCustomForm(command,fldarr,cfResponse);
                    if(result < 0){
                        cfResponse = null;
                        I.e("unpack PaymentResponse Error =" + result);
                    }
                    responseList.add(cfResponse);
                    break;
                }
                case "X":

                {
                    PayloadUnpacker cfu= new PayloadUnpacker();
                    PayloadResponse cfResponse = new PayloadResponse();
                    result = cfu.unpackPayload(iTimeOut,fldarr,cfResponse);
                    if(result < 0){
                        cfResponse = null;
                        I.e("unpack PayloadResponse Error =" + result);
                    }
                    responseList.add(cfResponse);
                    break;
                }
                default:
                    I.e("Not support response: " + sFlag);
                    break;

            }
            iOutRequest++;
        }
        return 0;
    }
}

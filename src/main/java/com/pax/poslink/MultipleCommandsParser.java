package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MultipleCommandsParser {

    public int parseResponses(String[] responses, MultipleCommandsResponse multipleResponse, MultipleCommandsRequest request, String mapFilePath, LogStaticWrapper.ILog log) {
        //Result code
        List<BaseResponse> responseList = new ArrayList<>();
        multipleResponse.responses = responseList;
        multipleResponse.ResultCode = responses[2];
        multipleResponse.ResultTxt = responses[3];
        int messageNum = 1;
        // Index of the request that the current response belongs to
        int iOutRequest = 0;
        for(int i = 4; i < responses.length; i++){

            String enResponse = responses[i];
            String decoded = Base64.decodeToString(enResponse, 0);
            String[] fldarr = decoded.contains("\u0003") ? decoded.substring(0, decoded.lastIndexOf("\u0003")).split("\u001c") : decoded.split("\u001c");
            String part = fldarr[0];
            // "1" in the first field means the response continues in the next message
            for(; "1".equals(part);){
                enResponse = responses[++i];
                String nextResponse = Base64.decodeToString(enResponse, 0);
                fldarr = nextResponse.contains("\u0003") ? nextResponse.substring(0, nextResponse.lastIndexOf("\u0003")).split("\u001c") : nextResponse.split("\u001c");
                part = fldarr[0];
                decoded = (decoded.substring(0, decoded.lastIndexOf("\u0003")) + nextResponse.substring(nextResponse.indexOf("\u001c")));
                fldarr = decoded.contains("\u0003") ? decoded.substring(0, decoded.lastIndexOf("\u0003")).split("\u001c") : decoded.split("\u001c");
            }
            log.v(String.format("Receive Message After Decode(%s) =", messageNum ) + LogUtil.receiveMsgFilter(Log.convert2Hex(decoded)));
            messageNum++;

            String command = fldarr[1];
            String cmdNoText =  command.substring(1,3);
            String sFlag =  command.substring(0,1);
            int cmdNo = 0;
            try{
                cmdNo = Integer.parseInt(cmdNoText);
            }catch(NumberFormatException e)
            {
                e.printStackTrace();
                return -1;
            }

            List<String> fldList = new ArrayList<>(Arrays.asList(fldarr));
            fldList.remove(0);
            fldarr = fldList.toArray(new String[1]);

            // requests the packer left out got no reply: their responses stay null
            for (; request.unpacked.contains(iOutRequest); iOutRequest++) {
                responseList.add(null);
            }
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
                    result = manageUnpaker.unpackManage(cmdNo, fldarr, pr, mapFilePath, sigSavePath);
                    if(result < 0){
                        pr = null;
                        log.e("unpack ManageResponse Error =" + result);
                    }
                    responseList.add(pr);
                    break;

                }
                case "B":
                {
                    BatchUnpacker batchUnpacker = new BatchUnpacker();
                    BatchResponse br = new BatchResponse();
                    result = batchUnpacker.unpackBatch(cmdNo, fldarr, br);
                    if(result < 0){
                        br = null;
                        log.e("unpack BatchResponse Error =" + result);
                    }
                    responseList.add(br);
                    break;

                }
                case "R":
                {
                    /*EDC报表返回处理*/
                    ReportUnpacker ru = new ReportUnpacker();
                    ReportResponse rr = new ReportResponse();
                    result = ru.unpackReport(cmdNo, fldarr, rr, ((ReportRequest)request.requests.get(iOutRequest)).EDCType);
                    if(result < 0){
                        rr = null;
                        log.e("unpack ReportResponse Error =" + result);
                    }
                    responseList.add(rr);
                    break;

                }
                case "T":

                {

                    PaymentResponseUnpacker responseUnpacker = new PaymentResponseUnpacker();
                    PaymentResponse pr = new PaymentResponse();
                    result = responseUnpacker.unpack(cmdNo, fldarr, pr,((PaymentRequest)request.requests.get(iOutRequest)).TenderType);
                    if(result < 0){
                        pr = null;
                        log.e("unpack PaymentResponse Error =" + result);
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
                        log.e("unpack PaymentResponse Error =" + result);
                    }
                    responseList.add(cfResponse);
                    break;
                }
                case "X":

                {
                    PayloadUnpacker payloadUnpacker= new PayloadUnpacker();
                    PayloadResponse payloadResponse = new PayloadResponse();
                    result = payloadUnpacker.unpackPayload(cmdNo,fldarr,payloadResponse);
                    if(result < 0){
                        payloadResponse = null;
                        log.e("unpack PayloadResponse Error =" + result);
                    }
                    responseList.add(payloadResponse);
                    break;
                }
                default:
                    log.e("Not support response: " + sFlag);
                    responseList.add(null);
                    break;

            }
            iOutRequest++;
        }
        for (; request.unpacked.contains(iOutRequest); iOutRequest++) {
            responseList.add(null);
        }
        return 0;
    }
}

package com.pax.poslink;

import com.pax.poslink.connection.INormalConnection;
import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.util.ArrayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名 ProcessWithCable
 * 描述 USB PJ协议通讯类
 */
public class ProcessWithCable extends ProcessBase {
    private INormalConnection connection;
    private String lastData;
    private  Proxy proxy;


    /**
     * 命令A09
     */
    public static final String CMD_A_09 = "A09";

    /**
     * 发送端口超时
     */
    public static final int TIMEOUT_PORTTXPOOLCHECK = 5;

    /**
     * 发送数据超时
     */
    public static final int TIMEOUT_WRITE = 5000;


    /**
     * 超时时间：短
     */
    public static final int TIMEOUT_S = 800;

    /**
     * 超时时间：长
     */
    public static final int TIMEOUT_L = 1000;

    /**
     * 错误：超时
     */
    public static final int TIMEOUT_ERROR = -2;

    public ProcessWithCable(INormalConnection connection) {
        this.connection = connection;
    }

    private interface ResponseListener {
        void onSuccess(String response);
    }

    @Override
    protected void addResponse(String response) {
        super.addResponse(response);
    }

    @Override
    public ProcessTransResult process() throws Exception {
        initTran();
        int result = connection.open();
        if(isNegative(result)) {
            if(result == -9) {
                transResult.Msg = "Loaded Multiple External UART Jar";
            } else if(result == -10) {
                transResult.Msg = "Machine not support UART";
            } else {
                transResult.Msg = "POSLINK COMMUNICATION ERROR: CONNECT ERROR";
            }
            getLog().v("Connect Error");
            transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            return transResult;
        }
        /**
         * 通讯记录
         */
        getLog().v("USB Open success");

        InputStream inputStream = null;
        File file= null;
        try {
            int index=0;

            while(index<requestsList.size()){
                String request = requestsList.get(index);
                String[] fileInfo = request.split(",");

                /**
                 * 文件下载请求，读取文件并组包
                 */
                if ("A18".equals(fileInfo[0])) {
                    if (fileInfo.length < 4) {
                        transResult.Msg = "PACK ERROR ";
                        getLog().v(transResult.Msg);
                        return transResult;
                    }
                    if (file == null) {
                        file = new File(fileInfo[1]);
                    }
                    if (inputStream == null) {
                        inputStream = new FileInputStream(file);
                    }

                    request = buildRequestPacket(index, fileInfo, inputStream,
                            index == requestsList.size() -1 ? "0" : "1");

                    if(request == null){
                        transResult.Msg = "PACK ERROR ";
                        getLog().v(transResult.Msg);
                        return transResult;
                    }
                }

                /**
                 * 报文标识重置
                 */
                hasReportedStatus = false;
                response = "";

                setTimerTick(0);
                boolean isNotNeedResponse = "1".equals(request.substring(1, 2));

                if (isTransactionTimedOut()) {
                    return transResult;
                }

                /**
                 * 发送报文
                 */
                result = sendRequest(request);
                if (isNegative(result)) {
                    getLog().v("Process Trans Send Error");
                    return transResult;
                }

                /**
                 * 需要返回结果，接收返回报文
                 */
                if (!isNotNeedResponse) {   // need response
                    if (isTransactionTimedOut()) {
                        return transResult;
                    }

                    /**
                     * 接收返回报文
                     */
                    StringBuilder sb = new StringBuilder();
                    result = receiveResponse(sb, index == requestsList.size() -1 );
                    response = sb.toString();

                    /**
                     * 读取报文异常处理
                     */
                    if (result < 0) {
                        if (result == TIMEOUT_ERROR) { // received eot rather than response
                            transResult.Msg = "POSLINK TRANSACTION ERROR: RECEIVED EOT RATHER THAN RESPONSE";
                        } else if (result == -3) {
                            transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                        } else if (result == -4) {
                            transResult.Msg = "RECV EOT ERROR";
                        } else if (result == -1) {
                            transResult.Msg = "POSLINK TIMEOUT: RECV DATA TIMEOUT";
                        } else if (result != -5) {
                            transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                        }
                        getLog().e(transResult.Msg + result);
                        return transResult;
                    }

                    /**
                     * 返回数据过短
                     */
                    if (sb.length() < 15) {
                        if (!"TIME OUT".equals(transResult.Code.toString()))
                            transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                        getLog().v(transResult.Msg);
                        return transResult;
                    }

                    /**
                     * 过滤代理报文
                     */
                    if (! NumberParser.isEmpty(lastData) && !handleResponse(lastData)) {
                        getLog().e(transResult.Msg + result);
                        return transResult;
                    }
                    if (checkNeedAbort(response)) { // need abort
                        break;
                    }
                }
                index++;
                cancelFlag = 0;
            }

            /**
             * 全部下载完成，返回成功
             */
            transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
            transResult.Msg = "SUCC";
            return transResult;
        }catch(Exception e){
            Log.exceptionLog(e);
            transResult.Msg = "PACK ERROR ";
            getLog().v(transResult.Msg);
            return transResult;
        }finally{
                /**
                 * 退出，关闭文件流
                 */
                if(inputStream!=null){
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Log.exceptionLog(e);
                    }
                }
        }

    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * 断开USB通讯
     */
    @Override
    public void close() {
        if (null != connection)
            connection.close();
    }

    /**
     * 报文解析，根据解析结果处理连接或断开的数据
     */
    protected boolean filterResponse(String response, ResponseListener listener) {
        if (response.substring(3, 6).equals("P00") && null != proxy) {
            if (response.startsWith("\u0002")) {
                // trim stx, msg ID, msg length
                response = response.substring(3);

                // trim etx
                if (response.charAt(response.length() - 2) == '\u0003') {
                    response = response.substring(0, response.length() - 2);
                }
            }
            String resp = proxy.proxyProcess(response);
            if (resp.equals("HOST_CONNECT_ERROR") || resp.equals("POS_CONNECT_ERROR")) {
                transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                transResult.Msg = "POSLINK PROXY ERROR: PROXY " + resp;
                return false;
            }
            listener.onSuccess(resp);
        }
        listener.onSuccess("");
        return true;
    }

    /**
     * 发送回ACK
     */
    void sendAck() {
        connection.reset();
        String ackStr = String.valueOf('\u0006');
        connection.syncWrite(ackStr, TIMEOUT_WRITE);
        getLog().v(Log.convert2Hex(ackStr,0));
    }

    /**
     * 发送PJ协议接收到数据后的回ACK
     *  PJ015000001 + 确认码 + 0 + ACK
     * @param seqNo 确认码
     */
    void sendPjAck(String seqNo) {
        connection.reset();
        String ackStr = "PJ015000001"+seqNo+"0"+'\u0006';
        connection.syncWrite(ackStr, TIMEOUT_WRITE);
        getLog().v(Log.convert2Hex(ackStr,0));
    }

    /**
     * 判断报文是否接收完成
     * @param pack 数据集合
     * @return 是否完整的报文
     */
    private boolean isPjPacketComplete(List<Byte> pack) throws UnsupportedEncodingException {
        boolean ret = true;

        if (pack.size() != 0){ // check got data.
            /**
             * 字节方式接收，强制字符编码为 iso-8859-1
             */
            String response;

            response = new String(ArrayUtil.byteListToArray(pack), "iso-8859-1");

            /**
             * 收到16字节且含0x04
             */
            if (pack.contains((byte) 0x04) && pack.size() == 16) {
                return true;
            }

            List<Byte> packWithoutLRC= pack.subList(0,pack.size() - 1); // remove the last byte lrc(from begin to the last second one)

            /**
             * 获取数据信息
             */
            String responseWithoutSTX = response.substring(1); // remove <STX>.
            int pjIdx = responseWithoutSTX.indexOf("PJ");

            /**
             * 判断PJ开始标识
             */
            if (responseWithoutSTX.startsWith("PJ") && (responseWithoutSTX.length() > 15)) {
                /**
                 * 头部长度
                 */
                String PJMethor = responseWithoutSTX.substring(pjIdx+2, pjIdx+2+3);

                /**
                 * 报文长度
                 */
                String PJLength = responseWithoutSTX.substring(pjIdx+5, pjIdx+5+6);

                int headMethorlen= Integer.parseInt(PJMethor);
                int dataLength = Integer.parseInt(PJLength);

                /**
                 * 获取报文总长度
                 */
                int packLength= headMethorlen + dataLength;

                /**
                 * 判断有效字符串
                 */
                if (packWithoutLRC.contains((byte) 0x02)) {
                    /**
                     * 长度判断
                     */
                    if (pack.size() != packLength +2) {// if size not be equal may be pos still sending and not finished.
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }
    /**
     * 判断帧内容是否结束
     */
    private boolean isFrameComplete(List<Byte> frame) {
        boolean ret = true;

        if (frame.size() != 0) { // check got data.

            /**
             * 判断是否只返回了 0x04
             */
            if (frame.contains((byte) 0x04) && frame.size() == 1) {
                return true;
            }

            /**
             * 判断有效字符串
             */
            List<Byte> packWithoutLRC = frame.subList(0, frame.size() - 1); // remove the last byte lrc(from begin to the last second one)
            if (packWithoutLRC.contains((byte) 0x02) // from begin to the last second. remove lrc.
                    && packWithoutLRC.lastIndexOf((byte) 0x03) == packWithoutLRC.size() - 1) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }


    /**
     * 判断接收数据是否完成
     */
    private boolean isPacketComplete(List<Byte> packet) {
        boolean ret = false;
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
            try {
                ret = isPjPacketComplete(packet);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        } else {
            ret = isFrameComplete(packet);
        }
        return ret;
    }

    /**
     * 判断是否收到EOT
     */
    private boolean isEotReceived(List<Byte> recvPacket) {

        boolean eotReceived;

        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ && recvPacket.size() >= 16) {
            eotReceived = (0x04 == recvPacket.get(15));
        } else {
            eotReceived = (0x04 == recvPacket.get(0));
        }

        return eotReceived;
    }

    /**
     * 判断是否超时
     * @param finish 是否最后一包
     */
    private boolean checkTimeout(boolean finish) {
        boolean isTimeOut;
        if (finish){
            isTimeOut = isTimeoutForLastPackage();
        }else {
            isTimeOut = isTimeout();
        }
        return isTimeOut;
    }

    /**
     * 接收报文方法
     * @param respData 接收到的数据
     * @param isLastACK 是否最后一包
     * @throws IOException
     */
    private int receiveResponse(StringBuilder respData, boolean isLastACK) throws IOException {
        /**
         * 声明报文分割符
         */
        String sPackFS = "" + '\u001c';
        int i = 0 ;

        /**
         * 循环接收报文
         */
        for(;;) {

            /**
             * 判断接收超时时间
             */
            if (checkTimeout(isLastACK)) {
                transResult.Msg = "RECV EOT ERROR";
                getLog().v(transResult.Msg);
                return -4;
            }

            /**
             * 当重发次数达到最大重发次数时，直接返回
             */
            if (i == 5) {
                getLog().e("TIME OUT");
                return -1;
            }

            /**
             * 开始接收报文
             */
            while (!checkTimeout(isLastACK)) {  // recv data
                /**
                 * 存放数据的集合
                 */
                List<Byte> recvData = new ArrayList<>(4096);
                /**
                 * 每次请求接收字节长度
                 */
                int count = 1;
                do {
                    if (checkTimeout(isLastACK)) {
                        getLog().e("TIME OUT");
                        return -1;
                    }

                    /**
                     * 取消标识
                     */
                    if (1 == cancelFlag && recvData.size() == 0) {
                        StringBuffer sb = new StringBuffer();
                        packCancelCommand(sb);
                        connection.reset();
                        if (connection.syncWrite(sb.toString(), TIMEOUT_WRITE) < 0) {
                            transResult.Msg = "SEND CANCEL CMD ERROR";
                            getLog().v(transResult.Msg);
                            return -1;
                        }
                        cancelFlag = 2;
                        getLog().v(Log.convert2Hex(sb.toString(),0));
                    }

                    /**
                     * 接收端读取数据并且超时
                     */
                    byte p[] = new byte[count];
                    int len = connection.syncRead(p, count, computeTimeout(count));

                    if (len > 0) {
                        ArrayUtil.addByteArray(recvData, p, 0, len);
                        /**
                         * 循环如果小于100字节，一直以2倍扩容
                         */
                        count = Math.min(count * 2, 100);
                    } else if (len == -1){ // lost connection
                        return -3;
                    }

                    /**
                     * 判断数据是否完整
                     */
                } while(!isPacketComplete(recvData));
                /**
                 * 未收到数据，发送NAK
                 */
                if (recvData.size() == 0) {
                    connection.reset();
                    String nakStr = String.valueOf('\u0015');
                    connection.syncWrite(nakStr, TIMEOUT_WRITE);
                    break;
                }

                /**
                 * 接收数据包回EOT
                 */
                if (isEotReceived(recvData)) {
                    //return 结束, and need not send ack
                    getLog().v(Log.convert2Hex(ArrayUtil.byteListToArray(recvData),0,recvData.size(),1));
                    return respData.length() == 0 ? TIMEOUT_ERROR : 0;
                }


                String responseByte = new String(ArrayUtil.byteListToArray(recvData), "iso-8859-1");
                getLog().v(Log.convert2Hex(responseByte,1)); //Log the new recv result to see how much data it received.


                /**
                 * LRC 校验错误时
                 */
                if (!POSLinkCommon.checkLrc(recvData)) {
                    transResult.Msg = "POSLINK TRANSACTION ERROR: LRC ERROR";
                    getLog().v(transResult.Msg);
                    /**
                     * 发送NAK
                     */
                    connection.reset();
                    String nakStr = String.valueOf('\u0015');
                    connection.syncWrite(nakStr, TIMEOUT_WRITE);

                    break;
                }


                if (responseByte.length() > 5 && responseByte.substring(3, 6).contentEquals("A35")) {
                    String[] sFields = responseByte.substring(3, responseByte.length() - 2).split(sPackFS);

                    if (!sFields[4].isEmpty()) {
                        reportedStatus = Integer.parseInt(sFields[4]);
                        hasReportedStatus = true;
                        // status report is not counted as a retry and gets no ACK
                        if (reportStatusListener != null) {
                            reportStatusListener.onReportStatus(reportedStatus);
                        }
                        continue;
                    }
                }

                if (responseByte.startsWith("\u0002")) {

                    if (responseByte.length() > 5 && !responseByte.substring(3, 6).contentEquals("P00")) {
                        addResponse(responseByte);
                    }
                    lastData = responseByte;
                    if(!lastData.substring(1).startsWith("PJ"))
                        responseByte = responseByte.substring(3);
                    else
                        responseByte = responseByte.substring(1);

                    if (responseByte.charAt(responseByte.length() - 2) == '\u0003') {
                        responseByte = responseByte.substring(0, responseByte.length() - 2);
                    }
                }

                if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
                    /**
                     * 发送PJ ACK
                     * responseByte.substring(11, 14) 获取PJ包确认码
                     */
                    sendPjAck(responseByte.substring(11, 14));

                    /**
                     * responseByte.substring(15, responseByte.length()-1) 获取中间结果数据
                     */
                    respData.append(responseByte.substring(15, responseByte.length() - 1));
                    if (!isLastACK)
                        return 0;
                } else {
                    respData.append(responseByte);
                     /*sends ACK*/
                    sendAck();
                }
            }
            i++;
        }
    }

    private Integer waitAck() {
        Integer ret = null;

        byte ackByte[] = new byte[16];
        long time1 = System.currentTimeMillis();

        while(true){
            do{
                if (isTimeout()) {
                    getLog().v(transResult.Msg);
                    return -1;
                }
            }
            while(this.connection.syncRead(ackByte, 16, 1000) != 16 && !ProcessBase.isTimeout(time1, 4000));

            getLog().v(Log.convert2Hex(ackByte,0,16,1));
            if (ackByte[15] == 0x06) {
                ret = 0;
            }

            return ret;
        }

    }
    private Integer waitAckWithTimeout(int timeout_ms) throws UnsupportedEncodingException {
        /**
         * 返回对象
         */
        Integer ret = null;

        /**
         * 用于保存接收到的单个字节
         */
        byte ackByte[] = new byte[2];

        /**
         * 用于保存接收到的所有数据
         */
        byte data[] = new byte[5*1024];

        int idx = 0;
        boolean firstByte = true;

        long time1 = System.currentTimeMillis();
        do {
            if (isTimeout()) {
                getLog().v(transResult.Msg);
                return -1;
            }
            if (this.connection.syncRead(ackByte, 1, 1000) == 1) {
                if (firstByte && ackByte[0] == 0x06) {
                    ret = 0;
                    break;
                } else if (idx < 5*1024) {
                    data[idx] = ackByte[0];
                    idx++;
                    firstByte = false;
                } else {
                    idx--;
                    break;
                }
            }

        } while (!ProcessBase.isTimeout(time1, timeout_ms));

        String responseData = "";
        if (!firstByte) {
            responseData = new String(data, 0, idx, "iso-8859-1");
        }
        getLog().v(Log.convert2Hex(null != ret? new String(ackByte, 0, 1, "iso-8859-1") : responseData ,1));

        return ret;
    }

    private int sendAndWaitAck(String request) throws UnsupportedEncodingException {
        int i;
        for (i = 0; i < 1; ++i) {
            /**
             * 全局超时判断
             */
            if (isTimeout()) {
                getLog().v(transResult.Msg);
                return -1;
            }

            /**
             * 清空并发或其他报文影响
             */
            connection.reset();

            /**
             * 发送请求报文，并判断是否发送成功
             */
            int ret = connection.syncWrite(request, TIMEOUT_WRITE);
            if (ret < 0) {
                transResult.Msg = "POSLINK COMMUNICATION ERROR: SEND DATA ERROR" + ", RET= " + ret;
                getLog().v(transResult.Msg);
                return ret;
            }
            getLog().v(Log.convert2Hex(request, 0));

            /**
             * 根据协议类型等待报文返回
             */
            Integer restResult;
            if (protocolType==ProtocolType.PROTOCOL_TYPE_PJ) {
                restResult = waitAck();
            } else {
                restResult = waitAckWithTimeout(8000);
            }

            /**
             * 收到结果则返回
             */
            if (null != restResult) {
                return restResult;
            }
        }

        /**
         * 未收到ACK
         */
        transResult.Msg = "POSLINK TRANSACTION ERROR: SEND DATA RECV ACK ERROR";
        return -1;
    }


    private int sendRequest(String request) throws UnsupportedEncodingException {
        /**
         * 请求报文大于6000时分包发送
         */
        if (request.length() > 6000) {
            connection.reset();
            /**
             * 循环发送报文次数
             */
            int loop = request.length() / 6000;

            /**
             * 余量
             */
            if (request.length() % 6000 != 0) {
                ++loop;
            }

            int j;
            for (j = 0; j < 3; ++j) {
                int i;
                int idx = 0;
                for (i = 0; i < loop; ++i) {
                    String partReq;
                    if (i == loop - 1) {
                        partReq = request.substring(idx);
                    } else {
                        partReq = request.substring(idx, idx + 6000);
                    }
                    idx += 6000;
                    if (isTimeout()) {
                        getLog().v(transResult.Msg);
                        return -1;
                    }

                    if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
                        int s = 0;
                        while (connection.portTxPoolCheck() != true) {
                            if (s > 1000) {
                                transResult.Msg = "POSLINK COMMUNICATION ERROR: SEND DATA ERROR";
                                transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                                getLog().v(transResult.Msg);
                                return TIMEOUT_ERROR;
                            }
                            try {
                                Thread.sleep(TIMEOUT_PORTTXPOOLCHECK);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            s++;
                        }
                    }

                    if (connection.syncWrite(partReq, TIMEOUT_WRITE) < 0) {
                        transResult.Msg = "POSLINK COMMUNICATION ERROR: SEND DATA ERROR";
                        transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                        getLog().v(transResult.Msg);
                        return TIMEOUT_ERROR;
                    }
                }
                getLog().v(Log.convert2Hex(request, 0));

                Integer ret;
                if (protocolType==ProtocolType.PROTOCOL_TYPE_PJ) {
                    ret = waitAck();
                }else {
                    ret = waitAckWithTimeout(4000);
                }
                if (null != ret) {
                    return ret;
                }
            }
            if (j == 3) {
                transResult.Msg = "POSLINK COMMUNICATION ERROR: SEND DATA ERROR";
                transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                getLog().v(transResult.Msg);
                return -3;
            }
            return 0;
        } else {
            int ret = sendAndWaitAck(request);
            if (isNegative(ret)) {
                getLog().e(transResult.Msg + ret);
                return ret;
            }
            return 0;
        }
    }

    public static int computeTimeout(int count) {
        return 25 / ((133 - count) / 33);
    }

    private boolean isTransactionTimedOut() {
        boolean timeout = false;

        if (isTimeout()) {
            getLog().v("Process Trans time out");
            timeout = true;
        }

        return timeout;
    }

    private boolean handleResponse(String response) {
        return filterResponse(response, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                if (!NumberParser.isEmpty(response))
                    addResponse(response);
            }
        });
    }

    private String buildRequestPacket(int i, String fileInfo[], InputStream inputStream, String endFlag) throws IOException {

        String request;

        if (protocolType==ProtocolType.PROTOCOL_TYPE_PJ) {
            /**
             * 获取Base64串
             */
            String data = ManageMessagePacker.readBase64Chunk(inputStream, PJ_DATA_SIZE);

            /**
             * 下载文件偏移量
             */
            String offset = (PJ_DATA_SIZE) * i + "";

            String PjRequest = ManageMessagePacker.buildUploadResourceJson(fileInfo[2], offset, endFlag, data, fileInfo[3]);

            if(NumberParser.isEmpty(PjRequest))
                return null;

            request = ManageMessagePacker.frameMessage(PjRequest, i, endFlag, true);
        }
        else {
            String data = ManageMessagePacker.readBase64Chunk(inputStream, 3000);
            String fileType = fileInfo[2];
            String targetDevice = fileInfo[3];

            request = ManageMessagePacker.buildFileFrame(i, data, endFlag, fileType, targetDevice);
        }

        return request;
    }

    private static boolean isNegative(int value) {
        return value < 0;
    }
}

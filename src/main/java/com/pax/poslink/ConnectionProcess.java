package com.pax.poslink;

import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.network.IConnection;
import com.pax.poslink.network.IOkHttpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import okhttp3.Response;

class ConnectionProcess extends ProcessBase {
    private IConnection connection;
    private IOkHttpConnection okHttpConnection;
    public ConnectionProcess(IConnection connection) {
        this.connection = connection;
    }
    
    public ConnectionProcess(IOkHttpConnection connection) {
        this.okHttpConnection = connection;
    }

    /**
     * Packs one chunk of the upload file into a request.
     *
     * @param index       the chunk index
     * @param inputStream the file stream
     * @param args        the comma separated request fields
     * @param lastData    "0" for the last chunk, "1" otherwise
     * @return the packed request
     */
    private String packRequest(int index, InputStream inputStream, String[] args, String lastData) throws IOException {
        String packed;
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
            String offset = String.valueOf(PJ_DATA_SIZE * index);
            String data = ManageMessagePacker.readBase64Chunk(inputStream, PJ_DATA_SIZE);
            packed = ManageMessagePacker.buildUploadResourceJson(args[2], offset, lastData, data, args[3]);
        } else {
            packed = ManageMessagePacker.buildFileFrame(index,
                    ManageMessagePacker.readBase64Chunk(inputStream, NumberParser.parseInt(args[4])), lastData, args[2], args[3]);
        }
        return packed;
    }

    @Override
    public void close() throws IOException {
        if (connection != null)
            connection.close();
    }

    @Override
    public ProcessTransResult process() throws Exception {
        int ret;

        initTran();

        if(protocolType == ProtocolType.PROTOCOL_TYPE_PJ && okHttpConnection!=null) {
        	ret = okHttpConnection.initClient(timeOut);
        	if(ret<0)
        	{
        		transResult.Msg = "CONNECT ERROR";
        		getLog().e(transResult.Msg);
                return transResult;
        	}
        }
        
        // A18 requests upload a file, one chunk per request
            int index = 0;
            File file = null;
            InputStream inputStream = null;
            try {
                while (index < requestsList.size()) {
                    try {
                        hasReportedStatus = false;
                        response = "";
                        setTimerTick(0);
                        String request = requestsList.get(index);
                        String action = "";
                        String[] args = request.split(",");
                        action = args[0];
                        if ("A18".equals(action)) {
                            if (args.length < 4) {
                                transResult.Msg = "PACK ERROR ";
                                getLog().v(transResult.Msg);
                                return transResult;
                            }

                            if (null == file) {
                                file = new File(args[1]);
                            }

                            if (null == inputStream) {
                                inputStream = new FileInputStream(file);
                            }

                            String lastData = index == (requestsList.size() - 1) ? "0" : "1";
                            request = packRequest(index, inputStream, args, lastData);
                            if (request == null) {
                                transResult.Msg = "PACK ERROR ";
                                getLog().v(transResult.Msg);
                                return transResult;
                            }

                        }

                        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ && okHttpConnection != null) {
                            Response resp = null;
                            if (index == (requestsList.size() - 1))
                                resp = okHttpConnection.postSync(request, this.lastPackageTimeOut);
                            else
                                resp = okHttpConnection.postSync(request);
                            if (resp == null) {
                                transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                                getLog().e(transResult.Msg);
                                return transResult;
                            }
                            if (resp.code() != 200) {
                                transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR:" + resp.code();
                                getLog().e(transResult.Msg);
                                return transResult;
                            }
                            String temp = resp.body().string();
                            getLog().v(Log.convert2Hex(temp, 1));
                            this.response = temp;
                        } else {
                            ret = connection.connect();
                            if (ret < 0) {
                                if (ret == -1) {
                                    transResult.Msg = "CONNECT ERROR";
                                } else if (ret == -3) {
                                    transResult.Msg = "POSLINK COMMSETTING ERROR: DEST IP INVALID";
                                } else {
                                    transResult.Msg = "CONNECT ERROR";
                                }
                                getLog().e(transResult.Msg);
                                return transResult;
                            }

                            if (isTimeout()) {
                                getLog().e(transResult.Msg);
                                return transResult;
                            }

                            ret = sendRequest(request, timeOut);
                            if (ret < 0) {
                                getLog().e(transResult.Msg + ret);
                                return transResult;
                            }

                            if (isTimeout()) {
                                getLog().e(transResult.Msg);
                                return transResult;
                            }

                            if (index == (requestsList.size() - 1)) {
                                ret = receiveResponse(timeOut, true);
                            } else {
                                ret = receiveResponse(timeOut, false);
                            }

                            if (ret < 0) {
                                if (ret == -2) {
                                    transResult.Msg = "SESSION END";
                                } else if (ret == -3) {
                                    transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                                } else if (ret == -4) {
                                    transResult.Msg = "SOCKET RECV EOT ERROR";
                                } else if (ret == -1) {
                                    transResult.Msg = "POSLINK TIMEOUT: RECV DATA TIMEOUT";
                                } else {
                                    transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                                }
                                getLog().e(transResult.Msg + ret);
                                return transResult;
                            }

                            if (response.length() < 15) {
                                if ("TIME OUT".equals(transResult.Code.toString())) {
                                } else
                                    transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                                getLog().e(transResult.Msg);
                                return transResult;
                            }
                            connection.close();
                            Thread.sleep(50);
                        }

                        if (this.checkNeedAbort(response)) {
                            break;
                        }
                        this.cancelFlag = 0;//reset cancelFlag to 0
                    } catch (Exception e) {
                        Log.exceptionLog(e);
                        transResult.Msg = "PACK ERROR ";
                        getLog().v(transResult.Msg);
                        return transResult;
                    }
                    index++;
                }
            } finally {
                try{
                    if (null != inputStream) {
                        inputStream.close();
                    }
                }catch (Exception e){
                    Log.exceptionLog(e);
                }
            }
            transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
            transResult.Msg = "SUCC";
            return transResult;
    }

    /**
     * Send request to host and handle timeout.
     *
     * @param request   request string
     * @param time_out  not used
     * @return 0 when sent, -1 when already timed out
     */
    private int sendRequest(String request, int time_out) throws IOException {
        if (isTimeout()) {
            getLog().e(transResult.Msg);
            return -1;
        }
        connection.send(request);
        return 0;
    }

    /**
     * Receive response packet from host; stops waiting once a complete response has arrived.
     *
     * @param timeout_snd   not used
     * @param isLastPackage whether the last package timeout applies
     * @return              0 when a response was received, <0 on timeout or error
     */
    private int receiveResponse(int timeout_snd, boolean isLastPackage) throws IOException {
        int count;
        int ret = -1;
        byte[] buffer = new byte[1024];
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < 6; i++) {   // status reports (A35) may arrive before the final response
            getTimerTick();

            //wait for server return data
            while (true) {
                if (checkTimeout(isLastPackage)) {
                    getLog().e(transResult.Msg);
                    return ret;
                } else if (1 == cancelFlag) {
                    StringBuffer cancelReq = new StringBuffer();
                    packCancelCommand(cancelReq);
                    connection.send(cancelReq.toString());
                    cancelFlag = 2;//send cancel packet success, send only once
                }

                try {
                    if (!connection.ready()) {
                        Thread.sleep(200);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }

            }

            try {
                while (true) {
                    if (checkTimeout(isLastPackage)) {
                        throw new SocketTimeoutException();
                    }
                    count = connection.receive(buffer, 0, buffer.length);

                    if (count == -1) {
                        break;
                    }
                    if (count > 0) {
                        builder.append(new String(buffer, 0, count, "iso-8859-1"));
                    }
                    Thread.sleep(40);

                    if (!connection.ready() && isResponseComplete(builder)) {
                        break;
                    }
                }
            } catch (Exception e) {
                Log.exceptionLog(e);
            }

            getLog().v(Log.convert2Hex(builder.toString(), 1));

            if (builder.length() <= 0) {
                transResult.Msg = "BAD REQEUST";
                getLog().e(transResult.Msg);
                return -3;
            } else {
                //get the HTTP status
                int pos = builder.indexOf(" ");
                if (pos <= 0) {
                    transResult.Msg = "BAD REQEUST";
                    getLog().e(transResult.Msg);
                    return -3;
                }
                if (!builder.substring(pos + 1, pos + 4).equals("200")) {
                    transResult.Msg = "POSLINK TRANSACTION ERROR: EXCEPTIONAL HTTP STATUS CODE";
                    getLog().e(transResult.Msg);
                    return -3;
                }
            }
            
            int start = builder.lastIndexOf("\r\n\r\n");
            builder = new StringBuilder(builder.substring(start + 4));
            //Remove extra <STX>,<ETX>,<LRC>
            String temp = builder.substring(3, builder.length() - 2);
            if (!"A35".equals(temp.split("\u001c")[0])) {
                this.response = temp;
                addResponse(builder.toString());
                return 0;
            } else { //report response
                // temp.split("\u001c"): A35, ReferenceText, increment number ,total packets , A18: package id
                int currentPackage = Integer.parseInt(temp.split("\u001c")[4]);
                this.reportedStatus = currentPackage;
                hasReportedStatus = true;
                response = "";
                builder.setLength(0);
                if (null != reportStatusListener) {
                    reportStatusListener.onReportStatus(currentPackage);
                }
            }

        }

        return -3;
    }

    private boolean checkTimeout(boolean isLastPackage) {
        if (isLastPackage)
            return isTimeoutForLastPackage();
        else
            return isTimeout();
    }
    
    /**
     * Checks whether the received HTTP response body is complete.
     *
     * @param rsp
     *            the socket receive buffer
     * @return true when the body holds an STX and ends with ETX followed by the LRC
     */
    private static boolean isResponseComplete(StringBuilder rsp) {
        boolean bRet = false;
        try {
            int startIndex = rsp.indexOf("\r\n\r\n");
            String temp = rsp.substring(startIndex);
            temp = temp.substring(0, temp.length() - 1);
            if (temp.contains("\u0002") && temp.lastIndexOf("\u0003") == (temp.length()-1))
                bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

}

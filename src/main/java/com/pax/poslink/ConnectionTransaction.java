/*
 * Sends a batch of prepared request strings over one IConnection and collects the terminal's reply
 * into the inherited response field, choosing one of three send strategies from the protocol type
 * and the first request. Each request goes out through sendPackage, which writes it and waits for
 * a one-byte ACK or a 16-byte PJ header ending in ACK. receiveResponse then gathers framed reply
 * bytes through receiveBytes, checks LRC, handles A35 status reports and EOT, and acknowledges
 * each frame. Inherited state is shared throughout: transResult holds the message and code,
 * response accumulates reply text, the timer tick drives timeouts, and cancelFlag triggers a
 * single cancel command.
 */
package com.pax.poslink;

import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.network.IConnection;
import com.pax.poslink.util.ArrayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

class ConnectionTransaction extends ProcessBase {
    /**
     * The one connection used for every send and receive; each strategy opens it through
     * openConnection and closes it once it finishes.
     */
    private IConnection connection;

    /**
     * Size of a PJ header or acknowledgement frame: receivePjAck reads exactly this many bytes,
     * and the ACK or EOT byte is expected at its last index, 15.
     */
    private static final int POSLINK_PJ_MSG_LEN_MAX = 16;

    public ConnectionTransaction(IConnection connection) {
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        this.connection.close();
    }

    /**
     * perform process
     *
     * @return The process result.
     * @throws Exception Any exceptions.
     */
    @Override
    public ProcessTransResult process() throws Exception {
        // The strategy is picked from the first request alone, so requestsList must be non-empty
        // and its first entry at least two characters long when this returns.
        initTran();

        // Takes only the character at index 1, which acts as the "reply expected" flag; for
        // "X0..." this gives "0".
        String firstRequestFlag = requestsList.get(0).substring(1, 2);
        String[] firstRequestParts = requestsList.get(0).split(",");

        // The A18 exclusion matters because "A18" itself has "1" at index 1. A request
        // "A18,path,..." would otherwise count as a plain request, but here it is routed to
        // sendFileRequests.
        boolean isA00PackPolicy = (("1".equals(firstRequestFlag) || "0".equals(firstRequestFlag))
                && !"A18".equals(firstRequestParts[0]));
        boolean isPjPackPolicy = (protocolType == ProtocolType.PROTOCOL_TYPE_PJ);

        // PJ protocol always wins; otherwise plain requests go through sendRequests and everything
        // else goes through sendFileRequests.
        return isPjPackPolicy ? sendPjRequests()
                : (isA00PackPolicy ? sendRequests() : sendFileRequests());
    }

    /**
     * Maps negative connect() results to a message in transResult.Msg: -3 means an invalid
     * destination IP, and any other negative value is a generic connect error. Zero or positive
     * counts as connected.
     */
    private boolean openConnection() {
        int ret = connection.connect();
        if (ret < 0) {
            if (ret == -1) {
                transResult.Msg = "CONNECT ERROR";
            } else if (ret == -3) {
                transResult.Msg = "POSLINK COMMSETTING ERROR: DEST IP INVALID";
            } else {
                transResult.Msg = "CONNECT ERROR";
            }
            getLog().e(transResult.Msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the file named in the requests chunk by chunk over the PJ protocol.
     */
    private ProcessTransResult sendPjRequests() throws Exception {
        // pSend is both the index into requestsList and the chunk number sent in each frame.
        int pSend = 0;
        InputStream fis = null;
        File f = null;

        if (!openConnection()) {
            return transResult;
        }

        try {

            while (pSend < requestsList.size()) {

                String packageRequest = requestsList.get(pSend);
                String[] strings = packageRequest.split(",");
                // Each PJ request is comma-separated, with the file path in field 1, the file
                // type in field 2 and the target device in field 3.
                if (strings.length < 4) {
                    transResult.Msg = "PACK ERROR ";
                    getLog().v(transResult.Msg);
                    return transResult;
                } else {
                    // The file and stream are opened on the first request and reused, so each
                    // later request reads the next chunk of the same file and the paths in later
                    // requests are ignored.
                    if (f == null) {
                        f = new File(strings[1]);
                    }
                    if (fis == null) {
                        fis = new FileInputStream(f);
                    }
                    // Reads the next piece of at most PJ_DATA_SIZE bytes from the shared stream as
                    // base64 text; chunk order therefore follows request order.
                    String encodeString = ManageMessagePacker.readBase64Chunk(fis, PJ_DATA_SIZE);

                    String totalFlag;
                    String packageType;
                    // "0" marks the last request and "1" means more chunks follow; receiveResponse
                    // also uses the last-request position to pick its timeout.
                    if (pSend == requestsList.size() - 1) {
                        totalFlag = "0";
                    } else {
                        totalFlag = "1";
                    }
                    // Offset of this chunk within the file. For pSend 2 it is 2 × PJ_DATA_SIZE,
                    // which matches the file position only if each earlier read returned a full
                    // chunk.
                    int chunkOffset = PJ_DATA_SIZE * pSend;

                    String offset = String.valueOf(chunkOffset);

                    packageType = strings[2];

                    String data = ManageMessagePacker.buildUploadResourceJson(packageType, offset,
                            totalFlag, encodeString, strings[3]);

                    if (NumberParser.isEmpty(data)) {
                        transResult.Msg = "PACK ERROR ";
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    // Wraps the upload JSON in a PJ frame carrying the chunk index and the
                    // more-follows flag.
                    String packageData = ManageMessagePacker.frameMessage(
                            data, pSend, totalFlag, false);

                    /*sending*/
                    hasReportedStatus = false;
                    // Clears the reply and restarts the timer, so the timeout and response text
                    // apply to this request only.
                    response = "";
                    setTimerTick(0);

                    // Timeouts are checked both before and after sending; on timeout the Msg
                    // already in transResult is logged and returned.
                    if (isTimeout()) {
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    int sendRet = sendPackage(packageData);
                    if (sendRet < 0) {
                        getLog().e(transResult.Msg + "" + sendRet);
                        return transResult;
                    }

                    if (isTimeout()) {
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    // Passing true for the last request makes checkTimeout use the last-package
                    // timeout instead of the normal one.
                    int ret = receiveResponse(timeOut, pSend == requestsList.size() - 1);
                    if (ret < 0) {
                        if (ret == -2) {
                            transResult.Msg = "POSLINK TRANSACTION ERROR: RECEIVED EOT RATHER THAN RESPONSE";
                        } else if (ret == -3) {
                            transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                        } else if (ret == -4) {
                            transResult.Msg = "SOCKET RECV EOT ERROR";
                        } else if (ret == -1) {
                            transResult.Msg = "POSLINK TIMEOUT: RECV DATA TIMEOUT";
                        } else {
                            transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                        }
                        getLog().e(transResult.Msg + "" + ret);
                        return transResult;
                    }

                    // A reply shorter than 15 characters is treated as a failure. If Code already
                    // reads TIME OUT, the existing Msg is kept; otherwise it becomes a receive
                    // error.
                    if (response.length() < 15) {
                        if (!"TIME OUT".equals(transResult.Code.toString())) {
                            transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                        }
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    pSend++;
                    // Resetting cancelFlag means a pending cancel request carries over to the next
                    // request only if it is set again.
                    cancelFlag = 0;
                }
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
            transResult.Msg = "READ ERROR";
            getLog().e(transResult.Msg);
            return transResult;
        } finally {
            // The stream is closed on every exit, including the early returns inside the loop.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Log.exceptionLog(e);
            }
        }

        // The short pause comes before closing; an IOException from close is only logged and
        // success is still reported.
        try {
            Thread.sleep(50);
            connection.close();
        } catch (IOException e) {
            getLog().debugExceptionPrint(e);
        }

        // Code becomes OK only here, after every chunk has been sent and answered.
        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = "SUCC";
        return transResult;
    }

    /**
     * Busy-polls for up to 90 timer ticks without sleeping until one byte is ready. Returns 0 when
     * that byte is ACK (0x06) and -1 on the overall timeout. Otherwise it returns null, which
     * sendPackage turns into an ACK error.
     */
    private Integer receiveAck() throws UnsupportedEncodingException {
        // The buffer starts at 0, so if no byte arrives, the ACK test below fails and null is
        // returned.
        byte[] buffer = {0};
        String dataStr = "";
        boolean isReady = false;

        int timerTick = getTimerTick();
        while (getTimerTick() - timerTick < 90) {

            if (isTimeout()) {
                getLog().e(transResult.Msg);
                return -1;
            }

            if (!connection.ready()) {
                continue;
            } else {
                isReady = true;
                connection.receive(buffer, 0, 1);
                break;
            }
        }

        if (isReady) {
            dataStr = new String(buffer, 0, 1, "iso-8859-1");
        }

        getLog().v(Log.convert2Hex(dataStr, 1));
        // If received ACK, return success.
        if (buffer[0] == (byte) 0x06) {
            return 0;
        }
        return null;
    }

    /**
     * Like receiveAck, but reads one 16-byte PJ header in a single receive call and accepts it
     * only when byte 15 is ACK. A short read leaves that byte at 0 and yields null.
     */
    private Integer receivePjAck() throws UnsupportedEncodingException {
        byte[] hdbuffer = new byte[POSLINK_PJ_MSG_LEN_MAX];

        int timerTick = getTimerTick();
        while (getTimerTick() - timerTick < 90) {

            if (isTimeout()) {
                getLog().e(transResult.Msg);
                return -1;
            }

            if (!connection.ready()) {
                continue;
            } else {
                connection.receive(hdbuffer, 0, hdbuffer.length);
                break;
            }
        }

        if (hdbuffer[POSLINK_PJ_MSG_LEN_MAX - 1] == (byte) 0x06) {
            return 0;
        }
        return null;
    }

    /**
     * Sends the requests over one connection.
     */
    private ProcessTransResult sendRequests() throws Exception {
        // All requests share a single connection opened once here.
        if (!openConnection()) {
            return transResult;
        }

        for (int pSend = 0; pSend < requestsList.size(); ) {
            hasReportedStatus = false;
            response = "";
            setTimerTick(0);

            // A second character of "0" means a reply must be read. Requests flagged "1" are only
            // sent and acknowledged, and the loop moves straight on.
            boolean needReceive = "0".equals(requestsList.get(pSend).substring(1, 2));

            /*sending*/
            if (isTimeout()) {
                getLog().e(transResult.Msg);
                return transResult;
            }
            int sendRet = sendPackage(requestsList.get(pSend));
            if (sendRet < 0) {
                getLog().e(transResult.Msg + "" + sendRet);
                return transResult;
            }

            if (isTimeout()) {
                getLog().e(transResult.Msg);
                return transResult;
            }

            if (needReceive) {
                int ret = receiveResponse(timeOut, pSend == requestsList.size() - 1);
                if (ret < 0) {
                    if (ret == -2) {
                        transResult.Msg = "POSLINK TRANSACTION ERROR: RECEIVED EOT RATHER THAN RESPONSE";
                    } else if (ret == -3) {
                        transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                    } else if (ret == -4) {
                        transResult.Msg = "SOCKET RECV EOT ERROR";
                    } else if (ret == -1) {
                        transResult.Msg = "POSLINK TIMEOUT: RECV DATA TIMEOUT";
                    } else {
                        transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                    }
                    getLog().e(transResult.Msg + "" + ret);
                    return transResult;
                }

                if (response.length() < 15) {
                    if (!"TIME OUT".equals(transResult.Code.toString())) {
                        transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                    }
                    getLog().e(transResult.Msg);
                    return transResult;
                }

                // When checkNeedAbort accepts the reply, the remaining requests are skipped, but
                // the connection is still closed and SUCC is returned.
                if (checkNeedAbort(response)) {
                    break;
                }
            }

            pSend++;
            cancelFlag = 0;
        }
        try {
            Thread.sleep(50);
            connection.close();
        } catch (IOException e) {
            getLog().debugExceptionPrint(e);
        }
        // Unlike the other two strategies, this path sets Msg only and leaves Code as it was.
        transResult.Msg = "SUCC";
        return transResult;
    }

    /**
     * Sends the requests, each over its own connection; A18 requests carry a chunk of a file.
     */
    private ProcessTransResult sendFileRequests() throws Exception {
        // Non-A18 requests are sent as given; A18 requests are rebuilt into file frames from the
        // shared stream.
        int pSend = 0;
        InputStream fis = null;
        File f = null;

        try {
            while (pSend < requestsList.size()) {

                String requestString = requestsList.get(pSend);
                String[] strings = requestString.split(",");
                if ("A18".equals(strings[0])) {
                    // The fields of an A18 request are used as follows: field 1 is the file path,
                    // fields 2 and 3 are passed to buildFileFrame, and field 4 is the chunk size
                    // parsed for the read.
                    if (strings.length < 4) {
                        transResult.Msg = "PACK ERROR ";
                        getLog().v(transResult.Msg);
                        return transResult;
                    } else {
                        if (f == null) {
                            f = new File(strings[1]);
                        }
                        if (fis == null) {
                            fis = new FileInputStream(f);
                        }

                        String flag;

                        if (pSend == requestsList.size() - 1) {
                            flag = "0";
                        } else {
                            flag = "1";
                        }
                        // Each A18 frame carries its index, the next base64 chunk of the requested
                        // size, and the "0"/"1" last-chunk flag.
                        requestString = ManageMessagePacker.buildFileFrame(pSend,
                                ManageMessagePacker.readBase64Chunk(fis, NumberParser.parseInt(strings[4])),
                                flag, strings[2], strings[3]);
                    }
                }

                /*sending*/
                hasReportedStatus = false;
                response = "";
                setTimerTick(0);

                // Unlike sendRequests, a fresh connection is opened for every request and closed
                // again once its reply arrives.
                if (!openConnection()) {
                    return transResult;
                }

                if (isTimeout()) {
                    getLog().e(transResult.Msg);
                    return transResult;
                }

                int sendRet = sendPackage(requestString);
                if (sendRet < 0) {
                    getLog().e(transResult.Msg + "" + sendRet);
                    return transResult;
                }

                if (isTimeout()) {
                    getLog().e(transResult.Msg);
                    return transResult;
                }

                int ret = receiveResponse(timeOut, pSend == requestsList.size() - 1);
                if (ret < 0) {
                    if (ret == -2) {
                        transResult.Msg = "POSLINK TRANSACTION ERROR: RECEIVED EOT RATHER THAN RESPONSE";
                    } else if (ret == -3) {
                        transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                    } else if (ret == -4) {
                        transResult.Msg = "SOCKET RECV EOT ERROR";
                    } else if (ret == -1) {
                        transResult.Msg = "POSLINK TIMEOUT: RECV DATA TIMEOUT";
                    } else {
                        transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                    }
                    getLog().e(transResult.Msg + "" + ret);
                    return transResult;
                }

                if (response.length() < 15) {
                    if (!"TIME OUT".equals(transResult.Code.toString())) {
                        transResult.Msg = "POSLINK COMMUNICATION ERROR: RECV DATA ERROR";
                    }
                    getLog().e(transResult.Msg);
                    return transResult;
                }
                // The connection is closed before checkNeedAbort runs, so an abort leaves nothing
                // open.
                try {
                    Thread.sleep(50);
                    connection.close();
                } catch (IOException e) {
                    getLog().debugExceptionPrint(e);
                }

                if (checkNeedAbort(response)) {
                    break;
                }

                pSend++;
                cancelFlag = 0;
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
            transResult.Msg = "PACK ERROR ";
            getLog().v(transResult.Msg);
            return transResult;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Log.exceptionLog(e);
            }
        }
        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = "SUCC";
        return transResult;
    }

    /**
     * Returns -1 without writing if the timeout has already passed. Otherwise it writes the
     * request and returns the protocol's ACK result, where 0 means acknowledged.
     */
    private int sendPackage(String request) throws IOException {

        if (isTimeout()) {
            getLog().e(transResult.Msg);
            return -1;
        }

        connection.send(request);

        Integer ret = protocolType == ProtocolType.PROTOCOL_TYPE_PJ ? receivePjAck() : receiveAck();

        if (ret != null) {
            return ret;
        } else {
            // Reached when the ACK reader returns null, that is, when it got no byte, a different
            // byte, or a short PJ header.
            transResult.Msg = "POSLINK TRANSACTION ERROR: SEND DATA RECV ACK ERROR";
            return -1;
        }
    }

    /**
     * Each outer attempt first waits, polling every 200 ms, until data is ready, and then reads
     * frames until the last one is acknowledged. Returns 0 on success, -1 on timeout, -2 on EOT
     * before any frame, and -3 on an empty read.
     */
    private int receiveResponse(int timeOut, boolean isLastPackage)
            throws IOException {
        String fieldSeparator = "" + (char) 0x1C;
        String tmpStr;
        boolean hasContinuation = false;
        // Attempt 6 returns -1 before reading, so at most five attempts actually read. A35 status
        // reports decrement the counter, so they are not counted.
        final int ACK_RETRY_TIMES = 6;

        retry:
        for (int i = 0; i < ACK_RETRY_TIMES; i++) {
            while (true) {
                if (checkTimeout(isLastPackage)) {
                    if (hasContinuation) {
                        // package is not completely received
                        return 0;
                    } else {
                        getLog().e(transResult.Msg);
                        return -1;
                    }
                }

                // A requested cancel is sent once while waiting; setting 2 stops it being sent
                // again in later polls.
                if (1 == cancelFlag) {
                    StringBuffer pack = new StringBuffer();
                    packCancelCommand(pack);
                    connection.send(pack.toString());
                    cancelFlag = 2;
                }

                try {
                    if (!connection.ready()) {
                        Thread.sleep(200);
                        continue;
                    }
                } catch (Exception e1) {
                    Log.exceptionLog(e1);
                    continue;
                }
                break;
            }
            if (i == ACK_RETRY_TIMES - 1) {
                // 连续6次未收到应答消息，强制退出
                // 放在此处，以便满足ack重发机制，及收到数据为请求的状态数据，继续收数据逻辑
                getLog().e("TIME OUT");
                return -1;
            }

            StringBuilder tmp = new StringBuilder();

            while (!checkTimeout(isLastPackage)) {
                // A new buffer for each frame; receiveBytes fills it until a whole package has
                // arrived or the timeout passes.
                List<Byte> btBuffer = new ArrayList<>(4096);
                receiveBytes(btBuffer, isLastPackage);
                // Nothing arrived before the timeout: the connection is reset, a NAK (0x15) is
                // sent, and the reply is discarded.
                if (btBuffer.size() == 0) {

                    connection.reset();
                    String sNak = String.valueOf((char) 0x15);
                    connection.send(sNak);
                    this.response = "";
                    return -3;
                }

                // EOT after at least one frame counts as a complete reply (0); EOT before any
                // frame yields -2.
                if (isEotReceived(btBuffer)) { //0x04: EOT
                    getLog().v(Log.convert2Hex(ArrayUtil.byteListToArray(btBuffer),
                            0, btBuffer.size(), 1));
                    if (hasContinuation) {
                        // package is not completely received
                        return 0;
                    } else {
                        return -2;
                    }
                }
                // If the bytes before the final one contain two or more STX (0x02), the buffer is
                // cut just before the last STX. For example, 02 … 03 lrc 02 … keeps only the first
                // frame.
                if (ArrayUtil.countOccurrences(btBuffer.subList(0, btBuffer.size() - 1).toArray(
                        new Byte[btBuffer.size() - 1]), (byte) 0x02) >= 2) {
                    btBuffer = btBuffer.subList(0, btBuffer.lastIndexOf((byte) 0x02));
                }
                // ISO-8859-1 maps each byte to exactly one char, so the string indices below match
                // byte positions.
                tmpStr = new String(ArrayUtil.byteListToArray(btBuffer), "iso-8859-1");

                getLog().v(Log.convert2Hex(tmpStr, 1));

                // LRC is checked only for the old protocol. A bad frame is NAKed and the whole
                // attempt restarts, with tmp emptied, although frames already passed to
                // addResponse remain.
                if (!POSLinkCommon.checkLrc(btBuffer)
                        && (protocolType == ProtocolType.PROTOCOL_TYPE_OLD)) {
                    connection.reset();
                    String sNak = String.valueOf((char) 0x15);
                    connection.send(sNak);
                    transResult.Msg = "POSLINK TRANSACTION ERROR: LRC ERROR";
                    getLog().e("ProcessTransResult Msg: " + transResult.Msg);
                    getLog().e("check lrc error,socket send NAK");
                    continue retry;
                }

                // For an A35 status frame, the text between index 3 and the final two characters
                // (ETX and LRC) is split on 0x1C. Field 4 holds the numeric status reported to the
                // listener.
                if (tmpStr.length() > 5 && tmpStr.substring(3, 6).contentEquals("A35")) { //both 1 and 0 can get A35 msg
                    String statusBody = tmpStr.substring(3, tmpStr.length() - 2);
                    String[] segs = statusBody.split(fieldSeparator);
                    if (!segs[4].isEmpty()) {
                        this.reportedStatus = Integer.parseInt(segs[4]);
                        this.hasReportedStatus = true;
                        if (reportStatusListener != null) {
                            reportStatusListener.onReportStatus(this.reportedStatus);
                        }
                        // a status report does not use up a retry
                        hasContinuation = false;
                        // The decrement undoes the loop increment, so listening resumes without
                        // using up an attempt.
                        i--;
                        continue retry;
                    }
                }
                // The character at index 1 tells whether more frames follow: "0" marks the final
                // frame.
                String szIndLastMsg = tmpStr.substring(1, 2);
                addResponse(tmpStr);

                // For a framed message, the STX and the next two characters are dropped, then the
                // trailing ETX and LRC when ETX sits second from the end.
                if (tmpStr.startsWith("" + (char) 0x02)) {
                    tmpStr = tmpStr.substring(3);
                    if (tmpStr.charAt(tmpStr.length() - 2) == (char) 0x03) {
                        tmpStr = tmpStr.substring(0, tmpStr.length() - 2);
                    }
                    tmp.append(tmpStr);
                } else {
                    tmp.append(tmpStr);
                }

                hasContinuation = true;

                if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
                    // The PJ ack is built as a header whose three- and six-digit fields parse as
                    // 15 and 1, so it is 16 bytes long; characters 11 to 13 of the received frame
                    // are echoed in it. After the ack, text from index 15 is appended and the
                    // method returns after this one frame.
                    sendQuietly("PJ" + "0" + "15000001" + tmpStr.substring(11, 14) + "0" + (char) 0x06);
                    response = response + tmpStr.substring(15);
                    return 0;
                }

                // The final frame is acknowledged quietly and ends the read loop; earlier frames
                // are acknowledged with a plain send, so a failure there propagates as an
                // IOException.
                if ("0".equals(szIndLastMsg)) {
                    sendQuietly("" + (char) 0x06);
                    break;
                } else {
                    connection.send("" + (char) 0x06);
                }
            }

            // The frames have already been stripped one by one; the branches below only trim a
            // remaining ETX+LRC and append the result to response.
            tmpStr = tmp.toString();
            if (tmpStr.startsWith("" + (char) 0x02)) {
                tmpStr = tmpStr.substring(3);
                response = tmpStr;
                if (response.charAt(response.length() - 2) == (char) 0x03) {
                    response = response.substring(0, response.length() - 2);
                    sendQuietly("" + (char) 0x06);
                    return 0;
                }
            } else if (!tmpStr.isEmpty() && tmpStr.charAt(tmpStr.length() - 2) == (char) 0x03) {
                response = response + tmpStr.substring(0, tmpStr.length() - 2);
                sendQuietly("" + (char) 0x06);
                getLog().v(Log.convert2Hex("" + (char) 0x06, 0));
                return 0;
            } else {
                response = response + tmpStr;
                return 0;
            }
        }

        this.response = "";
        return -3;
    }

    /**
     * Complete when the buffer is a lone EOT, or when the bytes before the last one contain STX
     * and end in ETX. For example, 02 'a' 03 lrc gives a sub-list whose last ETX is at index 2,
     * which equals size − 1. An empty buffer makes subList throw, and the result stays false.
     */
    private boolean isOldPackageComplete(List<Byte> btBuffer) {
        boolean complete = false;
        try {
            if (btBuffer.contains((byte) 0x04) && btBuffer.size() == 1) {
                complete = true;
            } else {
                btBuffer = btBuffer.subList(0, btBuffer.size() - 1);
                if (btBuffer.contains((byte) 0x02)) {
                    int posEtx = btBuffer.lastIndexOf((byte) 0x03);
                    if (posEtx == btBuffer.size() - 1) {
                        complete = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return complete;
    }

    /**
     * Complete for a 16-byte buffer containing EOT. Otherwise the buffer must start with "PJ" and
     * hold at least 16 characters; the three digits after "PJ" give the header length and the next
     * six the body length. For example, fields 015 and 000120 need exactly 135 bytes.
     */
    private boolean isPjPackageComplete(List<Byte> btBuffer) {
        boolean complete = false;
        try {
            if (btBuffer.size() != 0) {
                String strBuffer = new String(ArrayUtil.byteListToArray(btBuffer), "iso-8859-1");
                if (btBuffer.contains((byte) 0x04) && btBuffer.size() == POSLINK_PJ_MSG_LEN_MAX) {
                    complete = true;
                } else {
                    int posPJ = strBuffer.indexOf("PJ");
                    if (!strBuffer.startsWith("PJ")
                            || strBuffer.length() <= POSLINK_PJ_MSG_LEN_MAX - 1) {
                        complete = false;
                    } else {
                        int headlen = Integer.parseInt(strBuffer.substring(posPJ + "PJ".length(),
                                posPJ + "PJ".length() + 3));
                        int length = Integer.parseInt(strBuffer.substring(posPJ + "PJ".length()
                                + "123".length(), posPJ + "PJ".length() + "123".length() + 6)) + headlen;
                        if (btBuffer.size() == length) {
                            complete = true;
                        } else {
                            complete = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return complete;
    }

    /**
     * Picks the end-of-package test for the current protocol; receiveBytes keeps reading until it
     * holds true.
     */
    private boolean isPackageComplete(List<Byte> btBuffer) {
        boolean complete = false;
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
            try {
                complete = isPjPackageComplete(btBuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            complete = isOldPackageComplete(btBuffer);
        }
        return complete;
    }

    /**
     * The last request of a batch has its own timeout, checked through isTimeoutForLastPackage.
     */
    private boolean checkTimeout(boolean isLastPackage) {
        return isLastPackage ? isTimeoutForLastPackage() : isTimeout();
    }

    /**
     * For PJ buffers of at least 16 bytes, EOT is looked for at index 15 of the header; otherwise
     * only the first byte is tested. The caller never passes an empty buffer here.
     */
    private boolean isEotReceived(List<Byte> btBuffer) {
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ && btBuffer.size() >= POSLINK_PJ_MSG_LEN_MAX) {
            return btBuffer.get(POSLINK_PJ_MSG_LEN_MAX - 1) == 0x04;
        }
        return btBuffer.get(0) == 0x04;
    }

    /**
     * Reads in pieces of up to 4096 bytes with a 20 ms pause between them, until no more data is
     * ready and the gathered bytes form a complete package. Any exception, including the forced
     * timeout, is only logged, so btBuffer keeps whatever arrived.
     */
    private void receiveBytes(List<Byte> btBuffer, boolean isLastPackage) {
        byte[] buffer = new byte[4096];

        try {
            do {
                if (checkTimeout(isLastPackage)) {
                    // leaves the loop; the caller works with what has been gathered so far
                    throw new SocketTimeoutException();
                }

                int bufferSize = connection.receive(buffer, 0, buffer.length);
                if (bufferSize > 0) {
                    ArrayUtil.addByteArray(btBuffer, buffer, 0, bufferSize);
                }
                Thread.sleep(20);
            } while (connection.ready() || !isPackageComplete(btBuffer));
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
    }

    /**
     * Send errors are ignored, so a failed final ACK does not turn a reply that has already been
     * received into a failure.
     */
    private void sendQuietly(String cmd) {
        try {
            this.connection.send(cmd);
        } catch (Exception e) {
            //do nothing
        }
    }

}

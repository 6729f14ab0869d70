package com.pax.poslink;

import com.pax.poslink.internal.ChunkConfig;
import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One exchange with the terminal over a link: the requests to send, the reply gathered, the
 * timeout counted in timer ticks, the cancel request and the status the terminal reports.
 */
abstract class ProcessBase {
    protected ProcessTransResult transResult = new ProcessTransResult();
    protected List<String> requestsList = new ArrayList<>();
    /** Reply text with the framing removed. */
    protected String response = "";
    protected ProtocolType protocolType = ProtocolType.PROTOCOL_TYPE_OLD;
    /** Timeout of one request in milliseconds; not positive means none. */
    protected int timeOut = -1;
    /** Timeout of the last request in milliseconds; not positive means the normal one. */
    protected int lastPackageTimeOut = -1;
    protected boolean hasReportedStatus = false;
    protected int reportedStatus = -1;
    /** 0 none, 1 cancel asked, 2 cancel sent. */
    protected volatile int cancelFlag = 0;
    protected AbstractPosLink.ReportStatusListener reportStatusListener;
    /** Raw bytes per PJ file chunk: the base64 data length the terminal accepts, times 3/4. */
    protected int PJ_DATA_SIZE = 0;
    private final List<String> responses = new ArrayList<>();
    private volatile int timerTick = 0;
    private LogStaticWrapper.ILog log;

    public abstract ProcessTransResult process() throws Exception;

    public abstract void close() throws IOException;

    void setLog(LogStaticWrapper.ILog log) {
        this.log = log;
    }

    protected LogStaticWrapper.ILog getLog() {
        return log != null ? log : LogStaticWrapper.getLog();
    }

    protected void addResponse(String rawFrame) {
        responses.add(rawFrame);
    }

    public List<String> getResponses() {
        return responses;
    }

    public String getResponse() {
        return response;
    }

    public ProcessTransResult getTransResult() {
        return transResult;
    }

    public void setTransResult(ProcessTransResult transResult) {
        this.transResult = transResult;
    }

    public void setRequestList(ArrayList<String> requests) {
        this.requestsList = requests;
    }

    /** Counts ticks on the timer from now on; timeout is in milliseconds. */
    public void initTimer(MTimer timer, int timeout) {
        this.timeOut = timeout;
        timerTick = 0;
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                timerTick++;
            }
        });
    }

    /** Stops the ticks and forgets the status reported in this exchange. */
    public void purgeAndCancel(MTimer timer) {
        hasReportedStatus = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    public void CancelTrans() {
        cancelFlag = 1;
    }

    /** The last status the terminal reported in this exchange, -1 when none. */
    public int GetReportedStatus() {
        return hasReportedStatus ? reportedStatus : -1;
    }

    public void setReportedStatusListener(AbstractPosLink.ReportStatusListener listener) {
        this.reportStatusListener = listener;
    }

    public void setProtocolType(ChunkConfig config) {
        protocolType = config.protocolType;
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
            PJ_DATA_SIZE = NumberParser.parseInt(config.maxDataLength) / 4 * 3;
        }
    }

    public void setLastPackageRecvTimeout(String timeout) {
        lastPackageTimeOut = NumberParser.parseInt(timeout);
    }

    protected void initTran() {
        response = "";
        responses.clear();
    }

    protected void setTimerTick(int tick) {
        timerTick = tick;
    }

    protected int getTimerTick() {
        return timerTick;
    }

    /** True once the ticks since the last reset reach timeOut; then the result says so. */
    protected boolean isTimeout() {
        return isTimeout(timeOut);
    }

    protected boolean isTimeoutForLastPackage() {
        return lastPackageTimeOut > 0 ? isTimeout(lastPackageTimeOut) : isTimeout();
    }

    private boolean isTimeout(int limitMs) {
        if (limitMs > 0 && (long) timerTick * MTimer.TICK_MS >= limitMs) {
            transResult.Code = ProcessTransResult.ProcessTransResultCode.TIMEOUT;
            transResult.Msg = "POSLINK TIMEOUT";
            return true;
        }
        return false;
    }

    protected static boolean isTimeout(long startMillis, int ms) {
        return System.currentTimeMillis() - startMillis >= ms;
    }

    /** Appends the framed cancel request (A14). */
    protected void packCancelCommand(StringBuffer out) {
        String body = "A14\u001c1.60\u0003";
        out.append('\u0002').append(body).append(POSLinkCommon.lrc(body));
    }

    /** True when a reply ends the exchange early: its result code is not success. */
    protected boolean checkNeedAbort(String reply) {
        String[] fields = reply.split("\u001c", -1);
        return fields.length > 2 && !"000000".equals(fields[2]);
    }
}

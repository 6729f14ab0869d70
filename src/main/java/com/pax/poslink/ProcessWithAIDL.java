package com.pax.poslink;

import com.pax.poslink.aidl.IAIDLConnection;
import com.pax.poslink.aidl.PaxAIDLConnection;

import java.io.IOException;

/**
 * One exchange with the payment app on the same terminal: each request frame goes to the app in
 * one call and its reply frame comes back whole, with no ACK, EOT or status frames.
 */
class ProcessWithAIDL extends ProcessBase {
    private static final int CONNECT_WAIT_MS = 10000;
    private final IAIDLConnection connection;
    private volatile boolean inTrans;

    ProcessWithAIDL(IAIDLConnection connection) {
        this.connection = connection;
    }

    @Override
    public ProcessTransResult process() {
        initTran();
        String connected = connection.connect(CONNECT_WAIT_MS);
        if (!"SUCC".equals(connected)) {
            transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            transResult.Msg = connected;
            getLog().e(transResult.Msg);
            return transResult;
        }
        for (String request : requestsList) {
            inTrans = true;
            String reply = connection.doCommunication(request);
            inTrans = false;
            if (reply.startsWith("ERROR")) {
                transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                transResult.Msg = reply;
                getLog().e(transResult.Msg);
                return transResult;
            }
            addResponse(reply);
            // STX, the last-frame flag and FS go in front; ETX and LRC at the end
            response = reply.startsWith("\u0002") ? reply.substring(3, reply.length() - 2) : reply;
            if (checkNeedAbort(response)) {
                break;
            }
        }
        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = "SUCC";
        return transResult;
    }

    @Override
    public void CancelTrans() {
        super.CancelTrans();
        if (inTrans && connection instanceof PaxAIDLConnection) {
            ((PaxAIDLConnection) connection).cancelTrans();
        }
    }

    @Override
    public void close() throws IOException {
        connection.disconnect();
    }
}

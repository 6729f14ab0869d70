package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.aidl.AIDLConnectionFactory;
import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.network.TcpConnection;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * Gives the process that talks to the terminal over the link type of the CommSetting; null for a
 * type it has no link for.
 */
class ProcessFactoryDefault {
    private final Context context;

    ProcessFactoryDefault(Context context) {
        this.context = context;
    }

    ProcessBase create(String type, CommSetting commSetting, LogStaticWrapper.ILog log) {
        return create(type, commSetting, ProtocolType.PROTOCOL_TYPE_OLD, log);
    }

    ProcessBase create(String type, CommSetting commSetting, ProtocolType protocolType, LogStaticWrapper.ILog log) {
        ProcessBase process = null;
        if ("TCP".equals(type)) {
            process = new ConnectionTransaction(new TcpConnection(commSetting.getDestIP(), commSetting.getDestPort(),
                    parseTimeout(commSetting.getTimeOut())));
        } else if ("AIDL".equals(type)) {
            process = new ProcessWithAIDL(AIDLConnectionFactory.create(context, ""));
        }
        if (process != null) {
            process.setLog(log);
        }
        return process;
    }

    private static int parseTimeout(String timeOut) {
        try {
            return Integer.parseInt(timeOut.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

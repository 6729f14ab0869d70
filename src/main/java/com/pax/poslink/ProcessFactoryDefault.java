/*
 * Maps a link type string and a CommSetting to a ProcessBase that wraps the matching connection.
 * create handles "TCP" and "AIDL" itself and hands every other type to createOtherLink. Whatever
 * process results gets the log attached; an unknown type yields null and no log is set. Socket
 * timeouts come from the CommSetting text through parseTimeout. The Context given at construction
 * is shared by the AIDL and USB links.
 */
package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.aidl.AIDLConnectionFactory;
import com.pax.poslink.connection.UsbConnection;
import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.network.BluetoothConnection;
import com.pax.poslink.network.HttpConnection;
import com.pax.poslink.network.OkHttpConnection;
import com.pax.poslink.network.SslConnection;
import com.pax.poslink.network.TcpConnection;
import com.pax.poslink.uart.UartConnection;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * Gives the process that talks to the terminal over the link type of the CommSetting; null for a
 * type it has no link for.
 */
class ProcessFactoryDefault {
    /** Needed by the device's own port ("USB") and the payment app ("AIDL"); may be null otherwise. */
    private final Context context;

    /**
     * Without a Context, the AIDL and USB links built by this factory get a null Context.
     */
    ProcessFactoryDefault() {
        this(null);
    }

    ProcessFactoryDefault(Context context) {
        this.context = context;
    }

    /**
     * Defaults to PROTOCOL_TYPE_OLD, so "HTTP" and "HTTPS" go to HttpConnection and never to
     * OkHttpConnection.
     */
    ProcessBase create(String type, CommSetting commSetting, LogStaticWrapper.ILog log) {
        return create(type, commSetting, ProtocolType.PROTOCOL_TYPE_OLD, log);
    }

    ProcessBase create(String type, CommSetting commSetting, ProtocolType protocolType, LogStaticWrapper.ILog log) {
        ProcessBase process = null;
        if ("TCP".equals(type)) {
            process = new ConnectionTransaction(new TcpConnection(commSetting.getDestIP(), commSetting.getDestPort(),
                    parseTimeout(commSetting.getTimeOut())));
        } else if ("AIDL".equals(type)) {
            // AIDLConnectionFactory.create takes and clears any pending step callback, so only the
            // next AIDL process built here uses it.
            process = new ProcessWithAIDL(AIDLConnectionFactory.create(context, ""));
        } else {
            process = createOtherLink(type, commSetting, protocolType);
        }
        // Only a real process gets the log; the null from an unknown type is returned as is.
        if (process != null) {
            process.setLog(log);
        }
        return process;
    }

    /** The links beside TCP: SSL and Bluetooth sockets, HTTP(S) requests, and the serial/USB cable. */
    private ProcessBase createOtherLink(String type, CommSetting cs, ProtocolType protocolType) {
        // Parsed up front for every type, though the OkHttp, Bluetooth, UART and USB links never
        // use it.
        int timeout = parseTimeout(cs.getTimeOut());
        boolean https = "HTTPS".equals(type);
        if ("SSL".equals(type)) {
            return new ConnectionTransaction(new SslConnection(cs.getDestIP(), cs.getDestPort(), timeout));
        } else if (("HTTP".equals(type) || https) && protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
            return new ConnectionProcess(new OkHttpConnection(cs.getDestIP(), cs.getDestPort(), https));
        } else if ("HTTP".equals(type)) {
            // Plain HTTP rides on a TCP socket, while the HTTPS branch below wraps an SSL socket
            // in the same HttpConnection.
            return new ConnectionProcess(new HttpConnection(
                    new TcpConnection(cs.getDestIP(), cs.getDestPort(), timeout), cs.getDestIP(), cs.getDestPort()));
        } else if (https) {
            return new ConnectionProcess(new HttpConnection(
                    new SslConnection(cs.getDestIP(), cs.getDestPort(), timeout), cs.getDestIP(), cs.getDestPort()));
        } else if ("BLUETOOTH".equals(type)) {
            return new ConnectionTransaction(new BluetoothConnection(cs.getMacAddr()));
        } else if ("UART".equals(type)) {
            return new ProcessWithCable(new UartConnection(cs.getSerialPort(), cs.getBaudRate()));
        } else if ("USB".equals(type)) {
            // The number parsed from the serial port text is narrowed to a byte, so "3" gives 3
            // but 200 would wrap to -56.
            return new ProcessWithCable(new UsbConnection(context, (byte) NumberParser.parseInt(cs.getSerialPort()),
                    cs.getBaudRate()));
        }
        return null;
    }

    /**
     * Surrounding spaces are trimmed, so " 30000 " gives 30000; a null value
     * (NullPointerException) and text like "30s" (NumberFormatException) are both
     * RuntimeExceptions and give -1.
     */
    private static int parseTimeout(String timeOut) {
        try {
            return Integer.parseInt(timeOut.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

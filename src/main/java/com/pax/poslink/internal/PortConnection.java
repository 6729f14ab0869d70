/*
 * Wraps one port of the device SDK's PortManager, reached by reflection, for open, send, receive,
 * reset, close and a transmit-pool check. The port number is fixed at construction and is the
 * first argument of every call. Failures arrive as exceptions; mapErrorCode translates their
 * exceptionCode field to this class's negative codes, which errorMessages describes. Each method
 * then returns, swallows or logs the error in its own way.
 */
package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class PortConnection {

    /**
     * Gives text for the codes that mapErrorCode produces, keyed by those codes and not by the
     * SDK's own. -99 covers any SDK code missing from errorCodeMap.
     */
    public static final Map<Integer, String> errorMessages = MapBuilder.create()
            .put(-116, "CHANNEL IS OCCUPIED")
            .put(-103, "CHANNEL IS NOT OPEN")
            .put(-216, "DEVICE NOT FIND")
            .put(-202, "INVALID CHANNEL NUMBER")
            .put(-205, "NO AVAILABLE PORTS")
            .put(-101, "TIMEOUT RECEIVING DATA")
            .put(-99, "UNKNOWN ERROR")
            .build();
    /**
     * Maps an SDK exceptionCode to this class's code. For example, SDK code 3 becomes -103, shown
     * as CHANNEL IS NOT OPEN.
     */
    private static final Map<Integer, Integer> errorCodeMap = MapBuilder.create()
            .put(-16, -116)
            .put(3, -103)
            .put(16, -216)
            .put(2, -202)
            .put(5, -205)
            .put(-255, -101)
            .build();

    private Object portManager;
    private Method portOpenMethod;
    private Method portCloseMethod;
    private Method portRecvsMethod;
    private Method portSendsMethod;
    private Method portResetMethod;
    private Method portTxPoolCheckMethod;

    private byte port;

    public PortConnection(Context context, byte port) {
        this.port = port;
        try {
            Class<?> portManagerClass = NeptuneBase.loadDex(context).loadClass("com.pax.api.PortManager");
            Method getInstanceMethod = portManagerClass.getMethod("getInstance");
            portManager = getInstanceMethod.invoke(null);

            portOpenMethod = portManagerClass.getMethod("portOpen", new Class[] { byte.class, String.class });
            portCloseMethod = portManagerClass.getMethod("portClose", new Class[] { byte.class });
            portRecvsMethod = portManagerClass.getMethod("portRecvs", new Class[] { byte.class, int.class, int.class });
            portSendsMethod = portManagerClass.getMethod("portSends", new Class[] {byte.class, byte[].class});
            portResetMethod = portManagerClass.getMethod("portReset", new Class[] {byte.class});
            portTxPoolCheckMethod = portManagerClass.getMethod("portTxPoolCheck", new Class[] {byte.class});
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Returns 0 on success, a mapped code on an SDK error, or -1 when the error has no readable
     * code. Only that last case is logged.
     */
    public int open(String params) {
        try {
            portOpenMethod.invoke(portManager, new Object[] { port, params });
            return 0;
        } catch (Exception e) {
            try {
                return mapErrorCode(e.getCause());
            } catch (Exception ignored) {
                LogStaticWrapper.getLog().exceptionLog(e);
                return -1;
            }
        }
    }

    /**
     * Unlike send, this lets every failure propagate, with the SDK error wrapped in
     * InvocationTargetException.
     */
    public void sendOrThrow(byte[] data) throws Exception {
        portSendsMethod.invoke(portManager, new Object[] { port, data });
    }

    public boolean isTxPoolIdle() {
        try {
            // An SDK result byte of 0 counts as idle. Any failure, including a null result that
            // fails unboxing, returns false.
            return (Byte)portTxPoolCheckMethod.invoke(portManager, new Object[] { port }) == 0;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        return false;
    }

    public int reset() {
        try {
            portResetMethod.invoke(portManager, new Object[] { port });
            return 0;
        } catch (Exception e) {
            try {
                int err = mapErrorCode(e.getCause());
                // A port that is not open (-103) returns its code without logging; every other
                // mapped code is logged and returned.
                switch (err) {
                case -103:    // not open
                    break;
                default:
                    LogStaticWrapper.getLog().exceptionLog(e);
                    break;
                }
                return err;
            } catch (Exception ignored) {
            }

        }
        // An error code that cannot be read is reported as -1, as in open.
        return -1;
    }

    public void close() {
        try {
            portCloseMethod.invoke(portManager, new Object[] { port });
        } catch (Exception e) {
            try {
                int err = mapErrorCode(e.getCause());
                switch (err) {
                // An invalid channel (-202) on close is ignored silently; any other error, mapped
                // or not, is logged.
                case -202:    // invalid channel
                    return;

                default:
                    break;
                }
            } catch (Exception ignored) {
            }

            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public void send(byte[] data) {
        try {
            portSendsMethod.invoke(portManager, new Object[] { port, data });
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    public byte[] receive(int length, int waitMs) {
        try {
            return (byte[])portRecvsMethod.invoke(portManager, new Object[] { port, length, waitMs });
        } catch (Exception e) {
            try {
                int err = mapErrorCode(e.getCause());
                // Timeout (-101) and unmapped codes (-99) are treated as ordinary empty reads and
                // skip logging.
                switch (err) {
                case -99: // unknown
                case -101:    // timeout
                    return new byte[0];

                default:
                    break;
                }
            } catch (Exception ignored) {
            }

            LogStaticWrapper.getLog().exceptionLog(e);
        }

        // Every failure yields an empty array, so a caller cannot tell a timeout from a port error
        // by the result alone.
        return new byte[0];
    }

    /**
     * Throws if the cause is null or has no exceptionCode field; each caller catches this and
     * picks its own fallback. An unlisted code, for example 7, is logged and becomes -99.
     */
    private static int mapErrorCode(Throwable t) throws NoSuchFieldException, IllegalAccessException {
        Class<?> cls = t.getClass();
        Field codeField = cls.getField("exceptionCode");
        int code = codeField.getInt(t);
        if (!errorCodeMap.containsKey(code)) {
            LogStaticWrapper.getLog().e("PortManager Error=" + code);
            code = -99;
        } else {
            code = PortConnection.errorCodeMap.get(code);
        }
        return code;
    }
}

/*
 * Drives a dial-up modem through a platform API that is loaded at runtime from a class loader and
 * reached only through reflection. One shared instance holds the connected flag and the modem
 * manager handle. connect dials and stores the handle; send, the two receive methods and reset
 * need that handle and throw IllegalStateException without it; disconnect hangs up and clears it.
 * Platform failures arrive as causes of reflective calls, and their public exceptionCode byte
 * decides the outcome: a message in connect, a retry in send, or continued polling in the receive
 * loops.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.os.SystemClock;

import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.util.ArrayUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POSLinkModem {
    /**
     * Flush the keyboard buffer through the KeyboardManager loaded by the given class loader.
     * @param context Context
     */
    private static void flushKeyboard(Context context, ClassLoader classLoader) {
        // Every failure here is printed and swallowed, so connect goes on dialing even when the
        // keyboard manager class cannot be loaded.
        try {
            Class<?> clazz = classLoader.loadClass("com.pax.api.KeyboardManager");
            Object keyboardManager = clazz.getMethod("getInstance").invoke(null);
            keyboardManager.getClass().getMethod("kbflush").invoke(keyboardManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ConnectResult {
        public static final String MODEM_CANCEL_KEY_PRESSED = "MODEM CANCEL KEY PRESSED";
        public static final String MODEM_TELEPHONE_OCCUPIED = "MODEM TELEPHONE OCCUPIED";
        public static final String MODEM_LINE_BUSY = "MODEM LINE BUSY";
        public static final String MODEM_LINE_UNCONNECTED = "MODEM LINE UNCONNECTED";
        public static final String MODEM_NO_RESPONSE = "MODEM NO RESPONSE";
        public static final String MODEM_NOT_PROPERLY_CONNECTED = "MODEM NOT PROPERLY CONNECTED";
        public static final String RESULT_CONNECT_OK = "OK";
        public static final String RESULT_CONNECT_ERROR = "CONNECT ERROR";
        public static final String RESULT_NOT_IN_CONNECT_STATUS = "NOT IN CONNECT STATUS";

        /**
         * Maps the exceptionCode byte of a platform exception to a message; a code missing from
         * the map yields null, which connect turns into CONNECT ERROR.
         */
        final static Map<Integer, String> errorMessages = new HashMap<Integer, String>() {
            {
                put(2, MODEM_TELEPHONE_OCCUPIED);
                put(13, MODEM_LINE_BUSY);
                put(51, MODEM_LINE_UNCONNECTED);
                put(5, MODEM_NO_RESPONSE);
                put(3, MODEM_NOT_PROPERLY_CONNECTED);
                put(99, RESULT_CONNECT_ERROR);
                put(-3, MODEM_CANCEL_KEY_PRESSED);
            }
        };

        private String result = "";
        ConnectResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        public String toString() {
            return this.result;
        }
    }



    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public synchronized static POSLinkModem getInstance() {
        if (null == instance) {
            instance = new POSLinkModem();
        }

        return instance;
    }

    /**
     * connect to the telephone line
     * @param parameters modem parameters
     * @param timeoutMilliseconds dial timeout in milliseconds
     */
    public ConnectResult connect(Context context, ModemParameters parameters, int timeoutMilliseconds) {
        // An existing connection returns OK without dialing or checking the line, so new
        // parameters take effect only after disconnect.
        if (connected) {
            return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
        }

        // This check sits outside the try, so the IllegalArgumentException reaches the caller,
        // unlike the later failures, which become results.
        if (NumberParser.isNullOrEmpty(parameters.getTelephoneNumber())) {
            throw new IllegalArgumentException("Telephone number cannot be empty");
        }

        final int defaultDialTimeout = 1000;
        try {
            // Raises timeouts below 1000 ms to 1000 ms.
            timeoutMilliseconds = timeoutMilliseconds < defaultDialTimeout ? defaultDialTimeout : timeoutMilliseconds;
            ClassLoader classLoader = NeptuneBase.loadDex(context);
            flushKeyboard(context, classLoader);
            CommParams params = new CommParams(classLoader);
            params.setDialEnabled(true);
            // Converts to units of 100 ms, for example 5000 ms gives 50; the byte cast keeps only
            // the low eight bits of the quotient.
            params.setTimeOut((byte)Math.max(timeoutMilliseconds / 100, 1));
            params.setTelephoneNumber(parameters.getTelephoneNumber());
            params.setSsetup(encodeBaudRate(parameters));
            // An unknown serial string throws here, and the catch below then returns CONNECT ERROR
            // because that exception has no cause carrying a code.
            params.setAsMode(encodeSerialParam(parameters));

            asyncMode = parameters.getAsyncMode() != 1;
            LogStaticWrapper.getLog().v("connect param:" + parameters.toString()
                + ", isAsyncMode:" + asyncMode);

            Class<?> clazz = classLoader.loadClass("com.pax.api.ModemManager");
            Object modemManager = clazz.getMethod("getInstance").invoke(null);
            Object commParams = params.toCommParams();
            // modemDial is found by the runtime class of the COMM_PARA object and receives the
            // number and a dial flag of 1.
            modemManager.getClass().getMethod("modemDial", commParams.getClass(), String.class, byte.class).
                invoke(modemManager, commParams, params.telephoneNumber, params.dialEnabled ? (byte)1 : (byte)0);
            // After dialing, only a modemCheck status of 0, 8 or 9 counts as connected.
            byte result = checkModemStatus(modemManager);
            if (isConnectedStatus(result)) {
                // The handle is stored only on success, and every other operation depends on it.
                modemHandle = modemManager;
                connected = true;
                LogStaticWrapper.getLog().v("Connected:" + connected);
                SystemClock.sleep(100);
                return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
            } else {
                LogStaticWrapper.getLog().v("Connected:" + connected + " ModemCheckResult:" + result);
                connected = false;
                return new ConnectResult(ConnectResult.RESULT_NOT_IN_CONNECT_STATUS);
            }
        } catch (Exception e) {
            // The platform exception is the cause of the InvocationTargetException; for example
            // code 13 gives MODEM LINE BUSY and -3 gives MODEM CANCEL KEY PRESSED. A cause that is
            // null or has no exceptionCode field ends in the inner catch as CONNECT ERROR.
            logException(e);
            try {
                byte exceptCode = getExceptionCode(e.getCause());
                String whichMsg = ConnectResult.errorMessages.get((int)exceptCode);
                return new ConnectResult(NumberParser.isNullOrEmpty(whichMsg) ? ConnectResult.RESULT_CONNECT_ERROR : whichMsg);
            } catch (Exception e1) {
                return new ConnectResult(ConnectResult.RESULT_CONNECT_ERROR);
            }
        }
    }

    private static byte checkModemStatus(Object modemManager) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // modemCheck returns a boxed Byte, which the cast unboxes.
        return (Byte)modemManager.getClass().getMethod("modemCheck").invoke(modemManager);
    }

    /**
     * disconnect from the connected telephone line
     */
    public void disconnect() {
        // The flag is cleared first, so isConnected reports false even if hanging up fails.
        connected = false;
        if (null != modemHandle) {
            try {
                // hangOff is called before finalize; failures are logged, and the handle is
                // cleared in any case.
                modemHandle.getClass().getMethod("hangOff").invoke(modemHandle);
                modemHandle.getClass().getMethod("finalize").invoke(modemHandle);
            } catch (Exception e) {
                logException(e);
            }
        }

        modemHandle = null;
    }

    /**
     * check whether connected to the telephone line
     */
    public boolean isConnected() {
        boolean result = false;
        try {
            // Short-circuits, so the modem is queried only while the flag is set; any failure of
            // the query is logged and gives false.
            result = connected && isConnectedStatus(checkModemStatus(modemHandle));
        } catch (Exception e) {
            logException(e);
        }

        return result;
    }

    /**
     * receive data
     * @param length the data size to receive
     * @param maxWaitMillis max wait time in milliseconds
     */
    public byte[] recvBlocking(int length, int maxWaitMillis) {
        List<Byte> recvData = new ArrayList<Byte>(length);
        if (null == modemHandle) {
            throwIfNotConnected();
        }

        try {
            // A failure partway through is logged, and the bytes gathered so far are still
            // returned.
            receiveInto(length, maxWaitMillis, recvData);
        } catch (Throwable throwable) {
            logException(throwable);
        }

        return ArrayUtil.byteListToArray(recvData);
    }

    /**
     * return immediately, receive data cached
     */
    public byte[] recvNonBlocking() {
        if (null == modemHandle) {
            throwIfNotConnected();
        }

        byte[] result;
        try {
            result = receiveAvailable();
        } catch (Throwable throwable) {
            logException(throwable);
            result = new byte[0];
        }
        return result;
    }

    private byte[] receiveAvailable() throws Throwable {
        // Unlike a single read, this polls repeatedly for a fixed 10 ms window and returns
        // everything collected in that time, possibly nothing.
        final int waitTimeMilliseconds = 10;
        long timeStamp = System.currentTimeMillis();
        List<Byte> recvData = new ArrayList<Byte>(32);
        while (!timedOut(timeStamp, waitTimeMilliseconds)) {
            try {
                byte[] buffer = readRaw();
                addToList(recvData, buffer);
            } catch (InvocationTargetException e) {
                checkRxException(e);
            }
        }

        return ArrayUtil.byteListToArray(recvData);
    }

    private void receiveInto(int length, int maxWaitMillis, List<Byte> recvData) throws Throwable {
        long timeStamp = System.currentTimeMillis();
        // Stops once at least length bytes are held or the wait expires; whole chunks are
        // appended, so the result can exceed length or fall short of it.
        while (recvData.size() < length && !timedOut(timeStamp, maxWaitMillis)) {
            try {
                byte[] chunk = readRaw();
                addToList(recvData, chunk);
            } catch (InvocationTargetException e) {
                checkRxException(e);
            }
        }
    }

    private void checkRxException(InvocationTargetException e) throws Throwable {
        // Code 12 means no data yet, so polling continues; any other code rethrows the platform
        // exception, and a cause without exceptionCode throws NoSuchFieldException instead.
        final byte NO_RX_DATA = 12;
        Throwable cause = e.getCause();
        if (getExceptionCode(cause) != NO_RX_DATA) {
            throw cause;
        }
    }

    private static boolean timedOut(long startStamp, int timeoutMillis) {
        // Strictly greater than, so an elapsed time equal to the limit still allows one more read.
        return System.currentTimeMillis() - startStamp > timeoutMillis;
    }

    private static void addToList(List<Byte> recvData, byte[] chunk) {
        // Empty reads add nothing.
        if (chunk.length > 0) {
            ArrayUtil.addByteArray(recvData, chunk);
        }
    }

    /**
     * reset the modem to initial state
     */
    public void reset() {
        if (null == modemHandle) {
            throwIfNotConnected();
        }

        try {
            // Reset failures are logged and not rethrown.
            modemHandle.getClass().getMethod("modemReset").invoke(modemHandle);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * @return successful or not
     */
    public boolean send(byte[] buffer) {
        if (null == modemHandle) {
            throwIfNotConnected();
        }

        boolean result = false;
        try {
            LogStaticWrapper.getLog().v("Send len:" + buffer.length);
            modemHandle.getClass().getMethod("modemTxd", byte[].class).invoke(modemHandle, buffer);
            result = true;
        } catch (Exception e) {
            try {
                byte exceptCode = getExceptionCode(e.getCause());
                // Code 11 triggers one retry; if the retry throws, the original cause is logged
                // and the result is false. Other codes return false without logging.
                if (exceptCode == 11) {
                    modemHandle.getClass().getMethod("modemTxd", byte[].class).invoke(modemHandle, buffer);
                    result = true;
                }
            } catch (Exception e1) {
                logException(e.getCause());
            }
        }

        return result;
    }

    private static void logException(Throwable exception) {
        exception.printStackTrace();
        LogStaticWrapper.getLog().exceptionLog(exception);
    }

    private byte[] readRaw() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = modemHandle.getClass().getMethod("modemRxd");
        return (byte[]) method.invoke(modemHandle);
    }

    private byte encodeBaudRate(final ModemParameters parameters) {
        // Async mode 1 clears the top bit, so 1200 encodes as 0x82 & 0x7f = 0x02; any other mode
        // keeps 0x82.
        int mask = parameters.getAsyncMode() == 1 ? 0x7f : 0xff;
        final int b1200 = mask & 0x82;
        final int b2400 = mask & 0xa2;
        final int b9600 = mask & 0xd2;
        final int b14400 = mask & 0xe2;

        Map<Integer, Integer> mapping = new HashMap<Integer, Integer>() {
            {
                put(1200, b1200);
                put(2400, b2400);
                put(9600, b9600);
                put(14400, b14400);
            }
        };

        Integer result = mapping.get(parameters.getBaudRate());
        if (null == result) {
            // An unlisted baud rate falls back to 0x82 whatever the async mode.
            result = 0x82;
        }

        return result.byteValue();
    }

    private static byte encodeSerialParam(final ModemParameters parameters) {
        Map<String, Integer> serialParamMap = new HashMap<String, Integer>() {
            {
                put("8,n,1", 0x00);
                put("8,e,1", 0x01);
                put("8,o,1", 0x02);
                put("7,e,1", 0x04);
                put("7,o,1", 0x05);
            }
        };

        // Only these five exact lowercase strings are accepted; any other string makes get return
        // null, and unboxing it throws NullPointerException.
        return serialParamMap.get(parameters.getSerialParam()).byteValue();
    }

    private static boolean isConnectedStatus(byte result) {
        LogStaticWrapper.getLog().v("isConnect Check:" + result);
        return result == 0 || result == 8 || result == 9;
    }

    private static void throwIfNotConnected() {
        throw new IllegalStateException("Modem not connected!");
    }

    private static byte getExceptionCode(Throwable exception) throws NoSuchFieldException, IllegalAccessException {
        // getField finds only public fields, including inherited ones; a missing field throws
        // NoSuchFieldException, which callers treat as an unrecognised failure.
        Field exceptionCodeField = exception.getClass().getField("exceptionCode");
        return exceptionCodeField.getByte(exception);
    }

    /**
     * Volatile so that a change made by connect or disconnect on one thread is seen by isConnected
     * on another.
     */
    private volatile boolean connected;
    private static POSLinkModem instance;

    private boolean asyncMode = true;
    /**
     * Holds the modem manager object only between a successful connect and disconnect; null means
     * not connected for the data operations.
     */
    private Object modemHandle;

    private static class CommParams {
        private final Object commParams;
        private String telephoneNumber = "";
        private byte ssetup;
        private boolean dialEnabled;
        /**
         * Dial count stays fixed at 1, and dp keeps its default of 0, because no setter changes
         * either.
         */
        private byte dtimes = 1;
        private byte timeOut;
        private byte asMode;
        private byte dp;

        CommParams(ClassLoader classLoader) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            Class<?> clazz = classLoader.loadClass("com.pax.api.model.COMM_PARA");
            // Needs a public no-argument constructor on the platform class.
            commParams = clazz.getConstructor().newInstance();
        }

        void setTimeOut(byte timeOut) {
            this.timeOut = timeOut;
        }

        void setTelephoneNumber(String telephoneNumber) {
            this.telephoneNumber = telephoneNumber;
        }

        void setSsetup(byte ssetup) {
            this.ssetup = ssetup;
        }

        void setDialEnabled(boolean dialEnabled) {
            this.dialEnabled = dialEnabled;
        }

        void setAsMode(byte asMode) {
            this.asMode = asMode;
        }

        /**
         * Copies the collected bytes onto the platform object's public fields. The telephone
         * number and dial flag are not written here; connect passes them to modemDial directly.
         */
        Object toCommParams() throws IllegalAccessException, NoSuchFieldException {
            setByteField(commParams, "SSETUP", ssetup);
            setByteField(commParams, "AsMode", asMode);
            setByteField(commParams, "DTIMES", dtimes);
            setByteField(commParams, "TimeOut", timeOut);
            setByteField(commParams, "DP", dp);

            return commParams;
        }

        private static void setByteField(Object object, String fieldName, byte newValue) throws IllegalAccessException, NoSuchFieldException {
            Field field = object.getClass().getField(fieldName);
            field.setByte(object, newValue);
        }
    }
}

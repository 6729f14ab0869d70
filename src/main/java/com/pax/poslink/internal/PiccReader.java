/*
 * Drives the device SDK's contactless card reader through reflection. The constructor loads
 * PiccManager and the PICC_PARA model class with the dex loader, takes the manager singleton and
 * binds each operation once. Each public operation then invokes one bound method on that
 * singleton. An SDK failure reaches the caller as a PiccException, whose reason toPiccException
 * derives from the cause's exceptionCode field. Readers come from the public constructor or from
 * the synchronized getInstance, which keeps one shared reader.
 */
package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PiccReader implements PiccOperations {
    private Object piccManager;
    /**
     * getInstance creates this shared reader lazily; the public constructor can still create
     * separate, independent readers.
     */
    private static PiccReader instance = null;
    private Method readM1BlockMethod;
    private Method m1AuthorityMethod;
    private Method m1OperateMethod;
    private Method m1WriteBlockMethod;
    private Method piccCloseMethod;
    private Method piccOpenMethod;
    private Method piccDetectMethod;
    private Method piccCmdExchangeMethod;
    private Method piccSetupMethod;
    /**
     * Kept so that setup can build a new PICC_PARA on each call.
     */
    private Class<?> paraClass;

    public PiccReader(Context context) {
        // A missing class or method is logged, not thrown, and the affected fields stay null. A
        // later call through a null field throws NullPointerException, which has no cause, so
        // getExceptionCode returns -1 and the reason becomes
        // INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL.
        try {
            ClassLoader loader = NeptuneBase.loadDex(context);
            Class<?> piccManagerClazz = loader.loadClass("com.pax.api.PiccManager");
            piccManager = invokeGetInstance(piccManagerClazz);

            paraClass = loader.loadClass("com.pax.api.model.PICC_PARA");

            // 准备复用的镜像方法
            readM1BlockMethod = piccManagerClazz.getMethod("m1ReadBlock", byte.class);
            m1AuthorityMethod = piccManagerClazz.getMethod("m1Authority", new Class[]{byte.class, byte.class, byte[].class, byte[].class});
            m1OperateMethod = piccManagerClazz.getMethod("m1Operate", new Class[]{byte.class, byte.class, byte[].class, byte.class});
            m1WriteBlockMethod = piccManagerClazz.getMethod("m1WriteBlock", new Class[]{byte.class, byte[].class});
            piccCloseMethod = piccManagerClazz.getMethod("piccClose");
            piccOpenMethod = piccManagerClazz.getMethod("piccOpen");
            piccDetectMethod = piccManagerClazz.getMethod("piccDetect", byte.class);
            piccCmdExchangeMethod = piccManagerClazz.getMethod("piccCmdExchange", new Class[]{byte[].class, int.class});
            // piccSetup takes the loaded PICC_PARA class as its parameter type, so paraClass must
            // be loaded before this lookup.
            piccSetupMethod = piccManagerClazz.getMethod("piccSetup", byte.class, paraClass);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * The application context is handed on, never an Activity passed here. A null context returns
     * null only while no reader exists; after that the shared reader is returned whatever context
     * is passed.
     */
    public static synchronized PiccReader getInstance(final Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new PiccReader(context.getApplicationContext());
            } else {
                return null;
            }
        }
        return instance;
    }

    @Override
    public byte[] readBlock(byte block) throws PiccException {
        try {
            return (byte[]) readM1BlockMethod.invoke(piccManager, block);

        } catch (Exception e) {
            e.printStackTrace();
            // Method.invoke wraps the SDK's exception in InvocationTargetException, so the code is
            // read from getCause(). For example, a cause whose exceptionCode is 24 becomes
            // M1_CARD_AUTHENTICATION_FAILURE. Unlike the other operations, this one also prints
            // the stack trace.
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void close() throws PiccException {
        try {
             piccCloseMethod.invoke(piccManager);

        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void writeBlock(byte block, byte[] datablock) throws PiccException {
        try {
            m1WriteBlockMethod.invoke(piccManager, block, datablock);

        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void open() throws PiccException {
        try {
            piccOpenMethod.invoke(piccManager);

        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void authority(byte nKeyType, byte nBlock, byte[] nKey, byte[] pcSerial) throws PiccException {
        try {
            m1AuthorityMethod.invoke(piccManager, nKeyType, nBlock, nKey, pcSerial);

        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void operate(byte nOpt, byte nBlock, byte[] nValue, byte pnBlock) throws PiccException {
        try {
            m1OperateMethod.invoke(piccManager, new Object[]{nOpt, nBlock, nValue, pnBlock});

        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public PiccCardData.CardInfo detect(byte mode) throws PiccException {
        // Only mode 77 reaches the device; any other mode returns null without touching the
        // reader.
        switch (mode) {
            case 77:
                try {
                    Object ret = piccDetectMethod.invoke(piccManager, mode);
                    // A null result means no card information: the SDK returned nothing, or its
                    // result has no SerialInfo.
                    if (null == ret) {
                        return null;
                    }

                    // The result is read through its public fields SerialInfo, Other, CardType and
                    // CID. A missing field throws NoSuchFieldException, which has no cause, so it
                    // maps through code -1.
                    Field serialField = ret.getClass().getField("SerialInfo");
                    Field otherField = ret.getClass().getField("Other");
                    Field cardTypeField = ret.getClass().getField("CardType");
                    Field cidField = ret.getClass().getField("CID");

                    byte[] serialInfo = (byte[]) serialField.get(ret);
                    if (null == serialInfo) {
                        return null;
                    } else {
                        byte[] other = (byte[]) otherField.get(ret);
                        // Field.get returns byte fields boxed as Byte, hence the cast before
                        // unboxing.
                        byte cardType = ((Byte) cardTypeField.get(ret)).byteValue();
                        byte cid = ((Byte) cidField.get(ret)).byteValue();
                        return new PiccCardData.CardInfo(serialInfo, cardType, cid, other);
                    }
                } catch (Exception e) {
                    throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
                }

            default:
                break;
        }
        return null;
    }

    @Override
    public byte[] cmdExchange(byte[] sendBuffer, int sendLen) throws PiccException {
        try {
            return (byte[]) piccCmdExchangeMethod.invoke(piccManager, sendBuffer, sendLen);

        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void setup(byte nMode, ExchangeParam nParam) throws PiccException {
        try {
            // A new PICC_PARA is built on each call, and only its two exchange fields are set from
            // nParam. Every other field keeps the value its constructor gives it.
            Object para = paraClass.getConstructor().newInstance();
            // Field.set unboxes the Byte from getW into the byte field. A null nParam throws
            // NullPointerException here, which is reported through code -1.
            para.getClass().getField("picc_cmd_exchange_set_w").set(para, nParam.getW());
            para.getClass().getField("picc_cmd_exchange_set_val").set(para, nParam.getValue());

            piccSetupMethod.invoke(piccManager, nMode, para);

        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Holds the two bytes that setup copies into PICC_PARA; getW and setW read and write the field
     * named write.
     */
    public static class ExchangeParam {
        private byte write;
        private byte value;

        public byte getValue() {
            return value;
        }

        public byte getW() {
            return write;
        }

        public void setValue(byte value) {
            this.value = value;
        }

        public void setW(byte write) {
            this.write = write;
        }
    }

    private static Object invokeGetInstance(Class<?> piccManagerClazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getInstanceMethod = piccManagerClazz.getMethod("getInstance");
        return getInstanceMethod.invoke(null);
    }

    /**
     * Reads the public int exceptionCode of the SDK exception. Any failure, including a null cause
     * or a cause without that field, returns -1.
     */
    private static int getExceptionCode(Throwable t) {
        try {
            Class<?> cls = t.getClass();
            Field codeField = cls.getField("exceptionCode");
            return codeField.getInt(t);
        } catch (Exception ignore) {
            return -1;
        }
    }

    /**
     * -1 is this class's own marker for an unreadable code. A code not listed, such as 6, falls to
     * DEVICES_ERR_UNEXPECTED, the same reason as 97.
     */
    private EPiccException toPiccException(int errCode) {
        switch (errCode) {
            case -1:
                return EPiccException.INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL;
            case 1:
                return EPiccException.PARAMETER_ERROR;
            case 2:
                return EPiccException.RF_MODULE_CLOSE;
            case 3:
                return EPiccException.NOT_DETECT_CARD;
            case 4:
                return EPiccException.COMMUNICATION_CONFLICT;
            case 5:
                return EPiccException.PROTOCOL_ERROR_DATA;
            case 34:
                return EPiccException.UNKNOWN_ERROR;
            case 19:
                return EPiccException.CARD_NO_ACTIVATION;
            case 20:
                return EPiccException.MULTI_CARD_CONFLICT;
            case 21:
                return EPiccException.NO_RESPONSE_TIMEOUT;
            case 22:
                return EPiccException.PROTOCOL_ERROR;
            case 23:
                return EPiccException.COMMUNICATION_TRANSMISSION_ERROR;
            case 24:
                return EPiccException.M1_CARD_AUTHENTICATION_FAILURE;
            case 25:
                return EPiccException.SECTOR_IS_NOT_CERTIFIED;
            case 26:
                return EPiccException.VALUE_BLOCK_FORMAT_ERROR;
            case 27:
                return EPiccException.CARD_IS_STILL_IN_SENSING_AREA;
            case 28:
                return EPiccException.CARD_STATUS_ERROR;
            case 97:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
            case 98:
                return EPiccException.DEVICES_ERR_INVALID_ARGUMENT;
            case 99:
                return EPiccException.DEVICES_ERR_CONNECT;
            case 100:
                return EPiccException.DEVICES_ERR_NO_SUPPORT;
            case 101:
                return EPiccException.DEVICES_ERR_NO_PERMISSION;
            case 102:
                return EPiccException.RPC_BUSY;
            default:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
        }
    }

}

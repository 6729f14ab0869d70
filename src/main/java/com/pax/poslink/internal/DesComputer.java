/*
 * Runs DES through the device SDK by reflection. The constructor loads ComputingManager with the
 * dex class loader, takes its getInstance singleton and binds des(byte[], byte[], byte), and des
 * forwards each call to that pair. A binding failure is only logged and leaves both fields null.
 */
package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DesComputer implements ComputingCipher {
    private Object computingManager;
    private Method desMethod;
    public DesComputer(Context context) {
        try {
            Class<?> computingManagerClazz = NeptuneBase.loadDex(context).loadClass("com.pax.api.ComputingManager");
            computingManager = invokeGetInstance(computingManagerClazz);
            desMethod = computingManagerClazz.getMethod("des", new Class[] {
                    byte[].class, byte[].class, byte.class
            });
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    private static Object invokeGetInstance(Class<?> computingManagerClazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Method getInstanceMethod = computingManagerClazz.getMethod("getInstance");
        return getInstanceMethod.invoke(null);
    }

    @Override public byte[] des(byte[] data, byte[] key, byte mode) {
        try {
            // Any failure is logged and returns an empty array, so callers must test the length.
            // This includes a call on the null method left by a failed constructor.
            return (byte[]) desMethod.invoke(computingManager, data, key, mode);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return new byte[0];
        }
    }
}

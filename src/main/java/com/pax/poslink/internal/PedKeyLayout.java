/*
 * Sends a custom keyboard layout to the device SDK's PedManager through reflection. The
 * constructor fills the shared key-code table, loads PedManager with the dex loader and binds its
 * two layout setters. Both public setters pack keys into a fixed 256-byte array, then pass it to
 * the one-time or the persistent setter, as setOnce chooses. Layouts come from a list of key
 * descriptions or from on-screen Views, which are measured for position and size. Errors while
 * binding or sending are logged, not thrown.
 */
package com.pax.poslink.internal;

import android.content.Context;
import android.view.View;

import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.peripheries.PedManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PedKeyLayout implements PedLayoutSetter {

    /**
     * The table is static and shared by all instances, but only the constructor fills it. The
     * static buildLayoutBytes reads it, so until a PedKeyLayout has been constructed every key
     * code packs as byte 48. Each later construction just overwrites the same entries.
     */
    private static Map<PedManager.KeyCode, Byte> keyCodeBytes = new HashMap<>();
    private Object mPedManager;
    private Method mPedSetCustomKeyBoardLayoutMethod;
    private Method mPedSetCustomKeyBoardLayoutOnceMethod;

    private Class<?> loadPedClass(Context context) throws Exception
    {
        ClassLoader loader = NeptuneBase.loadDex(context);
        return loader.loadClass("com.pax.api.PedManager");
    }

    public PedKeyLayout(Context context) {
        // Holds the byte the device receives for each key; any code missing from this table is
        // packed as 48.
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_0, (byte) '0');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_1, (byte) '1');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_2, (byte) '2');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_3, (byte) '3');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_4, (byte) '4');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_5, (byte) '5');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_6, (byte) '6');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_7, (byte) '7');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_8, (byte) '8');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_9, (byte) '9');
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_ENTER, (byte) 13);
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_CLEAR, (byte) 8);
        keyCodeBytes.put(PedManager.KeyCode.KEYCODE_CANCEL, (byte) 27);
        // If the class or either setter cannot be found, the error is logged and the fields stay
        // null. Later set calls then fail inside their own try and are only logged.
        try
        {
            Class<?> clazz = loadPedClass(context);
            Method getInstanceMethod = clazz.getMethod("getInstance");
            mPedManager = getInstanceMethod.invoke(null);
            mPedSetCustomKeyBoardLayoutMethod = clazz.getMethod("pedSetCustomKeyBoardLayout", new Class[]{byte[].class});
            mPedSetCustomKeyBoardLayoutOnceMethod = clazz.getMethod("pedSetCustomKeyBoardLayoutOnce", new Class[]{byte[].class});
        }
        catch (Exception e)
        {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    @Override
    public void setKeyLayoutFromViews(boolean setOnce, Map<PedManager.KeyCode, View> map) {
        // Packing runs outside the try below, so a null map throws NullPointerException to the
        // caller instead of being logged.
        byte[] layout = buildLayoutBytesFromViews(map);
        try
        {
            // The same 256 bytes go to pedSetCustomKeyBoardLayoutOnce when setOnce is true, and to
            // pedSetCustomKeyBoardLayout otherwise.
            if (setOnce) {
                mPedSetCustomKeyBoardLayoutOnceMethod.invoke(mPedManager, new Object[] { layout });
            } else {
                mPedSetCustomKeyBoardLayoutMethod.invoke(mPedManager, new Object[] { layout });
            }
        }
        catch (Exception e)
        {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    @Override
    public void setKeyLayoutFromList(boolean setOnce, List<PedManager.PedKeyInfo> keys) {
        // Follows the same flow as setKeyLayoutFromViews, but position and size come from the
        // PedKeyInfo offsets and dimensions instead of from measuring views.
        byte[] layout = buildLayoutBytes(keys);
        try
        {
            if (setOnce) {
                mPedSetCustomKeyBoardLayoutOnceMethod.invoke(mPedManager, new Object[] { layout });
            } else {
                mPedSetCustomKeyBoardLayoutMethod.invoke(mPedManager, new Object[] { layout });
            }
        }
        catch (Exception e)
        {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Builds 256 bytes: 16 records of 16 bytes. Keys past the 16th are
     * ignored, and unused records stay all zero. In each record, byte 0 is the key code. X and Y
     * take two bytes each, big-endian. Width and height take four bytes each, big-endian. The last
     * three bytes are zero. For example, x = 300 gives bytes 0x01 and 0x2C.
     */
    public static byte[] buildLayoutBytes(List<PedManager.PedKeyInfo> keys) {
        byte[] bytes = new byte[256];
        try
        {
            for (int i = 0; i < 16; i++)
            {
                int b = 0;
                int xPos = 0;
                int yPos = 0;
                int width = 0;
                int height = 0;
                // Record i takes list element i, so the list order is the record order the device
                // sees. A key code missing from keyCodeBytes becomes 48.
                if (i < keys.size())
                {
                    PedManager.PedKeyInfo keyInfo = keys.get(i);
                    PedManager.KeyCode keyCode = keyInfo.getKeyCode();
                    b = keyCodeBytes.containsKey(keyCode) ? keyCodeBytes.get(keyCode).byteValue() : 48;

                    xPos = keyInfo.getOffsetX();
                    yPos = keyInfo.getOffsetY();
                    width = keyInfo.getWidth();
                    height = keyInfo.getHeight();
                }
                bytes[(i * 16 + 0)] = ((byte)b);
                // Only the low 16 bits of x and y survive. For example, x = 70000 (0x11170) is
                // written as 0x11, 0x70, which reads back as 4464, and y = -1 becomes 0xFF, 0xFF.
                bytes[(i * 16 + 1)] = ((byte)(xPos >> 8));
                bytes[(i * 16 + 2)] = ((byte)(xPos & 0xFF));
                bytes[(i * 16 + 3)] = ((byte)(yPos >> 8));
                bytes[(i * 16 + 4)] = ((byte)(yPos & 0xFF));
                // Width and height keep all 32 bits, and each byte cast keeps the low byte of its
                // shift. For example, width = 1080 gives 0x00, 0x00, 0x04, 0x38.
                bytes[(i * 16 + 5)] = ((byte)(width >> 24));
                bytes[(i * 16 + 6)] = ((byte)(width >> 16 & 0xFF));
                bytes[(i * 16 + 7)] = ((byte)(width >> 8 & 0xFF));
                bytes[(i * 16 + 8)] = ((byte)(width & 0xFF));
                bytes[(i * 16 + 9)] = ((byte)(height >> 24));
                bytes[(i * 16 + 10)] = ((byte)(height >> 16 & 0xFF));
                bytes[(i * 16 + 11)] = ((byte)(height >> 8 & 0xFF));
                bytes[(i * 16 + 12)] = ((byte)(height & 0xFF));
                bytes[(i * 16 + 13)] = 0;
                bytes[(i * 16 + 14)] = 0;
                bytes[(i * 16 + 15)] = 0;
            }
            return bytes;
        }
        catch (Exception ex)
        {
            // An exception, such as NullPointerException for a null list or null element, is
            // printed and rethrown unchanged, so a partly filled array is never returned.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Packs the same 16-record format as buildLayoutBytes, but from a map of key code to View.
     * Records follow the map's iteration order: a HashMap gives no fixed order, while a
     * LinkedHashMap keeps insertion order. Entries past the 16th are ignored.
     */
    private byte[] buildLayoutBytesFromViews(Map<PedManager.KeyCode, View> keyViews) {
        byte[] bytes = new byte[256];
        try
        {
            Iterator<Map.Entry<PedManager.KeyCode, View>> it = keyViews.entrySet().iterator();
            for (int i = 0; i < 16; i++)
            {
                byte b = 0;
                int xPos = 0;
                int yPos = 0;
                int width = 0;
                int height = 0;
                if (it.hasNext())
                {
                    Map.Entry<PedManager.KeyCode, View> entry = it.next();
                    View view = entry.getValue();
                    PedManager.KeyCode keyCode = entry.getKey();
                    // A null View still gets a record with its key code, with zero position and
                    // size.
                    if (null != view)
                    {
                        int[] location = new int[2];
                        // Coordinates are absolute on the screen. A View that is not yet laid out
                        // reports width and height 0, so the layout must be built after layout has
                        // run.
                        view.getLocationOnScreen(location);
                        xPos = location[0];
                        yPos = location[1];
                        width = view.getWidth();
                        height = view.getHeight();
                    }
                    b = keyCodeBytes.containsKey(keyCode) ? keyCodeBytes.get(keyCode).byteValue() : 48;
                }
                bytes[(i * 16 + 0)] = b;
                bytes[(i * 16 + 1)] = ((byte)(xPos >> 8));
                bytes[(i * 16 + 2)] = ((byte)(xPos & 0xFF));
                bytes[(i * 16 + 3)] = ((byte)(yPos >> 8));
                bytes[(i * 16 + 4)] = ((byte)(yPos & 0xFF));
                bytes[(i * 16 + 5)] = ((byte)(width >> 24));
                bytes[(i * 16 + 6)] = ((byte)(width >> 16 & 0xFF));
                bytes[(i * 16 + 7)] = ((byte)(width >> 8 & 0xFF));
                bytes[(i * 16 + 8)] = ((byte)(width & 0xFF));
                bytes[(i * 16 + 9)] = ((byte)(height >> 24));
                bytes[(i * 16 + 10)] = ((byte)(height >> 16 & 0xFF));
                bytes[(i * 16 + 11)] = ((byte)(height >> 8 & 0xFF));
                bytes[(i * 16 + 12)] = ((byte)(height & 0xFF));
                bytes[(i * 16 + 13)] = 0;
                bytes[(i * 16 + 14)] = 0;
                bytes[(i * 16 + 15)] = 0;
            }

            return bytes;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }
}

/*
 * Resolves one class loader, caches it, and makes it the source of the peripheral API classes that
 * other code loads by reflection. loadDex returns the cached loader or resolves a new one. It
 * first tries a DAL object from NeptuneDiamond and then NeptuneLite and uses that object's loader.
 * Next it tries the app's own loader if that loader can see DALProxy. Failing both, it extracts a
 * bundled dex file and loads it. The cache is static and shared by every caller, and loadDex is
 * synchronized so concurrent first calls resolve only once.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.internal.ResourceExtractor;
import com.pax.poslink.util.LogStaticWrapper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class NeptuneBase {
    /**
     * Set by loadDex and never cleared; when resolution yields null it stays null, so the next
     * loadDex call tries again.
     */
    private static ClassLoader cachedClassLoader = null;

    /**
     * Any failure, including a missing class, ends as null so loadDal can fall back to the next
     * option.
     */
    private static Object loadNeptuneLite(Context context, ClassLoader classLoader) {
        try {
            Class<?> neptuneLiteUserClass = classLoader.loadClass("com.pax.neptunelite.api.NeptuneLiteUser");
            Object neptune = neptuneLiteUserClass.getMethod("getInstance").invoke(null);
            Method method = neptuneLiteUserClass.getMethod("getDal", Context.class);
            LogStaticWrapper.getLog().v("Load NeptuneLite success");
            return method.invoke(neptune, context);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object loadNeptuneDiamond(Context context, ClassLoader classLoader) {
        try {
            Class<?> neptuneDiamondUserClass = classLoader.loadClass("com.pax.neptune.diamond.api.NeptuneDiamondUser");
            Object neptune = neptuneDiamondUserClass.getMethod("getInstance").invoke(null);
            Method method = neptuneDiamondUserClass.getMethod("getDal", Context.class);
            LogStaticWrapper.getLog().v("Load NeptuneDiamond success");
            return method.invoke(neptune, context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null only when neither Neptune library provides a DAL object.
     */
    private static Object loadDal(Context context) {
        // Try NeptuneDiamond first, then fall back to NeptuneLite
        ClassLoader classLoader = context.getClassLoader();
        Object dalProxy = loadNeptuneDiamond(context, classLoader);
        if (dalProxy == null) {
            dalProxy = loadNeptuneLite(context, classLoader);
        }
        return dalProxy;
    }

    public static synchronized ClassLoader loadDex(Context context) throws Exception {
        if (cachedClassLoader != null) {
            return cachedClassLoader;
        }
        // With no cache yet, a null context gives null and caches nothing, so a later call with a
        // real context can still resolve.
        if (context == null) {
            return null;
        }
        cachedClassLoader = resolveClassLoader(context);
        return cachedClassLoader;
    }

    public static boolean isAlreadyLoad() {
        return cachedClassLoader != null;
    }

    private static String getPeripheryDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "Pax" + File.separator;
    }

    /**
     * All three files must exist; if even one is missing, the extraction step runs again.
     */
    private static boolean areResourcesPresent(Context context) {
        String paxDir = getPeripheryDir(context);
        File dexFile = new File(paxDir + "POSLinkCore.dex");
        File libDCL = new File(paxDir + "libDCL.so");
        File libIGLBarDecoder = new File(paxDir + "libIGLBarDecoder.so");
        return dexFile.exists() && libDCL.exists() && libIGLBarDecoder.exists();
    }

    private static ClassLoader loadDexClassLoader(Context context) throws IOException {
        if(!areResourcesPresent(context)) {
            LogStaticWrapper.getLog().v("Unzipping Peripheries Resource Files");
            ResourceExtractor.extract(getPeripheryDir(context),
                    "POSLinkCore.dex");
        }

        // Load the extracted dex file, then delete it from disk
        LogStaticWrapper.getLog().v("Loading Peripheries DEX Files");
        // Mode 0 is private mode, and this app directory receives the optimized dex output.
        File file = context.getDir("dex", 0);
        String dexPath = getPeripheryDir(context) + "POSLinkCore.dex";
        String optimizedDirectory = file.getAbsolutePath();
        String libDirectory = context.getApplicationInfo().nativeLibraryDir;
        DexClassLoader classLoader = new DexClassLoader(dexPath, optimizedDirectory, libDirectory, context.getClassLoader());

        // The loader is built before the dex file is deleted, so the file only has to exist while
        // the loader is being created.
        File dexFile = new File(dexPath);
        if (dexFile.exists()) {
            dexFile.delete();
        }
        return classLoader;
    }

    private static synchronized ClassLoader resolveClassLoader(Context context) {
        ClassLoader ret = null;
        // The Neptune getDal calls and the dex loader both work from the application context, not
        // the caller's context.
        context = context.getApplicationContext();

        Object dalProxy = loadDal(context);
        if (dalProxy != null) {
            return dalProxy.getClass().getClassLoader();
        }

        try {
            ClassLoader classLoader = context.getClassLoader();
            LogStaticWrapper.getLog().v("Start init peripheries");
            try {
                // If DALProxy is already on the app's classpath, that loader is used and no dex
                // file is extracted.
                classLoader.loadClass("com.pax.dal.impl.DALProxy");
                return classLoader; // stop loading other dex file
            } catch (ClassNotFoundException e) {
                // just continue if not found
            }

            // No DALProxy class available, use the exported dex file
            ret = loadDexClassLoader(context);
        } catch (Exception ee) {
            // Errors are logged and null is returned, which leaves the loadDex cache empty.
            LogStaticWrapper.getLog().exceptionLog(ee);
        }

        return ret;
    }

}

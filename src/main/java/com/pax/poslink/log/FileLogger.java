package com.pax.poslink.log;

import com.pax.poslink.util.LogStaticWrapper;

/**
 * Writes exceptions to the library's log.
 */
public class FileLogger {

    public static void exception(Throwable e) {
        LogStaticWrapper.getLog().exceptionLog(e);
    }
}

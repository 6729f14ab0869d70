/*
 * Gives every caller the same ILog, which writes to the java.util.logging logger "POSLink". v and
 * d log at FINE; e, exceptionLog and debugExceptionPrint log at WARNING.
 */
package com.pax.poslink.util;

import com.pax.poslink.log.SubLogSetting;

/**
 * Static access to the library's logger.
 */
public class LogStaticWrapper {

    public interface ILog {
        void v(String msg);

        void d(String msg);

        void e(String msg);

        void exceptionLog(Throwable e);

        void debugExceptionPrint(Throwable e);
    }

    private static final ILog LOG = new ILog() {
        @Override
        public void v(String msg) {
            java.util.logging.Logger.getLogger("POSLink").fine(msg);
        }

        @Override
        public void d(String msg) {
            java.util.logging.Logger.getLogger("POSLink").fine(msg);
        }

        @Override
        public void e(String msg) {
            java.util.logging.Logger.getLogger("POSLink").warning(msg);
        }

        @Override
        public void exceptionLog(Throwable e) {
            // The message is the throwable's toString, and the throwable is attached so handlers
            // can print its stack trace.
            java.util.logging.Logger.getLogger("POSLink").log(java.util.logging.Level.WARNING, String.valueOf(e), e);
        }

        @Override
        public void debugExceptionPrint(Throwable e) {
            // Logs exactly as exceptionLog does.
            exceptionLog(e);
        }
    };

    public static ILog getLog() {
        return LOG;
    }

    public static ILog getLog(SubLogSetting setting) {
        // The setting is ignored, so this returns the same logger as getLog().
        return LOG;
    }
}

/*
 * Static logging facade gated by isDebug. Each two-argument call writes to Android's Log at its
 * own level and also hands the message to LoggerUtils, which records it at debug level whatever
 * the original level was. The three-argument e writes only to Android's Log, so its throwable
 * never reaches LoggerUtils.
 */
package com.ixmera.android.aqlite.ble.utils;

import android.util.Log;

public class BtLogger {

    /**
     * Public and mutable; setting it false silences every method here at once.
     */
    public static boolean isDebug = true;

    private BtLogger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
            LoggerUtils.debug(tag,msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
            LoggerUtils.debug(tag,msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
            LoggerUtils.debug(tag,msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
            LoggerUtils.debug(tag,msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
            LoggerUtils.debug(tag,msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.e(tag, msg, tr);
        }
    }

}

/*
 * Static logging front end. Each call writes to Android Log when isDebug is set and, separately,
 * forwards to LoggerUtils.debug when degree is at least the call's level. With degree 0x03 all
 * three methods forward; DEBUG stops i, and DEFAULT stops i and d, while e still forwards.
 */
package com.ixmera.android.aqlite.util;

import android.util.Log;

public class Logger {
    /**
     * 默认
     */
    public static final int DEFAULT = 0x01;
    /**
     * debug/dev 阶段的信息
     */
    public static final int DEBUG = 0x02;
    /**
     * debug /输出阶段的信息,用于test阶段
     */
    public static final int INFO = 0x03;

    /**
     * <h1>WARNING<h1>
     * <br>
     * 默认true,上线的时候注意将其设置为false
     */
    public static boolean isDebug = true;
    /**
     * 配置log/level
     */
    public static int degree = 0x03;

    /**
     * Throwing also blocks creation through reflection, not just through the private constructor.
     */
    private Logger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
        if (degree >= INFO) {
            LoggerUtils.debug(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
        if (degree >= DEBUG) {
            LoggerUtils.debug(tag, msg);
        }
    }


    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
        // Forwards whenever degree is 1 or more, so errors reach the file log at every configured
        // level.
        if (degree >= DEFAULT) {
            LoggerUtils.debug(tag, msg);
        }
    }
}

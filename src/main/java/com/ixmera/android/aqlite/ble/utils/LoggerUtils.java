/*
 * Sends each message at debug level to the log4j logger named by tag.
 */
package com.ixmera.android.aqlite.ble.utils;

import org.apache.log4j.Logger;

public class LoggerUtils {

    public static void debug(String tag, Object msg) {
        Logger log = Logger.getLogger(tag);
        log.debug(msg);
    }

}

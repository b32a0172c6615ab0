/*
 * Writes a message to the log4j logger named by the tag, but only while the app holds
 * WRITE_EXTERNAL_STORAGE; otherwise the message is dropped. The permission is checked on every
 * call through MainApplication's context.
 */
package com.ixmera.android.aqlite.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixmera.android.aqlite.MainApplication;

public class LoggerUtils {


    public static void debug(String tag,Object  msg) {
        // Checked per call, so logging starts or stops as soon as the permission is granted or
        // revoked.
        int checkSelfPermission = ContextCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(tag);
            logger.debug(msg);
        }
    }

    public static void debug(org.apache.log4j.Logger logger,Object  msg) {
    }

}

package com.ixmera.android.aqlite.util;

/**
 * Throws a crash on purpose, to try the app's crash handling.
 */
public class CrashReport {

    public static void crash() {
        throw new RuntimeException("CrashReport test crash");
    }
}

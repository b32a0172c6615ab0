package com.ixmera.android.aqlite;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

/**
 * Start-up set-up shared by the app: the database handle that every DAO takes once when it is
 * first built, so init runs before any DAO's getInstance.
 */
public class InitSDKAndModule {
    public static LiteOrm liteOrm;

    public static void init(Context context) {
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(context, "aqlite.db");
        }
    }
}

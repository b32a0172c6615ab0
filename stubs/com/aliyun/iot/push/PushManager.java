// Stand-in for the Aliyun push SDK (not served by any registry here): no push channel here, so
// deinit always succeeds.
package com.aliyun.iot.push;

import android.content.Context;

import org.android.agoo.common.CallBack;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void deinit(Context context, CallBack callBack) {
        callBack.onSuccess();
    }
}

// Stand-in for the Aliyun thing-model SDK's TmpSdk (not served by any registry here).
package com.aliyun.alink.linksdk.tmp;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.api.TmpInitConfig;

public class TmpSdk {
    private static TmpInitConfig config;

    public static void init(Context context, TmpInitConfig initConfig) {
        config = initConfig;
    }
}

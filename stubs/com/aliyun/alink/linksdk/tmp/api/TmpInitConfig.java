// Stand-in for the Aliyun thing-model SDK's TmpInitConfig (not served by any registry here).
package com.aliyun.alink.linksdk.tmp.api;

public class TmpInitConfig {
    public final int type;

    public TmpInitConfig(int type) {
        this.type = type;
    }
}

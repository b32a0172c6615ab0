// Stand-in for the Aliyun provisioning SDK's LocalDeviceMgr (not served by any registry here):
// no provisioning network here yet, so discovery finds nothing and a token is never handed out.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.EnumSet;
import java.util.Map;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
    }

    public void stopDiscovery() {
    }

    public void getDeviceToken(Context context, GetTokenParams params, IOnTokenGetListerner listener) {
        listener.onFail(new DCErrorCode("GetTokenTimeout", "50000"));
    }
}

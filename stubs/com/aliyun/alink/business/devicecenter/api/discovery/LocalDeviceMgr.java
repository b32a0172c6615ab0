// Stand-in for the Aliyun provisioning SDK's LocalDeviceMgr (not served by any registry here):
// discovery finds the device stand-ins waiting to be provisioned, whose access points are named
// by their ids; a device's bind token is the one it registered with the cloud stand-in on joining.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.CloudStandIn;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import standin.AquariumDevice;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private volatile IDeviceDiscoveryListener discovering;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
        discovering = listener;
        new Thread(() -> {
            List<DeviceInfo> found = new ArrayList<>();
            for (AquariumDevice d : AquariumDevice.waiting()) {
                DeviceInfo info = new DeviceInfo();
                info.id = d.id;
                info.deviceName = d.id;
                found.add(info);
            }
            IDeviceDiscoveryListener l = discovering;
            if (!found.isEmpty() && l != null) {
                l.onDeviceFound(types.iterator().next(), found);
            }
        }).start();
    }

    public void stopDiscovery() {
        discovering = null;
    }

    public void getDeviceToken(Context context, GetTokenParams params, IOnTokenGetListerner listener) {
        String token = CloudStandIn.get().token(params.deviceName);
        if (token != null) {
            GetTokenResult result = new GetTokenResult();
            result.token = token;
            listener.onSuccess(result);
        } else {
            listener.onFail(new DCErrorCode("GetTokenTimeout", "50000"));
        }
    }
}

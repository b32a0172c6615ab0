// Stand-in for the Aliyun provisioning SDK's AddDeviceBiz (not served by any registry here): no
// provisioning network here yet, so the pre-check fails.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public class AddDeviceBiz {
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private DeviceInfo device;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        listener.onPreCheck(false, new DCErrorCode("NetworkError", "101"));
    }

    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
    }

    public void stopAddDevice() {
    }
}

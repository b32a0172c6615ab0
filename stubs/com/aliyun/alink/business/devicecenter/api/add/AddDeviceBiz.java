// Stand-in for the Aliyun provisioning SDK's AddDeviceBiz (not served by any registry here):
// provisioning hands the SSID and password to a device stand-in waiting to be provisioned (the one
// with the set device's id for the access-point way, any for the broadcast way). The device joins
// when they match the network around it, and hands back its bind token; else provisioning fails.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import standin.AquariumDevice;

public class AddDeviceBiz {
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private DeviceInfo device;
    private IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        this.listener = listener;
        listener.onPreCheck(true, null);
        listener.onProvisionPrepare(1);
    }

    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
        final IAddDeviceListener l = listener;
        final DeviceInfo wanted = device;
        new Thread(() -> {
            l.onProvisioning();
            AquariumDevice target = null;
            for (AquariumDevice d : AquariumDevice.waiting()) {
                if (wanted.id == null || wanted.id.equals(d.id)) {
                    target = d;
                }
            }
            if (target == null) {
                l.onProvisionedResult(false, null, new DCErrorCode("ProvisionTimeout", "90000").setMsg("no device answered"));
                return;
            }
            String token = target.join(ssid, password, wanted.productKey);
            if (token == null) {
                l.onProvisionedResult(false, null, new DCErrorCode("WifiConnectFailed", "90001").setMsg("device could not join " + ssid));
                return;
            }
            l.onProvisionStatus(new ProvisionStatus(100, "GOT_APP_TOKEN").putExtraParams("appToken", token));
            DeviceInfo result = new DeviceInfo();
            result.productKey = wanted.productKey;
            result.deviceName = target.id;
            result.id = target.id;
            result.linkType = wanted.linkType;
            l.onProvisionedResult(true, result, null);
        }).start();
    }

    public void stopAddDevice() {
        listener = null;
    }
}

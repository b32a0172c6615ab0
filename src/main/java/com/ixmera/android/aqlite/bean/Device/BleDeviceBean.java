package com.ixmera.android.aqlite.bean.Device;

/**
 * A device found by the BLE scan: its advertised name (the device id) and its MAC address.
 */
public class BleDeviceBean extends ScanDeviceBean {
    private final String deviceId;
    private final String macAddress;

    public BleDeviceBean(String deviceId, String macAddress) {
        this.deviceId = deviceId;
        this.macAddress = macAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }
}

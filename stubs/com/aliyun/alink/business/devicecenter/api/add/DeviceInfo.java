// Stand-in for the Aliyun provisioning SDK's DeviceInfo (not served by any registry here).
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String id;
    public String linkType;

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + ", id=" + id
                + ", linkType=" + linkType + "}";
    }
}

// Stand-in for the Aliyun provisioning SDK's DiscoveryType (not served by any registry here).
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    BEACON_DEVICE,
    SOFT_AP_DEVICE
}

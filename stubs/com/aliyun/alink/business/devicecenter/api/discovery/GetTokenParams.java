// Stand-in for the Aliyun provisioning SDK's GetTokenParams (not served by any registry here).
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenParams {
    public String productKey;
    public String deviceName;
    public int timeout;
    public int interval;
}

// Stand-in for the Aliyun provisioning SDK's GetTokenResult (not served by any registry here).
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenResult {
    public String token;
}

// Stand-in for the Aliyun provisioning SDK's ProvisionConfigParams (not served by any registry here).
package com.aliyun.alink.business.devicecenter.api.config;

import java.util.List;

public class ProvisionConfigParams {
    public List<String> deviceApPrefixList;
    public boolean ignoreSoftAPRecoverWiFi;
}

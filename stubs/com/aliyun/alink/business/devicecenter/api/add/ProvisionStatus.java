// Stand-in for the Aliyun provisioning SDK's ProvisionStatus (not served by any registry here): a
// step of provisioning, its code and extra values such as the device's appToken.
package com.aliyun.alink.business.devicecenter.api.add;

import java.util.HashMap;
import java.util.Map;

public class ProvisionStatus {
    public static final ProvisionStatus SAP_NEED_USER_TO_CONNECT_DEVICE_AP = new ProvisionStatus(1, "SAP_NEED_USER_TO_CONNECT_DEVICE_AP");
    public static final ProvisionStatus SAP_NEED_USER_TO_RECOVER_WIFI = new ProvisionStatus(2, "SAP_NEED_USER_TO_RECOVER_WIFI");

    private final int code;
    private final String message;
    private final Map<String, Object> extras = new HashMap<>();

    public ProvisionStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public Object getExtraParams(String key) {
        return extras.get(key);
    }

    public ProvisionStatus putExtraParams(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "ProvisionStatus{code=" + code + ", message=" + message + "}";
    }
}

// Stand-in for the Aliyun credential data (not served by any registry here).
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;

    public IoTCredentialData(String identity) {
        this.identity = identity;
    }

    @Override
    public String toString() {
        return "IoTCredentialData{identity=" + identity + "}";
    }
}

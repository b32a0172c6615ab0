// Stand-in for the Aliyun credential manager's token-invalid listener (not served by any registry here).
package com.aliyun.iot.aep.sdk.credential.listener;

public interface IoTTokenInvalidListener {
    void onIoTTokenInvalid();
}

// Stand-in for the Aliyun credential manager's interface (not served by any registry here).
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

public interface IoTCredentialManage {
    IoTCredentialData getIoTCredential();

    void asyncRefreshIoTCredential(IoTCredentialListener listener);

    void setIotTokenInvalidListener(IoTTokenInvalidListener listener);
}

// Stand-in for the Aliyun credential manager's error (not served by any registry here).
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

public class IoTCredentialManageError {
    public int errorCode;

    public IoTCredentialManageError(int errorCode) {
        this.errorCode = errorCode;
    }
}

// Stand-in for the Aliyun credential manager (not served by any registry here): the signed-in
// account's credential, from the cloud stand-in; none while signed out. When the cloud stand-in
// reports the token invalid, the listener set here hears it.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.content.Context;

import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

public class IoTCredentialManageImpl implements IoTCredentialManage {
    private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

    public static IoTCredentialManage getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public IoTCredentialData getIoTCredential() {
        String account = CloudStandIn.get().account();
        return account == null ? null : new IoTCredentialData(account);
    }

    @Override
    public void asyncRefreshIoTCredential(IoTCredentialListener listener) {
        IoTCredentialData data = getIoTCredential();
        if (data != null) {
            listener.onRefreshIoTCredentialSuccess(data);
        } else {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(401));
        }
    }

    @Override
    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        CloudStandIn.get().setTokenInvalidListener(listener);
    }
}

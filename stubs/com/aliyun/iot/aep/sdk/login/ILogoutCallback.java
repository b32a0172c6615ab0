// Stand-in for the Aliyun sign-in SDK's logout callback (not served by any registry here).
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}

// Stand-in for the Aliyun sign-in SDK's UserInfo (not served by any registry here).
package com.aliyun.iot.aep.sdk.login.data;

public class UserInfo {
    public String userPhone;
    public String userEmail;
}

// Stand-in for the Aliyun sign-in SDK (not served by any registry here): sign-in state lives in the
// cloud stand-in. An account with an '@' is an email, any other a phone number.
package com.aliyun.iot.aep.sdk.login;

import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;

public class LoginBusiness {

    public static boolean isLogin() {
        return CloudStandIn.get().account() != null;
    }

    public static UserInfo getUserInfo() {
        String account = CloudStandIn.get().account();
        if (account == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        if (account.contains("@")) {
            info.userEmail = account;
        } else {
            info.userPhone = account;
        }
        return info;
    }

    public static void logout(ILogoutCallback callback) {
        if (CloudStandIn.get().signOut()) {
            callback.onLogoutSuccess();
        } else {
            callback.onLogoutFailed(401, "not signed in");
        }
    }
}

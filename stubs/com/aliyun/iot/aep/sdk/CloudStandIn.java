// Stand-in for the Aliyun IoT cloud (not reachable here): accounts and the signed-in one, kept in
// memory, answering the API paths that the app sends. No encryption and no network.
package com.aliyun.iot.aep.sdk;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CloudStandIn {
    private static final CloudStandIn INSTANCE = new CloudStandIn();
    private final Set<String> accounts = new LinkedHashSet<>();
    private String account;
    private IoTTokenInvalidListener tokenInvalidListener;

    public static CloudStandIn get() {
        return INSTANCE;
    }

    public synchronized String account() {
        return account;
    }

    public synchronized void signIn(String name) {
        accounts.add(name);
        account = name;
    }

    public synchronized boolean signOut() {
        boolean was = account != null;
        account = null;
        return was;
    }

    public synchronized void setTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    /** What the cloud does when the signed-in account's token expires. */
    public void invalidateToken() {
        IoTTokenInvalidListener listener;
        synchronized (this) {
            account = null;
            listener = tokenInvalidListener;
        }
        if (listener != null) {
            listener.onIoTTokenInvalid();
        }
    }

    public synchronized IoTResponse handle(String path, Map<String, Object> params) {
        if (account == null) {
            return new IoTResponse(401, "identity invalid", null);
        }
        if ("/account/unregister".equals(path)) {
            accounts.remove(account);
            account = null;
            return new IoTResponse(200, "success", null);
        }
        return new IoTResponse(404, "unknown path " + path, null);
    }
}

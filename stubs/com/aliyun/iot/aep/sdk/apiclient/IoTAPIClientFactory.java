// Stand-in for the Aliyun API client (not served by any registry here): each request is answered
// by the in-memory cloud stand-in, CloudStandIn, on a background thread as a network call would be.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public class IoTAPIClientFactory {

    public interface IoTAPIClient {
        void send(IoTRequest request, IoTCallback callback);
    }

    public IoTAPIClient getClient() {
        return (request, callback) -> new Thread(() -> {
            try {
                callback.onResponse(request, CloudStandIn.get().handle(request.getPath(), request.getParams()));
            } catch (RuntimeException e) {
                callback.onFailure(request, e);
            }
        }).start();
    }
}

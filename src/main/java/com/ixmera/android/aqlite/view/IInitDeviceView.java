package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

public interface IInitDeviceView {
    /**
     * Each reject Callback is a React Native callback, so call it at most once per request.
     */
    void bleBindCallback(WritableMap writableMap, Callback reject);

    void resetCallback(String deviceId, String psd, Callback reject);
}

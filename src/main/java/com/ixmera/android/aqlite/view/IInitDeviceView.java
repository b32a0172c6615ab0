package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

public interface IInitDeviceView {
    /**
     * Each Callback is a React Native callback, so call it at most once per request.
     */
    void bleBindCallback(WritableMap writableMap, Callback callback);

    void resetCallback(String page, String msg, Callback callback);
}

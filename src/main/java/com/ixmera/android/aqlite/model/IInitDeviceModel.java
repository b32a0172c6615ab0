/*
 * Declares the device-setup steps, BLE bind and reset, both reporting through OnBaseCallBack, plus
 * enterPage and exitPage to track which setup page is showing.
 */
package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.module.ReactNativePage;

public interface IInitDeviceModel {
    void bleBind(String deviceId, OnBaseCallBack<WritableMap> onBaseCallBack);

    void reset(String page, String deviceId, OnBaseCallBack<String> onBaseCallBack);

    void enterPage(final ReactNativePage.Page page);
    void exitPage(final ReactNativePage.Page page);
}

/*
 * Settings contract covering backlight, thresholds, switch parameters, single switches, device log
 * level and device info. All ten methods take a result plus a React Native Callback. Each outcome
 * therefore reaches the implementer together with the Callback of the request it belongs to.
 */
package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

public interface ISettingView {

    /**
     * Plain success results come as Boolean and data results as WritableMap. Each Callback may be
     * invoked only once.
     */
    void setBackLightCallBack(Boolean result, Callback callback);

    void setThresholdAllCallBack(WritableMap result, Callback callback);

    void setAllSwitchParamCallback(WritableMap result, Callback callback);

    void getAllSwitchParamCallback(WritableMap result, Callback callback);

    void setDeviceLogLevelCallBack(Boolean result, Callback callback);

    void getDeviceInfoCallback(WritableMap result, Callback callback);

    void setSwitchCallback(WritableMap result, Callback callback);

    void refreshSwitchCallback(WritableMap writableMap, Callback callback);

    void deleteSwitchCallback(Boolean result, Callback callback);

    void getThresholdAllCallBack(WritableMap result, Callback callback);
}

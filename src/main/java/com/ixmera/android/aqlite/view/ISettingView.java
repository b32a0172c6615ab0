package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

public interface ISettingView {

    /**
     * Plain success results come as Boolean and data results as WritableMap. Each Callback,
     * however it is named, may be invoked only once.
     */
    void setBackLightCallBack(Boolean aBoolean, Callback reject);

    void setThresholdAllCallBack(WritableMap argument, Callback reject);

    void setAllSwitchParamCallback(WritableMap paramsArgument, Callback reject);

    void getAllSwitchParamCallback(WritableMap paramsArgument, Callback reject);

    void setDeviceLogLevelCallBack(Boolean aBoolean, Callback reject);

    void getDeviceInfoCallback(WritableMap argument, Callback reject);

    void setSwitchCallback(WritableMap result, Callback callback);

    void refreshSwitchCallback(WritableMap writableMap, Callback callback);

    void deleteSwitchCallback(Boolean aBoolean, Callback callback);

    void getThresholdAllCallBack(WritableMap argument, Callback reject);
}

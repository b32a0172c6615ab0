package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

public interface IMainMenuView {

    /**
     * Several Callbacks are named reject. Each is a React Native callback and may be invoked only
     * once.
     */
    void getDeviceInfoCallback(WritableMap writableMap, Callback callback);

    void getCurCallBack(WritableMap writableMap);

    void bindByThingCallBack(String deviceId, Callback reject);

    void requestGetUpgradeInfoCallback(WritableMap argument, Callback reject);

    void upgradeCallback(WritableMap argument, Callback reject);

    void getDeviceSampleCallback(WritableMap argument, Callback reject);

    void getDeviceLogCallback(Boolean aBoolean, Callback reject);

    void setNicknameCallback(Boolean argument, Callback reject);

    void gotoTemp();
}

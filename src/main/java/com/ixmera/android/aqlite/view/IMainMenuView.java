/*
 * Main menu contract for device info, current readings, binding, upgrade info and upgrade results,
 * samples, logs and nickname. Most results arrive with a React Native Callback, but getCurCallBack
 * takes a WritableMap alone and gotoTemp takes nothing.
 */
package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

public interface IMainMenuView {

    /**
     * Each Callback is a React Native callback and may be invoked only once.
     */
    void getDeviceInfoCallback(WritableMap writableMap, Callback callback);

    void getCurCallBack(WritableMap writableMap);

    void bindByThingCallBack(String error, Callback callback);

    void requestGetUpgradeInfoCallback(WritableMap result, Callback callback);

    void upgradeCallback(WritableMap result, Callback callback);

    void getDeviceSampleCallback(WritableMap result, Callback callback);

    void getDeviceLogCallback(Boolean result, Callback callback);

    void setNicknameCallback(Boolean result, Callback callback);

    void gotoTemp();
}

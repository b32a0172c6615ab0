/*
 * Declares the settings operations for a device: switch parameters, thresholds, device info, log
 * level, backlight and timezone, plus page tracking. Every operation except enterPage and exitPage
 * takes the DeviceBean first and an OnBaseCallBack last. That callback carries a Boolean for
 * deleteSwitch, setDeviceLogLevel, setBackLight and setTimezone, and a WritableMap for all the
 * others. The batch setters take a React Native ReadableArray of values, and refreshSwitch takes a
 * switch type with an int num.
 */
package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.module.ReactNativePage;

public interface ISettingModel {

    void setAllSwitchParam(DeviceBean deviceBean, ReadableArray readableArray, OnBaseCallBack<WritableMap> onBaseCallBack);

    void refreshSwitch(DeviceBean deviceBean, int switchType, int num, OnBaseCallBack<WritableMap> onBaseCallBack);

    void getAllSwitchParam(DeviceBean deviceBean, OnBaseCallBack<WritableMap> onBaseCallBack);

    void getThresholdAll(DeviceBean deviceBean, OnBaseCallBack<WritableMap> callback);

    void setThresholdAll(DeviceBean deviceBean, ReadableArray readableArray, OnBaseCallBack<WritableMap> onBaseCallBack);

    void getDeviceInfo(DeviceBean deviceBean, OnBaseCallBack<WritableMap> onBaseCallBack);

    void setSwitch(DeviceBean deviceBean, int type, int switchStatus, OnBaseCallBack<WritableMap> onBaseCallBack);

    void deleteSwitch(DeviceBean deviceBean, int type, OnBaseCallBack<Boolean> onBaseCallBack);

    void setDeviceLogLevel(DeviceBean deviceBean, int logLevel, OnBaseCallBack<Boolean> onBaseCallBack);

    void setBackLight(DeviceBean deviceBean, int buttonBackLightDuration, int buttonBackLightBrightness, int standbyBrightness, OnBaseCallBack<Boolean> onBaseCallBack);

    void enterPage(final ReactNativePage.Page page);

    void exitPage(final ReactNativePage.Page page);

    void setTimezone(DeviceBean deviceBean, OnBaseCallBack<Boolean> onBaseCallBack);
}

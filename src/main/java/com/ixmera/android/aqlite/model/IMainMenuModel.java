/*
 * Declares the main-menu operations on a device: warning history, info and sample fetches,
 * nickname, getCur, upgrading to a version and binding. Several methods take both an
 * OnBaseCallBack and a React Native Callback, and requestGetUpgradeInfo and bindByThing also take
 * an int num. Unlike the other page models, enterPage and exitPage here take no page argument.
 */
package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;

public interface IMainMenuModel {
    void getWarningHistory(DeviceBean deviceBean);
    void getDeviceInfo(DeviceBean deviceBean, OnBaseCallBack<WritableMap> onBaseCallBack, Callback callback);
    void getDeviceSample(DeviceBean deviceBean, OnBaseCallBack<WritableMap> onBaseCallBack, Callback callback);
    void setNickname(DeviceBean deviceBean, String nickname, OnBaseCallBack<Boolean> onBaseCallBack);
    void getCur(DeviceBean deviceBean, OnBaseCallBack<WritableMap> onBaseCallBack);
    void requestGetUpgradeInfo(DeviceBean deviceBean, OnBaseCallBack<WritableMap> onBaseCallBack, int num, Callback callback);
    void upgrade(DeviceBean deviceBean, String version, OnBaseCallBack<WritableMap> onBaseCallBack, Callback callback);
    void bindByThing(DeviceBean deviceBean, OnBaseCallBack<String> onBaseCallBack, int num, Callback callback);
    void enterPage();
    void exitPage();
}

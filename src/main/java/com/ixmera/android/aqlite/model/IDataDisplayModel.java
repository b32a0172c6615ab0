/*
 * Declares the data-display operations on a device: bound users, warnings, history, records and
 * page tracking. Most operations take a DeviceBean, while debugGetHistory takes a raw device id
 * and sensor type instead. Each reports through an OnBaseCallBack whose type varies: WritableMap
 * for data headed to React Native, Boolean for deleteWarning, getRecordFromDevice and
 * getWarnFromDevice, and String for getHistory. enterPage and exitPage take a ReactNativePage.Page
 * and return nothing.
 */
package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.user.bean.BindUserBean;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.module.ReactNativePage;

import java.util.List;

public interface IDataDisplayModel {

    void getBindUser(DeviceBean deviceBean, int num, List<BindUserBean> list, OnBaseCallBack<WritableMap> onBaseCallBack);

    void deleteWarning(DeviceBean deviceBean, OnBaseCallBack<Boolean> onBaseCallBack);

    void getWarning(DeviceBean deviceBean, String time, boolean dismiss, OnBaseCallBack<WritableMap> onBaseCallBack);

    void getHistory(DeviceBean deviceBean, String time, int type, int lastTime, OnBaseCallBack<String> onBaseCallBack);

    void debugGetHistory(String deviceID, int sensorType, int lastTime, OnBaseCallBack<WritableMap> onBaseCallBack);

    void buildHistoryMap(DeviceBean deviceBean, String time, int type, String msg, OnBaseCallBack<WritableMap> onBaseCallBack);

    void enterPage(final ReactNativePage.Page page);

    void exitPage(final ReactNativePage.Page page);

    void getRecord(DeviceBean deviceBean, boolean dismiss, OnBaseCallBack<WritableMap> onBaseCallBack);

    void getRecordFromDevice(DeviceBean deviceBean, int failedTries, int lastTime, OnBaseCallBack<Boolean> onBaseCallBack);

    void getWarnFromDevice(DeviceBean deviceBean, OnBaseCallBack<Boolean> onBaseCallBack);
}

/*
 * Receives results for the data display screen: history, warnings, records and bound users.
 * Several methods pair a result with a React Native Callback, so the implementer holds the reply
 * handle for that request. The rest receive only a WritableMap or history details.
 */
package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;

public interface IDataDisplayView {

    void updateHistoryView(WritableMap writableMap);

    void getHistoryCallback(DeviceBean deviceBean, String time, int type, String msg);

    void debugGetHistoryCallback(WritableMap writableMap, Callback callback);

    void getWarnFromDeviceCallback(Boolean result, Callback callback);

    void deleteWarningCallback(Boolean result, Callback callback);

    void getWarningCallback(WritableMap writableMap);

    void getRecordCallback(WritableMap writableMap);

    void getRecordFromDeviceCallback(Boolean result, Callback callback);

    void getBindUserCallback(WritableMap writableMap, Callback callback);
}

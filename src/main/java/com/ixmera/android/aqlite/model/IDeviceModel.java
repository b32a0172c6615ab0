/*
 * Declares device-list operations: paging shared messages, fetching devices, and getCur, which
 * reports GetCurCallbackBean results, alongside the setGetCur flag.
 */
package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;

public interface IDeviceModel {
    void getShareMessage(int pageNo, int pageSize, OnBaseCallBack<WritableMap> callback);
    void getDevice(OnBaseCallBack<WritableMap> callback);
    void setGetCur(boolean isGettingDeviceCur);
    void getCur(OnBaseCallBack<GetCurCallbackBean> callback);
}

/*
 * Device screen contract: argument-free refresh and gotoTemp hooks, device list and share message
 * results paired with a React Native Callback, and current readings delivered as a
 * GetCurCallbackBean.
 */
package com.ixmera.android.aqlite.view;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.model.GetCurCallbackBean;

public interface IDeviceView {
    void refresh();

    void gotoTemp();

    /**
     * 获取当前列表的设备回调
     */
    void getDeviceCallback(WritableMap writableMap, Callback callback);

    void getCurCallback(GetCurCallbackBean getCurCallbackBean);

    /**
     * 获取分享消息的回调
     */
    void getShareMessageCallback(WritableMap writableMap, Callback callback);
}

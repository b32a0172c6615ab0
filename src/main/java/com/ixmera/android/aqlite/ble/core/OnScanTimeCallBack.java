/*
 * Callback that reports a scan time value as an int.
 */
package com.ixmera.android.aqlite.ble.core;

/**
 * <p>Description: 扫描结束回调透出</p>
 *
 */
public interface OnScanTimeCallBack {
    void onScanTime(int scanTime);
}

/*
 * Contract for sending a request and blocking until its response packer comes back.
 */
package com.ixmera.android.aqlite.ble.core;

import com.ixmera.android.aqlite.ble.core.base.BRequest;

/**
 * 同步数据操作
 *
 */
public interface IBleSyncTransfer {

    BaseBlePacker send(BRequest request);
    void setRequestListener(OnUpRequestListener onUpRequestListener);
}

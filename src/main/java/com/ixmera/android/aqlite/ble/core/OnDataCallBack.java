/*
 * Receiver for incoming BLE data frames and for acknowledgement bytes.
 */
package com.ixmera.android.aqlite.ble.core;

public interface OnDataCallBack {

    /**
     * 返回接收到的数据
     */
    byte[] notifyData(byte[] value);

    /**
     * 返回接收到的ack数据
     */
    void notifyAck(byte[] value);
}

/*
 * Contract for the BLE link layer: connecting by MAC, disconnecting, reporting enable and
 * connection state, registering the data listener, and writing raw packets or acknowledgements.
 */
package com.ixmera.android.aqlite.ble.core;

import com.ixmera.android.aqlite.ble.core.base.BleConnection;

public interface IBleOperator {
    //断开连接
    void disconnect();

    boolean isBleEnable();

    void terminateConnection();

    //接收到蓝牙返回数据的回调
    void setDataBackListener(OnDataCallBack onDataCallBack);

    void connect(String mac, OnConnectCallBack callBack);

    BleConnection.State getConnState();

    /**
     * 发送BLe数据
     */
    boolean send(byte[] value);

    boolean send(byte[] value, OnDataCallBack callBack);

    boolean sendPocketAck(byte[] bs);
}

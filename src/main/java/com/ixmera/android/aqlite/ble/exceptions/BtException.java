package com.ixmera.android.aqlite.ble.exceptions;

/**
 * @brief 所有错误异常
 */
public class BtException {
    /**
     * Error categories; BtException itself only holds this enum and is not a Throwable.
     */
    public enum Type{
        TIME_OUT,//超时
        CRC_ERROR,//校验错误
        PACKAGE_ERROR,//包错误
        BLE_OFF_ERROR,//ble未开启
        BLE_CONNECT_ERROR,//ble未连接
        LENGTH_ERROR,//长度错误
        DES_ERROR,//加密解密错误
        NO_KNOWN_ERROR,//未知异常
        ERROR_RESPOND,
        IP_ERROR,
        IOT_ERROR,
        USER_NO_EXIST_ERROR,
        UPGRADING,
    }
}

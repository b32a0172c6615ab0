/*
 * Holds the GATT service UUID and the write, data-notify and control-point characteristic UUIDs
 * used to reach the device. It is a plain mutable holder with no validation: any UUID, including
 * null, is stored as given.
 */
package com.ixmera.android.aqlite.ble.core.base;

import java.util.UUID;

public class
BleConfig
{
    //服务的UUID
    private UUID mGattServiceUUID ;
    //写特征的UUID
    private UUID mGattCharacteristicWriteUUID ;
    //数据通知特征的UUID
    private UUID mGattCharacteristicDataNotifyUUID ;
    //控制点特征的UUID
    private UUID mGattmGattCharacteristicControlPointUUID ;


    /**
     * Each setter returns this, so the four values can be set in one chained expression. Getters
     * return null for any value that was never set.
     */
    public BleConfig setGattServiceUUID(UUID mGattServiceUUID)
    {
        this.mGattServiceUUID = mGattServiceUUID ;
        return this  ;
    }


    public
    BleConfig setGattCharacteristicWriteUUID(UUID mGattCharacteristicWriteUUID)
    {
        this.mGattCharacteristicWriteUUID = mGattCharacteristicWriteUUID ;
        return this  ;
    }


    public
    BleConfig setGattCharacteristicDataNotifyUUID(UUID mGattCharacteristicDataNotifyUUID)
    {
        this.mGattCharacteristicDataNotifyUUID =mGattCharacteristicDataNotifyUUID ;
        return this  ;
    }

    public
    BleConfig setGattmGattCharacteristicControlPointUUID(UUID mGattmGattCharacteristicControlPointUUID)
    {
        this.mGattmGattCharacteristicControlPointUUID = mGattmGattCharacteristicControlPointUUID ;
        return this  ;
    }

    public UUID getmGattServiceUUID()
    {
        return mGattServiceUUID ;
    }

    public UUID getmGattCharacteristicWriteUUID()
    {
        return mGattCharacteristicWriteUUID ;
    }

    public UUID getmGattCharacteristicDataNotifyUUID()
    {
        return mGattCharacteristicDataNotifyUUID ;
    }

    public UUID getmGattmGattCharacteristicControlPointUUID()
    {
        return mGattmGattCharacteristicControlPointUUID ;
    }
}

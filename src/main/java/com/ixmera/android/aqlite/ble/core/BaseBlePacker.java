/*
 * Holds one low-level BLE reply packet: a type flag (error or normal) and its raw bytes.
 */
package com.ixmera.android.aqlite.ble.core;

/**
 * description ： 底层放松的数据
 */
public class BaseBlePacker {

    public static final  int TYPE_ERROR = 0;
    public static final  int TYPE_NORMAL = 1;

    public int type = 0;

    public byte[] data;

}

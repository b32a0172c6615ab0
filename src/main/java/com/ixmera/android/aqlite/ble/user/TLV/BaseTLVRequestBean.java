/*
 * Holds the request id and payload bytes shared by every TLV request subclass here.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

/**
 * 所有tlv请求包的父类
 */
public class BaseTLVRequestBean {
    protected int REQ_ID;
    protected byte[] data = new byte[0];

    public byte[] getData() {
        return data;
    }

    public int getREQ_ID() {
        return REQ_ID;
    }
}

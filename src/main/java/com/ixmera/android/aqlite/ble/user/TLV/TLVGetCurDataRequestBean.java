/*
 * Request with id 1 and an empty payload; getLength always returns zero.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

//获取实时数据
public class TLVGetCurDataRequestBean extends BaseTLVRequestBean{

    private int length = 0;

    public TLVGetCurDataRequestBean() {
        REQ_ID = 1;
    }


    public int getLength() {
        return length;
    }
}

/*
 * Request with id 16 and an empty payload; its length is always zero.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

//获取实时数据
public class TLVGetCurData2RequestBean extends BaseTLVRequestBean{

    private int length = 0;

    public TLVGetCurData2RequestBean() {
        REQ_ID = 16;
    }

    public int getLength() {
        return length;
    }
}

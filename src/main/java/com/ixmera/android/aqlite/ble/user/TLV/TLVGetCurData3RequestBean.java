/*
 * Request with id 18 and an empty payload; its length is always zero.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

//获取实时数据 新增室内温湿度，版本号后移
public class TLVGetCurData3RequestBean extends BaseTLVRequestBean{

    private int length = 0;

    public TLVGetCurData3RequestBean() {
        REQ_ID = 18;
    }

    public int getLength() {
        return length;
    }
}

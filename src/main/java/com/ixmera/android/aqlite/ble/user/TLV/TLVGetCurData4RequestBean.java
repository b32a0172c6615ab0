/*
 * Request with id 22 and an empty payload; getLength always returns zero.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

//获取实时数据 新增软件版本号、硬件版本号、镜像版本号
public class TLVGetCurData4RequestBean extends BaseTLVRequestBean{

    private int length = 0;

    public TLVGetCurData4RequestBean() {
        REQ_ID = 22;
    }

    public int getLength() {
        return length;
    }
}

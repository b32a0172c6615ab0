package com.ixmera.android.aqlite.ble.user.TLV;

//获取实时数据 新增 Mcu软硬件版本号1byte，wifi硬件版本号1byte，软件版本号2byte，机器时间戳，时区2Byte
public class TLVGetCurData5RequestBean extends BaseTLVRequestBean{

    private int length = 0;

    public TLVGetCurData5RequestBean() {
        // No payload: data stays empty and length stays 0.
        REQ_ID = 24;
    }

    public int getLength() {
        return length;
    }
}

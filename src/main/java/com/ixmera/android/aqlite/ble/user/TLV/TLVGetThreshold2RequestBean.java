/*
 * Builds the request with REQ_ID 0x0B, whose payload is one selection byte per entry; the
 * constructors differ only in how those bytes are supplied.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * 获取阈值 2 请求
 */
public class TLVGetThreshold2RequestBean extends BaseTLVRequestBean {

    public TLVGetThreshold2RequestBean(int select) {
        REQ_ID = 0x0B;
        BytesWriteHelper helper = new BytesWriteHelper();
        // Writes four bytes with a 1 only at index select, so select 2 gives 0,0,1,0, and a value
        // outside 0 to 3 gives all zeros.
        for (int i = 0; i < 4; i++) {
            helper.write(select == i ? (byte) 1 : (byte) 0);
        }
        data = helper.toBytes();
    }

    public TLVGetThreshold2RequestBean(int tempSelect, int phSelect, int tdsSelect, int orpSelect) {
        REQ_ID = 0x0B;
        BytesWriteHelper helper = new BytesWriteHelper();
        helper.write((byte) tempSelect);
        helper.write((byte) phSelect);
        helper.write((byte) tdsSelect);
        helper.write((byte) orpSelect);
        data = helper.toBytes();
    }

    public TLVGetThreshold2RequestBean(int[] selects) {
        REQ_ID = 0x0B;
        BytesWriteHelper helper = new BytesWriteHelper();
        // Writes one byte per element, and the cast keeps only the low eight bits; an empty array
        // gives empty data.
        for (int i = 0; i < selects.length; i++) {
            helper.write((byte) selects[i]);
        }
        data = helper.toBytes();
    }
}

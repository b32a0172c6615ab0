/*
 * Parses the reply with ACK_ID 0x08, storing the first payload byte as the state and ignoring any
 * bytes after it.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

/**
 * 设置阈值 回复
 */
public class TLVSetThresholdRespondBean extends BaseTLVRespondBean {

    private static final String TAG = TLVSetThresholdRespondBean.class.getSimpleName();

    public final static int ACK_ID = 0x08;

    private byte state;

    /**
     * All parsing happens here; getState only returns the stored byte.
     */
    public TLVSetThresholdRespondBean(byte[] data) {
        Logger.i(TAG, "TLVSetThresholdRespondBean data = " + BytesUtils.bytes2String(data));
        BytesReadHelper helper = new BytesReadHelper(data);
        state = helper.readByte();
    }

    public byte getState() {
        return state;
    }
}

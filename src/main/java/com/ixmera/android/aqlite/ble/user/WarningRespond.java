/*
 * Sends message 0x14 to the device with IMMEDIATE priority and no listener or reply class. Its
 * body carries no data: it is always eight zero bytes.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * <B>包名：</B>com.ixmera.android.aqlite.ble.user<br>
 */
public class WarningRespond extends BaseRequest{

    private static final String TAG = WarningRespond.class.getSimpleName();

    public static final int REQ_ID = 0x14;

    public WarningRespond(String address) {
        super(REQ_ID,BRequest.Priority.IMMEDIATE, true, address);
    }

    @Override
    protected byte[] stitchBodyData() {

        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // Eight zero bytes already form one whole eight-byte unit, so this body needs no padding
        // step.
        for (int i = 0; i < 8; i++) {
            writeHelper.write((byte) 0x00);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }


}

/*
 * Sends one log-level byte to the device (command 0x87, reply 0x88) in a fixed 8-byte body. It
 * wraps the reply in a response with no fields of its own.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

public class SetDeviceLogLevelRequest extends BaseRequest<SetDeviceLogLevelRequest.SetDeviceLogLevelRsp> {
    public final static int REQ_ID = 0x87;
    public final static int ACK_ID = 0x88;

    private static final String TAG = SetDeviceLogLevelRequest.class.getSimpleName();

    private byte logLevel;

    public SetDeviceLogLevelRequest(byte logLevel, BResponseListener<SetDeviceLogLevelRsp> listener, String deviceId) {
        super(REQ_ID, ACK_ID, true, listener, deviceId);
        this.logLevel = logLevel;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(logLevel);

        // Seven zero bytes follow the level byte so the body is exactly 8 bytes.
        for (int i = 0; i < 7; i++) {
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetDeviceLogLevelRsp extends BaseResponse {

        public SetDeviceLogLevelRsp(byte[] data) {
            // Uses the one-argument base constructor and adds nothing to what it parses.
            super(data);
        }
    }
}

/*
 * Sends a new device name (command 0x71, reply 0x72). The name is written with
 * writeStringWithLength and then zero-padded so the body length is a multiple of 8. The nested
 * response keeps only what the base class parses, and its toString shows the status.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * Describe: 修改设备命名
 */
public class SetDeviceNameRequest extends BaseRequest<SetDeviceNameRequest.SetDeviceNameRsp> {
    public final static int REQ_ID = 0x71;
    public final static int ACK_ID = 0x72;

    private static final String TAG = GetBindUserRequest.class.getSimpleName();

    private String deviceName;

    public SetDeviceNameRequest(String deviceName, BResponseListener<SetDeviceNameRsp> listener, String deviceId) {
        super(REQ_ID, ACK_ID, true, listener, deviceId);
        this.deviceName = deviceName;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // The bytes this call writes decide how much padding follows.
        writeHelper.writeStringWithLength(deviceName);

        // pad the body to a multiple of 8 bytes
        int leave = writeHelper.toBytes().length % 8;
        // If the name takes 13 bytes, 13 % 8 = 5, so 8 - 5 = 3 zeros bring it to 16. A length
        // already a multiple of 8 gets none.
        leave = 8 - leave;
        for (int i = 0; i < (leave == 8 ? 0 : leave); i++) {
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetDeviceNameRsp extends BaseResponse {

        public SetDeviceNameRsp(byte[] data) {
            // Passes true to the base constructor and reads no fields of its own.
            super(data, true);
        }

        @Override
        public String toString() {
            return "SetDeviceNameRsp{" +
                    "status=" + status +
                    '}';
        }
    }
}

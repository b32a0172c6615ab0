/*
 * Sends request 0x19 to unbind a user from the device and parses the 0x20 reply. The body is the
 * request's deviceID, then the user ID written through writeStringLessLength with 24, then zero
 * padding to a multiple of eight bytes. UnbindRsp reads an 11-character device ID only when the
 * status is 0.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * <B>包名：</B>com.ixmera.android.aqlite.ble.user<br>
 */
public class UnbindRequest extends BaseRequest<UnbindRequest.UnbindRsp> {

    private static final String TAG = UnbindRequest.class.getSimpleName();

    public static final int REQ_ID = 0x19;
    public static final int ACK_ID = 0x20;

    private String userID;

    public UnbindRequest(String userID, BResponseListener<UnbindRsp> listener, String address) {
        super(REQ_ID, ACK_ID, true, listener, address);
        this.userID = userID;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(deviceID);
        BtLogger.i(TAG, "userID=" + userID);
        writeHelper.writeStringLessLength(userID, 24);
        // Pads only when the length is not already a multiple of eight, which gives the same
        // result as the remainder == 8 check in the other requests. For example, 35 bytes gets 5
        // zeros to reach 40.
        if (writeHelper.toBytes().length % 8 > 0) {
            int remainder = writeHelper.toBytes().length % 8;
            remainder = 8 - remainder;
            for (int i = 0; i < remainder; i++) {
                writeHelper.write((byte) 0x00);
            }
        }

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }


    public static class UnbindRsp extends BaseResponse {

        private String deviceID;

        public UnbindRsp(byte[] data) {
            super(data);
            BtLogger.i(TAG, "status=" + status);
            // On a non-zero status the device ID is never read, so getDeviceID returns null.
            if (status != 0) return;
            deviceID = readHelper.readString(11);
        }

        @Override
        public String getDeviceID() {
            return deviceID;
        }

        @Override
        public String toString() {
            return "UnbindRsp{" +
                    "deviceID='" + deviceID + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void deliverResponse(byte[] data) {
        super.deliverResponse(data);

    }
}

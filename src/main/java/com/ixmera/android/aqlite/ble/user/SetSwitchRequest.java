/*
 * Sends request 0x57 to set one switch's state and parses the 0x58 reply. The body is the type
 * byte and the status byte followed by six zero bytes, a fixed eight bytes, so no computed padding
 * is needed. SetSwitchRsp reads back a type and an error code.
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
public class SetSwitchRequest extends BaseRequest<SetSwitchRequest.SetSwitchRsp> {

    private static final String TAG = SetSwitchRequest.class.getSimpleName();

    public static final int REQ_ID = 0x57;
    public static final int ACK_ID = 0x58;

    private byte type;
    private byte switchStatus;

    public SetSwitchRequest(byte type, byte switchStatus, BResponseListener<SetSwitchRsp> listener, String address) {
        super(REQ_ID, ACK_ID, true, listener, address);
        this.type = type;
        this.switchStatus = switchStatus;
    }


    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(type);
        writeHelper.write(switchStatus);

        // The six zero bytes keep the body at exactly eight bytes. Any extra field would push the
        // length past that unless this count is lowered.
        for (int i = 0;i<6;i++)
            writeHelper.write((byte) 0);

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetSwitchRsp extends BaseResponse {
        private byte type;
        private byte errorCode;

        public SetSwitchRsp(byte[] data) {
            // Passes false to the base constructor, then reads type and errorCode in that order.
            // The log line uses the enclosing class's TAG.
            super(data,false);
            BtLogger.i(TAG,"data="+ BytesUtils.bytes2String(data));
            type = readHelper.readByte();
            errorCode = readHelper.readByte();

        }

        public byte getType() {
            return type;
        }

        public byte getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            return "SetSwitchRsp{" +
                    "type=" + type +
                    ", errorCode=" + errorCode +
                    '}';
        }
    }

}

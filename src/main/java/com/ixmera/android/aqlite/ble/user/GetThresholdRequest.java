/*
 * Requests an alarm threshold for one data type (command 0x25, reply 0x26) and decodes the reply's
 * warning byte, low and high limits, adjust flag and adjustment value. One constructor passes the
 * reply ID and a listener to the base class; the other passes only the request ID. The body is
 * always 8 bytes. The response fills its fields only when the parsed status is zero.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * Describe: 获取报警阈值
 */
public class GetThresholdRequest extends BaseRequest<GetThresholdRequest.GetThresholdRsp> {
    public final static int REQ_ID = 0x25;
    public final static int ACK_ID = 0x26;

    private static final String TAG = GetThresholdRequest.class.getSimpleName();

    private byte type;

    public GetThresholdRequest(byte type, String deviceId) {
        super(REQ_ID, true, deviceId);
        this.type = type;
    }

    public GetThresholdRequest(byte type, BResponseListener<GetThresholdRsp> listener, String deviceId) {
        super(REQ_ID, ACK_ID, true, listener, deviceId);
        this.type = type;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(type);

        // Seven zero bytes after the type byte give a fixed 8-byte body.
        for (int i = 0; i < 7; i++) {
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetThresholdRsp extends BaseResponse {

        private byte type;              //数据类型
        private byte warning;
        private float low ;  //	Float类型数据
        private float high;               //	Float类型数据
        private byte isAdjust;
        private float adjust ; //	Float类型数据

        public GetThresholdRsp(byte[] data) {
            // After the status comes a type byte, a warning byte, a low float, a high float, an
            // adjust-flag byte and an adjust float, 15 bytes in all.
            super(data);

            // On a non-zero status every field keeps its default of 0, so the values mean nothing
            // unless status is checked first.
            if (status != 0) return;

            type = readHelper.readByte();
            warning = readHelper.readByte();
            low = readHelper.readFloat();
            high = readHelper.readFloat();
            isAdjust = readHelper.readByte();
            adjust = readHelper.readFloat();
        }

        public byte getType() {
            return type;
        }

        public byte getWarning() {
            return warning;
        }

        public float getLow() {
            return low;
        }

        public float getHigh() {
            return high;
        }

        public byte getIsAdjust() {
            return isAdjust;
        }

        public float getAdjust() {
            return adjust;
        }

        @Override
        public String toString() {
            return "GetThresholdRsp{" +
                    "type=" + type +
                    ", warning=" + warning +
                    ", low=" + low +
                    ", high=" + high +
                    ", isAdjust=" + isAdjust +
                    ", adjust=" + adjust +
                    ", status=" + status +
                    '}';
        }
    }
}

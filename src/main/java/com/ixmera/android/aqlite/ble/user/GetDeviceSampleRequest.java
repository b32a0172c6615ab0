/*
 * Requests the device's ten most recent samples with an 8-byte all-zero body and decodes the reply
 * into four arrays of ten raw short values. The reply is grouped by measurement, not by sample:
 * all ten temperatures come first, then ten pH values, then TDS, then ORP. Index i of each array
 * therefore belongs to sample i.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * 用户端获取设备最近10条采样数据
 *
 * 请求时 参数（8个）
 * 名称	类型	长度	说明
 * 保留 Byte[] 8 00000000
 */
public class GetDeviceSampleRequest extends BaseRequest<GetDeviceSampleRequest.GetDeviceSampleRsp> {

    private static final String TAG = GetDeviceSampleRequest.class.getSimpleName();

    public static final int REQ_ID = 0x85;//请求
    public static final int ACK_ID = 0x86;//响应

    public GetDeviceSampleRequest(BResponseListener<GetDeviceSampleRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        for (int i = 0; i < 8; i++) {
            writeHelper.write((byte) 0);//保留
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetDeviceSampleRsp extends BaseResponse {

        private short[] temp;
        private short[] ph;
        private short[] tds;
        private short[] orp;

        public GetDeviceSampleRsp(byte[] data) {
            super(data, false);
            // The arrays are allocated before the length check, so the getters never return null
            // and toString can index element 4 even when parsing is skipped. In that case every
            // entry is 0.
            temp = new short[10];
            ph = new short[10];
            tds = new short[10];
            orp = new short[10];

            // Only a payload longer than 20 bytes is parsed. Past this check the four loops read
            // 40 shorts in a row with no further length test.
            if (data.length > 20) {
                for (int i = 0; i < 10; i++) {
                    temp[i] = this.readHelper.readShort();
                }
                for (int i = 0; i < 10; i++) {
                    ph[i] = this.readHelper.readShort();
                }
                for (int i = 0; i < 10; i++) {
                    tds[i] = this.readHelper.readShort();
                }
                for (int i = 0; i < 10; i++) {
                    orp[i] = this.readHelper.readShort();
                }
            }
        }

        public short[] getDeviceSampleTemp() {
            return temp;
        }

        public short[] getDeviceSamplePh() {
            return ph;
        }

        public short[] getDeviceSampleTds() {
            return tds;
        }

        public short[] getDeviceSampleOrp() {
            return orp;
        }

        @Override
        public String toString() {
            // Only index 4 of each array, the fifth sample, is printed, not the full series.
            return "GetDeviceSampleRsp{" +
                    "temp='" + (this.temp[4]) + '\'' +
                    ", ph=" + (this.ph[4]) + '\'' +
                    ", tds=" + (this.tds[4]) + '\'' +
                    ", orp=" + (this.orp[4]) + '\'' +
                    '}';
        }
    }

}

/*
 * Asks the device for its current readings with an 8-byte all-zero body and decodes the reply into
 * temperature, pH, TDS, ORP, an IP address and a port. The request side only builds the body.
 * GetCurDataRsp parses the reply through the readHelper inherited from BaseResponse, which reads
 * in sequence, so each read depends on where the previous one left the cursor.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * <p/>
 * 用户端请求实时数据,请求ID 00000111 ，响应ID 00001000
 * <p/>
 * 参数（8个）
 * 名称	类型	长度	说明
 * 保留 Byte[] 8 00000000
 */
public class GetCurDataRequest extends BaseRequest<GetCurDataRequest.GetCurDataRsp> {

    private static final String TAG = GetCurDataRequest.class.getSimpleName();


    public static final int REQ_ID = 0x07;//请求
    public static final int ACK_ID = 0x08;//响应

    public GetCurDataRequest(BResponseListener<GetCurDataRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // The body is always exactly eight zero bytes and takes nothing from instance state.
        for (int i = 0; i < 8; i++) {
            writeHelper.write((byte) 0);//保留
        }
        // toBytes is called once for the log and again for the return value, so the logged bytes
        // and the returned bytes come from the same writer contents.
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetCurDataRsp extends BaseResponse {

        private float temp;

        private float ph;

        private float tds;

        private float orp;

        private String ip;

        private short port;


        public GetCurDataRsp(byte[] data) {
            super(data,false);
            // A payload of 32 bytes or fewer skips all parsing. The floats and port then stay 0
            // and ip stays null, so callers see zeros instead of an exception.
            if (data.length > 32){
                //温度
                 this.temp = readHelper.readFloat();
                //PH值
                this.ph = readHelper.readFloat();
                //溶解固体
                this.tds = readHelper.readFloat();
                //氧化还原电位
                this.orp = readHelper.readFloat();

                this.ip = readHelper.readIp();
                //跳过剩余的字节
                this.readHelper.skipCursor(12);
                this.port = this.readHelper.readShort();

            }
        }

        public float getTemp() {
            return temp;
        }

        public float getPh() {
            return ph;
        }

        public float getTds() {
            return tds;
        }

        public float getOrp() {
            return orp;
        }

        public String getIp() {
            return ip;
        }

        public short getPort() {
            return port;
        }

        @Override
        public String toString() {
            return "GetCurDataRsp{" +
                    "temp=" + temp +
                    ", ph=" + ph +
                    ", tds=" + tds +
                    ", orp=" + orp +
                    ", ip='" + ip + '\'' +
                    ", port=" + port +
                    ", status=" + status +
                    '}';
        }
    }
}

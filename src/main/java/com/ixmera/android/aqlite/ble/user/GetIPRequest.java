/*
 * Sends an IP address and port to the device and parses an IP address and port from the reply. The
 * 24-byte body holds the dotted address as one byte per part, padded with zeros to 16, then the
 * port as a short, then six zero bytes. GetIPRsp stores the parsed values and also has setters, so
 * any holder of the response can overwrite them.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 *
 * 用户端设置IP,请求ID 00000101 ，响应ID 00000110
 *
 * 请求时 参数（24个）
 * 名称	类型	长度	说明
 * IP	Byte[]	16	不足16字节补0
 * 端口号	Short     2    Big Endian
 * 保留 Byte[] 6 000000000000
 */
public class GetIPRequest extends BaseRequest<GetIPRequest.GetIPRsp> {

    private static final String TAG = GetIPRequest.class.getSimpleName();


    public static final int REQ_ID = 0x05;//请求
    public static final int ACK_ID = 0x06;//响应


    private String ip;

    private short port;

    public GetIPRequest(String ip,short port,BResponseListener<GetIPRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);

        this.ip = ip;
        this.port = port;
    }

    @Override
    protected byte[] stitchBodyData() {

        BytesWriteHelper writeHelper = new BytesWriteHelper();

        //解析IP
        String[] i = ip.split("\\.");
        // Each dotted part is parsed as a decimal int and narrowed to a byte, so 192 becomes the
        // bit pattern 0xC0. A four-part address fills four bytes followed by twelve zeros. Parts
        // beyond sixteen are dropped, and a non-numeric part makes parseInt throw
        // NumberFormatException.
        for (int j = 0; j < 16; j++) {
            if(j < i.length) {
                writeHelper.write((byte)Integer.parseInt(i[j]));
            }else {
                writeHelper.write((byte) 0);
            }

        }

        //端口号
        writeHelper.write(this.port);

        for (int i1 = 0; i1 < 6; i1++) {
            writeHelper.write((byte) 0);//保留
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetIPRsp extends BaseResponse {

        private String ip;

        private short port;

        /**
         * The constructor reads without checking data.length, so on a short payload the result
         * depends on how the inherited readHelper handles running out of bytes.
         */
        public GetIPRsp(byte[] data) {
            super(data,false);

            // The reply mirrors the request layout: 4 IP bytes, then 12 skipped padding bytes,
            // then the port short.
            this.ip = readHelper.readIp();
            //跳过剩余的字节
            this.readHelper.skipCursor(12);
            this.port = this.readHelper.readShort();
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public short getPort() {
            return port;
        }

        public void setPort(short port) {
            this.port = port;
        }

        @Override
        public String toString() {
            return "GetIPRsp{" +
                    "ip='" + ip + '\'' +
                    ", port=" + port +
                    '}';
        }
    }
}

/*
 * Builds the same 24-byte IP-and-port body as GetIPRequest, but sends it under command 0x06, the
 * ID that GetIPRequest expects as its reply. It uses the immediate-priority constructor with no
 * response listener and no acknowledgment ID, so it has no response type.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * 用户端设置IP,请求ID 00000101 ，响应ID 00000110
 *
 * 请求时 参数（24个）
 * 名称	类型	长度	说明
 * IP	Byte[]	16	不足16字节补0
 * 端口号	Short     2    Big Endian
 * 保留 Byte[] 6 000000000000
 */
public class GetIPRespond extends BaseRequest {

    private static final String TAG = GetIPRespond.class.getSimpleName();


    public static final int REQ_ID = 0x06;//请求


    private String ip;

    private short port;

    public GetIPRespond(String ip, short port, String address) {
        super(REQ_ID, BRequest.Priority.IMMEDIATE, true, address);

        this.ip = ip;
        this.port = port;
    }

    @Override
    protected byte[] stitchBodyData() {

        BytesWriteHelper writeHelper = new BytesWriteHelper();

        //解析IP
        String[] ipParts = ip.split("\\.");
        // Encoding matches GetIPRequest: each dotted part is narrowed to one byte, unused slots up
        // to 16 are zero, and a non-numeric part throws NumberFormatException.
        for (int j = 0; j < 16; j++) {
            if(j < ipParts.length) {
                writeHelper.write((byte)Integer.parseInt(ipParts[j]));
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

}

/*
 * Builds the body of request 0x03, which sends a network name, password, IP address and port to a
 * device, and parses the 0x04 reply into an IP and a port. The constructor only stores the values.
 * stitchBodyData writes them in a fixed order and pads the result to a multiple of eight bytes.
 * SetSSIDRsp reads its fields in the order the reply lays them out.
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
public class SetSSIDRequest extends BaseRequest<SetSSIDRequest.SetSSIDRsp> {

    private static final String TAG = SetSSIDRequest.class.getSimpleName();

    public static final int REQ_ID = 0x03;
    public static final int ACK_ID = 0x04;

    private String SSID;
    private String password;
    private String ip;
    private short port;

    public SetSSIDRequest(String SSID, String password, String ip, short port, BResponseListener<SetSSIDRsp> listener, String address) {
        super(REQ_ID,ACK_ID, true, listener, address);
        this.SSID = SSID;
        this.password = password;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.writeStringWithLength(SSID);
        writeHelper.writeStringWithLength(password);
        String[] ipSplit = ip.split("\\.");
        for (int i = 0;i<8;i++) {//IP占8字节
            if(i<ipSplit.length) {
                byte b = (byte) Integer.parseInt(ipSplit[i]);
                writeHelper.write(b);
            }
            else writeHelper.write((byte) 0);
        }
        writeHelper.write(port);//端口占2字节

        // Pads to the next multiple of eight: a 21-byte body has remainder 5, so 3 zero bytes are
        // added to reach 24. An exact multiple gives 8 here, and the loop bound turns that into no
        // padding.
        int remainder = writeHelper.toBytes().length % 8;
        remainder = 8 - remainder;
        for (int i = 0; i < ((remainder == 8) ? 0 : remainder); i++) {
            writeHelper.write((byte) 0x00);
        }

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetSSIDRsp extends BaseResponse {
        private String ip;
        private short port;

        public SetSSIDRsp(byte[] data) {
            super(data);
            // The twelve skipped bytes lie between the IP and the port in the reply, so the port
            // read depends on this offset.
            ip = readHelper.readIp();
            readHelper.skipCursor(12);
            port = readHelper.readShort();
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
            return "SetSSIDRsp{" +
                    "ip='" + ip + '\'' +
                    ", port=" + port +
                    '}';
        }
    }

}

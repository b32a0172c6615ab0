/*
 * Builds the same body as BindRequest, with the user ID, the IPv4 bytes, 12 zero bytes, the port,
 * epoch seconds and the zone offset in minutes, padded to a multiple of 8. The only differences
 * are the IDs, 0x52 out and 0x53 back. GetBindInfoRsp decodes the reply exactly as BindRsp does,
 * with each nested block gated by the status, flag and platform bytes before it.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.Arrays;
import java.util.TimeZone;

public class GetBindInfoRequest extends BaseRequest<GetBindInfoRequest.GetBindInfoRsp> {
    private static final String TAG = GetBindInfoRequest.class.getSimpleName();

    public static final int REQ_ID = 0x52;
    public static final int ACK_ID = 0x53;

    private String userID;
    private String ip;
    private short port;

    /**
     * 绑定获取信息，不需要返回
     * @param userID 用户ID
     * @param ip ip地址
     * @param port 端口
     * @param tag
     */
    public GetBindInfoRequest(String userID, String ip, short port, String tag) {
        // Gives the base class only the request ID, with no ACK ID or listener.
        super(REQ_ID,false,tag);
        this.userID = userID;
        this.ip = ip;
        this.port = port;
    }

    /**
     * 绑定获取信息
     * @param userID 用户ID
     * @param ip ip地址
     * @param port 端口
     * @param listener
     * @param tag
     */
    public GetBindInfoRequest(String userID, String ip, short port, BResponseListener<GetBindInfoRsp> listener, String tag) {
        // Adds ACK_ID 0x53 and the listener to the base registration, and keeps the same false
        // flag.
        super(REQ_ID, ACK_ID, false, listener, tag);
        this.userID = userID;
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        BtLogger.i(TAG,"userID="+userID);
        // The user ID is written into a field of length 24 ahead of the address.
        writeHelper.writeStringLessLength(userID,24);// userID
        // Each dotted part is parsed as an int and cast to one byte, so 255 travels as bit pattern
        // 0xFF. A null ip or a non-numeric part throws before anything is returned.
        String[] s = ip.split("\\.");
        for (String string : s){
            BtLogger.i(TAG,"s="+string);
            writeHelper.write((byte) Integer.parseInt(string));//ip地址
        }
        // Twelve zero bytes follow the address, and the reply parser skips 12 bytes at the same
        // point.
        for (int i = 0; i < 12; i++){// 12字节填充
            writeHelper.write((byte) 0);
        }
        writeHelper.write(port);// 端口
        // Current time in whole seconds since the epoch, narrowed to int.
        int time = (int) (System.currentTimeMillis() / 1000);// 时间
        BtLogger.i(TAG,"time = "+time);
        writeHelper.write(time);
        // Minutes east of UTC for the current instant, with daylight saving included. UTC-5 gives
        // -18000000 / 60000 = -300, which is sent as a short.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        writeHelper.write((short)offset);
        // Rounds the length up to a multiple of 8 with zeros. A 50-byte body gets 6 more to make
        // 56, and an exact multiple gets nothing.
        if(writeHelper.toBytes().length%8>0){
            int leave = 8-writeHelper.toBytes().length%8;
            for (int i = 0; i < leave; i++){
                writeHelper.write((byte) 0);
            }
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    @Override
    public void deliverResponse(byte[] data) {
        super.deliverResponse(data);
    }


    /**
     * Fields the parse does not reach keep their initial values, so check status and the flag
     * bytes before trusting them.
     */
    public static class GetBindInfoRsp extends BaseResponse {

        private byte[] key = new byte[8];// 秘钥
        private byte isWifi;// 是否启动wifi
        private String ip;// ip
        private short port;//端口
        private String SSID;// SSID
        private byte platform;// 平台
        private String deviceName;// 设备
        private short version;// 版本号

        public GetBindInfoRsp(byte[] data) {
            super(data);
            BtLogger.i(GetBindInfoRequest.TAG, "status="+status);
            // Any status other than 0 or 32 skips the whole payload.
            if(status==0 || status==32){
                key = readHelper.readbytes(8);
                isWifi = readHelper.readByte();
                // The address block is present only when the flag byte is 0 or 1. Any other value
                // stops the parse after the flag.
                if(isWifi==0||isWifi==1){
                    ip = readHelper.readIp();
                    // Skips the 12 bytes that separate the address from the port.
                    readHelper.skipCursor(12);
                    port = readHelper.readShort();
                    // One length byte precedes the SSID characters.
                    byte ssid = readHelper.readByte();
                    SSID = readHelper.readString(ssid);
                    platform = readHelper.readByte();
                    // Only platform 0 carries a length-prefixed device name and a version short.
                    if(platform==0){
                        byte s = readHelper.readByte();
                        deviceName = readHelper.readString(s);
                        version = readHelper.readShort();
                    }
                }
            }
        }

        public byte[] getKey() {
            return key;
        }

        public byte getIsWifi() {
            return isWifi;
        }

        public String getIp() {
            return ip;
        }

        public short getPort() {
            return port;
        }

        public String getSSID() {
            return SSID;
        }

        public byte getPlatform() {
            return platform;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public short getVersion() {
            return version;
        }


        @Override
        public String toString() {
            return "GetBindInfoRsp{" +
                    "key=" + Arrays.toString(key) +
                    ", isWifi=" + isWifi +
                    ", ip='" + ip + '\'' +
                    ", port=" + port +
                    ", SSID='" + SSID + '\'' +
                    ", platform=" + platform +
                    ", deviceName='" + deviceName + '\'' +
                    ", version=" + version +
                    '}';
        }
    }
}

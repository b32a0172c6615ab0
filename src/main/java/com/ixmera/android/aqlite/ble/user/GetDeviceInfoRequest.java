/*
 * Requests device information with an 8-byte all-zero body and decodes the reply into a version,
 * an address and port, two running-time counters, three display settings and two text fields.
 * GetDeviceInfoRsp reads every field in sequence through the inherited readHelper, so the order of
 * reads in its constructor is the wire layout. Fixed-width numbers come first, then two strings,
 * each preceded by its own one-byte length. Reordering or removing any read shifts every later
 * value.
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
 * 用户端获取设备信息,请求ID 01101001 ，响应ID 01110000
 *
 * 请求时 参数（8个）
 * 名称	类型	长度	说明
 * 保留 Byte[] 8 00000000
 */
public class GetDeviceInfoRequest extends BaseRequest<GetDeviceInfoRequest.GetDeviceInfoRsp> {

    private static final String TAG = GetDeviceInfoRequest.class.getSimpleName();


    public static final int REQ_ID = 0x69;//请求
    public static final int ACK_ID = 0x70;//响应

    public GetDeviceInfoRequest(BResponseListener<GetDeviceInfoRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // This is the same fixed body as the other zero-payload requests: eight zero bytes, with
        // nothing taken from instance state.
        for (int i = 0; i < 8; i++) {
            writeHelper.write((byte) 0);//保留
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }


    public static class GetDeviceInfoRsp extends BaseResponse {

        private short version;

        private String ip;

        private short port;

        private int systemRunTime;

        private int softwareRunTime;

        private short buttonBackLightDuration;

        private short buttonBackLightBrightness;

        private short standbyBrightness;

        private String SSID;

        private String nickname;

        public GetDeviceInfoRsp(byte[] data) {
            super(data,false);
            // A payload of 28 bytes or fewer is ignored entirely, so every numeric field stays 0
            // and ip, SSID and nickname stay null. Inside the branch, the 12-byte skip after
            // readIp has to match what readIp consumes, or port and every field after it is
            // misread.
            if (data.length > 28){
                //获取版本
                this.version = this.readHelper.readShort();
                //获取ip
                this.ip = readHelper.readIp();

                //跳过剩余的字节
                this.readHelper.skipCursor(12);
                //获取端口
                this.port = this.readHelper.readShort();

                //获取系统运行时间
                this.systemRunTime = readHelper.readInt();

                //获取软件运行时间
                this.softwareRunTime = readHelper.readInt();

                //按键背光时长
                this.buttonBackLightDuration = readHelper.readShort();
                //按键背光亮度
                this.buttonBackLightBrightness = readHelper.readShort();
                //待机亮度
                this.standbyBrightness = readHelper.readShort();

                // Each string's length is the single byte read just before it, so SSID's length
                // and text must both be consumed before nickname's length byte is reached. For
                // example, a length byte of 4 followed by four text bytes leaves the cursor on the
                // nickname length.
                byte byteSSID = readHelper.readByte();
                this.SSID = readHelper.readString(byteSSID);

                byte byteNickname = readHelper.readByte();
                this.nickname = readHelper.readString(byteNickname);

            }
        }

        @Override
        public String toString() {
            return "GetDeviceInfoRsp{" +
                    "version=" + version +
                    ", ip='" + ip + '\'' +
                    ", port=" + port +
                    ", systemRunTime=" + systemRunTime +
                    ", softwareRunTime=" + softwareRunTime +
                    ", buttonBackLightDuration=" + buttonBackLightDuration +
                    ", buttonBackLightBrightness=" + buttonBackLightBrightness +
                    ", standbyBrightness=" + standbyBrightness +
                    ", SSID='" + SSID + '\'' +
                    ", nickname='" + nickname + '\'' +
                    '}';
        }

        public short getVersion() {
            return version;
        }

        public String getIp() {
            return ip;
        }

        public short getPort() {
            return port;
        }

        public int getSystemRunTime() {
            return systemRunTime;
        }

        public int getSoftwareRunTime() {
            return softwareRunTime;
        }

        public short getButtonBackLightDuration() {
            return buttonBackLightDuration;
        }

        public short getButtonBackLightBrightness() {
            return buttonBackLightBrightness;
        }

        public short getStandbyBrightness() {
            return standbyBrightness;
        }

        public String getSSID() {
            return SSID;
        }

        public String getNickname() {
            return nickname;
        }
    }
}

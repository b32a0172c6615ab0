/*
 * Sends request 0x21 to start a device upgrade and parses the 0x22 reply. The body is deviceID,
 * the fixed version byte, the type byte, the minutes short, nine zero bytes and then the raw
 * upgradeInfo bytes. Unlike most requests here, the body is neither padded to a multiple of eight
 * nor logged, so its length follows upgradeInfo.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * <B>包名：</B>com.ixmera.android.aqlite.ble.user<br>
 */
public class UpgradeRequest extends BaseRequest<UpgradeRequest.UpgradeRsp> {

    private static final String TAG = UpgradeRequest.class.getSimpleName();

    public static final int REQ_ID = 0x21;
    public static final int ACK_ID = 0x22;

    private byte version = (byte)0xE0;
    private byte type;
    private short minutes;
    private byte[] upgradeInfo;

    public UpgradeRequest(byte type, short minutes, byte[] upgradeInfo, BResponseListener<UpgradeRsp> listener, String address) {
        super(REQ_ID, ACK_ID, true, listener, address);
        this.type = type;
        this.minutes = minutes;
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Builds the request without a listener or ack id, using the shorter base constructor.
     */
    public UpgradeRequest(byte type, short minutes, byte[] upgradeInfo, String address) {
        super(REQ_ID, true, address);
        this.type = type;
        this.minutes = minutes;
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(deviceID);
        writeHelper.write(version);
        writeHelper.write(type);
        writeHelper.write(minutes);
        for(int i = 0 ;i<9;i++)
            writeHelper.write((byte)0);
        writeHelper.write(upgradeInfo);
        return writeHelper.toBytes();
    }


    public static class UpgradeRsp extends BaseResponse {

        private String deviceID;

        public UpgradeRsp(byte[] data) {
            // Passes false to the base constructor, then reads an 11-character device ID and one
            // byte that is assigned to the inherited status field. The order of these two reads
            // follows the reply layout.
            super(data,false);
            deviceID = readHelper.readString(11);
            status = readHelper.readByte();
        }

        @Override
        public String getDeviceID() {
            return deviceID;
        }

        @Override
        public String toString() {
            return "UpdateRsp{" +
                    "deviceID='" + deviceID + '\'' +
                    ", status=" + status +
                    '}';
        }
    }


}

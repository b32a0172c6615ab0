/*
 * Requests alarm records (command 0x27, reply 0x28) for a record type and a time value, and parses
 * the reply into WarnBean entries tagged with the device ID. The reply's first byte selects the
 * layout. Type 0 holds current alarms of 8 bytes each. Type 1 holds history alarms of 12 bytes
 * each, which add a restore time. Unlike GetWarning2Request, it reads exactly as many records as
 * the count byte states, with one list for both layouts.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.bean.db.WarnBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 获取警报记录
 */
public class GetWarningRequest extends BaseRequest<GetWarningRequest.GetWarningRsp> {
    public final static int REQ_ID = 0x27;
    public final static int ACK_ID = 0x28;

    private static final String TAG = GetWarningRequest.class.getSimpleName();

    private byte type;
    private int time;

    public GetWarningRequest(byte type, int time, String deviceId) {
        super(REQ_ID, true, deviceId);

        this.type = type;
        this.time = time;
    }

    public GetWarningRequest(byte type, int time, BResponseListener<GetWarningRsp> listener, String deviceId) {
        super(REQ_ID, ACK_ID, true, listener, deviceId);

        this.type = type;
        this.time = time;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(type);
        // The time value follows the type byte, and three zero bytes end the body.
        writeHelper.write(time);
        for (int i = 0; i < 3; i++) {
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetWarningRsp extends BaseResponse {

        private byte type;
        private List<WarnBean> list = new ArrayList<>();

        public GetWarningRsp(byte[] data) {
            super(data, false);

            BtLogger.i(TAG, "data=" + BytesUtils.bytes2String(data));

            // Any type other than 0 or 1 leaves the list empty.
            type = readHelper.readByte();
            if (type == 0) {
                // The count is a signed Java byte, so a value of 0x80 or above is negative and the
                // loop reads no records.
                byte num = readHelper.readByte();

                BtLogger.i(TAG, "num=" + num);

                for (int i = 0; i < num; i++) {
                    WarnBean bean = new WarnBean();

                    bean.setDeviceName(getDeviceID());
                    // A current record is a subtype byte, a 4-byte warning time, a 2-byte value
                    // and a high/low byte, 8 bytes in all.
                    bean.setType(readHelper.readByte());
                    bean.setWarningTime(readHelper.readInt());
                    bean.setValue(readHelper.readShort());
                    bean.setHighOrLow(readHelper.readByte());
                    list.add(bean);
                }
            } else if (type == 1) {
                byte num = readHelper.readByte();

                BtLogger.i(TAG, "num=" + num);

                for (int i = 0; i < num; i++) {
                    WarnBean bean = new WarnBean();

                    bean.setDeviceName(getDeviceID());
                    // A history record adds a 4-byte restore time after the warning time, making
                    // 12 bytes; two records take 24 bytes after the count.
                    bean.setType(readHelper.readByte());
                    bean.setWarningTime(readHelper.readInt());
                    bean.setRestoreTime(readHelper.readInt());
                    bean.setValue(readHelper.readShort());
                    bean.setHighOrLow(readHelper.readByte());
                    list.add(bean);
                }
            }
        }

        public byte getType() {
            return type;
        }

        public List<WarnBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            return "GetWarningRsp{" +
                    "type=" + type +
                    ", list=" + list +
                    '}';
        }
    }
}

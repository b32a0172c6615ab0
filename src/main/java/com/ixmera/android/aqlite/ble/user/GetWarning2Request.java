/*
 * Requests alarm records (command 0x73, reply 0x74) for a record type and a time value. It parses
 * the reply into two lists: WarnBean for threshold alarms and Warn2Bean for fluctuation alarms.
 * The first reply byte selects the layout: 0 carries current alarms of both kinds mixed together,
 * 1 carries history threshold alarms, and 2 carries history fluctuation alarms. Parsing stops at
 * the first record whose kind or subtype is out of range, or when getLeave() is too small for it.
 * Whatever was added before that point is kept.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.bean.db.Warn2Bean;
import com.ixmera.android.aqlite.bean.db.WarnBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.ArrayList;
import java.util.List;

public class GetWarning2Request extends BaseRequest<GetWarning2Request.GetWarning2Rsp> {
    public final static int REQ_ID = 0x73;
    public final static int ACK_ID = 0x74;

    private static final String TAG = GetWarning2Request.class.getSimpleName();

    private byte type;
    private int time;

    public GetWarning2Request(byte type, int time, String deviceId) {
        super(REQ_ID, true, deviceId);

        this.type = type;
        this.time = time;
    }

    public GetWarning2Request(byte type, int time, BResponseListener<GetWarning2Rsp> listener, String deviceId) {
        super(REQ_ID, ACK_ID, true, listener, deviceId);

        this.type = type;
        this.time = time;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(type);
        // The time value follows the type byte, and three zero bytes close the body.
        writeHelper.write(time);
        for (int i = 0; i < 3; i++) {
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetWarning2Rsp extends BaseResponse {

        /**
         * Byte sizes of one record, not counting the kind byte. A current threshold record is
         * 1+4+2+1 = 8 and a current fluctuation record is 1+4+2+2+4+4+2 = 19. The history layouts
         * add a 4-byte restore time, giving 12 and 23.
         */
        private static final int curThreWarnLength = 8;         // 当前阈值警报数据长度
        private static final int curFlucWarnLength = 19;        // 当前波动警报数据长度
        private static final int restThreWarnLength = 12;        // 历史阈值警报数据长度
        private static final int restFlucWarnLength = 23;        // 历史波动警报数据长度

        private byte type;
        /**
         * Both lists start empty and are never reassigned, so the getters return an empty list,
         * not null, when nothing parses or parsing stops early.
         */
        private List<WarnBean> list = new ArrayList<>();
        private List<Warn2Bean> list2 = new ArrayList<>();

        public GetWarning2Rsp(byte[] data) {
            super(data, false);

            BtLogger.i(TAG, "data=" + BytesUtils.bytes2String(data));

            // Any type other than 0, 1 or 2 leaves both lists empty.
            type = readHelper.readByte();
            if (type == 0) {
                // sum counts the threshold records and sum2 the fluctuation records in a
                // current-alarm reply. j and k count how many of each have been read.
                byte sum = readHelper.readByte();
                byte sum2 = readHelper.readByte();
                int j = 0;
                int k = 0;

                BtLogger.i(TAG, "sum=" + sum);
                BtLogger.i(TAG, "sum2=" + sum2);

                // records of both kinds are interleaved, each prefixed by its kind byte
                do {

                    // Each record is led by a kind byte: 0 for threshold, 1 for fluctuation.
                    // Parsing ends on a kind whose count is already reached, an unknown kind, or
                    // too few bytes left. For sum = 1 and sum2 = 2, the loop runs three times in
                    // whatever order the kind bytes arrive and exits once j is 1 and k is 2.
                    int dataType = readHelper.readByte();
                    if (dataType == 0 && j < sum && readHelper.getLeave() > curThreWarnLength) {

                        WarnBean bean = new WarnBean();

                        // Each record is stamped with the response's device ID from getDeviceID().
                        bean.setDeviceName(getDeviceID());
                        bean.setType(readHelper.readByte());
                        // Threshold subtypes are 0 to 3; any other value ends parsing with the
                        // records read so far.
                        if (bean.getType() != 0 && bean.getType() != 1 && bean.getType() != 2 && bean.getType() != 3) {
                            return;
                        }
                        bean.setWarningTime(readHelper.readInt());
                        bean.setValue(readHelper.readShort());
                        bean.setHighOrLow(readHelper.readByte());
                        list.add(bean);

                        j++;
                    } else if (dataType == 1 && k < sum2 && readHelper.getLeave() > curFlucWarnLength) {

                        Warn2Bean bean = new Warn2Bean();

                        bean.setDeviceName(getDeviceID());
                        bean.setType(readHelper.readByte());
                        // Fluctuation subtypes are 4 to 7; anything else ends parsing here.
                        if (bean.getType() != 4 && bean.getType() != 5 && bean.getType() != 6 && bean.getType() != 7)
                            return;
                        bean.setWarningTime(readHelper.readInt());
                        bean.setHigh(readHelper.readShort());
                        bean.setLow(readHelper.readShort());
                        bean.setHighTime(readHelper.readInt());
                        bean.setLowTime(readHelper.readInt());
                        bean.setFluctuationPeriod(readHelper.readShort());
                        list2.add(bean);

                        k++;
                    } else {
                        return;
                    }
                } while (!(j == sum && k == sum2));

            } else if (type == 1) {
                // History threshold reply: a count byte, then records of 12 bytes each. Each
                // record is read only while getLeave() is at least 12 and the count is not yet
                // reached.
                byte num = readHelper.readByte();

                BtLogger.i(TAG, "num=" + num);

                int i = 0;
                while (i < num && readHelper.getLeave() >= restThreWarnLength) {
                    WarnBean bean = new WarnBean();

                    bean.setDeviceName(getDeviceID());
                    bean.setType(readHelper.readByte());
                    if (bean.getType() != 0 && bean.getType() != 1 && bean.getType() != 2 && bean.getType() != 3) {
                        return;
                    }
                    bean.setWarningTime(readHelper.readInt());
                    bean.setRestoreTime(readHelper.readInt());
                    bean.setValue(readHelper.readShort());
                    bean.setHighOrLow(readHelper.readByte());
                    list.add(bean);

                    i++;
                }
            } else if (type == 2) {
                // History fluctuation reply: a count byte, then 23-byte records. These add a
                // restore time to the current fluctuation layout.
                byte num = readHelper.readByte();

                BtLogger.i(TAG, "num2=" + num);

                int i = 0;

                while (i < num && readHelper.getLeave() >= restFlucWarnLength) {
                    Warn2Bean bean = new Warn2Bean();

                    bean.setDeviceName(getDeviceID());
                    bean.setType(readHelper.readByte());
                    if (bean.getType() != 4 && bean.getType() != 5 && bean.getType() != 6 && bean.getType() != 7) {
                        return;
                    }
                    bean.setWarningTime(readHelper.readInt());
                    bean.setRestoreTime(readHelper.readInt());
                    bean.setHigh(readHelper.readShort());
                    bean.setLow(readHelper.readShort());
                    bean.setHighTime(readHelper.readInt());
                    bean.setLowTime(readHelper.readInt());
                    bean.setFluctuationPeriod(readHelper.readShort());
                    list2.add(bean);

                    i++;
                }
            }
        }

        public byte getType() {
            return type;
        }

        public List<WarnBean> getList() {
            return list;
        }

        public List<Warn2Bean> getList2() {
            return list2;
        }

        @Override
        public String toString() {
            return "GetWarning2Rsp{" +
                    "type=" + type +
                    ", list=" + list +
                    ", list2=" + list2 +
                    '}';
        }
    }
}

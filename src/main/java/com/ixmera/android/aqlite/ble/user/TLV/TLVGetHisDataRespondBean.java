/*
 * Parses a history-data reply payload into HisDataBean records tagged with the given device name.
 * It also tracks, for types 0 to 3, the time of the last record read of each type. The payload is
 * a series of blocks, each a one-byte type and a two-byte length followed by 7-byte records
 * (four-byte time, two-byte value, one-byte length). The constructor does all the parsing, and the
 * getters only return its results.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取历史数据回复
 */
public class TLVGetHisDataRespondBean extends BaseTLVRespondBean {

    private static final String TAG = TLVGetHisDataRespondBean.class.getSimpleName();

    public final static int ACK_ID = 0x06;

    private List<HisDataBean> list;

    /**
     * Each stays 0 when no record of its type appears, and holds the last one read rather than the
     * largest.
     */
    private int lastTempTime, lastPhTime, lastTdsTime, lastORPTime;

    public TLVGetHisDataRespondBean(byte[] data, String deviceName) {
        list = new ArrayList<>();
        lastTempTime = 0;
        lastPhTime = 0;
        lastTdsTime = 0;
        lastORPTime = 0;
        Logger.i(TAG, "data = " + BytesUtils.bytes2String(data));
        BytesReadHelper helper = new BytesReadHelper(data);
        while (helper.hasNext()) {
            byte type = helper.readByte();
            short len = helper.readShort();
            // len / 7 is the record count because each record is 4 + 2 + 1 bytes, so a len of 21
            // gives three records.
            for (int i = 0; i < len / 7; i++) {
                int reallyTime = helper.readInt();
                short value = helper.readShort();
                int length = helper.readByte();
                // Turns the signed byte into its unsigned value, so 0xFF, read as -1, becomes 255.
                if (length < 0) {
                    length += 256;
                }
                HisDataBean o = new HisDataBean();
                o.setDeviceName(deviceName);
                o.setType(type);
                o.setReallyTime(reallyTime);
                // Rounds the time down to a whole minute, so 125 becomes 120.
                o.setTime(reallyTime - reallyTime % 60);
                o.setValue(value);
                o.setLength(length);
                list.add(o);
                switch (type) {
                    case 0:
                        lastTempTime = reallyTime;
                        break;
                    case 1:
                        lastPhTime = reallyTime;
                        break;
                    case 2:
                        lastTdsTime = reallyTime;
                        break;
                    case 3:
                        lastORPTime = reallyTime;
                        break;
                }
            }
        }
    }

    public int getLastTempTime() {
        return lastTempTime;
    }

    public int getLastPhTime() {
        return lastPhTime;
    }

    public int getLastTdsTime() {
        return lastTdsTime;
    }

    public int getLastOrpTime() {
        return lastORPTime;
    }

    public List<HisDataBean> getList() {
        return list;
    }
}

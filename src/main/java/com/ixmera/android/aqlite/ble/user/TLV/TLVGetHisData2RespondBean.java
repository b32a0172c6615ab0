/*
 * Parses the response with ACK_ID 21 into HisDataBean records tagged with the given device name.
 * The payload is a run of blocks, each a type byte, a short length and length/7 records. Each
 * record holds an int time, a short value and an unsigned byte. The constructor loops until the
 * reader has no bytes left, and alongside the list it keeps, per known type, the time of the last
 * record seen.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

//获取历史数据 新增室内温湿度
public class TLVGetHisData2RespondBean extends BaseTLVRespondBean{

    private static final String TAG = TLVGetHisData2RespondBean.class.getSimpleName();

    public static final int ACK_ID = 21;

    private List<HisDataBean> list = new ArrayList<>();


    /**
     * 分别保存每种数据最后一条记录的时间
     */
    private int lastTempTime = 0;
    private int lastPhTime = 0;
    private int lastTdsTime = 0;
    private int lastOrpTime = 0;
    private int lastInterTempTime = 0;
    private int lastInterHumiTime = 0;

    public TLVGetHisData2RespondBean(byte[] data, String deviceName) {
        Logger.i(TAG, "data = " + BytesUtils.bytes2String(data));
        BytesReadHelper reader = new BytesReadHelper(data);
        while (reader.hasNext()) {
            byte type = reader.readByte();
            short l = reader.readShort();
            // Integer division counts whole records, e.g. l of 21 gives 3; a negative l runs no
            // iterations.
            for (int i = 0; i < l/7; i++) {
                int time = reader.readInt();
                int value = reader.readShort();
                // -9999 is passed through; other indoor temperatures drop by 200, and the short
                // cast wraps the result to 16 bits like the other values.
                if (type == 0x04 && value != -9999) {//室内温度值传输时+200，需要减去200
                    value -= 200;
                    value = (short) value;
                }
                int guDing = (int)reader.readByte();
                // The byte is read signed, so adding 256 maps -128..-1 to 128..255, e.g. -56
                // becomes 200.
                if (guDing < 0) {
                    guDing += 256;
                }
                Logger.i(TAG, "type = " + type + " time = " + time + " value = " + value + " l = " + guDing);
                HisDataBean temBean = new HisDataBean();
                temBean.setDeviceName(deviceName);
                temBean.setType(type);
                temBean.setReallyTime(time);
                // The exact seconds go to reallyTime, while the stored time is cut down to a whole
                // minute, e.g. 125 becomes 120.
                temBean.setTime(time - (time % 60));
                temBean.setValue((short) value);
                temBean.setLength(guDing);
                Logger.i(TAG, temBean.toString());
                list.add(temBean);
                // The last-time fields take the time of the latest record in stream order, not the
                // largest. Unknown types are still added to the list but only logged here.
                switch (type) {
                    case 0x00:
                        lastTempTime = time;
                        break;
                    case 0x01:
                        lastPhTime = time;
                        break;
                    case 0x02:
                        lastTdsTime = time;
                        break;
                    case 0x03:
                        lastOrpTime = time;
                        break;
                    case 0x04:
                        lastInterTempTime = time;
                        break;
                    case 0x05:
                        lastInterHumiTime = time;
                        break;
                    default:
                        Logger.i(TAG, "HisData type is wrong!");
                        break;
                }
            }
        }
    }

    public List<HisDataBean> getList() {
        return list;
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
        return lastOrpTime;
    }

    public int getLastInterTempTime() {
        return lastInterTempTime;
    }

    public int getLastInterHumiTime() {
        return lastInterHumiTime;
    }

    @Override
    public String toString() {
        return "TLVGetHisData2RespondBean{" +
                "list=" + list +
                ", lastTempTime=" + lastTempTime +
                ", lastPhTime=" + lastPhTime +
                ", lastTdsTime=" + lastTdsTime +
                ", lastOrpTime=" + lastOrpTime +
                ", lastInterTempTime=" + lastInterTempTime +
                ", lastInterHumiTime=" + lastInterHumiTime +
                '}';
    }
}

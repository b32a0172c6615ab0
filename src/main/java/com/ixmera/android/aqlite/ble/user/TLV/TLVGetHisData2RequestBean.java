/*
 * Builds the payload for request id 20, whose reply TLVGetHisData2RespondBean uses ACK_ID 21. The
 * payload is six slots in the order temperature, pH, TDS, ORP, indoor temperature, indoor
 * humidity, each a flag byte followed by an int time. Three constructors fill it: by a single slot
 * index, with every flag and time, or from caller-given pairs.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Date;

//获取历史数据 新增室内温湿度
public class TLVGetHisData2RequestBean extends BaseTLVRequestBean{

    private static final String TAG = TLVGetHisData2RequestBean.class.getSimpleName();

    public TLVGetHisData2RequestBean(int hisType, int time) {
        REQ_ID = 20;
        BytesWriteHelper writer = new BytesWriteHelper();
        // Only the slot whose index equals hisType gets flag 1 and the time; e.g. hisType 2 writes
        // two zero slots, then 1 and time, then three zero slots. A hisType outside 0 to 5 yields
        // all zero slots.
        for (int i = 0; i < 6; i++) {
            if (i == hisType) {
                writer.write((byte) 1);
                writer.write(time);
            } else {
                writer.write((byte) 0);
                writer.write(0);
            }
        }
        data = writer.toBytes();
        Logger.i(TAG, "data(1) = " + BytesUtils.bytes2String(data));
    }

    public TLVGetHisData2RequestBean(int tempFlag, int tempTime, int phFlag, int phTime, int tdsFlag, int tdsTime, int orpFlag, int orpTime, int interTempFlag, int interTempTime, int interHumiFlag, int interHumiTime) {
        // Times are seconds; casting to long before multiplying by 1000 avoids int overflow, since
        // e.g. 1,700,000,000 times 1000 exceeds the int range.
        Logger.i(TAG, "tempType = " + tempFlag + " tempTime = " + DateUtil.date2StrFormat(new Date((long) tempTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " phType = " + phFlag + " phTime = " + DateUtil.date2StrFormat(new Date((long) phTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " tdsType = " + tdsFlag + " tdsTime = " + DateUtil.date2StrFormat(new Date((long) tdsTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " orpType = " + orpFlag + " orpTime = " + DateUtil.date2StrFormat(new Date((long) orpTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " interTempType = " + interTempFlag + " interTempTime = " + DateUtil.date2StrFormat(new Date((long) interTempTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " interHumiType = " + interHumiFlag + " interHumiTime = " + DateUtil.date2StrFormat(new Date((long) interHumiTime * 1000), "yyyy-MM-dd HH:mm:ss"));
        REQ_ID = 20;
        BytesWriteHelper writer = new BytesWriteHelper();
        // Flags are narrowed to a byte, so only their low eight bits reach the payload.
        writer.write((byte) tempFlag);
        writer.write(tempTime);
        writer.write((byte) phFlag);
        writer.write(phTime);
        writer.write((byte) tdsFlag);
        writer.write(tdsTime);
        writer.write((byte) orpFlag);
        writer.write(orpTime);
        writer.write((byte) interTempFlag);
        writer.write(interTempTime);
        writer.write((byte) interHumiFlag);
        writer.write(interHumiTime);
        data = writer.toBytes();
        Logger.i(TAG, "data(2) = " + BytesUtils.bytes2String(data));
    }

    public TLVGetHisData2RequestBean(byte[] types, int[] times) {
        REQ_ID = 20;
        BytesWriteHelper writer = new BytesWriteHelper();
        // types and times are parallel arrays. times must be at least as long as types or an
        // ArrayIndexOutOfBoundsException is thrown, and an empty types array gives an empty
        // payload.
        for (int j = 0; j < types.length; j++) {
            writer.write(types[j]);
            writer.write(times[j]);
        }
        data = writer.toBytes();
        Logger.i(TAG, "data(3) = " + BytesUtils.bytes2String(data));
    }
}

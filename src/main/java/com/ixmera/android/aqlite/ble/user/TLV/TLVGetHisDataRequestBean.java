/*
 * Builds the payload for request id 5, the older layout with four slots (temperature, pH, TDS,
 * ORP), each a flag byte followed by an int time. One constructor flags a single slot by index;
 * the other writes each flag and time as given.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Date;

//获取历史数据
public class TLVGetHisDataRequestBean extends BaseTLVRequestBean{

    private static final String TAG = TLVGetHisDataRequestBean.class.getSimpleName();

    public TLVGetHisDataRequestBean(int hisType, int tempTime) {
        REQ_ID = 5;
        BytesWriteHelper writer = new BytesWriteHelper();
        // Only slot hisType gets flag 1 and tempTime; the others get 0 and 0. A value outside 0 to
        // 3 flags nothing.
        for (int i = 0; i < 4; i++) {
            if (i == hisType) {
                writer.write((byte) 1);
                writer.write(tempTime);
            } else {
                writer.write((byte) 0);
                writer.write(0);
            }
        }
        data = writer.toBytes();
        Logger.i(TAG, "data = " + BytesUtils.bytes2String(data));
    }

    public TLVGetHisDataRequestBean(int tempFlag, int tempTime, int phFlag, int phTime, int tdsFlag, int tdsTime, int orpFlag, int orpTime) {
        // Times are seconds turned into milliseconds for the log; the long cast comes first so the
        // multiply cannot overflow int.
        Logger.i(TAG, "tempType = " + tempFlag + " tempTime = " + DateUtil.date2StrFormat(new Date((long) tempTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " phType = " + phFlag + " phTime = " + DateUtil.date2StrFormat(new Date((long) phTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " tdsType = " + tdsFlag + " tdsTime = " + DateUtil.date2StrFormat(new Date((long) tdsTime * 1000), "yyyy-MM-dd HH:mm:ss")
                + " orpType = " + orpFlag + " orpTime = " + DateUtil.date2StrFormat(new Date((long) orpTime * 1000), "yyyy-MM-dd HH:mm:ss"));
        REQ_ID = 5;
        BytesWriteHelper writer = new BytesWriteHelper();
        // Flags narrow to a byte, and the write order fixes the wire layout.
        writer.write((byte) tempFlag);
        writer.write(tempTime);
        writer.write((byte) phFlag);
        writer.write(phTime);
        writer.write((byte) tdsFlag);
        writer.write(tdsTime);
        writer.write((byte) orpFlag);
        writer.write(orpTime);
        data = writer.toBytes();
        Logger.i(TAG, "data = " + BytesUtils.bytes2String(data));
    }
}

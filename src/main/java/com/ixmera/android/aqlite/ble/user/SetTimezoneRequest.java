/*
 * Sends the phone's current time zone to the device as request 0x83. stitchBodyData writes the
 * zone's offset in minutes, then its short display name with the sign inverted, then pads the name
 * area to 64 bytes. The reply class adds nothing to BaseResponse.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.TimeZone;

/**
 * <B>包名：</B>com.ixmera.android.aqlite.ble.user<br>
 */
public class SetTimezoneRequest extends BaseRequest<SetTimezoneRequest.SetTimezoneRsp> {

    private static final String TAG = SetTimezoneRequest.class.getSimpleName();

    public static final int REQ_ID = 0x83;
    public static final int ACK_ID = 0x84;


    public SetTimezoneRequest(BResponseListener<SetTimezoneRsp> listener, String address) {
        super(REQ_ID, ACK_ID, true, listener, address);

    }


    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();

        TimeZone timeZone = TimeZone.getDefault();
        // getOffset at the current instant includes daylight saving, so the value can change
        // across the year. UTC+8 gives 28800000 / 60000 = 480, and UTC-5:30 gives -330.
        short timezoneMinutes = (short) (timeZone.getOffset(System.currentTimeMillis()) /60000);
        BtLogger.i(TAG,"timezoneMinutes = "+timezoneMinutes);

        String timezoneAbbr = timeZone.getDisplayName(true, TimeZone.SHORT);
        BtLogger.i(TAG,"timezoneAbbr = "+timezoneAbbr);

        String tzALL = "";
        // A name like "GMT+08:00" becomes "GMT-08:00", and the reverse. A name with no sign leaves
        // tzALL empty and only logs.
        if(true==timezoneAbbr.contains("+"))
            tzALL = timezoneAbbr.replace("+","-");
        else if(true==timezoneAbbr.contains("-"))
            tzALL = timezoneAbbr.replace("-","+");
        else BtLogger.i(TAG,"timezoneAbbr is wrong! ");

        BtLogger.i(TAG,"tzALL = "+tzALL);

        writeHelper.write(timezoneMinutes);

        int length = tzALL.length();
        BtLogger.i(TAG,"length 1 = "+length);
        writeHelper.writeStringLessLengthWithoutLength(tzALL,length);
        int position = writeHelper.toBytes().length;
        BtLogger.i(TAG,"length 2 = "+position);

        // position - 2 is the byte count after the two-byte offset, so the loop fills that area up
        // to 64. A 9-character name gives position 11 and 55 zero bytes, 66 in total. A name of 64
        // bytes or more gets no padding.
        for (int i = 0; i < 64 - (position-2); i++) {//补齐
            writeHelper.write((byte) 0x00);
        }

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetTimezoneRsp extends BaseResponse {

        public SetTimezoneRsp(byte[] data) {
            super(data);

        }
    }

}

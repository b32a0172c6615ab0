/*
 * Sends request 0x09 carrying one threshold setting and expects reply 0x10. The body is a type
 * byte, a warning byte, the low and high float limits, an adjust flag byte and the adjust float,
 * followed by nine zero bytes. The reply class adds nothing to BaseResponse.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * <B>包名：</B>com.ixmera.android.aqlite.ble.user<br>
 */
public class SetThresholdRequest extends BaseRequest<SetThresholdRequest.SetThresholdRsp> {

    private static final String TAG = SetThresholdRequest.class.getSimpleName();

    public static final int REQ_ID = 0x09;
    public static final int ACK_ID = 0x10;

    private byte type;
    private byte warning;
    private float low;
    private float high;
    private byte isAdjust;
    private float adjust;

    public SetThresholdRequest(byte type, byte warning, float low, float high, byte isAdjust, float adjust, BResponseListener<SetThresholdRsp> listener, String address) {
        super(REQ_ID, ACK_ID, true, listener, address);
        this.type = type;
        this.warning = warning;
        this.low = low;
        this.high = high;
        this.isAdjust = isAdjust;
        this.adjust = adjust;
    }


    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(type);
        writeHelper.write(warning);
        writeHelper.write(low);
        writeHelper.write(high);
        writeHelper.write(isAdjust);
        writeHelper.write(adjust);
        // The nine trailing zeros are a fixed count rather than the computed multiple-of-eight
        // padding used by the sibling requests. Adding or resizing a field above therefore changes
        // the total length, and this count has to be revisited.
        for (int i = 0;i<9;i++)
            writeHelper.write((byte)0);

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetThresholdRsp extends BaseResponse {

        public SetThresholdRsp(byte[] data) {
            super(data);

        }
    }

}

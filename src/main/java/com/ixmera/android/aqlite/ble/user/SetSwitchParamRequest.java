/*
 * Serializes a SwitchParamBean into the body of request 0x59 and maps the 0x60 reply to a
 * status-only response. stitchBodyData writes the switch and set types, then three timing windows,
 * each as an on/off flag byte followed by start and end times. Next come a condition type, then
 * high/low pairs from the temp, pH, TDS and ORP getters, and finally padding to a multiple of
 * eight bytes.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.user.bean.SwitchParamBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

/**
 * <B>包名：</B>com.ixmera.android.aqlite.ble.user<br>
 */
public class SetSwitchParamRequest extends BaseRequest<SetSwitchParamRequest.SetSwitchParamRsp> {

    private static final String TAG = SetSwitchParamRequest.class.getSimpleName();

    public static final int REQ_ID = 0x59;
    public static final int ACK_ID = 0x60;

    private SwitchParamBean bean;

    public SetSwitchParamRequest(SwitchParamBean bean, BResponseListener<SetSwitchParamRsp> listener, String address) {
        super(REQ_ID, ACK_ID, true, listener, address);
        this.bean = bean;
    }


    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // Each value goes through the write overload chosen by its getter's return type, and the
        // order of these calls is the wire order. Changing a bean field's type therefore shifts
        // the width and offset of everything after it.
        writeHelper.write(bean.getSwitchType());
        writeHelper.write(bean.getSetType());
        writeHelper.write(bean.isFirstTiming()?(byte)1:(byte)0);
        writeHelper.write(bean.getFirstStartTime());
        writeHelper.write(bean.getFirstEndTime());
        writeHelper.write(bean.isSecondTiming()?(byte)1:(byte)0);
        writeHelper.write(bean.getSecondStartTime());
        writeHelper.write(bean.getSecondEndTime());
        writeHelper.write(bean.isThirdTiming()?(byte)1:(byte)0);
        writeHelper.write(bean.getThirdStartTime());
        writeHelper.write(bean.getThirdEndTime());
        writeHelper.write(bean.getConditionType());
        writeHelper.write(bean.getTempHigh());
        writeHelper.write(bean.getTempLow());
        writeHelper.write(bean.getpHHigh());
        writeHelper.write(bean.getpHLow());
        writeHelper.write(bean.getTdsHigh());
        writeHelper.write(bean.getTdsLow());
        writeHelper.write(bean.getOrpHigh());
        writeHelper.write(bean.getOrpLow());

        // Uses the same rounding as the other requests here: a 27-byte body gets 5 zero bytes to
        // reach 32, and a body that is already a multiple of eight gets none.
        int remainder = writeHelper.toBytes().length % 8;
        remainder = 8 - remainder;
        for (int i = 0; i < ((remainder == 8) ? 0 : remainder); i++) {
            writeHelper.write((byte) 0x00);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetSwitchParamRsp extends BaseResponse {

        /**
         * Holds only the inherited status. It passes true to the base constructor, unlike
         * SetSwitchRsp, which passes false and then reads its own fields.
         */
        public SetSwitchParamRsp(byte[] data) {
            super(data, true);

        }

        @Override
        public String toString() {
            return "SetSwitchParamRsp{" +
                    "status=" + (int)status +
                    '}';
        }
    }

}

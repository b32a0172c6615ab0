/*
 * Sends the full settings of every switch in one request (command 0x79, reply 0x80).
 * stitchBodyData writes each SwitchParamBean in list order, using the field order
 * GetSwitchParamRsp reads, then zero-pads the body to a multiple of 8 bytes. The reply adds
 * nothing beyond what the base response parses. Its toString shows only status.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.user.bean.SwitchParamBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.List;

public class SetAllSwitchParamRequest extends BaseRequest<SetAllSwitchParamRequest.SetAllSwitchParamRsp> {
    public final static int REQ_ID = 0x79;
    public final static int ACK_ID = 0x80;

    private static final String TAG = SetAllSwitchParamRequest.class.getSimpleName();

    /**
     * May be null or empty; either gives an empty body.
     */
    private List<SwitchParamBean> list;

    public SetAllSwitchParamRequest(List<SwitchParamBean> list, BResponseListener<SetAllSwitchParamRsp> listener, String deviceId) {
        super(REQ_ID, ACK_ID, true, listener, deviceId);
        this.list = list;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SwitchParamBean bean = list.get(i);
                // Records follow each other with no count or separator. The field order matches
                // GetSwitchParamRsp, where one record is 34 bytes.
                writeHelper.write(bean.getSwitchType());
                writeHelper.write(bean.getSetType());
                // Timing flags go out as 1 for on and 0 for off, and 1 is the value
                // GetSwitchParamRsp reads as on.
                writeHelper.write((byte) (bean.isFirstTiming() ? 1 : 0));
                writeHelper.write(bean.getFirstStartTime());
                writeHelper.write(bean.getFirstEndTime());

                writeHelper.write((byte) (bean.isSecondTiming() ? 1 : 0));
                writeHelper.write(bean.getSecondStartTime());
                writeHelper.write(bean.getSecondEndTime());

                writeHelper.write((byte) (bean.isThirdTiming() ? 1 : 0));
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
            }
        }

        // pad the body to a multiple of 8 bytes
        int leave = writeHelper.toBytes().length % 8;
        // An empty list gives length 0, then leave 8 and no padding, so the body stays empty. A
        // 34-byte body gives 34 % 8 = 2, so 8 - 2 = 6 zeros bring it to 40.
        leave = 8 - leave;
        for (int i = 0; i < (leave == 8 ? 0 : leave); i++) {
            writeHelper.write((byte) 0);
        }

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class SetAllSwitchParamRsp extends BaseResponse {

        public SetAllSwitchParamRsp(byte[] data) {
            // Passes true to the base constructor, unlike the get responses, and reads no fields
            // of its own.
            super(data, true);

            BtLogger.i(TAG, "data=" + BytesUtils.bytes2String(data));
        }

        @Override
        public String toString() {
            return "SetAllSwitchParamRsp{" +
                    "status=" + status +
                    '}';
        }
    }
}

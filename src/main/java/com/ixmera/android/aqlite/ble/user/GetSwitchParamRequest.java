/*
 * Builds the request with command ID 0x61 that asks the device for the settings of one switch, and
 * parses the 0x62 reply into a SwitchParamBean. The caller supplies the switch type, a listener
 * and the device ID. The IDs and listener go to the base class, and stitchBodyData supplies the
 * body bytes. The nested response reads the reply's fields from readHelper in a fixed order and
 * keeps them in one bean that getBean returns.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.user.bean.SwitchParamBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

public class GetSwitchParamRequest extends BaseRequest<GetSwitchParamRequest.GetSwitchParamRsp> {
    public final static int REQ_ID = 0x61;
    public final static int ACK_ID = 0x62;

    private static final String TAG = GetSwitchParamRequest.class.getSimpleName();

    /**
     * Written as the only data byte of the body, before the zero padding.
     */
    private byte switchType;

    public GetSwitchParamRequest(byte switchType, BResponseListener<GetSwitchParamRsp> listener, String deviceId) {
        super(REQ_ID, ACK_ID, true, listener, deviceId);
        this.switchType = switchType;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        writeHelper.write(switchType);

        // pad the body to a multiple of 8 bytes
        int leave = writeHelper.toBytes().length % 8;
        // With one byte written, 1 % 8 = 1 and 8 - 1 = 7, so seven zeros follow and the body is 8
        // bytes. A length that is already a multiple of 8 gives 8 here, and the loop bound turns
        // that into no padding.
        leave = 8 - leave;
        for (int i = 0; i < (leave == 8 ? 0 : leave); i++) {
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetSwitchParamRsp extends BaseResponse {

        private SwitchParamBean bean = new SwitchParamBean();

        /**
         * Fields are read in wire order, 34 bytes in all. The order is switch type, set type, and
         * three timing slots, each a flag byte plus start and end shorts. Then come a condition
         * type and high/low short pairs for temperature, pH, TDS and ORP. Moving any line shifts
         * every later field.
         */
        public GetSwitchParamRsp(byte[] data) {
            super(data, false);
            bean.setSwitchType(readHelper.readByte());
            bean.setSetType(readHelper.readByte());

            // Only a flag byte equal to 1 turns the slot on; 0 or any other value reads as off.
            bean.setFirstTiming(readHelper.readByte() == 1);
            bean.setFirstStartTime(readHelper.readShort());
            bean.setFirstEndTime(readHelper.readShort());

            bean.setSecondTiming(readHelper.readByte() == 1);
            bean.setSecondStartTime(readHelper.readShort());
            bean.setSecondEndTime(readHelper.readShort());

            bean.setThirdTiming(readHelper.readByte() == 1);
            bean.setThirdStartTime(readHelper.readShort());
            bean.setThirdEndTime(readHelper.readShort());

            bean.setConditionType(readHelper.readByte());
            bean.setTempHigh(readHelper.readShort());
            bean.setTempLow(readHelper.readShort());
            bean.setpHHigh(readHelper.readShort());
            bean.setpHLow(readHelper.readShort());
            bean.setTdsHigh(readHelper.readShort());
            bean.setTdsLow(readHelper.readShort());
            bean.setOrpHigh(readHelper.readShort());
            bean.setOrpLow(readHelper.readShort());
        }

        public SwitchParamBean getBean() {
            return bean;
        }

        @Override
        public String toString() {
            return "GetSwitchParamRsp{" +
                    "bean=" + bean +
                    '}';
        }
    }
}

/*
 * Requests every switch's parameters as 0x77 with an 8-byte zero body, and decodes the 0x78 reply
 * into a list of SwitchParamBean records. The reply is read as back-to-back 37-byte records until
 * fewer than 37 bytes remain. Each record holds switch identity and state bytes, three timed
 * on/off slots, and a condition type with high and low limits for four readings.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.user.bean.SwitchParamBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.ArrayList;
import java.util.List;

public class GetAllSwitchParamRequest extends BaseRequest<GetAllSwitchParamRequest.GetAllSwitchParamRsp> {
    private static final String TAG = GetAllSwitchParamRequest.class.getSimpleName();
    public static final int REQ_ID = 0x77;
    public static final int ACK_ID = 0x78;


    public GetAllSwitchParamRequest(BResponseListener<GetAllSwitchParamRsp> listener, String t) {
        super(REQ_ID, ACK_ID, true, listener, t);
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // The request takes no arguments, so the body is just 8 zero bytes.
        for (int i = 0; i < 8; i++){
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }


    public static class GetAllSwitchParamRsp extends BaseResponse {
        /**
         * Equals the total read in one loop pass: 9 readByte calls of one byte each plus 14
         * readShort calls of two bytes each, 9 + 28 = 37.
         */
        private static final int beanLength = 37;
        private List<SwitchParamBean> list = new ArrayList<>();

        public GetAllSwitchParamRsp(byte[] data) {
            super(data, false);
            BtLogger.i(GetAllSwitchParamRequest.TAG,"data="+BytesUtils.bytes2String(data));
            // Reads whole records only. An 80-byte remainder yields 2 beans and leaves 6 bytes
            // unread, and fewer than 37 bytes gives an empty list.
            while (readHelper.getLeave()>=beanLength){
                SwitchParamBean bean = new SwitchParamBean();
                bean.setSwitchType(readHelper.readByte());
                // Each flag byte counts as true only when it is exactly 1, and any other value
                // reads as false.
                bean.setOnline(readHelper.readByte()==1);
                bean.setOpen(readHelper.readByte()==1);
                bean.setSwitchType(readHelper.readByte());
                bean.setSetType(readHelper.readByte());
                bean.setFirstTiming(readHelper.readByte()==1);
                // Each of the three timing slots is a flag byte followed by a start short and an
                // end short.
                bean.setFirstStartTime(readHelper.readShort());
                bean.setFirstEndTime(readHelper.readShort());
                bean.setSecondTiming(readHelper.readByte()==1);
                bean.setSecondStartTime(readHelper.readShort());
                bean.setSecondEndTime(readHelper.readShort());
                bean.setThirdTiming(readHelper.readByte()==1);
                bean.setThirdStartTime(readHelper.readShort());
                bean.setThirdEndTime(readHelper.readShort());
                // The condition byte comes before four high/low pairs of shorts, read in the order
                // temperature, pH, TDS and ORP.
                bean.setConditionType(readHelper.readByte());
                bean.setTempHigh(readHelper.readShort());
                bean.setTempLow(readHelper.readShort());
                bean.setpHHigh(readHelper.readShort());
                bean.setpHLow(readHelper.readShort());
                bean.setTdsHigh(readHelper.readShort());
                bean.setTdsLow(readHelper.readShort());
                bean.setOrpHigh(readHelper.readShort());
                bean.setOrpLow(readHelper.readShort());
                list.add(bean);
            }
        }

        public List<SwitchParamBean> getList() {
            return list;
        }


        @Override
        public String toString() {
            return "GetAllSwitchParamRsp{" +
                    "list=" + list +
                    '}';
        }
    }
}

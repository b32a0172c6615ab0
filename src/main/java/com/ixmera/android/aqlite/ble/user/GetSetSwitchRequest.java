/*
 * Requests the state of the device's switches with an 8-byte all-zero body and parses the reply
 * into SetSwitchBean entries. The reply is a one-byte count followed by three bytes per switch:
 * type, online flag and open flag.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.user.bean.SetSwitchBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户端获取全局开关状态,请求ID 01010100 ，响应ID 01010101
 *
 * 请求时 参数（8个）
 * 保留 byte    ８   全为0
 *
 */
public class GetSetSwitchRequest extends BaseRequest<GetSetSwitchRequest.GetSetSwitchRsp> {

    private static final String TAG = GetSetSwitchRequest.class.getSimpleName();


    public static final int REQ_ID = 0x54;//请求
    public static final int ACK_ID = 0x55;//响应


    public GetSetSwitchRequest(BResponseListener<GetSetSwitchRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);
    }

    @Override
    protected byte[] stitchBodyData() {

        BytesWriteHelper writeHelper = new BytesWriteHelper();

        for (int i = 0; i < 8; i++) {
            writeHelper.write((byte) 0);//保留
        }

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetSetSwitchRsp extends BaseResponse {

        private int num;

        /**
         * The list is created at declaration, so it is empty rather than null when the reply holds
         * no entries.
         */
        List<SetSwitchBean> list = new ArrayList<>();

        public GetSetSwitchRsp(byte[] data) {
            super(data,false);
            BtLogger.i(TAG,"data="+BytesUtils.bytes2String(data));
            //总共的开关个数
            num = readHelper.readByte();

            // remaining counts the bytes after the count byte and drops by 3 per entry, so a count
            // larger than the payload stops at the last complete entry. For example, 8 bytes with
            // a count of 4 leave 7 bytes and yield two entries. A count byte above 127 reads as
            // negative and yields none.
            int remaining = data.length - 1;
            for (int i = 0; i < num && remaining >= 3; i++) {
                remaining -= 3;
                // The flags are compared with exactly 1, so 0, 2 or any other value maps to false.
                SetSwitchBean bean = new SetSwitchBean();
                //类型
                bean.setType(readHelper.readByte());
                //是否在线
                bean.setOnLine(readHelper.readByte() == 1);
                //开关状态
                bean.setOpen(readHelper.readByte() == 1);

                list.add(bean);
            }
        }

        public int getNum() {
            return num;
        }

        public List<SetSwitchBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            return "GetSetSwitchRsp{" +
                    "num=" + num +
                    ", list=" + list +
                    '}';
        }

    }
}

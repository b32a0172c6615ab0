/*
 * Fetches bound users by a one-byte number as 0x75, and parses the 0x76 reply. That reply starts
 * with two header bytes, a total and a number, followed by fixed 32-byte user records.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.user.bean.BindUserBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.ArrayList;
import java.util.List;

public class GetBindUser2Request extends BaseRequest<GetBindUser2Request.GetBindUser2Rsp> {
    private static final String TAG = GetBindUser2Request.class.getSimpleName();
    public static final int REQ_ID = 0x75;
    public static final int ACK_ID = 0x76;
    private byte num;

    public GetBindUser2Request(byte num, BResponseListener<GetBindUser2Rsp> listener, String t) {
        super(REQ_ID, ACK_ID, true, listener, t);
        this.num = num;
    }


    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // The body is the number byte plus 7 zero bytes, 8 bytes in all.
        writeHelper.write(num);
        for (int i = 0; i < 7; i++) {
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetBindUser2Rsp extends BaseResponse {
        List<BindUserBean> list = new ArrayList<>();
        private int sum;// 总数
        private int num;

        public GetBindUser2Rsp(byte[] data) {
            super(data, false);
            // Both header bytes are read before leave is taken, so they never count toward the
            // records. Each is widened from a signed byte.
            sum = readHelper.readByte();
            num = readHelper.readByte();
            int leave = readHelper.getLeave();
            BtLogger.i(GetBindUser2Request.TAG, "leave = " + leave);
            // Each record holds an ID string read at length 24 and two ints. Integer division
            // drops any tail, so 70 remaining bytes give 2 records and 6 unread bytes.
            for (int i = 0; i < leave / 32; i++) {
                BindUserBean bean = new BindUserBean();
                bean.setUserID(readHelper.readString(24));
                bean.setUpdateTime(readHelper.readInt());
                bean.setBindTime(readHelper.readInt());
                BtLogger.i(GetBindUser2Request.TAG, bean.toString());
                list.add(bean);
            }
        }

        public List<BindUserBean> getList() {
            return list;
        }

        public int getSum() {
            return sum;
        }

        public int getNum() {
            return num;
        }
    }
}

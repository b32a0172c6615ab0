/*
 * Requests the bound-user list as 0x44 with an 8-byte zero body. It parses the 0x45 reply as
 * back-to-back 32-byte user records with no header bytes, unlike the 0x76 reply read by
 * GetBindUser2Request.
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

public class GetBindUserRequest extends BaseRequest<GetBindUserRequest.GetBindUserRsp> {
    private static final String TAG = GetBindUserRequest.class.getSimpleName();
    public static final int REQ_ID = 0x44;
    public static final int ACK_ID = 0x45;


    public GetBindUserRequest(BResponseListener<GetBindUserRsp> listener, String t) {
        super(REQ_ID, ACK_ID, true, listener, t);
    }


    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        // The request takes no arguments, so the body is 8 zero bytes.
        for (int i = 0; i < 8; i++){
            writeHelper.write((byte) 0);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetBindUserRsp extends BaseResponse {
        List<BindUserBean> list = new ArrayList<>();
        public GetBindUserRsp(byte[] data) {
            super(data, false);
            // The record count is leave / 32, rounded down. 96 bytes give 3 records, 100 bytes
            // give 3 and leave 4 unread, and fewer than 32 bytes give an empty list.
            int leave = readHelper.getLeave();
            BtLogger.i(GetBindUserRequest.TAG, "leave = " + leave);
            for (int i = 0; i < leave / 32; i++){
                BindUserBean bean = new BindUserBean();
                // Each record is the user ID string read at length 24, then the update time and
                // the bind time as ints.
                bean.setUserID(readHelper.readString(24));
                bean.setUpdateTime(readHelper.readInt());
                bean.setBindTime(readHelper.readInt());
                BtLogger.i(GetBindUserRequest.TAG, bean.toString());
                list.add(bean);
            }
        }

        public List<BindUserBean> getList() {
            return list;
        }
    }
}

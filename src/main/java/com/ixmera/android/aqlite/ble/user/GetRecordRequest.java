/*
 * Requests event records from a start timestamp and parses them into RecordBean objects. The
 * 16-byte body is a record type byte fixed at 0, the int start time and eleven zero bytes.
 * GetRecordRsp reads a one-byte count, then for each record a type byte, an int time and a length
 * byte followed by that many bytes of text. It tracks a remaining-byte budget so that a truncated
 * or inconsistent reply ends the loop instead of reading past the data.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.bean.db.RecordBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 用户端获取指定次数大事记,请求ID 10000001 ，响应ID 10000010
 *
 * 请求时 参数（16个）
 * 名称	类型	长度	说明
 * 记录类型 byte    1    0表示本地记录类型（目前类型为0 ）
 * 次数开始时间	int 4 时间戳
 * 保留  Byte[]   11   全为0
 *
 */
public class GetRecordRequest extends BaseRequest<GetRecordRequest.GetRecordRsp> {

    private static final String TAG = GetRecordRequest.class.getSimpleName();


    public static final int REQ_ID = 0x81;//请求
    public static final int ACK_ID = 0x82;//响应


    //0表示本地记录（目前仅有一种）
    private byte type;

    //时间戳
    private int startTime;

    public GetRecordRequest(int startTime, BResponseListener<GetRecordRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);

        // Only type 0 is ever set, because no constructor takes a type.
        this.type = 0;
        this.startTime = startTime;
    }

    @Override
    protected byte[] stitchBodyData() {

        BytesWriteHelper writeHelper = new BytesWriteHelper();

        //写入 记录类型
        writeHelper.write(type);

        //写入 次数开始时间
        writeHelper.write(startTime);

        for (int i = 0; i < 11; i++) {
            writeHelper.write((byte) 0);//保留
        }

        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }

    public static class GetRecordRsp extends BaseResponse {

        private int num;

        List<RecordBean> list;

        public GetRecordRsp(byte[] data) {
            super(data,false);
            list = new ArrayList<>();
            BtLogger.i(TAG,"data="+ BytesUtils.bytes2String(data));
            //总共的记录
            num = readHelper.readByte();
            // num is widened from a signed byte, so a count above 127 reads as negative and no
            // records are parsed.
            int remaining = data.length - 1;
            for (int i = 0; i < num && remaining >= 6; i++) {
                //记录类型
                byte type = readHelper.readByte();
                //记录时间
                int time = readHelper.readInt();
                //数据长度
                byte length = readHelper.readByte();
                remaining -= 6;
                // Each record's 6 header bytes are charged before its text. A negative length, or
                // one longer than what is left, ends parsing and keeps the earlier records. For
                // example, with 10 bytes left, the header leaves 4, so a length of 5 stops here.
                if (length < 0 || length > remaining) {
                    break;
                }
                remaining -= length;
                //记录内容
                String content = readHelper.readString(length);

                // Each RecordBean gets the device ID from BaseResponse along with the parsed type,
                // time and content.
                RecordBean recordBean = new RecordBean(getDeviceID(),type,time,content);
                list.add(recordBean);
            }
        }

        public int getNum() {
            return num;
        }


        public List<RecordBean> getList() {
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

/*
 * Bundles several sub-requests into one request 0x40 and splits the 0x41 reply into typed response
 * beans. stitchBodyData writes a count byte, then for each BaseTLVRequestBean its id byte, a short
 * data length and the data, and pads the result to a multiple of eight. TLVRps reverses this
 * layout: it reads a count, then for each entry an ack byte, a short length and that many bytes.
 * It picks a bean class by the ack value and collects the beans in reply order in rspList.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.user.TLV.BaseTLVRequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.BaseTLVRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData3RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData4RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurData5RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetCurDataRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisDataRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetThreshold2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetThresholdRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVSetThreshold2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVSetThresholdRespondBean;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;
import com.ixmera.android.aqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * <B>包名：</B>com.ixmera.android.aqlite.ble.user<br>
 */
public class TLVRequest extends BaseRequest<TLVRequest.TLVRps> {
    private static final String TAG = TLVRequest.class.getSimpleName();

    public static final int REQ_ID = 0x40;
    public static final int ACK_ID = 0x41;

    /**
     * The list is kept by reference, and stitchBodyData reads it only when the body is built, so
     * any change made to it before then is what gets sent.
     */
    private List<BaseTLVRequestBean> list;

    public TLVRequest(List<BaseTLVRequestBean> list, BResponseListener<TLVRps> listener, String address) {
        super(REQ_ID,ACK_ID, true, listener, address);
        this.list = list;
    }


    /**
     * A variant with no listener or ack id, which passes only the request id, the flag and the
     * address to the base constructor.
     */
    public TLVRequest(List<BaseTLVRequestBean> list, String address) {
        super(REQ_ID, true, address);
        this.list = list;
    }

    @Override
    protected byte[] stitchBodyData() {
        BytesWriteHelper writeHelper = new BytesWriteHelper();
        int size = list.size();
        // The count is cast to a byte: 256 entries would be sent as 0, and 200 would read back as
        // -56 through a signed byte, yet every entry is still written.
        writeHelper.write((byte) size);
        for(int i=0;i<list.size();i++){
            BaseTLVRequestBean bean = list.get(i);
            writeHelper.write((byte) bean.getREQ_ID());
            writeHelper.write((short) bean.getData().length);
            writeHelper.write(bean.getData());
        }

        int remainder = writeHelper.toBytes().length % 8;
        remainder = 8 - remainder;
        for (int i = 0; i < ((remainder == 8) ? 0 : remainder); i++) {
            writeHelper.write((byte) 0x00);
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }



    public static class TLVRps extends BaseResponse {

        /**
         * Field initializers run after super(...) returns and before the constructor body, so the
         * list exists before the loop adds to it. If parsing stops early, the beans already added
         * stay in the list.
         */
        private List<BaseTLVRespondBean> rspList = new ArrayList<>();

        public TLVRps(byte[] data) {
            super(data,false);
            Logger.i(TAG, "data = " + BytesUtils.bytes2String(data));
            // size is a signed byte, so a count above 127 is negative and the loop does not run.
            byte size = readHelper.readByte();
            // consumed counts the bytes taken from data, starting at 1 for the count byte, and is
            // checked against data.length before each read. With an 8-byte reply holding count 1,
            // ack 2 and length 4, consumed goes 1, 4, then 8, and both checks pass because 4 + 4
            // does not exceed 8.
            int consumed = 1;
            for(int i=0;i<size;i++){//解析多个指令
                if (data == null || consumed + 3 > data.length) {
                    return;
                }
                byte ack = readHelper.readByte();
                short length = readHelper.readShort();
                consumed += 3;
                // A negative length, or one that runs past the end, ends parsing without throwing
                // and keeps the entries parsed so far.
                if (length < 0 || consumed + length > data.length) {
                    return;
                }
                byte[] rspData = readHelper.readbytes(length);
                consumed += length;
                Logger.i(TAG, "ack = " + ack + " length = "+ length+" rspData = " + BytesUtils.bytes2String(rspData));
                BaseTLVRespondBean bean = null;
                // unknown ack ids stop parsing
                switch (ack) {
                    case 2:
                        bean = new TLVGetCurDataRespondBean(rspData);
                        break;
                    case 4:
                        bean =  new TLVGetThresholdRespondBean(rspData);
                        break;
                    case 8:
                        bean = new TLVSetThresholdRespondBean(rspData);
                        break;
                    case 6:
                        // History beans also receive this response's device ID; the other beans
                        // are built from rspData alone.
                        bean = new TLVGetHisDataRespondBean(rspData,getDeviceID());
                        break;
                    case 14:
                        bean = new TLVSetThreshold2RespondBean(rspData);
                        break;
                    case 12:
                        bean =  new TLVGetThreshold2RespondBean(rspData);
                        break;
                    case 21:
                        bean = new TLVGetHisData2RespondBean(rspData,getDeviceID());
                        break;
                    case 17:
                        bean = new TLVGetCurData2RespondBean(rspData);
                        break;
                    case 19:
                        bean = new TLVGetCurData3RespondBean(rspData);
                        break;
                    case 23:
                        bean = new TLVGetCurData4RespondBean(rspData);
                        break;
                    case 25:
                        bean = new TLVGetCurData5RespondBean(rspData);
                        break;
                    default:
                        return;
                }
                rspList.add(bean);
            }
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<BaseTLVRespondBean> getRspList() {
            return rspList;
        }

        @Override
        public String toString() {
            return "TLVRps{" +
                    "rspList=" + rspList +
                    '}';
        }
    }

}

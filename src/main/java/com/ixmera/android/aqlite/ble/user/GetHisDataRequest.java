/*
 * Requests minute-level history for one day, identified by a start-of-day timestamp and an hour,
 * and parses the reply into MinBean records. The request carries an int timestamp, a short hour
 * and two zero bytes; the second constructor derives both values from any timestamp within the
 * day. GetHisDataRsp reads a package count, then for each package a record count followed by that
 * many 20-byte records. It keeps a running byte budget so that counts larger than the payload stop
 * the loops early.
 */
package com.ixmera.android.aqlite.ble.user;

import com.ixmera.android.aqlite.bean.db.MinBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BaseRequest;
import com.ixmera.android.aqlite.ble.core.base.BaseResponse;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;
import com.ixmera.android.aqlite.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户端获取分钟级历史数据数据个数 请求ID 00010001 响应ID 00010010
 * <p/>
 * 请求时 参数（8个）
 * 名称	类型	长度	说明
 * 时间 int   4 时间戳
 * 时	Short     2    2012年8月24日 13:10  时 13
 * 保留 Byte[] 2 0000
 *
 */
public class GetHisDataRequest extends BaseRequest<GetHisDataRequest.GetHisDataRsp> {

    private static final String TAG = GetHisDataRequest.class.getSimpleName();


    public static final int REQ_ID = 0x11;//请求
    public static final int ACK_ID = 0x12;//响应



    private int time;

    private short hour;

    public GetHisDataRequest(int time,short hour,BResponseListener<GetHisDataRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);

        this.time = time;//时间戳 1970 通用时间戳
        this.hour = hour;//时间戳转换成日期之后的 小时
    }

    /**
     *
     * @param time 需要以 1970 为基准的时间戳
     */
    public GetHisDataRequest(int time,BResponseListener<GetHisDataRsp> responseListener, String address) {
        super(REQ_ID, ACK_ID, true, responseListener, address);

        // Below, the seconds value is widened to long before multiplying by 1000. In int
        // arithmetic, any value above 2,147,483 would overflow.
        BtLogger.i(TAG,"time = "+time);

        //保存的是当天 00:00:00 的时间戳
        this.time = DateUtil.date2DayStartstamp(new Date(((long)time * 1000)));

        //处理一下当前如果是当天的时间戳且未结束，则取得是当前时间
        int time1 = DateUtil.date2DayStartstamp(new Date());

        BtLogger.i(TAG,"time = "+this.time + "  todayTime = "+time1);

        // The hour comes from the clock only when the requested day's start equals today's start.
        // For example, a request at 13:10 today sends hour 13. Any other day, past or future,
        // sends 24, one above the largest value getHours returns. getHours uses the default time
        // zone.
        if(time1 == this.time){
            this.hour = (short) new Date().getHours();

            BtLogger.i(TAG,"(short) new Date().getHours() = "+this.hour);
        }else {
            this.hour = 24;
        }

        BtLogger.i(TAG,"time = "+this.time + "  hour = "+this.hour);

    }

    @Override
    protected byte[] stitchBodyData() {

        BtLogger.i(TAG,"stitchBodyData  time = "+this.time + "  hour = "+this.hour);

        BytesWriteHelper writeHelper = new BytesWriteHelper();

        //请求数据时间
        writeHelper.write(this.time);

        //时
        writeHelper.write(this.hour);
        for (int i = 0; i < 2; i++) {
            writeHelper.write((byte) 0);//保留
        }
        BtLogger.i(TAG, "writeHelper.toBytes()=" + BytesUtils.bytes2String(writeHelper.toBytes()));
        return writeHelper.toBytes();
    }


    public static class GetHisDataRsp extends BaseResponse {

        private int hour;

        private int pkgNum;

        private List<MinBean> mMinBeanList;

        public GetHisDataRsp(byte[] data) {
            super(data, false);

            BtLogger.i(TAG,"GetHisDataRsp");

            // pkgNum comes from a signed short, so a count with the high bit set becomes negative
            // and the outer loop does not run.
            pkgNum = readHelper.readShort();//包数量
            mMinBeanList = new ArrayList<>();
            // remaining tracks every read as a byte budget: 2 per record count and 20 per record
            // (one int and four floats). For example, a 44-byte reply with pkgNum 1 and num 3
            // leaves 42, then 40 after the count. Two records are read, and the third stops the
            // inner loop at 0.
            int remaining = data.length - 2;
            for (int i = 0; i < pkgNum && remaining >= 2; i++) {
                short num = readHelper.readShort();//每包数量
                remaining -= 2;
                for (int j = 0; j < num && remaining >= 20; j++) {
                    remaining -= 20;
                    MinBean minBean = new MinBean();
                    // Each record is tagged with the device ID from BaseResponse before its fields
                    // are read.
                    minBean.setDeviceName(getDeviceID());

                    minBean.setTime(readHelper.readInt());
                    minBean.setTemp(readHelper.readFloat());
                    minBean.setPh(readHelper.readFloat());
                    minBean.setTds(readHelper.readFloat());
                    minBean.setOrp(readHelper.readFloat());

                    // Temperature is rounded to one decimal, pH to two, and TDS and ORP to whole
                    // numbers. Readings of 25.46, 7.1, 300.4 and 249.6 give the info string
                    // "temp=25.5+ph=7.10+tds=300+orp=250".
                    DecimalFormat temp = new DecimalFormat("##0.0");
                    DecimalFormat tds = new DecimalFormat("##0");
                    DecimalFormat ph = new DecimalFormat("##0.00");

                    minBean.setInfo("temp=" + temp.format(minBean.getTemp()) + "+ph=" + ph.format(minBean.getPh())
                            + "+tds=" + tds.format(minBean.getTds()) + "+orp=" + tds.format(minBean.getOrp()));

                    mMinBeanList.add(minBean);
                }

            }
            BtLogger.i(TAG,"GetHisDataRsp over");

        }

        public List<MinBean> getMinBeanList() {
            return mMinBeanList;
        }

        @Override
        public String toString() {
            return "GetHisDataRsp{" +
                    "mMinBeanList=" + mMinBeanList +
                    '}';
        }
    }

}

/*
 * Decodes the response with ACK_ID 19, one above request id 18 from TLVGetCurData3RequestBean. It
 * reads seven short values in sequence. First come the four readings of the older layout, then
 * indoor temperature and humidity, and only then the version, which sits two values later than in
 * TLVGetCurData2RespondBean.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

public class TLVGetCurData3RespondBean extends BaseTLVRespondBean{

    private static final String TAG = TLVGetCurData3RespondBean.class.getSimpleName();

    public static final int ACK_ID = 19;

    private short temp;//水temp
    private short pH;//pH值
    private short TDS;//测量tds
    private short ORP;//水ORP
    private short interTemp;//室内温度
    private short interHumi;//室内湿度
    private int version;//版本号

    public TLVGetCurData3RespondBean(byte[] data) {
        Logger.i(TAG, "TLVGetCurData3RespondBean data = " + BytesUtils.bytes2String(data));
        BytesReadHelper reader = new BytesReadHelper(data);
        temp = reader.readShort();
        pH = reader.readShort();
        TDS = reader.readShort();
        ORP = reader.readShort();
        // These two reads must stay between ORP and version; moving them shifts every later field.
        // Unlike the v5 bean, no offset of 200 is removed here.
        interTemp = reader.readShort();
        interHumi = reader.readShort();
        version = reader.readShort();
    }

    public short getTemp() {
        return temp;
    }

    public short getpH() {
        return pH;
    }

    public short getTDS() {
        return TDS;
    }

    public short getORP() {
        return ORP;
    }

    public short getInterTemp() {
        return interTemp;
    }

    public short getInterHumi() {
        return interHumi;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "TLVGetCurData3RespondBean{" +
                ", temp=" + temp +
                ", pH=" + pH +
                ", TDS=" + TDS +
                ", ORP=" + ORP +
                ", interTemp=" + interTemp +
                ", interHumi=" + interHumi +
                ", version=" + version +
                '}';
    }
}

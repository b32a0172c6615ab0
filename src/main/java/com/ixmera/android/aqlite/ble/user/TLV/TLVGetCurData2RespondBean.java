/*
 * Decodes the response with ACK_ID 17, one above the request id 16 sent by
 * TLVGetCurData2RequestBean. The constructor reads five short values one after another from the
 * payload and keeps them for the getters. The read order is the wire layout, so reordering the
 * statements shifts every field.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

public class TLVGetCurData2RespondBean extends BaseTLVRespondBean{

    private static final String TAG = TLVGetCurData2RespondBean.class.getSimpleName();

    public static final int ACK_ID = 17;

    private short temp;//水temp
    private short pH;//pH值
    private short TDS;//测量tds
    private short ORP;//水ORP
    private int version;//版本号

    public TLVGetCurData2RespondBean(byte[] data) {
        Logger.i(TAG, "TLVGetCurData2RespondBean data = " + BytesUtils.bytes2String(data));
        BytesReadHelper reader = new BytesReadHelper(data);
        temp = reader.readShort();
        pH = reader.readShort();
        TDS = reader.readShort();
        ORP = reader.readShort();
        // The version is read as a short and widened to int, so its sign is kept: a raw value with
        // the top bit set becomes negative.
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

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "TLVGetCurData2RespondBean{" +
                "temp=" + temp +
                ", pH=" + pH +
                ", TDS=" + TDS +
                ", ORP=" + ORP +
                ", version=" + version +
                '}';
    }


}

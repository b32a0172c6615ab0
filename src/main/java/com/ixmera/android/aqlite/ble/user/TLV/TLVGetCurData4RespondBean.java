/*
 * Decodes the response with ACK_ID 23, one above request id 22 from TLVGetCurData4RequestBean. The
 * constructor reads nine short values in order: six readings, then the software, hardware and
 * image version numbers. It widens each version to int and keeps it for the getters.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

public class TLVGetCurData4RespondBean extends BaseTLVRespondBean{

    private static final String TAG = TLVGetCurData4RespondBean.class.getSimpleName();

    public static final int ACK_ID = 23;

    private short temp;//水temp
    private short pH;//pH值
    private short TDS;//测量tds
    private short ORP;//水ORP
    private short interTemp;//室内温度
    private short interHumi;//室内湿度

    /**
     * Kept as int but filled from 16-bit values, so they stay within the short range of -32768 to
     * 32767.
     */
    private int softVersion;
    private int hardVersion;
    private int imageVersion;

    public TLVGetCurData4RespondBean(byte[] data) {
        Logger.i(TAG, "TLVGetCurData4RespondBean data = " + BytesUtils.bytes2String(data));
        BytesReadHelper reader = new BytesReadHelper(data);
        temp = reader.readShort();
        pH = reader.readShort();
        TDS = reader.readShort();
        ORP = reader.readShort();
        interTemp = reader.readShort();
        interHumi = reader.readShort();

        // The three versions follow the six readings directly, in software, hardware, image order.
        // Each cast from short sign-extends, so a raw value whose top bit is set, e.g. 40000 read
        // unsigned, comes back as -25536.
        softVersion = (int) reader.readShort();
        hardVersion = (int) reader.readShort();
        imageVersion = (int) reader.readShort();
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

    public int getSoftVersion() {
        return softVersion;
    }

    public int getHardVersion() {
        return hardVersion;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    @Override
    public String toString() {
        return "TLVGetCurData4RespondBean{" +
                "temp=" + temp +
                ", pH=" + pH +
                ", TDS=" + TDS +
                ", ORP=" + ORP +
                ", interTemp=" + interTemp +
                ", interHumi=" + interHumi +
                ", softVersion=" + softVersion +
                ", hardVersion=" + hardVersion +
                ", imageVersion=" + imageVersion +
                '}';
    }
}

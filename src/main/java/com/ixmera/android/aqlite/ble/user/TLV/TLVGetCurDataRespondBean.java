/*
 * Decodes the response with ACK_ID 2, one above request id 1 from TLVGetCurDataRequestBean. It
 * reads four short readings and a short version, then an IP address string through the reader. It
 * then jumps over 12 bytes and reads the port as a short.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

//获取实时数据
public class TLVGetCurDataRespondBean extends BaseTLVRespondBean{

    private static final String TAG = TLVGetCurDataRespondBean.class.getSimpleName();

    public static final int ACK_ID = 2;

    private short temp;//水temp
    private short pH;//pH值
    private short TDS;//测量tds
    private short ORP;//水ORP
    private int version;//版本号
    private String ip;
    private short port;


    public TLVGetCurDataRespondBean(byte[] data) {
        Logger.i(TAG, "TLVGetCurDataRespondBean data = " + BytesUtils.bytes2String(data));
        BytesReadHelper reader = new BytesReadHelper(data);
        temp = reader.readShort();
        pH = reader.readShort();
        TDS = reader.readShort();
        ORP = reader.readShort();
        version = reader.readShort();
        ip = reader.readIp();
        // The 12 skipped bytes lie between the address and the port; without the skip the port
        // would be read from the wrong offset.
        reader.skipCursor(12);
        // Stored as a signed short, so a port above 32767 reads as negative, e.g. 40000 gives
        // -25536.
        port = reader.readShort();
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

    public String getIp() {
        return ip;
    }

    public short getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "TLVGetCurDataRespondBean{" +
                "temp=" + temp +
                ", pH=" + pH +
                ", TDS=" + TDS +
                ", ORP=" + ORP +
                ", version=" + version +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}

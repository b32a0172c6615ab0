/*
 * Decodes the response with ACK_ID 25, one above request id 24 from TLVGetCurData5RequestBean. The
 * constructor walks the payload once. It reads six short readings, three single-byte version
 * values, a short Wi-Fi software version, an int timestamp and a short timezone. Indoor
 * temperature is corrected while reading, so getInterTemp returns the adjusted value.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.util.Logger;

public class TLVGetCurData5RespondBean extends BaseTLVRespondBean{

    private static final String TAG = TLVGetCurData5RespondBean.class.getSimpleName();

    public static final int ACK_ID = 25;

    private short temp;//水temp
    private short pH;//pH值
    private short TDS;//测量tds
    private short ORP;//水ORP
    private short interTemp;//室内温度
    private short interHumi;//室内湿度

    private int hardVersionStm32;
    private int softVersionStm32;
    private int hardVersionWiFi;
    private int softVersionWiFi;

    private int deviceUTC;
    private int deviceTimezone;

    public TLVGetCurData5RespondBean(byte[] data) {
        Logger.i(TAG, "TLVGetCurData5RespondBean data = " + BytesUtils.bytes2String(data));
        BytesReadHelper reader = new BytesReadHelper(data);
        temp = reader.readShort();
        pH = reader.readShort();
        TDS = reader.readShort();
        ORP = reader.readShort();

        //室内温度值减去200为实际值，-9999时不转换
        interTemp = reader.readShort();
        // -9999 marks a missing value and is passed through unchanged; any other raw value drops
        // by 200, e.g. 450 becomes 250. The compound -= narrows back to short without an explicit
        // cast.
        if (interTemp != -9999) {
            interTemp -= 200;
        }

        interHumi = reader.readShort();

        // Single bytes widened to int keep their sign, so raw bytes 128 to 255 come back as -128
        // to -1. No 256 is added here, unlike in TLVGetHisData2RespondBean.
        hardVersionStm32 = (int) reader.readByte();
        softVersionStm32 = (int) reader.readByte();

        hardVersionWiFi = (int) reader.readByte();

        softVersionWiFi = (int) reader.readShort();

        // Read as a full int between the Wi-Fi software version and the timezone; the timezone is
        // the last field read.
        deviceUTC = reader.readInt();

        deviceTimezone =  (int) reader.readShort();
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

    public int getHardVersionStm32() {
        return hardVersionStm32;
    }

    public int getSoftVersionStm32() {
        return softVersionStm32;
    }

    public int getHardVersionWiFi() {
        return hardVersionWiFi;
    }

    public int getSoftVersionWiFi() {
        return softVersionWiFi;
    }

    public int getDeviceUTC() {
        return deviceUTC;
    }

    public int getDeviceTimezone() {
        return deviceTimezone;
    }

    @Override
    public String toString() {
        return "TLVGetCurData5RespondBean{" +
                "temp=" + temp +
                ", pH=" + pH +
                ", TDS=" + TDS +
                ", ORP=" + ORP +
                ", interTemp=" + interTemp +
                ", interHumi=" + interHumi +
                ", hardVersionStm32=" + hardVersionStm32 +
                ", softVersionStm32=" + softVersionStm32 +
                ", hardVersionWiFi=" + hardVersionWiFi +
                ", softVersionWiFi=" + softVersionWiFi +
                ", deviceUTC=" + deviceUTC +
                ", deviceTimezone=" + deviceTimezone +
                '}';
    }
}

/*
 * Holds one fluctuation warning in memory with no table mapping. It keeps the device name and
 * type, the warning and restore times, the high and low limits with the times spent beyond each,
 * and the fluctuation period. It has only accessors and toString, so callers fill it field by
 * field.
 */
package com.ixmera.android.aqlite.bean.db;

public class Warn2Bean {
    private String deviceName;

    private byte type;

    private int warningTime;

    /**
     * A new instance starts with restoreTime 0 until setRestoreTime changes it.
     */
    private int restoreTime = 0;

    /**
     * high, low and fluctuationPeriod are shorts here but ints in Warning2Bean. Copying into that
     * bean widens them without loss, while copying back needs a cast that keeps only the low 16
     * bits, turning 40000 into -25536.
     */
    private short high;

    private short low;

    private int highTime;

    private int lowTime;

    private short fluctuationPeriod;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(int warningTime) {
        this.warningTime = warningTime;
    }

    public int getRestoreTime() {
        return restoreTime;
    }

    public void setRestoreTime(int restoreTime) {
        this.restoreTime = restoreTime;
    }

    public short getHigh() {
        return high;
    }

    public void setHigh(short high) {
        this.high = high;
    }

    public short getLow() {
        return low;
    }

    public void setLow(short low) {
        this.low = low;
    }

    public int getHighTime() {
        return highTime;
    }

    public void setHighTime(int highTime) {
        this.highTime = highTime;
    }

    public int getLowTime() {
        return lowTime;
    }

    public void setLowTime(int lowTime) {
        this.lowTime = lowTime;
    }

    public short getFluctuationPeriod() {
        return fluctuationPeriod;
    }

    public void setFluctuationPeriod(short fluctuationPeriod) {
        this.fluctuationPeriod = fluctuationPeriod;
    }

    @Override
    public String toString() {
        return "Warn2Bean{" +
                "deviceName='" + deviceName + '\'' +
                ", type=" + type +
                ", warningTime=" + warningTime +
                ", restoreTime=" + restoreTime +
                ", high=" + high +
                ", low=" + low +
                ", highTime=" + highTime +
                ", lowTime=" + lowTime +
                ", fluctuationPeriod=" + fluctuationPeriod +
                '}';
    }
}

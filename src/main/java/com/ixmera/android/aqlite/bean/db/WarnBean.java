/*
 * Holds one regular warning in memory with no table mapping. It keeps the device name and type,
 * the warning and restore times, a single short value and an int highOrLow field, all filled and
 * read only through its accessors.
 */
package com.ixmera.android.aqlite.bean.db;

public class WarnBean {
    private String deviceName;

    private byte type;

    private int warningTime;

    private int restoreTime = 0;

    /**
     * value is a short, while the low, high and current columns in WarningBean are ints, so
     * copying value into one of them widens it without loss.
     */
    private short value;

    private int highOrLow;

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

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    public int getHighOrLow() {
        return highOrLow;
    }

    public void setHighOrLow(int highOrLow) {
        this.highOrLow = highOrLow;
    }

    @Override
    public String toString() {
        return "WarnBean{" +
                "deviceName='" + deviceName + '\'' +
                ", type=" + type +
                ", warningTime=" + warningTime +
                ", restoreTime=" + restoreTime +
                ", value=" + value +
                ", highOrLow=" + highOrLow +
                '}';
    }
}

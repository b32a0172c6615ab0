package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * One history reading of one sensor type: time is the start of its span in seconds, length the
 * span in minutes, reallyTime the device's own record time. timeHM is for display only.
 */
@Table("his_data_list")
public class HisDataBean {
    @Column("device_name")
    private String deviceName;
    @Column("type")
    private byte type;
    @Column("time")
    private int time;
    @Column("reallyTime")
    private int reallyTime;
    @Column("value")
    private short value;
    @Column("length")
    private int length;
    private String timeHM;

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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getReallyTime() {
        return reallyTime;
    }

    public void setReallyTime(int reallyTime) {
        this.reallyTime = reallyTime;
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getTimeHM() {
        return timeHM;
    }

    public void setTimeHM(String timeHM) {
        this.timeHM = timeHM;
    }

    @Override
    public String toString() {
        return "HisDataBean{deviceName=" + deviceName + ", type=" + type + ", time=" + time + ", reallyTime="
                + reallyTime + ", value=" + value + ", length=" + length + "}";
    }
}

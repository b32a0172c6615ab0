package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * One per-minute sample of a device: time in seconds, date the day it falls on, the four readings
 * and their text summary.
 */
@Table("min_list")
public class MinBean {
    @Column("device_name")
    private String deviceName;
    @Column("time")
    private int time;
    @Column("date")
    private String date;
    @Column("temp")
    private float temp;
    @Column("ph")
    private float ph;
    @Column("tds")
    private float tds;
    @Column("orp")
    private float orp;
    @Column("info")
    private String info;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public float getPh() {
        return ph;
    }

    public void setPh(float ph) {
        this.ph = ph;
    }

    public float getTds() {
        return tds;
    }

    public void setTds(float tds) {
        this.tds = tds;
    }

    public float getOrp() {
        return orp;
    }

    public void setOrp(float orp) {
        this.orp = orp;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "MinBean{deviceName=" + deviceName + ", time=" + time + ", info=" + info + "}";
    }
}

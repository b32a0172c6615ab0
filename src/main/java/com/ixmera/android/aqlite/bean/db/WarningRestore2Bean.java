/*
 * Stores one restored fluctuation warning as a row of the warning_restore2_list table. It has the
 * same fields, constructor argument order and toString layout as Warning2Bean, but its own table
 * and class name. An instance is built empty and filled by setters, or in one step by the
 * nine-argument constructor. restoreTime starts at 0.
 */
package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

@Table("warning_restore2_list")
public class WarningRestore2Bean extends BaseDbBean {

    @Column("device_name")
    private String deviceName; // 设备名称

    /**
     * type is a signed byte, so codes above 127 read back negative, as in Warning2Bean.
     */
    @Column("type")
    private byte type; // type: 数据类型：PH、TDS、ORP等

    @Column("warning_time")
    private int warningTime;  // 报警时间

    @Column("restore_time")
    private int restoreTime = 0; // time: 恢复时间

    @Column("high")
    private int high;  // 上限

    @Column("low")
    private int low;  // 下限

    @Column("high_time")
    private int highTime;  // 超过上限时间

    @Column("low_time")
    private int lowTime;  // 超过下限时间

    @Column("fluctuation_period") // 波动周期
    private int fluctuationPeriod;

    public WarningRestore2Bean() {
    }

    /**
     * Uses the same argument order as Warning2Bean: high before low, and highTime before lowTime.
     * Because all of them are int, a swapped pair compiles and stores the limits reversed.
     */
    public WarningRestore2Bean(String deviceName, byte type, int warningTime,
                               int restoreTime, int high, int low, int highTime, int lowTime, int fluctuationPeriod) {
        this.deviceName = deviceName;
        this.type = type;
        this.warningTime = warningTime;
        this.restoreTime = restoreTime;
        this.high = high;
        this.low = low;
        this.highTime = highTime;
        this.lowTime = lowTime;
        this.fluctuationPeriod = fluctuationPeriod;
    }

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

    /**
     * Stores an int but returns it widened to float. A float holds every int exactly only up to
     * 16777216 in magnitude, so a stored 16777217 reads back as 16777216.0.
     */
    public float getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    /**
     * Uses the same int-to-float widening as getLow, so callers that need an int must cast the
     * result back.
     */
    public float getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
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

    public int getFluctuationPeriod() {
        return fluctuationPeriod;
    }

    public void setFluctuationPeriod(int fluctuationPeriod) {
        this.fluctuationPeriod = fluctuationPeriod;
    }

    @Override
    public String toString() {
        // Prints high before low, in field order, and shows the limits as ints even though getHigh
        // and getLow return floats.
        return "WarningRestore2Bean{" +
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

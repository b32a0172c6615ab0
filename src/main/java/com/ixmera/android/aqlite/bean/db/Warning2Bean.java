/*
 * Stores one fluctuation warning as a row of the warning2_list table, with each field mapped by
 * its LiteOrm @Column name. An instance is built either empty and filled through setters, or in
 * one step through the nine-argument constructor. toString prints every field for logging.
 * restoreTime starts at 0 until a value is set.
 */
package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * @类名 波动报警数据实体类
 * 描述 存储详细的波动报警信息
 */
@Table("warning2_list")
public class Warning2Bean extends BaseDbBean {

    @Column("device_name")
    private String deviceName; // 设备名称

    /**
     * type is a Java byte, so type codes from 128 to 255 read back negative; 200 is read as -56.
     */
    @Column("type")
    private byte type; // type: 数据类型：PH、TDS、ORP等

    @Column("warning_time")
    private int warningTime;  // 报警时间

    @Column("restore_time")
    private int restoreTime = 0; // time: 恢复时间

    /**
     * high, low and fluctuationPeriod are ints here, wider than the shorts in Warn2Bean, so any
     * short copied in keeps its value.
     */
    @Column("high")
    private int high;  // 上限

    @Column("low")
    private int low;  // 下限

    @Column("high_time")
    private int highTime;  // 超过上限时间

    @Column("low_time")
    private int lowTime;  // 超过下限时间

    @Column("fluctuation_period") // 波动持续时间
    private int fluctuationPeriod;

    /**
     * Gives an empty row with every number 0 and deviceName null, ready for filling through the
     * setters.
     */
    public Warning2Bean() {
    }

    /**
     * Arguments follow the field order: high before low, and highTime before lowTime. This is the
     * reverse of WarningBean's constructor, where low comes before high, and because both are int
     * a swapped pair still compiles and stores the limits reversed.
     */
    public Warning2Bean(String deviceName, byte type, int warningTime,
                        int restoreTime, int high, int low, int highTime,
                        int lowTime, int fluctuationPeriod) {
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

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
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

    public int getFluctuationPeriod() {
        return fluctuationPeriod;
    }

    public void setFluctuationPeriod(int fluctuationPeriod) {
        this.fluctuationPeriod = fluctuationPeriod;
    }

    @Override
    public String toString() {
        return "Warning2Bean{" +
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

/*
 * Stores one regular warning as a row of the warning_list table, with each field mapped by its
 * LiteOrm @Column name. Besides the device name and type, it keeps the warning index, the warning
 * and restore times, and the low limit, high limit and current value. An instance is built empty
 * and filled by setters, or through the seven-argument constructor followed by setWarningType.
 */
package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * @类名 常规报警数据实体类
 * 描述 存储详细的常规报警信息
 */
@Table("warning_list")
public class WarningBean extends BaseDbBean {

    @Column("device_name")
    private String deviceName; // 设备名称

    @Column("type")
    private byte type; // type: 数据类型：PH、TDS、ORP等

    @Column("warning_type")
    private int warningType; // 报警索引

    @Column("warning_time")
    private int warningTime;  // 报警时间

    /**
     * restoreTime 0 is only the starting value of an empty instance; the constructor overwrites it
     * with its restoreTime argument.
     */
    @Column("restore_time")
    private int restoreTime = 0; // time: 恢复时间

    @Column("low")
    private int low;  // 下限值

    @Column("high")
    private int high;  // 上限值

    @Column("current")
    private int current;  // 当前值

    public WarningBean() {
    }

    /**
     * Takes low before high, the reverse of Warning2Bean's constructor, and does not set
     * warningType, which stays 0 until setWarningType runs. For example, new WarningBean(name, t,
     * 100, 0, 5, 9, 12) stores low 5, high 9 and current 12.
     */
    public WarningBean(String deviceName, byte type, int warningTime, int restoreTime, int low, int high, int current) {
        this.deviceName = deviceName;
        this.type = type;
        this.warningTime = warningTime;
        this.restoreTime = restoreTime;
        this.low = low;
        this.high = high;
        this.current = current;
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

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getWarningType() {
        return warningType;
    }

    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }

    @Override
    public String toString() {
        // Prints warningType last, after current, so the printed order differs from the
        // declaration order, where warningType comes right after type.
        return "WarningBean{" +
                "deviceName='" + deviceName + '\'' +
                ", type=" + type +
                ", warningTime=" + warningTime +
                ", restoreTime=" + restoreTime +
                ", low=" + low +
                ", high=" + high +
                ", current=" + current +
                ", warningType=" + warningType +
                '}';
    }
}

package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * One record of what the device was told to do: its type, time in seconds and text.
 */
@Table("record_list")
public class RecordBean {
    @Column("device_name")
    private String deviceName;
    @Column("record_type")
    private byte type;
    @Column("time")
    private int time;
    @Column("content")
    private String content;

    public RecordBean() {
    }

    public RecordBean(String deviceName, byte type, int time, String content) {
        this.deviceName = deviceName;
        this.type = type;
        this.time = time;
        this.content = content;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte getType() {
        return type;
    }

    public int getTime() {
        return time;
    }

    public String getDescription() {
        return content;
    }

    @Override
    public String toString() {
        return "RecordBean{deviceName=" + deviceName + ", type=" + type + ", time=" + time + ", content=" + content + "}";
    }
}

/*
 * Mutable holder for one threshold setting: a type byte and a warning byte, a min/max short range,
 * a setting byte with its value, and two fluctuation shorts.
 */
package com.ixmera.android.aqlite.ble.user.bean;

public class SetThresholdBean {
    private byte type;
    private byte warning;
    /**
     * Stored as raw shorts with no check that min is not above max.
     */
    private short min;
    private short max;
    private byte setting;
    private short settingValue;
    /**
     * Both fluctuation fields start at 0 and the six-argument constructor leaves them there, so
     * they change only through their setters.
     */
    private short fluctuationRange=0;
    private short fluctuationPeriod=0;

    /**
     * Leaves every field at its default, 0 for all bytes and shorts.
     */
    public SetThresholdBean() {
    }

    /**
     * Covers six of the eight fields; set the fluctuation range and period afterwards if they are
     * needed.
     */
    public SetThresholdBean(byte type, byte warning, short min, short max, byte setting, short settingValue) {
        this.type = type;
        this.warning = warning;
        this.min = min;
        this.max = max;
        this.setting = setting;
        this.settingValue = settingValue;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getWarning() {
        return warning;
    }

    public void setWarning(byte warning) {
        this.warning = warning;
    }

    public short getMin() {
        return min;
    }

    public void setMin(short min) {
        this.min = min;
    }

    public short getMax() {
        return max;
    }

    public void setMax(short max) {
        this.max = max;
    }

    public byte getSetting() {
        return setting;
    }

    public void setSetting(byte setting) {
        this.setting = setting;
    }

    public short getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(short settingValue) {
        this.settingValue = settingValue;
    }

    public short getFluctuationRange() {
        return fluctuationRange;
    }

    public void setFluctuationRange(short fluctuationRange) {
        this.fluctuationRange = fluctuationRange;
    }

    public short getFluctuationPeriod() {
        return fluctuationPeriod;
    }

    public void setFluctuationPeriod(short fluctuationPeriod) {
        this.fluctuationPeriod = fluctuationPeriod;
    }
}

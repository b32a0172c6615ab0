/*
 * Carries one threshold entry as typed fields whose widths follow the byte sizes in the field
 * comments. It has no table mapping, so unlike the other beans here it is not stored through
 * LiteOrm annotations. Code builds it either empty and filled by setters, or through the
 * six-argument constructor, then reads it back with the getters.
 */
package com.ixmera.android.aqlite.bean.db;

public class ThresholdBean {

    /**
     * Summing the sizes in the field comments, the eight fields take 1+1+2+2+1+2+2+2 = 13 bytes.
     */
    private byte thresholdType;             // 阈值类型，详见WARNING_SETTING类型，占一字节

    /**
     * Java bytes are signed, so a mask value of 0x80 or above reads back negative; 0xC1 is read as
     * -63. Apply & 0xFF before treating it as an unsigned number.
     */
    private byte warning;                   // 报警配置，global warning和table异常报警 使能拼接，占一字节

    private short min;                      // 最小值，占一半字，两字节

    private short max;                     // 最大值，占一半字，两字节

    private byte setting;                  // 控制设置 拼接，详见 BIT_MASK_WARNING_SETTING，占一字节

    private short settingValue;            // 如果控制设置使能的话，对应的设置值，比如PH校准的电压值，占两字节

    /**
     * Shorts run from -32768 to 32767, so a range or period above 32767 is held as a negative
     * value; 40000 becomes -25536.
     */
    private short fluctuationRange;        // PH波动范围，占两字节

    private short fluctuationPeriod;       // PH波动周期，占两字节



    public ThresholdBean() {
    }

    /**
     * Leaves fluctuationRange and fluctuationPeriod at 0, so entries that need them must call
     * their setters afterwards.
     */
    public ThresholdBean(byte thresholdType, byte warning, short min, short max,
                         byte setting, short settingValue) {
        this.thresholdType = thresholdType;
        this.warning = warning;
        this.min = min;
        this.max = max;
        this.setting = setting;
        this.settingValue = settingValue;
    }

    public byte getThresholdType() {
        return thresholdType;
    }

    public void setThresholdType(byte thresholdType) {
        this.thresholdType = thresholdType;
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

    @Override
    public String toString() {
        return "ThresholdBean{" +
                "thresholdType=" + thresholdType +
                ", warning=" + warning +
                ", min=" + min +
                ", max=" + max +
                ", setting=" + setting +
                ", settingValue=" + settingValue +
                ", fluctuationRange=" + fluctuationRange +
                ", fluctuationPeriod=" + fluctuationPeriod +
                '}';
    }
}

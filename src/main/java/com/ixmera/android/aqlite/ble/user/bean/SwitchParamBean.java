/*
 * Mutable holder for a switch's parameters: online and open flags, a switch type and a set type,
 * three timing windows each made of an enable flag with start and end shorts, a condition type,
 * and high/low short bounds for temperature, pH, TDS and ORP. The class declares no constructor,
 * so every flag starts false and every number at 0 until its setter runs. toString lists every
 * field in declaration order.
 */
package com.ixmera.android.aqlite.ble.user.bean;

public class SwitchParamBean {
    /**
     * The accessors for the two state flags are isOnline/setOnline and isOpen/setOpen, dropping
     * the is prefix on the setter name.
     */
    private boolean isOnline;
    private boolean isOpen;
    private byte switchType;
    private byte setType;
    /**
     * First of three identically shaped windows; each window's flag is kept separately from its
     * start and end times, so the times stay stored even while the flag is false.
     */
    private boolean firstTiming;
    /**
     * Start and end are unconstrained shorts; nothing here checks that the start precedes the end.
     */
    private short firstStartTime;
    private short firstEndTime;
    private boolean secondTiming;
    private short secondStartTime;
    private short secondEndTime;
    private boolean thirdTiming;
    private short thirdStartTime;
    private short thirdEndTime;
    /**
     * The bounds below are plain shorts with no check that each high exceeds its low, and no
     * scaling is applied here.
     */
    private byte conditionType;
    private short tempHigh;
    private short tempLow;
    /**
     * The pH accessors are named getpHHigh/setpHHigh and getpHLow/setpHLow, keeping the field's
     * lowercase p.
     */
    private short pHHigh;
    private short pHLow;
    private short tdsHigh;
    private short tdsLow;
    private short orpHigh;
    private short orpLow;

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public byte getSwitchType() {
        return switchType;
    }

    public void setSwitchType(byte switchType) {
        this.switchType = switchType;
    }

    public byte getSetType() {
        return setType;
    }

    public void setSetType(byte setType) {
        this.setType = setType;
    }

    public boolean isFirstTiming() {
        return firstTiming;
    }

    public void setFirstTiming(boolean firstTiming) {
        this.firstTiming = firstTiming;
    }

    public short getFirstStartTime() {
        return firstStartTime;
    }

    public void setFirstStartTime(short firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public short getFirstEndTime() {
        return firstEndTime;
    }

    public void setFirstEndTime(short firstEndTime) {
        this.firstEndTime = firstEndTime;
    }

    public boolean isSecondTiming() {
        return secondTiming;
    }

    public void setSecondTiming(boolean secondTiming) {
        this.secondTiming = secondTiming;
    }

    public short getSecondStartTime() {
        return secondStartTime;
    }

    public void setSecondStartTime(short secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public short getSecondEndTime() {
        return secondEndTime;
    }

    public void setSecondEndTime(short secondEndTime) {
        this.secondEndTime = secondEndTime;
    }

    public boolean isThirdTiming() {
        return thirdTiming;
    }

    public void setThirdTiming(boolean thirdTiming) {
        this.thirdTiming = thirdTiming;
    }

    public short getThirdStartTime() {
        return thirdStartTime;
    }

    public void setThirdStartTime(short thirdStartTime) {
        this.thirdStartTime = thirdStartTime;
    }

    public short getThirdEndTime() {
        return thirdEndTime;
    }

    public void setThirdEndTime(short thirdEndTime) {
        this.thirdEndTime = thirdEndTime;
    }

    public byte getConditionType() {
        return conditionType;
    }

    public void setConditionType(byte conditionType) {
        this.conditionType = conditionType;
    }

    public short getTempHigh() {
        return tempHigh;
    }

    public void setTempHigh(short tempHigh) {
        this.tempHigh = tempHigh;
    }

    public short getTempLow() {
        return tempLow;
    }

    public void setTempLow(short tempLow) {
        this.tempLow = tempLow;
    }

    public short getpHHigh() {
        return pHHigh;
    }

    public void setpHHigh(short pHHigh) {
        this.pHHigh = pHHigh;
    }

    public short getpHLow() {
        return pHLow;
    }

    public void setpHLow(short pHLow) {
        this.pHLow = pHLow;
    }

    public short getTdsHigh() {
        return tdsHigh;
    }

    public void setTdsHigh(short tdsHigh) {
        this.tdsHigh = tdsHigh;
    }

    public short getTdsLow() {
        return tdsLow;
    }

    public void setTdsLow(short tdsLow) {
        this.tdsLow = tdsLow;
    }

    public short getOrpHigh() {
        return orpHigh;
    }

    public void setOrpHigh(short orpHigh) {
        this.orpHigh = orpHigh;
    }

    public short getOrpLow() {
        return orpLow;
    }

    public void setOrpLow(short orpLow) {
        this.orpLow = orpLow;
    }

    /**
     * Prints raw numeric values, so byte fields appear as signed numbers; e.g. a switchType of
     * (byte)0xFF shows as -1.
     */
    @Override
    public String toString() {
        return "SwitchParamBean{" +
                "isOnline=" + isOnline +
                ", isOpen=" + isOpen +
                ", switchType=" + switchType +
                ", setType=" + setType +
                ", firstTiming=" + firstTiming +
                ", firstStartTime=" + firstStartTime +
                ", firstEndTime=" + firstEndTime +
                ", secondTiming=" + secondTiming +
                ", secondStartTime=" + secondStartTime +
                ", secondEndTime=" + secondEndTime +
                ", thirdTiming=" + thirdTiming +
                ", thirdStartTime=" + thirdStartTime +
                ", thirdEndTime=" + thirdEndTime +
                ", conditionType=" + conditionType +
                ", tempHigh=" + tempHigh +
                ", tempLow=" + tempLow +
                ", pHHigh=" + pHHigh +
                ", pHLow=" + pHLow +
                ", tdsHigh=" + tdsHigh +
                ", tdsLow=" + tdsLow +
                ", orpHigh=" + orpHigh +
                ", orpLow=" + orpLow +
                '}';
    }
}

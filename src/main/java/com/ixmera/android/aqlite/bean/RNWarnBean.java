/*
 * Describes one warning. It holds warning and restore times, both as ints and as separately set
 * strings, plus a duration in minutes, the parameter type, warning type, high and low thresholds,
 * the current value, a fluctuation period and a unit. setDuration also fills durationST, so the
 * two duration fields stay in step only when duration is set last. The high, low, current and unit
 * strings start as empty strings, while the other string fields start as null. toString prints
 * every field, showing null ones as "null".
 */
package com.ixmera.android.aqlite.bean;

public class RNWarnBean {

    private int warningTime;
    private int restoreTime;
    private int duration;         /* 预警持续时间，单位分钟 */
    /**
     * Unlike durationST, these two strings are never derived from warningTime or restoreTime; each
     * must be set on its own.
     */
    private String warningTimeST;
    private String restoreTimeST;
    private String durationST;
    private String paramType;     /* 报警的参数类型 */
    private int warningType;
    /**
     * Empty defaults mean that display code reading these before any setter is called gets ""
     * rather than null.
     */
    private String high = "";           /* 触发报警的高阈值 */
    private String low = "";           /* 触发报警的低阈值 */
    private String current = "";           /* 当前值 */
    private int fluctuationPeriod; /* 波动周期 */
    private String unit = "";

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // Splits the minutes with integer division and remainder: 135 gives "2h15m", 45 gives
        // "0h45m". Because Java truncates toward zero, -75 gives "-1h-15m".
        this.durationST = (duration / 60) + "h" + (duration % 60) + "m";
    }

    public String getWarningTimeST() {
        return warningTimeST;
    }

    public void setWarningTimeST(String warningTimeST) {
        this.warningTimeST = warningTimeST;
    }

    public String getRestoreTimeST() {
        return restoreTimeST;
    }

    public void setRestoreTimeST(String restoreTimeST) {
        this.restoreTimeST = restoreTimeST;
    }

    public String getDurationST() {
        return durationST;
    }

    /**
     * Overwrites the string that setDuration built; a later setDuration call replaces it again, so
     * whichever call comes last wins.
     */
    public void setDurationST(String durationST) {
        this.durationST = durationST;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public int getWarningType() {
        return warningType;
    }

    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public int getFluctuationPeriod() {
        return fluctuationPeriod;
    }

    public void setFluctuationPeriod(int fluctuationPeriod) {
        this.fluctuationPeriod = fluctuationPeriod;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "RNWarnBean{" +
                "warningTime=" + warningTime +
                ", restoreTime=" + restoreTime +
                ", duration=" + duration +
                ", warningTimeST='" + warningTimeST + '\'' +
                ", restoreTimeST='" + restoreTimeST + '\'' +
                ", durationST='" + durationST + '\'' +
                ", paramType='" + paramType + '\'' +
                ", warningType=" + warningType +
                ", high='" + high + '\'' +
                ", low='" + low + '\'' +
                ", current='" + current + '\'' +
                ", fluctuationPeriod=" + fluctuationPeriod +
                ", unit='" + unit + '\'' +
                '}';
    }
}

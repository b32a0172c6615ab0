/*
 * Holds the settings for one line chart, together with the chart's datasets. These are the y-range
 * max and min, a history type, a start date, maxDate, mergeNum, and one or two sensor types, each
 * with its own load flag. One constructor sets up a single sensor and the other sets up two. Both
 * always start with an empty ArrayList of datasets. Every field can be changed later through its
 * setter, so the bean acts as a mutable holder that callers fill and read.
 */
package com.ixmera.android.aqlite.bean.LineChart;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LineChartBean extends BaseLineChartBean {
    /**
     * Upper and lower bounds set per instance. PhLineChartBean and TempLineChartBean use fixed
     * class constants for these instead.
     */
    private float max;
    private float min;
    private int historyType;
    private Date startDate;
    private int maxDate;
    private int mergeNum;
    private int sensorType;   //传感器类型
    private boolean load;
    /**
     * The datasets are kept by reference; getLineDataSets hands out this same list, so anything
     * added through it changes the bean.
     */
    private List<ILineDataSet> lineDataSets;
    private int sensorType2;  //第二个传感器类型
    private boolean load2;

    //构造方法  单个传感器类型
    public LineChartBean(float max, float min, int historyType, Date startDate, int maxDate, int mergeNum, int sensorType) {
        this.max = max;
        this.min = min;
        this.historyType = historyType;
        this.startDate = startDate;
        this.maxDate = maxDate;
        this.mergeNum = mergeNum;
        this.sensorType = sensorType;
        // The single-sensor form always marks the first sensor as loaded, while sensorType2 stays
        // 0 and load2 stays false.
        this.load = true;
        // The list starts empty rather than null, so callers can add datasets at once without
        // calling setLineDataSets first.
        lineDataSets = new ArrayList<>();
    }
    //构造方法  两个传感器类型
    public LineChartBean(float max, float min, int historyType, Date startDate, int maxDate, int mergeNum, int sensorType, boolean load, int sensorType2, boolean load2) {
        this.max = max;
        this.min = min;
        this.historyType = historyType;
        this.startDate = startDate;
        this.maxDate = maxDate;
        this.mergeNum = mergeNum;
        this.sensorType = sensorType;
        // Here the caller chooses both load flags, so either sensor can start out unloaded.
        this.load = load;
        this.sensorType2 = sensorType2;
        this.load2 = load2;
        lineDataSets = new ArrayList<>();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(int maxDate) {
        this.maxDate = maxDate;
    }

    public int getMergeNum() {
        return mergeNum;
    }

    public void setMergeNum(int mergeNum) {
        this.mergeNum = mergeNum;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getSensorType2() {
        return sensorType2;
    }

    public void setSensorType2(int sensorType2) {
        this.sensorType2 = sensorType2;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public boolean isLoad2() {
        return load2;
    }

    public void setLoad2(boolean load2) {
        this.load2 = load2;
    }

    public List<ILineDataSet> getLineDataSets() {
        return lineDataSets;
    }

    /**
     * Swaps the list reference itself; passing null makes getLineDataSets return null afterward.
     */
    public void setLineDataSets(List<ILineDataSet> lineDataSets) {
        this.lineDataSets = lineDataSets;
    }
}

/*
 * Holds the history type, start date, maxDate, mergeNum and datasets for a pH chart. The y-range
 * is not stored per instance; it comes from the PH_MIN and PH_MAX constants, 5 to 9. The class has
 * no constructor, so every field keeps its default until a setter is called.
 */
package com.ixmera.android.aqlite.bean.LineChart;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Date;
import java.util.List;

public class PhLineChartBean extends BaseLineChartBean {
    private int historyType;
    private Date startDate;
    private int maxDate;
    private int mergeNum;

    /**
     * Unlike LineChartBean, this list is not created for you; it stays null until setLineDataSets
     * is called.
     */
    private List<ILineDataSet> lineDataSets;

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

    public List<ILineDataSet> getLineDataSets() {
        return lineDataSets;
    }

    public void setLineDataSets(List<ILineDataSet> lineDataSets) {
        this.lineDataSets = lineDataSets;
    }

    /**
     * Fixed y-axis bounds for pH charts, shared by every instance: 5 to 9.
     */
    public static final float PH_MAX = 9f;
    public static final float PH_MIN = 5f;
}

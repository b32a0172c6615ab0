package com.ixmera.android.aqlite.bean.LineChart;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The lines of one chart and, when hasLimit is set, the range of their values.
 */
public class LineDataSetBean {
    private List<ILineDataSet> list;
    private boolean hasLimit;
    private float max;
    private float min;

    public List<ILineDataSet> getList() {
        return list;
    }

    public void setList(List<ILineDataSet> list) {
        this.list = list;
    }

    public boolean isHasLimit() {
        return hasLimit;
    }

    public void setHasLimit(boolean hasLimit) {
        this.hasLimit = hasLimit;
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
}

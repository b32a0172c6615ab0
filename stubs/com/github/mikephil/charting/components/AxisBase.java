// Stand-in for MPAndroidChart 3.0.0 (not served by any registry here): an axis's range, label count, step and formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum = Float.NaN;
    public float mAxisMaximum = Float.NaN;
    protected int labelCount = 6;
    protected float granularity = 1f;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected IAxisValueFormatter formatter;

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    /**
     * Here force is ignored and the count stored unclamped; MPAndroidChart clamps it to 2 through
     * 25 and keeps force.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }
}

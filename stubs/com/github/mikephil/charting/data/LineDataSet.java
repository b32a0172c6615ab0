// Stand-in for MPAndroidChart 3.0.0 (not served by any registry here): a line's points and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> values;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color = Color.CYAN;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * These three setters ignore their argument, while MPAndroidChart stores each flag and draws
     * circles, fill or values by it.
     */
    public void setDrawCircles(boolean draw) {
    }

    public void setDrawFilled(boolean draw) {
    }

    public void setDrawValues(boolean draw) {
    }
}

// Stand-in for MPAndroidChart 3.0.0 (not served by any registry here), a renderer: a View that draws each data set
// as a plain polyline over the x axis's and left axis's range, and no labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public void setDrawGridBackground(boolean draw) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, so the chart always draws the whole axis range at once; MPAndroidChart
     * shows at most this span of x values and lets the user drag to scroll through the rest.
     */
    public void setVisibleXRangeMaximum(float range) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float xMin = xAxis.mAxisMinimum, xMax = xAxis.mAxisMaximum;
        float yMin = axisLeft.mAxisMinimum, yMax = axisLeft.mAxisMaximum;
        float w = getWidth(), h = getHeight();
        // Every line here is drawn 3 px wide, whereas MPAndroidChart uses each data set's own line
        // width.
        paint.setStrokeWidth(3f);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            paint.setColor(set.getColor());
            for (int i = 1; i < values.size(); i++) {
                Entry a = values.get(i - 1), b = values.get(i);
                canvas.drawLine(w * (a.getX() - xMin) / (xMax - xMin), h - h * (a.getY() - yMin) / (yMax - yMin),
                        w * (b.getX() - xMin) / (xMax - xMin), h - h * (b.getY() - yMin) / (yMax - yMin), paint);
            }
        }
    }
}

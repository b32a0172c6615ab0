/*
 * Extends MPAndroidChart's LineChart so that touches inside the chart stay with the chart instead
 * of being taken by the parent view.
 */
package com.ixmera.android.aqlite.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

public class NewLineChart extends LineChart {
    public NewLineChart(Context context) {
        super(context);
    }

    public NewLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
    PointF downPoint=new PointF();
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The down position is kept so that later move events can measure horizontal travel.
            case MotionEvent.ACTION_DOWN://当手指按下的时候
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE://当手指在屏幕上滑动
                Log.i("getScrollX ",""+getScrollX());
                // When the view's X scale is above 1, a horizontal move of more than 5 pixels from
                // the down point repeats the disallow request.
                if(getScaleX()>1){
                    if (Math.abs(event.getX() - downPoint.x) > 5f) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

}

/*
 * Labels a day chart's x axis, reading each value as minutes: only multiples of 360 get a label in
 * the form hour:00, so 720 shows "12:00" and every other value is blank.
 */
package com.ixmera.android.aqlite.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {
    private static final String TAG = DayAxisValueFormatter.class.getSimpleName();

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float is truncated first, so 360.7 is also labelled "6:00".
        if ((int) value % 360 == 0) {
            return (int) value / 60 + ":00";
        } else {
            return "";
        }
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}

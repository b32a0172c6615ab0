/*
 * Labels a week chart's x axis, giving each labelList entry a span of 1440 units and labelling
 * only exact multiples of 1440.
 */
package com.ixmera.android.aqlite.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class WeekAxisValueFormatter implements IAxisValueFormatter {
    private static final String TAG = WeekAxisValueFormatter.class.getSimpleName();
    private List<String> labelList;

    public WeekAxisValueFormatter(List<String> labelList) {
        this.labelList = labelList;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int v = (int) value;
        // Example: 2880 gives index 2 and shows labelList.get(2); 2881 has the same index but a
        // nonzero remainder, so it is blank; an index at or beyond the list size is also blank.
        int under = v / 1440;
        if (under >= labelList.size()) {
            return "";
        }

        if ((int) value % 1440 == 0) {
            return labelList.get(under);
        } else {
            return "";
        }

    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}

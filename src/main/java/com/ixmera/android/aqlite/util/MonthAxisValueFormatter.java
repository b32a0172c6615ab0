/*
 * Labels a month chart's x axis by splitting it into blocks of 5760 units, one block per entry of
 * labelList. Only exact multiples of 5760 show their label; any other value, or one past the end
 * of the list, shows blank.
 */
package com.ixmera.android.aqlite.util;

import android.util.Log;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class MonthAxisValueFormatter implements IAxisValueFormatter {
    private static final String TAG = MonthAxisValueFormatter.class.getSimpleName();

    public MonthAxisValueFormatter(List<String> labelList) {
        this.labelList = labelList;
    }

    private List<String> labelList;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int v = (int) value;
        // Example: 11520 gives index 2, so the label is labelList.get(2); 11521 gives the same
        // index but fails the remainder test and is blank.
        int under = v / 5760;
        // Logs on every call, and the chart calls this for each axis entry it draws.
        Log.i(TAG, " v = " + value + " under = " + under);
        if (under >= labelList.size()) {
            return "";
        }
        if ((int) value % 5760 == 0) {
            return labelList.get(under);
        }
        return "";
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}

// Stand-in for MPAndroidChart 3.0.0 (not served by any registry here): a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

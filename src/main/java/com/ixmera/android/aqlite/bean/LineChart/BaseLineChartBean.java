/*
 * Empty base class, extended by LineChartBean, PhLineChartBean and TempLineChartBean so that all
 * three can be handled as this one type.
 */
package com.ixmera.android.aqlite.bean.LineChart;

public class BaseLineChartBean {
}

package com.ixmera.android.aqlite.view;

import com.ixmera.android.aqlite.bean.LineChart.LineDataSetBean;

/**
 * @Description: 图表显示接口
 */
public interface IChartView {

    void updateChart(int sensorType, LineDataSetBean bean, int maxDate);

    /**
     * Same as updateChart, with a second sensor type after the first.
     */
    void updateChart1(int sensorType1, int sensorType2, LineDataSetBean bean, int maxDate);

}

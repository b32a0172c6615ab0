package com.ixmera.android.aqlite.view;

import com.ixmera.android.aqlite.bean.LineChart.LineDataSetBean;

/**
 * @Description: 图表显示接口
 */
public interface IChartView {

    void updateChart(int type, LineDataSetBean bean, int tabSelctedNode);

    /**
     * Same as updateChart, with an extra number argument between type and bean.
     */
    void updateChart1(int type, int number, LineDataSetBean bean, int tabSelctedNode);

}

/*
 * Binds each LineChartBean to a card holding a LineChart. The sensor type picks the label or
 * labels. The history type then sets up the x axis in minutes: a day, a seven-day week, or a month
 * in four-day steps. initY fits the left axis to the bean's max and min and picks a readable step.
 * The bean's line data sets are then loaded, and the last card gets extra bottom space.
 */
package com.ixmera.android.aqlite.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.LineChart.LineChartBean;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.DayAxisValueFormatter;
import com.ixmera.android.aqlite.util.DensityUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.MonthAxisValueFormatter;
import com.ixmera.android.aqlite.util.WeekAxisValueFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChartViewHolder> {

    private static final String TAG = ChartAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Activity mContext;
    public static final float lineWidth = 0.5f;

    public static final int TDS_SCALE = 1;
    public static final int PH_SCALE = 10;
    public static final int ORP_SCALE = 1;
    public static final int TEMP_SCALE = 2;
    public static final int AIR_TEMP_SCALE = 20;
    public static final int RH_SCALE = 100;

    private List<LineChartBean> objects;

    private static final int TYPE_SENSOR_TEMP = 0;
    private static final int TYPE_SENSOR_PH = 1;

    public ChartAdapter(Activity context, List<LineChartBean> mList) {
        mContext = context;
        this.objects = mList;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the activity passed to the constructor, not from the parent's context.
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_chart, parent, false);
        return new ChartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        LineChartBean lineChartBean = objects.get(position);
        int sensorType = lineChartBean.getSensorType();
        // Type 0 can show two series labels, water temperature (isLoad) and air temperature
        // (isLoad2), while types 1, 2, 3 and 5 show one. Type 4 and unknown types go to default.
        switch (sensorType) {
            case 0:
                if (lineChartBean.isLoad()) {
                    holder.vLeft.setVisibility(View.VISIBLE);
                    holder.tvSensor.setVisibility(View.VISIBLE);
                    holder.tvSensor.setText(mContext.getString(R.string.temperature1) + "(℃)");
                } else {
                    holder.vLeft.setVisibility(View.GONE);
                    holder.tvSensor.setVisibility(View.GONE);
                }
                if (lineChartBean.isLoad2()) {
                    holder.tvSensor2.setVisibility(View.VISIBLE);
                    holder.tvSensor2.setText(mContext.getString(R.string.air_temperature) + "(℃)");
                    holder.vLeft2.setVisibility(View.VISIBLE);
                } else {
                    holder.tvSensor2.setVisibility(View.GONE);
                    holder.vLeft2.setVisibility(View.GONE);
                }
                break;
            case 1:
                holder.vLeft.setVisibility(View.VISIBLE);
                holder.tvSensor.setVisibility(View.VISIBLE);
                holder.tvSensor.setText("pH");
                holder.tvSensor2.setVisibility(View.GONE);
                holder.vLeft2.setVisibility(View.GONE);
                break;
            case 2:
                holder.vLeft.setVisibility(View.VISIBLE);
                holder.tvSensor.setVisibility(View.VISIBLE);
                holder.tvSensor.setText("TDS");
                holder.tvSensor2.setVisibility(View.GONE);
                holder.vLeft2.setVisibility(View.GONE);
                break;
            case 3:
                holder.vLeft.setVisibility(View.VISIBLE);
                holder.tvSensor.setVisibility(View.VISIBLE);
                holder.tvSensor.setText("ORP");
                holder.tvSensor2.setVisibility(View.GONE);
                holder.vLeft2.setVisibility(View.GONE);
                break;
            case 5:
                holder.vLeft.setVisibility(View.VISIBLE);
                holder.tvSensor.setVisibility(View.VISIBLE);
                holder.tvSensor.setText(mContext.getString(R.string.relative_humidity) + "(%)");
                holder.tvSensor2.setVisibility(View.GONE);
                holder.vLeft2.setVisibility(View.GONE);
                break;
            default:
                // Returning here skips chart set-up and the margin, so a recycled holder keeps
                // whatever chart it last showed.
                return;
        }
        // Makes the chart display-only: no zoom, pinch, legend, description or highlight on tap or
        // drag.
        holder.lc.setDrawGridBackground(false);
        Description description = holder.lc.getDescription();
        description.setEnabled(false);
        holder.lc.setScaleEnabled(false);

        holder.lc.setPinchZoom(false);
        holder.lc.getLegend().setEnabled(false);

        holder.lc.setHighlightPerDragEnabled(false);
        holder.lc.setHighlightPerTapEnabled(false);


        int historyType = lineChartBean.getHistoryType();
        Log.i(TAG, "sensorType = " + lineChartBean.getSensorType());

        // X values are minutes from the start. For a day (type 1) the axis spans 0 to 1440, and
        // maxDate 1 makes all 1440 minutes visible at once.
        if (historyType == 1) {
            DayAxisValueFormatter dayAxisValueFormatter = new DayAxisValueFormatter();
            initXDay(holder.lc, dayAxisValueFormatter);
            initY(holder.lc, lineChartBean.getMax(), lineChartBean.getMin(), lineChartBean.getSensorType());
            LineData mData = new LineData(lineChartBean.getLineDataSets());
            holder.lc.setData(mData);
            holder.lc.invalidate();
            holder.lc.setVisibleXRangeMaximum(lineChartBean.getMaxDate() * 24 * 60);
        } else if (historyType == 2) {
            lineChartBean.getStartDate().getTime();

            // Eight strings for the eight label positions of a seven-day axis (day 0 to day 7),
            // read in order by WeekAxisValueFormatter.
            List<String> dateWeek = new ArrayList<>();
            dateWeek.add(mContext.getString(R.string.zhou_yi));
            dateWeek.add(mContext.getString(R.string.tuesday));
            dateWeek.add(mContext.getString(R.string.wednesday));
            dateWeek.add(mContext.getString(R.string.thursday));
            dateWeek.add(mContext.getString(R.string.friday));
            dateWeek.add(mContext.getString(R.string.saturday));
            dateWeek.add(mContext.getString(R.string.sunday));
            dateWeek.add(mContext.getString(R.string.monday));

            WeekAxisValueFormatter weekAxisValueFormatter = new WeekAxisValueFormatter(dateWeek);
            initXWeek(holder.lc, weekAxisValueFormatter, 7);
            initY(holder.lc, lineChartBean.getMax(), lineChartBean.getMin(), lineChartBean.getSensorType());
            LineData mData = new LineData(lineChartBean.getLineDataSets());
            holder.lc.setData(mData);
            holder.lc.invalidate();
            holder.lc.setVisibleXRangeMaximum(lineChartBean.getMaxDate() * 24 * 60);
        } else if (historyType == 3) {
            int mMaxDate = lineChartBean.getMaxDate();
            long startDate = lineChartBean.getStartDate().getTime();

            // Each label is the day of month at a four-day step from the start date.
            List<String> dateMonth = new ArrayList<>();
            int i = 0;

            // one label every four days
            while (i <= (mMaxDate - 1) / 4) {
                // Millisecond offset of label i. The 4L keeps the arithmetic in long: at i = 7 the
                // offset is 2,419,200,000 ms, past the int limit.
                long Date = startDate + 4L * i * 24 * 60 * 60 * 1000;
                Log.i(TAG, "i = " + i + " Date = " + Date);
                String date2StrFormat = DateUtil.date2StrFormat(new Date(Date), "d");
                dateMonth.add(date2StrFormat);
                i++;
            }
            // For a 31-day month, (31 - 1) / 4 = 7 gives labels for i = 0..7, and this case adds a
            // ninth; 29 and 30 get one too, so the axis reaches the month's last day. The added label
            // holds U+3000 spaces and a period.
            switch (mMaxDate) {
                case 31:
                    dateMonth.add("31\u3000\u3000\u3000.");
                    break;
                case 30:
                    dateMonth.add("30\u3000\u3000\u3000\u3000.");
                    break;
                case 29:
                    dateMonth.add("29\u3000\u3000\u3000\u3000\u3000.");
                    break;
                case 28:
                    dateMonth.add("28\u3000\u3000.");
                    break;
                default:
                    break;
            }
            MonthAxisValueFormatter monthAxisValueFormatter = new MonthAxisValueFormatter(dateMonth);
            // There are size - 1 four-day steps. For a 31-day month, size 9 gives 8 steps, so the
            // axis max is 8 * 4 * 1440 = 46080 minutes. A maxDate outside 28 to 31 gets no extra
            // label.
            initXMonth(holder.lc, monthAxisValueFormatter, dateMonth.size() - 1);
            initY(holder.lc, lineChartBean.getMax(), lineChartBean.getMin(), lineChartBean.getSensorType());
            LineData mData = new LineData(lineChartBean.getLineDataSets());
            holder.lc.setData(mData);
            holder.lc.invalidate();
            // Makes the visible range equal the whole axis span, so the month fits without
            // scrolling.
            holder.lc.setVisibleXRangeMaximum((dateMonth.size() - 1) * 4 * 24 * 60);
        }

        // Only the last card gets a 32dp bottom margin. Every other card is reset to 0 because
        // holders are recycled and would otherwise keep the margin.
        if (position == objects.size() - 1) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.llChart.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 32f);
            holder.llChart.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.llChart.getLayoutParams();
            layoutParams.bottomMargin = 0;
            holder.llChart.setLayoutParams(layoutParams);
        }
    }

    /**
     * Day axis from 0 to 1440 minutes, with labels from the given formatter.
     */
    private void initXDay(LineChart mAaLineChart, IAxisValueFormatter formatter) {
        XAxis xAxis = mAaLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawLabels(true);
        // Forcing 5 labels over 0 to 1440 puts one every 360 minutes: 0, 6, 12, 18 and 24 hours.
        xAxis.setLabelCount(5, true);
        xAxis.setGranularity(6 * 60); // one step is 6 hours
        xAxis.setAxisMaximum(24 * 60);
        xAxis.setAxisMinimum(0);
        xAxis.setValueFormatter(formatter);
        xAxis.setDrawLimitLinesBehindData(true);
    }

    /**
     * Week axis of xAxisCount days. For 7 there are 8 forced labels at each day boundary from 0 to
     * 10080 minutes.
     */
    private void initXWeek(LineChart mAaLineChart, IAxisValueFormatter formatter, int xAxisCount) {
        XAxis xAxis = mAaLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawLabels(true);
        xAxis.setLabelCount(xAxisCount + 1, true);
        xAxis.setGranularity(24 * 60); // one step is one day
        xAxis.setAxisMaximum(xAxisCount * 24 * 60);
        xAxis.setAxisMinimum(0);
        xAxis.setValueFormatter(formatter);
        xAxis.setDrawLimitLinesBehindData(true);
    }

    /**
     * Month axis of xAxisCount four-day steps, with one forced label per step boundary to match
     * the formatter's list.
     */
    private void initXMonth(LineChart mAaLineChart, IAxisValueFormatter formatter, int xAxisCount) {
        XAxis xAxis = mAaLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawLabels(true);
        xAxis.setLabelCount(xAxisCount + 1, true);
        xAxis.setGranularity(4 * 24 * 60); // one step is four days
        xAxis.setAxisMaximum(xAxisCount * 4 * 24 * 60);
        xAxis.setAxisMinimum(0);
        xAxis.setValueFormatter(formatter);
        xAxis.setDrawLimitLinesBehindData(true);
    }

    /**
     * Fixes the left axis to the bean's range, then picks the step. The base step is 0.2 for
     * temperature, 0.1 for pH and 1.0 for types 2, 3 and 5, and unlisted types keep 0.2.
     */
    private void initY(LineChart mAaLineChart, float max, float min, int sensorType) {
        YAxis axisLeft = mAaLineChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawLabels(true);
        axisLeft.setAxisMaximum(max);
        axisLeft.setAxisMinimum(min);
        Logger.i(TAG, " max = " + max + " min = " + min);
        float granularity = 0.2f;
        switch (sensorType) {
            case 0:
                granularity = 0.2f;
                break;
            case 1:
                granularity = 0.1f;
                break;
            case 2:
                granularity = 1.0f;
                break;
            case 3:
                granularity = 1.0f;
                break;
            case 5:
                granularity = 1.0f;
                break;
        }

        if (sensorType == 2) Log.i(TAG, "start granularity = " + granularity + " max = " + max + " min = " + min);

        // widen the step until at most 8 labels fit
        float baseGranularity = granularity;
        float y = 0;
        while (true) {
            // y is the label count the step gives. For pH with max 8 and min 6, 0.1 gives 21 and
            // 0.2 gives 11. 0.3 gives about 7.67, which ends the loop.
            y = (max - min) / granularity + 1;
            if (y > 8) {
                granularity += baseGranularity;
                if (sensorType == 2) Log.i(TAG, "while granularity = " + granularity);
            } else {
                break;
            }
        }
        // When the range spans at most one step, the step is halved. Temperature from 25.0 to 25.2
        // gives y = 2, so the step becomes 0.1 and there are 3 labels.
        if (y <= 2) {
            granularity /= 2;
        }
        axisLeft.setGranularity(granularity);
        // The label count is truncated, so 7.67 becomes 7. Passing false lets the library place
        // the labels instead of forcing exact spacing.
        axisLeft.setLabelCount((int) ((max - min) / granularity + 1), false);

        YAxis yAxisRight = mAaLineChart.getAxisRight();
        // Only the left axis is shown.
        yAxisRight.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount objects.size = " + objects.size());
        return objects.size();
    }


    /**
     * Caches the item_chart views. vLeft and vLeft2 are toggled together with the first and second
     * series labels.
     */
    class ChartViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSensor;
        private TextView tvSensor2;
        private LineChart lc;
        private LinearLayout llChart;
        private View vLeft;
        private View vLeft2;

        public ChartViewHolder(View v) {
            super(v);
            llChart = (LinearLayout) v.findViewById(R.id.ll_chart);
            lc = (LineChart) v.findViewById(R.id.line_chart);
            tvSensor = (TextView) v.findViewById(R.id.tv_sensor);
            tvSensor2 = (TextView) v.findViewById(R.id.tv_sensor2);
            vLeft = v.findViewById(R.id.v_left);
            vLeft2 = v.findViewById(R.id.v_left2);
        }
    }

}

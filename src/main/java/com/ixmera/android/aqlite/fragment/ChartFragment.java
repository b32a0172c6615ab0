/*
 * Shows sensor history line charts for one day, week or month, chosen by type and by how far the
 * page index sits from the last of span pages. initData decodes which sensors are shown, computes
 * the start of the period, rebuilds the chart beans and asks ChartPresenter for each chart's
 * history. The presenter answers through updateChart or updateChart1, which fill the matching
 * bean. lazyLoad requests history for the whole period. Broadcast events reload history or rebuild
 * the chart list only while needUpdate is true; onResume and initData on the newest page set it,
 * and onPause and onStop clear it.
 */
package com.ixmera.android.aqlite.fragment;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.adapter.ChartAdapter;
import com.ixmera.android.aqlite.bean.LineChart.LineChartBean;
import com.ixmera.android.aqlite.bean.LineChart.LineDataSetBean;
import com.ixmera.android.aqlite.ble.bus.BroadcastBus;
import com.ixmera.android.aqlite.ble.bus.BroadcastBus1;
import com.ixmera.android.aqlite.ble.bus.ChartShowChangeEvent;
import com.ixmera.android.aqlite.ble.bus.OnEventReceive;
import com.ixmera.android.aqlite.ble.bus.OnEventReceive1;
import com.ixmera.android.aqlite.ble.bus.UpdateHistoryEvent;
import com.ixmera.android.aqlite.presenter.ChartPresenter;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;
import com.ixmera.android.aqlite.view.IChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChartFragment extends Base123Fragment implements IChartView, OnEventReceive<UpdateHistoryEvent>, OnEventReceive1<ChartShowChangeEvent> {

    private final static String TAG = ChartFragment.class.getSimpleName();
    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String FRAGMENT_INDEX = "fragment_index";
    public static final String FRAGMENT_SPAN = "fragment_span";

    TextView mTextView;
    RecyclerView rvChart;
    RecyclerViewHeader rvhHeader;
    private BroadcastBus mBroadcastBus;
    private BroadcastBus1 mBroadcastBus1;

    private int type, span,mCurIndex;
    private Date mDate;
    private int maxDate, merge;
    private ChartAdapter mChartAdapter;
    private List<LineChartBean> objects;
    private ChartPresenter mChartPresenter;

    private boolean needUpdate = false;
    /**
     * One flag per sensor type 0 to 5, filled by initData from the stored show setting.
     */
    private boolean[] shows = new boolean[6];

    private static final float TEMP_MAX = 35f, TEMP_MIN = 20f;
    private static final float RH_MAX = 100f, RH_MIN = 0f;
    private static final float PH_MAX = 9f, PH_MIN = 5f;
    private static final float TDS_MAX = 500f, TDS_MIN = 0f;
    private static final float ORP_MAX = 800f, ORP_MIN = -200f;
    private static final float AIR_MAX = 50, AIR_MIN = 0f;
    private static final int MONTH_MERGE = 360, WEEK_MERGE = 60, DAY_MERGE = 10;
    private boolean showChange = false;

    /**
     * The arguments carry the page index i, the page count span and the period type, and
     * initVariables reads them back.
     */
    public static Fragment newInstance(int i, int span, int type) {

        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPE, type);
        bundle.putInt(FRAGMENT_INDEX, i);
        bundle.putInt(FRAGMENT_SPAN, span);
        Fragment fragment = new ChartFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    protected void initVariables() {
        Bundle bundle = getArguments();
        type = bundle.getInt(FRAGMENT_TYPE);
        mCurIndex = bundle.getInt(FRAGMENT_INDEX);
        span = bundle.getInt(FRAGMENT_SPAN);
        Logger.i(TAG, "type = " + type + " mCurIndex = " + mCurIndex + " span = " + span);


        mChartPresenter = new ChartPresenter(this, mActivity);
        objects = new ArrayList<>();

        // The null check keeps a re-created view from registering both receivers a second time;
        // they are unregistered only in onDestroy.
        if (mBroadcastBus == null) {
            mBroadcastBus = new BroadcastBus(mActivity);
            mBroadcastBus.register(UpdateHistoryEvent.class, this);
            mBroadcastBus1 = new BroadcastBus1(mActivity);
            mBroadcastBus1.register(ChartShowChangeEvent.class, this);
        }
    }

    @Override
    protected void initViews() {
        mTextView = view.findViewById(R.id.tv_time);
        rvChart = view.findViewById(R.id.rv_chart);
        rvhHeader = view.findViewById(R.id.rvh_header);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvChart.setLayoutManager(manager);
        // The adapter holds the same objects list that initData clears and refills, so
        // notifyDataSetChanged is enough to show new beans.
        mChartAdapter = new ChartAdapter(mActivity, objects);
        rvChart.setAdapter(mChartAdapter);
        rvhHeader.attachTo(rvChart);
    }

    @Override
    protected void initData() {
        // a cleared bit means the sensor chart is shown
        int dd = ConfigShareUtil.getSensorChartShow(mActivity);
        // Bit i of the stored value sets shows[i], and dividing by two brings the next bit down.
        // For example, 5 (binary 101) hides sensors 0 and 2 and shows sensors 1, 3, 4 and 5.
        for (int i = 0; i < shows.length; i++) {
            shows[i] = (dd & 0x0001) == 0;
            dd /= 2;
        }

        // span-1-mCurIndex counts periods back from the current one. It is 0 only on the last page
        // (for example, span 7 and index 6), and that page starts out accepting updates.
        if((span-1- mCurIndex) == 0)
            needUpdate = true;

        if (type == 1) {

            // An offset of 2 lands two days before now; the hour, minute and second are then set
            // to zero to reach the start of that day.
            long dayMill = System.currentTimeMillis() - 24 * 60 * 60 * 1000L * (span-1 - mCurIndex);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dayMill);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Log.e(TAG, "1111 " + calendar.getTimeInMillis());

            mDate = new Date(calendar.getTimeInMillis());
            Log.e(TAG, "2222 " + mDate.getTime());


            maxDate = 1;
            merge = DAY_MERGE;
            mTextView.setText(DateUtil.date2StrFormat(mDate, "yyyy-MM-dd"));


        } else if (type == 2) {

            long weekMill = System.currentTimeMillis() - 24 * 60 * 60 * 1000L * 7 * (span-1 - mCurIndex);


            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(weekMill);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. Sunday is mapped to 8 so the
            // week starts on Monday: Wednesday (4) steps back 2 days, and Sunday (8) steps back 6.
            int today = calendar.get(Calendar.DAY_OF_WEEK);
            Log.e(TAG, "本周第几天 " + today);
            if (today == 1)
                today = 8;
            long mondayMill = calendar.getTimeInMillis() - (today - 2) * 24 * 60 * 60 * 1000;
            Log.e(TAG, "mondayMill = " + mondayMill);

            mDate = new Date(mondayMill);
            maxDate = 7;
            merge = WEEK_MERGE;
            // The label runs from Monday to the Sunday six days later.
            mTextView.setText(DateUtil.date2StrFormat(mDate, "yyyy-MM-dd") + " => " + DateUtil.date2StrFormat(new Date(mondayMill + 6 * 24 * 60 * 60 * 1000), "MM-dd"));


        } else {
            Calendar calendar = Calendar.getInstance();
            // Day 1 exists in every month, so stepping back cannot overflow into the next month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Steps back one month per period of offset, wrapping from January (0) to December
            // (11) of the previous year.
            for(int i = 0; i < span-1 - mCurIndex ; i++){
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                if(month > 0) {
                    calendar.set(Calendar.MONTH, --month);
                } else {
                    calendar.set(Calendar.YEAR, --year);
                    calendar.set(Calendar.MONTH, 11);
                }
            }
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                long monthMill = calendar.getTimeInMillis();
                mDate = new Date(monthMill);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Rolling day 1 back by one wraps within the same month to its last day, so
                // maxDate becomes the month's length, for example 30 for a 30-day month.
                calendar.roll(Calendar.DAY_OF_MONTH, -1);
                maxDate = calendar.get(Calendar.DAY_OF_MONTH);
                Log.e(TAG, "maxDate = " + maxDate);

                merge = MONTH_MERGE;
                mTextView.setText(DateUtil.date2StrFormat(mDate, "yyyy-MM"));

        }

        // Charts are built in this order. Sensor 0 gets one chart that also carries sensor 4, so
        // it is added when either of the two is shown, and the entry for 4 never gets a chart of
        // its own.
        int[] sensorType = {0, 4, 5, 1, 2, 3};
        int[] mData1 = {21, 22, 60, 7, 60, 60};
        int[] mData2 = {20, 20, 54, 6, 50, 50};
        // Clearing first lets initData run again from onResume or onEvent1 without duplicating
        // charts.
        objects.clear();
        for (int i = 0; i < sensorType.length; i++) {
            if (sensorType[i] == 0) {
                if (shows[0] || shows[4]) {
                    LineChartBean bean = new LineChartBean(mData1[i], mData2[i], type, mDate, maxDate, merge, 0, shows[0], 4, shows[4]);
                    objects.add(bean);
                }
            } else if (shows[sensorType[i]] && sensorType[i] != 4) {
                LineChartBean bean = new LineChartBean(mData1[i], mData2[i], type, mDate, maxDate, merge, sensorType[i]);
                objects.add(bean);
            }
        }

        loadHistory(-1);

    }

    /**
     * -1 requests every shown chart, as initData does. Any other value requests a single sensor,
     * and values not listed below do nothing.
     */
    private void loadHistory(int sensorType) {

        switch (sensorType) {
            case -1:
                for (int i = 0; i < shows.length; i++) {
                    if (i == 0) {
                        if (shows[0] || shows[4])
                            mChartPresenter.loadHistory1(0, shows[0], 4, shows[4], type, mDate, maxDate, merge);
                    } else {
                        if (shows[i] && i != 4)
                            mChartPresenter.loadHistory(i, type, mDate, maxDate, merge);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 5:
                if (shows[sensorType])
                    mChartPresenter.loadHistory(sensorType, type, mDate, maxDate, merge);
                break;
            // sensors 0 and 4 share one chart
            case 0:
            case 4:
                // The request is made only if the sensor named by the event is shown, but it
                // covers both sensors with their own flags.
                if (shows[sensorType])
                    mChartPresenter.loadHistory1(0, shows[0], 4, shows[4], type, mDate, maxDate, merge);
                break;
        }
    }

    @Override
    public void onPause() {
        // With needUpdate cleared, onEvent skips reloads and onEvent1 only flags the change while
        // the fragment is not in the foreground.
        needUpdate = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        needUpdate = true;
        // A show change that onEvent1 only flagged while paused is rebuilt here.
        if(showChange){
            initData();
            showChange = false;
        }
        // mDate was set by initData, which ran in onViewCreated before this call.
        ConfigShareUtil.setCurrentHistoryTime(mActivity,mDate.getTime());
       lazyLoad();
        super.onResume();
    }

    @Override
    public void onStop() {
        needUpdate = false;
        super.onStop();
    }

    @Override
    protected void lazyLoad() {
        // Requests history for the whole period, starting at mDate and covering maxDate days.
        mChartPresenter.getHistory(mDate, maxDate);
    }

    @Override
    public void updateChart(int sensorType, LineDataSetBean bean, int maxDate) {
        Log.e(TAG, "updateChart GET_HISTORY sensorType = " + sensorType);
        // Only the first bean with a matching sensor type is updated; a result for a chart not in
        // the list is dropped. The min and max are replaced only when the result carries limits.
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getSensorType() == sensorType) {
                objects.get(i).setLineDataSets(bean.getList());
                if(bean.isHasLimit()){
                    objects.get(i).setMax(bean.getMax());
                    objects.get(i).setMin(bean.getMin());
                }
                mChartAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateChart1(int sensorType1, int sensorType2, LineDataSetBean bean, int maxDate) {

        for (int i = 0; i < objects.size(); i++) {
            // The combined chart is keyed by its first sensor, so only sensorType1 is matched.
            if (objects.get(i).getSensorType() == sensorType1) {
                objects.get(i).setLineDataSets(bean.getList());
                if(bean.isHasLimit()){
                    objects.get(i).setMax(bean.getMax());
                    objects.get(i).setMin(bean.getMin());
                }
                mChartAdapter.notifyDataSetChanged();
                break;
            }
        }

    }



    @Override
    public void onEvent(UpdateHistoryEvent result) {
        int nHistory = ConfigShareUtil.getShowHistoryDateType(mActivity);
        // Reloads only when three conditions hold: the fragment is resumed, this page's period
        // type equals the stored history date type, and the event reports a true state.
        if (needUpdate && type == nHistory && result.isState()) {
            loadHistory(result.getSensorType());
           lazyLoad();
        }
    }

    @Override
    public void onEvent1(ChartShowChangeEvent event) {
        // The flag stays set while not resumed, so onResume applies the change later.
        showChange = true;
        if(needUpdate){
            initData();
            showChange = false;
            lazyLoad();
        }

    }

    @Override
    public void onDestroy() {
        // Removes both receivers that initVariables registered, so this instance gets no further
        // events.
        mBroadcastBus.unRegister();
        mBroadcastBus1.unRegister();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart;
    }

}

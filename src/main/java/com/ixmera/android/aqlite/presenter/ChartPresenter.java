/*
 * Turns stored sensor history into chart line sets for an IChartView, and asks LocalService to
 * fetch history that has not been stored yet. loadHistory and loadHistory1 run
 * buildLineDataSetBean on an RxJava io thread and hand its result to the view on the Android main
 * thread. buildLineDataSetBean reads HisDataDao records for the device id kept by ConfigShareUtil,
 * spreads them out to one value per minute, and averages the minutes into buckets of mergeNum. It
 * then groups the buckets into coloured segments and works out a padded y range. getHistory picks
 * the first shown sensor that has a time to fetch and starts the service with it.
 */
package com.ixmera.android.aqlite.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.LineChart.LineDataSetBean;
import com.ixmera.android.aqlite.bean.LineDayDataBean;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.service.LocalService;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;
import com.ixmera.android.aqlite.view.IChartView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChartPresenter extends BasePresenter {
    private static final String TAG = ChartPresenter.class.getSimpleName();

    /**
     * View that receives finished line sets; callbacks to it run on the main thread.
     */
    private IChartView mChartView;
    /**
     * Activity used for colour resources, ConfigShareUtil preferences and starting LocalService.
     */
    private Activity mContext;

    public ChartPresenter(IChartView chartView, Activity context) {
        this.mChartView = chartView;
        this.mContext = context;
    }

    /**
     * Builds one sensor's line sets off the main thread and passes them, with sensorType and
     * maxDate, to updateChart; normal segments are drawn blue.
     */
    public void loadHistory(final int sensorType, final int historyType, final Date startDate, final int maxDate, final int mergeNum) {
        Observable.create(new Observable.OnSubscribe<LineDataSetBean>() {
            @Override
            public void call(Subscriber<? super LineDataSetBean> subscriber) {
                LineDataSetBean lineDataSetBean = buildLineDataSetBean(sensorType, historyType, startDate, maxDate, mergeNum, Color.BLUE);
                subscriber.onNext(lineDataSetBean);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LineDataSetBean>() {
            @Override
            public void call(LineDataSetBean lineDataSetBean) {
                // Runs on the main thread because of observeOn, so the view can be updated
                // directly.
                mChartView.updateChart(sensorType, lineDataSetBean, maxDate);
            }
        });
    }

    /**
     * Charts up to two sensors on one axis; refresh1 and refresh2 choose which sensors are
     * rebuilt. The second sensor uses the seagreen colour resource, and the view gets both sensor
     * types so it can tell which lines changed.
     */
    public void loadHistory1(final int sensorType1, final boolean refresh1, final int sensorType2, final boolean refresh2, final int historyType, final Date startDate, final int maxDate, final int mergeNum) {
        Observable.create(new Observable.OnSubscribe<LineDataSetBean>() {
            @Override
            public void call(Subscriber<? super LineDataSetBean> subscriber) {
                LineDataSetBean lineDataSetBean = new LineDataSetBean();
                // With both flags set, the two results are merged into one bean whose range covers
                // every side that has one.
                if (refresh1 && refresh2) {
                    LineDataSetBean lineDataSetBean1 = buildLineDataSetBean(sensorType1, historyType, startDate, maxDate, mergeNum, Color.BLUE);
                    LineDataSetBean lineDataSetBean2 = buildLineDataSetBean(sensorType2, historyType, startDate, maxDate, mergeNum, mContext.getResources().getColor(R.color.color_seagreen3));

                    List<ILineDataSet> list = new ArrayList<>();
                    // The merged bean has a range if either side has normal data; when both do,
                    // the range spans both, e.g. 18–24 and 20–26 give 18–26.
                    if (lineDataSetBean1.isHasLimit() || lineDataSetBean2.isHasLimit()) {
                        lineDataSetBean.setHasLimit(true);
                        if (lineDataSetBean1.isHasLimit() && lineDataSetBean2.isHasLimit()) {
                            lineDataSetBean.setMax(Math.max(lineDataSetBean1.getMax(), lineDataSetBean2.getMax()));
                            lineDataSetBean.setMin(Math.min(lineDataSetBean1.getMin(), lineDataSetBean2.getMin()));
                            list.addAll(lineDataSetBean1.getList());
                            list.addAll(lineDataSetBean2.getList());
                        } else {
                            // Only a side with a range adds its range and line sets; a side with
                            // no normal buckets adds no lines to the merged result.
                            if (lineDataSetBean1.isHasLimit()) {
                                lineDataSetBean.setMax(lineDataSetBean1.getMax());
                                lineDataSetBean.setMin(lineDataSetBean1.getMin());
                                list.addAll(lineDataSetBean1.getList());
                            }
                            if (lineDataSetBean2.isHasLimit()) {
                                lineDataSetBean.setMax(lineDataSetBean2.getMax());
                                lineDataSetBean.setMin(lineDataSetBean2.getMin());
                                list.addAll(lineDataSetBean2.getList());
                            }
                        }
                    } else {
                        // Neither side had normal data, so the result has no range and the empty
                        // list set below.
                        lineDataSetBean.setHasLimit(false);
                    }
                    lineDataSetBean.setList(list);
                } else {
                    // With one flag set, the result is just that sensor's bean. With neither set,
                    // the freshly constructed bean is sent with nothing filled in.
                    if (refresh1) {
                        lineDataSetBean = buildLineDataSetBean(sensorType1, historyType, startDate, maxDate, mergeNum, Color.BLUE);
                    }
                    if (refresh2) {
                        lineDataSetBean = buildLineDataSetBean(sensorType2, historyType, startDate, maxDate, mergeNum, mContext.getResources().getColor(R.color.color_seagreen3));
                    }
                }
                subscriber.onNext(lineDataSetBean);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LineDataSetBean>() {
            @Override
            public void call(LineDataSetBean lineDataSetBean) {
                // Receives the merged or single bean on the main thread.
                mChartView.updateChart1(sensorType1, sensorType2, lineDataSetBean, maxDate);
            }
        });
    }

    /**
     * Returns line sets for one sensor, with x in minutes from the start of startDate's day and y
     * as a bucket average. historyType 1, 2 or 3 chooses the DAO's day, week or month query.
     * maxDate caps the span in days, and mergeNum is the bucket width in minutes. Normal segments
     * use color, segments with bad readings are grey, and buckets that are mostly missing get no
     * line.
     */
    private LineDataSetBean buildLineDataSetBean(final int sensorType, int historyType, Date startDate, final int maxDate, final int mergeNum, int color) {
        Logger.i(TAG, "historyType = " + historyType);
        List<HisDataBean> list = new ArrayList<>();
        // Any other historyType leaves the list empty, which gives the empty result at the end.
        switch (historyType) {
            case 1:
                list = HisDataDao.getInstance().getList(startDate, ConfigShareUtil.getDeviceID(mContext), sensorType);
                break;

            case 2:
                list = HisDataDao.getInstance().getWeekList(startDate, ConfigShareUtil.getDeviceID(mContext), sensorType);
                break;

            case 3:
                list = HisDataDao.getInstance().getMonthList(startDate, ConfigShareUtil.getDeviceID(mContext), sensorType);
                break;
        }
        Logger.i(TAG, "LineDataSetBean list = " + list.toString());
        if (list.size() > 0) {
            // Record times are in seconds and lengths are in minutes, so a record covers time to
            // time + length*60.
            int st = DateUtil.date2DayStartstamp(startDate);
            int preBeanTime = list.get(0).getTime();
            String ft = DateUtil.date2StrFormat(new Date(preBeanTime * 1000L), "yy-MM-dd HH:mm:ss");
            // Minutes before the first record, e.g. a first record at 08:30 on that day gives 510.
            int missTime = (preBeanTime - st) / 60;
            Logger.i(TAG, "missTime = " + missTime);
            List<LineDayDataBean> mDataSetList = new ArrayList<>();
            List<Entry> punchDataList = new ArrayList<>();

            int sum = 0;
            // Minutes from the first record's start to the last record's end; for 08:30 to 10:00
            // this is 90.
            sum += (list.get(list.size() - 1).getTime() + list.get(list.size() - 1).getLength() * 60 - preBeanTime) / 60;
            Logger.i(TAG, "sum = " + sum);
            Logger.i(TAG, "sum + missTime = " + (sum + missTime));
            // One cell per minute from the day start, e.g. 510 + 90 = 600 cells. Every write below
            // checks num against this length.
            int[] datas = new int[sum + missTime];

            int num = 0;
            // Leading minutes get -100000, which the bucket pass counts as missing rather than
            // invalid.
            for (int i = 0; i < missTime; i++) {
                datas[num] = -100000;
                num++;
            }
            Logger.i(TAG, "222 num = " + num);
            Logger.i(TAG, "preBeanTime = " + preBeanTime);
            // Walks the records in list order; preBeanTime holds the end, in seconds, of the time
            // written so far.
            for (int i = 0; i < list.size(); i++) {
                HisDataBean hisDataBean = list.get(i);
                // For a record that starts at or after that end, the gap minutes are filled with
                // -10000, which each known sensor type counts as an invalid reading. The record's
                // single value then repeats for each of its minutes.
                if (preBeanTime <= hisDataBean.getTime()) {
                    for (int j = 0; j < (hisDataBean.getTime() - preBeanTime) / 60; j++) {
                        if (num < datas.length) {
                            datas[num] = -10000;
                            num++;
                        } else {
                            break;
                        }
                    }
                    for (int j = 0; j < hisDataBean.getLength(); j++) {
                        short value = hisDataBean.getValue();
                        if (num < datas.length) {
                            datas[num] = value;
                            num++;
                        } else {
                            break;
                        }
                    }
                    preBeanTime = hisDataBean.getTime() + hisDataBean.getLength() * 60;
                } else if (preBeanTime <= hisDataBean.getTime()) {
                    //条件与上一分支相同，不会执行
                } else if (preBeanTime < hisDataBean.getTime() + hisDataBean.getLength() * 60) {
                    // A record that overlaps the previous end writes only the minutes past it. For
                    // example, a previous end of 10:00 and a record from 09:50 lasting 20 minutes
                    // gives delLen 600 seconds, so 10 cells.
                    int delLen = (hisDataBean.getTime() + hisDataBean.getLength() * 60 - preBeanTime);
                    for (int j = 0; j < delLen / 60; j++) {
                        if (num < datas.length) {
                            datas[num] = hisDataBean.getValue();
                            num++;
                        } else {
                            break;
                        }
                    }
                    // Moves the covered end to this record's end.
                    preBeanTime = hisDataBean.getTime() + hisDataBean.getLength() * 60;
                } else {
                    //presetTime length 结束时间小于前一个结束时间,包含在内,则不处理
                    preBeanTime = hisDataBean.getTime() + hisDataBean.getLength() * 60;
                }
            }

            int len = datas.length;
            // Caps the minutes at maxDate days, e.g. 1440 for one day, so cells past that span are
            // not charted.
            len = Math.min(len, maxDate * 24 * 60);
            Log.i(TAG, "length = " + len);
            // Rounds the bucket count up: 1440 minutes in buckets of 10 gives 144, and 1445 gives
            // 145, with a last bucket of 5 minutes.
            int points = len / mergeNum;
            if (len % mergeNum != 0) {
                points += 1;
            }
            Log.i(TAG, "points = " + points);
            // These are only used after hasLimit is set by the first normal bucket.
            float perMax = 0;
            float perMin = 0;
            int preType = 0;
            int type;
            boolean hasLimit = false;
            for (int i = 0; i < points; i++) {
                int offset = i * mergeNum;
                int infNum = 0;
                int nullNum = 0;
                int csrVal = 0;
                // Shortens the final bucket when len is not a multiple of mergeNum.
                int singleLen = Math.min(mergeNum, len - offset);
                float sum1 = 0;
                for (int j = 0; j < singleLen; j++) {
                    int data = datas[offset + j];
                    // Leading missing minutes count as nullNum whatever the sensor.
                    if (data == -100000) {
                        //数据缺失点
                        nullNum += 1;
                    } else {
                        // Each sensor type has its own scale and its own invalid markers. Types 0,
                        // 1, 4 and 5 divide by 10 or 100, while types 2 and 3 use raw values.
                        // Listed markers add to infNum, and other values are summed as valid
                        // readings.
                        switch (sensorType) {
                            case 0:
                                if (data == -1000 || data == -9999 || data == -2000 || data == -10000) {
                                    infNum += 1;
                                } else {
                                    sum1 += data / 10.0F;
                                    csrVal++;
                                }
                                break;
                            case 1:
                                if (data == -5000 || data == -9999 || data == -6000 || data == -10000) {
                                    infNum += 1;
                                } else {
                                    sum1 += data / 100.0F;
                                    csrVal++;
                                }
                                break;
                            case 2:
                                if (data == -3000 || data == -9999 || data == -4000 || data == -10000) {
                                    infNum += 1;
                                } else {
                                    sum1 += data;
                                    csrVal++;
                                }
                                break;
                            case 3:
                                if (data == -7000 || data == -9999 || data == -8000 || data == -10000) {
                                    infNum += 1;
                                } else {
                                    sum1 += data;
                                    csrVal++;
                                }
                                break;
                            case 4:
                            case 5:
                                if (data == -9999 || data == -10000) {
                                    infNum += 1;
                                } else {
                                    sum1 += data / 100.0F;
                                    csrVal++;
                                }
                                break;
                            // An unknown sensor type counts nothing, so its buckets fall to the
                            // missing or invalid types below.
                            default:
                                break;
                        }
                    }
                }

                // A bucket is normal when at least a tenth of its minutes are valid; 1 valid
                // minute in a 10-minute bucket is enough. Otherwise it counts as missing when
                // missing minutes are at least as many as invalid ones, and invalid when they are
                // not.
                if ((csrVal * 10) >= singleLen) {
                    //type = 正常
                    type = 0;
                } else if (nullNum >= infNum) {
                    //type = 数据丢失
                    type = 1;
                } else {
                    //type = 仪器异常
                    type = 2;
                }
                float perVal = 0;
                // Only normal buckets get an average; the others keep y = 0 until the neighbour
                // pass below.
                if (type == 0) {
                    perVal = (sum1 / csrVal);
                }

                // The range comes only from normal buckets; the first one sets both ends.
                if (type == 0) {
                    if (hasLimit) {
                        if (perMin > perVal) {
                            perMin = perVal;
                        }
                        if (perMax < perVal) {
                            perMax = perVal;
                        }
                    } else {
                        perMax = perMin = perVal;
                        hasLimit = true;
                    }
                }

                // Runs of buckets of the same type are gathered into one segment. A segment is
                // closed when the type changes, and the bucket that changes it starts the next
                // segment.
                if (punchDataList.size() == 0) {
                    preType = type;
                } else if (preType != type) {
                    LineDayDataBean punchingChartDataBean = new LineDayDataBean();
                    punchingChartDataBean.setList(punchDataList);
                    punchingChartDataBean.setType(preType);
                    // Missing-data segments are dropped, so the chart shows a break where they
                    // were.
                    if (preType != 1) {
                        mDataSetList.add(punchingChartDataBean);
                    }
                    punchDataList = new ArrayList<>();
                    preType = type;
                }

                // x is the bucket's first minute offset, e.g. bucket 3 with mergeNum 10 sits at x
                // = 30.
                punchDataList.add(new Entry(offset, perVal));
                if (i == points - 1) {
                    // When the data fill the whole maxDate span, one more point at the same y
                    // carries the line to the span's end.
                    if (len == 24 * 60 * maxDate) {
                        Entry entry = punchDataList.get(punchDataList.size() - 1);
                        punchDataList.add(new Entry(entry.getX() + mergeNum, entry.getY()));
                    }
                    LineDayDataBean punchingChartDataBean = new LineDayDataBean();
                    punchingChartDataBean.setList(punchDataList);
                    punchingChartDataBean.setType(preType);
                    if (preType != 1) {
                        mDataSetList.add(punchingChartDataBean);
                    }
                }
            }

            // Pads the range outward on a grid for each sensor type so the lines do not touch the
            // chart edges.
            if (hasLimit) {
                switch (sensorType) {
                    case 0:
                        // In tenths: a max of 23.57 becomes 235, then 234 + 4 = 238, giving 23.8.
                        // A min of 18.31 becomes 183, then 182 - 2 = 180, giving 18.0.
                        perMax = (int) (perMax * 10);
                        int newPerMax = (int) (perMax - perMax % 2 + 4);
                        perMin = (int) (perMin * 10);
                        int newPerMin = (int) (perMin - perMin % 2 - 2);
                        perMax = newPerMax / 10F;
                        perMin = newPerMin / 10F;
                        break;
                    case 1: {
                        // In hundredths on a grid of 10: a max of 1.234 becomes 123, then 120 + 20
                        // = 140, giving 1.40. A min of 0.987 becomes 98, then 90 - 10 = 80, giving
                        // 0.80.
                        perMax = (int) (perMax * 100);
                        int newPerMax1 = (int) (perMax - perMax % 10 + 20);
                        perMin = (int) (perMin * 100);
                        int newPerMin1 = (int) (perMin - perMin % 10 - 10);
                        perMax = newPerMax1 / 100F;
                        perMin = newPerMin1 / 100F;
                        break;
                    }
                    case 2: {
                        // Dividing by 1 and taking % 1 change nothing, so the max is truncated
                        // plus 2 and the min truncated minus 1: 412.7 gives 414 and 380.2 gives
                        // 379.
                        int newPerMax2 = (int) perMax / 1;
                        newPerMax2 += -newPerMax2 % 1 + 2;
                        int newPerMin2 = (int) perMin / 1;
                        newPerMin2 -= newPerMax2 % 1;
                        newPerMin2 -= 1;
                        perMax = newPerMax2;
                        perMin = newPerMin2;
                    }
                    break;
                    case 3: {
                        // Same padding as type 2: truncated max plus 2, truncated min minus 1.
                        int newPerMax3 = (int) perMax / 1;
                        newPerMax3 += -newPerMax3 % 1 + 2;
                        int newPerMin3 = (int) perMin / 1;
                        newPerMin3 -= newPerMax3 % 1;
                        newPerMin3 -= 1;
                        perMax = newPerMax3;
                        perMin = newPerMin3;
                        break;
                    }
                    case 4: {
                        // In hundredths on a grid of 20: a max of 0.57 becomes 57, then 40 + 40 =
                        // 80, giving 0.80. A min of 0.13 becomes 13, then 0 - 20 = -20, giving
                        // -0.20.
                        int newPerMax4 = (int) (perMax * 100);
                        newPerMax4 = newPerMax4 - newPerMax4 % 20 + 40;
                        int newPerMin4 = (int) (perMin * 100);
                        newPerMin4 = newPerMin4 - newPerMin4 % 20 - 20;
                        perMax = newPerMax4 / 100F;
                        perMin = newPerMin4 / 100F;
                        break;
                    }
                    case 5: {
                        // The cast applies before the multiply, so the value is truncated to a
                        // whole number and % 100 is zero. A max of 3.8 gives 300 + 200, so 5.0,
                        // and a min of 1.2 gives 100 - 100, so 0.0.
                        int newPerMax5 = (int) perMax * 100;
                        newPerMax5 = newPerMax5 - newPerMax5 % 100 + 200;
                        int newPerMin5 = (int) perMin * 100;
                        newPerMin5 = newPerMin5 - newPerMin5 % 100 - 100;
                        perMax = newPerMax5 / 100F;
                        perMin = newPerMin5 / 100F;
                        break;
                    }
                    default:
                        break;
                }
            }


            // Reshapes each segment that is not normal so it joins its neighbours in the list
            // instead of sitting at y = 0. Segments are visited in order, so a neighbour at i - 1
            // may already have been reshaped.
            for (int i = 0; i < mDataSetList.size(); i++) {
                LineDayDataBean punchingChartDataBean = mDataSetList.get(i);
                int nowType = punchingChartDataBean.getType();
                switch (nowType) {
                    case 0:
                        break;

                    //缺失或异常
                    default:
                        // A leading segment takes the next segment's first y as a flat line. If it
                        // is the only segment, it keeps its zeros.
                        if (i == 0) {
                            //当第一段就缺失时，i = 0 (i - 1 = -1)
                            if (i + 1 >= mDataSetList.size()) {
                                //只有第一段缺失时，(i + 1 ＞ size 无需处理)

                            } else {
                                List<Entry> punchingChartDataList = new ArrayList<>();

                                List<Entry> oldPunchingChartDataList = punchingChartDataBean.getList();
                                LineDayDataBean punchingChartDataBean3 = mDataSetList.get(i + 1);
                                for (int k = 0; k < oldPunchingChartDataList.size(); k++) {
                                    Entry oldPunchingChartData = oldPunchingChartDataList.get(k);
                                    Entry punchingChartData = new Entry(oldPunchingChartData.getX(), punchingChartDataBean3.getList().get(0).getY());
                                    punchingChartDataList.add(punchingChartData);
                                }
                                // Adds a closing point one bucket later, at the next segment's
                                // level, so the two lines meet.
                                punchingChartDataList.add(new Entry(oldPunchingChartDataList.get(oldPunchingChartDataList.size() - 1).getX() + mergeNum, punchingChartDataBean3.getList().get(0).getY()));
                                mDataSetList.get(i).setList(punchingChartDataList);

                            }

                        } else if (i == mDataSetList.size() - 1) {
                            // A trailing segment gets an opening point one bucket earlier and
                            // stays flat at the previous segment's last y.
                            List<Entry> punchingChartDataList = new ArrayList<>();
                            List<Entry> oldPunchingChartDataList = punchingChartDataBean.getList();
                            LineDayDataBean punchingChartDataBean2 = mDataSetList.get(i - 1);
                            Log.i(TAG, "ft = " + ft + " end x = " + punchingChartDataBean2.getList().get(punchingChartDataBean2.getList().size() - 1).toString());
                            punchingChartDataList.add(new Entry(oldPunchingChartDataList.get(0).getX() - mergeNum, punchingChartDataBean2.getList().get(punchingChartDataBean2.getList().size() - 1).getY()));

                            for (int k = 0; k < oldPunchingChartDataList.size(); k++) {
                                Entry oldPunchingChartData = oldPunchingChartDataList.get(k);
                                Entry punchingChartData = new Entry(oldPunchingChartData.getX(), punchingChartDataBean2.getList().get(punchingChartDataBean2.getList().size() - 1).getY());
                                punchingChartDataList.add(punchingChartData);
                            }
                            mDataSetList.get(i).setList(punchingChartDataList);

                        } else {
                            // A middle segment runs in a straight line from the previous segment's
                            // last y to the next segment's first y. It has extra points one bucket
                            // before its start and one bucket after its end.
                            List<Entry> punchingChartDataList2 = new ArrayList<>();
                            List<Entry> oldPunchingChartDataList2 = punchingChartDataBean.getList();
                            LineDayDataBean punchingChartDataBean2 = mDataSetList.get(i + 1);
                            LineDayDataBean punchingChartDataBean3 = mDataSetList.get(i - 1);
                            float start = punchingChartDataBean3.getList().get(punchingChartDataBean3.getList().size() - 1).getY();
                            float end = punchingChartDataBean2.getList().get(0).getY();
                            punchingChartDataList2.add(new Entry(oldPunchingChartDataList2.get(0).getX() - mergeNum, start));
                            for (int k = 0; k < oldPunchingChartDataList2.size(); k++) {
                                Entry oldPunchingChartData = oldPunchingChartDataList2.get(k);
                                // One step per interval: with two entries, start 10 and end 22,
                                // step is 4, giving 10, 14, 18 and then 22 at the closing entry.
                                float step = (end - start) / (oldPunchingChartDataList2.size() + 1);
                                Entry punchingChartData2 = new Entry(oldPunchingChartData.getX(), start + (k + 1) * step);
                                punchingChartDataList2.add(punchingChartData2);
                            }
                            punchingChartDataList2.add(new Entry(oldPunchingChartDataList2.get(oldPunchingChartDataList2.size() - 1).getX() + mergeNum, end));
                            mDataSetList.get(i).setList(punchingChartDataList2);
                        }
                        break;
                }
            }

            // Every line set is a smooth cubic curve with no circles, fill or value labels, and is
            // labelled by its segment index. Colour follows the segment type.
            List<ILineDataSet> list1 = new ArrayList<>();
            LineDataSet.Mode mode = LineDataSet.Mode.CUBIC_BEZIER;
            for (int i = 0; i < mDataSetList.size(); i++) {
                Logger.i(TAG, mDataSetList.get(i).toString());
                if (mDataSetList.get(i).getType() == 0) {
                    LineDataSet set1 = new LineDataSet(mDataSetList.get(i).getList(), i + "");
                    set1.setMode(mode);
                    set1.setDrawCircles(false);
                    set1.setDrawFilled(false);
                    set1.setDrawValues(false);
                    set1.setColor(color);
                    list1.add(set1);
                } else if (mDataSetList.get(i).getType() == 1) {
                    LineDataSet set1 = new LineDataSet(mDataSetList.get(i).getList(), i + "");
                    set1.setMode(mode);
                    set1.setDrawCircles(false);
                    set1.setDrawFilled(false);
                    set1.setDrawValues(false);
                    set1.setColor(Color.RED);
                    list1.add(set1);
                } else if (mDataSetList.get(i).getType() == 2) {
                    LineDataSet set1 = new LineDataSet(mDataSetList.get(i).getList(), i + "");
                    set1.setMode(mode);
                    set1.setDrawCircles(false);
                    set1.setDrawFilled(false);
                    set1.setDrawValues(false);
                    set1.setColor(Color.GRAY);
                    list1.add(set1);
                }
            }
            // Sets a range only when some bucket was normal; the view gets hasLimit false
            // otherwise.
            LineDataSetBean lineDataSetBean = new LineDataSetBean();
            lineDataSetBean.setList(list1);
            lineDataSetBean.setHasLimit(hasLimit);
            if (hasLimit) {
                lineDataSetBean.setMax(perMax);
                lineDataSetBean.setMin(perMin);
                Log.i(TAG, DateUtil.date2StrFormat(startDate, "yyyy-MM-dd") + " sensorType = " + sensorType + " onNext newMax = " + perMax + " newMin = " + perMin);
            }

            return lineDataSetBean;
        } else {
            // With no records, the result has an empty line list and no range.
            LineDataSetBean lineDataSetBean = new LineDataSetBean();
            lineDataSetBean.setList(new ArrayList<ILineDataSet>());
            lineDataSetBean.setHasLimit(false);
            return lineDataSetBean;
        }
    }

    /**
     * Finds the first shown sensor with a time to fetch on an io thread, then starts LocalService
     * with a get_history intent carrying the device id, that sensor, the time and a filling flag.
     * Does nothing when the device is not stored or no sensor yields a time.
     */
    public void getHistory(final Date date, final int maxDate) {
        Observable.create(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(Subscriber<? super Intent> subscriber) {
                String deviceID = ConfigShareUtil.getDeviceID(mContext);
                List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
                if (list != null && list.size() > 0) {
                    DeviceBean deviceBean = list.get(0);
                    // True when the requested date, in seconds, comes before the device's bind
                    // time.
                    boolean lessThanBind = deviceBean.getBindTime() > date.getTime() / 1000L;
                    Log.i(TAG, "------lessThanBind------ = " + lessThanBind);
                    boolean[] chartShow = new boolean[6];
                    int chartShowInt = ConfigShareUtil.getSensorChartShow(mContext);
                    // A clear bit means the chart is shown. For example, 5 (binary 101) hides
                    // sensors 0 and 2 and shows 1, 3, 4 and 5.
                    for (int i = 0; i < chartShow.length; i++) {
                        chartShow[i] = (chartShowInt & 0x01) == 0;
                        chartShowInt = chartShowInt / 2;
                    }
                    // Sensors are tried in this order, and the first one that finds a time wins.
                    int[] types = new int[]{0, 4, 5, 1, 2, 3};
                    int getTime = -1;
                    int sensorType = 0;
                    boolean filling = false;
                    for (int i = 0; i < types.length; i++) {
                        Log.i(TAG, "------i------ = " + i);
                        Log.i(TAG, "-------shows[sensorTypes[i]]------ = " + chartShow[types[i]]);
                        if (chartShow[types[i]]) {
                            // The later of the bind time and the requested time sets the day whose
                            // start is passed to the DAO.
                            getTime = Math.max(deviceBean.getBindTime(), (int) (date.getTime() / 1000L));
                            Log.i(TAG, "------getTime 0------ = " + getTime);
                            int dayStartStamp = DateUtil.date2DayStartstamp(new Date(getTime * 1000L));
                            // Before binding, the search runs from the requested time back to the
                            // bind time; otherwise it runs back to the day start. Both calls pass
                            // 600 and a span of maxDate days in seconds.
                            if (lessThanBind) {
                                Log.i(TAG, "------lessThanBind------ = " + "1111111111111111");
                                getTime = HisDataDao.getInstance().getLastTimeFrom(deviceID, types[i], (int) (date.getTime() / 1000L), deviceBean.getBindTime(), 600, maxDate * 86400);
                                Log.i(TAG, "------getTime 1------ = " + getTime);
                            } else {
                                Log.i(TAG, "lessThanBind = " + "2222222222222222");
                                getTime = HisDataDao.getInstance().getLastTimeNew(deviceID, types[i], (int) (date.getTime() / 1000L), dayStartStamp, 600, maxDate * 86400);
                                Log.i(TAG, "------getTime 2------ = " + getTime);
                            }
                            // -1 means this sensor has nothing to fetch, so the loop moves on. -2
                            // is replaced by the bind time.
                            if (getTime != -1) {
                                if (getTime == -2) {
                                    getTime = deviceBean.getBindTime();
                                    Log.i(TAG, "------getTime 3------ = " + getTime);
                                }
                                if (getTime == deviceBean.getBindTime()) {
                                    // filling is set only when the time found equals a non-zero
                                    // bind time.
                                    filling = getTime != 0;
                                    Log.i(TAG, "------filling------ = " + filling);
                                } else {
                                    filling = false;
                                }
                                Log.i(TAG, "------sensorType------ = " + types[i]);
                                sensorType = types[i];
                                break;
                            }
                        }
                    }

                    Log.i(TAG, "!!! getTime = " + getTime);
                    // getTime is still -1 when no shown sensor found a time, so no intent is
                    // built.
                    if (getTime != -1) {
                        Log.i(TAG, "------!!!!!!!!!!!!!---re-request------ = " + filling);
                        Intent intent = new Intent("get_history");
                        intent.setClass(mContext, LocalService.class);
                        intent.putExtra("deviceID", deviceID);
                        intent.putExtra("sensorType", sensorType);
                        intent.putExtra("getTime", getTime);
                        intent.putExtra("filling", filling);
                        subscriber.onNext(intent);
                        subscriber.onCompleted();
                        return;
                    }
                }
                // A null result tells the subscriber not to start the service.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                // There is no observeOn here, so the service is started from the io thread.
                if (intent != null)
                    mContext.startService(intent);
            }
        });
    }
}

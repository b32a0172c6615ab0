/*
 * Serves a React Native set of screens for one monitoring device: warnings, sensor history, bound
 * users and event records. Methods that talk to the device send a request through SendTypeUtil,
 * store the reply through the DAO singletons and report a Boolean or a status string. Display
 * methods read those same tables and build WritableMap/WritableArray payloads. Every method wraps
 * its work in an RxJava Observable subscribed on the io scheduler and hands one result to an
 * OnBaseCallBack. enterPage and exitPage toggle per-page flags, and the warning, bind-user and
 * record methods drop a result when the matching flag is off at delivery time.
 */
package com.ixmera.android.aqlite.model.impl;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.RNWarnBean;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.bean.db.RecordBean;
import com.ixmera.android.aqlite.bean.db.Warn2Bean;
import com.ixmera.android.aqlite.bean.db.WarnBean;
import com.ixmera.android.aqlite.bean.db.Warning2Bean;
import com.ixmera.android.aqlite.bean.db.WarningBean;
import com.ixmera.android.aqlite.bean.db.WarningRestore2Bean;
import com.ixmera.android.aqlite.bean.db.WarningRestoreBean;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.ControlRequest;
import com.ixmera.android.aqlite.ble.user.GetBindUser2Request;
import com.ixmera.android.aqlite.ble.user.GetRecordRequest;
import com.ixmera.android.aqlite.ble.user.GetWarning2Request;
import com.ixmera.android.aqlite.ble.user.TLV.BaseTLVRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisDataRespondBean;
import com.ixmera.android.aqlite.ble.user.TLVRequest;
import com.ixmera.android.aqlite.ble.user.bean.BindUserBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.dao.RecordDao;
import com.ixmera.android.aqlite.dao.Warning2Dao;
import com.ixmera.android.aqlite.dao.WarningDao;
import com.ixmera.android.aqlite.dao.WarningRestore2Dao;
import com.ixmera.android.aqlite.dao.WarningRestoreDao;
import com.ixmera.android.aqlite.model.IDataDisplayModel;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.module.ReactNativePage;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.SendTypeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Keeps no cached lists of its own; all data lives in the DAO singletons. The only mutable state
 * is the four page flags.
 */
public class DataDisplayModelImpl implements IDataDisplayModel {
    private static final String TAG = DataDisplayModelImpl.class.getSimpleName();
    /**
     * Used to look up the string resources placed in display text, and passed to SendTypeUtil for
     * every device request.
     */
    private Context mContext;
    /**
     * Page flags, all false until enterPage runs. They are read when a result is delivered, not
     * when work starts, so leaving a page while a request is in flight discards that result.
     * getHistory, debugGetHistory and buildHistoryMap deliver regardless of these flags.
     */
    private boolean needCallbackWarning = false;
    private boolean needCallbackHistory = false;
    private boolean needCallbackBindUser = false;
    private boolean needCallbackRecord = false;

    /**
     * Only stores the context; no DAO or device work happens until a method is called.
     */
    public DataDisplayModelImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void enterPage(ReactNativePage.Page page) {
        // Only these four pages have flags; any other page value matches no case and changes
        // nothing. The flag is a plain boolean, so entering a page twice is the same as entering
        // it once.
        switch (page) {
            case BIND_USER:
                needCallbackBindUser = true;
                break;
            case WARNING:
                needCallbackWarning = true;
                break;
            case HISTORY_DATA:
                needCallbackHistory = true;
                break;
            case RECORD:
                needCallbackRecord = true;
                break;
        }
    }

    @Override
    public void exitPage(ReactNativePage.Page page) {
        // Clears one flag, so a single exit stops delivery for that page even if it was entered
        // more than once.
        switch (page) {
            case BIND_USER:
                needCallbackBindUser = false;
                break;
            case WARNING:
                needCallbackWarning = false;
                break;
            case HISTORY_DATA:
                needCallbackHistory = false;
                break;
            case RECORD:
                needCallbackRecord = false;
                break;
        }
    }

    @Override
    public void getWarning(final DeviceBean deviceBean, final String time, final boolean dismiss, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // Reads only local tables and builds one payload with two lists: warningArray from the
        // WarningDao and Warning2Dao rows and restoreArray from the two restore DAOs. Nothing is
        // requested from the device; getWarnFromDevice refreshes the first two tables.
        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {
                WritableMap map = Arguments.createMap();
                Date newDate = DateUtil.str2Date(time, "yyyy-MM-dd");
                List<WarningBean> list = WarningDao.getInstance().getListByDevice(deviceBean.getDeviceId());
                List<RNWarnBean> rnWarnBeans = new ArrayList<>();
                // A null list from any of the four DAOs adds nothing, and the other lists are
                // still built.
                if (list != null) {
                    Logger.i(TAG, "list.size = " + list.size());
                    RNWarnBean rnWarnBean;
                    for (int i = 0; i < list.size(); i++) {
                        rnWarnBean = new RNWarnBean();
                        Logger.i(TAG, list.get(i).toString());
                        // Rows whose warning time is 1000000000 or less are skipped, so they
                        // appear in neither array. The same threshold is applied to all four
                        // source lists.
                        if (list.get(i).getWarningTime() > 1000000000) {
                            DecimalFormat decimalFormat1 = new DecimalFormat("##0.0");
                            DecimalFormat decimalFormat2 = new DecimalFormat("##0");
                            DecimalFormat decimalFormat3 = new DecimalFormat("##0.00");

                            // Stored times are seconds and Date takes milliseconds; multiplying by
                            // 1000L makes the product a long so it cannot overflow int.
                            Date startDate = new Date(list.get(i).getWarningTime() * 1000L);
                            rnWarnBean.setWarningTime(list.get(i).getWarningTime());
                            rnWarnBean.setWarningTimeST(DateUtil.date2StrFormat(startDate, "M/d H:mm"));
                            int duration;
                            String durationST;
                            // A restore time of 0 means the warning is still open, so the span
                            // runs to the current clock. Example: warning 1700000000 and restore
                            // 1700005430 differ by 5430000 ms, which divided by 60000 and
                            // truncated gives 90 minutes.
                            if (list.get(i).getRestoreTime() != 0) {
                                Date endDate = new Date(list.get(i).getRestoreTime() * 1000L);
                                duration = (int) ((endDate.getTime() - startDate.getTime()) / 60000);
                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - " + DateUtil.date2StrFormat(endDate, "M/d H:mm");
                            } else {
                                duration = (int) ((System.currentTimeMillis() - startDate.getTime()) / 60000);
                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - ";
                            }
                            // Splits the minute count: 90 gives hour 1 and minute 30, so "(1:30)".
                            // A span under one minute would read 0:00 and is raised to 0:01. Only
                            // minutes are padded, so 125 minutes reads 2:05 and 5 minutes reads
                            // 0:05.
                            String hour = "" + duration / 60;
                            String minute = "" + duration % 60;
                            if (hour.equals("0") && minute.equals("0")) {
                                minute = "1";
                            }
                            if (minute.length() == 1) {
                                minute = "0" + minute;
                            }

                            durationST += "(" + hour + ":" + minute + ")";
                            rnWarnBean.setDuration(duration);

                            byte type = list.get(i).getType();
                            Logger.i(TAG, "报警值 = " + list.get(i).getCurrent());
                            // A type outside 0 to 3 matches no case; the bean is still added,
                            // carrying only its times and duration.
                            switch (type) {
                                case 0:
                                    // Each sensor type has its own pair of codes shown as "--" and
                                    // its own code for the wrong_insertion text, while -10000
                                    // shows the empty text for every type. Other values are
                                    // scaled: type 0 divides by 10 with one decimal and appends ℃,
                                    // so 253 becomes 25.3℃; type 1 divides by 100 with two
                                    // decimals, so 712 becomes 7.12; types 2 and 3 are shown as
                                    // whole numbers.
                                    rnWarnBean.setCurrent(list.get(i).getCurrent() == -1000 || list.get(i).getCurrent() == -9999 ? "--" :
                                            list.get(i).getCurrent() == -2000 ? mContext.getString(R.string.wrong_insertion) :
                                                    list.get(i).getCurrent() == -10000 ? mContext.getString(R.string.empty) :
                                                            decimalFormat1.format(list.get(i).getCurrent() / 10f) + "℃");
                                    // The warning type is copied from the stored row for these
                                    // first-kind rows.
                                    rnWarnBean.setWarningType(list.get(i).getWarningType());
                                    rnWarnBean.setParamType(mContext.getString(R.string.temp_alarm));
                                    rnWarnBean.setUnit("℃");
                                    break;
                                case 1:
                                    rnWarnBean.setCurrent(list.get(i).getCurrent() == -5000 || list.get(i).getCurrent() == -9999 ? "--" :
                                            list.get(i).getCurrent() == -6000 ? mContext.getString(R.string.wrong_insertion) :
                                                    list.get(i).getCurrent() == -10000 ? mContext.getString(R.string.empty) :
                                                            decimalFormat3.format(list.get(i).getCurrent() / 100f));
                                    rnWarnBean.setWarningType(list.get(i).getWarningType());
                                    rnWarnBean.setParamType(mContext.getString(R.string.ph_alarm));
                                    break;
                                case 2:
                                    rnWarnBean.setCurrent(list.get(i).getCurrent() == -3000 || list.get(i).getCurrent() == -9999 ? "--" :
                                            list.get(i).getCurrent() == -4000 ? mContext.getString(R.string.wrong_insertion) :
                                                    list.get(i).getCurrent() == -10000 ? mContext.getString(R.string.empty) :
                                                            decimalFormat2.format(list.get(i).getCurrent()));
                                    rnWarnBean.setWarningType(list.get(i).getWarningType());
                                    rnWarnBean.setParamType(mContext.getString(R.string.tds_alarm));
                                    break;
                                case 3:
                                    rnWarnBean.setCurrent(list.get(i).getCurrent() == -7000 || list.get(i).getCurrent() == -9999 ? "--" :
                                            list.get(i).getCurrent() == -8000 ? mContext.getString(R.string.wrong_insertion) :
                                                    list.get(i).getCurrent() == -10000 ? mContext.getString(R.string.empty) :
                                                            decimalFormat2.format(list.get(i).getCurrent()));
                                    rnWarnBean.setWarningType(list.get(i).getWarningType());
                                    rnWarnBean.setParamType(mContext.getString(R.string.orp_alarm));
                                    break;
                            }
                            rnWarnBeans.add(rnWarnBean);
                        }
                    }
                    Logger.i(TAG, "rnWarnBeans.size = " + rnWarnBeans.size());
                }

                // Second kind of active warning: rows with sensor types 4 to 7 that carry low and
                // high thresholds and a fluctuation period instead of a current value.
                List<Warning2Bean> list2 = Warning2Dao.getInstance().getListByDevice(deviceBean.getDeviceId());
                if (list2 != null) {
                    Logger.i(TAG, "list.size = " + list2.size());
                    RNWarnBean rnWarnBean;
                    for (int i = 0; i < list2.size(); i++) {
                        rnWarnBean = new RNWarnBean();
                        Logger.i(TAG, list2.get(i).toString());
                        if (list2.get(i).getWarningTime() > 1000000000) {
                            DecimalFormat decimalFormat1 = new DecimalFormat("##0.0");
                            DecimalFormat decimalFormat2 = new DecimalFormat("##0");
                            DecimalFormat decimalFormat3 = new DecimalFormat("##0.00");

                            Date startDate = new Date(list2.get(i).getWarningTime() * 1000L);
                            rnWarnBean.setWarningTime(list2.get(i).getWarningTime());
                            rnWarnBean.setWarningTimeST(DateUtil.date2StrFormat(startDate, "M/d H:mm"));

                            int duration;
                            String durationST;
                            if (list2.get(i).getRestoreTime() != 0) {
                                Date endDate = new Date(list2.get(i).getRestoreTime() * 1000L);
                                duration = (int) ((endDate.getTime() - startDate.getTime()) / 60000);
                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - " + DateUtil.date2StrFormat(endDate, "M/d H:mm");
                            } else {
                                duration = (int) ((System.currentTimeMillis() - startDate.getTime()) / 60000);
                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - ";
                            }
                            String hour = "" + duration / 60;
                            String minute = "" + duration % 60;
                            if (hour.equals("0") && minute.equals("0")) {
                                minute = "1";
                            }
                            if (minute.length() == 1) {
                                minute = "0" + minute;
                            }
                            durationST += "(" + hour + ":" + minute + ")";
                            rnWarnBean.setDuration(duration);

                            byte type = list2.get(i).getType();
                            // Every row from this table gets warning type 2, whatever it stores;
                            // the restore rows of the same kind below are tagged the same way.
                            rnWarnBean.setWarningType(2);

                            // Low and high are formatted as stored, with no division: types 4 and
                            // 5 use one and two decimals, types 6 and 7 whole numbers. A type
                            // outside 4 to 7 leaves both unset and the row has no label.
                            switch (type) {
                                case 4:
                                    rnWarnBean.setLow(decimalFormat1.format(list2.get(i).getLow()));
                                    rnWarnBean.setHigh(decimalFormat1.format(list2.get(i).getHigh()));
                                    rnWarnBean.setParamType(mContext.getString(R.string.temp_alarm));
                                    rnWarnBean.setUnit("℃");
                                    break;
                                case 5:
                                    rnWarnBean.setLow(decimalFormat3.format(list2.get(i).getLow()));
                                    rnWarnBean.setHigh(decimalFormat3.format(list2.get(i).getHigh()));
                                    rnWarnBean.setParamType(mContext.getString(R.string.ph_alarm));
                                    break;
                                case 6:
                                    rnWarnBean.setLow(decimalFormat2.format(list2.get(i).getLow()));
                                    rnWarnBean.setHigh(decimalFormat2.format(list2.get(i).getHigh()));
                                    rnWarnBean.setParamType(mContext.getString(R.string.tds_alarm));
                                    break;
                                case 7:
                                    rnWarnBean.setLow(decimalFormat2.format(list2.get(i).getLow()));
                                    rnWarnBean.setHigh(decimalFormat2.format(list2.get(i).getHigh()));
                                    rnWarnBean.setParamType(mContext.getString(R.string.orp_alarm));
                                    break;
                            }

                            // The stored period is exported unchanged as fluctuationPeriod.
                            int period = list2.get(i).getFluctuationPeriod();
                            int periodMinute = period / 60;
                            rnWarnBean.setFluctuationPeriod(period);
                            Logger.i(TAG, "波动周期 = " + period);

                            rnWarnBeans.add(rnWarnBean);
                        }
                    }
                    Logger.i(TAG, "rnWarnBeans.size = " + rnWarnBeans.size());
                }

                // Merges both active tables into one order, newest warning first. Collections.sort
                // is stable, so rows with equal warning times keep their insertion order,
                // first-kind rows ahead of second-kind rows.
                Collections.sort(rnWarnBeans, new Comparator<RNWarnBean>() {
                    @Override
                    public int compare(RNWarnBean o1, RNWarnBean o2) {
                        return o2.getWarningTime() - o1.getWarningTime();
                    }
                });

                // Each entry in both arrays exposes the same ten keys; for active warnings
                // restoreTime is always the literal "--". Keys that a row kind never fills, such
                // as high and low for types 0 to 3 or unit for non-temperature rows, carry
                // whatever RNWarnBean holds by default.
                WritableArray warningArray = Arguments.createArray();
                for (int i = 0; i < rnWarnBeans.size(); i++) {
                    WritableMap map1 = Arguments.createMap();
                    RNWarnBean bean = rnWarnBeans.get(i);
                    Logger.i(TAG, "rnWarnBeans.get(" + i + ") = " + bean.toString());
                    map1.putString("warningTime", bean.getWarningTimeST());
                    map1.putString("restoreTime", "--");
                    map1.putString("duration", bean.getDurationST());
                    map1.putInt("warningType", bean.getWarningType());
                    map1.putString("paramType", bean.getParamType());
                    map1.putString("high", bean.getHigh());
                    map1.putString("low", bean.getLow());
                    map1.putString("current", bean.getCurrent());
                    map1.putInt("fluctuationPeriod", bean.getFluctuationPeriod());
                    map1.putString("unit", bean.getUnit());
                    warningArray.pushMap(map1);
                }

                Logger.i(TAG, "warningArray.size = " + warningArray.size());


                // Restored warnings are built the same way but also keep the restore time and its
                // text, which feed the restoreTime key and the sort below.
                List<RNWarnBean> rnWarnBeanList = new ArrayList<>();
                List<WarningRestoreBean> warningRestoreBeanList = WarningRestoreDao.getInstance().getListByDeviceOrderByRestoreTime(deviceBean.getDeviceId());
                if (warningRestoreBeanList != null) {
                    Logger.i(TAG, "warningRestoreBeanList.size = " + warningRestoreBeanList.size());
                    RNWarnBean rnWarnBean;
                    // Walked from the end of the DAO list to the start; that order does not
                    // survive, because the list is re-sorted by restore time below.
                    for (int i = warningRestoreBeanList.size() - 1; i >= 0; i--) {
                        Logger.i(TAG, warningRestoreBeanList.get(i).toString());
                        if (warningRestoreBeanList.get(i).getWarningTime() > 1000000000) {

                            rnWarnBean = new RNWarnBean();
                            DecimalFormat decimalFormat1 = new DecimalFormat("##0.0");
                            DecimalFormat decimalFormat2 = new DecimalFormat("##0");
                            DecimalFormat decimalFormat3 = new DecimalFormat("##0.00");

                            Date startDate = new Date(warningRestoreBeanList.get(i).getWarningTime() * 1000L);
                            rnWarnBean.setWarningTime(warningRestoreBeanList.get(i).getWarningTime());
                            rnWarnBean.setWarningTimeST(DateUtil.date2StrFormat(startDate, "M/d H:mm"));

                            rnWarnBean.setRestoreTime(warningRestoreBeanList.get(i).getRestoreTime());

                            int duration;
                            String durationST;
                            if (warningRestoreBeanList.get(i).getRestoreTime() != 0) {
                                Date endDate = new Date(warningRestoreBeanList.get(i).getRestoreTime() * 1000L);
                                duration = (int) ((endDate.getTime() - startDate.getTime()) / 60000);
                                rnWarnBean.setRestoreTimeST(DateUtil.date2StrFormat(endDate, "M/d H:mm"));

                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - " + DateUtil.date2StrFormat(endDate, "M/d H:mm");
                            } else {
                                duration = (int) ((System.currentTimeMillis() - startDate.getTime()) / 60000);
                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - ";
                            }
                            String hour = "" + duration / 60;
                            String minute = "" + duration % 60;
                            if (hour.equals("0") && minute.equals("0")) {
                                minute = "1";
                            }
                            if (minute.length() == 1) {
                                minute = "0" + minute;
                            }
                            durationST += "(" + hour + ":" + minute + ")";
                            rnWarnBean.setDuration(duration);


                            byte type = warningRestoreBeanList.get(i).getType();
                            int warningType = warningRestoreBeanList.get(i).getWarningType();
                            Logger.i(TAG, "恢复报警值 = " + warningRestoreBeanList.get(i).getCurrent());
                            // No sentinel checks are made for restored rows; every value goes
                            // through the formatter. Type 0 divides by 10 with ℃ (253 gives
                            // 25.3℃), type 1 divides by 100 with two decimals, and types 2 and 3
                            // use the one-decimal pattern unscaled, so 350 shows as 350.0.
                            switch (type) {
                                case 0:
                                    rnWarnBean.setParamType(mContext.getString(R.string.temp_alarm));
                                    rnWarnBean.setCurrent(decimalFormat1.format(warningRestoreBeanList.get(i).getCurrent() / 10f) + "℃");
                                    rnWarnBean.setWarningType(warningType);
                                    rnWarnBean.setUnit("℃");
                                    break;
                                case 1:
                                    rnWarnBean.setParamType(mContext.getString(R.string.ph_alarm));
                                    rnWarnBean.setCurrent(decimalFormat3.format(warningRestoreBeanList.get(i).getCurrent() / 100f));
                                    rnWarnBean.setWarningType(warningType);
                                    break;
                                case 2:
                                    rnWarnBean.setParamType(mContext.getString(R.string.tds_alarm));
                                    rnWarnBean.setCurrent(decimalFormat1.format(warningRestoreBeanList.get(i).getCurrent()));
                                    rnWarnBean.setWarningType(warningType);
                                    break;
                                case 3:
                                    rnWarnBean.setParamType(mContext.getString(R.string.orp_alarm));
                                    rnWarnBean.setCurrent(decimalFormat1.format(warningRestoreBeanList.get(i).getCurrent()));
                                    rnWarnBean.setWarningType(warningType);
                                    break;
                            }
                            rnWarnBeanList.add(rnWarnBean);
                        }
                    }
                }

                Logger.i(TAG, "rnWarnBeanList.size = " + rnWarnBeanList.size());


                // Restored rows of the second kind: here low and high are divided by 10 for type 4
                // and by 100 for type 5 before formatting, so 253 shows as 25.3 and 712 as 7.12;
                // types 6 and 7 are whole numbers.
                List<WarningRestore2Bean> warningRestore2BeanList = WarningRestore2Dao.getInstance().getListByDeviceOrderByRestoreTime(deviceBean.getDeviceId());
                if (warningRestore2BeanList != null) {
                    Logger.i(TAG, "warningRestore2BeanList.size = " + warningRestore2BeanList.size());
                    RNWarnBean rnWarnBean;
                    for (int i = warningRestore2BeanList.size() - 1; i >= 0; i--) {
                        Logger.i(TAG, warningRestore2BeanList.get(i).toString());
                        if (warningRestore2BeanList.get(i).getWarningTime() > 1000000000) {

                            rnWarnBean = new RNWarnBean();
                            DecimalFormat decimalFormat1 = new DecimalFormat("##0.0");
                            DecimalFormat decimalFormat2 = new DecimalFormat("##0");
                            DecimalFormat decimalFormat3 = new DecimalFormat("##0.00");

                            Date startDate = new Date(warningRestore2BeanList.get(i).getWarningTime() * 1000L);
                            rnWarnBean.setWarningTime(warningRestore2BeanList.get(i).getWarningTime());
                            rnWarnBean.setWarningTimeST(DateUtil.date2StrFormat(startDate, "M/d H:mm"));

                            rnWarnBean.setRestoreTime(warningRestore2BeanList.get(i).getRestoreTime());

                            int duration;
                            String durationST;
                            if (warningRestore2BeanList.get(i).getRestoreTime() != 0) {
                                Date endDate = new Date(warningRestore2BeanList.get(i).getRestoreTime() * 1000L);
                                duration = (int) ((endDate.getTime() - startDate.getTime()) / 60000);
                                rnWarnBean.setRestoreTimeST(DateUtil.date2StrFormat(endDate, "M/d H:mm"));

                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - " + DateUtil.date2StrFormat(endDate, "M/d H:mm");
                            } else {
                                duration = (int) ((System.currentTimeMillis() - startDate.getTime()) / 60000);
                                durationST = DateUtil.date2StrFormat(startDate, "M/d H:mm") + " - ";
                            }
                            String hour = "" + duration / 60;
                            String minute = "" + duration % 60;
                            if (hour.equals("0") && minute.equals("0")) {
                                minute = "1";
                            }
                            if (minute.length() == 1) {
                                minute = "0" + minute;
                            }
                            durationST += "(" + hour + ":" + minute + ")";
                            rnWarnBean.setDuration(duration);

                            byte type = warningRestore2BeanList.get(i).getType();
                            switch (type) {
                                case 4:
                                    rnWarnBean.setLow(decimalFormat1.format(warningRestore2BeanList.get(i).getLow() / 10f));
                                    rnWarnBean.setHigh(decimalFormat1.format(warningRestore2BeanList.get(i).getHigh() / 10f));
                                    rnWarnBean.setParamType(mContext.getString(R.string.temp_alarm));
                                    rnWarnBean.setUnit("℃");
                                    break;
                                case 5:
                                    rnWarnBean.setLow(decimalFormat3.format(warningRestore2BeanList.get(i).getLow() / 100f));
                                    rnWarnBean.setHigh(decimalFormat3.format(warningRestore2BeanList.get(i).getHigh() / 100f));
                                    rnWarnBean.setParamType(mContext.getString(R.string.ph_alarm));
                                    break;
                                case 6:
                                    rnWarnBean.setLow(decimalFormat2.format(warningRestore2BeanList.get(i).getLow()));
                                    rnWarnBean.setHigh(decimalFormat2.format(warningRestore2BeanList.get(i).getHigh()));
                                    rnWarnBean.setParamType(mContext.getString(R.string.tds_alarm));
                                    break;
                                case 7:
                                    rnWarnBean.setLow(decimalFormat2.format(warningRestore2BeanList.get(i).getLow()));
                                    rnWarnBean.setHigh(decimalFormat2.format(warningRestore2BeanList.get(i).getHigh()));
                                    rnWarnBean.setParamType(mContext.getString(R.string.orp_alarm));
                                    break;
                            }
                            rnWarnBean.setWarningType(2);
                            int period = warningRestore2BeanList.get(i).getFluctuationPeriod();
                            int periodMinute = period / 60;
                            rnWarnBean.setFluctuationPeriod(period);
                            Logger.i(TAG, "波动周期 = " + period);

                            rnWarnBeanList.add(rnWarnBean);
                        }
                    }
                }
                Logger.i(TAG, "rnWarnBeanList.size = " + rnWarnBeanList.size());

                // Most recently restored first. A row with restore time 0 sorts after every
                // restored row, since the descending comparator puts the smallest value last.
                Collections.sort(rnWarnBeanList, new Comparator<RNWarnBean>() {
                    @Override
                    public int compare(RNWarnBean o1, RNWarnBean o2) {
                        return o2.getRestoreTime() - o1.getRestoreTime();
                    }
                });

                WritableArray restoreArray = Arguments.createArray();
                for (int i = 0; i < rnWarnBeanList.size(); i++) {
                    WritableMap map1 = Arguments.createMap();
                    RNWarnBean bean = rnWarnBeanList.get(i);
                    Logger.i(TAG, "rnWarnBeanList.get(" + i + ") = " + bean.toString());
                    map1.putString("warningTime", bean.getWarningTimeST());
                    // For rows whose restore time is 0 the restore text was never set, so this key
                    // carries the bean's default.
                    map1.putString("restoreTime", bean.getRestoreTimeST());
                    map1.putString("duration", bean.getDurationST());
                    map1.putInt("warningType", bean.getWarningType());
                    map1.putString("paramType", bean.getParamType());
                    map1.putString("high", bean.getHigh());
                    map1.putString("low", bean.getLow());
                    map1.putString("current", bean.getCurrent());
                    map1.putInt("fluctuationPeriod", bean.getFluctuationPeriod());
                    map1.putString("unit", bean.getUnit());

                    restoreArray.pushMap(map1);
                }

                Logger.i(TAG, "restoreArray.size = " + restoreArray.size());

                // state is always true: empty tables give empty arrays with counts of 0 rather
                // than a failure. time and dismiss are echoed back unchanged.
                map.putBoolean("state", true);
                map.putString("time", time);
                map.putArray("warningArray", warningArray);
                map.putInt("warningArrayNum", warningArray.size());
                map.putArray("restoreArray", restoreArray);
                map.putInt("restoreArrayNum", restoreArray.size());
                map.putBoolean("dismiss", dismiss);

                subscriber.onNext(map);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<WritableMap>() {
            @Override
            public void call(WritableMap map) {
                Logger.i(TAG, "call(WritableMap map) needCallbackWarning = " + needCallbackWarning);
                // Runs on the io thread right after the tables are read; if the warning page was
                // left meanwhile, the payload is dropped and the callback is not called.
                if (needCallbackWarning)
                    onBaseCallBack.onSuccess(map);
            }
        });
    }

    @Override
    public void getWarnFromDevice(final DeviceBean deviceBean, final OnBaseCallBack<Boolean> onBaseCallBack) {
        // Asks the device for its alarm lists and replaces the stored rows list by list. The
        // stream emits true for any non-null response, even when both lists are null and nothing
        // changed, and false for a null response, a transport exception, or a call to the fallback
        // lambda that SendTypeUtil.send takes as its last argument.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // The subscriber is completed from inside the response listener and no observeOn
                // is applied, so the Action1 below runs on whatever thread invokes that listener,
                // not necessarily the io thread.
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new GetWarning2Request((byte) 0,
                        0, new BResponseListener<GetWarning2Request.GetWarning2Rsp>() {
                    @Override
                    public void onResponse(GetWarning2Request.GetWarning2Rsp response) {
                        if (response != null) {
                            Logger.i(TAG, response.toString());
                            if (response.getList() != null) {
                                // This device's rows are cleared and then refilled from the
                                // response. This happens only when that list is non-null: an empty
                                // list leaves none, and a null list leaves them untouched. The two
                                // lists are handled independently.
                                WarningDao.getInstance().deleteByDeviceID(deviceBean.getDeviceId());
                                List<WarnBean> list = response.getList();
                                for (int i = 0; i < list.size(); i++) {
                                    WarnBean bean = list.get(i);
                                    // Field mapping: highOrLow becomes warningType and value
                                    // becomes current; getWarning later formats current by sensor
                                    // type.
                                    WarningBean warningBean = new WarningBean();
                                    warningBean.setDeviceName(bean.getDeviceName());
                                    warningBean.setType(bean.getType());
                                    warningBean.setWarningTime(bean.getWarningTime());
                                    warningBean.setWarningType(bean.getHighOrLow());
                                    warningBean.setCurrent(bean.getValue());
                                    Logger.i(TAG, "WarningDao.getInstance().insert " + warningBean.toString());
                                    WarningDao.getInstance().insert(warningBean);
                                }
                            }
                            if (response.getList2() != null) {
                                // The second table is refreshed the same way, keeping the
                                // thresholds, their times and the fluctuation period.
                                Warning2Dao.getInstance().deleteByDeviceID(deviceBean.getDeviceId());
                                List<Warn2Bean> list2 = response.getList2();
                                for (int i = 0; i < list2.size(); i++) {
                                    Warn2Bean bean2 = list2.get(i);
                                    Warning2Bean warningBean = new Warning2Bean();
                                    warningBean.setDeviceName(bean2.getDeviceName());
                                    warningBean.setType(bean2.getType());
                                    warningBean.setWarningTime(bean2.getWarningTime());
                                    warningBean.setHigh(bean2.getHigh());
                                    warningBean.setLow(bean2.getLow());
                                    warningBean.setHighTime(bean2.getHighTime());
                                    warningBean.setLowTime(bean2.getLowTime());
                                    warningBean.setFluctuationPeriod(bean2.getFluctuationPeriod());
                                    Logger.i(TAG, "Warning2Dao.getInstance().insert " + warningBean.toString());
                                    Warning2Dao.getInstance().insert(warningBean);
                                }
                            }
                            // Reached even when both lists were null, so true means only that a
                            // response arrived.
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                }, deviceBean.getDeviceId()), () -> {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Gated on the warning page like getWarning, so a refresh that finishes after the
                // page is left is not reported.
                if (needCallbackWarning)
                    onBaseCallBack.onSuccess(aBoolean);
            }
        });
    }

    @Override
    public void deleteWarning(final DeviceBean deviceBean, final OnBaseCallBack<Boolean> onBaseCallBack) {
        // Sends control command value 18. Only when the device answers with status 0 are all four
        // warning tables cleared, active and restored of both kinds. Any other status, a null
        // response, an exception or the fallback emits false and leaves the tables as they were.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new ControlRequest((byte) 18,
                        new BResponseListener<ControlRequest.ControlRsp>() {

                            @Override
                            public void onResponse(ControlRequest.ControlRsp response) {
                                if (response != null) {
                                    Logger.i(TAG, response.toString());
                                    if (response.getStatus() == 0) {
                                        // The id comes from the response rather than from
                                        // deviceBean, so the rows cleared belong to the device id
                                        // that answered.
                                        WarningDao.getInstance().deleteByDeviceID(response.getDeviceID());
                                        Warning2Dao.getInstance().deleteByDeviceID(response.getDeviceID());
                                        WarningRestoreDao.getInstance().deleteByDeviceID(response.getDeviceID());
                                        WarningRestore2Dao.getInstance().deleteByDeviceID(response.getDeviceID());
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onNext(false);
                                        subscriber.onCompleted();
                                    }
                                } else {
                                    subscriber.onNext(false);
                                    subscriber.onCompleted();
                                }
                            }

                            @Override
                            public void onException(BtException.Type type) {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }
                        }, deviceBean.getDeviceId()), () -> {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (needCallbackWarning)
                    onBaseCallBack.onSuccess(aBoolean);
            }
        });
    }

    @Override
    public void getHistory(final DeviceBean deviceBean, final String time, final int type, final int lastTime, final OnBaseCallBack<String> onBaseCallBack) {
        // Fetches one day of history for one sensor type, merges it into HisDataDao with
        // placeholder records in the gaps, and reports only a status string; buildHistoryMap reads
        // the stored result. lastTime is the resume point from an earlier page. Because further
        // pages are requested recursively, the callback can be called once per page.
        Logger.i(TAG, "getHistory lastGetTime = " + lastTime);

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                // time is a yyyy-MM-dd day; start is its first second as parsed by DateUtil, and
                // start + 86400 below marks the end of that day.
                Date date = DateUtil.str2Date(time, "yyyy-MM-dd");
                int start = (int) (date.getTime() / 1000);
                // The DAO returns -1 to mean no fetch is needed, otherwise a time to fetch from.
                // The lower bound handed to it is the later of the bind time and lastTime; 600 is
                // passed as is.
                int getTime = HisDataDao.getInstance().getLastTimeToday(deviceBean.getDeviceId(), type, Math.max(deviceBean.getBindTime(), lastTime), start, 600);
                Logger.i(TAG, "getHistory getTime = " + getTime);

                // -1 ends here: no request is sent and the callback gets the first fixed message.
                if (getTime == -1) {
                    subscriber.onNext("数据完整，无需获取");
                    subscriber.onCompleted();
                } else {

                    // The request start never falls before lastTime. Example: getTime 1700000000
                    // and lastTime 1700003600 request from 1700003600.
                    final int finalGetTime = Math.max(getTime, lastTime);

                    Logger.i(TAG, "getHistory finalGetTime = " + finalGetTime);
                    List tlvBaseRequestBeanList = new ArrayList<>();
                    // A single TLV item is sent, and only the first item of the reply is examined.
                    tlvBaseRequestBeanList.add(new TLVGetHisData2RequestBean(type, finalGetTime));

                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new TLVRequest(tlvBaseRequestBeanList, new BResponseListener<TLVRequest.TLVRps>() {
                        @Override
                        public void onResponse(TLVRequest.TLVRps response) {
                            if (response != null) {
                                Logger.i(TAG, response.toString());
                                List<BaseTLVRespondBean> list = response.getRspList();
                                if (list != null) {
                                    if (list != null && list.size() > 0) {

                                        // A first-version reply is only logged; nothing is stored
                                        // and the method ends with the failure string below.
                                        if (list.get(0) instanceof TLVGetHisDataRespondBean) {
                                            Logger.i(TAG, "历史数据协议版本1");
                                        } else if (list.get(0) instanceof TLVGetHisData2RespondBean) {


                                            // The timezone is used as minutes: it is multiplied by
                                            // 60 and added to UTC seconds so that a multiple of
                                            // 86400 marks local midnight below.
                                            int zone = deviceBean.getTimezone();
                                            Log.i(TAG, "---zone--- = " + zone);

                                            List<HisDataBean> hisLists = ((TLVGetHisData2RespondBean) list.get(0)).getList();
                                            List<HisDataBean> hisListsChecked = new ArrayList<>();
                                            if (hisLists != null && hisLists.size() > 0) {

                                                // The local lastTime declared below hides the method
                                                // parameter within this block. It rounds the request
                                                // time down to a whole minute, e.g. 1700000123
                                                // becomes 1700000100, and hisLastTime then tracks
                                                // where the next record is expected to begin.
                                                int beforeLastTime = finalGetTime;
                                                Logger.i(TAG, "第一条历史数据 sensorType = " + type + " lastTime(4) = " + beforeLastTime);
                                                int lastTime = beforeLastTime - beforeLastTime % 60;
                                                Logger.i(TAG, "---lastTime(60int)---" + lastTime);
                                                int hisLastTime = lastTime;
                                                int listNum = hisLists.size();

                                                for (int i = 0; i < hisLists.size(); i++) {

                                                    HisDataBean bean = hisLists.get(i);

                                                    // Contiguous case: the record starts exactly where
                                                    // the previous one ended, so it is kept and the
                                                    // expected start moves past its length in minutes;
                                                    // length 5 adds 300 seconds.
                                                    if (bean.getTime() == hisLastTime) {//可以衔接
                                                        hisLastTime = bean.getTime() + bean.getLength() * 60;
                                                        hisListsChecked.add(bean);
                                                    } else if (bean.getTime() > hisLastTime) {

                                                        // fill gaps longer than 255 minutes with empty records, split at day boundaries
                                                        while ((bean.getTime() - hisLastTime) > 15300) {

                                                            // 15300 seconds is 255 minutes, the longest
                                                            // placeholder. Each pass of the while loop scans up
                                                            // to 255 minutes ahead for local midnight; if found
                                                            // the placeholder stops there, otherwise it covers
                                                            // the full 255 minutes. Example: a 600-minute gap
                                                            // with no midnight gets two 255-minute placeholders,
                                                            // leaving 90 minutes for the step after the loop.
                                                            Boolean hasOverDay = false;
                                                            int testTime1 = hisLastTime + zone * 60;
                                                            // Steps a minute at a time, starting one minute
                                                            // after hisLastTime, so a hisLastTime that is itself
                                                            // midnight is not counted as a crossing.
                                                            for (int h = 0; h < 255; h++) {
                                                                testTime1 += 60;
                                                                if (testTime1 % 86400 == 0) {
                                                                    Logger.i(TAG, "testTime1 = " + testTime1);
                                                                    hasOverDay = true;
                                                                    break;
                                                                }
                                                            }
                                                            Logger.i(TAG, "hasOverDay = " + hasOverDay);

                                                            // Midnight found: removing the offset turns it back
                                                            // into UTC seconds, and the placeholder runs from
                                                            // hisLastTime up to it. Example with zone 0:
                                                            // hisLastTime 30 minutes before midnight gives a
                                                            // 30-minute placeholder and hisLastTime becomes
                                                            // midnight.
                                                            if (hasOverDay) {
                                                                Logger.i(TAG, "APP填充空数据1");
                                                                testTime1 -= zone * 60;
                                                                HisDataBean emptyBean = new HisDataBean();
                                                                emptyBean.setDeviceName(bean.getDeviceName());
                                                                emptyBean.setTime(hisLastTime);
                                                                emptyBean.setReallyTime(hisLastTime);
                                                                emptyBean.setLength((testTime1 - hisLastTime) / 60);
                                                                // -10000 is the value buildHistoryMap renders as the
                                                                // empty string resource with valueExist false, so
                                                                // placeholders show as empty periods rather than
                                                                // readings.
                                                                emptyBean.setValue((short) -10000);
                                                                emptyBean.setType(bean.getType());
                                                                hisListsChecked.add(emptyBean);
                                                                hisLastTime = testTime1;
                                                            } else {
                                                                Logger.i(TAG, "APP填充空数据2");
                                                                HisDataBean emptyBean = new HisDataBean();
                                                                emptyBean.setDeviceName(bean.getDeviceName());
                                                                emptyBean.setTime(hisLastTime);
                                                                emptyBean.setReallyTime(hisLastTime);
                                                                emptyBean.setLength(255);
                                                                emptyBean.setValue((short) -10000);
                                                                emptyBean.setType(bean.getType());

                                                                hisLastTime += 15300;
                                                                hisListsChecked.add(emptyBean);
                                                            }
                                                        }
                                                        // The remaining gap is at most 255 minutes and gets
                                                        // at most two placeholders: one up to local midnight
                                                        // if the gap crosses it, then one up to the record's
                                                        // start. Example with zone 0: expected start 10
                                                        // minutes before midnight and a record 20 minutes
                                                        // after gives placeholders of 10 and 20 minutes.
                                                        int length = (bean.getTime() - hisLastTime) / 60;
                                                        int testTime = hisLastTime + zone * 60;
                                                        Boolean hasOverDay = false;
                                                        for (int h = 0; h < length; h++) {
                                                            testTime += 60;
                                                            if (testTime % 86400 == 0) {
                                                                hasOverDay = true;
                                                                break;
                                                            }
                                                        }

                                                        if (hasOverDay) {
                                                            Logger.i(TAG, "APP填充空数据3");
                                                            testTime -= zone * 60;
                                                            HisDataBean emptyBean = new HisDataBean();
                                                            emptyBean.setDeviceName(bean.getDeviceName());
                                                            emptyBean.setTime(hisLastTime);
                                                            emptyBean.setReallyTime(hisLastTime);
                                                            emptyBean.setLength((testTime - hisLastTime) / 60);
                                                            emptyBean.setValue((short) -10000);
                                                            emptyBean.setType(bean.getType());
                                                            hisListsChecked.add(emptyBean);
                                                            hisLastTime = testTime;
                                                        }

                                                        // Skipped when the midnight split ended exactly at
                                                        // the record's start. A gap that is not a whole
                                                        // number of minutes gets a truncated length, but
                                                        // hisLastTime still jumps to the record's start.
                                                        if (hisLastTime != bean.getTime()) {
                                                            Logger.i(TAG, "APP填充空数据4");
                                                            HisDataBean emptyBean = new HisDataBean();
                                                            emptyBean.setDeviceName(bean.getDeviceName());
                                                            emptyBean.setTime(hisLastTime);
                                                            emptyBean.setReallyTime(hisLastTime);
                                                            emptyBean.setLength((bean.getTime() - hisLastTime) / 60);
                                                            emptyBean.setValue((short) -10000);
                                                            emptyBean.setType(bean.getType());
                                                            hisLastTime = bean.getTime();
                                                            hisListsChecked.add(emptyBean);
                                                        }

                                                        // After any placeholders the record itself is kept
                                                        // and the expected start moves past it.
                                                        hisLastTime += bean.getLength() * 60;
                                                        hisListsChecked.add(bean);

                                                    } else if (bean.getTime() < hisLastTime) {
                                                        // Overlap case: the record starts before the
                                                        // previous one ended. It is kept unchanged and the
                                                        // expected start is reset to its end, even if that
                                                        // is earlier than before.
                                                        Logger.i(TAG, "本条数据的开始时间小于上一条数据的结束时间!");
                                                        hisListsChecked.add(bean);
                                                        Logger.e(TAG, "4444 curandhis typeBeans.add " + bean.toString());
                                                        hisLastTime = bean.getTime() + bean.getLength() * 60;
                                                        Logger.i(TAG, "BBBB lastTime = " + hisLastTime);
                                                    }

                                                    // All checked records, placeholders included, are
                                                    // written in one updateList call after the last
                                                    // element, so an exception earlier in the loop
                                                    // leaves the table unchanged.
                                                    if (i == hisLists.size() - 1) {
                                                        HisDataDao.getInstance().updateList(hisListsChecked);
                                                    }
                                                }
                                                // When the merged data ends before the day's end and
                                                // this page held more than one record, the next page
                                                // is requested from the last record's reallyTime.
                                                // That call reports through the same callback with
                                                // its own stream, so this page's success is followed
                                                // by the next page's result; a page with one record
                                                // ends the chain.
                                                if (hisLastTime < (start + 86400) && listNum > 1) {
                                                    getHistory(deviceBean, time, type, hisLists.get(hisLists.size() - 1).getReallyTime(), onBaseCallBack);
                                                }
                                                subscriber.onNext("获取成功");
                                                subscriber.onCompleted();
                                            }

                                        }
                                    }
                                }
                            }
                            // Reached on every path through onResponse, including right after a
                            // success emission. subscribe wraps the subscriber in RxJava's
                            // SafeSubscriber, which ignores onNext after onCompleted, so this
                            // failure string reaches the callback only when nothing was emitted
                            // before.
                            subscriber.onNext("获取失败");
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onException(BtException.Type type) {
                            subscriber.onNext("获取失败");
                            subscriber.onCompleted();
                        }
                    }, deviceBean.getDeviceId()), () -> {
                        subscriber.onNext("获取失败");
                        subscriber.onCompleted();
                    });
                }

            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // Not gated by any page flag, so each page's status string reaches the caller.
                onBaseCallBack.onSuccess(s);
            }
        });
    }

    @Override
    public void debugGetHistory(String deviceID, int sensorType, int lastTime, OnBaseCallBack<WritableMap> onBaseCallBack) {
        // Requests raw history from the given lastTime and returns it as received, with no gap
        // filling and no write to HisDataDao. Array entries carry timeInt, value and count, the
        // record length in minutes. If DeviceDao has no row for the id, nothing is emitted and the
        // callback is never called.
        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {

                List<DeviceBean> deviceBeans = DeviceDao.getInstance().getDeviceById(deviceID);
                if (deviceBeans != null && deviceBeans.size() > 0) {

                    Logger.i(TAG, "debugGetHistory......");

                    List tlvBaseRequestBeanList = new ArrayList<>();
                    tlvBaseRequestBeanList.add(new TLVGetHisData2RequestBean(sensorType, lastTime));
                    SendTypeUtil.send(mContext, deviceID, new TLVRequest(tlvBaseRequestBeanList, new BResponseListener<TLVRequest.TLVRps>() {
                        @Override
                        public void onResponse(TLVRequest.TLVRps response) {
                            if (response != null) {
                                List<BaseTLVRespondBean> list = response.getRspList();
                                if (list != null && list.size() > 0) {
                                    // Only a second-version reply yields data; any other reply, a
                                    // null response or an empty list falls through to state false
                                    // with a null array.
                                    if (list.get(0) instanceof TLVGetHisData2RespondBean) {
                                        Logger.i(TAG, "debugGetHistory 历史数据协议版本2");

                                        List<HisDataBean> hisLists = ((TLVGetHisData2RespondBean) list.get(0)).getList();
                                        WritableArray array = Arguments.createArray();
                                        if (hisLists != null && hisLists.size() > 0) {
                                            for (int j = 0; j < hisLists.size(); j++) {
                                                HisDataBean bean = hisLists.get(j);
                                                WritableMap map = Arguments.createMap();
                                                map.putInt("timeInt", bean.getTime());
                                                map.putInt("value", bean.getValue());
                                                map.putInt("count", bean.getLength());
                                                array.pushMap(map);
                                            }
                                        }

                                        WritableMap map = Arguments.createMap();
                                        map.putBoolean("state", true);
                                        map.putArray("array", array);

                                        subscriber.onNext(map);
                                        subscriber.onCompleted();
                                        // Returning here keeps the failure map below from being
                                        // built after the success emission.
                                        return;
                                    }
                                }
                            }
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putBoolean("state", false);
                            writableMap.putArray("array", null);
                            subscriber.onNext(writableMap);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onException(BtException.Type type) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putBoolean("state", false);
                            writableMap.putArray("array", null);
                            subscriber.onNext(writableMap);
                            subscriber.onCompleted();
                        }
                    }, deviceID), () -> {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putBoolean("state", false);
                        writableMap.putArray("array", null);
                        subscriber.onNext(writableMap);
                        subscriber.onCompleted();
                    });
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<WritableMap>() {
            @Override
            public void call(WritableMap writableMap) {
                onBaseCallBack.onSuccess(writableMap);
            }
        });
    }

    @Override
    public void buildHistoryMap(final DeviceBean deviceBean, final String time, final int type, final String msg, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        Logger.i(TAG, "buildHistoryMap  msg = " + msg + " type = " + type + " time = " + time);
        // Reads the stored records of one type for the given day and formats them for display;
        // msg, usually the status string from getHistory, is echoed back unchanged. Not gated by
        // any page flag.
        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("type", type);
                writableMap.putString("msg", msg);

                Date date = DateUtil.str2Date(time, "yyyy-MM-dd");
                final List<HisDataBean> list = HisDataDao.getInstance().getList(date, deviceBean.getDeviceId(), type);

                WritableArray writableArray = Arguments.createArray();
                Logger.i(TAG, "buildHistoryMap list.size = " + list.size());
                if (list != null && list.size() > 0) {
                    final List<HisDataBean> newList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {

                        HisDataBean bean = list.get(i);
                        Logger.i(TAG, "time=" + (bean.getTime()) + " value=" + bean.getValue());

                        // A one-minute record shows a single time; longer ones show the start and
                        // the start of the last minute covered, start + (length - 1) * 60.
                        // Example: length 5 starting at 10:00 shows the times for 10:00 and 10:04.
                        if (bean.getLength() == 1) {
                            bean.setTimeHM(DateUtil.getHMFormat(bean.getTime()));
                        } else {
                            bean.setTimeHM(DateUtil.getHMFormat(bean.getTime()) + "-" + DateUtil.getHMFormat(bean.getTime() + (bean.getLength() - 1) * 60));
                        }
                        newList.add(bean);
                    }

                    for (int i = 0; i < newList.size(); i++) {
                        WritableMap map = Arguments.createMap();
                        map.putString("time", newList.get(i).getTimeHM());
                        // Types 0 to 3 use the same per-type codes as getWarning: one pair shows
                        // "--", one code shows the wrong_insertion text, and -10000, which
                        // getHistory writes into placeholders, shows the empty text. valueExist is
                        // false for all of these and true for a real reading; valueState is always
                        // true.
                        switch (type) {
                            case 0:
                                if (newList.get(i).getValue() == -1000 || newList.get(i).getValue() == -9999) {
                                    map.putString("value", "--");
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -2000) {
                                    map.putString("value", mContext.getString(R.string.wrong_insertion));
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -10000) {
                                    map.putString("value", mContext.getString(R.string.empty));
                                    map.putBoolean("valueExist", false);
                                } else {
                                    // Type 0 divides by 10 with one decimal: 253 becomes 25.3.
                                    map.putString("value", String.format("%.1f", newList.get(i).getValue() / 10.0));
                                    map.putBoolean("valueExist", true);
                                }
                                map.putBoolean("valueState", true);
                                break;
                            case 1:
                                if (newList.get(i).getValue() == -5000 || newList.get(i).getValue() == -9999) {
                                    map.putString("value", "--");
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -6000) {
                                    map.putString("value", mContext.getString(R.string.wrong_insertion));
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -10000) {
                                    map.putString("value", mContext.getString(R.string.empty));
                                    map.putBoolean("valueExist", false);
                                } else {
                                    // Type 1 divides by 100 with two decimals: 712 becomes 7.12.
                                    map.putString("value", String.format("%.2f", newList.get(i).getValue() / 100.0));
                                    map.putBoolean("valueExist", true);
                                }
                                map.putBoolean("valueState", true);
                                break;
                            case 2:
                                if (newList.get(i).getValue() == -3000 || newList.get(i).getValue() == -9999) {
                                    map.putString("value", "--");
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -4000) {
                                    map.putString("value", mContext.getString(R.string.wrong_insertion));
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -10000) {
                                    map.putString("value", mContext.getString(R.string.empty));
                                    map.putBoolean("valueExist", false);
                                } else {
                                    // Types 2 and 3 show the raw integer.
                                    map.putString("value", String.valueOf(newList.get(i).getValue()));
                                    map.putBoolean("valueExist", true);
                                }
                                map.putBoolean("valueState", true);
                                break;
                            case 3:
                                if (newList.get(i).getValue() == -7000 || newList.get(i).getValue() == -9999) {
                                    map.putString("value", "--");
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -8000) {
                                    map.putString("value", mContext.getString(R.string.wrong_insertion));
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -10000) {
                                    map.putString("value", mContext.getString(R.string.empty));
                                    map.putBoolean("valueExist", false);
                                } else {
                                    map.putString("value", String.valueOf(newList.get(i).getValue()));
                                    map.putBoolean("valueExist", true);
                                }
                                map.putBoolean("valueState", true);
                                break;
                            // Types 4 and 5 share one branch: only -9999 and -10000 are special,
                            // and readings are divided by 100 and shown with one decimal, so 2537
                            // becomes 25.4.
                            case 4:
                            case 5:
                                if (newList.get(i).getValue() == -9999) {
                                    map.putString("value", "--");
                                    map.putBoolean("valueExist", false);
                                } else if (newList.get(i).getValue() == -10000) {
                                    map.putString("value", mContext.getString(R.string.empty));
                                    map.putBoolean("valueExist", false);
                                } else {
                                    map.putString("value", String.format("%.1f", newList.get(i).getValue() / 100.0));
                                    map.putBoolean("valueExist", true);
                                }
                                map.putBoolean("valueState", true);
                                break;
                        }
                        // A type outside 0 to 5 matches no case, so its entries carry only the
                        // time key.
                        writableArray.pushMap(map);
                    }
                    Logger.i(TAG, "writableArray.size = " + writableArray.size());
                    // time, array and num are set in both branches, so the page gets the same
                    // shape whether or not records exist.
                    writableMap.putString("time", time);
                    writableMap.putArray("array", writableArray);
                    writableMap.putInt("num", writableArray.size());
                } else {
                    Logger.i(TAG, "list为空");
                    writableMap.putString("time", time);
                    writableMap.putArray("array", writableArray);
                    writableMap.putInt("num", 0);
                }
                subscriber.onNext(writableMap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<WritableMap>() {
            @Override
            public void call(WritableMap writableMap) {
                Logger.i(TAG, "call(WritableMap s)");
                onBaseCallBack.onSuccess(writableMap);
            }
        });
    }

    @Override
    public void getBindUser(final DeviceBean deviceBean, final int num, final List<BindUserBean> list, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // list must be non-null: its size is logged before any request is sent.
        Logger.i(TAG, "getBindUser num = " + num + " list.size() = " + list.size());

        // Collects bound users in pages. num is the index to request from and list holds users
        // already collected; each response's users are appended to that same list, so the caller
        // sees it grow. Once the device's reported sum is reached the whole list is emitted;
        // otherwise the method calls itself with list.size() as the next index. Example: sum 12
        // and pages of 5, 5 and 2 request from 0, 5 and 10 and emit after the third.
        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {
                SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new GetBindUser2Request((byte) num, new BResponseListener<GetBindUser2Request.GetBindUser2Rsp>() {
                    @Override
                    public void onResponse(GetBindUser2Request.GetBindUser2Rsp response) {
                        if (response != null) {
                            if (response.getList() != null) {
                                list.addAll(response.getList());
                                Logger.i(TAG, "getBindUser response.getSum() = " + response.getSum() + " list.size() = " + list.size());
                                // Compared with <= so that a count above the reported sum also
                                // ends the paging.
                                if (response.getSum() <= list.size()) {
                                    WritableArray writableArray = Arguments.createArray();
                                    for (int i = 0; i < list.size(); i++) {
                                        // Update and bind times are stored in seconds and shown as
                                        // yyyy-MM-dd HH:mm:ss.
                                        Date date1 = new Date(list.get(i).getUpdateTime() * 1000L);
                                        Date date2 = new Date(list.get(i).getBindTime() * 1000L);
                                        WritableMap map = Arguments.createMap();
                                        map.putString("userID", list.get(i).getUserID());
                                        map.putString("updateTime", DateUtil.date2StrFormat(date1, "yyyy-MM-dd HH:mm:ss"));
                                        map.putString("bindTime", DateUtil.date2StrFormat(date2, "yyyy-MM-dd HH:mm:ss"));
                                        writableArray.pushMap(map);
                                    }
                                    WritableMap writableMap = Arguments.createMap();
                                    writableMap.putBoolean("state", true);
                                    writableMap.putString("msg", "success");
                                    writableMap.putArray("array", writableArray);
                                    writableMap.putInt("num", writableArray.size());
                                    Logger.i(TAG, "getBindUser  writableArray.size() = " + writableArray.size());
                                    subscriber.onNext(writableMap);
                                    subscriber.onCompleted();
                                } else {
                                    // The recursive call builds its own Observable and reports
                                    // through the same callback, so this stream emits nothing;
                                    // only the last page's result reaches the page.
                                    getBindUser(deviceBean, list.size(), list, onBaseCallBack);
                                }
                                // Skips the failure map below for both the finished and the paging
                                // case.
                                return;
                            }
                        }

                        // A null response or a null user list is reported with state false and a
                        // fixed message.
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putBoolean("state", false);
                        writableMap.putString("msg", "解析失败");
                        subscriber.onNext(writableMap);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onException(BtException.Type type) {
                        // The error map carries the exception type's text as msg. A
                        // RuntimeException thrown while building or emitting it is logged and not
                        // rethrown.
                        try {
                            WritableMap map = Arguments.createMap();
                            map.putBoolean("state", false);
                            map.putString("msg", type.toString());
                            subscriber.onNext(map);
                            subscriber.onCompleted();
                        } catch (RuntimeException e) {
                            Logger.e(TAG, "rnGetBindUser onThing onException RuntimeException:" + e.toString());
                        }
                    }
                }, deviceBean.getDeviceId()), () -> {
                    // Fallback case: state false with its own fixed message.
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("state", false);
                    map.putString("msg", "没有发送方式");
                    subscriber.onNext(map);
                    subscriber.onCompleted();
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<WritableMap>() {
            @Override
            public void call(WritableMap writableMap) {
                // Delivered only while the bind-user page is entered.
                if (needCallbackBindUser)
                    onBaseCallBack.onSuccess(writableMap);
            }
        });
    }

    /**
     * Copies the device's event records into RecordDao page by page. A page starts at the newest
     * stored record's time, or 0 if nothing is stored. failedTries counts failed attempts: each
     * failure retries with failedTries + 1 and lastTime 0, and once failedTries is above 2 the
     * chain ends with false. Only the outermost subscription's result depends on this call; every
     * retry and page reports through the same callback and record flag.
     */
    @Override
    public void getRecordFromDevice(final DeviceBean deviceBean, final int failedTries, final int lastTime, final OnBaseCallBack<Boolean> onBaseCallBack) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Calls with failedTries 0, 1 and 2 send a request; a call with 3 or more only
                // emits false. Successful pages pass the count on unchanged, so failures across
                // pages add up.
                if (failedTries > 2) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                } else {
                    // Request start: the newest stored record's time, or 0 when RecordDao has
                    // nothing for this device.
                    int time = 0;
                    List<RecordBean> list = RecordDao.getInstance().getLastByDevice(deviceBean.getDeviceId());
                    if (list != null && list.size() > 0) {
                        time = list.get(0).getTime();
                        Log.i(TAG, "getRecordFromDevice time = " + time + " lastTime = " + lastTime);
                        // When the newest stored time equals the previous page's last time, the
                        // start moves one second later. Example: a page ending at 1700000500, once
                        // stored, leads to a request from 1700000501 rather than the same start
                        // again.
                        if (time == lastTime) {
                            time += 1;
                        }
                    } else {
                        Log.i(TAG, "getRecordFromDevice 数据库为空");
                    }
                    SendTypeUtil.send(mContext, deviceBean.getDeviceId(), new GetRecordRequest(time, new BResponseListener<GetRecordRequest.GetRecordRsp>() {

                        @Override
                        public void onResponse(GetRecordRequest.GetRecordRsp response) {
                            if (response != null) {
                                List<RecordBean> list = response.getList();
                                for (int i = 0; i < list.size(); i++) {
                                    Log.i(TAG, "onResponse " + list.get(i).toString());
                                    // Every returned record is passed to update before the method
                                    // decides whether to continue.
                                    RecordDao.getInstance().update(list.get(i));
                                }
                                // A page with fewer than 4 records ends the chain with true. A
                                // fuller page continues from its last record's time, which the
                                // next call compares with the newest stored time.
                                if (list.size() < 4) {
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                } else {
                                    getRecordFromDevice(deviceBean, failedTries, list.get(list.size() - 1).getTime(), onBaseCallBack);
                                }
                            } else {
                                // With lastTime 0 on a retry, the start is the newest stored time
                                // with no one-second step, unless that time is itself 0.
                                getRecordFromDevice(deviceBean, failedTries + 1, 0, onBaseCallBack);
                            }
                        }

                        @Override
                        public void onException(BtException.Type type) {

                            getRecordFromDevice(deviceBean, failedTries + 1, 0, onBaseCallBack);
                        }
                    }, deviceBean.getDeviceId()), () -> {
                        getRecordFromDevice(deviceBean, failedTries + 1, 0, onBaseCallBack);
                    });
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Delivered only while the record page is entered.
                if (needCallbackRecord)
                    onBaseCallBack.onSuccess(aBoolean);
            }
        });
    }

    @Override
    public void getRecord(final DeviceBean deviceBean, final boolean dismiss, final OnBaseCallBack<WritableMap> onBaseCallBack) {
        // Reads every stored record for the device in the DAO's descending time order and returns
        // a label, formatted time and description for each. state is always true and dismiss is
        // echoed back.
        Observable.create(new Observable.OnSubscribe<WritableMap>() {
            @Override
            public void call(Subscriber<? super WritableMap> subscriber) {
                List<RecordBean> list = RecordDao.getInstance().getListByDeviceOrderDescByTime(deviceBean.getDeviceId());
                WritableArray array = Arguments.createArray();
                for (int i = 0; i < list.size(); i++) {
                    RecordBean bean = list.get(i);
                    WritableMap map = Arguments.createMap();
                    String type;

                    // Event codes 1 to 12 each pick their own string resource; any other code, 0
                    // included, gets the unknown-event label.
                    switch (bean.getType()) {
                        case 1:
                            type = mContext.getString(R.string.event_software_restart);
                            break;
                        case 2:
                            type = mContext.getString(R.string.event_upgrade);
                            break;
                        case 3:
                            type = mContext.getString(R.string.event_connection);
                            break;
                        case 4:
                            type = mContext.getString(R.string.event_correction);
                            break;
                        case 5:
                            type = mContext.getString(R.string.event_configure_ssid);
                            break;
                        case 6:
                            type = mContext.getString(R.string.event_unplug);
                            break;
                        case 7:
                            type = mContext.getString(R.string.event_insert);
                            break;
                        case 8:
                            type = mContext.getString(R.string.event_configure_alarm_parameters);
                            break;
                        case 9:
                            type = mContext.getString(R.string.event_configure_display_parameters);
                            break;
                        case 10:
                            type = mContext.getString(R.string.event_set_switch);
                            break;
                        case 11:
                            type = mContext.getString(R.string.event_delete_switch);
                            break;
                        case 12:
                            type = mContext.getString(R.string.event_configure_switch_parameters);
                            break;
                        default:
                            type = mContext.getString(R.string.event_unknown);
                            break;
                    }
                    map.putString("type", type);
                    // Stored seconds are multiplied by 1000L for Date and shown as yyyy-MM-dd
                    // HH:mm:ss.
                    map.putString("time", DateUtil.date2StrFormat(new Date(bean.getTime() * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    map.putString("description", bean.getDescription());
                    array.pushMap(map);
                }
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("state", true);
                writableMap.putBoolean("dismiss", dismiss);
                writableMap.putArray("array", array);
                subscriber.onNext(writableMap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<WritableMap>() {
            @Override
            public void call(WritableMap writableMap) {
                // Dropped if the record page has been left while the table was read.
                if (needCallbackRecord)
                    onBaseCallBack.onSuccess(writableMap);
            }
        });
    }
}

/*
 * Bridges React Native screens for warnings, history data, bound users and records to a
 * DataDisplayPresenter. JS first calls an enter method, which sets that page's flag and tells the
 * presenter. Request methods then look up the device by ID through DeviceDao. If it is found, the
 * work goes to the presenter; if not, a failure goes straight back to JS. The presenter answers
 * through the IDataDisplayView callbacks, which pass results to JS as a Callback invocation or as
 * a device event. Warning, bind-user and record results are dropped unless that page's flag is
 * still set, so enter must come before requests and exit stops delivery.
 */
package com.ixmera.android.aqlite.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.presenter.DataDisplayPresenter;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;
import com.ixmera.android.aqlite.view.IDataDisplayView;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Acts both as the JS-facing module and as the view the presenter reports to, so each request goes
 * out through a ReactMethod and comes back through an overridden view method.
 */
public class DataDisplayModule extends ReactContextBaseJavaModule implements IDataDisplayView {
    private static final String TAG = DataDisplayModule.class.getSimpleName();
    private ReactApplicationContext mContext;
    private DataDisplayPresenter mDataDisplayPresenter;
    /**
     * Per-page delivery flags, set on enter and cleared on exit. Reads and writes in the warning,
     * bind-user and record paths happen under synchronized(this), so a result cannot be sent while
     * a concurrent exit is clearing the flag.
     */
    private boolean needCallbackWarning = false;
    private boolean needCallbackHistory = false;
    private boolean needCallbackBindUser = false;
    private boolean needCallbackRecord = false;


    public DataDisplayModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
        // The presenter keeps this module as its view, so every presenter callback in this class
        // lands on this instance.
        mDataDisplayPresenter = new DataDisplayPresenter(mContext, this);
    }

    @Override
    public String getName() {
        return "DataDisplayModule";
    }

    @ReactMethod
    private void rnEnterWarningPage() {
        // The flag is set before enterPage, so any result the presenter produces as a side effect
        // of entering already passes the needCallbackWarning check.
        synchronized (this) {
            needCallbackWarning = true;
            mDataDisplayPresenter.enterPage(ReactNativePage.Page.WARNING);
        }
    }

    @ReactMethod
    private void rnExitWarningPage(Callback callback) {
        synchronized (this) {
            needCallbackWarning = false;
            mDataDisplayPresenter.exitPage(ReactNativePage.Page.WARNING);
            // A RuntimeException from invoking the JS callback is logged rather than thrown, so
            // the flag and presenter state stay updated even if the call fails.
            try {
                callback.invoke();
            } catch (RuntimeException e) {
                Logger.e(TAG, "rnExitWarningPage RuntimeException e = " + e.toString());
            }
        }
    }

    /**
     * Same as rnExitWarningPage, but without a completion callback, and the presenter exit runs
     * outside the lock.
     */
    @ReactMethod
    private void rnExitWarning() {
        synchronized (this) { needCallbackWarning = false; }
        mDataDisplayPresenter.exitPage(ReactNativePage.Page.WARNING);
    }

    @ReactMethod
    public void rnGetWarning(String deviceId, String time, boolean isDismiss) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceId);
        // The first matching device is used. A null or empty lookup produces a "warning" event
        // with state false and the caller's dismiss flag, so JS always receives an answer on the
        // same event channel.
        if (null != list && 0 < list.size()) {
            mDataDisplayPresenter.getWarning(list.get(0), time, isDismiss);
        } else {
            WritableMap map = Arguments.createMap();
            map.putBoolean("state", false);
            map.putBoolean("dismiss", isDismiss);
            sendEvent("warning", map);
        }
    }

    @Override
    public void getWarningCallback(WritableMap map) {
        synchronized (this) {
            Logger.i(TAG, "getWarningCallback needCallbackWarning = " + needCallbackWarning);
            // Results that arrive after the warning page has exited are discarded silently, apart
            // from the log line above.
            if (needCallbackWarning) {
                sendEvent("warning", map);
            }
        }
    }

    /**
     * The Callback object is passed to the presenter and comes back in getWarnFromDeviceCallback,
     * so the reply goes to the same JS call that asked for it.
     */
    @ReactMethod
    private void rnGetWarnFromDevice(String deviceId, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceId);
        if (null != list && 0 < list.size()) {
            mDataDisplayPresenter.getWarnFromDevice(list.get(0), callback);
        } else {
            synchronized (this) {
                try {
                    callback.invoke(false);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnGetWarnFromDevice RuntimeException e = " + e.toString());
                }
            }
        }
    }

    /**
     * Invokes the JS callback only while the warning page is active; otherwise the callback is
     * never invoked.
     */
    @Override
    public void getWarnFromDeviceCallback(Boolean result, Callback callback) {
        synchronized (this) {
            if (needCallbackWarning) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getWarnFromDeviceCallback RuntimeException e = " + e.toString());
                }
            }
        }
    }

    /**
     * Uses the same lookup-and-delegate pattern as rnGetWarnFromDevice; an unknown device ID is
     * answered with false at once.
     */
    @ReactMethod
    private void rnDeleteWarning(String deviceId, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceId);
        if (null != list && 0 < list.size()) {
            mDataDisplayPresenter.deleteWarning(list.get(0), callback);
        } else {
            synchronized (this) {
                try {
                    callback.invoke(false);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnDeleteWarning RuntimeException e = " + e.toString());
                }
            }
        }
    }

    /**
     * The delete result reaches JS only if needCallbackWarning is still true, so a delete that
     * finishes after exit gets no reply.
     */
    @Override
    public void deleteWarningCallback(Boolean result, Callback callback) {
        synchronized (this) {
            if (needCallbackWarning) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "deleteWarningCallback RuntimeException e = " + e.toString());
                }
            }
        }
    }

    @ReactMethod
    private void rnEnterHistoryPage() {
        synchronized (this) {
            needCallbackHistory = true;
            mDataDisplayPresenter.enterPage(ReactNativePage.Page.HISTORY_DATA);
        }
    }

    @ReactMethod
    private void rnExitHistoryPage(Callback callback) {
        synchronized (this) {
            needCallbackHistory = false;
            mDataDisplayPresenter.exitPage(ReactNativePage.Page.HISTORY_DATA);
            try {
                callback.invoke();
            } catch (RuntimeException e) {
                Logger.e(TAG, "rnExitHistoryPage RuntimeException e = " + e.toString());
            }
        }
    }

    /**
     * Unlike the other exit-without-callback methods, the flag is written here without taking the
     * lock.
     */
    @ReactMethod
    private void rnExitHistory() {
        needCallbackHistory = false;
        mDataDisplayPresenter.exitPage(ReactNativePage.Page.HISTORY_DATA);
    }

    /**
     * The device comes from the ID stored in ConfigShareUtil, not from a JS argument. When no
     * device matches, 0 is returned as the bind time.
     */
    @ReactMethod
    public void rnGetBindTime(Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(ConfigShareUtil.getDeviceID(mContext));
        if (null != list && 0 < list.size()) {
            DeviceBean bean = list.get(0);
            Logger.i(TAG, "rnGetBindTime");

            // Used to pull the bind time back so it is not later than the earliest stored history
            // record. For example, a bindTime of 2000 and a history start of 1500 leads to 1500
            // being saved and returned.
            int historyBindTime = HisDataDao.getInstance().getStartTime(bean.getDeviceId());
            if(bean.getBindTime() > historyBindTime) {
                bean.setBindTime(historyBindTime);
                DeviceDao.getInstance().updateBindTime(bean);
            }
            synchronized (this) {
                try {
                    callback.invoke(bean.getBindTime());
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnGetBindTime RuntimeException e = " + e.toString());
                }
            }
        } else {
            callback.invoke(0);
        }
    }

    /**
     * Decides whether history for one day needs fetching. JS gets (false, message) when nothing is
     * needed or the device is missing, and (true, message) when a fetch has started.
     */
    @ReactMethod
    public void rnGetHistory(String date, int type, int lastTime, Callback callback) {
        // The device comes from the saved config ID, as in rnGetBindTime. The date argument is a
        // yyyy-MM-dd day.
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(ConfigShareUtil.
                getDeviceID(mContext));
        if (null != list && 0 < list.size()) {
            // Converts the day to epoch seconds. For example, a midnight of 1,700,000,000,000 ms
            // becomes 1,700,000,000.
            long time = DateUtil.str2Date(date, "yyyy-MM-dd").getTime();
            int dayTime = (int) (time / 1000);// 秒
            int bindTime = list.get(0).getBindTime();
            // The lower bound is whichever is later, the bind time or the caller's lastTime. For
            // example, with bindTime 1000 and lastTime 5000, 5000 is used. 10 * 60 passes 600
            // seconds as the final argument.
            int lastTimeToday = HisDataDao.getInstance().getLastTimeToday(list.get(0).getDeviceId(), type, Math.max(bindTime, lastTime),
                    dayTime, 10 * 60);
            Logger.i(TAG, "rnGetHistory getTime = " + lastTimeToday);
            // A result of -1 skips the device fetch. The presenter still builds the history map
            // from stored data, so JS receives a history view either way.
            if (lastTimeToday == -1) { // 说明数据完整，跳过
                callback.invoke(false, "数据完整，无需获取");
                mDataDisplayPresenter.buildHistoryMap(list.get(0), date, type, "数据完整，无需获取");
            } else {
                // The JS callback is answered before the fetch starts; the data itself arrives
                // later through updateHistoryView as a "newHistory" event.
                callback.invoke(true, "正在获取");
                mDataDisplayPresenter.getHistory(list.get(0), date, type, lastTime);
            }
        } else {
            callback.invoke(false, "获取失败");
        }
    }

    /**
     * Called when a device fetch ends. It rebuilds the day's map with the presenter's message,
     * which reaches JS through updateHistoryView.
     */
    @Override
    public void getHistoryCallback(DeviceBean bean, String time, int mode, String msg) {
        Logger.i(TAG, "getHistoryCallback msg = " + msg + " type = " + mode + " time = " + time);
        mDataDisplayPresenter.buildHistoryMap(bean, time, mode, msg);
    }

    /**
     * Passes the raw device ID to the presenter without a DeviceDao lookup or any page flag; the
     * answer comes back through debugGetHistoryCallback.
     */
    @ReactMethod
    public void rnDebugGetHistory(String deviceID, int sensorType, int lastTime, Callback callback) {
        mDataDisplayPresenter.debugGetHistory(deviceID, sensorType, lastTime, callback);
    }

    @Override
    public void debugGetHistoryCallback(WritableMap map, Callback callback) {
        try {
            callback.invoke(map);
        } catch (RuntimeException e) {
            Logger.e(TAG, "debugGetHistoryCallback RuntimeException e = " + e.toString());
        }
    }

    /**
     * History events are sent whether or not needCallbackHistory is set.
     */
    @Override
    public void updateHistoryView(WritableMap map) {
        sendEvent("newHistory", map);
    }

    @ReactMethod
    private void rnEnterBindUserPage() {
        synchronized (this) {
            needCallbackBindUser = true;
            mDataDisplayPresenter.enterPage(ReactNativePage.Page.BIND_USER);
        }
    }

    @ReactMethod
    private void rnExitBindUserPage(Callback callback) {
        synchronized (this) {
            needCallbackBindUser = false;
            mDataDisplayPresenter.exitPage(ReactNativePage.Page.BIND_USER);
            try {
                callback.invoke();
            } catch (RuntimeException e) {
                Logger.e(TAG, "rnExitBindUserPage RuntimeException e = " + e.toString());
            }
        }
    }

    @ReactMethod
    private void rnExitBindUser() {
        synchronized (this) { needCallbackBindUser = false; }
        mDataDisplayPresenter.exitPage(ReactNativePage.Page.BIND_USER);
    }

    /**
     * A missing device is answered at once with a map holding state false and a msg string,
     * matching the map shape the presenter's result uses on the success path.
     */
    @ReactMethod
    public void rnGetBindUser(String deviceID, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
        if (null != list && 0 < list.size()) {
            mDataDisplayPresenter.getBindUser(list.get(0), callback);
        } else {
            synchronized (this) {
                try {
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("state", false);
                    map.putString("msg", "设备不存在");

                    callback.invoke(map);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnGetBindUser RuntimeException e = " + e.toString());
                }
            }
        }
    }

    /**
     * Bind-user results reach JS only while the bind-user page is active.
     */
    @Override
    public void getBindUserCallback(WritableMap map, Callback callback) {
        synchronized (this) {
            if (needCallbackBindUser) {
                try {
                    callback.invoke(map);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getBindUserCallback RuntimeException e = " + e.toString());
                }
            }
        }
    }

    /**
     * Record handling mirrors the warning page: enter and exit set the flag, and requests are
     * answered through "record" events or the JS callback.
     */
    @ReactMethod
    private void rnEnterRecordPage() {
        synchronized (this) {
            needCallbackRecord = true;
            mDataDisplayPresenter.enterPage(ReactNativePage.Page.RECORD);
        }
    }

    @ReactMethod
    private void rnExitRecordPage(Callback callback) {
        synchronized (this) {
            needCallbackRecord = false;
            mDataDisplayPresenter.exitPage(ReactNativePage.Page.RECORD);
            try {
                callback.invoke();
            } catch (RuntimeException e) {
                Logger.e(TAG, "rnExitRecordPage RuntimeException e = " + e.toString());
            }
        }
    }

    @ReactMethod
    private void rnExitRecord() {
        synchronized (this) { needCallbackRecord = false; }
        mDataDisplayPresenter.exitPage(ReactNativePage.Page.RECORD);
    }

    @ReactMethod
    private void rnGetRecord(String deviceId, boolean isNeedDelete) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceId);
        if (null != list && 0 < list.size()) {
            mDataDisplayPresenter.getRecord(list.get(0), isNeedDelete);
        } else {
            // An unknown device produces a "record" event with state false, where dismiss carries
            // the isNeedDelete argument.
            WritableMap map = Arguments.createMap();
            map.putBoolean("state", false);
            map.putBoolean("dismiss", isNeedDelete);
            sendEvent("record", map);
        }
    }

    /**
     * Emits only while needCallbackRecord is set; otherwise the result is dropped.
     */
    @Override
    public void getRecordCallback(WritableMap map) {
        synchronized (this) {
            if (needCallbackRecord) {
                sendEvent("record", map);
            }
        }
    }

    @ReactMethod
    private void rnGetRecordFromDevice(String deviceId, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceId);
        if (null != list && 0 < list.size()) {
            mDataDisplayPresenter.getRecordFromDevice(list.get(0), callback);
        } else {
            synchronized (this) {
                try {
                    callback.invoke(false);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnGetRecord RuntimeException e = " + e.toString());
                }
            }
        }
    }

    /**
     * Invokes the caller's callback with the device result only while the record page is active.
     */
    @Override
    public void getRecordFromDeviceCallback(Boolean result, Callback callback) {
        synchronized (this) {
            if (needCallbackRecord) {
                try {
                    callback.invoke(result);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "getRecordCallback RuntimeException e = " + e.toString());
                }
            }
        }
    }

    /**
     * Every event to JS goes through here via the RCTDeviceEventEmitter. If the context is null
     * the event is logged and dropped, not queued.
     */
    @ReactMethod
    private void sendEvent(String eventName, @Nullable ReadableMap params) {
        Logger.i(TAG, "sendEvent eventName = " + eventName + " mContext = " + mContext);
        if (null != mContext) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } else {
            Logger.e(TAG, "sendEvent eventName = " + eventName + " mContext为空");
        }
    }

}

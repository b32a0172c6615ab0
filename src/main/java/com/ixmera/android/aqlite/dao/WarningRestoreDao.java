/*
 * Persists WarningRestoreBean rows and queries them by device, type and time through the
 * process-wide LiteOrm handle. It does not inherit BaseDaoBean but mirrors its generic query,
 * insert and delete operations. getInstance builds one shared instance on first call. That
 * instance copies InitSDKAndModule.liteOrm once, so initialization must have set the handle
 * already. update replaces a single row keyed by device, type and warning_time. Reads cover
 * exact-match filters, a one-day warning_time window, full device lists sorted by warning_time or
 * restore_time, and the latest row for a device.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.WarningRestoreBean;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Date;
import java.util.List;

/**
 * 异常恢复发生的时间
 */
public class WarningRestoreDao {

    private static final String TAG = WarningRestoreDao.class.getSimpleName();

    /**
     * Holds the instance that getInstance creates lazily and then keeps returning.
     */
    private static WarningRestoreDao warningHistoryDao;
    /**
     * Handle read from InitSDKAndModule at construction time.
     */
    private LiteOrm liteOrm;

    public WarningRestoreDao() {
        liteOrm = InitSDKAndModule.liteOrm;

    }

    /**
     * Checking again after locking ensures threads that queued on the lock reuse the instance made
     * by the first one.
     */
    public static WarningRestoreDao getInstance() {
        if (warningHistoryDao == null) {
            synchronized (WarningRestoreDao.class) {
                if (warningHistoryDao == null) {
                    warningHistoryDao = new WarningRestoreDao();
                }
            }
        }
        return warningHistoryDao;
    }


    public <T> List<T> getQueryAll(Class<T> tClass) {
        return liteOrm.query(tClass);
    }


    /**
     * Logging list.size() makes a null argument throw NullPointerException before save runs.
     */
    public <T> void insertAll(List<T> list) {
        Logger.d(TAG, "list " + list.size());
        liteOrm.save(list);
    }


    public <T> long insert(T t) {
        return liteOrm.save(t);
    }

    /**
     * Deletes only the row that matches device name, type and warning time, then saves the bean,
     * so history at other warning times stays in place.
     */
    public void update(WarningRestoreBean warningRestoreBean) {
        liteOrm.delete(WhereBuilder.create(WarningRestoreBean.class).andEquals("device_name", warningRestoreBean.getDeviceName())
                .andEquals("type", warningRestoreBean.getType()).andEquals("warning_time", warningRestoreBean.getWarningTime()));
        liteOrm.save(warningRestoreBean);
    }

    public <T> void delete(Class<T> tClass) {
        liteOrm.delete(tClass);
    }

    /**
     * Clears all of the device's rows, whatever their type or time.
     */
    public void deleteByDeviceID(String deviceName) {
        liteOrm.delete(WhereBuilder.create(WarningRestoreBean.class).andEquals("device_name", deviceName));
    }


    /**
     * Matches device and type where restore_time equals 0.
     */
    public List<WarningRestoreBean> getWarningList(String deviceName, byte type) {
        QueryBuilder qb = new QueryBuilder<>(WarningRestoreBean.class)
                .where(WhereBuilder.create(WarningRestoreBean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("restore_time", 0));
        return liteOrm.query(qb);
    }


    /**
     * Matches device and type at one exact warning_time.
     */
    public List<WarningRestoreBean> getWarningList(String deviceName, byte type, int Warning_time) {
        QueryBuilder qb = new QueryBuilder<>(WarningRestoreBean.class)
                .where(WhereBuilder.create(WarningRestoreBean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("warning_time", Warning_time));
        return liteOrm.query(qb);
    }

    /**
     * Keeps rows whose warning_time lies within the day holding date, from its start stamp
     * inclusive to 86400 later exclusive.
     */
    public List<WarningRestoreBean> getList(Date date, String deviceName) {
        int start = DateUtil.date2DayStartstamp(date);
        Logger.d(TAG, "date " + date.getTime() + " getList timestamp " + start + "  deviceName " + deviceName);
        // For start = 3000 the filter is warning_time > 2999 and < 89400, which accepts 3000 to
        // 89399.
        QueryBuilder qb = new QueryBuilder<>(WarningRestoreBean.class).whereGreaterThan("warning_time",
                (start - 1)).whereAppendAnd().whereEquals("device_name", deviceName).whereAppendAnd().whereLessThan("warning_time", (start + 24 * 60 * 60));
        return liteOrm.query(qb);
    }

    /**
     * Every row for the device, sorted ascending by warning_time.
     */
    public List<WarningRestoreBean> getListByDevice(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder qb = new QueryBuilder<>(WarningRestoreBean.class).whereEquals("device_name", deviceName)
                .orderBy("warning_time");
        return liteOrm.query(qb);
    }

    /**
     * Sorting descending by warning_time and limiting to one row from offset 0 gives a list with
     * just the newest row, or an empty list.
     */
    public List<WarningRestoreBean> getLastByDevice(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder qb = new QueryBuilder<>(WarningRestoreBean.class).whereEquals("device_name", deviceName)
                .appendOrderDescBy("warning_time").limit(0, 1);
        return liteOrm.query(qb);
    }

    /**
     * Same device filter, sorted ascending by restore_time.
     */
    public List<WarningRestoreBean> getListByDeviceOrderByRestoreTime(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder qb = new QueryBuilder<>(WarningRestoreBean.class).whereEquals("device_name", deviceName)
                .orderBy("restore_time");
        return liteOrm.query(qb);
    }

}

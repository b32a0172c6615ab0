/*
 * Keeps WarningRestore2Bean rows, one per device, type and warning_time combination when written
 * through update, and reads them back by device, type and time. It stands alone rather than
 * extending BaseDaoBean, yet offers the same generic query, insert and delete methods. A shared
 * instance comes from getInstance. The constructor reads InitSDKAndModule.liteOrm once, so that
 * handle must be ready first. Beyond the filters found in the warning DAOs, it can list a device's
 * rows sorted by warning_time or restore_time, or return only the row with the latest
 * warning_time.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.WarningRestore2Bean;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Date;
import java.util.List;

/**
 * 异常恢复发生的时间
 */
public class WarningRestore2Dao {

    private static final String TAG = WarningRestore2Dao.class.getSimpleName();

    /**
     * Single shared instance, filled in by the first getInstance call.
     */
    private static WarningRestore2Dao warningHistoryDao;
    /**
     * Database handle copied in the constructor and used by every method.
     */
    private LiteOrm liteOrm;

    public WarningRestore2Dao() {
        liteOrm = InitSDKAndModule.liteOrm;
    }

    /**
     * The second null check under the class lock stops two racing threads from each constructing
     * an instance.
     */
    public static WarningRestore2Dao getInstance() {
        if (warningHistoryDao == null) {
            synchronized (WarningRestore2Dao.class) {
                if (warningHistoryDao == null) {
                    warningHistoryDao = new WarningRestore2Dao();
                }
            }
        }
        return warningHistoryDao;
    }


    public <T> List<T> getQueryAll(Class<T> tClass) {
        return liteOrm.query(tClass);
    }


    /**
     * The size is logged first, so passing null throws NullPointerException before any save.
     */
    public <T> void insertAll(List<T> list) {
        Logger.d(TAG, "list " + list.size());
        liteOrm.save(list);
    }


    public <T> long insert(T t) {
        return liteOrm.save(t);
    }

    /**
     * The delete key includes warning_time, so only the row for this device, type and warning time
     * is replaced; rows at other warning times for the same pair remain.
     */
    public void update(WarningRestore2Bean warningRestoreBean) {
        liteOrm.delete(WhereBuilder.create(WarningRestore2Bean.class).andEquals("device_name", warningRestoreBean.getDeviceName())
                .andEquals("type", warningRestoreBean.getType()).andEquals("warning_time", warningRestoreBean.getWarningTime()));
        liteOrm.save(warningRestoreBean);
    }

    public <T> void delete(Class<T> tClass) {
        liteOrm.delete(tClass);
    }

    /**
     * Removes every row of this device regardless of type or time.
     */
    public void deleteByDeviceID(String deviceName) {
        liteOrm.delete(WhereBuilder.create(WarningRestore2Bean.class).andEquals("device_name", deviceName));
    }


    /**
     * Returns the device and type rows whose restore_time is 0.
     */
    public List<WarningRestore2Bean> getWarningList(String deviceName, byte type) {
        QueryBuilder qb = new QueryBuilder<>(WarningRestore2Bean.class)
                .where(WhereBuilder.create(WarningRestore2Bean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("restore_time", 0));
        return liteOrm.query(qb);
    }


    /**
     * Returns the device and type rows stored under one exact warning_time.
     */
    public List<WarningRestore2Bean> getWarningList(String deviceName, byte type, int Warning_time) {
        QueryBuilder qb = new QueryBuilder<>(WarningRestore2Bean.class)
                .where(WhereBuilder.create(WarningRestore2Bean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("warning_time", Warning_time));
        return liteOrm.query(qb);
    }

    /**
     * Day window on warning_time for one device, from the day start stamp up to but not including
     * 86400 later.
     */
    public List<WarningRestore2Bean> getList(Date date, String deviceName) {
        int start = DateUtil.date2DayStartstamp(date);
        Logger.d(TAG, "date " + date.getTime() + " getList timestamp " + start + "  deviceName " + deviceName);
        // With start = 2000 the conditions become warning_time > 1999 and < 88400, so 2000 through
        // 88399 are kept.
        QueryBuilder qb = new QueryBuilder<>(WarningRestore2Bean.class).whereGreaterThan("warning_time",
                (start - 1)).whereAppendAnd().whereEquals("device_name", deviceName).whereAppendAnd().whereLessThan("warning_time", (start + 24 * 60 * 60));
        return liteOrm.query(qb);
    }

    /**
     * Rows for the device sorted ascending by warning_time.
     */
    public List<WarningRestore2Bean> getListByDevice(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder qb = new QueryBuilder<>(WarningRestore2Bean.class).whereEquals("device_name", deviceName)
                .orderBy("warning_time");
        return liteOrm.query(qb);
    }

    /**
     * Sorts descending by warning_time and keeps one row from offset 0, so the list holds the
     * newest row, or is empty when the device has none.
     */
    public List<WarningRestore2Bean> getLastByDevice(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder qb = new QueryBuilder<>(WarningRestore2Bean.class).whereEquals("device_name", deviceName)
                .appendOrderDescBy("warning_time").limit(0, 1);
        return liteOrm.query(qb);
    }

    /**
     * Like getListByDevice, but sorted ascending by restore_time instead.
     */
    public List<WarningRestore2Bean> getListByDeviceOrderByRestoreTime(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder qb = new QueryBuilder<>(WarningRestore2Bean.class).whereEquals("device_name", deviceName)
                .orderBy("restore_time");
        return liteOrm.query(qb);
    }

}

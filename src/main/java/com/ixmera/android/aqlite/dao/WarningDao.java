/*
 * Reads and writes WarningBean rows with the shared LiteOrm handle and mostly filters by the
 * device_name and type columns. One lazily built instance is handed out by getInstance. Its
 * constructor captures InitSDKAndModule.liteOrm once, so that handle has to exist before first
 * use. Inserts append rows. update first clears the rows that share the bean's device and type,
 * then saves it. Queries select by device, by type with restore_time or warning_time, or by a
 * day-long warning_time range.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.WarningBean;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Date;
import java.util.List;

public class WarningDao extends BaseDaoBean {
    private static final String TAG = WarningDao.class.getSimpleName();
    /**
     * Lazily created singleton returned by every getInstance call after the first.
     */
    private static WarningDao warningDao;
    /**
     * Captured once in the constructor; all database calls below use it.
     */
    private LiteOrm liteOrm;
    /**
     * Double-checked so that the lock is only taken while the instance is still missing, and a
     * thread that waited on the lock sees the instance the first thread made.
     */
    public static WarningDao getInstance() {
        if (warningDao == null) {
            synchronized (WarningDao.class) {
                if (warningDao == null) {
                    warningDao = new WarningDao();
                }
            }
        }
        return warningDao;
    }
    public WarningDao() {
        liteOrm = InitSDKAndModule.liteOrm;

    }
    @Override
    public <T> List<T> getQueryAll(Class<T> tClass) {
        return liteOrm.query(tClass);
    }
    @Override
    public <T> void insertAll(List<T> list) {
        Logger.d(TAG,"list "+list.size());
        liteOrm.save(list);
    }
    @Override
    public <T> long insert(T t) {
        return liteOrm.save(t);
    }
    /**
     * Removes all rows whose device name and type equal the bean's, then inserts the bean as the
     * replacement for that pair.
     */
    public void update(WarningBean warningBean) {
        liteOrm.delete(WhereBuilder.create(WarningBean.class).andEquals("device_name", warningBean.getDeviceName())
                .andEquals("type", warningBean.getType()));
        liteOrm.save(warningBean);
    }
    @Override
    public <T> void delete(Class<T> tClass) {
        liteOrm.delete(tClass);
    }
    public void deleteByDeviceID(String deviceName) {
        liteOrm.delete(WhereBuilder.create(WarningBean.class).andEquals("device_name", deviceName));
    }
    /**
     * Only rows whose restore_time column equals 0 are returned for the device and type.
     */
    public List<WarningBean> getWarningList(String deviceName, byte type) {
        QueryBuilder qb = new QueryBuilder<>(WarningBean.class)
                .where(WhereBuilder.create(WarningBean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("restore_time", 0));
        return liteOrm.query(qb);
    }

    /**
     * Filters on one exact warning_time value in place of the restore_time test.
     */
    public List<WarningBean> getWarningList(String deviceName, byte type, int Warning_time) {
        QueryBuilder qb = new QueryBuilder<>(WarningBean.class)
                .where(WhereBuilder.create(WarningBean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("warning_time", Warning_time));
        return liteOrm.query(qb);
    }
    /**
     * Returns the device's rows whose warning_time falls inside the calendar day of date.
     */
    public List<WarningBean> getList(Date date, String deviceName) {
        int start=DateUtil.date2DayStartstamp(date);
        Logger.d(TAG,"date "+date.getTime()+" getList timestamp "+start+"  deviceName "+deviceName);
        // The greater-than start - 1 and less-than start + 86400 pair gives an inclusive start and
        // exclusive end: start 5000 accepts 5000 through 91399.
        QueryBuilder qb = new QueryBuilder<>(WarningBean.class).whereGreaterThan("warning_time",
                (start - 1)).whereAppendAnd().whereEquals("device_name",deviceName).whereAppendAnd().whereLessThan("warning_time", (start + 24 * 60 * 60));
        return liteOrm.query(qb);
    }

    /**
     * All of the device's rows, in no set order.
     */
    public List<WarningBean> getListByDevice(String deviceName){
        Logger.d(TAG,"  deviceName "+deviceName);
        QueryBuilder qb = new QueryBuilder<>(WarningBean.class).whereEquals("device_name",deviceName);
        return liteOrm.query(qb);
    }
}

/*
 * Stores and reads Warning2Bean rows through the LiteOrm database handle, filtering mostly on the
 * device_name and type columns. Callers normally go through getInstance, which builds one shared
 * instance on first use. The constructor copies InitSDKAndModule.liteOrm a single time, so that
 * handle must already be set before the first call and later reassignments are not picked up.
 * Writes either append rows or, in update, replace the rows for a device and type pair. Reads
 * filter by device alone, by type plus restore_time or warning_time, or by a one-day warning_time
 * window.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.Warning2Bean;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Date;
import java.util.List;

public class Warning2Dao extends BaseDaoBean {
    private static final String TAG = Warning2Dao.class.getSimpleName();
    /**
     * Shared instance, created lazily by getInstance and handed back to every later caller.
     */
    private static Warning2Dao warningDao;
    /**
     * Database handle taken from InitSDKAndModule when the object is built; every query and write
     * in this class goes through it.
     */
    private LiteOrm liteOrm;

    /**
     * The null check is repeated inside the lock so that a second thread that waited on the lock
     * does not build another instance.
     */
    public static Warning2Dao getInstance() {
        if (warningDao == null) {
            synchronized (WarningDao.class) {
                if (warningDao == null) {
                    warningDao = new Warning2Dao();
                }
            }
        }
        return warningDao;
    }

    public Warning2Dao() {
        liteOrm = InitSDKAndModule.liteOrm;

    }

    @Override
    public <T> List<T> getQueryAll(Class<T> tClass) {
        return liteOrm.query(tClass);
    }

    /**
     * The list size is logged before saving, so a null list throws NullPointerException and
     * nothing is written.
     */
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
     * Deletes every row with this bean's device name and type before saving it, so rows saved
     * through this method leave that pair with just the new row.
     */
    public void update(Warning2Bean warning2Bean) {
        liteOrm.delete(WhereBuilder.create(Warning2Bean.class).andEquals("device_name", warning2Bean.getDeviceName())
                .andEquals("type", warning2Bean.getType()));
        liteOrm.save(warning2Bean);
    }

    @Override
    public <T> void delete(Class<T> tClass) {
        liteOrm.delete(tClass);
    }

    public void deleteByDeviceID(String deviceName) {
        liteOrm.delete(WhereBuilder.create(Warning2Bean.class).andEquals("device_name", deviceName));
    }

    /**
     * Matches rows for this device and type whose restore_time is exactly 0.
     */
    public List<Warning2Bean> getWarningList(String deviceName, byte type) {
        QueryBuilder qb = new QueryBuilder<>(Warning2Bean.class)
                .where(WhereBuilder.create(Warning2Bean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("restore_time", 0));
        return liteOrm.query(qb);
    }

    /**
     * Same device and type match, but pinned to one exact warning_time instead of restore_time.
     */
    public List<Warning2Bean> getWarningList(String deviceName, byte type,int Warning_time) {
        QueryBuilder qb = new QueryBuilder<>(Warning2Bean.class)
                .where(WhereBuilder.create(Warning2Bean.class)
                        .andEquals("device_name", deviceName)
                        .andEquals("type", type)
                        .andEquals("warning_time", Warning_time));
        return liteOrm.query(qb);
    }

    /**
     * Collects this device's rows whose warning_time lies in the day that contains date.
     */
    public List<Warning2Bean> getList(Date date,String deviceName){
        int start=DateUtil.date2DayStartstamp(date);
        Logger.d(TAG,"date "+date.getTime()+" getList timestamp "+start+"  deviceName "+deviceName);
        // The bounds run from the day start inclusive to 86400, the seconds in 24 hours, later
        // exclusive: with start = 1000 the test is warning_time > 999 and < 87400, so values 1000
        // to 87399 match.
        QueryBuilder qb = new QueryBuilder<>(Warning2Bean.class).whereGreaterThan("warning_time",
                (start - 1)).whereAppendAnd().whereEquals("device_name",deviceName).whereAppendAnd().whereLessThan("warning_time", (start + 24 * 60 * 60));
        return liteOrm.query(qb);
    }

    /**
     * Returns all rows for the device, with no ordering applied.
     */
    public List<Warning2Bean> getListByDevice(String deviceName){
        Logger.d(TAG,"  deviceName "+deviceName);
        QueryBuilder qb = new QueryBuilder<>(Warning2Bean.class).whereEquals("device_name",deviceName);
        return liteOrm.query(qb);
    }
}

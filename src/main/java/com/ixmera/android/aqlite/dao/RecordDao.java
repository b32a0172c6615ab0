/*
 * Stores and queries RecordBean rows through the shared LiteOrm instance, keyed by device_name,
 * record_type and an int time. Writes are plain saves, or a delete on all three keys followed by a
 * save. Reads filter by device, and optionally by type and time, with descending time where an
 * order is set. getInstance builds and caches one instance, which captures
 * InitSDKAndModule.liteOrm when constructed.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.RecordBean;
import com.ixmera.android.aqlite.util.Logger;

import java.util.List;

public class RecordDao extends BaseDaoBean {

    private static final String TAG = RecordDao.class.getSimpleName();
    private static RecordDao recordDao = null;
    private LiteOrm liteOrm = InitSDKAndModule.liteOrm;

    /**
     * Double-checked creation under the class lock.
     */
    public static RecordDao getInstance() {
        if (recordDao == null) {
            synchronized (RecordDao.class) {
                if (recordDao == null) {
                    recordDao = new RecordDao();
                }
            }
        }
        return recordDao;
    }

    @Override
    public <T> List<T> getQueryAll(Class<T> clazz) {
        return liteOrm.query(clazz);
    }

    @Override
    public <T> void insertAll(List<T> list) {
        Logger.d(TAG, "list " + list.size());
        liteOrm.save(list);
    }

    public <T> long insert(T obj) {
        return liteOrm.save(obj);
    }


    /**
     * The delete runs first so that any stored row with the same device, type and time is removed
     * before recordBean is saved as its replacement.
     */
    public void update(RecordBean recordBean) {
        //先删除
        liteOrm.delete(WhereBuilder.create(RecordBean.class)
                .andEquals("device_name", recordBean.getDeviceName())
                .andEquals("record_type", recordBean.getType())
                .andEquals("time", recordBean.getTime()));
        //再插入
        liteOrm.save(recordBean);
    }

    @Override
    public <T> void delete(Class<T> clazz) {
        liteOrm.delete(clazz);
    }

    /**
     * Removes every record of the device, whatever its type or time.
     */
    public void deleteByDeviceID(String deviceID) {
        liteOrm.delete(WhereBuilder.create(RecordBean.class)
                .andEquals("device_name", deviceID));
    }

    /**
     * Exact match on device, record type and time.
     */
    public List<RecordBean> getRecordList(String deviceID, byte type, int time) {
        QueryBuilder<RecordBean> queryBuilder = new QueryBuilder<>(RecordBean.class)
                .where(WhereBuilder.create(RecordBean.class).andEquals("device_name", deviceID)
                        .andEquals("record_type", type).andEquals("time", time));
        List<RecordBean> list = liteOrm.query(queryBuilder);
        return list;
    }

    /**
     * A list of at most one row, the device's record with the greatest time, taken by descending
     * order with limit(0, 1).
     */
    public List<RecordBean> getLastByDevice(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder<RecordBean> queryBuilder = new QueryBuilder<>(RecordBean.class)
                .whereEquals("device_name", deviceName).appendOrderDescBy("time").limit(0, 1);
        List<RecordBean> list = liteOrm.query(queryBuilder);
        return list;
    }

    /**
     * All records of the device, newest time first.
     */
    public List<RecordBean> getListByDeviceOrderDescByTime(String deviceName) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder<RecordBean> queryBuilder = new QueryBuilder<>(RecordBean.class)
                .whereEquals("device_name", deviceName).appendOrderDescBy("time");
        List<RecordBean> list = liteOrm.query(queryBuilder);
        return list;
    }
}

/*
 * Reads and replaces MinBean rows through the shared LiteOrm instance, using day-window queries
 * over an int time in seconds. Updates delete rows by device name plus time (one bean) or date (a
 * batch), then save. getInstance builds and caches one instance, whose liteOrm field is taken from
 * InitSDKAndModule.liteOrm at construction, so that static must be set first.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.MinBean;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Date;
import java.util.List;

public class MinDao extends BaseDaoBean {
    private static MinDao minDao;


    private final static String TAG = MinDao.class.getSimpleName();

    /**
     * 数据库
     */
    private LiteOrm liteOrm = InitSDKAndModule.liteOrm;


    /**
     * Double-checked creation under the class lock, so the first calls build one instance between
     * them.
     */
    public static MinDao getInstance() {
        if (minDao == null) {
            synchronized (MinDao.class) {
                if (minDao == null) {
                    minDao = new MinDao();
                }
            }
        }
        return minDao;
    }


    public <T> List<T> getQueryAll(Class<T> clazz) {
        return liteOrm.query(clazz);
    }

    public List<MinBean> getTempList(Date date) {
        int timestamp = DateUtil.date2DayStartstamp(date);
        Logger.d(TAG, "date " + date.getTime() + " getSportList timestamp " + timestamp);
        // [dayStart, dayStart + 86400) with no device filter, so it covers every device.
        QueryBuilder<MinBean> queryBuilder = new QueryBuilder<>(MinBean.class)
                .whereGreaterThan("time", timestamp - 1)
                .whereAppendAnd().whereLessThan("time", timestamp + 24 * 60 * 60);//不包括结束时间
        return liteOrm.query(queryBuilder);
    }

    /**
     * Same one-day window as getTempList, but limited to one device, with no ordering requested.
     */
    public List<MinBean> getList(Date date, String deviceName) {
        int timestamp = DateUtil.date2DayStartstamp(date);
        Logger.d(TAG, "date " + date.getTime() + " getList timestamp " + timestamp + "  deviceID " + deviceName);
        QueryBuilder<MinBean> queryBuilder = new QueryBuilder<>(MinBean.class)
                .whereGreaterThan("time", timestamp - 1)
                .whereAppendAnd().whereEquals("device_name", deviceName)
                .whereAppendAnd().whereLessThan("time", timestamp + 24 * 60 * 60);//不包括结束时间
        return liteOrm.query(queryBuilder);
    }

    public <T> void insertAll(List<T> list) {
        Logger.d(TAG, "list " + list.size());
        liteOrm.save(list);
    }

    public <T> long insert(T obj) {
        return liteOrm.save(obj);
    }

    /**
     * 修改时间跟长度
     *
     * @param bean
     */
    public void update(MinBean bean) {
        // Deletes rows with the bean's device_name and current time, then saves the bean; a row
        // stored under another time stays.
        liteOrm.delete(WhereBuilder.create(MinBean.class)
                .andEquals("device_name", bean.getDeviceName())
                .andEquals("time", bean.getTime())
        );
        liteOrm.save(bean);

    }

    public void updateList(List<MinBean> list) {
        // The first element's device and date stand for the whole batch, so every element should
        // share them; an empty list throws before anything is deleted. All stored rows for that
        // device and date are removed, and the list is saved in their place.
        MinBean bean = list.get(0);
        liteOrm.delete(MinBean.class
                , WhereBuilder.create(MinBean.class)
                        .andEquals("device_name", bean.getDeviceName())
                        .andEquals("date", bean.getDate())
        );
        liteOrm.save(list);

    }


    @Override
    public <T> void delete(Class<T> clazz) {
        // Clears every row of the given class.
        liteOrm.delete(clazz);
    }

}

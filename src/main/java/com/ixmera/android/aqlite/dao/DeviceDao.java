/*
 * Reads and writes stored DeviceBean rows through one LiteOrm instance, taken from
 * InitSDKAndModule when DeviceDao is constructed. Every field update follows one pattern: find
 * rows by device_id, change the first, then call update(), which deletes all rows with that id and
 * saves the changed bean, so duplicate rows collapse to one. When no row matches, the update
 * methods do nothing. Lookups by device_id, device_name or iotId return every matching row as a
 * list.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.util.Logger;

import java.util.List;

/**
 * 功 能: 设备绑定列表表操作类
 */

public class DeviceDao extends BaseDaoBean {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DeviceDao deviceDao;
    private final static String TAG = DeviceDao.class.getSimpleName();

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * from each creating one.
     */
    public static DeviceDao getInstance() {
        if (deviceDao == null) {
            synchronized (DeviceDao.class) {
                if (deviceDao == null) {
                    deviceDao = new DeviceDao();
                }
            }
        }
        return deviceDao;
    }


    /**
     * Captured once in the constructor, so InitSDKAndModule.liteOrm must be set before the first
     * getInstance call or every later call on this instance fails.
     */
    private LiteOrm liteOrm;

    public DeviceDao() {
        liteOrm = InitSDKAndModule.liteOrm;
    }


    public <T> List<T> getQueryAll(Class<T> clazz) {
        return liteOrm.query(clazz);
    }

    public <T> void insertAll(List<T> list) {
        liteOrm.save(list);
    }

    public <T> long insert(T t) {
        return liteOrm.save(t);
    }

    /**
     * Works as a replace: rows are matched by device_id rather than by primary key and removed
     * before saving, so the saved bean becomes the only row for that device.
     */
    public void update(DeviceBean deviceBean) {
        Logger.i(TAG, "update  deviceBean = " + deviceBean.toString());
        liteOrm.delete(WhereBuilder.create(DeviceBean.class).andEquals("device_id", deviceBean.getDeviceId()));
        liteOrm.save(deviceBean);
    }


    /**
     * 更新设备的版本号
     *
     * @param deviceID 设备ID
     * @param version  待更新的版本
     */
    public void updateVersion(String deviceID, int version) {
        Logger.i(TAG, "updateVersion  deviceID = " + deviceID + "  version = " + version);
        List<DeviceBean> list = getDeviceById(deviceID);
        if (list != null && list.size() > 0) {
            // Only the first match is changed; any other rows with the same device_id are deleted
            // by update().
            DeviceBean bean = list.get(0);
            bean.setVersion(version);
            update(bean);
        }
    }

    /**
     * 更新设备的镜像版本号
     *
     * @param deviceID     设备ID
     * @param imageVersion 待更新的镜像版本
     */
    public void updateImageVersion(String deviceID, int imageVersion) {
        Logger.i(TAG, "updateImageVersion  deviceID = " + deviceID + "  imageVersion = " + imageVersion);
        List<DeviceBean> list = getDeviceById(deviceID);
        if (list != null && list.size() > 0) {
            DeviceBean bean = list.get(0);
            bean.setImageVersion(imageVersion);
            update(bean);
        }
    }

    /**
     * 更新设备的昵称
     */
    public void updateNickname(String deviceID, String nickname) {
        Logger.i(TAG, "updateNickname  deviceID = " + deviceID + "  nickname = " + nickname);
        List<DeviceBean> list = getDeviceById(deviceID);
        if (list != null && list.size() > 0) {
            DeviceBean bean = list.get(0);
            bean.setNickname(nickname);
            update(bean);
        }
    }

    public void updateGetTime(DeviceBean device) {
        // Copies only the six sensor time fields from the passed device onto the stored row; every
        // other stored field keeps its value.
        List<DeviceBean> list = getDeviceById(device.getDeviceId());
        if (list != null && list.size() > 0) {
            DeviceBean bean = list.get(0);
            bean.setTempTime(device.getTempTime());
            bean.setPhTime(device.getPhTime());
            bean.setTdsTime(device.getTdsTime());
            bean.setOrpTime(device.getOrpTime());
            bean.setInterTempTime(device.getInterTempTime());
            bean.setInterHumiTime(device.getInterHumiTime());
            update(bean);
        }
    }

    public void updateBindTime(DeviceBean device) {
        List<DeviceBean> list = getDeviceById(device.getDeviceId());
        if (list != null && list.size() > 0) {
            DeviceBean bean = list.get(0);
            // The passed device supplies just its ID and bind time; the rest comes from the stored
            // row.
            bean.setBindTime(device.getBindTime());
            update(bean);
        }
    }

    /**
     * 更新时区
     */
    public void updateTimezone(DeviceBean device) {
        List<DeviceBean> list = getDeviceById(device.getDeviceId());
        if (list != null && list.size() > 0) {
            DeviceBean bean = list.get(0);
            bean.setTimezone(device.getTimezone());
            update(bean);
        }
    }


    /**
     * Deletes every row of whatever class is passed, not only devices.
     */
    public <T> void delete(Class<T> clazz) {
        liteOrm.delete(clazz);
    }

    /**
     * Removes every row whose device_id matches, including duplicates.
     */
    public void delete(String deviceID) {
        liteOrm.delete(WhereBuilder.create(DeviceBean.class).andEquals("device_id", deviceID));
    }

    /**
     * 根据DeviceID获取DeviceBean设备
     */
    public List<DeviceBean> getDeviceById(String deviceId) {
        Logger.i(TAG, "getDeviceById  deviceId = " + deviceId);
        // Returns all matching rows; the update methods above act on the first only.
        QueryBuilder<DeviceBean> query = new QueryBuilder<>(DeviceBean.class)
                .where(WhereBuilder.create(DeviceBean.class).andEquals("device_id", deviceId));
        return liteOrm.query(query);
    }

    /**
     * 根据DeviceName获取DeviceBean设备
     */
    public List<DeviceBean> getDeviceByName(String deviceName) {
        Logger.i(TAG, "getDeviceByName  deviceName = " + deviceName);
        QueryBuilder<DeviceBean> query = new QueryBuilder<>(DeviceBean.class)
                .where(WhereBuilder.create(DeviceBean.class).andEquals("device_name", deviceName));
        return liteOrm.query(query);
    }

    /**
     * 根据IOTID获取DeviceBean设备
     *
     * @param iotId 设备iotid
     */
    public List<DeviceBean> getDeviceByIotId(String iotId) {
        Logger.i(TAG, "getDeviceByIotId  iotId = " + iotId);
        QueryBuilder<DeviceBean> query = new QueryBuilder<>(DeviceBean.class)
                .where(WhereBuilder.create(DeviceBean.class).andEquals("iotId", iotId));
        return liteOrm.query(query);
    }


}

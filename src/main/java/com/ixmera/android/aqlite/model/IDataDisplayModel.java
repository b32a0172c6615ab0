package com.ixmera.android.aqlite.model;

import com.facebook.react.bridge.WritableMap;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.user.bean.BindUserBean;
import com.ixmera.android.aqlite.model.callback.OnBaseCallBack;
import com.ixmera.android.aqlite.module.ReactNativePage;

import java.util.List;

/**
 * Data display operations for one device. Results come back through OnBaseCallBack, with
 * WritableMap results shaped for React Native.
 */
public interface IDataDisplayModel {

    void getBindUser(DeviceBean deviceBean, int switchIndex, List<BindUserBean> bindUserBeanList, OnBaseCallBack<WritableMap> onBaseCallBack);

    void deleteWarning(DeviceBean deviceBean, OnBaseCallBack<Boolean> onBaseCallBack);

    void getWarning(DeviceBean deviceBean, String switchName, boolean isWarning, OnBaseCallBack<WritableMap> onBaseCallBack);

    void getHistory(DeviceBean deviceBean, String time, int days, int switchNum, OnBaseCallBack<String> onBaseCallBack);

    void debugGetHistory(String switchName, int duration, int pageIndex, OnBaseCallBack<WritableMap> onBaseCallBack);

    void buildHistoryMap(DeviceBean deviceBean, String switchName, int duration, String time, OnBaseCallBack<WritableMap> onBaseCallBack);

    /**
     * enterPage and exitPage bracket a page's lifetime. In InitDeviceModelImpl, results reach the
     * callback only between these two calls for that page.
     */
    void enterPage(final ReactNativePage.Page page);

    void exitPage(final ReactNativePage.Page page);

    void getRecord(DeviceBean deviceBean, boolean isWarning, OnBaseCallBack<WritableMap> onBaseCallBack);

    void getRecordFromDevice(DeviceBean deviceBean, int switchIndex, int maxNum, OnBaseCallBack<Boolean> onBaseCallBack);

    void getWarnFromDevice(DeviceBean deviceBean, OnBaseCallBack<Boolean> onBaseCallBack);
}

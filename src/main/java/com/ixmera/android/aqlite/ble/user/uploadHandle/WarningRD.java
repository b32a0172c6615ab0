/*
 * Turns a device warning packet into a stored warning record and a user notification. parsePackage
 * reads a type byte, warning and restore times, and low, high and current values, then picks a
 * localized title and formatted content by type and by whether the reading has recovered. It then
 * updates the first matching record or inserts a new one, and finally starts LocalService with a
 * "warning_msg" intent. Nothing is stored or sent when the device id has no match in DeviceDao.
 */
package com.ixmera.android.aqlite.ble.user.uploadHandle;

import android.content.Context;
import android.content.Intent;

import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.WarningBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.WarningDao;
import com.ixmera.android.aqlite.service.LocalService;
import com.ixmera.android.aqlite.util.Logger;

import java.text.DecimalFormat;
import java.util.List;

public class WarningRD extends BaseRequestDilivery {

    private static final String TAG = WarningRD.class.getSimpleName();
    private byte type;
    private int warningTime;
    private int restoreTime;
    private int low;
    private int high;
    private int cur;

    /**
     * Label supplied by the caller and prefixed to the notification title.
     */
    private String infoType;

    /**
     * Taken from the DAO singleton when the object is created.
     */
    private WarningDao mWarningDao = WarningDao.getInstance();
    public WarningRD(Context context, byte[] data ,String info) {
        super(context, data);
        infoType = info;
    }

    public void parsePackage() {
        super.parsePackage();
        // Field order is fixed: one type byte, then five ints for warning time, restore time, low,
        // high and current.
        type = readHelper.readByte();
        Logger.i(TAG,"type = " + type);
        warningTime = readHelper.readInt();
        Logger.i(TAG,"warningTime = " + warningTime);
        restoreTime = readHelper.readInt();
        Logger.i(TAG,"restoreTime = " + restoreTime);

        low = readHelper.readInt();
        Logger.i(TAG,"low = " + low);
        high = readHelper.readInt();
        Logger.i(TAG,"high = " + high);
        cur = readHelper.readInt();
        Logger.i(TAG,"cur = " + cur);
        // f1 keeps one decimal, f2 none, f3 two; since cur is an int the decimals are always zero,
        // e.g. cur 7 formats as 7.00 with f3.
        DecimalFormat f1 = new DecimalFormat("##0.0");
        DecimalFormat f2 = new DecimalFormat("##0");
        DecimalFormat f3 = new DecimalFormat("##0.00");
        // Both stay empty for a type outside 0 to 3, or when the reading is neither at or above
        // high nor at or below low, yet the record and notification still go out.
        String content = "";
        String title = "";
        // 0 temperature, 1 pH, 2 TDS, 3 ORP
        switch (type) {
            case 1:
                // A non-zero restore time marks a recovery, which takes precedence over comparing
                // cur with the bounds.
                if (restoreTime != 0) {
                    title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.ph_recover);
                    content = "pH：" + f3.format(cur);
                } else {
                    // Bounds are inclusive and high is checked first, so with low 5, high 5 and
                    // cur 5 the high title wins.
                    if (cur >= high) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.ph_high);
                        content = "pH：" + f3.format(cur);
                    } else if (cur <= low) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.ph_low);
                        content = "pH：" + f3.format(cur);
                    }
                }
                break;

            case 2:
                if (restoreTime != 0) {
                    title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.tds_recover);
                    content = "TDS：" + f2.format(cur);
                } else {
                    if (cur >= high) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.tds_high);
                        content = "TDS：" + f2.format(cur);
                    } else if (cur <= low) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.tds_low);
                        content = "TDS：" + f2.format(cur);
                    }
                }
                break;
            case 3:
                if (restoreTime != 0) {
                    title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.orp_recover);
                    content = "ORP：" + f2.format(cur);
                } else {
                    if (cur >= high) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.orp_high);
                        content = "ORP：" + f2.format(cur);
                    } else if (cur <= low) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.orp_low);
                        content = "ORP：" + f2.format(cur);
                    }
                }
                break;
            // Temperature content uses the localized temperature label and a ℃ suffix rather than
            // a fixed prefix.
            case 0:
                if (restoreTime != 0) {
                    title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.temp_recover);
                    content = MainApplication.getContext().getString(R.string.temperature) + f1.format(cur) + "℃";
                } else {
                    if (cur >= high) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.temp_high);
                        content = MainApplication.getContext().getString(R.string.temperature) + f1.format(cur) + "℃";
                    }else if (cur <= low) {
                        title = getDeviceID() + " "+MainApplication.getContext().getString(R.string.temp_low);
                        content = MainApplication.getContext().getString(R.string.temperature) + f1.format(cur) + "℃";
                    }
                }
                break;
        }
        WarningBean warningBean = new WarningBean();
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(getDeviceID());
        if(list != null && list.size() > 0){
            // The record's device name is the matched device's own id from the first result.
            warningBean.setDeviceName(list.get(0).getDeviceId());
            // Looks up existing warnings for this device and type; when several come back, only
            // the first is updated.
            List<WarningBean> warningBeanList = mWarningDao.getWarningList(warningBean.getDeviceName(),type);
            if(warningBeanList != null && warningBeanList.size() > 0){
                warningBean = warningBeanList.get(0);
                warningBean.setWarningTime(warningTime);
                warningBean.setCurrent(cur);
                warningBean.setHigh(high);
                warningBean.setLow(low);
                // An active warning recomputes warningType, 1 when cur reached high and 0
                // otherwise, e.g. cur 3 with low 5 gives 0; a recovery only records the restore
                // time and keeps the old type.
                if(restoreTime == 0){
                    warningBean.setWarningType(cur >= high ? 1 : 0);
                } else {
                    warningBean.setRestoreTime(restoreTime);
                }
                mWarningDao.update(warningBean);
            } else {
                // A new record takes all six parsed values through the constructor, then gets type
                // 2 if it is already restored.
                warningBean = new WarningBean(warningBean.getDeviceName(),type,warningTime,
                        restoreTime,low,high,cur);
                if(restoreTime == 0){
                    warningBean.setWarningType(cur >= high ? 1 : 0);
                } else {
                    warningBean.setWarningType(2);
                }
                mWarningDao.insert(warningBean);
            }
            // The caller's label is prepended only here, after the record has been written.
            title = infoType + " " + title;
            Logger.i(TAG,"title = " + title + "  content = " + content);
            Intent intent = new Intent("warning_msg");
            intent.setClass(context, LocalService.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            context.startService(intent);
        }
    }
}

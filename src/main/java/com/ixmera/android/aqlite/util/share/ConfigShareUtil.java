/*
 * Wraps SPUtil key-value storage in typed static getters and setters for app flags, sensor alarm
 * bounds and last readings, device connection details and history display choices. Each getter
 * passes a key constant and a default to SPUtil.get and casts the returned Object to its own type.
 * Each setter passes its argument to SPUtil.put under the same key. The class keeps no state of
 * its own, so every call goes to the store. The default's literal type matters: the cast needs the
 * value under that key to have that same boxed type. Several flags only ever move one way, because
 * their setters write a fixed value.
 */
package com.ixmera.android.aqlite.util.share;

import android.content.Context;

import com.ixmera.android.aqlite.util.SPUtil;

public class ConfigShareUtil {
    /**
     * Read by isSetting with a false default and written either way by setSetting, unlike the
     * fixed-value flags below.
     */
    public static final String SETTING = "setting";
    //是否已同意隐私协议
    public static final String IS_AGREED_POLICY = "is_agreed_policy";
    /**
     * getIsFirst reads true until setCancelFirst runs. That method only writes false, so after it
     * nothing in this class reports a first login again.
     */
    public static final String IS_FIRST_LOGIN = "is_first_login";
    public static final String IP_ADDRESS = "ip_address";
    public static final String PORT = "port";
    public static final String IOTID = "iotId";
    public static final String TEMP_SETTING = "temp_setting";
    public static final String HIGH_TEMP_SETTING = "high_temp_setting";
    public static final String LOW_TEMP_SETTING = "low_temp_setting";
    public static final String TEMP_WARNING = "temp_warning";
    public static final String PH_SETTING = "ph_setting";
    public static final String PH_HIGH_SETTING = "ph_high_setting";
    public static final String PH_LOW_SETTING = "ph_low_setting";
    public static final String PH_WARNING = "ph_warning";
    public static final String TDS_HIGH_SETTING = "tds_high_setting";
    public static final String TDS_LOW_SETTING = "tds_low_setting";
    public static final String ORP_HIGH_SETTING = "orp_high_setting";
    public static final String ORP_LOW_SETTING = "orp_low_setting";
    public static final String DEVICE_ID = "device_id";
    public static final String CUR_TEMP = "cur_temp";
    public static final String CUR_PH = "cur_ph";
    public static final String CUR_TDS = "cur_tds";
    public static final String CUR_ORP = "cur_orp";
    public static final String WARNING_RESTORE_TIME = "warning_restore_time";
    public static final String LAST_GET_WARNING_TIME = "last_get_warning_time";
    public static final String SENSOR_CHART_SHOW = "sensor_chart_show";
    public static final String IS_CANCEL_PERMISSION_LOCATION = "is_cancel_permission_location";
    public static final String IS_CANCEL_PERMISSION_STORAGE = "is_cancel_permission_storage";

    public static final String CURRENT_HISTORY_TIME = "current_history_time";

    public static final String DES_KEY = "des_key";

    public static final String SHOW_HISTORY_DATE_TYPE = "show_history_date_type";
    public static final String SHOW_HISTORY_TIME = "show_history_time";

    // 是否为第一次登陆
    public static boolean getIsFirst(Context context) {
        return (boolean) SPUtil.get(context, IS_FIRST_LOGIN, true);
    }

    // 设置不为第一次登陆
    public static void setCancelFirst(Context context) {
        SPUtil.put(context, IS_FIRST_LOGIN, false);
    }

    public static boolean getIsAgreedPolicy(Context context) {
        // False until setAgreedPolicy runs. That setter only writes true, and nothing in this class
        // revokes the agreement.
        return (boolean) SPUtil.get(context, IS_AGREED_POLICY, false);
    }

    public static void setAgreedPolicy(Context context) {
        SPUtil.put(context, IS_AGREED_POLICY, true);
    }

    /**
     * Both cancel-permission flags read false until their setter runs. The setters only write
     * true, and nothing here clears them.
     */
    public static boolean getIsCancelPermissionLocation(Context context) {
        return (boolean) SPUtil.get(context, IS_CANCEL_PERMISSION_LOCATION, false);
    }

    public static void setCancelPermissionLocation(Context context) {
        SPUtil.put(context, IS_CANCEL_PERMISSION_LOCATION, true);
    }

    public static boolean getIsCancelPermissionStorage(Context context) {
        return (boolean) SPUtil.get(context, IS_CANCEL_PERMISSION_STORAGE, false);
    }

    public static void setCancelPermissionStorage(Context context) {
        SPUtil.put(context, IS_CANCEL_PERMISSION_STORAGE, true);
    }

    /**
     * 获取设定的温度
     */
    public static int getTempSetting(Context context) {
        // Kept as an int with default 25, under a key separate from the float high and low
        // temperature bounds. The int cast needs an Integer back, so only int values may be
        // written under this key.
        return (int) SPUtil.get(context, TEMP_SETTING, 25);
    }

    /**
     * 设置设定的温度
     */
    public static void setTempSetting(Context context, int temp) {
        SPUtil.put(context, TEMP_SETTING, temp);
    }


    public static float getHighTempSetting(Context context) {
        // High and low temperature both default to 25.0, so until either setter runs the two
        // bounds are equal. The 25f literal boxes to Float, which the float cast requires.
        return (float) SPUtil.get(context, HIGH_TEMP_SETTING, 25f);
    }

    /**
     * 设置设定的高温
     */
    public static void setHighTempSetting(Context context, float temp) {
        SPUtil.put(context, HIGH_TEMP_SETTING, temp);
    }

    public static float getLowTempSetting(Context context) {
        return (float) SPUtil.get(context, LOW_TEMP_SETTING, 25f);
    }

    /**
     * 设置设定的低温
     */
    public static void setLowTempSetting(Context context, float temp) {
        SPUtil.put(context, LOW_TEMP_SETTING, temp);
    }


    /**
     * 获取温度报警状态
     */
    public static boolean getTempWarning(Context context) {
        // The temperature alarm counts as on by default: true comes back until setTempWarning
        // stores false.
        return (boolean) SPUtil.get(context, TEMP_WARNING, true);
    }

    /**
     * 设置温度报警状态
     */
    public static void setTempWarning(Context context, boolean warning) {
        SPUtil.put(context, TEMP_WARNING, warning);
    }

    /**
     * 获取设定的Ph
     */
    public static int getPhSetting(Context context) {
        // Whole-number pH value with default 7, stored apart from the float pH bounds.
        return (int) SPUtil.get(context, PH_SETTING, 7);
    }

    /**
     * 设置设定的Ph
     */
    public static void setPhSetting(Context context, int ph) {
        SPUtil.put(context, PH_SETTING, ph);
    }

    public static float getPhHighSetting(Context context) {
        // With nothing stored, the pH bounds read 11.0 for the high limit and 4.0 for the low one.
        return (float) SPUtil.get(context, PH_HIGH_SETTING, 11f);
    }

    /**
     * 设置设定的Ph上限
     */
    public static void setPhHighSetting(Context context, float ph) {
        SPUtil.put(context, PH_HIGH_SETTING, ph);
    }

    public static float getPhLowSetting(Context context) {
        return (float) SPUtil.get(context, PH_LOW_SETTING, 4f);
    }

    /**
     * 设置设定的Ph下限
     */
    public static void setPhLowSetting(Context context, float ph) {
        SPUtil.put(context, PH_LOW_SETTING, ph);
    }

    /**
     * 获取Ph报警状态
     */
    public static boolean getPhWarning(Context context) {
        // As with temperature, the pH alarm reads true until false is stored.
        return (boolean) SPUtil.get(context, PH_WARNING, true);
    }

    /**
     * 设置Ph报警状态
     */
    public static void setPhWarning(Context context, boolean warning) {
        SPUtil.put(context, PH_WARNING, warning);
    }

    public static float getTDSHighSetting(Context context) {
        // The TDS bounds fall back to the same 11.0 high and 4.0 low pair as pH.
        return (float) SPUtil.get(context, TDS_HIGH_SETTING, 11f);
    }

    /**
     * 设置设定的TDS上限
     */
    public static void setTDSHighSetting(Context context, float tds) {
        SPUtil.put(context, TDS_HIGH_SETTING, tds);
    }

    public static float getTDSLowSetting(Context context) {
        return (float) SPUtil.get(context, TDS_LOW_SETTING, 4f);
    }

    /**
     * 设置设定的TDS下限
     */
    public static void setTDSLowSetting(Context context, float tds) {
        SPUtil.put(context, TDS_LOW_SETTING, tds);
    }

    public static float getORPHighSetting(Context context) {
        // The ORP bounds use that same 11.0 and 4.0 fallback pair as well.
        return (float) SPUtil.get(context, ORP_HIGH_SETTING, 11f);
    }

    /**
     * 设置设定的ORP上限
     */
    public static void setORPHighSetting(Context context, float orp) {
        SPUtil.put(context, ORP_HIGH_SETTING, orp);
    }

    public static float getORPLowSetting(Context context) {
        return (float) SPUtil.get(context, ORP_LOW_SETTING, 4f);
    }

    /**
     * 设置设定的ORP下限
     */
    public static void setORPLowSetting(Context context, float orp) {
        SPUtil.put(context, ORP_LOW_SETTING, orp);
    }

    /**
     * 获取设备id
     */
    public static String getDeviceID(Context context) {
        // The fallback is a non-null empty string, so callers get a String even when no id was
        // ever stored.
        return (String) SPUtil.get(context, DEVICE_ID, "");
    }

    /**
     * 设置设备id
     */
    public static void setDeviceID(Context context, String id) {
        SPUtil.put(context, DEVICE_ID, id);
    }

    // 获取当前温度
    public static float getCurTemp(Context context) {
        // Current readings default to 0.0, so a stored reading of exactly 0.0 looks the same as no
        // stored reading.
        return (float) SPUtil.get(context, CUR_TEMP, 0.0f);
    }

    // 设置当前温度
    public static void setCurTemp(Context context, float temp) {
        SPUtil.put(context, CUR_TEMP, temp);
    }

    // 获取当前Ph
    public static float getCurPh(Context context) {
        return (float) SPUtil.get(context, CUR_PH, 0.0f);
    }

    // 设置当前Ph
    public static void setCurPh(Context context, float Ph) {
        SPUtil.put(context, CUR_PH, Ph);
    }

    // 获取当前TDS
    public static float getCurTds(Context context) {
        return (float) SPUtil.get(context, CUR_TDS, 0.0f);
    }

    // 设置当前TDS
    public static void setCurTds(Context context, float tds) {
        SPUtil.put(context, CUR_TDS, tds);
    }

    // 获取当前ORP
    public static float getCurOrp(Context context) {
        return (float) SPUtil.get(context, CUR_ORP, 0.0f);
    }

    // 设置当前ORP
    public static void setCurOrp(Context context, float orp) {
        SPUtil.put(context, CUR_ORP, orp);
    }


    // 获取设备ip地址
    public static String getIpAddress(Context context) {
        return (String) SPUtil.get(context, IP_ADDRESS, "");
    }

    // 设置设备ip地址
    public static void setIpAddress(Context context, String ipAddress) {
        SPUtil.put(context, IP_ADDRESS, ipAddress);
    }

    // 获取设备端口
    public static int getPort(Context context) {
        // An unset port reads 0, and the cast needs the value under this key to be an Integer.
        return (int) SPUtil.get(context, PORT, 0);
    }

    // 设置设备端口
    public static void setPort(Context context, int port) {
        SPUtil.put(context, PORT, port);
    }

    // 获取设备iotId
    public static String getIotid(Context context) {
        return (String) SPUtil.get(context, IOTID, "");
    }

    // 设置设备iotId
    public static void setIotid(Context context, String iotid) {
        SPUtil.put(context, IOTID, iotid);
    }

    public static boolean isSetting(Context context) {
        return (boolean) SPUtil.get(context, SETTING, false);
    }

    public static void setSetting(Context context, boolean setting) {
        SPUtil.put(context, SETTING, setting);
    }

    public static int getWarningRestortTime(Context context) {
        // Stored as an int, defaulting to 0. The setter names its argument day and stores it
        // unchanged.
        return (int) SPUtil.get(context, WARNING_RESTORE_TIME, 0);
    }

    public static void setWarningRestoreTime(Context context, int day) {
        SPUtil.put(context, WARNING_RESTORE_TIME, day);
    }

    // 最后一次获取报警的时间
    public static long getLastGetWarningTime(Context context) {
        // The (long) 0 default boxes to Long. A plain 0 would box to Integer, and casting the
        // returned Object to long succeeds only for a Long.
        return (long) SPUtil.get(context, LAST_GET_WARNING_TIME, (long) 0);
    }

    // 最后一次获取报警的时间
    public static void setLastGetWarningTime(Context context, long times) {
        SPUtil.put(context, LAST_GET_WARNING_TIME, times);
    }

    public static int getShowHistoryDateType(Context context) {
        // History date type reads 1 when nothing has been stored.
        return (int) SPUtil.get(context, SHOW_HISTORY_DATE_TYPE, 1);
    }

    public static void setShowHistoryDateType(Context context, int type) {
        SPUtil.put(context, SHOW_HISTORY_DATE_TYPE, type);
    }

    public static long getCurrentHistoryTime(Context context) {
        // Same Long default rule as the warning time, so an unset value reads 0.
        return (long) SPUtil.get(context, CURRENT_HISTORY_TIME, (long) 0);
    }

    public static void setCurrentHistoryTime(Context context, long times) {
        SPUtil.put(context, CURRENT_HISTORY_TIME, times);
    }

    public static int getSensorChartShow(Context context) {
        // Chart choice is an int defaulting to 0. setSensorChartShow stores any int without a
        // range check.
        return (int) SPUtil.get(context, SENSOR_CHART_SHOW, 0);
    }

    public static void setSensorChartShow(Context context, int type) {
        SPUtil.put(context, SENSOR_CHART_SHOW, type);
    }
}

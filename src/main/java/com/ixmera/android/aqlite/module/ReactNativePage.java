/*
 * Names the React Native pages as enum constants, with no fields or behaviour.
 */
package com.ixmera.android.aqlite.module;

public class ReactNativePage {
    public enum Page {
        /** RN登录页面 */
        LOGIN,
        DEVICE,
        CONFIG,
        /** 背光页面 */
        BACK_LIGHT,
        BIND_USER,
        BLE_SCAN,
        DEVICE_SCAN,
        DEVICE_SWITCH,
        /** 历史数据页面 */
        HISTORY_DATA,
        /** 设置页面 */
        SETTINGS,
        SETTING_THRESHOLD,
        WARNING,
        /** 配网页面 */
        WIFI,
        RECORD,
        INPUT_AUTO,
        DEVICE_LOG_LEVEL,
    }
}

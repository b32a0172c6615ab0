/*
 * Holds one info string that has only a getter and is printed by toString.
 */
package com.ixmera.android.aqlite.api;

public class DeviceLogInfoBean {

    private String info;


    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "DeviceLogInfoBean{" +
                "info='" + info + '\'' +
                '}';
    }
}

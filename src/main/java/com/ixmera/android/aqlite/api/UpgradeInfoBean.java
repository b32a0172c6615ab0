/*
 * ApiService.getUpgradeInfo returns this type as its payload. It has a flag, an upgradeInfo text
 * and a newVersion number. The class has only getters, and nothing here assigns the fields.
 */
package com.ixmera.android.aqlite.api;

public class UpgradeInfoBean {

    private int flag;
    private String upgradeInfo;
    private int newVersion;
    public int getFlag() {
        return flag;
    }


    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public int getNewVersion() {
        return newVersion;
    }

    @Override
    public String toString() {
        return "UpgradeInfoBean{" +
                "flag=" + flag +
                ", upgradeInfo='" + upgradeInfo + '\'' +
                ", newVersion=" + newVersion +
                '}';
    }
}

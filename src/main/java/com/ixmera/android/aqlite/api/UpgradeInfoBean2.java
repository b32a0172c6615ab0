/*
 * ApiService.getUpgradeInfo2 returns this type as its payload. Compared with UpgradeInfoBean, the
 * flag is replaced by a level and by the type of the upgrade file. The class has only getters, so
 * a field nothing assigns keeps its Java default of 0 or null.
 */
package com.ixmera.android.aqlite.api;

public class UpgradeInfoBean2 {

    private int level;//等级
    private int type;//升级文件类型
    private String upgradeInfo;
    private int newVersion;

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }


    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public int getNewVersion() {
        return newVersion;
    }

    @Override
    public String toString() {
        return "UpgradeInfoBean2{" +
                "level=" + level +
                ", type=" + type +
                ", upgradeInfo='" + upgradeInfo + '\'' +
                ", newVersion=" + newVersion +
                '}';
    }
}

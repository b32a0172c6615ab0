/*
 * Mutable holder for a bound user's id together with two int times, an update time and a bind
 * time; toString prints all three.
 */
package com.ixmera.android.aqlite.ble.user.bean;

public class BindUserBean {

    private String userID;
    private int updateTime;
    private int bindTime;

    /**
     * Leaves userID null and both times 0 until the setters run.
     */
    public BindUserBean(){

    }

    public BindUserBean(String userID, int updateTime, int bindTime) {
        this.userID = userID;
        this.updateTime = updateTime;
        this.bindTime = bindTime;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getBindTime() {
        return bindTime;
    }

    public void setBindTime(int bindTime) {
        this.bindTime = bindTime;
    }

    @Override
    public String toString() {
        return "BindUserBean{" +
                "userID='" + userID + '\'' +
                ", updateTime=" + updateTime +
                ", bindTime=" + bindTime +
                '}';
    }
}

/*
 * Holds one device's stored record, mapped by the LiteOrm annotations onto the device_list table,
 * with one field per column named in its @Column string. Callers fill an instance through the
 * setters and read it back through the getters. Only getNicknameOrDeviceID and toString compute
 * anything. The STM32, WiFi, sensor time, bind time and timezone columns start at 0 on a new
 * instance until a setter changes them.
 */
package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

/**
 * @类名 设备实体类
 * 描述 存储设备的各种基础信息
 */

@Table("device_list")   //database列表
public class DeviceBean extends BaseDbBean {



    @Column("device_id")
    private String deviceId;

    /**
     * Stored in column device_owned but reached through getDeviceOwned and setDeviceOwned rather
     * than accessors named after the field.
     */
    @Column("device_owned")
    private int owned;

    @Column("mac_address")
    private String macAddress;

    @Column("device_name")
    private String deviceName;      // 设备英文名称

    @Column("product_key")
    private String productKey;      // 产品标识ID，对应设备类型ID

    @Column("iotId")
    private String iotId;         // 每个设备的唯一ID

    @Column("nickname")
    private String nickname;          // 设备昵称

    @Column("ip_address")
    private String ipAddress;          // 设备最近一次上线的IP地址

    /**
     * A Java short holds -32768 to 32767, so a port above 32767 is kept as a negative number. For
     * example, 50000 becomes -15536, and (port & 0xFFFF) turns it back into 50000.
     */
    @Column("port")
    private short port;              // 端口号

    @Column("key")
    private String key;              // 设备秘钥

    @Column("ip_update_time")
    private long ipUpdateTime;       // 更新时间，毫秒，可用于与当前时间比较判断是否可能在线

    @Column("version")
    private int version;

    @Column("hard_version")
    private int hardVersion;

    @Column("image_version")
    private int imageVersion;

    /**
     * A new instance starts these version and time fields at 0, the same value Java gives an int
     * field that has no initialiser.
     */
    @Column("hard_version_stm32")
    private int hardVersionStm32 = 0;

    @Column("soft_version_stm32")
    private int softVersionStm32 = 0;

    @Column("hard_version_WiFi")
    private int hardVersionWiFi = 0;

    @Column("soft_version_WiFi")
    private int softVersionWiFi = 0;

    @Column("temp_time")
    private int tempTime = 0;

    @Column("ph_time")
    private int phTime = 0;

    @Column("tds_time")
    private int tdsTime = 0;

    @Column("orp_time")
    private int orpTime = 0;

    @Column("inter_temp_time")
    private int interTempTime = 0;

    @Column("inter_humi_time")
    private int interHumiTime = 0;

    @Column("bind_time")
    private int bindTime = 0;

    @Column("timezone")
    private int timezone = 0;



    public String getDeviceId() {
        return deviceId;
    }

    /**
     * deviceId is also the fallback returned by getNicknameOrDeviceID, so a null deviceId with an
     * empty nickname makes that method return null.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceOwned() {
        return owned;
    }

    public void setDeviceOwned(int owned) {
        this.owned = owned;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    /**
     * Returns the nickname when it is non-null and has at least one character, and deviceId
     * otherwise. A nickname of null or "" gives the deviceId, while " " counts as present and is
     * returned unchanged.
     */
    public String getNicknameOrDeviceID(){
        if (nickname != null && nickname.length() > 0){
            return nickname;
        }else {
            return deviceId;
        }
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getIpUpdateTime() {
        return ipUpdateTime;
    }

    public void setIpUpdateTime(long ipUpdateTime) {
        this.ipUpdateTime = ipUpdateTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(int hardVersion) {
        this.hardVersion = hardVersion;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public void setImageVersion(int imageVersion) {
        this.imageVersion = imageVersion;
    }

    public int getHardVersionStm32() {
        return hardVersionStm32;
    }

    public void setHardVersionStm32(int hardVersionStm32) {
        this.hardVersionStm32 = hardVersionStm32;
    }

    public int getSoftVersionStm32() {
        return softVersionStm32;
    }

    public void setSoftVersionStm32(int softVersionStm32) {
        this.softVersionStm32 = softVersionStm32;
    }

    public int getHardVersionWiFi() {
        return hardVersionWiFi;
    }

    public void setHardVersionWiFi(int hardVersionWiFi) {
        this.hardVersionWiFi = hardVersionWiFi;
    }

    public int getSoftVersionWiFi() {
        return softVersionWiFi;
    }

    public void setSoftVersionWiFi(int softVersionWiFi) {
        this.softVersionWiFi = softVersionWiFi;
    }

    public int getTempTime() {
        return tempTime;
    }

    public void setTempTime(int tempTime) {
        this.tempTime = tempTime;
    }

    public int getPhTime() {
        return phTime;
    }

    public void setPhTime(int phTime) {
        this.phTime = phTime;
    }

    public int getTdsTime() {
        return tdsTime;
    }

    public void setTdsTime(int tdsTime) {
        this.tdsTime = tdsTime;
    }

    public int getOrpTime() {
        return orpTime;
    }

    public void setOrpTime(int orpTime) {
        this.orpTime = orpTime;
    }

    public int getInterTempTime() {
        return interTempTime;
    }

    public void setInterTempTime(int interTempTime) {
        this.interTempTime = interTempTime;
    }

    public int getInterHumiTime() {
        return interHumiTime;
    }

    public void setInterHumiTime(int interHumiTime) {
        this.interHumiTime = interHumiTime;
    }

    public int getBindTime() {
        return bindTime;
    }

    public void setBindTime(int bindTime) {
        this.bindTime = bindTime;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    /**
     * Lists the identity, network, key, version, sensor time, bind time and timezone fields, but
     * not owned or the four STM32 and WiFi version fields, so those five columns never appear in
     * text built from this string. A new column added to the class must be appended here by hand
     * to show up. The port is printed as its signed short value.
     */
    @Override
    public String toString() {
        return "DeviceBean{" +
                "deviceId='" + deviceId + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", productKey='" + productKey + '\'' +
                ", iotId='" + iotId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", key='" + key + '\'' +
                ", ipUpdateTime=" + ipUpdateTime +
                ", version=" + version +
                ", hardVersion=" + hardVersion +
                ", imageVersion=" + imageVersion +
                ", tempTime=" + tempTime +
                ", phTime=" + phTime +
                ", tdsTime=" + tdsTime +
                ", orpTime=" + orpTime +
                ", interTempTime=" + interTempTime +
                ", interHumiTime=" + interHumiTime +
                ", bindTime=" + bindTime +
                ", timezone=" + timezone +
                '}';
    }

}

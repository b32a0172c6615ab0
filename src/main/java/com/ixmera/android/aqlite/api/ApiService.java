package com.ixmera.android.aqlite.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {

    /**
     * 获取升级信息
     *
     * @param deviceID DeviceID
     * @param version  版本号
     */
    @FormUrlEncoded
    @POST("device/getUpgradeInfo")
    Observable<BaseRequestBean<UpgradeInfoBean>> getUpgradeInfo(@Field("deviceID")String deviceID ,
                                                                @Field("version") int version);



    /**
     * 获取升级信息2
     *
     * @param deviceID DeviceID
     * @param softVersion   软件版本号
     * @param hardVersion   硬件版本号
     * @param imageVersion  image版本号
     */
    @FormUrlEncoded
    @POST("device/getUpgradeInfo2")
    Observable<BaseRequestBean<UpgradeInfoBean2>> getUpgradeInfo2(@Field("deviceID")String deviceID ,
                                                                @Field("softVersion") int softVersion,
                                                                @Field("hardVersion") int hardVersion,
                                                                @Field("imageVersion") int imageVersion);


    /**
     * 上传升级信息
     * @param deviceID  DeviceID
     * @param state     升级状态
     * @param version   版本号
     */
    @FormUrlEncoded
    @POST("device/uploadUpgradeState")
    Observable<BaseRequestBean<String>> uploadUpgradeState(@Field("deviceID")String deviceID,@Field("state")int state,@Field("version")int version);

    /**
     * 上传升级信息2
     * @param deviceID  DeviceID
     * @param state     升级状态
     * @param version   版本号
     */
    @FormUrlEncoded
    @POST("device/uploadUpgradeStateImage")
    Observable<BaseRequestBean<String>> uploadUpgradeStateImage(@Field("deviceID")String deviceID,@Field("state")int state,@Field("version")int version);



}

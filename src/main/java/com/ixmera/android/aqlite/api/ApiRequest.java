/*
 * Turns each of the four upgrade endpoints in ApiService into a static call that logs its
 * arguments, builds a service proxy and subscribes the caller's Subscriber. Every method runs the
 * same steps: log through Logger, get a proxy from ApiRequest(), call the matching ApiService
 * method, run the HTTP work on Schedulers.io, then deliver results on the Android main thread. The
 * methods return nothing, so the Subscriber passed in is the caller's only handle on the result
 * and on cancelling it.
 */
package com.ixmera.android.aqlite.api;

import com.ixmera.android.aqlite.util.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiRequest {
    private static final String TAG = ApiRequest.class.getSimpleName();

    /**
     * Gets a Retrofit instance from ApiManager's singleton through initRetrofit on every call and
     * returns a proxy that implements ApiService; each public method calls this once per request.
     */
    private static ApiService ApiRequest(){
        return ApiManager.getInstance().initRetrofit().create(ApiService.class);
    }

    /**
     * 获取升级数据
     * @param subscriber    subscriber
     * @param deviceID      deviceID
     * @param version       版本号
     */
    public static void getUpgradeInfo(Subscriber<BaseRequestBean<UpgradeInfoBean>> subscriber , String deviceID ,int  version){
        // subscribeOn keeps the network call off the main thread, and observeOn lets the
        // subscriber touch UI in onNext and onError; removing either one changes which thread runs
        // the request or the callbacks.
        Logger.i(TAG , "getUpgradeInfo  deviceID = "+deviceID+" version = "+version);
        ApiRequest()
                .getUpgradeInfo(deviceID,version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 获取升级数据2
     * @param subscriber    subscriber
     * @param deviceID      deviceID
     * @param softVersion   软件版本号
     * @param hardVersion   硬件版本号
     * @param imageVersion  image版本号
     */
    public static void getUpgradeInfo2(Subscriber<BaseRequestBean<UpgradeInfoBean2>> subscriber , String deviceID ,int  softVersion,int hardVersion,int imageVersion){
        Logger.i(TAG , "getUpgradeInfo2  deviceID = "+deviceID+" softVersion = "+softVersion+" hardVersion = "+hardVersion+" imageVersion = "+imageVersion);
        ApiRequest()
                .getUpgradeInfo2(deviceID,softVersion,hardVersion,imageVersion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 上传升级状态
     * @param subscriber    subscriber
     * @param deviceID      deviceID
     * @param state         state
     * @param version       version
     */
    public static void uploadUpgradeState(Subscriber<BaseRequestBean<String>> subscriber , String deviceID , int state ,int version){
        Logger.i(TAG , "uploadUpgradeState  deviceID = "+deviceID+" state = "+state+" version = "+version);
        ApiRequest()
                .uploadUpgradeState(deviceID,state,version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 上传升级状态2
     * @param subscriber    subscriber
     * @param deviceID      deviceID
     * @param state         state
     * @param version       version
     */
    public static void uploadUpgradeStateImage(Subscriber<BaseRequestBean<String>> subscriber , String deviceID , int state ,int version){
        // Posts to device/uploadUpgradeStateImage with the same three form fields as
        // uploadUpgradeState; only the endpoint differs.
        Logger.i(TAG , "uploadUpgradeStateImage  deviceID = "+deviceID+" state = "+state+" version = "+version);
        ApiRequest()
                .uploadUpgradeStateImage(deviceID,state,version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}

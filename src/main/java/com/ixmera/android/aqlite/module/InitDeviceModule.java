/*
 * Exposes the steps of adding a device to React Native JavaScript: Bluetooth scanning and
 * connection, reading nearby Wi-Fi networks, sending Wi-Fi credentials over Bluetooth, local
 * discovery of soft-AP devices, provisioning through AddDeviceBiz, and binding the device to the
 * account with a token. Results go back either through the JS Callback passed into a method or as
 * events from sendEvent, under the names configNetwork, discoverDevice, event, connectError and
 * bleConnect. The page enter and exit methods set or clear the needCallback flags under the module
 * lock. bleBindCallback, resetCallback and the two Wi-Fi query methods answer only while the
 * matching flag is set. Provisioning stores mProductKey and mDeviceName, which the token retries
 * and the bind request read later. The retry timers for discovery and token fetching are Runnables
 * on a main-looper Handler, and their counters are kept in fields.
 */
package com.ixmera.android.aqlite.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.Device.BleDeviceBean;
import com.ixmera.android.aqlite.bean.Device.ScanDeviceBean;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.BleScanHelper;
import com.ixmera.android.aqlite.ble.core.OnBleConnectState;
import com.ixmera.android.aqlite.ble.core.OnScanTimeCallBack;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;
import com.ixmera.android.aqlite.ble.event.BleConnectEvent;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.SetSSIDRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.presenter.InitDevicePresenter;
import com.ixmera.android.aqlite.presenter.SettingPresenter;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.NetWorkUtils;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;
import com.ixmera.android.aqlite.view.IInitDeviceView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * The module is the view that InitDevicePresenter reports to through bleBindCallback and
 * resetCallback. It is also passed twice to BleHelper.connect, so Bluetooth connect timeouts
 * arrive at onScanTime and connection changes arrive at onBleState.
 */
public class InitDeviceModule extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener, OnScanTimeCallBack, OnBleConnectState, IInitDeviceView {
    private static final String TAG = InitDeviceModule.class.getSimpleName();
    private ReactApplicationContext mContext;
    private InitDevicePresenter mInitDevicePresenter;
    private SettingPresenter mSettingPresenter;

    private List<ScanDeviceBean> foundDevices;
    /**
     * The Handler is bound to the main looper, so the enable, discover and getToken Runnables
     * posted here run on the main thread. removeCallbacks(discover) in startDiscovery only cancels
     * the timer because it is posted on this same Handler instance.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each flag is set when JS enters its page and cleared when JS leaves it. The callback sites
     * read the flags inside synchronized(this), as the enter and exit methods write them, so
     * answers that arrive after a page has been left are dropped instead of invoked.
     */
    private boolean needCallbackBleScan = false;
    private boolean needCallbackDeviceScan = false;
    private boolean needCallbackWifi = false;

    /**
     * These are filled by a successful provisioning result and read later by getToken, the
     * getToken Runnable and rnDeviceBindThing. mAppToken is set either from the extra params of
     * provisioning status code 100 or from a successful device token fetch.
     */
    private String mProductKey = "";
    private String mDeviceName = "";
    private String mAppToken = "";

    /**
     * Overwritten for each id in a discovery result, so after the loop it holds the last id in the
     * list.
     */
    private String mConfigNetID = "";
    // 启动蓝牙
    private Runnable enable = new Runnable() {
        @Override
        public void run() {
            BleHelper.getInstance(mContext).enable();
        }
    };
    private String page = "";

    /**
     * Registers this module for activity and lifecycle events (onHostDestroy removes both again)
     * and hands itself to InitDevicePresenter as its view. SettingPresenter gets a null view.
     */
    public InitDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mContext.addActivityEventListener(this);
        mContext.addLifecycleEventListener(this);
        mInitDevicePresenter = new InitDevicePresenter(mContext, this);
        mSettingPresenter = new SettingPresenter(mContext,null);
    }

    @Override
    public String getName() {
        return "InitDeviceModule";
    }

    /**
     * 断开蓝牙连接
     */
    @ReactMethod
    public void rnBleDisconnect() {
        Logger.i(TAG, "rnBleDisconnect");
        BleHelper.getInstance(mContext).disconnect();
    }

    /**
     * 蓝牙是否打开
     *
     * @param callback true/false
     */
    @ReactMethod
    public void rnIsBleOpen(Callback callback) {
        callback.invoke(BleHelper.getInstance(mContext).isBleEnable());
    }

    /**
     * 进入蓝牙页面
     */
    @ReactMethod
    private void rnEnterBleScanPage() {
        synchronized (this) {
            needCallbackBleScan = true;
            mInitDevicePresenter.enterPage(ReactNativePage.Page.BLE_SCAN);
        }
    }

    /**
     * 退出蓝牙扫描页面
     *
     * @param callback
     */
    @ReactMethod
    private void rnExitBleScanPage(Callback callback) {
        synchronized (this) {
            needCallbackBleScan = false;
            mInitDevicePresenter.exitPage(ReactNativePage.Page.BLE_SCAN);
            callback.invoke();
        }
    }

    /**
     * 退出BleScan
     */
    @ReactMethod
    private void rnExitBleScan() {
        needCallbackBleScan = false;
        mInitDevicePresenter.exitPage(ReactNativePage.Page.BLE_SCAN);
    }

    @ReactMethod
    private void rnEnterDeviceScanPage() {
        synchronized (this) {
            needCallbackDeviceScan = true;
            mInitDevicePresenter.enterPage(ReactNativePage.Page.DEVICE_SCAN);
        }
    }

    @ReactMethod
    private void rnExitDeviceScanPage(Callback callback) {
        synchronized (this) {
            needCallbackDeviceScan = false;
            mInitDevicePresenter.exitPage(ReactNativePage.Page.DEVICE_SCAN);
            callback.invoke();
        }
    }

    @ReactMethod
    private void rnExitDeviceScan() {
        needCallbackDeviceScan = false;
        mInitDevicePresenter.exitPage(ReactNativePage.Page.DEVICE_SCAN);
    }

    @ReactMethod
    private void rnEnterWifiPage() {
        synchronized (this) {
            needCallbackWifi = true;
            mInitDevicePresenter.enterPage(ReactNativePage.Page.WIFI);
        }
    }

    @ReactMethod
    private void rnExitWifiPage(Callback callback) {
        synchronized (this) {
            needCallbackWifi = false;
            mInitDevicePresenter.exitPage(ReactNativePage.Page.WIFI);
            callback.invoke();
        }
    }

    /**
     * 退出Wifi部分
     */
    @ReactMethod
    private void rnExitWifi() {
        needCallbackWifi = false;
        mInitDevicePresenter.exitPage(ReactNativePage.Page.WIFI);
    }

    @ReactMethod
    private void rnEnterInputAutoPage() {
        synchronized (this) {
            mInitDevicePresenter.enterPage(ReactNativePage.Page.INPUT_AUTO);
        }
    }

    @ReactMethod
    private void rnExitInputAutoPage(Callback callback) {
        synchronized (this) {
            mInitDevicePresenter.exitPage(ReactNativePage.Page.INPUT_AUTO);
            callback.invoke();
        }
    }

    @ReactMethod
    private void rnExitInputAuto() {
        mInitDevicePresenter.exitPage(ReactNativePage.Page.INPUT_AUTO);
    }

    /**
     * 跳转打开WIFI列表页
     */
    @ReactMethod
    public void rnOpenNetworkSettings(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(false);
            return;
        }
        Intent intentSet;
        try {
            intentSet = new Intent(Settings.ACTION_WIFI_SETTINGS);
            activity.startActivityForResult(intentSet, 100);
            callback.invoke(true);
        } catch (Exception e) {
            callback.invoke(e.getMessage());
        }
    }

    @ReactMethod
    private void rnShowDialogNull(String title, String message, String cancel) {
        new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(message).setPositiveButton(cancel, null).show();
    }

    @ReactMethod
    private void rnShowDialogWiFiSetting(String title, String message, String cancel) {
        // Unlike rnShowDialogNull, the button here also opens the system Wi-Fi settings screen
        // from the current activity.
        new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(message).setPositiveButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转到wifi页面
                getCurrentActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }).show();
    }

    @ReactMethod
    public void rnDiscoveryDeviceTest() {
        Log.d(TAG, "------000000------");
        DiscoveryType discoveryType = DiscoveryType.BEACON_DEVICE;
    }

    /**
     * discoverNum counts the startDiscovery calls in the current attempt. With discoverSum 2 and
     * discoverTime 10000 ms, an attempt gets three rounds of 10 seconds each before the failure
     * event is sent.
     */
    private DiscoveryType discoveryType;
    private int discoverNum = 0;
    private int discoverSum = 2;
    private int discoverTime = 10000;
    /**
     * Fires when a round ends without onDeviceFound. Trace: the first call leaves discoverNum at
     * 1, and the timer sees 1 <= 2 and restarts, giving 2. It sees 2 <= 2 and restarts, giving 3.
     * Then 3 > 2 takes the else branch and reports failure.
     */
    private Runnable discover = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "discoverNum = " + discoverNum + " discoverSum = " + discoverSum);
            if (discoverNum <= discoverSum) {
                LocalDeviceMgr.getInstance().stopDiscovery();
                startDiscovery();
            } else {
                // The counter is reset so that the next rnDiscoverDevice starts counting rounds
                // from zero again.
                discoverNum = 0;

                LocalDeviceMgr.getInstance().stopDiscovery();
                WritableMap objectResult = Arguments.createMap();
                objectResult.putBoolean("state",false);
                // On failure, JS receives state false with a null id. On success, onDeviceFound
                // puts an array of ids under the same key.
                objectResult.putString("id",null);
                sendEvent("discoverDevice", objectResult);
            }
        }
    };
    @ReactMethod
    public void rnDiscoverDevice() {
        // 本地发现, 只接收softAP类型设备
        Log.d(TAG, "------111111------");
        discoveryType = DiscoveryType.SOFT_AP_DEVICE;
        // 设置过滤参数
        ProvisionConfigParams provisionConfigParams = new ProvisionConfigParams();
        // Only device hotspots whose names start with the prefix A_ pass the discovery filter set
        // on ProvisionConfigCenter before startDiscovery runs.
        provisionConfigParams.deviceApPrefixList = new ArrayList();
        provisionConfigParams.deviceApPrefixList.add("A_");
        provisionConfigParams.ignoreSoftAPRecoverWiFi = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionConfigParams);


        startDiscovery();
    }

    @ReactMethod
    public void rnConfigNetAP(String mssid, String spassword, Boolean bindThing, String id) {
        Log.d(TAG, "------rnConfigNetAP------ id = " + id);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = "your_product_key";
        deviceInfo.id = id;

        // This link type makes AddDeviceBiz use the soft-AP path; rnConfigNetSmart uses the
        // broadcast type instead.
        deviceInfo.linkType =  "ForceAliLinkTypeSoftAP";
        AddDeviceBiz.getInstance().setDevice(deviceInfo);

        // The SDK calls onPreCheck, onProvisionPrepare, onProvisioning, onProvisionStatus and
        // onProvisionedResult on this listener. Only prepare, status and result change state or
        // emit events here.
        AddDeviceBiz.getInstance().startAddDevice(mContext, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean bool, DCErrorCode dcErrorCode) {
                Log.d(TAG, "------222222------bool = " + bool);
                if(!bool) {
                    Log.d(TAG, dcErrorCode.toString());
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                Log.d(TAG, "ssid = " + mssid);
                Log.d(TAG, "------333333------prepareType = " + prepareType);
                // The credentials are handed over, with 60 as the third argument, only when the
                // prepare type is 1. Any other prepare type is only logged, and no credentials are
                // sent.
                if (prepareType == 1) {
                    AddDeviceBiz.getInstance().toggleProvision(mssid, spassword, 60);
                }
            }

            @Override
            public void onProvisioning() {
                Log.d(TAG, "------444444------");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                Log.d(TAG, "------provisionStatus = " + provisionStatus.toString());
                // These two statuses ask the user to switch the phone's Wi-Fi by hand, first to
                // the device hotspot and later back to the router. JS gets
                // NEED_USER_CONNECT_DEVICE_AP or NEED_USER_RECOVER_WIFI as the result.
                if(provisionStatus == ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP) {
                    // 需要用户切换到设备的配网热点
                    Log.d(TAG, "------555555------");
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","NEED_USER_CONNECT_DEVICE_AP");
                    sendEvent("configNetwork", objectResult);
                }
                if(provisionStatus == ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI) {
                    // 需要用户切换到路由器的热点, 实现恢复网络
                    Log.d(TAG, "------666666------");
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","NEED_USER_RECOVER_WIFI");
                    sendEvent("configNetwork", objectResult);
                }
                // 获取App鉴权token
                if (provisionStatus.code() == 100) {
                    mAppToken = provisionStatus.getExtraParams("appToken").toString();
                    Log.d(TAG,"mAppToken received");
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","HasGotAppToken");
                    sendEvent("configNetwork", objectResult);
                }
                // Status code 201 is passed to JS only as the result DeviceSupportService, with no
                // other data.
                if (provisionStatus.code() == 201 ){
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","DeviceSupportService");
                    sendEvent("configNetwork", objectResult);
                }

            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                Log.d(TAG, "------222 isSuccess = " + isSuccess);
                // On success, JS gets ConfigNetSuccess with the device name. The product key and
                // device name are kept for a later bind through rnDeviceBindThing.
                if (isSuccess) {
                    // 配网成功
                    Log.d(TAG, "------222 配网成功------");
                    Log.d(TAG, "------222 deviceInfo" + deviceInfo.toString());
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","ConfigNetSuccess");
                    objectResult.putString("deviceName",deviceInfo.deviceName);
                    sendEvent("configNetwork", objectResult);
                    mProductKey = deviceInfo.productKey;
                    mDeviceName = deviceInfo.deviceName;
                    Log.d(TAG, "------222 mProductKey------" + mProductKey);
                    Log.d(TAG, "------222 mDeviceName------" + mDeviceName);
                } else {
                    // 配网失败
                    Log.d(TAG, "------222 errorCode = " + dcErrorCode.toString());
                    WritableMap objectResult = Arguments.createMap();
                    if ("ProvisionTimeout".equals(dcErrorCode.codeName)){
                        Log.d(TAG, "ConfigNetwork Time out!!!");
                        objectResult.putString("result","ProvisionTimeout");
                    } else if ("NetworkError".equals(dcErrorCode.codeName)){
                        Log.d(TAG, "ConfigNetwork Network Error!!!");
                        objectResult.putString("result","NetworkError");
                    }
                    else {
                        Log.d(TAG, "ConfigNetwork failed!!!");
                        objectResult.putString("result","Failed");
                    }
                    sendEvent("configNetwork", objectResult);
                }
                // The add-device session is stopped after both success and failure.
                AddDeviceBiz.getInstance().stopAddDevice();

            }
        });
    }

    @ReactMethod
    public void rnConfigNetSmart( String ssid, String password, boolean bindThing) {
        Log.d(TAG, "1111111111111111111");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = "your_product_key";
        deviceInfo.linkType = "ForceAliLinkTypeBroadcast";
        AddDeviceBiz.getInstance().setDevice(deviceInfo);

        AddDeviceBiz.getInstance().startAddDevice(mContext, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean b, DCErrorCode dcErrorCode) {
                Log.d(TAG, "2222222222222222222");
                Log.d(TAG, "onPreCheck bool = " + b);
                if(!b) {
                    Log.d(TAG, "dcErrorCode = " + dcErrorCode.toString());
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                Log.d(TAG, "ssid = " + ssid + " bindThing = " + bindThing);
                if (prepareType == 1) {
                    AddDeviceBiz.getInstance().toggleProvision(ssid, password, 60);
                    Log.d(TAG, "3333333333333333");
                } else {
                    Log.d(TAG, "prepareType = " + prepareType);
                }
            }

            @Override
            public void onProvisioning() {
                Log.d(TAG, "444444444444444");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                Log.d(TAG, "555555555555555555");
                Log.d(TAG, "ProvisionStatus = " + provisionStatus.toString());
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                Log.d(TAG, "66666666666666666666");
                Log.d(TAG, "isSuccess = " + isSuccess);
                if (isSuccess) {
                    // 配网成功
                    Log.d(TAG, "ConfigNetwork Success!!!");
                    Log.d(TAG, "deviceInfo = " + deviceInfo.toString());
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","ConfigNetworkSuccess");
                    objectResult.putString("deviceName",deviceInfo.deviceName);
                    // Echoes the bindThing choice, so JS knows whether a BindThingSuccess or
                    // BindThingFailed event is still to follow.
                    objectResult.putString("bindThing",bindThing?"bindThing":"notBindThing");
                    sendEvent("configNetwork", objectResult);
                    mProductKey = deviceInfo.productKey;
                    mDeviceName = deviceInfo.deviceName;

                    // The token retry counter is zeroed before the first getToken call, so each
                    // bind chain gets the full three token requests.
                    if (bindThing){
                        getTokenNum = 0;
                        getToken(mProductKey,mDeviceName);
                    }
                } else {
                    // 配网失败
                    Log.d(TAG, "errorCode = " + dcErrorCode.toString());
                    WritableMap objectResult = Arguments.createMap();
                    // Only ProvisionTimeout is told apart here. A NetworkError code falls into
                    // ConfigNetworkFailed, unlike in rnConfigNetAP.
                    if ("ProvisionTimeout".equals(dcErrorCode.codeName)){
                        Log.d(TAG, "ConfigNetwork Time out!!!");
                        objectResult.putString("result","ConfigNetworkTimeout");
                    } else {
                        Log.d(TAG, "ConfigNetwork failed!!!");
                        objectResult.putString("result","ConfigNetworkFailed");
                    }
                    sendEvent("configNetwork", objectResult);
                }
                AddDeviceBiz.getInstance().stopAddDevice();

            }
        });
    }

    @ReactMethod
    public void rnScan(boolean isStart) {
        if (isStart) {
            BleHelper.getInstance(mContext).disconnect();
            Toast.makeText(mContext,"开始扫描",Toast.LENGTH_LONG).show();
            BleScanHelper.getInstance(mContext).startScan(new BleScanHelper.OnLeScanBack() {
                @Override
                public void onStart() {
                    // The list is recreated at the start of every scan, so duplicate checks apply
                    // only within one scan.
                    foundDevices = new ArrayList<>();
                    Logger.i(TAG,"开始扫描");
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","开始扫描");
                    sendEvent("event", objectResult);
                }

                @Override
                public void onLeScan(String macAddress, String dName) {
                    // Only names matching matches() are kept. A MAC address already seen in this
                    // scan returns early, so each device is reported once.
                    if (matches(dName)) {
                        for (int i = 0; i < foundDevices.size(); i++) {
                            if (macAddress.equals(((BleDeviceBean) foundDevices.get(i)).getMacAddress())) {
                                return;
                            }
                        }
                        BleDeviceBean bleDeviceBean = new BleDeviceBean(dName, macAddress);
                        Logger.i(TAG,"扫描到设备："+bleDeviceBean.toString());
                        boolean isBind = false;
                        //判断是否已经绑定，并显示已经绑定
                        List<DeviceBean> deviceBeans = DeviceDao.getInstance().getDeviceById(bleDeviceBean.getDeviceId());
                        if (deviceBeans != null && deviceBeans.size() > 0) {
                            DeviceBean bean = deviceBeans.get(0);
                            if (bean.getIotId() != null && bean.getIotId().length() > 0) {
                                isBind = true;
                                //已经绑定，有了iotID
                                if (!bean.getNicknameOrDeviceID().equals(dName)) {
                                    dName = dName + "(" + bean.getNicknameOrDeviceID() + ")";
                                }
                            }
                        }
                        // The stored bean keeps the name as scanned. Only the name sent to JS
                        // carries the nickname suffix.
                        foundDevices.add(bleDeviceBean);
                        WritableMap objectResult = Arguments.createMap();
                        objectResult.putString("result","发现新设备");
                        objectResult.putString("deviceID", dName);
                        objectResult.putString("macAddress", macAddress);
                        objectResult.putBoolean("isBind", isBind);
                        sendEvent("event", objectResult );
                    }
                }

                @Override
                public void onFinished() {
                    Logger.i(TAG,"扫描结束");
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("result","扫描结束");
                    sendEvent("event", objectResult );
                }
            }, 5000);
        } else {
            Toast.makeText(mContext,"停止扫描",Toast.LENGTH_LONG).show();
            BleScanHelper.getInstance(mContext).stopScan();

        }
    }

    /**
     * 匹配字符串
     *
     * @param scanName
     * @return
     */
    private boolean matches(String scanName) {
        String regx = "^(A)\\d{10}$";
        Pattern pattern = Pattern.compile(regx);
        return pattern.matcher(scanName).matches();
    }

    @ReactMethod
    public void rnIsBleConnect(Callback callback) {
        callback.invoke(BleHelper.getInstance(mContext).isBleConnected());
    }

    @ReactMethod
    public void rnBleConnect(String deviceID) {
        BtLogger.e(TAG, "rnBleConnect deviceID = " + deviceID);
        BleHelper.getInstance(mContext).disconnect();
        ConfigShareUtil.setDeviceID(mContext,deviceID);
        BleHelper.getInstance(mContext).connect(deviceID, true, this, this);
    }

    /**
     * 绑定设备
     *
     * @param deviceID
     */
    @ReactMethod
    public void rnBleBind(String deviceID, Callback callback) {
        // The presenter answers through bleBindCallback, which invokes the callback only while the
        // BleScan page is active.
        mInitDevicePresenter.bleBind(deviceID,callback);
    }

    @Override
    public void bleBindCallback(WritableMap objectResult,Callback callback) {
        synchronized (this){
            if (needCallbackBleScan) {
                try {
                    BleHelper.getInstance(mContext).disconnect();
                    callback.invoke(objectResult);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "bleBindCallback RuntimeException e = " + e.toString());
                }
            }
        }
    }

    @ReactMethod
    public void rnIsWifi(Callback callback) {
        Boolean state = true;
        Boolean is24G = false;
        if (NetWorkUtils.isWifiConnect(mContext)){
            //是否2.4G
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                is24G = NetWorkUtils.is24G(mContext);
                callback.invoke(state, state, is24G);
            } else {
                callback.invoke(state, is24G);
            }
        } else {
            callback.invoke(false);
        }
    }

    // 判断手机账号是否可以绑定设备, true：可以绑定
    @ReactMethod
    public void rnCanBindThing(String wifi, Callback callback) {
        Logger.i(TAG, "rnCanBindThing wifi = " + wifi);
        //获取当前WiFI名称
        Boolean isCanBindThing = false;
        if (NetWorkUtils.isWifiConnect(mContext)) {
            WifiInfo wifiInfo = NetWorkUtils.getLocalSSID(mContext);
            if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().length() > 3 ) {
                Logger.i(TAG,"wifiInfo.getSSID() = "+ wifiInfo.getSSID() + " wifi = " + wifi);
                // WifiInfo reports the SSID wrapped in quotes. For example, "Home" has length 6
                // and substring(1, 5) yields Home. The length > 3 check means one-character names
                // never match.
                final String SSID = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                Logger.i(TAG,"SSID = "+ SSID + " wifi = " + wifi);
                if (SSID.equals(wifi)) {
                    isCanBindThing = true;
                    callback.invoke(isCanBindThing);
                    return;
                }
            }
        }
        callback.invoke(isCanBindThing);
    }

    @ReactMethod
    public void rnSetting(boolean carrying) {
        ConfigShareUtil.setSetting(mContext,carrying);
    }

    /**
     * 获取WiFi列表
     */
    @ReactMethod
    public void rnGetWifiList(String wifi, Callback callback){
        Logger.i(TAG, "rnGetWifiList ssid = " + wifi);
        WritableArray objectResult = Arguments.createArray();
        //获取WifiManager
        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanWifiList = mWifiManager.getScanResults();

        Logger.i(TAG, "scanWifiList = "+scanWifiList);

        if (scanWifiList != null && scanWifiList.size() > 0) {
            // 连接的Wifi放到前面
            if (wifi != null && wifi.length() >0) {
                WritableMap objectMap = Arguments.createMap();
                for (int i = 0; i < scanWifiList.size(); i++) {
                    ScanResult scanResult = scanWifiList.get(i);
                    String ssid = scanResult.SSID;
                    if (ssid != null && ssid.length() > 0) {
                        if (ssid.equals(wifi)) {
                            objectMap.putString("SSID",wifi);
                            objectMap.putBoolean("encrypt",isEncrypted(scanResult));
                            objectMap.putInt("level", WifiManager.calculateSignalLevel(scanResult.level, 4));
                            objectMap.putBoolean("connect",true);
                            objectResult.pushMap(objectMap);
                            //移除当前连接Wifi
                            scanWifiList.remove(scanResult);
                            break;
                        }
                    }
                }
            }

            // The remaining results are added with connect false. Entries with empty or null SSIDs
            // are skipped, and level is bucketed by calculateSignalLevel into 0 to 3.
            for (int i = 0; i < scanWifiList.size(); i++) {
                String ssid = scanWifiList.get(i).SSID;
                ScanResult scanResult = scanWifiList.get(i);
                Logger.i(TAG, i + " SSID = " + scanWifiList.get(i).SSID);
                Logger.i(TAG, i + " capabilities = " + scanWifiList.get(i).capabilities);
                Logger.i(TAG, i + " level = " + WifiManager.calculateSignalLevel(scanWifiList.get(i).level, 4));

                if (ssid != null && ssid.length() > 0) {
                    // 5G信号，过滤掉
                    if (scanWifiList.get(i).frequency < 4900) {
                        WritableMap objectMap = Arguments.createMap();
                        objectMap.putString("SSID",ssid);
                        objectMap.putBoolean("encrypt",isEncrypted(scanResult));
                        objectMap.putInt("level", WifiManager.calculateSignalLevel(scanResult.level, 4));
                        objectMap.putBoolean("connect",false);
                        objectResult.pushMap(objectMap);
                    }
                }
            }
        }
        Logger.i(TAG, "writableArray.size() = "+ objectResult.size());
        // Checking the flag under the lock means a list built after the Wifi page was left is
        // discarded instead of sent.
        synchronized (this){
            if (needCallbackWifi) {
                try {
                    callback.invoke(objectResult, objectResult.size());
                } catch (RuntimeException e) {
                    Logger.e(TAG, "rnGetWifiList RuntimeException e = " + e.toString());
                }
            }
        }
    }

    @ReactMethod
    private void rnGetLocalWifi(Callback callback){
        WritableMap objectResult = Arguments.createMap();
        //获取WifiManager
        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiList = mWifiManager.getScanResults();

        // 是否连接了可用（非5G）的本地Wifi
        boolean isLocalWifi = false;
        if (wifiList != null && wifiList.size() > 0) {
            WifiInfo wifiInfo = NetWorkUtils.getLocalSSID(mContext);
            // WifiInfo.getFrequency exists only from API 21, so the frequency condition is applied
            // only in this branch.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (wifiInfo != null && !wifiInfo.getSSID().equals("<unknown ssid>") && wifiInfo.getFrequency() < 4900) {
                    isLocalWifi = true;
                    for (int i = 0; i < wifiList.size(); i++) {
                        ScanResult scanResult = wifiList.get(i);
                        String ssid = scanResult.SSID;
                        // The quotes are stripped the same way as in rnCanBindThing. The map is
                        // filled only when that SSID also appears in the scan results, so
                        // isLocalWifi can be true with an empty map.
                        String wifiSSID = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                        if (ssid != null && ssid.length() > 0) {
                            if (ssid.equals(wifiSSID)){
                                //列表中存在展示连接的wifi
                                objectResult.putString("SSID",wifiSSID);
                                objectResult.putBoolean("encrypt",isEncrypted(scanResult));
                                objectResult.putInt("level", WifiManager.calculateSignalLevel(scanResult.level, 4));
                                objectResult.putBoolean("connect",true);
                                break;
                            }
                        }
                    }
                }
            } else {
                if (wifiInfo != null && !wifiInfo.getSSID().equals("<unknown ssid>")) {
                    isLocalWifi = true;
                    for (int i = 0; i < wifiList.size(); i++) {
                        ScanResult scanResult = wifiList.get(i);
                        String ssid = scanResult.SSID;
                        String wifiSSID = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                        if (ssid != null && ssid.length() > 0) {
                            if (ssid.equals(wifiSSID)){
                                //列表中存在展示连接的wifi
                                objectResult.putString("SSID",wifiSSID);
                                objectResult.putBoolean("encrypt",isEncrypted(scanResult));
                                objectResult.putInt("level", WifiManager.calculateSignalLevel(scanResult.level, 4));
                                objectResult.putBoolean("connect",true);
                                break;
                            }
                        }
                    }
                }
            }
        }

        synchronized (this) {
            if (needCallbackWifi) {
                try {
                    // JS receives (true, map) for a usable local network and (false) otherwise.
                    // Nothing is sent if the Wifi page has been left.
                    if (isLocalWifi) {
                        callback.invoke(isLocalWifi, objectResult);
                    } else {
                        callback.invoke(isLocalWifi);
                    }
                } catch (RuntimeException e) {
                    Logger.e(TAG,"rnGetLocalWifi RuntimeException e = " + e.toString());
                }
            }
        }
    }

    // 设置WiFi密码
    @ReactMethod
    public void rnSetSSID(String iotId, String SSID, String password, Callback callback) {
        //获取手机IP地址
        final String ip = NetWorkUtils.getLocalIpAddress(mContext);
        // Sends the Wi-Fi credentials to the connected Bluetooth device, together with the phone's
        // IP address and the app port cast to short. The callback gets one string: bound_thing,
        // bind_thing, no_device, set_fail or an exception type name.
        Logger.i(TAG, "ip = " + ip);
        // The iotId goes into the request together with the credentials. The answer arrives later
        // on the listener, not as a return value.
        BleHelper.getInstance(mContext).sendRequest(new SetSSIDRequest(SSID, password, ip, (short) MainApplication.getPort(), new BResponseListener<SetSSIDRequest.SetSSIDRsp>() {
            @Override
            public void onResponse(SetSSIDRequest.SetSSIDRsp rsp) {
                if (rsp != null) {
                    Logger.i(TAG, rsp.toString());
                    try {
                        // Status 0 means the device accepted the settings. Any other status, or a
                        // null response, gives set_fail.
                        if (rsp.getStatus() == 0) {
                            String msg = null;
                            //查询本地数据库，不存在，提示绑定，存在绑定状态
                            List<DeviceBean> deviceBeans = DeviceDao.getInstance().getDeviceById(BleHelper.getInstance(mContext).getDeviceName());
                            if (deviceBeans != null && deviceBeans.size() > 0) {
                                DeviceBean deviceBean = deviceBeans.get(0);
                                Logger.i(TAG, "rnSetSSID deviceBean = " + deviceBean.toString());
                                //保存设备名、设备MAC地址、IP地址，和端口
                                deviceBean.setDeviceId(BleHelper.getInstance(mContext).getDeviceName());
                                deviceBean.setMacAddress(BleHelper.getInstance(mContext).getMacAddress());
                                deviceBean.setIpAddress(rsp.getIp());
                                deviceBean.setPort(rsp.getPort());
                                Logger.i(TAG, "rnSetSSID update deviceBean = " + deviceBean.toString());
                                //修改数据库
                                DeviceDao.getInstance().update(deviceBean);

                                // A stored iotId means the device is already bound (bound_thing).
                                // Otherwise JS is told to go on and bind it (bind_thing).
                                if (deviceBean.getIotId() != null && deviceBean.getIotId().length() > 0) {
                                    //已经绑定，有了iotID
                                    msg = "bound_thing";
                                } else {
                                    msg = "bind_thing";
                                }
                            } else {
                                msg = "no_device";
                            }
                            Logger.i(TAG, "msg = " + msg);
                            callback.invoke(msg);
                        } else {
                            callback.invoke("set_fail");
                        }
                    } catch (RuntimeException e) {
                        Logger.e(TAG, "rnSetSSID onResponse RuntimeException:" + e.toString());
                    }
                } else {
                    try {
                        callback.invoke("set_fail");
                    } catch (RuntimeException ex) {
                        Logger.e(TAG, "rnSetSSID onException RuntimeException:" + ex.toString());
                    }
                }
                // The Bluetooth link is closed after any response, whether it succeeded or failed.
                BleHelper.getInstance(mContext).disconnect();
            }

            @Override
            public void onException(BtException.Type type) {
                // The exception type's name is passed to JS as the result string, and the link is
                // closed as on a normal response.
                try {
                    callback.invoke(type.toString());
                } catch (RuntimeException ex) {
                    Logger.e(TAG, "rnSetSSID onException RuntimeException:" + ex.toString());
                }
                BleHelper.getInstance(mContext).disconnect();
            }
        }, iotId));
    }

    /**
     * 返回操作
     *
     * @param page
     * @param deviceID
     * @param callback
     */
    @ReactMethod
    private void rnReset(String page, String deviceID,Callback callback) {
        mInitDevicePresenter.reset(page,deviceID,callback);
    }

    @Override
    public void resetCallback(String page, String msg, Callback callback) {
        synchronized (this){
            if (page.equals("BleScan") && needCallbackBleScan) {
                //进入蓝牙扫描返回
                try {
                    BleHelper.getInstance(mContext).disconnect();
                    callback.invoke(msg);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "resetCallback RuntimeException e = " + e.toString());
                }
            } else if (page.equals("Wifi") && needCallbackWifi) {
                //回退连接设备
                try {
                    BleHelper.getInstance(mContext).disconnect();
                    callback.invoke(msg);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "resetCallback RuntimeException e = " + e.toString());
                }
            }
        }
    }

    @ReactMethod
    public void rnDisable() {
        BleHelper.getInstance(mContext).disable();
        mHandler.postDelayed(enable, 2000);
    }

    /**
     * 获取设备绑定状态
     *
     * @param deviceID
     * @param callback
     */
    @ReactMethod
    public void rnGetDeviceBindState(String deviceID, Callback callback) {
        List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
        if (list != null && list.size() > 0) {
            DeviceBean deviceBean = list.get(0);
            if (deviceBean.getIpAddress() != null && deviceBean.getIpAddress().length() > 0) {
                //有了ipAddress，配置过网络了
                if (deviceBean.getIotId() != null && deviceBean.getIotId().length() > 0) {
                    Logger.i(TAG, "iotid = " + deviceBean.getIotId());
                    //是否绑定物联网了
                    callback.invoke(3);
                } else {
                    callback.invoke(2);
                }
            } else {
                callback.invoke(1);
            }
        } else {
            callback.invoke(0);
        }
    }

    private void startDiscovery() {
        // The counter is raised before the timeout is posted. The discover Runnable then compares
        // it with discoverSum when the 10000 ms run out without a find.
        discoverNum++;
        //开始启动，开启一个定时器，当达到超时时间返回失败，若是第一次成功，销毁handle
        mHandler.postDelayed(discover, discoverTime);

        Logger.d(TAG, "startDiscovery discoveryType = " + discoveryType.toString());
        // Only the one type set by rnDiscoverDevice is searched for.
        EnumSet<DiscoveryType> discoveryTypes = EnumSet.of(discoveryType);
        LocalDeviceMgr.getInstance().startDiscovery(mContext, discoveryTypes, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                Logger.d(TAG, "--发现设备数--: " + list.size());
                Logger.d(TAG, "--发现的所有设备--" + JSON.toJSONString(list));
                //停止扫描发现
                LocalDeviceMgr.getInstance().stopDiscovery();
                discoverNum = 0;
                mHandler.removeCallbacks(discover);
                //创建一个String集合，加入在局域网发现的设备
                WritableArray discoverDeviceList = Arguments.createArray();
                // All ids in this result go to JS as one array in a single event.
                for (DeviceInfo deviceInfo : list) {
                    Log.d(TAG, "--设备-- deviceInfo" + deviceInfo.toString());
                    mConfigNetID = deviceInfo.id;
                    discoverDeviceList.pushString(deviceInfo.id);
                }
                //返回在局域网上发现的设备
                WritableMap objectResult = Arguments.createMap();
                objectResult.putBoolean("state",true);
                objectResult.putArray("id",discoverDeviceList);
                sendEvent("discoverDevice", objectResult);

            }
        });
    }


    /**
     * getTokenNum counts getToken calls in one bind chain. Trace with getTokenSum 3: failures
     * raise the count to 1, 2 and 3, with a 1000 ms pause before each retry. The fourth check sees
     * 3 >= 3 and reports the failure. That makes three token requests in all.
     */
    private int getTokenTime = 1000;
    private int getTokenNum = 0;
    private int getTokenSum = 3;
    /**
     * Runs 1000 ms after a token failure or a 6608 bind answer. It either starts another getToken
     * or ends the chain with a BindThingFailed event.
     */
    private Runnable getToken = new Runnable() {
        @Override
        public void run() {
            // The counter is cleared here and when a bind flow starts, so the next flow starts
            // again at zero.
            if (getTokenNum >= getTokenSum) {
                //获取连网token失败
                bindThingFalse(mContext.getString(R.string.get_token_fail));
                getTokenNum = 0;
                return;
            }
            Log.d(TAG, "---repeat get token---");
            getToken(mProductKey,mDeviceName);
        }
    };

    /**
     * Asks LocalDeviceMgr for the device token by product key and device name. On success the
     * chain goes straight on to rnDeviceBindThing. On failure the getToken Runnable is scheduled.
     */
    private void getToken(String productKey, String deviceName) {

        Log.d(TAG, "777777777777777777");
        getTokenNum ++ ;
        GetTokenParams getTokenParams = new GetTokenParams();

        getTokenParams.deviceName = deviceName;
        getTokenParams.productKey = productKey;
        // The SDK is given a 20-second overall timeout and a 2000 ms interval for this token
        // request.
        getTokenParams.timeout = 20 * 1000;
        getTokenParams.interval = 2000;

        Log.d(TAG, "productKey = " + productKey);
        Log.d(TAG, "deviceName = " + deviceName);

        LocalDeviceMgr.getInstance().getDeviceToken(mContext, getTokenParams, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                Log.d(TAG, "888888888888888888");
                Logger.d(TAG, "getToken onSuccess");
                // The fetched token replaces any token from provisioning status 100 before the
                // bind request reads mAppToken.
                mAppToken = getTokenResult.token;

                rnDeviceBindThing();
            }

            @Override
            public void onFail(DCErrorCode dcErrorCode) {
                Log.d(TAG, "999999999999999999999");
                // Each failure only schedules the Runnable. The count against getTokenSum is
                // checked there, not here.
                mHandler.postDelayed(getToken,getTokenTime);
                Log.d(TAG, "getToken onFail dcErrorCode = " + dcErrorCode.toString());
            }
        });
    }

    // 绑定设备
    @ReactMethod
    private void rnDeviceBindThing() {
        Log.d(TAG, "----------10101010101010----------");

        Map<String, Object> params = new HashMap<>();
        params.put("productKey", mProductKey);
        params.put("deviceName", mDeviceName);
        params.put("token", mAppToken);
        Logger.d(TAG, "productKey = " + mProductKey + " deviceName = " + mDeviceName);

        // The request goes through the API client with iotAuth authentication, to the bind path
        // and API version shown.
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/awss/token/user/bind")
                .setApiVersion("1.0.3")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.e(TAG, "bindDeviceToken onFailure!error:" + e.toString());

                bindThingFalse(mContext.getString(R.string.set_iot_fail) + "，" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Logger.d(TAG, "bindDeviceToken onResponse ok");
                // Success needs code 200 and String data, which is taken as the iotId. The iotId
                // is only logged; JS gets BindThingSuccess with the device name.
                if (200 == ioTResponse.getCode() && ioTResponse.getData() instanceof String) {
                    String iotId = (String) ioTResponse.getData();
                    Logger.d(TAG, "绑定物联网成功 iotId = " + iotId);

                    // 调RN的回调
                    WritableMap objectResult = Arguments.createMap();
                    objectResult.putString("deviceName", mDeviceName);
                    objectResult.putString("result","BindThingSuccess");
                    sendEvent("configNetwork", objectResult);
                } else {
                    Logger.e(TAG, "bindDeviceToken onResponse, code = " + ioTResponse.getCode() + " msg = " + ioTResponse.getMessage());
                    // Only code 6608 leads back to fetching a token, and only while getTokenNum <=
                    // getTokenSum. A token success keeps the count, so repeated 6608 answers end
                    // in the token failure. Any other non-200 code ends the flow with
                    // BindThingFailed.
                    if ( !(ioTResponse.getCode() == 6608 && getTokenNum <= getTokenSum) ) {
                        bindThingFalse(mContext.getString(R.string.set_iot_fail) + "，" + ioTResponse.getLocalizedMsg());
                        return;
                    }
                    mHandler.postDelayed(getToken,getTokenTime);
                }
            }
        });

    }

    /**
     * Sends BindThingFailed with the message. errorCode is 1 when the message equals the
     * wifi_connot_find_device string resource, and 9 for any other text.
     */
    private void bindThingFalse(String msg) {

        WritableMap objectResult = Arguments.createMap();
        objectResult.putString("result","BindThingFailed");
        // 根据msg内容不同返回不同的错误码
        objectResult.putString("msg", msg);
        if (msg.equals(mContext.getString(R.string.wifi_connot_find_device))) {
            objectResult.putInt("errorCode", 1);
        } else {
            objectResult.putInt("errorCode", 9);
        }
        sendEvent("configNetwork", objectResult);
    }

    @ReactMethod
    private void sendEvent(String eventName, @Nullable ReadableMap params) {
        if (mContext != null) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + "  data = " + data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    @Override
    public void onHostResume() {
        Log.i(TAG, "onHostResume");
    }

    @Override
    public void onHostPause() {
        Log.i(TAG, "onHostPause");
    }

    @Override
    public void onHostDestroy() {
        mContext.removeLifecycleEventListener(this);
        mContext.removeActivityEventListener(this);
    }

    /**
     * 连接超时
     *
     * @param scanTime
     */
    @Override
    public void onScanTime(int scanTime) {
        BleHelper.getInstance(mContext).disconnect();
        sendEvent("connectError", Arguments.createMap());

    }

    /**
     * 蓝牙连接状态改变
     *
     * @param event
     */
    @Override
    public void onBleState(BleConnectEvent event) {
        boolean isConnected = BleConnection.isConnected(event.getState());
        Logger.i(TAG,"onBleState isConnected = " + isConnected);
        if (isConnected) {
            //连接成功
            WritableMap objectResult = Arguments.createMap();
            objectResult.putString("result", "连接成功");
            //deviceID 存名字
            objectResult.putString("deviceID", BleHelper.getInstance(mContext).getDeviceName());
            sendEvent("bleConnect", objectResult);
        } else {
            WritableMap objectResult = Arguments.createMap();
            objectResult.putString("result", "连接断开");
            sendEvent("bleConnect", objectResult);
        }
    }

    //wifi连接无密码的状态
    public static final String WIFI_AUTH_OPEN = "";
    //wifi连接WPA密码的状态
    public static final String WIFI_WPA = "WPA";
    //wifi连接WEP密码的状态
    public static final String WIFI_WEP = "WEP";
    //wifi连接WPA3 (SAE)密码的状态
    public static final String WIFI_SAE = "SAE";
    //wifi连接ESS密码的状态
    public static final String WIFI_AUTH_ROAM = "[ESS]";

    /** Substring test on the capabilities text, so any WPA variant string, and WPA3's SAE, counts as encrypted. */
    private static boolean isEncrypted(ScanResult scanResult) {
        // For example, the capabilities text [WPA2-PSK-CCMP][ESS] contains WPA and gives true,
        // while [ESS] alone gives false.
        return scanResult.capabilities.contains(WIFI_WEP) || scanResult.capabilities.contains(WIFI_WPA) || scanResult.capabilities.contains(WIFI_SAE);
    }

}

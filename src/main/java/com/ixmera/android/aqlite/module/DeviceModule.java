/*
 * Bridges device management to React Native JavaScript: it lists stored cloud-bound devices,
 * selects the current device, removes cloud bindings, unbinds devices over UDP or BLE, and polls
 * current readings. Polling starts in rnMyDevice and continues in getDeviceCallback, which posts
 * deviceListCurData on the main-looper handler. getCurCallback emits each reading as a
 * "deviceCurData" event, and nextDeviceListCurData posts the next poll. Polling ends when
 * isGettingDeviceCur is cleared. Unbinding keeps unbindCallback, unbind and deleteDevice across
 * the BLE connect, onBleState and bleUnbind steps, or until onScanTime reports a timeout.
 */
package com.ixmera.android.aqlite.module;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.api.TmpInitConfig;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixmera.android.aqlite.MainActivity;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.activity.HistoryActivity;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.core.OnBleConnectState;
import com.ixmera.android.aqlite.ble.core.OnScanTimeCallBack;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.core.base.BleConnection;
import com.ixmera.android.aqlite.ble.event.BleConnectEvent;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.UnbindRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.iot.IotHelper;
import com.ixmera.android.aqlite.model.GetCurCallbackBean;
import com.ixmera.android.aqlite.presenter.DevicePresenter;
import com.ixmera.android.aqlite.udp.UdpHelper;
import com.ixmera.android.aqlite.util.CrashReport;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.NetWorkUtils;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;
import com.ixmera.android.aqlite.view.IDeviceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Acts as the BLE scan-timeout and connection-state listener, the host lifecycle listener and the
 * presenter's view, so presenter results come back through getDeviceCallback, getCurCallback,
 * getShareMessageCallback, refresh and gotoTemp.
 */
public class DeviceModule extends ReactContextBaseJavaModule
        implements OnScanTimeCallBack, OnBleConnectState, LifecycleEventListener, IDeviceView {
    private static final String TAG = DeviceModule.class.getSimpleName();

    /**
     * The same context passed to super, used for JS event emission and as the argument to every
     * helper singleton.
     */
    private ReactApplicationContext mContext;
    private DevicePresenter mDevicePresenter;
    /**
     * rnUnbind stores this on every call, but only the BLE paths (onScanTime and bleUnbind) invoke
     * it and then set it to null. The UDP path answers through its own captured callback instead.
     */
    private Callback unbindCallback;
    /**
     * Every delayed runnable runs on the main thread. Each postDelayed in this class is preceded
     * by removeCallbacks of the same runnable, so at most one copy of each runnable is pending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by rnUnbind and read by onBleState, which sends the BLE unbind request only while this
     * flag is true. rnBleDisconnect, onScanTime and the unbind responses clear it.
     */
    private boolean unbind = false;
    /**
     * ID of the device being removed, written by rnDeleteDevice and rnUnbind. Only onScanTime
     * reads it, to delete that record after a BLE timeout.
     */
    private String deleteDevice = "";

    /**
     * Registering as a lifecycle listener is what delivers onHostResume and onHostPause to this
     * module.
     */
    public DeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.i(TAG, "---生命周期 DeviceModule---");
        this.mContext = reactContext;
        this.mContext.addLifecycleEventListener(this);

        mDevicePresenter = new DevicePresenter(this.mContext, this);
    }

    @ReactMethod
    private void rnGotoHistory(){
        HistoryActivity.jumpToMe(MainActivity.getContext(),this, 2);
    }

    @ReactMethod
    private void rnTestCrash(){
        CrashReport.crash();
    }

    /**
     * Also clears the app-wide current-data flag and the unbind flag, so a later BLE connect event
     * no longer triggers bleUnbind.
     */
    @ReactMethod
    public void rnBleDisconnect() {
        Logger.i(TAG, "rnBleDisconnect");
        BleHelper.getInstance(mContext).disconnect();
        MainApplication.setGettingCurData(false);
        unbind = false;
    }

    /**
     * Polling switch shared by the main-thread runnable and the presenter callbacks. Most reads
     * and writes happen under synchronized(this). deviceListCurData checks it again before calling
     * the presenter, so clearing it stops polling even if a post is already queued.
     */
    private boolean isGettingDeviceCur = false;
    @ReactMethod
    public void rnSetCurDeviceID(String deviceID, Callback callback) {
        synchronized (this) {
            mDevicePresenter.setGetCur(false);
            isGettingDeviceCur = false;
            mHandler.removeCallbacks(deviceListCurData);
            BtLogger.e(TAG, "rnSetCurDeviceID deviceID = " + deviceID);
            ConfigShareUtil.setDeviceID(mContext, deviceID);
            List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);

            // 初始化iot sdk
            TmpInitConfig initConfig = new TmpInitConfig(2);
            TmpSdk.init(mContext, initConfig);
            // When no stored record matches the ID, the panel is left uninitialized and the
            // callback still fires.
            if (deviceBeanList != null && deviceBeanList.size() > 0) {
                IotHelper.getInstance(mContext).initPanel(deviceBeanList.get(0).getIotId());
            }
            callback.invoke();
        }
    }

    /**
     * Performs the same three stop steps that open rnSetCurDeviceID, then acknowledges with an
     * empty callback.
     */
    @ReactMethod
    public void rnStopGetDeviceCur(Callback callback) {
        synchronized (this) {
            mDevicePresenter.setGetCur(false);
            isGettingDeviceCur = false;
            mHandler.removeCallbacks(deviceListCurData);
            callback.invoke();
        }
    }

    /**
     * Returns only records with a non-empty IotId, which means devices bound in the cloud. It
     * sorts them by nickname-or-ID with String.compareTo and maps each to a JS object. A null or
     * empty query result gives an empty array.
     */
    @ReactMethod
    private void rnLocalDevice(Callback callback) {
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getQueryAll(DeviceBean.class);
        List<DeviceBean> deviceBeanListBind = new ArrayList<>();

        WritableArray writableArray = Arguments.createArray();
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            for (int i = 0; i < deviceBeanList.size(); i++) {
                if(deviceBeanList.get(i).getIotId() != null &&  deviceBeanList.get(i).getIotId().length() > 0) {
                    deviceBeanListBind.add(deviceBeanList.get(i));
                    Logger.i(TAG, "list.get(i) = " + deviceBeanList.get(i).toString());
                }
            }
            // 排序
            Collections.sort(deviceBeanListBind, new Comparator<DeviceBean>() {
                @Override
                public int compare(DeviceBean o1, DeviceBean o2) {
                    return o1.getNicknameOrDeviceID().compareTo(o2.getNicknameOrDeviceID());
                }
            });

            for (int i = 0; i < deviceBeanListBind.size(); i++) {
                WritableMap map = Arguments.createMap();
                map.putString("deviceID", deviceBeanListBind.get(i).getDeviceId());
                map.putString("nickname", deviceBeanListBind.get(i).getNickname());
                map.putString("nicknameOrDeviceID", deviceBeanListBind.get(i).getNicknameOrDeviceID());
                map.putInt("owned", deviceBeanListBind.get(i).getDeviceOwned());
                map.putString("temp", "");
                writableArray.pushMap(map);
            }
        }
        callback.invoke(writableArray);
    }

    @ReactMethod
    public void rnGetShareMessage(int pageSize, int page, Callback callback) {
        // The presenter takes page before pageSize, the reverse of this method's parameter order.
        mDevicePresenter.getShareMessage(page, pageSize, callback);
    }
    /**
     * A React Native callback may be invoked only once; a repeat call throws a RuntimeException.
     * Catching it here means a duplicate presenter answer is only logged.
     */
    @Override
    public void getShareMessageCallback(WritableMap map, Callback callback) {
        try {
            callback.invoke(map);
        } catch (RuntimeException e){
            Logger.e(TAG, "getShareMessageCallback RuntimeException e = " + e.toString());
        }
    }

    /**
     * Turns polling on in both the presenter and this module and drops any queued poll. The first
     * poll is scheduled only when the device list arrives in getDeviceCallback.
     */
    @ReactMethod
    public void rnMyDevice(Callback callback) {
        BtLogger.i(TAG, "---rnMyDevice---");
        mDevicePresenter.setGetCur(true);
        isGettingDeviceCur = true;
        mHandler.removeCallbacks(deviceListCurData);
        mDevicePresenter.getDevice(callback);
    }

    /**
     * Delivers the device list to JS first, then, if polling is still on, schedules the first poll
     * 1000 ms later. If polling was stopped while the list request was in flight, nothing is
     * scheduled.
     */
    @Override
    public void getDeviceCallback(WritableMap map, Callback callback) {
        Logger.i(TAG, "---getDeviceCallback---");
        try {
            callback.invoke(map);
        } catch (RuntimeException e){
            Logger.e(TAG, "getDeviceCallback RuntimeException e = " + e.toString());
        }
        synchronized (this) {
            // 设备列表获取当前数据
            if (isGettingDeviceCur) {
                mHandler.removeCallbacks(deviceListCurData);
                mHandler.postDelayed(deviceListCurData, 1000);
            }
        }
    }

    /**
     * Runs on the main thread and asks the presenter for current data, whose answer arrives in
     * getCurCallback. The flag is re-read under the module lock because a stop may have happened
     * after the post.
     */
    private Runnable deviceListCurData = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "Runnable deviceListCurData isGettingDeviceCur = " + isGettingDeviceCur);
            synchronized (DeviceModule.this) {
                if (isGettingDeviceCur) {
                    mDevicePresenter.getCur();
                }
            }
        }
    };

    /**
     * Acts only while polling is on. A reading is emitted as "deviceCurData" only when its "msg"
     * value is non-null and differs from the device-id-not-found text. A null bean or null map
     * schedules a retry 1000 ms later.
     */
    @Override
    public void getCurCallback(GetCurCallbackBean bean) {
        Logger.i(TAG, "getCurCallback isGettingDeviceCur = " + isGettingDeviceCur
                + " bean.isLastOne = " + (bean != null && bean.isLastOne()));
        synchronized (this) {
            if (isGettingDeviceCur) {
                if (bean != null && bean.getMap() != null)
                {
                    try {
                        // If reading "msg" throws NoSuchKeyException, the exception is logged and
                        // no event is sent.
                        String msg = bean.getMap().getString("msg");
                        if (msg != null) {
                            if (!msg.equals("设备id不存在")) {
                                sendEvent("deviceCurData", bean.getMap());
                            }
                        }
                    } catch (NoSuchKeyException e) {
                        Logger.e(TAG, "getCurCallback NoSuchKeyException e = " + e.toString());
                    } finally {
                        // The finally block keeps polling alive even when the event is skipped or
                        // the read throws. A bean marked last-one waits 60000 ms; any other bean
                        // waits 1000 ms.
                        nextDeviceListCurData(bean.isLastOne());
                    }
                } else {
                    nextDeviceListCurData(false);
                }
            }
        }
    }

    /**
     * Stops polling and tells JS to reload with an empty "DeviceRefresh" event. A poll that is
     * already queued still runs but does nothing, because deviceListCurData sees the cleared flag.
     */
    @Override
    public void refresh() {
        synchronized (this) {
            // 关闭 getDeviceCur
            mDevicePresenter.setGetCur(false);
            isGettingDeviceCur = false;
            sendEvent("DeviceRefresh", Arguments.createMap());
        }
    }
    /**
     * Asks the JS side to show the "HistoryData" page through a "DeviceHistory" event.
     */
    @Override
    public void gotoTemp() {
        Logger.i(TAG, "gotoTemp");
        WritableMap map = Arguments.createMap();
        map.putString("page", "HistoryData");
        sendEvent("DeviceHistory", map);
    }

    /**
     * Called only from getCurCallback, under the same lock. It always drops the pending poll
     * first, then reposts only while polling is on. The delay is 60000 ms after the last device of
     * a round and 1000 ms between devices, so a round over three devices takes about two 1-second
     * steps followed by a 1-minute pause.
     */
    private void nextDeviceListCurData(boolean isLastOne) {
        synchronized (this) {
            Logger.i(TAG, "nextDeviceListCurData isGettingDeviceCur = " + isGettingDeviceCur
                    + " isLastOne = " + isLastOne);
            mHandler.removeCallbacks(deviceListCurData);
            if (isGettingDeviceCur) {
                if (isLastOne) {
                    mHandler.postDelayed(deviceListCurData, 60000);
                } else {
                    mHandler.postDelayed(deviceListCurData, 1000);
                }
            }
        }
    }

    /**
     * Removes only the cloud binding. The local record stays, with its IotId cleared, so
     * rnLocalDevice stops listing it. The callback gets true after a 200 response, or immediately
     * when the record has no IotId. It gets false when no record exists, when the request fails,
     * or on any other response code.
     */
    @ReactMethod
    public void rnDeleteDevice(String deviceID, Callback callback){
        Logger.i(TAG,"rnDeleteDevice deviceID = " + deviceID);
        deleteDevice = deviceID;

        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            String iotid = deviceBeanList.get(0).getIotId();
            if (iotid != null && iotid.length() > 0) {
                Map<String, Object> params = new HashMap<String,Object>();
                params.put("iotId", iotid);
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/unbindAccountAndDev")
                        .setApiVersion("1.0.8")
                        .setAuthType("iotAuth") // 指定认证类型
                        .setParams(params).build();
                // 创建 API Client 并且发送请求
                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Logger.e(TAG,"onFailure");
                        callback.invoke(false);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        Logger.d(TAG,"onResponse bindWithWiFi ok");
                        if (!(ioTResponse.getCode() == 200)) {
                            Logger.e(TAG,"rnGetBindDeviceList onResponse ioTResponse.getCode() = "
                                    + ioTResponse.getCode());
                            callback.invoke(false);
                            return;
                        }

                        // Uses the record found before the request was sent. Clearing its IotId is
                        // what marks it as no longer bound.
                        DeviceBean deviceBean = deviceBeanList.get(0);
                        deviceBean.setIotId("");
                        DeviceDao.getInstance().update(deviceBean);
                        callback.invoke(true);
                    }
                });
            } else {
                callback.invoke(true);
            }
        } else {
            callback.invoke(false);
        }
    }

    /**
     * Needs a stored record with a non-empty key; otherwise it answers (false, null, 0) at once.
     * The transport depends on network state and on how recently the device's IP was updated. The
     * threshold is (stored device count + 1) × 10 s; with 3 stored devices that is 40000 ms, so an
     * IP updated 45 s ago selects BLE.
     */
    @ReactMethod
    public void rnUnbind(String deviceID, Callback callback) {
        unbindCallback = callback;
        unbind = true;
        deleteDevice = deviceID;
        List<DeviceBean> deviceBeanList = DeviceDao.getInstance().getDeviceById(deviceID);
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            DeviceBean deviceBean = deviceBeanList.get(0);
            if (deviceBean.getKey() != null && deviceBean.getKey().length() > 0) {
                List<DeviceBean> list = DeviceDao.getInstance().getQueryAll(DeviceBean.class);
                int deleteTime = list.size() + 1;

                // 判断网络状态
                if (!NetWorkUtils.isWifiConnect(mContext) ||
                        ((System.currentTimeMillis() - deviceBeanList.get(0).getIpUpdateTime()) >= deleteTime * 10 * 1000)) {
                    // With Bluetooth enabled, any current link is dropped and a new connection is
                    // opened with this module as both listeners. The outcome then arrives through
                    // onBleState and bleUnbind, or through onScanTime. With Bluetooth disabled,
                    // the record is deleted locally and success is reported right away.
                    if (BleHelper.getInstance(mContext).isBleEnable()) {
                        BleHelper.getInstance(mContext).disconnect();
                        BleHelper.getInstance(mContext).connect(deviceID, true, this, this);
                    } else {
                        DeviceDao.getInstance().delete(deviceID);
                        try {
                            List<DeviceBean> deviceBeanListTemp = DeviceDao.getInstance().getQueryAll(DeviceBean.class);
                            WritableArray writableArray = Arguments.createArray();
                            for (int i = 0; i < deviceBeanListTemp.size(); i++) {
                                WritableMap map = Arguments.createMap();
                                map.putString("deviceID", deviceBeanListTemp.get(i).getDeviceId());
                                map.putString("macAddress", deviceBeanListTemp.get(i).getMacAddress());
                                writableArray.pushMap(map);
                            }

                            Logger.i(TAG, "writableArray.size() = " + writableArray.size());
                            // The callback receives the success flag, the remaining devices as
                            // deviceID/macAddress objects, and their count.
                            callback.invoke(true, writableArray, deviceBeanListTemp.size());
                        } catch (Exception e) {
                            DeviceDao.getInstance().delete(deviceID);
                            callback.invoke(false, null, 0);
                        }
                    }
                } else {
                    // UDP path, used when Wi-Fi is connected and the IP is fresh. Status 0 or 34
                    // counts as success. Any other status, a null response or an exception still
                    // deletes the local record but reports (false, null, 0). The unbind flag is
                    // reset after every response.
                    UdpHelper.getInstance(mContext).sendRequest(new UnbindRequest(MainApplication.getUserId_2(), new BResponseListener<UnbindRequest.UnbindRsp>() {
                        @Override
                        public void onResponse(UnbindRequest.UnbindRsp response) {
                            if (response != null) {
                                try {
                                    if ((response.getStatus() == 0 || response.getStatus() == 34)) {
                                        DeviceDao.getInstance().delete(deviceID);
                                        try {
                                            List<DeviceBean> list = DeviceDao.getInstance().getQueryAll(DeviceBean.class);
                                            WritableArray writableArray = Arguments.createArray();
                                            for (int i = 0; i < list.size(); i++) {
                                                WritableMap map = Arguments.createMap();
                                                map.putString("deviceID", list.get(i).getDeviceId());
                                                map.putString("macAddress", list.get(i).getMacAddress());
                                                writableArray.pushMap(map);
                                            }

                                            Logger.i(TAG, "writableArray.size() = " + writableArray.size());
                                            callback.invoke(true, writableArray, list.size());
                                        } catch (Exception e) {
                                            DeviceDao.getInstance().delete(deviceID);
                                            callback.invoke(false, null, 0);
                                        }
                                    } else {
                                        DeviceDao.getInstance().delete(deviceID);
                                        callback.invoke(false, null, 0);
                                    }
                                } catch (RuntimeException e){
                                    Logger.e(TAG, "rnUnbind onResponse RuntimeException:" + e.toString());
                                }
                            } else {
                                DeviceDao.getInstance().delete(deviceID);
                                try {
                                    callback.invoke(false, null, 0);
                                } catch (RuntimeException e){
                                    Logger.e(TAG, "rnUnbind onException RuntimeException:" + e.toString());
                                }
                            }
                            unbind = false;
                        }

                        @Override
                        public void onException(BtException.Type error) {
                            DeviceDao.getInstance().delete(deviceID);
                            try {
                                callback.invoke(false, null, 0);
                            } catch (RuntimeException e) {
                                Logger.e(TAG, "rnUnbind onException RuntimeException:" + e.toString());
                            }
                            unbind = false;
                        }
                    }, deviceID));
                }
            } else {
                callback.invoke(false, null, 0);
            }
        } else {
            callback.invoke(false, null, 0);
        }
    }


    @ReactMethod
    private void sendEvent(String eventName, @Nullable ReadableMap params) {
        if (mContext != null) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    /**
     * BLE 连接超时后断开连接，删除待删除设备并回调解绑失败
     */
    @Override
    public void onScanTime(int state) {
        Logger.d(TAG,"onScanTime");
        // The disconnect happens on every timeout, even when no unbind is pending.
        BleHelper.getInstance(mContext).disconnect();
        if (unbindCallback != null) {
            Logger.d(TAG,"onScanTime unbindCallback.invoke(false, null, 0);");
            // Deletes the record being unbound, then reports failure once and drops the callback;
            // the unbind is over, so a later connection sends no unbind request.
            DeviceDao.getInstance().delete(deleteDevice);
            try {
                unbindCallback.invoke(false, null, 0);
            } catch (RuntimeException e){
                Logger.e(TAG, "onScanTime RuntimeException:" + e.toString());
            }
            unbindCallback = null;
            unbind = false;
        } else {
            Logger.d(TAG,"onScanTime mCallback 为空");
        }
    }

    /**
     * BLE 状态变更时调用，已连接且正在解绑时延迟发送解绑请求
     */
    @Override
    public void onBleState(BleConnectEvent bleConnectEvent) {
        // Only connected events matter, and only while an unbind is pending. The request is sent
        // 1000 ms after connecting; remove-then-post means repeated connect events within that
        // second still send a single request.
        boolean isConnected = BleConnection.isConnected(bleConnectEvent.getState());
        Logger.i(TAG, "onBleState isConnected = " + isConnected);
        if (isConnected) {
            Logger.d(TAG, "onBleState connect");
            if (unbind) {
                mHandler.removeCallbacks(bleUnbind);
                mHandler.postDelayed(bleUnbind, 1000);
            }
        }
    }

    /**
     * Sends the unbind request to the currently connected BLE device. Records are deleted by
     * BleHelper's device name, not by deleteDevice. Status 0 or 34 counts as success and reports
     * the remaining devices; every other outcome deletes the record and reports (false, null, 0).
     * unbindCallback is then cleared and unbind is reset.
     */
    private Runnable bleUnbind = new Runnable() {
        @Override
        public void run() {
            BleHelper.getInstance(mContext).sendRequest(new UnbindRequest(MainApplication.getUserId_2(),
                    new BResponseListener<UnbindRequest.UnbindRsp>() {
                        @Override
                        public void onResponse(UnbindRequest.UnbindRsp response) {
                            if (response != null) {
                                Logger.i(TAG, "bleUnbind response.getStatus() = " + (int) response.getStatus());
                                try {
                                    if ((response.getStatus() == 0 || response.getStatus() == 34)) {
                                        DeviceDao.getInstance().delete(BleHelper.getInstance(mContext).getDeviceName());

                                        try {
                                            List<DeviceBean> list = DeviceDao.getInstance().getQueryAll(DeviceBean.class);
                                            WritableArray writableArray = Arguments.createArray();
                                            for (int i = 0; i < list.size(); i++) {
                                                WritableMap map = Arguments.createMap();
                                                map.putString("deviceID", list.get(i).getDeviceId());
                                                map.putString("macAddress", list.get(i).getMacAddress());
                                                writableArray.pushMap(map);
                                            }

                                            Logger.i(TAG, "writableArray.size() = " + writableArray.size());
                                            unbindCallback.invoke(true, writableArray, list.size());
                                            unbindCallback = null;
                                        } catch (Exception e) {
                                            DeviceDao.getInstance().delete(BleHelper.getInstance(mContext).getDeviceName());
                                            unbindCallback.invoke(false, null, 0);
                                            unbindCallback = null;
                                        }

                                    } else {
                                        DeviceDao.getInstance().delete(BleHelper.getInstance(mContext).getDeviceName());
                                        unbindCallback.invoke(false, null, 0);
                                        unbindCallback = null;
                                    }
                                } catch (RuntimeException e){
                                    Logger.e(TAG, "bleUnbind onResponse RuntimeException:" + e.toString());
                                }
                            } else {
                                DeviceDao.getInstance().delete(BleHelper.getInstance(mContext).getDeviceName());
                                try {
                                    unbindCallback.invoke(false, null, 0);
                                } catch (RuntimeException e){
                                    Logger.e(TAG, "bleUnbind onException RuntimeException:" + e.toString());
                                }
                                unbindCallback = null;
                            }
                            unbind = false;
                        }

                        @Override
                        public void onException(BtException.Type error) {
                            Logger.i(TAG, "bleUnbind onException error = " + error.toString());
                            DeviceDao.getInstance().delete(BleHelper.getInstance(mContext).getDeviceName());
                            try {
                                unbindCallback.invoke(false, null, 0);
                            } catch (RuntimeException e){
                                Logger.e(TAG, "bleUnbind onException RuntimeException:" + e.toString());
                            }
                            unbindCallback = null;
                            unbind = false;
                        }
                    }, BleHelper.getInstance(mContext).getDeviceName()));
        }
    };

    /**
     * Marks the app as foreground and, if polling was on, resumes it after 3000 ms. onHostPause
     * only clears the foreground flag, so queued polls keep running while the app is in the
     * background.
     */
    @Override
    public void onHostResume() {
        Log.i(TAG, "生命周期 onHostResume gettingCurData = " + MainApplication.isGettingCurData());
        MainApplication.setIsForeground(true);
        if (isGettingDeviceCur) {
            mHandler.removeCallbacks(deviceListCurData);
            mHandler.postDelayed(deviceListCurData, 3000);
        }
    }

    @Override
    public void onHostPause() {
        Log.i(TAG, "生命周期 onHostPause");
        MainApplication.setIsForeground(false);
    }

    @Override
    public void onHostDestroy() {
        Log.i(TAG, "生命周期 onHostDestroy");
    }

    /**
     * JS code reaches this module under this name through NativeModules.
     */
    @Override
    public String getName() {
        return "DeviceModule";
    }
}
